/*
 * Holds three fixed difficulty tiers as hand-set values and can tell which tier, if any, a config
 * matches. apply writes the same set of fields in every arm and leaves the rest untouched, such as
 * intervalNights and the on/off toggles. current rebuilds each tier on a probe config and compares
 * field by field through sameGameplay. A field added to apply needs a matching line in
 * sameGameplay; otherwise, menu edits to it still count as that tier.
 */
package com.cyvarex.bloodmoonmod;

/**
 * Built-in difficulty presets: one call rewrites the whole gameplay block of
 * {@link FourthNightConfig} to a coherent tier, including the pathfinding budgets.
 */
public final class Presets {

    /**
     * current tries the tiers in this declaration order.
     */
    public enum Level { NORMAL, HARD, NIGHTMARE }

    private Presets() {
    }

    /** Overwrite the gameplay settings of {@code c} with the tier's values. */
    public static void apply(FourthNightConfig c, Level l) {
        // The tiers rise together: grace period drops 90, 45, 20 seconds while mob cap per player
        // grows 22, 30, 40, and the spawn ring shrinks from 20..44 to 18..40 to 16..36, so mobs
        // appear closer on harder tiers.
        switch (l) {
            case NORMAL -> {
                c.nightLengthMinutes = 10;
                c.gracePeriodSeconds = 90;
                c.mobCapPerPlayer = 22;
                c.globalMobCap = 100;
                c.spawnRadiusMin = 20;
                c.spawnRadiusMax = 44;
                c.xraySenseRange = 64.0;
                c.speedMultiplier = 1.30;
                c.damageMultiplier = 1.35;
                c.followRange = 64.0;
                c.weightZombie = 46;
                c.weightSkeleton = 12;
                c.weightCreeper = 18;
                c.weightSpider = 24;
                c.breachChance = 0.50;
                c.breachCooldownTicks = 100;
                c.creeperExplosionRadius = 4;
                c.miningHardnessCap = 3.0;
                c.maxBlocksPerNight = 500;
                c.minBreakTicks = 15;
                c.ticksPerHardness = 22;
                // All three tiers set 0 here, which the menu labels as unlimited placements per
                // night.
                c.maxPlacedPerNight = 0;
                c.placeIntervalTicks = 10;
                // The pathfinding budgets belong to the tier too, so picking a preset also changes
                // per-tick node spending and the cap on active brains.
                c.nodeBudgetPerTick = 2500;
                c.maxNodesPerPath = 2600;
                c.maxActiveBrains = 120;
            }
            case HARD -> {
                c.nightLengthMinutes = 12;
                c.gracePeriodSeconds = 45;
                c.mobCapPerPlayer = 30;
                c.globalMobCap = 150;
                c.spawnRadiusMin = 18;
                c.spawnRadiusMax = 40;
                c.xraySenseRange = 80.0;
                c.speedMultiplier = 1.45;
                c.damageMultiplier = 1.60;
                c.followRange = 80.0;
                c.weightZombie = 42;
                c.weightSkeleton = 16;
                c.weightCreeper = 20;
                c.weightSpider = 22;
                c.breachChance = 0.65;
                c.breachCooldownTicks = 80;
                c.creeperExplosionRadius = 5;
                c.miningHardnessCap = 6.0;
                c.maxBlocksPerNight = 900;
                c.minBreakTicks = 10;
                c.ticksPerHardness = 14;
                c.maxPlacedPerNight = 0;
                c.placeIntervalTicks = 6;
                c.nodeBudgetPerTick = 3500;
                c.maxNodesPerPath = 2800;
                c.maxActiveBrains = 170;
            }
            case NIGHTMARE -> {
                c.nightLengthMinutes = 15;
                c.gracePeriodSeconds = 20;
                c.mobCapPerPlayer = 40;
                c.globalMobCap = 220;
                c.spawnRadiusMin = 16;
                c.spawnRadiusMax = 36;
                c.xraySenseRange = 96.0;
                c.speedMultiplier = 1.60;
                c.damageMultiplier = 2.00;
                c.followRange = 96.0;
                c.weightZombie = 38;
                c.weightSkeleton = 18;
                c.weightCreeper = 24;
                c.weightSpider = 20;
                c.breachChance = 0.85;
                c.breachCooldownTicks = 60;
                c.creeperExplosionRadius = 6;
                c.miningHardnessCap = 12.0;
                c.maxBlocksPerNight = 1600;
                c.minBreakTicks = 6;
                c.ticksPerHardness = 9;
                c.maxPlacedPerNight = 0;
                c.placeIntervalTicks = 4;
                c.nodeBudgetPerTick = 5000;
                c.maxNodesPerPath = 3000;
                c.maxActiveBrains = 240;
            }
        }
    }

    /**
     * The tier the live config currently matches, or {@code null} when it is custom
     * (some gameplay field differs on every level).
     */
    public static Level current(FourthNightConfig c) {
        for (Level l : Level.values()) {
            // A fresh probe for each tier keeps one tier's values out of the next comparison. Only
            // fields that apply writes are compared, so the probe's defaults for the other fields
            // play no part.
            FourthNightConfig probe = new FourthNightConfig();
            copyGameplay(c, probe);
            apply(probe, l);
            // The first full match wins. nightLengthMinutes differs across the tiers (10, 12, 15),
            // so at most one tier can match.
            if (sameGameplay(c, probe)) {
                return l;
            }
        }
        // Null means custom: a config that had any compared field changed after a preset was
        // applied ends here, unless the result matches another tier exactly.
        return null;
    }

    private static void copyGameplay(FourthNightConfig from, FourthNightConfig to) {
        to.intervalNights = from.intervalNights;
    }

    private static boolean sameGameplay(FourthNightConfig a, FourthNightConfig b) {
        // Compares exactly the fields that apply writes: ints with ==, doubles through eq.
        return a.nightLengthMinutes == b.nightLengthMinutes
                && a.gracePeriodSeconds == b.gracePeriodSeconds
                && a.mobCapPerPlayer == b.mobCapPerPlayer
                && a.globalMobCap == b.globalMobCap
                && a.spawnRadiusMin == b.spawnRadiusMin
                && a.spawnRadiusMax == b.spawnRadiusMax
                && eq(a.xraySenseRange, b.xraySenseRange)
                && eq(a.speedMultiplier, b.speedMultiplier)
                && eq(a.damageMultiplier, b.damageMultiplier)
                && eq(a.followRange, b.followRange)
                && a.weightZombie == b.weightZombie
                && a.weightSkeleton == b.weightSkeleton
                && a.weightCreeper == b.weightCreeper
                && a.weightSpider == b.weightSpider
                && eq(a.breachChance, b.breachChance)
                && a.breachCooldownTicks == b.breachCooldownTicks
                && a.creeperExplosionRadius == b.creeperExplosionRadius
                && eq(a.miningHardnessCap, b.miningHardnessCap)
                && a.maxBlocksPerNight == b.maxBlocksPerNight
                && a.minBreakTicks == b.minBreakTicks
                && a.ticksPerHardness == b.ticksPerHardness
                && a.maxPlacedPerNight == b.maxPlacedPerNight
                && a.placeIntervalTicks == b.placeIntervalTicks
                && a.nodeBudgetPerTick == b.nodeBudgetPerTick
                && a.maxNodesPerPath == b.maxNodesPerPath
                && a.maxActiveBrains == b.maxActiveBrains;
    }

    private static boolean eq(double a, double b) {
        // The 1e-6 tolerance absorbs leftover floating-point residue, so a double that went
        // through menu stepping and three-decimal rounding still equals the preset literal, e.g.
        // 1.30.
        return Math.abs(a - b) < 1e-6;
    }
}
