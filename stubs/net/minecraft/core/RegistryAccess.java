// Stand-in for Minecraft: the registries of one server, looked up by key.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class RegistryAccess {
    private final Map<Identifier, Registry<?>> registries = new HashMap<>();

    public <T> Registry<T> add(Registry<T> registry) {
        registries.put(registry.key().identifier(), registry);
        return registry;
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<T> registry = (Registry<T>) registries.get(key.identifier());
        if (registry == null) throw new IllegalStateException("Missing registry: " + key.identifier());
        return registry;
    }
}
