// Stand-in for Minecraft: the particle kinds the mod sends.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleType BLOCK = new ParticleType("block");
    public static final ParticleType CRIMSON_SPORE = new ParticleType("crimson_spore");

    private ParticleTypes() {
    }
}
