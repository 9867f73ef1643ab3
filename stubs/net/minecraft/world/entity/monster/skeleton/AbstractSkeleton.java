// Stand-in for Minecraft: a skeleton; its shots are counted.
package net.minecraft.world.entity.monster.skeleton;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.level.Level;

public class AbstractSkeleton extends Mob implements Enemy, RangedAttackMob {
    private int shots;

    public AbstractSkeleton(Level level) {
        super(level, "skeleton", 0.6f, 1.99f, 0.25, 2.0, 16.0);
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        // This stub only counts the shot; Minecraft fires an arrow at the target.
        shots++;
    }

    public int shots() {
        return shots;
    }
}
