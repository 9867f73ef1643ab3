package com.cyvarex.bloodmoonmod;

import com.cyvarex.bloodmoonmod.ai.MobBrain;
import com.cyvarex.bloodmoonmod.ai.SwarmController;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Hive mind shared by every swarm mob: who is targetable, the per-player intel map,
 * the per-player and global frenzy state, steering goals that spread a swarm out
 * instead of clumping it onto one point, and ground snapping for those goals.
 */
public final class HiveMind {

    /**
     * Last known position of a player and the tick it was reported at.
     */
    private record Intel(Vec3 pos, int tick) {
    }

    /**
     * Keyed by player UUID; entries older than 1200 ticks are dropped in secondTick.
     */
    private final Map<UUID, Intel> intel = new HashMap<>();
    /**
     * Player UUID to the tick of that player's first alarm; presence alone marks the player
     * frenzied.
     */
    private final Map<UUID, Integer> frenzied = new HashMap<>();
    private final ServerLevel level;
    private final SwarmController swarm;
    private final int startTick;
    /**
     * Once set it is never cleared, so every later isFrenzied call returns true.
     */
    private boolean globalFrenzy;

    public HiveMind(ServerLevel level, SwarmController swarm, int startTick) {
        this.level = level;
        this.swarm = swarm;
        this.startTick = startTick;
    }

    /**
     * Creative, spectator, dead and other-dimension players are never chased, reported or screamed
     * at.
     */
    public boolean targetable(ServerPlayer p) {
        return p.isAlive()
                && !p.isCreative()
                && !p.isSpectator()
                && p.level() == level;
    }

    /**
     * Untargetable players are not recorded; a fresh report overwrites the older one.
     */
    public void report(ServerPlayer p, int tick) {
        if (targetable(p)) {
            intel.put(p.getUUID(), new Intel(p.position(), tick));
        }
    }

    /**
     * One-shot alarm per player: the first call screams, a repeat stays silent.
     * Does nothing once the global frenzy has started.
     */
    public void frenzy(ServerPlayer p, int tick) {
        // putIfAbsent returns null only for the first call per player, so the scream fires once
        // until forget clears the entry.
        if (!globalFrenzy && frenzied.putIfAbsent(p.getUUID(), tick) == null) {
            theScream(p);
        }
    }

    public boolean isFrenzied(UUID uuid) {
        return globalFrenzy || frenzied.containsKey(uuid);
    }

    public void secondTick(int tick) {
        // 60s track memory: a player gone quiet drops off the tracker
        intel.values().removeIf(i -> tick - i.tick() > 1200);
        // Grace period is in seconds and ticks run at 20 per second, so 90 s means 1800 ticks
        // after startTick.
        if (!globalFrenzy && tick - startTick > FourthNightConfig.get().gracePeriodSeconds * 20) {
            globalFrenzy = true;
            for (ServerPlayer p : level.players()) {
                if (targetable(p)) {
                    theScream(p);
                }
            }
        }
    }

    private void theScream(ServerPlayer p) {
        // Only brains in this level within 48 blocks of the player wake.
        for (MobBrain b : swarm.brains()) {
            Mob m = b.mob();
            // Squared distance avoids a square root; 48 * 48 = 2304 is the squared radius.
            if (m.level() == level && m.distanceToSqr(p) < 48 * 48) {
                b.scream(p);
            }
        }
        // A null player makes the sound audible to everyone nearby, including the one targeted.
        level.playSound(null, p.blockPosition(), SoundEvents.ELDER_GUARDIAN_CURSE, SoundSource.HOSTILE, 0.7f, 0.5f);
    }

    /**
     * Returns null when no player in this level is targetable; callers must handle that.
     */
    public ServerPlayer nearestPlayer(Mob mob) {
        ServerPlayer best = null;
        double bd = Double.MAX_VALUE;
        for (ServerPlayer p : level.players()) {
            if (!targetable(p)) {
                continue;
            }
            double d = p.distanceToSqr(mob);
            if (d < bd) {
                bd = d;
                best = p;
            }
        }
        return best;
    }

    /** Steering point offset around the player so a swarm surrounds instead of clumping. */
    public Vec3 flankGoal(Mob mob, ServerPlayer p, int tick) {
        // The low 16 bits of the UUID hash give each mob a fixed slot on the circle, e.g. 0x4000
        // maps to a quarter turn; adding tick * 0.004 slowly rotates the ring by one turn about
        // every 1571 ticks.
        double angle = (mob.getUUID().hashCode() & 0xFFFF) / 65536.0 * Math.PI * 2
                + tick * 0.004;
        // Fixed 11-block ring radius; the height offset is 0 and snapToGround adjusts it.
        double r = 11.0;
        return snapToGround(p.position().add(Math.cos(angle) * r, 0, Math.sin(angle) * r));
    }

    /**
     * Moves a goal onto the first standable block from 2 above down to 5 below it;
     * returns it unchanged when unloaded or when no such block is found.
     */
    private Vec3 snapToGround(Vec3 pos) {
        BlockPos base = BlockPos.containing(pos);
        if (!level.isLoaded(base)) {
            return pos;
        }
        // Searches top-down, so the highest standable block in the 8-block window wins.
        for (int dy = 2; dy >= -5; dy--) {
            BlockPos feet = base.above(dy);
            // Skips positions at or beyond the build limits so below() stays inside the world.
            if (feet.getY() <= level.getMinY() || feet.getY() >= level.getMaxY()) {
                continue;
            }
            BlockPos below = feet.below();
            boolean belowSolid = !level.getBlockState(below).getCollisionShape(level, below).isEmpty();
            boolean feetFree = level.getBlockState(feet).getCollisionShape(level, feet).isEmpty();
            if (belowSolid && feetFree) {
                // Centres the goal on the block so mobs aim at the middle rather than a corner.
                return new Vec3(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5);
            }
        }
        return pos;
    }

    /**
     * Clears both maps so a returning player can trigger a new one-shot alarm.
     */
    public void forget(ServerPlayer p) {
        intel.remove(p.getUUID());
        frenzied.remove(p.getUUID());
    }
}
