// Stand-in for Minecraft: navigation that walks straight toward its goal; a wall or arrival ends it.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 goal;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /**
     * Always true here; Minecraft returns false when it finds no path.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        this.goal = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    public boolean isDone() {
        return goal == null;
    }

    public void stop() {
        goal = null;
    }

    /** Sets the mob's horizontal motion toward the goal. */
    public void tick() {
        if (goal == null) return;
        Vec3 d = goal.subtract(mob.position());
        Vec3 flat = new Vec3(d.x, 0, d.z);
        if (flat.lengthSqr() < 0.25) {
            stop();
            return;
        }
        double v = mob.getAttribute(Attributes.MOVEMENT_SPEED).getValue() * speed;
        Vec3 step = flat.normalize().scale(Math.min(v, flat.length()));
        mob.setDeltaMovement(new Vec3(step.x, mob.getDeltaMovement().y, step.z));
    }

    /** A wall in the way ends the walk. */
    public void afterMove() {
        if (goal != null && mob.horizontalCollision()) stop();
    }
}
