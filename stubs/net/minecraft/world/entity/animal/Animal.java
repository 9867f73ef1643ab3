// Stand-in for Minecraft: a passive animal.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Animal extends Mob {
    public Animal(Level level) {
        super(level, "cow", 0.9f, 1.4f, 0.2, -1, 16.0);
    }
}
