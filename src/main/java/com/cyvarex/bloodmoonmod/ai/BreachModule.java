package com.cyvarex.bloodmoonmod.ai;

import com.cyvarex.bloodmoonmod.BlockLedger;
import com.cyvarex.bloodmoonmod.FourthNightConfig;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Creeper <b>wall sense</b>.
 *
 * <p>A creeper close to its target but without line of sight has a wall in the
 * way. It ignites where it stands, so the explosion becomes the breaching charge.
 * Blocks in blast reach are recorded in the ledger first.</p>
 */
public final class BreachModule {

    private final Creeper creeper;
    private final ServerLevel level;
    private final BlockLedger ledger;
    private int cooldownUntil;

    public BreachModule(Creeper creeper, BlockLedger ledger) {
        this.creeper = creeper;
        this.level = (ServerLevel) creeper.level();
        this.ledger = ledger;
    }

    /**
     * Evaluates the wall sense. Does nothing while the creeper is already ignited
     * or still on cooldown; a failed chance roll still starts the cooldown.
     */
    public void tick(int ticks, ServerPlayer target) {
        FourthNightConfig cfg = FourthNightConfig.get();
        if (creeper.isIgnited() || ticks < cooldownUntil) return;
        double sense = cfg.creeperWallSenseRange;
        // Compares squared distances, so the range is squared too; a range of 5 blocks means 25.
        if (creeper.distanceToSqr(target) > sense * sense) return;
        // No wall: a plain fuse ignition does the job.
        if (creeper.hasLineOfSight(target)) return;

        // The cooldown starts before the chance roll, so a failed roll still waits out
        // breachCooldownTicks before the next try.
        cooldownUntil = ticks + cfg.breachCooldownTicks;
        if (ThreadLocalRandom.current().nextDouble() >= cfg.breachChance) return;

        BlockPos center = creeper.blockPosition();
        int r = cfg.creeperExplosionRadius;
        // Record every non-air, non-unbreakable block within blast reach before the blast.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-r, -r, -r), center.offset(r, r, r))) {
            // Keeps a rough sphere inside the cube: squared distance up to (r + 0.5)², 20.25 for a
            // radius of 4.
            if (pos.distSqr(center) > (r + 0.5) * (r + 0.5)) continue;
            BlockState state = level.getBlockState(pos);
            // A negative destroy speed marks an unbreakable block; those and air are left out of
            // the ledger.
            if (!state.isAir() && !(state.getDestroySpeed(level, pos) < 0.0F)) {
                ledger.record(level, pos);
            }
        }
        level.playSound(null, center, SoundEvents.TNT_PRIMED, SoundSource.HOSTILE, 1.4F, 0.55F);
        // Ledger recording and the warning sound come first, so every block the blast can reach is
        // recorded before the fuse starts.
        creeper.ignite();
    }
}
