// Stand-in for Minecraft: a zombie.
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class Zombie extends Mob implements Enemy {
    public Zombie(Level level) {
        super(level, "zombie", 0.6f, 1.95f, 0.23, 3.0, 35.0);
    }
}
