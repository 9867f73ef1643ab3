// Stand-in for Minecraft: a spider.
package net.minecraft.world.entity.monster.spider;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class Spider extends Mob implements Enemy {
    public Spider(Level level) {
        super(level, "spider", 1.4f, 0.9f, 0.3, 2.0, 16.0);
    }
}
