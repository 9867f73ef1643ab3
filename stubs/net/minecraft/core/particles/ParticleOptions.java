// Stand-in for Minecraft: what a sent particle is.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
