// Stand-in for Minecraft: values by id; getOrThrow throws for a missing key, getValue gives the default.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final Map<Identifier, Holder<T>> entries = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public Holder<T> register(Identifier id, T value) {
        Holder<T> holder = new Holder<>(ResourceKey.create(key, id), value);
        // A repeated id replaces the entry here; Minecraft refuses a duplicate registration.
        entries.put(id, holder);
        return holder;
    }

    public Holder<T> getOrThrow(ResourceKey<T> entry) {
        Holder<T> holder = entries.get(entry.identifier());
        if (holder == null) throw new IllegalStateException("Missing key in " + key.identifier() + ": " + entry.identifier());
        return holder;
    }

    /** The value under this id, else the default entry's value (null without one). */
    public T getValue(Identifier id) {
        Holder<T> holder = entries.getOrDefault(id, defaultId == null ? null : entries.get(defaultId));
        return holder == null ? null : holder.value();
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }
}
