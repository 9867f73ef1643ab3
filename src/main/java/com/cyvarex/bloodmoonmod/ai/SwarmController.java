/*
 * Owns the active mob brains and a round-robin queue of path requests, and drives both from tick.
 * Each tick splits a node budget into slices across queued requests, requeuing unfinished ones and
 * calling complete on finished ones. It then ticks valid brains on alternate ticks, releasing any
 * that are invalid or throw. submit rejects requests once 256 are queued and shrinks node caps
 * when the queue is long.
 */
package com.cyvarex.bloodmoonmod.ai;

import com.cyvarex.bloodmoonmod.FourthNightConfig;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

public final class SwarmController {
    /**
     * Insertion order sets the order in which brains tick.
     */
    private final Map<UUID, MobBrain> brains = new LinkedHashMap<>();
    private final ArrayDeque<PathRequest> queue = new ArrayDeque<>();
    private int tick;

    public void tick() {
        tick++;
        int q = queue.size();
        int budget = FourthNightConfig.get().nodeBudgetPerTick;
        // Extra budget under load: base 2000 with 8 queued adds min(6000, 1760) = 1760, for 3760.
        if (q > 6) {
            budget += Math.min(budget * 3, q * 220);
        }
        // Continuing the example, 3760 split over 8 requests gives slices of 470; a slice is never
        // under 250.
        int slice = Math.max(250, budget / Math.max(1, Math.min(q, 10)));
        // Bounds the loop to q + 1 polls per tick, so no request is stepped repeatedly in one
        // tick.
        int rotations = q + 1;
        while (budget > 0 && !queue.isEmpty() && rotations-- > 0) {
            PathRequest r = queue.poll();
            int spend = Math.min(slice, budget);
            int left = r.step(spend);
            // Charges only what the request used; when it returns 0 the whole slice is charged.
            budget -= spend - Math.max(0, left);
            if (r.isDone()) {
                r.complete();
            } else {
                queue.add(r);
            }
        }
        Iterator<MobBrain> it = brains.values().iterator();
        while (it.hasNext()) {
            MobBrain b = it.next();
            if (!b.valid()) {
                b.release();
                it.remove();
                continue;
            }
            // each brain ticks every other tick, staggered by its offset
            if (((tick + b.offset()) & 1) == 0) {
                try {
                    b.tick(tick);
                } catch (Exception ex) {
                    b.release();
                    it.remove();
                }
            }
        }
    }

    public int currentTick() {
        return tick;
    }

    public void submit(PathRequest request) {
        // A full queue finishes the request at once, so its callback gets null.
        if (queue.size() >= 256) {
            request.abandon();
            request.complete();
            return;
        }
        int q = queue.size();
        if (q > 12) {
            // With maxNodesPerPath 4000 and 24 queued, the cap becomes 4000 / 3 = 1333; capNodes
            // still applies its own floor.
            request.capNodes(Math.max(600, FourthNightConfig.get().maxNodesPerPath / (1 + q / 12)));
        }
        queue.add(request);
    }

    public boolean addBrain(MobBrain brain) {
        if (brains.size() >= FourthNightConfig.get().maxActiveBrains) return false;
        // One brain per mob UUID; returns false when the limit is reached or the mob already has
        // one.
        return brains.putIfAbsent(brain.mob().getUUID(), brain) == null;
    }

    public int size() {
        return brains.size();
    }

    public int queueSize() {
        return queue.size();
    }

    public Collection<MobBrain> brains() {
        return brains.values();
    }

    /**
     * Drops brains whose mob is in the given level; queued path requests are left in place.
     */
    public void releaseLevel(ServerLevel level) {
        Iterator<MobBrain> it = brains.values().iterator();
        while (it.hasNext()) {
            MobBrain b = it.next();
            if (b.mob().level() == level) {
                b.release();
                it.remove();
            }
        }
    }

    /**
     * Queued requests are discarded without complete, so their callbacks never run.
     */
    public void releaseAll() {
        brains.values().forEach(MobBrain::release);
        brains.clear();
        queue.clear();
    }
}
