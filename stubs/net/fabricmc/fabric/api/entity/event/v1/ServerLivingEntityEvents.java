// Stand-in for the Fabric API: damage (any false cancels it) and death events of living entities.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ServerLivingEntityEvents {
    public static final Event<AllowDamage> ALLOW_DAMAGE = Event.create(ls -> (entity, source, amount) -> {
        for (AllowDamage l : ls) {
            if (!l.allowDamage(entity, source, amount)) return false;
        }
        return true;
    });
    public static final Event<AfterDeath> AFTER_DEATH = Event.create(ls -> (entity, source) -> ls.forEach(l -> l.afterDeath(entity, source)));

    private ServerLivingEntityEvents() {
    }

    @FunctionalInterface
    public interface AllowDamage {
        boolean allowDamage(LivingEntity entity, DamageSource source, float amount);
    }

    @FunctionalInterface
    public interface AfterDeath {
        void afterDeath(LivingEntity entity, DamageSource source);
    }
}
