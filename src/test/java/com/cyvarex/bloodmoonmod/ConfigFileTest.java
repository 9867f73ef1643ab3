/*
 * Checks how the settings file in the Fabric config folder is read and written. Each test writes
 * raw text to the file through fresh(), which also clears the cached settings. The next
 * FourthNightConfig.get() then loads from disk, and its result is compared against defaults or
 * saved values, mostly through its Gson JSON form.
 */
package com.cyvarex.bloodmoonmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

/** The config file, config/fourthnight.json. */
class ConfigFileTest {
    /**
     * A compact Gson. Comparing the JSON strings it produces stands in for comparing every field
     * of two settings objects.
     */
    private static final Gson GSON = new Gson();

    /** Writes the file and drops the cached settings, so the next get() reads it, as a new game would. */
    private static Path fresh(String text) throws Exception {
        // Game.start comes first because loading Game points the game folder at a new temporary
        // directory, so the config dir resolved next lies there.
        Game.start();
        Path file = FabricLoader.getInstance().getConfigDir().resolve("fourthnight.json");
        Files.writeString(file, text);
        // Nulling the private static field is what forces the next get() to read the file again;
        // the field name must match the class or getDeclaredField throws.
        Field instance = FourthNightConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return file;
    }

    @Test
    void missingFieldsKeepTheirDefaults() throws Exception {
        fresh("{\"intervalNights\": 6}");
        assertEquals(6, FourthNightConfig.get().intervalNights);
        // Only intervalNights is in the file, so these two values come from the class's own
        // initializers.
        assertEquals(12, FourthNightConfig.get().nightLengthMinutes);
        assertEquals("minecraft:netherrack", FourthNightConfig.get().buildBlock);
    }

    @Test
    void anEmptyOrUnreadableFileGivesDefaultsWrittenBack() throws Exception {
        // Defaults come from a newly built object, so the test follows whatever the initializers
        // are.
        String defaults = GSON.toJson(new FourthNightConfig());
        for (String text : new String[] {"", "{ not json"}) {
            Path file = fresh(text);
            assertEquals(defaults, GSON.toJson(FourthNightConfig.get()));
            // The file is parsed back rather than compared as text, so only its values matter, not
            // its formatting.
            assertEquals(defaults, GSON.toJson(GSON.fromJson(Files.readString(file), FourthNightConfig.class)));
        }
    }

    @Test
    void saveWritesPrettyJsonThatLoadsBackEqual() throws Exception {
        Path file = fresh("{}");
        FourthNightConfig cfg = FourthNightConfig.get();
        cfg.intervalNights = 9;
        cfg.buildBlock = "minecraft:dirt";
        cfg.save();
        // Two-space indent and a line per entry show pretty printing; the trailing comma shows
        // another entry follows.
        assertTrue(Files.readString(file).contains("\n  \"intervalNights\": 9,\n"));
        String saved = GSON.toJson(cfg);
        // Reloading the saved text through fresh() gives a round trip that must reproduce the
        // edited object.
        fresh(Files.readString(file));
        assertEquals(saved, GSON.toJson(FourthNightConfig.get()));
    }
}
