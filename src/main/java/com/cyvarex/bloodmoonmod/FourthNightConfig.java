package com.cyvarex.bloodmoonmod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * All settings, loaded from config/fourthnight.json. A missing or unreadable
 * file is replaced with defaults.
 */
public final class FourthNightConfig {
    /**
     * Pretty printing keeps the saved file readable for hand editing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Loaded lazily on first get() and then cached; edits to the file have no effect until the
     * instance is reloaded.
     */
    private static FourthNightConfig instance;

    // ---- scheduling --------------------------------------------------
    /** Blood moon every Nth night (4 = the fourth night). */
    public int intervalNights = 4;
    /** Real minutes the night lasts. */
    public int nightLengthMinutes = 12;
    /** Warning phase length in seconds. */
    public int gracePeriodSeconds = 45;

    // ---- spawning ----------------------------------------------------
    /** How far away moon mobs sense players. */
    public double xraySenseRange = 80.0;
    public int mobCapPerPlayer = 30;
    public int globalMobCap = 150;
    public int spawnRadiusMin = 18;
    public int spawnRadiusMax = 40;
    /** Cancel normal night spawns and replace them with the hunt. */
    public boolean replaceNaturalSpawns = true;
    /** Despawn moon mobs at sunrise. */
    public boolean dawnPurge = true;

    // ---- enemy roster (weights) --------------------------------------
    public int weightZombie = 42;
    public int weightSkeleton = 16;
    public int weightCreeper = 20;
    public int weightSpider = 22;

    // ---- enemy attributes --------------------------------------------
    public double followRange = 80.0;
    public double speedMultiplier = 1.45;
    public double damageMultiplier = 1.6;
    // ---- breach: moon mobs go THROUGH walls, not around them ----------
    /** Range at which a creeper senses a player behind a wall. */
    public double creeperWallSenseRange = 24.0;
    /** Creeper explosion radius (vanilla is 3). */
    public int creeperExplosionRadius = 5;
    /** Chance a wall-blocked moon mob chews through instead of hunting a way around. */
    public double breachChance = 0.65;
    public int breachCooldownTicks = 80;

    // ---- mining & building ---------------------------------------------
    public boolean miningEnabled = true;
    public double miningHardnessCap = 6.0;
    /**
     * At most this many blocks broken per night; zero or below means unlimited.
     */
    public int maxBlocksPerNight = 900;
    public int minBreakTicks = 10;
    public int ticksPerHardness = 14;
    /** Heal mod-caused terrain after the night. */
    public boolean restoreBlocks = false;
    // ---- building: bridge, climb, then level off and shoot back --------
    public boolean buildingEnabled = true;
    public String buildBlock = "minecraft:netherrack";
    /**
     * Zero disables the placement cap, per BlockLedger.canPlace().
     */
    public int maxPlacedPerNight = 0;
    public int placeIntervalTicks = 6;
    /** Allow just climbing a faced wall rung-by-rung. */
    public boolean climbing = true;

    public boolean ceilings = true;
    public boolean weepingAngel = false;
    public boolean openDoors = true;

    // ---- rewards -------------------------------------------------------
    public double xpMultiplier = 3.0;
    public double specialDropChance = 0.35;
    public int survivorXp = 120;

    // ---- atmosphere ----------------------------------------------------
    public boolean redMoon = true;
    public boolean heartbeat = true;
    public boolean whispers = true;
    public boolean darknessPulses = true;
    public boolean crimsonMist = true;

    // ---- retaliation: night mobs fight back ----------------------------
    public boolean retaliationEnabled = true;
    public boolean retaliationMoonOnly = true;
    /** Base damage dealt back to anything that hits a Blood Moon mob. */
    public double retaliationDamage = 2.0;
    /** Retaliation multiplier during a blood moon. */
    public double retaliationMoonMult = 2.0;
    /** When one moon mob is hurt, every moon mob near it turns hostile. */
    public boolean herdRage = true;
    public int herdRadius = 12;
    public int retaliationDurationSeconds = 25;

    // ---- performance ---------------------------------------------------
    /** A* nodes moon mobs may examine per tick, server-wide, shared. */
    public int nodeBudgetPerTick = 3500;
    /** A single path search gives up past this many nodes. */
    public int maxNodesPerPath = 2800;
    public int maxPathRange = 48;
    /** Most mobs with an active pathfinding brain at once. */
    public int maxActiveBrains = 170;

    /**
     * Not synchronised; the first access is expected from the server thread.
     */
    public static FourthNightConfig get() {
        if (instance == null) instance = load();
        return instance;
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("fourthnight.json");
    }

    private static FourthNightConfig load() {
        Path f = file();
        if (Files.exists(f)) {
            try {
                // Gson fills fields missing from the file with the defaults from the field
                // initialisers. Empty input gives null, which falls through to the defaults.
                FourthNightConfig cfg = GSON.fromJson(Files.readString(f), FourthNightConfig.class);
                if (cfg != null) return cfg;
            } catch (Exception ignored) {
                // Fall back to defaults on an unreadable file.
            }
        }
        FourthNightConfig cfg = new FourthNightConfig();
        // Writing defaults on every fallback overwrites an unreadable file, so a broken hand edit
        // is lost.
        cfg.save();
        return cfg;
    }

    public void save() {
        try {
            // Writes all public fields, including any the user never set, so new settings show up
            // in the file.
            Files.writeString(file(), GSON.toJson(this));
        } catch (IOException ignored) {
            // A failed write is ignored.
        }
    }
}
