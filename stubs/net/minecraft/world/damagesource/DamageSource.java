// Stand-in for Minecraft: the type of a hit and the entity that made it.
package net.minecraft.world.damagesource;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

public record DamageSource(Identifier type, Entity attacker) {
    public boolean is(Identifier damageType) {
        return type.equals(damageType);
    }

    public Entity getEntity() {
        return attacker;
    }
}
