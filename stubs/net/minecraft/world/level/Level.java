// Stand-in for Minecraft: a level's blocks, kept in a map with air elsewhere, build height -64..319.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.<Level>createRegistryKey(Identifier.withDefaultNamespace("dimension")), Identifier.withDefaultNamespace("overworld"));

    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    public abstract ResourceKey<Level> dimension();

    public int getMinY() {
        return -64;
    }

    public int getMaxY() {
        return 319;
    }

    public boolean isLoaded(BlockPos pos) {
        return pos.getY() >= getMinY() && pos.getY() <= getMaxY();
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!isLoaded(pos)) return false;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        return true;
    }
}
