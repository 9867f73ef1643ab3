// Stand-in for Minecraft: a level's blocks, kept in a map with air elsewhere, build height -64..319; a door's halves kept in step.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.<Level>createRegistryKey(Identifier.withDefaultNamespace("dimension")), Identifier.withDefaultNamespace("overworld"));

    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    public abstract ResourceKey<Level> dimension();

    /**
     * These bounds are fixed whatever the dimension; Minecraft takes them from the dimension type.
     */
    public int getMinY() {
        return -64;
    }

    public int getMaxY() {
        return 319;
    }

    public boolean isLoaded(BlockPos pos) {
        // This checks only the height, so any x and z count as loaded; Minecraft checks whether
        // the chunk at the position is loaded.
        return pos.getY() >= getMinY() && pos.getY() <= getMaxY();
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!isLoaded(pos)) return false;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        // With neighbour updates (flag 1) the other half of a door takes this half's OPEN.
        if ((flags & 1) != 0 && state.getBlock() instanceof DoorBlock) {
            BlockPos other = state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER ? pos.above(1) : pos.below();
            BlockState half = getBlockState(other);
            boolean open = state.getValue(BlockStateProperties.OPEN);
            if (half.getBlock() == state.getBlock() && half.getValue(BlockStateProperties.OPEN) != open) {
                setBlock(other, half.setValue(BlockStateProperties.OPEN, open), flags);
            }
        }
        return true;
    }
}
