/*
 * Drives the blood moon through its cycle on the Game harness: a forced start by day and late at
 * night, stop, the config hint, the scheduled moon of day 3 with its dawn, and a world reopened
 * during and after a moon. Time moves with timeAndSecond and tick, at 20 ticks to the second. Each
 * check reads the static BloodMoonMod.ENGINE, the titles and chat the player got, the clock rate,
 * boss bars, border packets and the schedule file in the config folder.
 */
package com.cyvarex.bloodmoonmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundInitializeBorderPacket;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

/** Start, stop, the config hint, the scheduled moon and a restart mid-moon. */
class MoonCycleTest {
    /**
     * titles() is compared as an ordered list, so this rise title must come first.
     */
    private static final String RISES = "THE BLOOD MOON RISES";

    @Test
    void startByDayMovesTheClockToNightAndTheMoonRisesAtNightfall() {
        Game game = Game.start();
        assertEquals("☾ The Blood Moon answers your call.", game.run("/bloodmoon start"));
        assertEquals(13000, game.time());
        // Start by day only moves the clock to 13000; the moon itself rises on a later tick, which
        // the 20 ticks below provide.
        assertFalse(BloodMoonMod.ENGINE.isActive(game.level));
        game.tick(20);
        assertTrue(BloodMoonMod.ENGINE.isActive(game.level));
        assertEquals(List.of(RISES), game.titles());
        game.newChat();
        assertEquals("The Blood Moon already hangs overhead.", game.run("/bloodmoon start"));
        game.run("/bloodmoon stop");
    }

    @Test
    void startLateInTheNightRewindsTheClockAndRisesAtOnce() {
        Game game = Game.start();
        game.timeAndSecond(15000);
        assertFalse(BloodMoonMod.ENGINE.isActive(game.level));
        game.run("/bloodmoon start");
        // From 15000 the clock is set back to 12900, 100 ticks short of the 13000 used by day, and
        // the moon is active without any tick.
        assertEquals(12900, game.time());
        assertTrue(BloodMoonMod.ENGINE.isActive(game.level));
        game.run("/bloodmoon stop");
    }

    @Test
    void stopEndsTheMoonWithoutDawnAndDissolvesUnnamedHostiles() {
        Game game = Game.start();
        assertEquals("No blood moon is active.", game.run("/bloodmoon stop"));
        game.timeAndSecond(13000);
        game.run("/bloodmoon start");
        Mob plain = game.spawn(EntityTypes.ZOMBIE, 5, 1, 5);
        Mob named = game.spawn(EntityTypes.SKELETON, 6, 1, 5);
        // A custom name spares the skeleton: stop removes only the unnamed zombie.
        named.setCustomName(Component.literal("Bob"));
        assertEquals("The moon relents... for now.", game.run("/bloodmoon stop"));
        assertFalse(BloodMoonMod.ENGINE.isActive(game.level));
        assertTrue(plain.isRemoved());
        assertTrue(named.isAlive());
        // Stop is not a dawn: no DAWN title, no experience, and the clock rate returns to 1.0.
        assertFalse(game.titles().contains("DAWN"));
        assertEquals(0, game.player.experience());
        assertEquals(1.0f, game.clockRate());
    }

    @Test
    void configTellsOfTheBKey() {
        assertTrue(Game.start().run("/bloodmoon config").startsWith("Press B in-game"));
    }

    @Test
    void theMoonRisesOnTheFourthNightAndEndsAtDawn() throws IOException {
        Game game = Game.start();
        Mob ordinary = game.spawn(EntityTypes.ZOMBIE, 30, 1, 30);
        for (int day = 0; day < 3; day++) {
            // Days 0 to 2 each pass their night at day*24000+13000 and their next morning at
            // (day+1)*24000+1000, for day 2 that is 61000 then 73000, and no moon may rise.
            game.timeAndSecond(day * 24000L + 13000);
            assertFalse(BloodMoonMod.ENGINE.isActive(game.level), "night of day " + day);
            game.timeAndSecond((day + 1) * 24000L + 1000);
        }
        // An ordinary night's dawn leaves the hostiles alone.
        assertTrue(ordinary.isAlive());

        // 3*24000+13000 = 85000 is the fourth night, when the scheduled moon rises.
        game.timeAndSecond(3 * 24000L + 13000);
        assertTrue(BloodMoonMod.ENGINE.isActive(game.level));
        assertEquals(List.of(RISES), game.titles());
        assertTrue(game.newChat().contains("The Blood Moon rises."));
        // The clock is slowed to 10400/(12*1200) ≈ 0.7222, that is 10400 clock ticks spread over
        // 12 minutes of 1200 server ticks each.
        assertEquals(10400.0 / (12 * 1200), game.clockRate(), 1e-6);
        ServerBossEvent bar = game.player.bossBars().iterator().next();
        float risen = bar.getProgress();
        game.timeAndSecond(3 * 24000L + 18000);
        // At 90000, five thousand ticks later, the boss bar shows less progress than at moonrise.
        assertTrue(bar.getProgress() < risen);
        assertEquals(25000, ((ClientboundInitializeBorderPacket) game.player.connection.sent().stream()
                .filter(p -> p instanceof ClientboundInitializeBorderPacket).findFirst().orElseThrow()).warningBlocks());

        // 4*24000+100 = 96100 is just past dawn: the moon ends with its titles in order, 120
        // experience and Regeneration at amplifier 1.
        game.timeAndSecond(4 * 24000L + 100);
        assertFalse(BloodMoonMod.ENGINE.isActive(game.level));
        assertEquals(List.of(RISES, "DAWN", "You survived the Blood Moon."), game.titles());
        assertEquals(120, game.player.experience());
        assertEquals(1, game.player.getEffect(MobEffects.REGENERATION).getAmplifier());
        assertTrue(game.player.bossBars().isEmpty());
        assertEquals(1.0f, game.clockRate());
        ClientboundInitializeBorderPacket last = (ClientboundInitializeBorderPacket) game.player.connection.sent().stream()
                .filter(p -> p instanceof ClientboundInitializeBorderPacket).reduce((a, b) -> b).orElseThrow();
        assertEquals(game.level.getWorldBorder().getSize(), last.size());
        // The moon's dawn purges the unnamed hostiles.
        assertTrue(ordinary.isRemoved());
        // The schedule is a properties file keyed by level name and dimension id; after the day-3
        // moon it holds 7.
        Properties schedule = new Properties();
        try (Reader in = Files.newBufferedReader(FabricLoader.getInstance().getConfigDir().resolve("fourthnight-schedule.properties"))) {
            schedule.load(in);
        }
        assertEquals("7", schedule.getProperty(game.main.server.getWorldData().getLevelName() + "/minecraft:overworld"));
    }

    @Test
    void aWorldReopenedInTheSameGameResumesTheMoonAtNightAndDropsItAfterDawn() throws IOException {
        Game game = Game.start();
        game.startMoon();
        // The old Game loses its boss bar and its slowed clock, while the one reopened at 15000
        // resumes the moon with chat, a boss bar and a slowed clock.
        Game night = game.reopen(15000);
        assertEquals(1.0f, game.clockRate());
        assertTrue(game.player.bossBars().isEmpty());
        assertTrue(BloodMoonMod.ENGINE.isActive(night.level));
        assertTrue(night.newChat().contains("still hangs overhead"));
        assertEquals(1, night.player.bossBars().size());
        assertTrue(night.clockRate() < 1.0f);

        // Reopened at 25000, past the dawn of day 1, the moon is dropped, its active/ key is gone
        // from the schedule, and the night at 37000 brings no moon.
        Game day = night.reopen(24000 + 1000);
        assertFalse(BloodMoonMod.ENGINE.isActive(day.level));
        Properties schedule = new Properties();
        try (Reader in = Files.newBufferedReader(FabricLoader.getInstance().getConfigDir().resolve("fourthnight-schedule.properties"))) {
            schedule.load(in);
        }
        assertFalse(schedule.containsKey("active/" + day.main.server.getWorldData().getLevelName() + "/minecraft:overworld"));
        day.timeAndSecond(24000 + 13000);
        assertFalse(BloodMoonMod.ENGINE.isActive(day.level));
    }
}
