// Stand-in for Minecraft: a creeper, whose fuse can be lit.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Creeper extends Mob implements Enemy {
    private boolean ignited;

    public Creeper(Level level) {
        super(level, "creeper", 0.6f, 1.7f, 0.25, -1, 16.0);
    }

    public void ignite() {
        ignited = true;
    }

    public boolean isIgnited() {
        return ignited;
    }
}
