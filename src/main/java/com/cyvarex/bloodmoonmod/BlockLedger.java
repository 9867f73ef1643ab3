package com.cyvarex.bloodmoonmod;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Tracks the per-night break/place budget and, when enabled, mod-caused
 * terrain changes per level so they can be restored later, a batch per tick.
 */
public final class BlockLedger {
    /**
     * Storing the level with the state lets one queue hold restores for several levels.
     */
    private record Restore(ServerLevel level, BlockPos pos, BlockState state) {}

    /** Original states per level, in recording order. */
    private final Map<ServerLevel, LinkedHashMap<Long, Restore>> byLevel = new HashMap<>();
    /** Pending restores, drained a batch per tick. */
    private final Deque<Restore> restoreQueue = new ArrayDeque<>();

    private int brokenThisNight;
    private int placedThisNight;

    /* ---- building budget --------------------------------------------- */

    public boolean canBreak() {
        int max = FourthNightConfig.get().maxBlocksPerNight;
        // A max of zero or below means no limit.
        return max <= 0 || brokenThisNight < max;
    }

    /**
     * Callers are expected to check canBreak() first; this only counts and enforces nothing.
     */
    public void countBreak() { brokenThisNight++; }

    public boolean canPlace() {
        int max = FourthNightConfig.get().maxPlacedPerNight;
        return max <= 0 || placedThisNight < max;
    }

    public void countPlace() { placedThisNight++; }

    /** Resets both tallies. */
    public void resetBudget() {
        brokenThisNight = 0;
        placedThisNight = 0;
    }

    /* ---- restoration --------------------------------------------------- */

    /** Records a position's current state; the first recorded state wins. */
    public void record(ServerLevel level, BlockPos pos) {
        if (!FourthNightConfig.get().restoreBlocks) return;
        // Keyed by packed position so that if a block changes twice, the state from before the
        // first change is kept and restored.
        byLevel.computeIfAbsent(level, l -> new LinkedHashMap<>())
                .putIfAbsent(pos.asLong(), new Restore(level, pos.immutable(), level.getBlockState(pos)));
    }

    /** Queues the restoration of one level. */
    public void restoreLevel(ServerLevel level) {
        // Removing the level's map means later record() calls for that level start a fresh ledger.
        LinkedHashMap<Long, Restore> map = byLevel.remove(level);
        if (map != null) restoreQueue.addAll(map.values());
    }

    /** Restores up to 60 queued blocks per tick. */
    public void tick() {
        int n = 0;
        // 60 restores per tick caps the per-tick block-update cost; a 900-block night drains in 15
        // ticks.
        while (!restoreQueue.isEmpty() && n++ < 60) {
            restore(restoreQueue.poll());
        }
    }

    /** Restores everything recorded or queued immediately. */
    public void restoreAllNow() {
        for (LinkedHashMap<Long, Restore> map : byLevel.values()) {
            for (Restore r : map.values()) restore(r);
        }
        // byLevel is cleared but the queue is drained by polling, so nothing is left pending
        // afterwards.
        byLevel.clear();
        while (!restoreQueue.isEmpty()) restore(restoreQueue.poll());
    }

    private void restore(Restore r) {
        // An unloaded position is dropped for good: it has already left the queue or map and is
        // not retried.
        if (!r.level().isLoaded(r.pos())) return;
        // Never entomb a player: skip solid blocks right next to one.
        if (!r.state().isAir()) {
            for (ServerPlayer p : r.level().players()) {
                // 2.6 squared is about 1.6 blocks from the block centre, which covers the blocks
                // the player stands in and right beside. A skipped restore is not retried.
                if (p.distanceToSqr(r.pos().getX() + 0.5, r.pos().getY() + 0.5, r.pos().getZ() + 0.5) < 2.6) {
                    return;
                }
            }
        }
        // UPDATE_ALL notifies neighbours and sends the change to clients.
        r.level().setBlock(r.pos(), r.state(), Block.UPDATE_ALL);
    }
}
