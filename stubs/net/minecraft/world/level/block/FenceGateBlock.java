// Stand-in for Minecraft: a fence gate, with the OPEN property.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;

/**
 * Minecraft adds facing, powered, in_wall.
 */
public class FenceGateBlock extends Block {
    public FenceGateBlock(Identifier id, float hardness, SoundType soundType) {
        super(id, hardness, true, FluidState.EMPTY, soundType, Map.of(BlockStateProperties.OPEN, false));
    }
}
