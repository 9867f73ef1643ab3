/*
 * Drives the in-game settings screen through the test host: a press of B is one tick with the key
 * held, widgets are found by their visible label, and row arrows are found by their place beside a
 * row label in the widget list. The tests cover opening only inside a world, the home view of
 * presets and categories, paged category lists and search, Save, Start and Stop, and presets that
 * write values and are recognised again. Edits on screen go straight into FourthNightConfig.get(),
 * so a value changed there stays for later tests unless it is reset.
 */
package com.cyvarex.bloodmoonmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvarex.bloodmoonmod.client.ConfigScreen;
import com.google.gson.Gson;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The config screen on the B key, and the presets. */
class ConfigScreenTest {
    /**
     * Swallows the console output of the host commands.
     */
    private static final PrintStream QUIET = new PrintStream(OutputStream.nullOutputStream());
    /**
     * One game shared by every test in the class, so each test closes the screen and rejoins the
     * server before it ends.
     */
    private static Main game;

    @BeforeAll
    static void world() {
        // Game.start resets all settings to defaults here once for the class, not before each
        // test.
        game = Game.start().main;
    }

    /** The host's "press b" (one tick with B held), then a tick with it released. */
    private static Screen pressB() {
        game.handle("press b", QUIET);
        // The extra tick lets the key come back up, so the next call counts as a new press; the
        // result is null when no screen opened.
        game.tick();
        return game.client.screen;
    }

    private static List<String> shown(Screen screen) {
        // Hidden widgets are dropped, so rows past the end of a page or list do not count.
        return screen.widgets().stream().filter(w -> w.visible).map(w -> w.getMessage().getString()).collect(Collectors.toList());
    }

    /**
     * Fails with the visible labels listed when no visible widget has this label; the match must
     * be a Button.
     */
    private static void press(Screen screen, String label) {
        ((Button) screen.widgets().stream().filter(w -> w.visible && w.getMessage().getString().equals(label))
                .findFirst().orElseThrow(() -> new AssertionError(label + " not in " + shown(screen)))).onPress();
    }

    /** Presses the ▶ or ◀ of the row whose label starts so. */
    private static void adjust(Screen screen, String row, String arrow) {
        // The ▶ sits right after the row's label widget and the ◀ right before it in the widget
        // list, so a different widget order in the screen breaks this lookup.
        List<AbstractWidget> w = screen.widgets();
        for (int i = 0; i < w.size(); i++) {
            if (w.get(i).visible && w.get(i).getMessage().getString().startsWith(row)) {
                ((Button) w.get(arrow.equals("▶") ? i + 1 : i - 1)).onPress();
                return;
            }
        }
        throw new AssertionError(row + " not in " + shown(screen));
    }

    /** Types into the open screen's search box: the host's "type". */
    private static void type(String text) {
        // The host's type command fills the search box of whatever screen is open.
        game.handle("type " + text, QUIET);
    }

    @Test
    void bOpensTheScreenOncePerPressInAWorldOnly() {
        Minecraft client = game.client;
        // B is held over several ticks, yet only the first tick may open a screen, and the same
        // instance must stay open.
        client.getWindow().setKeyDown(InputConstants.KEY_B, true);
        game.tick();
        Screen screen = client.screen;
        assertTrue(screen instanceof ConfigScreen);
        game.tick();
        game.tick();
        assertSame(screen, client.screen);
        client.getWindow().setKeyDown(InputConstants.KEY_B, false);
        game.tick();
        // After B is released, a new press keeps the screen already open rather than building
        // another.
        assertSame(screen, pressB());
        press(screen, "Done");
        assertNull(client.screen);

        // With no world joined, B opens nothing; rejoining the server afterwards restores the
        // world for the other tests.
        client.joinWorld(null);
        assertNull(pressB());
        client.joinWorld(game.server);
    }

    @Test
    void theHomeViewListsPresetsAndCategoriesAndTheListViewAdjustsRows() {
        // A known interval makes the row label checkable.
        FourthNightConfig.get().intervalNights = 4;
        Screen screen = pressB();
        List<String> home = shown(screen);
        // Widget 1 is the search box, empty on open and showing its hint.
        assertEquals("", ((EditBox) screen.widgets().get(1)).getValue());
        assertEquals("Search all settings...", ((EditBox) screen.widgets().get(1)).getHint().getString());
        // The ✔ marks the preset that matches the current values, and each category shows its
        // count of settings.
        assertTrue(home.containsAll(List.of("Difficulty:  Hard", "Normal", "✔ Hard", "Nightmare", "Blood Moon  (13)",
                "Combat  (3)", "Creepers  (3)", "Mining  (6)", "Building  (4)", "Movement  (4)", "Loot  (3)",
                "Ambience  (5)", "Retaliation  (7)", "Pathfinding  (4)", "Start Blood Moon", "Stop", "Save", "Done")), home.toString());

        press(screen, "Blood Moon  (13)");
        assertTrue(shown(screen).containsAll(List.of("◀ Back", "Blood Moon", "Interval (nights): 4", "Page 1 / 3   (13 settings)")));
        adjust(screen, "Interval (nights)", "▶");
        assertTrue(shown(screen).contains("Interval (nights): 5"));
        // With the value already at 1, ◀ must leave it at 1, so the interval stops there.
        FourthNightConfig.get().intervalNights = 1;
        adjust(screen, "Interval (nights)", "◀");
        assertEquals(1, FourthNightConfig.get().intervalNights);
        press(screen, "Page ▶");
        assertTrue(shown(screen).contains("Page 2 / 3   (13 settings)"));
        press(screen, "◀ Back");
        assertTrue(shown(screen).contains("Blood Moon  (13)"));

        // Search spans all categories: "creeper" finds four settings that fit on one page.
        type("creeper");
        List<String> found = shown(screen);
        assertTrue(found.containsAll(List.of("Weight: Creeper: 20", "Wall-sense range: 24", "Page 1 / 1   (4 settings)")), found.toString());
        type("zzz");
        assertTrue(shown(screen).contains("Page 1 / 1   (0 settings)"));
        // With no matches no ▶ is visible, yet the row buttons still exist, hidden.
        assertFalse(shown(screen).contains("▶"));
        // A stray click on a hidden, empty row changes nothing.
        String before = new Gson().toJson(FourthNightConfig.get());
        ((Button) screen.widgets().stream().filter(w -> w.getMessage().getString().equals("▶")).findFirst().orElseThrow()).onPress();
        // Pressing a hidden ▶ directly must leave every setting as it was.
        assertEquals(before, new Gson().toJson(FourthNightConfig.get()));
        assertTrue(shown(screen).contains("Page 1 / 1   (0 settings)"));
        press(screen, "◀ Back");
        assertTrue(shown(screen).contains("Blood Moon  (13)"));
        // Puts the interval back for later tests.
        FourthNightConfig.get().intervalNights = 4;
        press(screen, "Done");
    }

    @Test
    void saveWritesTheFileAndStartRunsOnTheIntegratedServer() throws Exception {
        Screen screen = pressB();
        press(screen, "Save");
        // Save relabels its button to confirm.
        assertTrue(shown(screen).contains("Saved ✔"));
        assertTrue(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("fourthnight.json")).contains("\"intervalNights\""));

        long before = game.level.getOverworldClockTime();
        press(screen, "Start Blood Moon");
        // The click alone leaves the clock as it was; the moon starts on the server's next tick,
        // which brings the clock to 13000 or later.
        assertEquals(before, game.level.getOverworldClockTime());
        game.tick();
        assertTrue(game.level.getOverworldClockTime() >= 13000);
        // Twenty ticks give the mod's once-a-second check time to see the moon.
        for (int i = 0; i < 20; i++) game.tick();
        assertTrue(BloodMoonMod.ENGINE.isActive(game.level));
        press(screen, "Stop");
        game.tick();
        assertFalse(BloodMoonMod.ENGINE.isActive(game.level));
        press(screen, "Done");

        // With a client level but no joined server, Start and Stop are present but must not be
        // active.
        game.client.joinWorld(null);
        game.client.level = game.level;
        screen = pressB();
        assertFalse(screen.widgets().stream().filter(w -> w.getMessage().getString().matches("Start Blood Moon|Stop")).anyMatch(w -> w.active));
        press(screen, "Done");
        game.client.joinWorld(game.server);
    }

    @Test
    void presetsWriteTheirValuesAndTheTierIsFoundAgain() throws Exception {
        Screen screen = pressB();
        press(screen, "Nightmare");
        // Picking a preset writes the file at once, with no Save.
        assertEquals(20, FourthNightConfig.get().gracePeriodSeconds);
        assertTrue(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("fourthnight.json")).contains("\"gracePeriodSeconds\": 20"));
        assertTrue(shown(screen).containsAll(List.of("Difficulty:  Nightmare", "✔ Nightmare", "Hard")));
        press(screen, "Combat  (3)");
        adjust(screen, "Speed multiplier", "▶");
        press(screen, "◀ Back");
        // One hand-made change leaves no preset matching, so the label reads Custom.
        assertTrue(shown(screen).contains("Difficulty:  Custom"));
        // Pressing Hard writes its values again, and the tier is recognised once more.
        press(screen, "Hard");
        assertTrue(shown(screen).contains("Difficulty:  Hard"));
        press(screen, "Done");
    }
}
