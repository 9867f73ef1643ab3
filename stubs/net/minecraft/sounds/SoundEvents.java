// Stand-in for Minecraft: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent WITHER_SPAWN = register("entity.wither.spawn");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("block.amethyst_block.chime");
    public static final SoundEvent ELDER_GUARDIAN_CURSE = register("entity.elder_guardian.curse");
    public static final SoundEvent WARDEN_HEARTBEAT = register("entity.warden.heartbeat");
    public static final SoundEvent VEX_AMBIENT = register("entity.vex.ambient");
    public static final SoundEvent GHAST_SCREAM = register("entity.ghast.scream");
    public static final SoundEvent SKELETON_AMBIENT = register("entity.skeleton.ambient");
    public static final SoundEvent SPIDER_AMBIENT = register("entity.spider.ambient");
    public static final SoundEvent ZOMBIE_AMBIENT = register("entity.zombie.ambient");
    public static final SoundEvent AMBIENT_CAVE = register("ambient.cave");
    public static final SoundEvent TNT_PRIMED = register("entity.tnt.primed");
    public static final SoundEvent IRON_DOOR_OPEN = register("block.iron_door.open");
    public static final SoundEvent WOODEN_DOOR_OPEN = register("block.wooden_door.open");
    public static final SoundEvent STONE_STEP = register("block.stone.step");

    private SoundEvents() {
    }

    private static SoundEvent register(String name) {
        // Only creates the event; Minecraft's SoundEvents also registers each one in the sound
        // event registry.
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(name));
    }
}
