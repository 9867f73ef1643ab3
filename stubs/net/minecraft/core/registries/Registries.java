// Stand-in for Minecraft: keys of the registries the mod looks up.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;

public final class Registries {
    public static final ResourceKey<Registry<Block>> BLOCK = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("block"));
    public static final ResourceKey<Registry<WorldClock>> WORLD_CLOCK = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("world_clock"));
    public static final ResourceKey<Registry<Enchantment>> ENCHANTMENT = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("enchantment"));

    private Registries() {
    }
}
