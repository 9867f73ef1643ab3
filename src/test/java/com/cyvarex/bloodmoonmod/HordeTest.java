/*
 * Tests the horde side of a moon: how many wave mobs spawn and where, which players get none, how
 * hostiles that join are buffed and given brains, and what sets off the frenzy. newHostiles()
 * ticks one tick at a time and collects each new hostile mob with its place on the tick it
 * appeared. A seen set passed in by the caller keeps any mob from being counted twice across
 * calls.
 */
package com.cyvarex.bloodmoonmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Horde waves, hive tagging and the hive mind. */
class HordeTest {
    /** Runs the ticks one by one and returns the hostiles that appeared, where they stood on the tick they came. */
    private static List<Mob> newHostiles(Game game, int ticks, Set<Entity> seen, List<double[]> at) {
        List<Mob> found = new ArrayList<>();
        for (int i = 0; i < ticks; i++) {
            game.tick(1);
            for (Entity e : game.level.getAllEntities()) {
                // seen.add is false for a mob already seen, so one call both filters and records.
                if (e instanceof Enemy && e instanceof Mob m && seen.add(e)) {
                    found.add(m);
                    // X and z are stored relative to the player, y as an absolute height.
                    at.add(new double[] {m.getX() - game.player.getX(), m.getY(), m.getZ() - game.player.getZ()});
                }
            }
        }
        return found;
    }

    @Test
    void wavesSpawnOnTheFloorAroundASurvivalPlayerUpToTheTarget() {
        Game game = Game.start();
        Game.cfg().mobCapPerPlayer = 4;
        game.startMoon();
        // A plain zombie 120 blocks off must be removed as a straggler, while a named one at the
        // same distance must stay.
        game.set(120, 0, 0, Blocks.STONE);
        Mob straggler = game.spawn(EntityTypes.ZOMBIE, 120, 1, 0);
        game.set(-120, 0, 0, Blocks.STONE);
        Mob named = game.spawn(EntityTypes.ZOMBIE, -120, 1, 0);
        named.setCustomName(Component.literal("Bob"));
        // Both are marked seen so they never count as spawned.
        Set<Entity> seen = new HashSet<>(List.of(straggler, named));
        List<double[]> at = new ArrayList<>();
        List<Mob> spawned = newHostiles(game, 300, seen, at);
        assertTrue(straggler.isRemoved());
        assertFalse(named.isRemoved());
        // The target is ceil(4 × 0.6) = 3 at nightfall, and the horde stays within 48 blocks.
        assertEquals(3, spawned.size());
        for (double[] p : at) {
            // Only horizontal distance is bounded, from 17 to 41.5 blocks; every spawn must stand
            // at y 1, on the floor.
            double flat = Math.hypot(p[0], p[2]);
            assertTrue(flat >= 17 && flat <= 41.5, "spawned " + flat + " blocks away");
            assertEquals(1.0, p[1]);
        }
    }

    @Test
    void aCreativePlayerGetsNoWaveAndZeroWeightsStillSpawnSpiders() {
        Game game = Game.start();
        // A creative player gets no hostiles in 120 ticks.
        game.player.setGameMode(GameType.CREATIVE);
        game.startMoon();
        Set<Entity> seen = new HashSet<>();
        assertTrue(newHostiles(game, 120, seen, new ArrayList<>()).isEmpty());

        game.player.setGameMode(GameType.SURVIVAL);
        // With all four weights at zero, waves still spawn, and every one of them is a spider.
        Game.cfg().weightZombie = Game.cfg().weightSkeleton = Game.cfg().weightCreeper = Game.cfg().weightSpider = 0;
        List<Mob> spawned = newHostiles(game, 100, seen, new ArrayList<>());
        assertFalse(spawned.isEmpty());
        assertTrue(spawned.stream().allMatch(m -> m instanceof Spider));
        game.run("/bloodmoon stop");
    }

    @Test
    void aHostileThatJoinsDuringTheMoonIsBuffedSilencedAndGetsABrain() {
        Game game = Game.start().startMoon();
        Zombie zombie = game.spawn(EntityTypes.ZOMBIE, 10, 1, 10);
        // Base speed 0.23 times 1.45 and base damage 3.0 times 1.6, with follow range set to 80.
        assertEquals(0.23 * 1.45, zombie.getAttribute(Attributes.MOVEMENT_SPEED).getValue(), 1e-9);
        assertEquals(3.0 * 1.6, zombie.getAttribute(Attributes.ATTACK_DAMAGE).getValue(), 1e-9);
        assertEquals(80.0, zombie.getAttribute(Attributes.FOLLOW_RANGE).getValue(), 1e-9);
        assertTrue(zombie.isSilent());
        // The status reply ends with the count of brains.
        assertTrue(game.run("/bloodmoon status").endsWith("hive brains: 1"));

        // With a limit of one brain, the creeper joins without one, so the count stays at 1.
        Game.cfg().maxActiveBrains = 1;
        game.spawn(EntityTypes.CREEPER, 12, 1, 10);
        assertTrue(game.run("/bloodmoon status").endsWith("hive brains: 1"));
        game.run("/bloodmoon stop");
    }

    @Test
    void afterTheGracePeriodTheHiveScreamsAndNearBrainsGetSpeed() {
        Game game = Game.start();
        // With a one-second grace, there is no scream in the first 20 ticks but one by tick 40,
        // played at the centre of the player's block.
        Game.cfg().gracePeriodSeconds = 1;
        Game.cfg().globalMobCap = 0;
        game.startMoon();
        Mob zombie = game.spawn(EntityTypes.ZOMBIE, 30, 1, 0);
        game.tick(20);
        assertTrue(game.sounds(SoundEvents.ELDER_GUARDIAN_CURSE).isEmpty());
        game.tick(20);
        ServerLevel.Sound scream = game.sounds(SoundEvents.ELDER_GUARDIAN_CURSE).get(0);
        assertEquals(game.player.blockPosition().getX() + 0.5, scream.x());
        // The zombie 30 blocks away must have Speed by then.
        assertTrue(zombie.getEffect(MobEffects.SPEED) != null);
        game.run("/bloodmoon stop");
    }

    @Test
    void aPlayerWhoHitsAMoonMobIsFrenziedAtOnce() {
        Game game = Game.start().startMoon();
        Mob zombie = game.spawn(EntityTypes.ZOMBIE, 30, 1, 0);
        assertTrue(game.sounds(SoundEvents.ELDER_GUARDIAN_CURSE).isEmpty());
        // Hitting a mob during the grace sets off the frenzy at once: exactly one scream right
        // after the hit, with no tick in between.
        zombie.hurtServer(game.level, game.level.damageSources().playerAttack(game.player), 1f);
        assertEquals(1, game.sounds(SoundEvents.ELDER_GUARDIAN_CURSE).size());
        game.run("/bloodmoon stop");
    }
}
