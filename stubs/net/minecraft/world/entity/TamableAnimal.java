// Stand-in for Minecraft: an animal that can be tamed.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class TamableAnimal extends Animal {
    private boolean tame;

    public TamableAnimal(Level level) {
        super(level);
    }

    public boolean isTame() {
        return tame;
    }

    public void setTame(boolean tame) {
        this.tame = tame;
    }
}
