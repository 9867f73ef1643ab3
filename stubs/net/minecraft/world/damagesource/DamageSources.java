// Stand-in for Minecraft: makes damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class DamageSources {
    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource(DamageTypes.MOB_ATTACK, mob);
    }

    public DamageSource playerAttack(ServerPlayer player) {
        return new DamageSource(DamageTypes.PLAYER_ATTACK, player);
    }

    public DamageSource fall() {
        return new DamageSource(DamageTypes.FALL, null);
    }
}
