package com.cyvarex.bloodmoonmod;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundInitializeBorderPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.Vec3;

/**
 * Horror ambience for players while the Blood Moon is active.
 *
 * <p>Each player gets a fake world border whose warning distance keeps the
 * red border vignette on screen, a heartbeat when enough hostile mobs are
 * close, and every 15–40 seconds one random event: a breath behind them,
 * footsteps behind them, a distant scream, a darkness pulse, crimson spores,
 * a nearby hostile turning to stare, or cave noise behind them.</p>
 */
public final class Ambience {
    /** Next scheduled event per player, in clock ticks. */
    private final Map<UUID, Integer> nextEvent = new HashMap<>();
    /**
     * Players we have already pushed the fake border to (avoid re-sending). Kept by player object,
     * not id: the server sends the real border to a respawned or reconnected player, which is a new
     * object, and to one that changes dimension, which leaves this level's players meanwhile.
     */
    private final Set<ServerPlayer> vignetted = new HashSet<>();
    /**
     * Counts in game ticks, advanced 20 per call to second(), so it only grows while the moon
     * ambience runs; schedule() and the due check both compare against it.
     */
    private int clock;

    /** Send each player a fake border centred on them. */
    public void start(ServerLevel level) {
        for (ServerPlayer p : level.players()) applyVignette(p);
    }

    /** Restore the real border for everyone and forget all per-player state. */
    public void stop(ServerLevel level) {
        // Resends the level's real border to each current player; a player who left while the moon
        // was up keeps whatever their client last received.
        for (ServerPlayer p : level.players()) {
            p.connection.send(new ClientboundInitializeBorderPacket(level.getWorldBorder()));
        }
        // Clearing both sets means a later start or second() re-sends the fake border and
        // reschedules every player from scratch.
        vignetted.clear();
        nextEvent.clear();
    }

    /**
     * Send a fake world border centred on the player whose warning distance
     * exceeds its size, so the client always shows the red warning vignette.
     */
    private void applyVignette(ServerPlayer p) {
        WorldBorder border = new WorldBorder();
        border.setCenter(p.getX(), p.getZ());
        // The size just has to be smaller than the warning distance below; any player inside a
        // 20000-block border stays past the 25000-block warning threshold.
        border.setSize(20000.0);
        border.setWarningBlocks(25000);   // always inside the warning zone
        // Sent only to this player's connection, so the level's real border and every other client
        // are untouched.
        p.connection.send(new ClientboundInitializeBorderPacket(border));
        vignetted.add(p);
    }

    /**
     * Expected once per real second (20 ticks); calling it more often speeds up both the clock and
     * the heartbeat.
     */
    public void second(ServerLevel level) {
        clock += 20;
        vignetted.retainAll(level.players());
        for (ServerPlayer p : level.players()) {
            // Once per player while they stay in this level, until stop() clears the set.
            if (!vignetted.contains(p)) applyVignette(p);
            heartbeat(level, p);
            // A player seen for the first time only gets scheduled, so no event fires in their
            // first second.
            Integer due = nextEvent.get(p.getUUID());
            if (due == null) {
                schedule(p);
                continue;
            }
            // Uses >= so an event missed by skipped calls still fires on the next one instead of
            // never.
            if (clock >= due) {
                fire(level, p);
                schedule(p);
            }
        }
    }

    /**
     * Example: clock 1000 schedules between 1300 and 1799, i.e. 15 to just under 40 seconds at 20
     * ticks per second.
     */
    private void schedule(ServerPlayer p) {
        // 15–40 seconds from now, jittered.
        nextEvent.put(p.getUUID(), clock + 300 + ThreadLocalRandom.current().nextInt(500));
    }

    /** Heartbeat, fed by the actual number of hostile mobs close to this player. */
    private void heartbeat(ServerLevel level, ServerPlayer p) {
        if (!FourthNightConfig.get().heartbeat) return;
        // The box is the player's hitbox grown 12 blocks on every side, so this counts hostile
        // mobs in a cube, not a sphere.
        int near = level.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(12.0), m -> m instanceof Enemy).size();
        // Three or more nearby hostiles give a slow beat; six or more raise the pitch to 1.35 for
        // a faster, more urgent beat.
        if (near >= 3) {
            level.playSound(null, p.blockPosition(), SoundEvents.WARDEN_HEARTBEAT,
                    SoundSource.AMBIENT, 1.0f, near >= 6 ? 1.35f : 0.95f);
        }
    }

    private void fire(ServerLevel level, ServerPlayer p) {
        ThreadLocalRandom r = ThreadLocalRandom.current();
        FourthNightConfig cfg = FourthNightConfig.get();
        // Each of the seven events is equally likely; a disabled event simply does nothing this
        // round, and the next one is still scheduled by the caller.
        switch (r.nextInt(7)) {
            case 0 -> { // breath on the neck, behind
                if (!cfg.whispers) return;
                Vec3 b = behind(p, 4.0);
                level.playSound(null, b.x, b.y, b.z, SoundEvents.VEX_AMBIENT, SoundSource.AMBIENT, 0.5f, 0.4f);
            }
            case 1 -> { // footsteps approaching from behind
                if (!cfg.whispers) return;
                Vec3 b = behind(p, 2.5);
                for (int i = 0; i < 3; i++) {
                    // each step placed a little further back along the look direction
                    Vec3 s = b.add(p.getLookAngle().scale(-0.4 * i));
                    level.playSound(null, s.x, s.y, s.z, SoundType.GRAVEL.getStepSound(),
                            SoundSource.AMBIENT, 0.7f, 0.8f);
                }
            }
            case 2 -> { // far-off scream, 35 blocks away in a random direction
                if (!cfg.whispers) return;
                // A uniform angle in [0, 2π) places the scream on a flat 35-block circle at the
                // player's own height.
                double a = r.nextDouble() * Math.PI * 2;
                Vec3 far = p.position().add(Math.cos(a) * 35, 0, Math.sin(a) * 35);
                level.playSound(null, far.x, far.y, far.z, SoundEvents.GHAST_SCREAM,
                        SoundSource.AMBIENT, 0.8f, 0.3f);
            }
            case 3 -> { // darkness pulse
                // 50 ticks is 2.5 seconds of Darkness; ambient=true and no particles keep it
                // subtle.
                if (cfg.darknessPulses) p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 50, 0, true, false));
            }
            case 4 -> { // crimson spores around the player
                if (cfg.crimsonMist) {
                    level.sendParticles(ParticleTypes.CRIMSON_SPORE, p.getX(), p.getY() + 1.0, p.getZ(),
                            80, 7.0, 2.5, 7.0, 0.0);
                }
            }
            case 5 -> { // a hostile somewhere stares: brief look-at, then nothing
                Mob m = nearestEnemy(level, p, 45.0);
                if (m != null) {
                    m.getLookControl().setLookAt(p);
                    level.playSound(null, m.blockPosition(), SoundEvents.SKELETON_AMBIENT,
                            SoundSource.HOSTILE, 0.5f, 0.5f);
                }
            }
            case 6 -> { // cave noise behind the player
                Vec3 b = behind(p, 5.0);
                level.playSound(null, b.x, b.y, b.z, SoundEvents.AMBIENT_CAVE,
                        SoundSource.AMBIENT, 0.6f, 0.55f);
            }
            default -> {}
        }
    }

    private Mob nearestEnemy(ServerLevel level, ServerPlayer p, double range) {
        Mob best = null;
        // Starting at range² drops box-corner mobs beyond the true radius, even though the
        // inflated box includes them.
        double bd = range * range;
        for (Mob m : level.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(range), m -> m instanceof Enemy)) {
            double d = m.distanceToSqr(p);
            if (d < bd) { bd = d; best = m; }
        }
        return best;
    }

    /** A point behind the player, using only the horizontal look direction. */
    private Vec3 behind(ServerPlayer p, double dist) {
        Vec3 back = p.getLookAngle();
        back = new Vec3(back.x, 0, back.z);
        // When looking straight up or down the horizontal part is near zero, and normalising it
        // would be unstable, so +X is used as a fallback.
        if (back.lengthSqr() < 0.01) back = new Vec3(1, 0, 0);
        return p.position().subtract(back.normalize().scale(dist));
    }

}
