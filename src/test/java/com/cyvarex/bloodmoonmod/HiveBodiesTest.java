/*
 * Builds small stone, lava and water layouts during a moon, places single mobs in them and checks
 * how the hive moves them: through gaps, across water, up walls, by mining, towering on placed
 * blocks, building ledges, opening doors and lighting creepers, plus the path planner and its
 * queue on their own. Most tests start from frenzy(), switch features off through Game.cfg(),
 * shape terrain with fill() and set(), spawn a mob at a block position, and then tick until an
 * outcome or a tick limit. Several tests loop over a setting to check its on and off cases in
 * turn.
 */
package com.cyvarex.bloodmoonmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvarex.bloodmoonmod.ai.MoveMode;
import com.cyvarex.bloodmoonmod.ai.PathRequest;
import com.cyvarex.bloodmoonmod.ai.PathStep;
import com.cyvarex.bloodmoonmod.ai.SwarmController;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Path finding, mining, building, breach, doors and the other brain moves. */
class HiveBodiesTest {
    /** A moon whose hive is already in frenzy, with no waves: the test places its own mobs. */
    private static Game frenzy() {
        // A grace of 0 lets the frenzy begin at once, and a global cap of 0 keeps waves from
        // spawning; the 40 extra ticks let the mod see both.
        Game game = Game.start();
        Game.cfg().gracePeriodSeconds = 0;
        Game.cfg().globalMobCap = 0;
        game.startMoon();
        game.tick(40);
        return game;
    }

    /** Neither mining nor climbing: the mob can only walk and build. */
    private static void walkOnly() {
        Game.cfg().miningEnabled = false;
        Game.cfg().climbing = false;
        Game.cfg().ceilings = false;
    }

    private static void fill(Game game, int x0, int y0, int z0, int x1, int y1, int z1, Block block) {
        // betweenClosed includes both corners, so each box is inclusive on every axis.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(x0, y0, z0), new BlockPos(x1, y1, z1))) {
            game.set(p.getX(), p.getY(), p.getZ(), block);
        }
    }

    /** Seals a zombie in a one-block shell of this block at x 10, with the player at the origin. */
    private static Mob sealed(Game game, Block shell) {
        // A 3×3×3 cube at x 9 to 11, y 1 to 3, z -1 to 1, hollowed out to the two-block cell at x
        // 10, z 0, y 1 to 2 where the zombie stands.
        fill(game, 9, 1, -1, 11, 3, 1, shell);
        fill(game, 10, 1, 0, 10, 2, 0, Blocks.AIR);
        return game.spawn(EntityTypes.ZOMBIE, 10, 1, 0);
    }

    private static List<BlockPos> broken(Game game) {
        List<BlockPos> air = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(9, 1, -1), new BlockPos(11, 3, 1))) {
            // Any air in the cube other than the zombie's own cell counts as broken.
            if (game.level.getBlockState(p).isAir() && !(p.getX() == 10 && p.getZ() == 0 && p.getY() < 3)) air.add(p);
        }
        return air;
    }

    @Test
    void aZombieBehindAWallGoesThroughItsGap() {
        Game game = frenzy();
        Game.cfg().miningEnabled = false;
        Game.cfg().buildingEnabled = false;
        // A wall at x -6 from z -8 to 8, three high, with a two-high gap at z 5; the zombie starts
        // on the far side at x -12.
        fill(game, -6, 1, -8, -6, 3, 8, Blocks.STONE);
        fill(game, -6, 1, 5, -6, 2, 5, Blocks.AIR);
        Mob zombie = game.spawn(EntityTypes.ZOMBIE, -12, 1, 0);
        // NaN means not crossed yet and ends the loop once set; if the zombie never crosses, the
        // assertEquals fails on NaN.
        double crossedAtZ = Double.NaN;
        for (int i = 0; i < 400 && Double.isNaN(crossedAtZ); i++) {
            game.tick(1);
            // Past x -5 means beyond the wall, so the z at that tick must lie within one block of
            // the gap's centre, 5.5.
            if (zombie.getX() > -5) crossedAtZ = zombie.getZ();
        }
        assertEquals(5.5, crossedAtZ, 1.0);
    }

    @Test
    void thePlannerNeverStepsIntoLavaAndClimbsWalls() {
        Game game = frenzy();
        // A corridor whose only way on is lava.
        fill(game, 2, 1, -1, 12, 3, 1, Blocks.STONE);
        // The corridor's air runs from x 3 to 11 at z 0, and a lava column at x 7 blocks it.
        fill(game, 3, 1, 0, 11, 2, 0, Blocks.AIR);
        game.set(7, 1, 0, Blocks.LAVA);
        game.set(7, 2, 0, Blocks.LAVA);
        Mob zombie = game.spawn(EntityTypes.ZOMBIE, 3, 1, 0);
        List<List<PathStep>> result = new ArrayList<>();
        PathRequest lava = new PathRequest(zombie, new Vec3(11.5, 1, 0.5), 2, false, true, true, true, 6, 2800, result::add);
        while (!lava.isDone()) lava.step(1000);
        lava.complete();
        // Either no path, or one that stays short of the lava at x 7.
        assertTrue(result.get(0) == null || result.get(0).stream().allMatch(s -> s.x() < 7));

        // A wall with the goal on top is climbed.
        fill(game, 21, 1, -1, 21, 4, 1, Blocks.STONE);
        // A wall at x 21, y 1 to 4; the goal sits on top at y 5, right beside the climber.
        Mob climber = game.spawn(EntityTypes.ZOMBIE, 20, 1, 0);
        PathRequest climb = new PathRequest(climber, new Vec3(21.5, 5, 0.5), 2, false, true, false, true, 6, 2800, result::add);
        while (!climb.isDone()) climb.step(1000);
        climb.complete();
        // Index 1 holds the second request's answer.
        assertTrue(result.get(1).stream().anyMatch(s -> s.mode() == MoveMode.CLIMB));
    }

    @Test
    void aZombieSwimsAcrossAWaterGapThatIsItsOnlyWayToThePlayer() {
        Game game = frenzy();
        walkOnly();
        Game.cfg().buildingEnabled = false;
        // A trench two blocks wide and deep, full of water, across the whole floor.
        fill(game, 3, -2, -64, 4, -2, 64, Blocks.STONE);
        fill(game, 3, -1, -64, 4, 0, 64, Blocks.WATER);
        game.player.setPos(-3.5, 1, 0.5);
        Mob zombie = game.spawn(EntityTypes.ZOMBIE, 8, 1, 0);
        for (int i = 0; i < 400 && zombie.distanceTo(game.player) > 3; i++) game.tick(1);
        assertTrue(zombie.distanceTo(game.player) <= 3, "at " + zombie.position());
        // It must also still have the player as its target on arrival.
        assertEquals(game.player, zombie.getTarget());
    }

    @Test
    void aZombieClimbsAWallToAPlayerOnTopWithGravityOff() {
        Game game = frenzy();
        Game.cfg().miningEnabled = false;
        Game.cfg().buildingEnabled = false;
        // A wall at x 2 rising to y 6, with the player standing on it at y 7.
        fill(game, 2, 1, -3, 2, 6, 3, Blocks.STONE);
        game.player.setPos(2.5, 7, 0.5);
        Mob zombie = game.spawn(EntityTypes.ZOMBIE, 0, 1, 0);
        boolean floated = false;
        double top = 0;
        for (int i = 0; i < 200; i++) {
            game.tick(1);
            // Having gravity off on some tick is taken as climbing; reaching y 5 or more shows it
            // went most of the way up.
            floated |= zombie.isNoGravity();
            top = Math.max(top, zombie.getY());
        }
        assertTrue(floated);
        assertTrue(top >= 5, "rose to " + top);
    }

    @Test
    void everyClimbingSpiderScuttlesWhateverItsPhase() {
        Game game = frenzy();
        fill(game, 2, 1, -3, 2, 6, 3, Blocks.STONE);
        game.player.setPos(2.5, 7, 0.5);
        // A brain's phase is random and half of them are odd: enough spiders to meet both.
        for (int i = 0; i < 10; i++) {
            Mob spider = game.spawn(EntityTypes.SPIDER, 0, 1, 0);
            // Sounds are counted from before each spider; it is discarded so that it makes no more
            // steps during the next one's count.
            int before = game.sounds(SoundEvents.STONE_STEP).size();
            game.tick(60);
            assertTrue(game.sounds(SoundEvents.STONE_STEP).size() > before, "spider " + i);
            spider.discard();
        }
    }

    @Test
    void aSealedZombieMinesOutWithCracksSwingsAndHitSounds() {
        Game game = frenzy();
        Mob zombie = sealed(game, Blocks.STONE);
        // Ticks until the first shell block turns to air, up to 300.
        for (int i = 0; i < 300 && broken(game).isEmpty(); i++) game.tick(1);
        BlockPos mined = broken(game).get(0);
        // Stone at 14 ticks per hardness takes an odd 21 ticks; it still steps through the stages.
        List<Integer> stages = game.level.crackStages(mined);
        // Some stage from 0 to 8 must be sent for that block, and the last one must be -1, which
        // clears the cracks.
        assertTrue(stages.stream().anyMatch(s -> s >= 0 && s < 9), "stages " + stages);
        assertEquals(-1, stages.get(stages.size() - 1));
        assertTrue(zombie.swings() > 0);
        assertFalse(game.sounds(Blocks.STONE.soundType().getHitSound()).isEmpty());
        // Items near the zombie show that the mined block dropped.
        assertFalse(game.level.getEntitiesOfClass(ItemEntity.class, zombie.getBoundingBox().inflate(3), e -> true).isEmpty());
    }

    @Test
    void aZombieMiningThroughAWallToAPlayerOnTheSameFloorLeavesTheFloorWhole() {
        Game game = frenzy();
        walkOnly();
        Game.cfg().miningEnabled = true;
        Game.cfg().buildingEnabled = false;
        // A long wall at x 3 from z -40 to 40 lies between the zombie at x 6 and the player at x
        // -5.5.
        fill(game, 3, 1, -40, 3, 3, 40, Blocks.STONE);
        game.player.setPos(-5.5, 1, 0.5);
        Mob zombie = game.spawn(EntityTypes.ZOMBIE, 6, 1, -5);
        for (int i = 0; i < 300 && zombie.distanceTo(game.player) > 3; i++) game.tick(1);
        assertTrue(zombie.distanceTo(game.player) <= 3);
        // Every floor block at y 0 from -8 to 8 on both x and z must still be stone, so the zombie
        // only cut through the wall.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(-8, 0, -8), new BlockPos(8, 0, 8))) {
            assertEquals(Blocks.STONE, game.block(p.getX(), 0, p.getZ()), p.toString());
        }
    }

    @Test
    void aZombieDigsAStaircaseDownToAPlayerWalledInBelow() {
        Game game = frenzy();
        Game.cfg().buildingEnabled = false;
        // The planner gives up at once, so the staircase is all the zombie has.
        Game.cfg().maxNodesPerPath = 1;
        // Solid stone holds an air pocket at x -11 to -10, y -7 to -6 where the player stands, and
        // a two-high hole at x 5 where the zombie starts.
        fill(game, -12, -8, -3, 8, 3, 3, Blocks.STONE);
        fill(game, -11, -7, 0, -10, -6, 0, Blocks.AIR);
        fill(game, 5, 1, 0, 5, 2, 0, Blocks.AIR);
        game.player.setPos(-10.5, -7, 0.5);
        Mob zombie = game.spawn(EntityTypes.ZOMBIE, 5, 1, 0);
        // Reaching y -3 within 900 ticks counts as digging down.
        for (int i = 0; i < 900 && zombie.getY() > -3; i++) game.tick(1);
        assertTrue(zombie.getY() <= -3, "stuck at " + zombie.position());
    }

    @Test
    void miningKeepsToTheBlackListTheHardnessCapAndTheNightlyBudget() {
        Game game = frenzy();
        // Obsidian stays whole even with the hardness cap at 100.
        Game.cfg().miningHardnessCap = 100;
        sealed(game, Blocks.OBSIDIAN);
        game.tick(200);
        assertTrue(broken(game).isEmpty());

        game = frenzy();
        // A cap of 1.0 is below stone's hardness of 1.5, so the stone shell also stays whole.
        Game.cfg().miningHardnessCap = 1.0;
        sealed(game, Blocks.STONE);
        game.tick(200);
        assertTrue(broken(game).isEmpty());

        game = frenzy();
        // A budget of one block lets exactly one block break; with restoreBlocks on, no item may
        // drop near the zombie.
        Game.cfg().maxBlocksPerNight = 1;
        Game.cfg().restoreBlocks = true;
        Mob zombie = sealed(game, Blocks.STONE);
        game.tick(300);
        assertEquals(1, broken(game).size());
        assertTrue(game.level.getEntitiesOfClass(ItemEntity.class, zombie.getBoundingBox().inflate(3), e -> true).isEmpty());
    }

    @Test
    void aZombieBelowAPlayerOnAPillarTowersUpOnItsBuildBlock() {
        // An unknown block id must fall back to netherrack.
        for (String block : new String[] {"minecraft:dirt", "minecraft:no_such_block"}) {
            Game game = frenzy();
            walkOnly();
            Game.cfg().buildBlock = block;
            // A stone pillar at x 0 up to y 5 with the player on top; the zombie's first block
            // lands at its own feet, x 3, y 1, and it must rise above y 2.
            fill(game, 0, 1, 0, 0, 5, 0, Blocks.STONE);
            game.player.setPos(0.5, 6, 0.5);
            Mob zombie = game.spawn(EntityTypes.ZOMBIE, 3, 1, 0);
            game.tick(100);
            Block placed = block.endsWith("dirt") ? Blocks.DIRT : Blocks.NETHERRACK;
            assertEquals(placed, game.block(3, 1, 0), block);
            assertTrue(zombie.getY() > 2, block);
        }
    }

    @Test
    void aGapToALevelPlayerGetsALedgeUnlessBuildingIsOff() {
        for (boolean building : new boolean[] {true, false}) {
            Game game = frenzy();
            walkOnly();
            Game.cfg().buildingEnabled = building;
            // Removes the floor at x 3 to 4 along the whole z range, a two-wide gap between the
            // zombie at x 5 and the player at x 1.5.
            fill(game, 3, 0, -64, 4, 0, 64, Blocks.AIR);
            game.set(2, 2, 0, Blocks.STONE);
            game.player.setPos(1.5, 1, 0.5);
            game.spawn(EntityTypes.ZOMBIE, 5, 1, 0);
            game.tick(100);
            // With building on, the gap at x 4 is filled with netherrack; with building off, it
            // stays air.
            assertEquals(building ? Blocks.NETHERRACK : Blocks.AIR, game.block(4, 0, 0));
        }
    }

    @Test
    void aCreeperBehindAWallLightsItsFuse() {
        // Case 0 has a wall and a breach chance of 1, case 1 no wall, case 2 a wall but a chance
        // of 0; only case 0 may light the fuse and make the primed sound within two ticks.
        for (int kase = 0; kase < 3; kase++) {
            Game game = frenzy();
            Game.cfg().breachChance = kase == 2 ? 0 : 1;
            if (kase != 1) fill(game, 3, 1, -2, 3, 3, 2, Blocks.COBBLESTONE);
            Creeper creeper = game.spawn(EntityTypes.CREEPER, 5, 1, 0);
            game.tick(2);
            assertEquals(kase == 0, creeper.isIgnited(), "case " + kase);
            assertEquals(kase == 0, !game.sounds(SoundEvents.TNT_PRIMED).isEmpty(), "case " + kase);
        }
    }

    @Test
    void aClosedDoorOnTheOnlyWayIsOpenedUnlessDoorsAreOff() {
        for (boolean doors : new boolean[] {true, false}) {
            Game game = frenzy();
            Game.cfg().openDoors = doors;
            Game.cfg().miningEnabled = false;
            Mob zombie = sealed(game, Blocks.STONE);
            // The lower half of the door goes in through set(); the upper half needs its half
            // property so the two form one door.
            game.set(9, 1, 0, Blocks.OAK_DOOR);
            game.level.setBlock(new BlockPos(9, 2, 0), Blocks.OAK_DOOR.defaultBlockState()
                    .setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
            game.tick(200);
            // With doors on, the lower half must be open, the open sound played and the player
            // reached; with doors off, none of them.
            assertEquals(doors, game.level.getBlockState(new BlockPos(9, 1, 0)).getValue(BlockStateProperties.OPEN));
            assertEquals(doors, !game.sounds(SoundEvents.WOODEN_DOOR_OPEN).isEmpty());
            // The zombie's only way to the player is through the door.
            assertEquals(doors, zombie.distanceTo(game.player) < 3, "reached the player");
        }
    }

    @Test
    void nearMobsAreHandedTheTargetAndFrenziedSkeletonsShootFromWhereTheyStand() {
        Game game = frenzy();
        // A zombie nearby must be handed the player as target, and a skeleton 20 blocks off must
        // shoot without leaving its spawn x of 20.5.
        Mob zombie = game.spawn(EntityTypes.ZOMBIE, 2, 1, 0);
        AbstractSkeleton skeleton = game.spawn(EntityTypes.SKELETON, 20, 1, 0);
        game.tick(50);
        assertEquals(game.player, zombie.getTarget());
        assertTrue(skeleton.shots() > 0);
        assertEquals(20.5, skeleton.getX(), 0.01);
    }

    @Test
    void aWatchedMobStandsStillBeforeTheFrenzy() {
        Game game = Game.start();
        Game.cfg().weepingAngel = true;
        Game.cfg().globalMobCap = 0;
        game.startMoon();
        // A yaw of -90 faces +x, toward the zombie at x 12, which must not move; at 90 the player
        // faces away and the zombie must close in.
        game.player.setYRot(-90f);
        Mob zombie = game.spawn(EntityTypes.ZOMBIE, 12, 1, 0);
        game.tick(60);
        assertEquals(12.5, zombie.getX(), 0.01);
        game.player.setYRot(90f);
        game.tick(60);
        assertTrue(zombie.getX() < 12);
        // Ends the moon this test started.
        game.run("/bloodmoon stop");
    }

    @Test
    void aRequestPastAFullQueueIsAnsweredAtOnceWithNoPath() {
        Game game = Game.start();
        Mob zombie = game.spawn(EntityTypes.ZOMBIE, 5, 1, 0);
        SwarmController swarm = new SwarmController();
        // After 256 requests the next one must get null in its callback during submit itself, with
        // no stepping.
        for (int i = 0; i < 256; i++) swarm.submit(new PathRequest(zombie, Vec3.ZERO, 2, false, false, false, false, 0, 100, s -> { }));
        List<List<PathStep>> answers = new ArrayList<>();
        swarm.submit(new PathRequest(zombie, Vec3.ZERO, 2, false, false, false, false, 0, 100, answers::add));
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }
}
