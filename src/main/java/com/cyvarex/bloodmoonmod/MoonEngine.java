/*
 * Runs periodic "blood moon" nights on the Overworld, driven by tick, which the caller invokes
 * once per game tick. Once per second it watches for the start and end of night, starts a moon on
 * the scheduled day or when forced, and ends it at dawn. While a moon runs, the clock is slowed, a
 * boss bar drains, hostile mobs are buffed and handed to a shared HiveMind through
 * SwarmController, and reinforcement waves spawn around players. Damage and death hooks add fall
 * immunity, reports to the hive, and grudges for animals and villagers hit by players. The next
 * moon day and a running-moon flag persist in a properties file in the config directory, so a
 * restart during the night resumes the moon.
 */
package com.cyvarex.bloodmoonmod;

import com.cyvarex.bloodmoonmod.ai.MobBrain;
import com.cyvarex.bloodmoonmod.ai.SwarmController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.clock.ClockTimeMarkers;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.clock.WorldClocks;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

/** Owns moon-night state per level, hive minds per moon, and rage retaliation. */
public final class MoonEngine {
    /**
     * Fixed modifier ids let hasModifier checks stop buffs and rage from stacking when a mob is
     * tagged or enraged again, and let calm remove exactly the rage boost.
     */
    private static final Identifier SPEED_ID = Identifier.fromNamespaceAndPath("bloodmoon", "speed");
    private static final Identifier DAMAGE_ID = Identifier.fromNamespaceAndPath("bloodmoon", "damage");
    private static final Identifier RANGE_ID = Identifier.fromNamespaceAndPath("bloodmoon", "range");
    private static final Identifier RAGE_ID = Identifier.fromNamespaceAndPath("bloodmoon", "rage");

    private static final class WorldState {
        boolean active;
        /**
         * Night flag from the previous one-second check; comparing it with the current flag
         * detects nightfall and dawn as edges.
         */
        boolean wasNight;
        /**
         * Set by forceStart during the day so the next nightfall starts a moon whatever the
         * schedule says; startMoon clears it.
         */
        boolean forced;
        /**
         * Limits the persisted-active check to once per WorldState; shutdown clears states, so a
         * fresh state checks again.
         */
        boolean resumeChecked;
        ServerBossEvent bar;
        /**
         * Seconds since the moon started; every fifth one triggers a spawn wave.
         */
        int secondCounter;
        HiveMind hive;
    }

    /** A wronged animal chasing its attacker. */
    private static final class Grudge {
        final Mob mob;
        final UUID player;
        /**
         * Value of tickCount after which the grudge expires.
         */
        final long until;
        /**
         * Earliest tickCount for the next strike; it starts at 0, so the first strike lands as
         * soon as the mob is close.
         */
        long nextHit;

        Grudge(Mob mob, UUID player, long until) {
            this.mob = mob;
            this.player = player;
            this.until = until;
        }
    }

    private final Map<ResourceKey<Level>, WorldState> states = new HashMap<>();
    /**
     * Keyed by mob UUID, so enraging the same mob again replaces its grudge and resets its timer,
     * target and strike cooldown.
     */
    private final Map<UUID, Grudge> grudges = new HashMap<>();
    /** UUIDs of mobs already incorporated into a hive. */
    private final Set<UUID> tagged = new HashSet<>();

    /**
     * Holds the next moon day under scheduleKey and "1" under activeKey. It is read from disk
     * lazily, once, and saveSchedule rewrites the whole file after each change.
     */
    private final Properties schedule = new Properties();
    private final Random rng = new Random();
    private final SwarmController swarm = new SwarmController();
    private final BlockLedger ledger = new BlockLedger();
    private final Ambience ambience = new Ambience();
    /**
     * Set before the file is read, so a missing or unreadable file is not retried.
     */
    private boolean scheduleLoaded;
    /**
     * The engine's own tick count, which times grudges and hit cooldowns; it is separate from the
     * world clock.
     */
    private long tickCount;

    /** Once per game tick, server-thread only. */
    public void tick(MinecraftServer server) {
        tickCount++;
        // Grudges advance only on even ticks, so the tickCount % 8 check in tickGrudges fires
        // every 8 ticks.
        if ((tickCount & 1) == 0) tickGrudges();
        swarm.tick();
        ledger.tick();

        if (tickCount % 20 != 0) return; // slow work once per second
        for (ServerLevel level : server.getAllLevels()) {
            // Moons only happen in the Overworld, though forceStart can still create state for any
            // level it is given.
            if (level.dimension() != Level.OVERWORLD) continue;
            WorldState st = states.computeIfAbsent(level.dimension(), k -> new WorldState());

            // Time of day is total time modulo 24000. Night is 12800 to 23200 inclusive, a
            // 10400-tick window that matches the progress divisor and the clock rate. Example:
            // time 60000 gives t=12000 (not night) and day 2.
            long time = level.getOverworldClockTime();
            long t = time % 24000L;
            boolean night = t >= 12800L && t <= 23200L;
            long day = time / 24000L;

            // Resumes a moon that was persisted as active before a restart. If it is still night,
            // the moon restarts without pushing the schedule forward; otherwise the stale active
            // key is dropped.
            if (!st.active && !st.resumeChecked) {
                st.resumeChecked = true;
                loadSchedule();
                if ("1".equals(schedule.getProperty(activeKey(level)))) {
                    if (night) {
                        startMoon(level, st, true);
                    } else { // dawn came while the server was down
                        schedule.remove(activeKey(level));
                        saveSchedule();
                    }
                }
            }
            // On the nightfall edge, the moon starts if forced or if today has reached the stored
            // day. nextMoonDay creates that entry on first use.
            if (night && !st.wasNight && !st.active) {
                if (st.forced || day >= nextMoonDay(level, day)) {
                    startMoon(level, st);
                }
            }
            // A dawn that ends a moon also purges the moon's leftover spawns, as long as the config
            // enables it.
            if (!night && st.wasNight && st.active) {
                endMoon(level, st, true);
                if (FourthNightConfig.get().dawnPurge) dawnPurge(level);
            }
            // Updated after both edge checks, so each nightfall and dawn is acted on exactly once.
            st.wasNight = night;

            if (st.active) {
                duringSecond(level, st, t);
            }
        }
    }

    /** The Overworld clock, whose rate and ticks the moon adjusts. */
    private Holder<WorldClock> overworldClock(ServerLevel level) {
        return level.registryAccess().lookupOrThrow(Registries.WORLD_CLOCK).getOrThrow(WorldClocks.OVERWORLD);
    }

    private void duringSecond(ServerLevel level, WorldState st, long t) {
        // Night progress runs from 0 at t=12800 to 1 at t=23200, clamped. For example, t=18000
        // gives 5200/10400 = 0.5, so the bar shows half.
        double progress = Math.min(1.0, Math.max(0.0, (t - 12800L) / 10400.0));
        if (st.bar != null) {
            st.bar.setProgress((float) (1.0 - progress));
            // Re-adding every second puts players who joined or arrived after the start onto the
            // bar.
            for (ServerPlayer p : level.players()) st.bar.addPlayer(p);
        }
        if (st.hive != null) st.hive.secondTick(swarm.currentTick());
        ambience.second(level);
        // The pre-increment makes the first wave come five seconds after the start, then one every
        // five seconds.
        if (++st.secondCounter % 5 == 0) spawnWave(level, st, progress);
    }

    private void startMoon(ServerLevel level, WorldState st) {
        startMoon(level, st, false);
    }

    /**
     * A resumed moon keeps the already-advanced schedule and only sends a chat reminder, with no
     * title or sound.
     */
    private void startMoon(ServerLevel level, WorldState st, boolean resumed) {
        st.active = true;
        st.forced = false;
        st.secondCounter = 0;
        // Each moon gets a fresh hive and a reset ledger budget, so nothing carries over between
        // nights.
        st.hive = new HiveMind(level, swarm, swarm.currentTick());
        ledger.resetBudget();

        // The night length sets the clock rate. For example, nightLengthMinutes 20 gives 10400 /
        // 24000 ≈ 0.433 game ticks per server tick.
        FourthNightConfig cfg = FourthNightConfig.get();
        // A static flag shared outside this class; endMoon and shutdown clear it.
        RedMoonState.active = cfg.redMoon;

        long day = level.getOverworldClockTime() / 24000L;
        if (!resumed) {
            // The next moon is scheduled at start, for example day 7 with intervalNights 4 gives
            // day 11, so the schedule advances even if the server stops during the night.
            schedule.setProperty(scheduleKey(level), Long.toString(day + cfg.intervalNights));
        }
        schedule.setProperty(activeKey(level), "1");
        saveSchedule();

        // Scale the clock so the 10400-tick night lasts nightLengthMinutes real minutes.
        level.clockManager().setRate(overworldClock(level),
                (float) (10400.0 / (cfg.nightLengthMinutes * 60.0 * 20.0)));

        // A new bar with a random UUID is made for each moon; endMoon detaches all players and
        // drops it.
        st.bar = new ServerBossEvent(UUID.randomUUID(),
                Component.literal("☾ Blood Moon ☽").withStyle(ChatFormatting.DARK_RED),
                BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);

        for (ServerPlayer p : level.players()) {
            st.bar.addPlayer(p);
            if (resumed) {
                p.sendSystemMessage(Component.literal(
                        "☾ The Blood Moon still hangs overhead. Survive until dawn. ☽")
                        .withStyle(ChatFormatting.DARK_RED));
            } else {
                sendTitle(p,
                        Component.literal("THE BLOOD MOON RISES").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
                        null);
                level.playSound(null, p.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 1.0f, 0.45f);
                p.sendSystemMessage(Component.literal(
                        "☾ The Blood Moon rises. The horde wakes as one mind. Survive until dawn. ☽")
                        .withStyle(ChatFormatting.DARK_RED));
            }
        }

        ambience.start(level);

        // Sweep already-loaded hostiles into the hive (chunks that load later are
        // caught by onEntityLoad).
        for (Entity e : copyEntities(level)) {
            if (e instanceof Enemy && e instanceof Mob m) tag(m, st);
        }
    }

    /**
     * The dawn flag controls the title, XP and regeneration rewards; forceStop passes false. The
     * active key is cleared first, then the clock rate, swarm, ledger blocks and ambience are
     * restored.
     */
    private void endMoon(ServerLevel level, WorldState st, boolean dawn) {
        st.active = false;
        RedMoonState.active = false;
        schedule.remove(activeKey(level));
        saveSchedule();
        level.clockManager().setRate(overworldClock(level), 1.0f);
        swarm.releaseLevel(level);
        ledger.restoreLevel(level);
        ambience.stop(level);
        tagged.clear();
        if (st.bar != null) {
            st.bar.removeAllPlayers();
            st.bar = null;
        }
        st.hive = null;

        for (ServerPlayer p : level.players()) {
            // Spectators get no title or rewards.
            if (dawn && !p.isSpectator()) {
                sendTitle(p,
                        Component.literal("DAWN").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                        Component.literal("You survived the Blood Moon.").withStyle(ChatFormatting.GRAY));
                level.playSound(null, p.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.AMBIENT, 1.0f, 0.6f);
                p.giveExperiencePoints(FourthNightConfig.get().survivorXp);
                // 200 ticks is ten seconds of Regeneration at amplifier 1 (level II).
                p.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 1));
                p.sendSystemMessage(Component.literal(
                        "☀ The sun rises. The blood recedes... it will return.")
                        .withStyle(ChatFormatting.GOLD));
            }
        }
    }

    /** Dissolves leftover moon spawns at first light; named mobs are exempt. */
    private void dawnPurge(ServerLevel level) {
        for (Entity e : copyEntities(level)) {
            // This covers every hostile Mob in the level, whether or not it was tagged, except
            // custom-named ones.
            if (e instanceof Enemy && e instanceof Mob m && m.getCustomName() == null) dissolve(m);
        }
        tagged.clear();
    }

    /**
     * A snapshot lets callers discard entities while looping without touching the live entity
     * collection.
     */
    private List<Entity> copyEntities(ServerLevel level) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : level.getAllEntities()) list.add(e);
        return list;
    }

    private void dissolve(Entity e) {
        if (e.level() instanceof ServerLevel level) {
            level.sendParticles(new DustParticleOptions(0x82_00_00, 1.6f),
                    e.getX(), e.getY() + 1.0, e.getZ(), 25, 0.4, 0.6, 0.4, 0.0);
        }
        // discard removes the entity without a kill, so onDeath's XP and gear rolls do not fire
        // for dissolved mobs.
        e.discard();
    }

    // --- hive wiring ----------------------------------------------------------

    private void tag(Mob m, WorldState st) {
        tag(m, st, null);
    }

    /** Incorporates a mob into the moon's hive: buffs it and binds it to group AI. */
    private void tag(Mob m, WorldState st, ServerPlayer owner) {
        if (st.hive == null) return;
        if (tagged.add(m.getUUID())) {
            // Hive mobs make no sounds of their own.
            m.setSilent(true);
            // One zombie in four gets an iron pickaxe that never drops.
            if (m instanceof Zombie && rng.nextInt(4) == 0 && m.getMainHandItem().isEmpty()) {
                m.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
                m.setDropChance(EquipmentSlot.MAINHAND, 0f);
            }
        }
        // Buff and brain are applied on every call, even for an already-tagged mob; buff skips
        // modifiers that are already present.
        buff(m);
        swarm.addBrain(new MobBrain(m, st.hive, ledger, swarm, owner));
    }

    public boolean isTagged(Entity e) {
        return tagged.contains(e.getUUID());
    }

    /**
     * Speed and damage use ADD_MULTIPLIED_TOTAL with multiplier minus one, so 1.25 adds 0.25 and
     * scales the final value by 1.25. Follow range is raised to cfg.followRange with an ADD_VALUE:
     * base 35 and config 64 add 29, while a base already at or above the target gets nothing.
     * Transient modifiers are not saved with the entity.
     */
    private void buff(Mob m) {
        FourthNightConfig cfg = FourthNightConfig.get();

        AttributeInstance speed = m.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null && !speed.hasModifier(SPEED_ID)) {
            speed.addTransientModifier(new AttributeModifier(SPEED_ID, cfg.speedMultiplier - 1.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        AttributeInstance dmg = m.getAttribute(Attributes.ATTACK_DAMAGE);
        if (dmg != null && !dmg.hasModifier(DAMAGE_ID)) {
            dmg.addTransientModifier(new AttributeModifier(DAMAGE_ID, cfg.damageMultiplier - 1.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        AttributeInstance range = m.getAttribute(Attributes.FOLLOW_RANGE);
        if (range != null && !range.hasModifier(RANGE_ID)) {
            double add = cfg.followRange - range.getBaseValue();
            if (add > 0) {
                range.addTransientModifier(new AttributeModifier(RANGE_ID, add, AttributeModifier.Operation.ADD_VALUE));
            }
        }
    }

    // --- wave spawning --------------------------------------------------------

    /** Top-ups the horde: culls distant stragglers, reinforces around each player below a
     *  density target that grows as the night progresses. */
    private void spawnWave(ServerLevel level, WorldState st, double progress) {
        // The horde is every hostile mob in the level, tagged or not.
        List<Mob> horde = new ArrayList<>();
        for (Entity e : level.getAllEntities()) {
            if (e instanceof Enemy && e instanceof Mob m) horde.add(m);
        }

        List<ServerPlayer> players = new ArrayList<>();
        // Only players the hive treats as targetable count; with none, this wave neither culls nor
        // spawns.
        for (ServerPlayer p : level.players()) if (st.hive.targetable(p)) players.add(p);
        if (players.isEmpty()) return;

        // Anything more than 96 blocks from every player dissolves, unless it is custom-named.
        for (Iterator<Mob> it = horde.iterator(); it.hasNext(); ) {
            Mob m = it.next();
            double nearest = Double.MAX_VALUE;
            for (ServerPlayer p : players) nearest = Math.min(nearest, p.distanceToSqr(m));
            // Squared distances avoid a square root; 96 blocks becomes 9216.
            if (nearest > 96.0 * 96.0 && m.getCustomName() == null) {
                dissolve(m);
                it.remove();
            }
        }
        // After culling, total is the hostile count checked against the global cap.
        int total = horde.size();

        FourthNightConfig cfg = FourthNightConfig.get();
        // The per-player target grows from 60% to 150% of mobCapPerPlayer over the night. With 10,
        // progress 0 gives 6, 0.5 gives ceil(10.5)=11, and 1 gives 15.
        int cap = (int) Math.ceil(cfg.mobCapPerPlayer * (0.6 + 0.9 * progress));
        for (ServerPlayer p : players) {
            // Once the global cap is reached, players later in the list get no reinforcements this
            // wave.
            if (total >= cfg.globalMobCap) break;
            int near = 0;
            for (Mob m : horde) if (m.distanceToSqr(p) < 48.0 * 48.0) near++;
            // At most 4 per player per wave, limited by the shortfall within 48 blocks and by room
            // under the global cap. For example, cap 11, near 9 and room 20 gives 2. A zero or
            // negative result spawns nothing.
            int need = Math.min(4, Math.min(cap - near, cfg.globalMobCap - total));
            for (int i = 0; i < need; i++) {
                if (spawnOne(level, st, p)) total++;
            }
        }
    }

    /**
     * Tries up to 8 random points in a ring from spawnRadiusMin outward, with a width of at least
     * 1 block. Unloaded columns and columns whose surface is at the world floor are skipped. The
     * first column that passes gets one spawn call and the method returns at once; true means an
     * entity appeared.
     */
    private boolean spawnOne(ServerLevel level, WorldState st, ServerPlayer p) {
        FourthNightConfig cfg = FourthNightConfig.get();
        for (int attempt = 0; attempt < 8; attempt++) {
            double ang = rng.nextDouble() * Math.PI * 2.0;
            double dist = cfg.spawnRadiusMin
                    + rng.nextDouble() * Math.max(1, cfg.spawnRadiusMax - cfg.spawnRadiusMin);
            int x = (int) Math.floor(p.getX() + Math.cos(ang) * dist);
            int z = (int) Math.floor(p.getZ() + Math.sin(ang) * dist);
            if (!level.isLoaded(new BlockPos(x, p.getBlockY(), z))) continue;
            // The top of MOTION_BLOCKING_NO_LEAVES puts the mob on the terrain surface rather than
            // on tree canopies.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            if (y <= level.getMinY() + 1) continue;
            Entity spawned = pickType().spawn(level, new BlockPos(x, y, z), EntitySpawnReason.EVENT);
            if (spawned instanceof Mob m) tag(m, st, p);
            return spawned != null;
        }
        return false;
    }

    /**
     * Weighted pick by subtracting each weight in turn. With weights 4, 3, 2, 1 the total is 10,
     * so r 0–3 gives a zombie, 4–6 a skeleton, 7–8 a creeper and 9 a spider. The max(1, …) keeps
     * nextInt's bound positive when all weights are zero, which yields a spider.
     */
    private EntityType<? extends Mob> pickType() {
        FourthNightConfig cfg = FourthNightConfig.get();
        int total = Math.max(1, cfg.weightZombie + cfg.weightSkeleton + cfg.weightCreeper + cfg.weightSpider);
        int r = rng.nextInt(total);
        if ((r -= cfg.weightZombie) < 0) return EntityTypes.ZOMBIE;
        if ((r -= cfg.weightSkeleton) < 0) return EntityTypes.SKELETON;
        if ((r - cfg.weightCreeper) < 0) return EntityTypes.CREEPER;
        return EntityTypes.SPIDER;
    }

    /**
     * Hostile mobs reported through this hook join the hive only while a moon is active in their
     * level.
     */
    public void onEntityLoad(Entity entity, ServerLevel level) {
        WorldState st = states.get(level.dimension());
        if (st != null && st.active && entity instanceof Enemy && entity instanceof Mob m) {
            tag(m, st);
        }
    }

    // --- retaliation ----------------------------------------------------------

    /** Blocks moon fall damage for hostiles, alerts the hive to attackers and enrages
     *  animals and villagers hurt by players. Returns false to cancel the damage. */
    public boolean onDamage(LivingEntity entity, DamageSource source, float amount) {
        // Outside a server level the damage passes through unchanged.
        if (!(entity.level() instanceof ServerLevel level)) return true;
        WorldState st = states.get(level.dimension());
        boolean active = st != null && st.active;

        // Hostiles take no fall damage during a moon.
        if (active && entity instanceof Enemy && source.is(DamageTypes.FALL)) {
            return false;
        }

        // A player hitting a hostile mob is reported to the hive and triggers its frenzy toward
        // that player.
        if (active && entity instanceof Enemy && entity instanceof Mob) {
            if (source.getEntity() instanceof ServerPlayer attacker && st.hive != null) {
                st.hive.report(attacker, swarm.currentTick());
                st.hive.frenzy(attacker, swarm.currentTick());
            }
        }

        FourthNightConfig cfg = FourthNightConfig.get();
        // Retaliation needs the config switch, plus either a running moon or moonOnly turned off.
        boolean retal = cfg.retaliationEnabled && (active || !cfg.retaliationMoonOnly);
        if (retal && (entity instanceof Animal || entity instanceof AbstractVillager)
                && entity instanceof Mob victim && source.getEntity() instanceof ServerPlayer p) {
            if (entity instanceof TamableAnimal tame && tame.isTame()) return true; // tamed animals never retaliate
            enrage(victim, p);
            if (cfg.herdRage) {
                // Herd rage spreads only to mobs of exactly the victim's class within herdRadius
                // of its box, excluding the victim and tamed animals; subclasses do not count.
                for (Mob other : level.getEntitiesOfClass(Mob.class,
                        victim.getBoundingBox().inflate(cfg.herdRadius),
                        o -> o != victim && o.getClass() == victim.getClass()
                                && !(o instanceof TamableAnimal t2 && t2.isTame()))) {
                    enrage(other, p);
                }
            }
        }
        return true;
    }

    /**
     * The grudge lasts retaliationDurationSeconds × 20 engine ticks, for example 30 s = 600 ticks.
     * The +30% total speed boost is added once and removed by calm.
     */
    private void enrage(Mob m, ServerPlayer p) {
        grudges.put(m.getUUID(), new Grudge(m, p.getUUID(),
                tickCount + FourthNightConfig.get().retaliationDurationSeconds * 20L));
        m.setTarget(p);
        AttributeInstance speed = m.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null && !speed.hasModifier(RAGE_ID)) {
            speed.addTransientModifier(new AttributeModifier(RAGE_ID, 0.3,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        m.playAmbientSound();
    }

    /**
     * A grudge ends, and its speed boost goes, when the mob dies, the time runs out, or the player
     * is gone, dead, elsewhere, or more than 40 blocks away. Otherwise the mob re-paths every 8
     * ticks at speed 1.4 and strikes within √3.6 ≈ 1.9 blocks, at most once every 20 ticks.
     */
    private void tickGrudges() {
        for (Iterator<Grudge> it = grudges.values().iterator(); it.hasNext(); ) {
            Grudge g = it.next();
            Mob m = g.mob;
            if (!m.isAlive() || tickCount > g.until || !(m.level() instanceof ServerLevel level)) {
                calm(m);
                it.remove();
                continue;
            }
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(g.player);
            if (p == null || !p.isAlive() || p.level() != level || p.distanceToSqr(m) > 40.0 * 40.0) {
                calm(m);
                it.remove();
                continue;
            }
            if ((tickCount % 8) == 0) m.getNavigation().moveTo(p, 1.4);
            if (m.distanceToSqr(p) < 3.6 && tickCount >= g.nextHit) {
                g.nextHit = tickCount + 20;
                FourthNightConfig cfg = FourthNightConfig.get();
                // Damage is scaled only during a moon; for example, retaliationDamage 3 with moon
                // multiplier 2 deals 6.
                float dmg = (float) (cfg.retaliationDamage
                        * (isActive(level) ? cfg.retaliationMoonMult : 1.0));
                p.hurtServer(level, level.damageSources().mobAttack(m), dmg);
                m.playAmbientSound();
            }
        }
    }

    private void calm(Mob m) {
        AttributeInstance speed = m.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null && speed.hasModifier(RAGE_ID)) speed.removeModifier(RAGE_ID);
    }

    /**
     * Only hostile deaths during an active moon pay out. XP is 5 × xpMultiplier, truncated and at
     * least 1, so 1.5 gives 7 points. Gear drops with probability specialDropChance, so 0.02 means
     * 2%.
     */
    public void onDeath(LivingEntity entity, DamageSource source) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (!isActive(level) || !(entity instanceof Enemy)) return;
        FourthNightConfig cfg = FourthNightConfig.get();
        ExperienceOrb.award(level, entity.position(), (int) Math.max(1, 5 * cfg.xpMultiplier));
        // Rare chance of a rolled gear piece.
        if (rng.nextDouble() < cfg.specialDropChance) {
            entity.spawnAtLocation(level, GearLoot.roll(level.registryAccess(), rng));
        }
    }

    // --- public queries & controls --------------------------------------------

    public boolean isActive(ServerLevel level) {
        WorldState st = states.get(level.dimension());
        return st != null && st.active;
    }

    /** Starts a moon tonight, or right now if it's already night. False if one is running. */
    public boolean forceStart(ServerLevel level) {
        WorldState st = states.computeIfAbsent(level.dimension(), k -> new WorldState());
        if (st.active) return false;

        Holder<WorldClock> clock = overworldClock(level);
        long t = level.getOverworldClockTime() % 24000L;
        if (t >= 12800L && t <= 23200L) {
            if (t > 12900L) {
                // Rewind the clock to just after nightfall.
                long total = level.clockManager().getTotalTicks(clock);
                level.clockManager().setTotalTicks(clock, total - (t - 12900L));
            }
            startMoon(level, st);
        } else {
            st.forced = true;
            level.clockManager().moveToTimeMarker(clock, ClockTimeMarkers.NIGHT);
        }
        return true;
    }

    /**
     * Ends the moon without dawn rewards and always purges hostiles, whatever the dawnPurge
     * setting.
     */
    public boolean forceStop(ServerLevel level) {
        WorldState st = states.get(level.dimension());
        if (st != null && st.active) {
            endMoon(level, st, false);
            dawnPurge(level);
            return true;
        }
        return false;
    }

    /** Server stopping: restore the clock rate, drop boss bars and the per-level state. The moon
     *  stays "active" in the schedule so a restart mid-night resumes. */
    public void shutdown(MinecraftServer server) {
        // The per-level state is dropped in memory only, since the engine outlives the server. The
        // schedule's active key is kept so the next run can resume the moon.
        RedMoonState.active = false;
        // Levels with a running moon get their clock rate back to 1 and their bar emptied; the
        // schedule file is left untouched.
        for (ServerLevel level : server.getAllLevels()) {
            WorldState st = states.get(level.dimension());
            if (st != null && st.active) {
                st.active = false;
                level.clockManager().setRate(overworldClock(level), 1.0f);
                if (st.bar != null) st.bar.removeAllPlayers();
            }
        }
        // Fresh WorldStates after a restart have resumeChecked false, so the persisted active key
        // is checked again.
        states.clear();
        swarm.releaseAll();
        ledger.restoreAllNow();
    }

    /**
     * When the stored day is today or earlier, the gap clamps to 0 and reads "tonight". The query
     * can create a schedule entry through nextMoonDay.
     */
    public Component status(ServerLevel level) {
        long day = level.getOverworldClockTime() / 24000L;
        if (isActive(level)) {
            return Component.literal("day " + day + " — ☾ BLOOD MOON ACTIVE ☽ — hive brains: "
                    + swarm.size()).withStyle(ChatFormatting.DARK_RED);
        }
        long next = Math.max(0, nextMoonDay(level, day) - day);
        return Component.literal("day " + day + " — next blood moon: "
                + (next == 0 ? "tonight" : "in " + next + " night(s)")).withStyle(ChatFormatting.GRAY);
    }

    // --- persistent schedule + active flag (config dir) -----------------------

    private String scheduleKey(ServerLevel level) {
        // The world name plus dimension id keeps separate entries for different worlds that share
        // one config directory.
        return level.getServer().getWorldData().getLevelName() + "/" + level.dimension().identifier();
    }

    /** Key set to "1" while a moon is running for this world. Stored next to the schedule
     *  so a server restart mid-night resumes the moon. */
    private String activeKey(ServerLevel level) {
        return "active/" + scheduleKey(level);
    }

    /**
     * An unparsable stored value falls through to the default and is overwritten. The default is
     * today + intervalNights − 1, so day 0 with interval 4 gives day 3, the fourth night counting
     * today.
     */
    private long nextMoonDay(ServerLevel level, long today) {
        loadSchedule();
        String key = scheduleKey(level);
        String stored = schedule.getProperty(key);
        if (stored != null) {
            try {
                return Long.parseLong(stored);
            } catch (NumberFormatException ignored) {
            }
        }
        // No stored day yet: first moon falls intervalNights - 1 days from today.
        long next = today + FourthNightConfig.get().intervalNights - 1;
        schedule.setProperty(key, Long.toString(next));
        saveSchedule();
        return next;
    }

    private Path scheduleFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("fourthnight-schedule.properties");
    }

    /**
     * Loaded at most once per engine; a read error is ignored and leaves whatever was parsed.
     */
    private void loadSchedule() {
        if (scheduleLoaded) return;
        scheduleLoaded = true;
        Path f = scheduleFile();
        if (!Files.exists(f)) return;
        try (InputStream in = Files.newInputStream(f)) {
            schedule.load(in);
        } catch (IOException ignored) {
        }
    }

    /**
     * Each call rewrites the whole file; write errors are ignored, so the moon goes on without
     * persistence.
     */
    private void saveSchedule() {
        try (OutputStream out = Files.newOutputStream(scheduleFile())) {
            schedule.store(out, "BloodMoon schedule: next moon day per world");
        } catch (IOException ignored) {
        }
    }

    /**
     * Timing is sent before the text: 12 ticks fade-in, 80 stay and 40 fade-out. A null subtitle
     * sends the title alone.
     */
    private void sendTitle(ServerPlayer p, Component title, Component subtitle) {
        p.connection.send(new ClientboundSetTitlesAnimationPacket(12, 80, 40));
        p.connection.send(new ClientboundSetTitleTextPacket(title));
        if (subtitle != null) p.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
    }
}
