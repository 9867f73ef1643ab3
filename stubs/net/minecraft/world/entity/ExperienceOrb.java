// Stand-in for Minecraft: an experience orb and its value.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private final int value;

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        super(level, 0.5f, 0.5f);
        this.value = value;
        setPos(x, y, z);
    }

    public static void award(ServerLevel level, Vec3 pos, int amount) {
        // One orb holds the whole amount here; Minecraft splits it among several orbs.
        level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, amount));
    }

    public int getValue() {
        return value;
    }
}
