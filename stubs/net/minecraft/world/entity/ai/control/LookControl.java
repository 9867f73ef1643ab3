// Stand-in for Minecraft: turns a mob's head toward what it is told to look at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity) {
        setLookAt(entity.getEyePosition());
    }

    /**
     * Turns the head at once here; Minecraft turns it gradually over ticks.
     */
    public void setLookAt(Vec3 pos) {
        mob.setYHeadRot((float) Math.toDegrees(Math.atan2(-(pos.x - mob.getX()), pos.z - mob.getZ())));
    }
}
