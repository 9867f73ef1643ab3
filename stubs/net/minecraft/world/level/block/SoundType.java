// Stand-in for Minecraft: the break, step, place and hit sounds of a kind of block.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType GRAVEL = new SoundType("gravel");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType NETHERRACK = new SoundType("netherrack");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType SNOW = new SoundType("snow");
    private final String name;

    private SoundType(String name) {
        this.name = name;
    }

    /**
     * A new event is built on each call; Minecraft's sound type holds fixed events plus a volume
     * and pitch.
     */
    private SoundEvent sound(String kind) {
        return new SoundEvent(Identifier.withDefaultNamespace("block." + name + "." + kind));
    }

    public SoundEvent getBreakSound() {
        return sound("break");
    }

    public SoundEvent getStepSound() {
        return sound("step");
    }

    public SoundEvent getPlaceSound() {
        return sound("place");
    }

    public SoundEvent getHitSound() {
        return sound("hit");
    }
}
