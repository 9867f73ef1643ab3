// Stand-in for Minecraft: the status effects the mod gives.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect SPEED = new MobEffect("speed");
    public static final MobEffect REGENERATION = new MobEffect("regeneration");
    public static final MobEffect DARKNESS = new MobEffect("darkness");

    private MobEffects() {
    }
}
