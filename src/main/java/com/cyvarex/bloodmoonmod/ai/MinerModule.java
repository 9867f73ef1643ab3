package com.cyvarex.bloodmoonmod.ai;

import com.cyvarex.bloodmoonmod.BlockLedger;
import com.cyvarex.bloodmoonmod.FourthNightConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Lets a mob break a blocking block over time, with crack stages, hit sounds and
 * break particles.
 *
 * <p>Break time is the block's hardness times {@code ticksPerHardness}, clamped
 * between {@code minBreakTicks} and 100 ticks. When {@code restoreBlocks} is on,
 * the block is recorded in the ledger and removed without drops; otherwise it is
 * destroyed for real and drops its items.</p>
 */
public final class MinerModule {

    private final Mob mob;
    private final ServerLevel level;
    private final BlockLedger ledger;

    private BlockPos current;
    private int total;
    /**
     * Remaining progress, starting at total rounded up to even; it drops by 2 each tick, so a
     * break takes about total/2 ticks.
     */
    private int left;

    public MinerModule(Mob mob, BlockLedger ledger) {
        this.mob = mob;
        this.level = (ServerLevel) mob.level();
        this.ledger = ledger;
    }

    /** True while this mob is breaking a block. */
    public boolean isBreaking() {
        return current != null;
    }

    /**
     * Try to start breaking toward {@code pos}. No-op (true) if already breaking.
     * @return true if this tick is now occupied breaking a block
     */
    public boolean tryStart(BlockPos pos) {
        if (current != null) return true;
        FourthNightConfig cfg = FourthNightConfig.get();
        if (!cfg.miningEnabled || !ledger.canBreak()) return false;
        BlockState state = level.getBlockState(pos);
        if (!breakable(state, pos)) return false;
        // Hardness times ticksPerHardness, clamped: hardness 1.5 at 20 per hardness gives 30,
        // raised to minBreakTicks if that is higher, capped at 100.
        total = Math.max(cfg.minBreakTicks, Math.min(100,
                (int) (state.getDestroySpeed(level, pos) * cfg.ticksPerHardness)));
        left = total + (total & 1);
        // Stored immutable, since the caller's position may be a mutable cursor.
        current = pos.immutable();
        return true;
    }

    private boolean breakable(BlockState state, BlockPos pos) {
        if (state.isAir() || !state.getFluidState().isEmpty()) return false;
        if (state.getCollisionShape(level, pos).isEmpty()) return false; // nothing blocks passage anyway
        float hard = state.getDestroySpeed(level, pos);
        // Negative hardness is unbreakable; anything above miningHardnessCap is too hard for this
        // mob.
        if (hard < 0 || hard > FourthNightConfig.get().miningHardnessCap) return false;
        if (PathRequest.MINE_BLACKLIST.contains(state.getBlock())) return false;
        return true;
    }

    /** Per-tick progress. Call only while {@link #isBreaking()}. */
    public void tick() {
        if (current == null) return;
        BlockState state = level.getBlockState(current);
        // Checked every tick because players or other mobs may change the block mid-break.
        if (!breakable(state, current)) {
            // The block is gone, flooded or swapped for one this mob may not break: stop and clear
            // the crack.
            level.destroyBlockProgress(mob.getId(), current, -1);
            current = null;
            return;
        }

        mob.getLookControl().setLookAt(new Vec3(
                current.getX() + 0.5, current.getY() + 0.5, current.getZ() + 0.5));
        left -= 2;
        // Progress moves in steps of 2 from an even start, so these modulus tests hit for any
        // total.
        if (left % 6 == 0) mob.swing(InteractionHand.MAIN_HAND, true);
        if (left % 8 == 0) {
            SoundType sg = state.getSoundType();
            level.playSound(null, current, sg.getHitSound(), SoundSource.HOSTILE, 0.6f, 0.7f);
        }
        // Refresh the crack stage (0-9) every 8 progress and on the final tick.
        if ((left & 7) == 0 || left <= 0) {
            // Stage grows with the share done: total 40 with left 16 gives 10 × 0.6 = 6; capped at
            // 9.
            int stage = Math.min(9, (int) (10.0f * (1.0f - (float) left / total)));
            level.destroyBlockProgress(mob.getId(), current, stage);
        }
        if (left <= 0) finishBreak();
    }

    private void finishBreak() {
        BlockPos pos = current;
        // Cleared first so isBreaking reads false even during the block change below.
        current = null;
        // The state is read before removal, so the sound and particles match the broken block.
        BlockState state = level.getBlockState(pos);
        SoundType sg = state.getSoundType();
        level.playSound(null, pos, sg.getBreakSound(), SoundSource.HOSTILE, 1.0f, 0.9f);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 25, 0.3, 0.3, 0.3, 0.0);
        ledger.countBreak();
        // The crack is cleared before the block is removed, keeping the crack overlay from
        // lingering.
        level.destroyBlockProgress(mob.getId(), pos, -1);
        if (FourthNightConfig.get().restoreBlocks) {
            // Recorded in the ledger and removed without drops.
            ledger.record(level, pos);
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        } else {
            // Carve for real: destroyBlock drops the block's items.
            level.destroyBlock(pos, true);
        }
    }

    /** Stop breaking and clear the crack. */
    public void cancel() {
        if (current != null) level.destroyBlockProgress(mob.getId(), current, -1);
        current = null;
    }
}
