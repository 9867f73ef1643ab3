// Stand-in for Minecraft: the built-in block registry, AIR for an unknown id.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK, Identifier.withDefaultNamespace("air"));

    static {
        Blocks.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
