// Stand-in for Minecraft: a stack of an item with its data components and enchantments.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.enchantment.Enchantment;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR);
    private final Item item;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();
    private final Map<Holder<Enchantment>, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public boolean isEmpty() {
        return item == Items.AIR;
    }

    public <T> void set(DataComponentType<T> type, T value) {
        components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        enchantments.merge(enchantment, level, Math::max);
    }

    public Map<Holder<Enchantment>, Integer> getEnchantments() {
        // This returns the live map, so changing it changes the stack; Minecraft returns an
        // immutable ItemEnchantments.
        return enchantments;
    }
}
