/*
 * Checks what the mod does during a moon and at its dawn: restoring the blocks a creeper breach
 * destroyed, refusing fall damage to hostiles, turning a hurt animal and its herd on the player,
 * rewarding moon kills, and playing a heartbeat and random ambient events. Each test starts a
 * Game, sets Game.cfg() fields before or during the moon, and asserts on the blocks, targets,
 * attributes, entities, sounds and particles the harness records.
 */
package com.cyvarex.bloodmoonmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundInitializeBorderPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Terrain restore, no fall damage, retaliation, kill rewards and ambience. */
class NightJobsTest {
    /**
     * Places a directly built mob at height 1 and adds it to the level, for types made with new
     * rather than through game.spawn.
     */
    private static <T extends Mob> T place(Game game, T mob, double x, double z) {
        mob.setPos(x, 1, z);
        game.level.addFreshEntity(mob);
        return mob;
    }

    @Test
    void blocksTheHordeChangedComeBackAfterDawnSixtyATickButNotInAPlayer() {
        Game game = Game.start();
        Game.cfg().restoreBlocks = true;
        Game.cfg().breachChance = 1;
        Game.cfg().creeperExplosionRadius = 6;
        Game.cfg().globalMobCap = 0;
        // A cobblestone wall at x=3, y 1 to 3 and z -2 to 2, which is 15 blocks, stands between
        // the creeper at x=5 and the origin.
        for (int y = 1; y <= 3; y++) for (int z = -2; z <= 2; z++) game.set(3, y, z, Blocks.COBBLESTONE);
        game.startMoon();
        Creeper creeper = game.spawn(EntityTypes.CREEPER, 5, 1, 0);
        game.tick(2);
        assertTrue(creeper.isIgnited());
        // The blast, as the host would make it: everything the breach recorded is gone.
        List<BlockPos> blast = new ArrayList<>();
        // The box is the creeper's block (5,1,0) plus and minus 6 on each axis, and distSqr <= 36
        // keeps a sphere of radius 6, matching creeperExplosionRadius; every non-air block in it
        // is recorded and then cleared.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(-1, -5, -6), new BlockPos(11, 7, 6))) {
            if (p.distSqr(new BlockPos(5, 1, 0)) <= 36 && !game.level.getBlockState(p).isAir()) blast.add(p);
        }
        blast.forEach(p -> game.set(p.getX(), p.getY(), p.getZ(), Blocks.AIR));
        creeper.discard();
        // The player floats inside the blast so that some cleared blocks overlap them and must
        // stay air.
        game.player.setPos(4.5, 1, 0.5);
        game.player.setNoGravity(true);

        game.setTime(24000);
        while (BloodMoonMod.ENGINE.isActive(game.level)) game.tick(1);
        // One tick after the moon ends at least one and at most 60 recorded blocks come back.
        game.tick(1);
        long back = blast.stream().filter(p -> !game.level.getBlockState(p).isAir()).count();
        assertTrue(back > 0 && back <= 60, back + " restored in one tick");
        game.tick(2);
        assertEquals(Blocks.COBBLESTONE, game.block(3, 3, 2));
        // (3,1,0) stays air: its centre (3.5,1.5,0.5) is at squared distance 1.25 from the player,
        // under 2.6; (4,0,0) is at 0.25.
        assertEquals(Blocks.AIR, game.block(3, 1, 0));
        assertEquals(Blocks.AIR, game.block(4, 0, 0));
        for (BlockPos p : blast) {
            boolean inPlayer = game.player.distanceToSqr(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5) < 2.6;
            assertEquals(inPlayer, game.level.getBlockState(p).isAir(), p.toString());
        }
    }

    @Test
    void hostilesTakeNoFallDamageDuringAMoon() {
        Game game = Game.start();
        Mob zombie = game.spawn(EntityTypes.ZOMBIE, 5, 1, 5);
        assertTrue(zombie.hurtServer(game.level, game.level.damageSources().fall(), 5f));
        game.startMoon();
        // During the moon fall damage is refused, so health shows only the first 5-point fall.
        assertFalse(zombie.hurtServer(game.level, game.level.damageSources().fall(), 5f));
        assertEquals(15f, zombie.getHealth());
        game.run("/bloodmoon stop");
    }

    @Test
    void aHurtAnimalAndItsHerdTurnOnThePlayerAndHitBack() {
        Game game = Game.start();
        Animal cow = place(game, new Animal(game.level), 3.5, 0.5);
        cow.hurtServer(game.level, game.level.damageSources().playerAttack(game.player), 1f);
        // Before the moon a hurt cow takes no target.
        assertNull(cow.getTarget());

        Game.cfg().retaliationDurationSeconds = 3;
        game.startMoon();
        Animal herd = place(game, new Animal(game.level), 10.5, 0.5);
        TamableAnimal dog = place(game, new TamableAnimal(game.level), 3.5, 3.5);
        dog.setTame(true);
        dog.hurtServer(game.level, game.level.damageSources().playerAttack(game.player), 1f);
        // A tamed animal does not retaliate.
        assertNull(dog.getTarget());
        cow.hurtServer(game.level, game.level.damageSources().playerAttack(game.player), 1f);
        assertEquals(game.player, cow.getTarget());
        // The untouched cow at x=10.5 joins in as part of the herd.
        assertEquals(game.player, herd.getTarget());
        Identifier rage = Identifier.fromNamespaceAndPath("bloodmoon", "rage");
        assertTrue(cow.getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(rage));
        // The loop stops at the first tick the player's health changes, and by then it must have
        // fallen by 4 (2*2).
        for (int i = 0; i < 40 && game.player.getHealth() == 20f; i++) game.tick(1);
        assertEquals(20f - 2 * 2, game.player.getHealth());
        // With retaliationDurationSeconds = 3, that is 60 ticks, the rage speed modifier is gone
        // once these ticks have passed.
        game.tick(60);
        assertFalse(cow.getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(rage));
        game.run("/bloodmoon stop");
    }

    @Test
    void aMoonKillLeavesExperienceAndBloodForgedGear() {
        Game game = Game.start();
        Mob before = game.spawn(EntityTypes.ZOMBIE, 5, 1, 5);
        before.hurtServer(game.level, game.level.damageSources().playerAttack(game.player), 100f);
        // A kill before the moon leaves no experience orb.
        assertTrue(orbs(game).isEmpty());

        Game.cfg().specialDropChance = 1;
        game.startMoon();
        Mob zombie = game.spawn(EntityTypes.ZOMBIE, 5, 1, 5);
        zombie.hurtServer(game.level, game.level.damageSources().playerAttack(game.player), 100f);
        // A moon kill leaves exactly one orb worth 15, and with specialDropChance 1 an item at the
        // zombie's box named Blood-forged with lore and Unbreaking.
        assertEquals(List.of(15), orbs(game).stream().map(ExperienceOrb::getValue).toList());
        ItemStack gear = ((ItemEntity) game.level.getEntitiesOfClass(ItemEntity.class, zombie.getBoundingBox(), e -> true).get(0)).getItem();
        assertTrue(gear.get(DataComponents.CUSTOM_NAME).getString().startsWith("Blood-forged "));
        assertEquals("Torn from the hive under a blood moon.", gear.get(DataComponents.LORE).lines().get(0).getString());
        assertTrue(gear.getEnchantments().keySet().stream().anyMatch(h -> h.key().identifier().path().equals("unbreaking")));
        game.run("/bloodmoon stop");
    }

    private static List<ExperienceOrb> orbs(Game game) {
        List<ExperienceOrb> orbs = new ArrayList<>();
        // Scans every entity in the level, since orbs are not tied to the killed mob.
        for (Entity e : game.level.getAllEntities()) if (e instanceof ExperienceOrb o) orbs.add(o);
        return orbs;
    }

    @Test
    void theHeartbeatFollowsTheHostilesNearAndEventsComeWithinFortySeconds() {
        Game game = Game.start();
        Game.cfg().globalMobCap = 0;
        Game.cfg().heartbeat = false;
        game.startMoon();
        for (int i = 0; i < 3; i++) game.spawn(EntityTypes.CREEPER, 4 + i, 1, 6);
        game.tick(40);
        // With heartbeat off, three creepers at z=6 bring no beat in 40 ticks.
        assertTrue(game.sounds(SoundEvents.WARDEN_HEARTBEAT).isEmpty());
        Game.cfg().heartbeat = true;
        game.tick(40);
        List<ServerLevel.Sound> beats = game.sounds(SoundEvents.WARDEN_HEARTBEAT);
        // Once it is on, 40 ticks give 2 beats at pitch 0.95 for three hostiles, and three more at
        // z=-6 raise the next beat to 1.35.
        assertEquals(2, beats.size());
        assertEquals(0.95f, beats.get(0).pitch());
        for (int i = 0; i < 3; i++) game.spawn(EntityTypes.CREEPER, 4 + i, 1, -6);
        game.tick(20);
        assertEquals(1.35f, game.sounds(SoundEvents.WARDEN_HEARTBEAT).get(2).pitch());

        // 40*20 = 800 ticks, forty seconds, must bring at least one event: one of the listed
        // sounds, Darkness on the player, or crimson spore particles.
        game.tick(40 * 20);
        boolean event = game.level.sounds().stream().anyMatch(s -> s.sound().location().path().matches(
                "entity.vex.ambient|block.gravel.step|entity.ghast.scream|entity.skeleton.ambient|ambient.cave"))
                || game.player.getEffect(MobEffects.DARKNESS) != null
                || game.level.particles().stream().anyMatch(p -> p.type() == ParticleTypes.CRIMSON_SPORE);
        assertTrue(event);

        // The host sends a respawned player the real border; the next second brings the vignette back.
        ServerPlayer reborn = game.main.server.getPlayerList().respawn(game.player);
        game.tick(20);
        // The latest border packet to the respawned player again carries the 25000 warning
        // distance.
        assertEquals(25000, ((ClientboundInitializeBorderPacket) reborn.connection.sent().stream()
                .filter(p -> p instanceof ClientboundInitializeBorderPacket).reduce((a, b) -> b).orElseThrow()).warningBlocks());
        game.run("/bloodmoon stop");
    }
}
