/*
 * Checks, through the Game harness, that starting the mod registers the bloodmoon command along
 * with a server tick handler and a server stopping handler. It also checks that status on a new
 * world counts down to the first moon, and that a player at permission level 0 cannot reach any
 * subcommand. Moon state is read per level from the static BloodMoonMod.ENGINE.
 */
package com.cyvarex.bloodmoonmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import org.junit.jupiter.api.Test;

/** Mod start and the status command. */
class ModStartTest {
    @Test
    void entryPointsFromFabricModJsonRegisterTheCommandAndHandlers() {
        Game game = Game.start();
        assertNotNull(game.main.server.getCommands().getDispatcher().getRoot("bloodmoon"));
        // The tick handler runs: a forced moon rises at the next nightfall.
        game.run("/bloodmoon start");
        game.tick(20);
        assertTrue(BloodMoonMod.ENGINE.isActive(game.level));
        // The stopping handler ends it in memory.
        game.main.server.stopServer();
        assertFalse(BloodMoonMod.ENGINE.isActive(game.level));
    }

    @Test
    void statusOnANewWorldCountsDownToTheFourthNight() {
        Game game = Game.start();
        // A new world is day 0 and the moon comes on the fourth night, day 3, so 3 nights remain;
        // a bare /bloodmoon answers with the same status text.
        assertEquals("day 0 — next blood moon: in 3 night(s)", game.run("/bloodmoon status"));
        assertEquals("day 0 — next blood moon: in 3 night(s)", game.run("/bloodmoon"));
    }

    @Test
    void aNonOperatorHasNoSuchCommand() {
        Game game = Game.start();
        game.player.setPermissionLevel(0);
        // The requirement on the bloodmoon root fails at level 0, so the dispatcher refuses even a
        // known subcommand.
        assertThrows(CommandSyntaxException.class, () -> game.main.server.getCommands().getDispatcher()
                .execute("bloodmoon status", game.player.createCommandSourceStack()));
        // Through run the refusal comes back as text, and the refused start leaves no moon active.
        assertTrue(game.run("/bloodmoon start").startsWith("Unknown or incomplete command"));
        assertFalse(BloodMoonMod.ENGINE.isActive(game.level));
    }
}
