/*
 * Turns fields of the shared FourthNightConfig into menu rows. build() fetches the config once,
 * then for each setting passes a label, a category, bounds and a getter/setter lambda pair to one
 * of four helpers, picked by the kind of value: boolean, int, double or a choice from a list. Each
 * helper wraps these into a ModOption. Its display supplier reads the field live, and its adjuster
 * takes a direction and writes the new value straight back into that config instance. Rows appear
 * in the order they are added, grouped under the category strings.
 */
package com.cyvarex.bloodmoonmod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

/** Builds the config menu options from {@link FourthNightConfig}. */
public final class ModConfigOptions {

    public static List<ModOption> build() {
        // Every lambda below captures this one instance, so menu edits land in the object get()
        // returned when the list was built.
        FourthNightConfig c = FourthNightConfig.get();
        List<ModOption> o = new ArrayList<>();

        // ---- Blood Moon: night flow, density, cap ----
        iOpt(o, "Interval (nights)", "Blood Moon", 1, 30, 1, () -> c.intervalNights, v -> c.intervalNights = v);
        iOpt(o, "Night length (min)", "Blood Moon", 1, 60, 1, () -> c.nightLengthMinutes, v -> c.nightLengthMinutes = v);
        // HiveMind multiplies this value by 20 to get the tick count after which global frenzy
        // starts and every targetable player is screamed at; 0 starts it on the first second tick
        // past the start.
        iOpt(o, "Grace period (s)", "Blood Moon", 0, 300, 5, () -> c.gracePeriodSeconds, v -> c.gracePeriodSeconds = v);
        dOpt(o, "X-ray sense range", "Blood Moon", 8, 128, 4, () -> c.xraySenseRange, v -> c.xraySenseRange = v);
        iOpt(o, "Mob cap / player", "Blood Moon", 4, 60, 2, () -> c.mobCapPerPlayer, v -> c.mobCapPerPlayer = v);
        iOpt(o, "Global mob cap", "Blood Moon", 10, 300, 10, () -> c.globalMobCap, v -> c.globalMobCap = v);
        iOpt(o, "Spawn radius min", "Blood Moon", 8, 64, 2, () -> c.spawnRadiusMin, v -> c.spawnRadiusMin = v);
        iOpt(o, "Spawn radius max", "Blood Moon", 16, 96, 2, () -> c.spawnRadiusMax, v -> c.spawnRadiusMax = v);
        bOpt(o, "Dawn purge", "Blood Moon", () -> c.dawnPurge, v -> c.dawnPurge = v);

        // ---- Blood Moon: mob mix ----
        iOpt(o, "Weight: Zombie", "Blood Moon", 0, 100, 1, () -> c.weightZombie, v -> c.weightZombie = v);
        iOpt(o, "Weight: Skeleton", "Blood Moon", 0, 100, 1, () -> c.weightSkeleton, v -> c.weightSkeleton = v);
        iOpt(o, "Weight: Creeper", "Blood Moon", 0, 100, 1, () -> c.weightCreeper, v -> c.weightCreeper = v);
        iOpt(o, "Weight: Spider", "Blood Moon", 0, 100, 1, () -> c.weightSpider, v -> c.weightSpider = v);

        // ---- Combat ----
        dOpt(o, "Speed multiplier", "Combat", 1.0, 3.0, 0.05, () -> c.speedMultiplier, v -> c.speedMultiplier = v);
        dOpt(o, "Damage multiplier", "Combat", 1.0, 3.0, 0.05, () -> c.damageMultiplier, v -> c.damageMultiplier = v);
        dOpt(o, "Follow range", "Combat", 16, 128, 4, () -> c.followRange, v -> c.followRange = v);

        // ---- Creepers: breach model ----
        dOpt(o, "Wall-sense range", "Creepers", 4, 64, 2, () -> c.creeperWallSenseRange, v -> c.creeperWallSenseRange = v);
        dOpt(o, "Breach chance", "Creepers", 0.0, 1.0, 0.05, () -> c.breachChance, v -> c.breachChance = v);
        iOpt(o, "Breach cooldown (t)", "Creepers", 20, 400, 20, () -> c.breachCooldownTicks, v -> c.breachCooldownTicks = v);

        // ---- Mining ----
        bOpt(o, "Mining enabled", "Mining", () -> c.miningEnabled, v -> c.miningEnabled = v);
        dOpt(o, "Hardness cap", "Mining", 0.0, 50.0, 0.5, () -> c.miningHardnessCap, v -> c.miningHardnessCap = v);
        // The lower bound 0 is reachable and means no limit, as the label says; presses move 0,
        // 50, 100 and so on until clamping stops them at 2000.
        iOpt(o, "Max mined / night (0 = unlimited)", "Mining", 0, 2000, 50, () -> c.maxBlocksPerNight, v -> c.maxBlocksPerNight = v);
        iOpt(o, "Min break ticks", "Mining", 1, 100, 1, () -> c.minBreakTicks, v -> c.minBreakTicks = v);
        iOpt(o, "Ticks per hardness", "Mining", 1, 60, 1, () -> c.ticksPerHardness, v -> c.ticksPerHardness = v);
        bOpt(o, "Restore blocks at dawn", "Mining", () -> c.restoreBlocks, v -> c.restoreBlocks = v);

        // ---- Building ----
        bOpt(o, "Building enabled", "Building", () -> c.buildingEnabled, v -> c.buildingEnabled = v);
        // Cycles through this fixed list of block ids and shows only the short name of the current
        // one.
        eOpt(o, "Scaffold block", "Building",
                List.of("minecraft:netherrack", "minecraft:cobblestone", "minecraft:dirt", "minecraft:stone",
                        "minecraft:oak_planks", "minecraft:snow_block"),
                () -> c.buildBlock, v -> c.buildBlock = v);
        iOpt(o, "Max placed / night (0 = unlimited)", "Building", 0, 2000, 50, () -> c.maxPlacedPerNight, v -> c.maxPlacedPerNight = v);
        iOpt(o, "Place interval (t)", "Building", 1, 40, 1, () -> c.placeIntervalTicks, v -> c.placeIntervalTicks = v);

        // ---- Movement abilities ----
        bOpt(o, "Climbing", "Movement", () -> c.climbing, v -> c.climbing = v);
        bOpt(o, "Ceiling crawling", "Movement", () -> c.ceilings, v -> c.ceilings = v);
        bOpt(o, "Weeping angel", "Movement", () -> c.weepingAngel, v -> c.weepingAngel = v);
        bOpt(o, "Open doors", "Movement", () -> c.openDoors, v -> c.openDoors = v);

        // ---- Loot ----
        dOpt(o, "XP multiplier", "Loot", 1.0, 10.0, 0.5, () -> c.xpMultiplier, v -> c.xpMultiplier = v);
        dOpt(o, "Gear drop chance", "Loot", 0.0, 1.0, 0.05, () -> c.specialDropChance, v -> c.specialDropChance = v);
        iOpt(o, "Survivor XP", "Loot", 0, 1000, 10, () -> c.survivorXp, v -> c.survivorXp = v);

        // ---- Ambience ----
        bOpt(o, "Red moon", "Ambience", () -> c.redMoon, v -> {
            c.redMoon = v;
            RedMoonState.active = v && RedMoonState.active;
        });
        bOpt(o, "Heartbeat", "Ambience", () -> c.heartbeat, v -> c.heartbeat = v);
        bOpt(o, "Whispers", "Ambience", () -> c.whispers, v -> c.whispers = v);
        bOpt(o, "Darkness pulses", "Ambience", () -> c.darknessPulses, v -> c.darknessPulses = v);
        bOpt(o, "Crimson mist", "Ambience", () -> c.crimsonMist, v -> c.crimsonMist = v);

        // ---- Retaliation ----
        bOpt(o, "Retaliation enabled", "Retaliation", () -> c.retaliationEnabled, v -> c.retaliationEnabled = v);
        bOpt(o, "Blood moon only", "Retaliation", () -> c.retaliationMoonOnly, v -> c.retaliationMoonOnly = v);
        dOpt(o, "Retaliation damage", "Retaliation", 0.0, 20.0, 0.5, () -> c.retaliationDamage, v -> c.retaliationDamage = v);
        dOpt(o, "Moon damage x", "Retaliation", 1.0, 5.0, 0.5, () -> c.retaliationMoonMult, v -> c.retaliationMoonMult = v);
        bOpt(o, "Herd rage", "Retaliation", () -> c.herdRage, v -> c.herdRage = v);
        iOpt(o, "Herd radius", "Retaliation", 0, 32, 1, () -> c.herdRadius, v -> c.herdRadius = v);
        iOpt(o, "Grudge duration (s)", "Retaliation", 0, 120, 5, () -> c.retaliationDurationSeconds, v -> c.retaliationDurationSeconds = v);

        // ---- Pathfinding budget ----
        iOpt(o, "Node budget / tick", "Pathfinding", 500, 10000, 250, () -> c.nodeBudgetPerTick, v -> c.nodeBudgetPerTick = v);
        iOpt(o, "Max nodes / path", "Pathfinding", 500, 8000, 100, () -> c.maxNodesPerPath, v -> c.maxNodesPerPath = v);
        iOpt(o, "Max path range", "Pathfinding", 8, 96, 4, () -> c.maxPathRange, v -> c.maxPathRange = v);
        iOpt(o, "Max active brains", "Pathfinding", 10, 300, 10, () -> c.maxActiveBrains, v -> c.maxActiveBrains = v);

        return o;
    }

    private static void bOpt(List<ModOption> o, String label, String cat,
                             BooleanSupplier get, Consumer<Boolean> set) {
        // The direction is ignored: both +1 and -1 flip the current value, and the row shows ON or
        // OFF.
        o.add(new ModOption(label, cat, () -> get.getAsBoolean() ? "ON" : "OFF", d -> set.accept(!get.getAsBoolean())));
    }

    private static void iOpt(List<ModOption> o, String label, String cat, int min, int max, int step,
                             IntSupplier get, IntConsumer set) {
        // Moves by d * step, then clamps to [min, max]. For example, grace 295 with d = +1 gives
        // 300, and another +1 stays at 300 because min(300, 305) is 300. Unlike dOpt, there is no
        // snapping to the step grid, so a loaded value of 7 with step 5 moves to 12.
        o.add(new ModOption(label, cat, () -> String.valueOf(get.getAsInt()),
                d -> set.accept(Math.max(min, Math.min(max, get.getAsInt() + d * step)))));
    }

    private static void dOpt(List<ModOption> o, String label, String cat, double min, double max, double step,
                             DoubleSupplier get, DoubleConsumer set) {
        o.add(new ModOption(label, cat, () -> fmt(get.getAsDouble()), d -> {
            double v = get.getAsDouble() + d * step;
            // After clamping, the value snaps to the nearest multiple of step, so presses stay on
            // the grid. For example, a loaded follow range of 62 with d = +1 and step 4 gives 66,
            // 66 / 4 = 16.5 rounds to 17, so 68 is stored.
            v = Math.round(Math.max(min, Math.min(max, v)) / step) * step;
            // A product such as 27 * 0.05 can differ from 1.35 in its last bits; rounding to three
            // decimals stores the plain value, which the preset comparison in Presets also relies
            // on.
            set.accept(Math.round(v * 1000.0) / 1000.0);
        }));
    }

    private static void eOpt(List<ModOption> o, String label, String cat, List<String> values,
                             Supplier<String> get, Consumer<String> set) {
        o.add(new ModOption(label, cat, () -> shortName(get.get()), d -> {
            // indexOf gives -1 for an id not in the list, and max turns that into 0, so from an
            // unknown id a +1 press selects the second entry, cobblestone.
            int i = Math.max(0, values.indexOf(get.get()));
            // Adding size keeps the sum non-negative for d = -1, so the choice wraps both ways:
            // from index 0, (0 - 1 + 6) % 6 = 5, and from index 5, (5 + 1 + 6) % 6 = 0.
            i = (i + d + values.size()) % values.size();
            set.accept(values.get(i));
        }));
    }

    private static String shortName(String id) {
        int c = id.indexOf(':');
        // Drops the namespace up to the first colon, e.g. minecraft:oak_planks shows as
        // oak_planks; an id without a colon is shown whole.
        return c >= 0 ? id.substring(c + 1) : id;
    }

    private static String fmt(double d) {
        // Whole numbers print without a decimal part through the long cast, so 64.0 shows as 64.
        // Other values are rounded to three decimals.
        if (d == Math.rint(d)) {
            return String.valueOf((long) d);
        }
        return String.valueOf(Math.round(d * 1000.0) / 1000.0);
    }
}
