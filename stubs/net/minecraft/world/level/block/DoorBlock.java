// Stand-in for Minecraft: a door, two blocks high, OPEN and DOUBLE_BLOCK_HALF properties.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.FluidState;

public class DoorBlock extends Block {
    public DoorBlock(Identifier id, float hardness, SoundType soundType) {
        // This door has no facing, hinge or powered property, unlike Minecraft's door.
        super(id, hardness, true, FluidState.EMPTY, soundType,
                Map.of(BlockStateProperties.OPEN, false, BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER));
    }
}
