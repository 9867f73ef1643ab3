// Stand-in for Minecraft: particles of a block.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public record BlockParticleOption(ParticleType type, BlockState state) implements ParticleOptions {
}
