// Stand-in for Minecraft: a kind of particle, known by its name.
package net.minecraft.core.particles;

public record ParticleType(String name) implements ParticleOptions {
}
