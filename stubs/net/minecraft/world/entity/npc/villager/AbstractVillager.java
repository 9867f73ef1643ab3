// Stand-in for Minecraft: a villager.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class AbstractVillager extends Mob {
    public AbstractVillager(Level level) {
        super(level, "villager", 0.6f, 1.95f, 0.5, -1, 48.0);
    }
}
