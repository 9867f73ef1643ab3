/*
 * Steers one hostile mob toward a player on each call to tick. The mob may stand still, hand the
 * player to its own vanilla targeting and attack, use vanilla navigation, or follow a custom path.
 * That path is requested through the SwarmController and delivered by a callback. tick checks its
 * cases in a fixed order and returns at the first that applies: a freeze, an active block break,
 * target sensing, building, stall tracking, frenzy, being watched, a pounce, melee or ranged
 * handoff, vanilla navigation, and last the custom path with fallbacks that dig, climb, build or
 * mine. The fields path, pathIndex, pathPending, controlling and the mob's no-gravity flag tie
 * these steps together, and setControl and release must keep vanilla navigation and gravity in
 * step with who is driving.
 */
package com.cyvarex.bloodmoonmod.ai;

import com.cyvarex.bloodmoonmod.BlockLedger;
import com.cyvarex.bloodmoonmod.FourthNightConfig;
import com.cyvarex.bloodmoonmod.HiveMind;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;

public final class MobBrain {

    private final Mob mob;
    private final ServerLevel level;
    private final HiveMind hive;
    private final BlockLedger ledger;
    private final SwarmController swarm;
    /**
     * Body height in blocks, 1 for spiders and 2 otherwise; it is the height sent with path
     * requests, the number of cells firstSolidBodyBlock tests, and the distance above the feet
     * that reactiveClimb needs clear.
     */
    private final int height;
    /**
     * Random value in 0..1023 added to the tick count, so checks like ((now + offset) & 7) == 0
     * fire on different ticks for different mobs instead of all at once.
     */
    private final int offset;

    /**
     * Each module is null when the mob type lacks that ability: miner for zombies, breach for
     * creepers, builder for zombies and skeletons. Every use checks for null first.
     */
    private final MinerModule miner;
    private final BreachModule breach;
    private final BuilderModule builder;
    private final boolean ranged;

    // Pathfinding
    private List<PathStep> path;
    /**
     * Index of the next step to reach; a path whose index has reached its size is finished and
     * gets cleared by followPath. A null path means no custom route.
     */
    private int pathIndex;
    /**
     * Set from the moment a request is submitted until its callback runs; while set, ensurePath
     * sends nothing new and tryVanilla declines.
     */
    private boolean pathPending;
    /**
     * Earliest tick at which ensurePath may submit another request.
     */
    private int repathAt;
    /**
     * Until this tick tryVanilla refuses vanilla navigation and the custom planner is used
     * instead.
     */
    private int customUntil;
    private boolean desperate;
    /**
     * Counts vanilla checks in a row that ended done or gained under 0.5 blocks; two of them lock
     * vanilla out for 100 ticks.
     */
    private int vanillaFails;
    private double lastVanillaDist = Double.MAX_VALUE;
    private int lastVanillaCheck;
    /**
     * Whether this class is driving the mob; setControl only stops vanilla navigation or restores
     * gravity when this flag flips.
     */
    private boolean controlling;
    /**
     * Reduced by 2 on each tick call, so the 14 that scream sets keeps the mob frozen for seven
     * calls.
     */
    private int freezeTicks;

    private int nextShotAt;
    /**
     * owner is the chosen player kept across ticks; target is the last one sensed and is read by
     * holdStill, stuckCheck and tryFaceMine.
     */
    private ServerPlayer owner;
    private ServerPlayer target;
    /**
     * Position and tick of the last stuckCheck sample, compared every 20 ticks.
     */
    private Vec3 lastPos;
    private int lastMoveCheck;

    /**
     * Closest distance reached to the target, and the tick it was reached, used to tell when the
     * mob has stopped closing in.
     */
    private double bestTargetDist = Double.MAX_VALUE;
    private int lastGainTick = -1;
    private static final int STALL_TIMEOUT = 80;  // ticks without closing on the target

    public MobBrain(Mob mob, HiveMind hive, BlockLedger ledger, SwarmController swarm, ServerPlayer owner) {
        this.mob = mob;
        this.level = (ServerLevel) mob.level();
        this.hive = hive;
        this.ledger = ledger;
        this.swarm = swarm;
        // With no owner given, the nearest player is taken; this may still be null, and sense
        // retries each tick.
        this.owner = owner != null ? owner : hive.nearestPlayer(mob);
        this.height = mob instanceof Spider ? 1 : 2;
        this.offset = ThreadLocalRandom.current().nextInt(1024);
        this.miner = mob instanceof Zombie ? new MinerModule(mob, ledger) : null;
        this.breach = mob instanceof Creeper c ? new BreachModule(c, ledger) : null;
        this.builder = (mob instanceof Zombie || mob instanceof AbstractSkeleton) ? new BuilderModule(mob, ledger) : null;
        this.ranged = mob instanceof AbstractSkeleton;
    }

    public Mob mob() { return mob; }
    public int offset() { return offset; }
    public boolean valid() { return mob.isAlive(); }

    public void tick(int now) {
        if (freezeTicks > 0) {
            freezeTicks -= 2;
            holdStill();
            return;
        }
        // A break in progress owns the mob: it is held still and nothing else runs, so movement
        // can't cut the break short.
        if (miner != null && miner.isBreaking()) {
            setControl(true);
            holdStill();
            miner.tick();
            return;
        }

        ServerPlayer t = sense(now);
        // No player to chase: hand the mob back to vanilla behaviour and only glance around now
        // and then.
        if (t == null) {
            release();
            idleCreep(now);
            return;
        }
        this.target = t;
        boolean frenzied = hive.isFrenzied(t.getUUID());
        if (frenzied && mob.isSilent()) mob.setSilent(false);   // screamers that start quiet

        // Breach runs alongside the rest of the tick and does not end it.
        if (breach != null) breach.tick(now, t);

        // A skeleton with a clear shot at close range drops its build and fights;
        // otherwise the build continues.
        if (builder != null && builder.isBusy()) {
            if (ranged && mob.distanceTo(t) < 30 && mob.hasLineOfSight(t)) {
                builder.abort();
            } else {
                setControl(true);
                builder.tick(now, t);
                return;
            }
        }

        double dist = mob.distanceTo(t);

        // Stall detection — best 3-D distance with a small treading margin
        if (lastGainTick < 0) lastGainTick = now;
        // Example: best 20.0, now 18.7, which beats 20.0 − 1.2 = 18.8, so it counts as a gain;
        // 19.5 changes nothing; 28.5 is beyond 20 + 8, so the best resets. With the last gain at
        // tick 100, the mob is stalled from tick 181 on, unless it is within 4 blocks.
        if (dist < bestTargetDist - 1.2) {
            bestTargetDist = dist;
            lastGainTick = now;
        } else if (dist > bestTargetDist + 8.0) {
            bestTargetDist = dist;  // target moved away; accept new ground
            lastGainTick = now;
        }
        boolean stalled = dist > 4.0 && now - lastGainTick > STALL_TIMEOUT;

        // Seeing the target within 9 blocks frenzies it through the hive, and this mob acts as
        // frenzied from this tick on.
        if (!frenzied && dist < 9 && mob.hasLineOfSight(t)) {
            hive.frenzy(t, now);
            frenzied = true;
        }

        // When not frenzied, with the option on, the mob freezes more than 5 blocks away while the
        // player looks at it.
        if (!frenzied && FourthNightConfig.get().weepingAngel && dist > 5 && isWatched(t)) {
            holdStill();
            return;
        }

        // While climbing or clinging to a ceiling, pounce when above the target
        MoveMode curMode = currentStepMode();
        // A pounce is tried only while the current step is a climb or ceiling step, so the mob can
        // leap down instead of finishing the route.
        if ((curMode == MoveMode.CEILING || curMode == MoveMode.CLIMB) && dropAttack(t)) {
            return;
        }

        // Within 3 blocks with sight, and not clinging, the mob drops custom control and lets its
        // vanilla target logic attack.
        if (dist < 3.0 && curMode != MoveMode.CEILING && curMode != MoveMode.CLIMB && mob.hasLineOfSight(t)) {
            release();
            mob.setSilent(false);
            mob.setTarget(t);
            return;
        }

        // Skeleton archery
        if (ranged && dist < 14 && mob.hasLineOfSight(t)) {
            release();
            mob.setTarget(t);   // hand over to the vanilla ranged attack
            return;
        }
        // Beyond vanilla bow range but within 34 blocks, a frenzied skeleton stands still and
        // fires itself, at most once every 45 ticks.
        if (ranged && frenzied && dist < 34 && mob.hasLineOfSight(t)) {
            // Park and shoot; no walking into a pit for a shot
            setControl(true);
            holdStill();
            if (now >= nextShotAt) {
                nextShotAt = now + 45;
                ((RangedAttackMob) mob).performRangedAttack(t, 1.0F);
                mob.swing(InteractionHand.MAIN_HAND, true);
            }
            return;
        }

        Vec3 goal = frenzied ? t.position() : hive.flankGoal(mob, t, now);
        // Lead a distant target by its horizontal velocity
        if (frenzied && dist > 12) {
            Vec3 lead = t.getDeltaMovement().multiply(6.0, 0, 6.0);
            goal = t.position().add(lead);
        }

        // A stalled mob skips vanilla navigation and goes straight to the custom planner.
        if (!stalled && tryVanilla(goal, t, now)) {
            if (frenzied) mob.setTarget(t);
            return;
        }

        // Plane B: custom A* is the ONLY thing moving this mob
        setControl(true);
        // A stall drops the current route, and repathAt is pushed at least 60 ticks out so the
        // same failing route isn't requested again at once.
        if (stalled && path != null) {
            clearPath();
            repathAt = Math.max(repathAt, now + 60);    // brief pause before re-planning the same route
        }
        // While stalled no new path is requested, so path stays null and the fallbacks below get
        // their turn.
        if (!stalled) ensurePath(goal, now);
        followPath(now);

        // Improvisation when the planner and Plane A both failed to progress
        if (path == null && !pathPending) {
            boolean acted = improvise(t, now);
            if (!acted && stalled) {
                bestTargetDist = dist;      // still failing → stop hammering, recompute on next stall window
                lastGainTick = now;
            }
        }

        // The miner is ticked after movement, so a break started this tick begins to progress.
        if (miner != null) miner.tick();
        stuckCheck(now);
    }

    // Fallbacks without a path: stair-dig down, climb, build, then mine toward the target.
    private boolean improvise(ServerPlayer t, int now) {
        double dy = t.getY() - mob.getY();
        if (dy < -2.5 && tryStaircaseDig(t)) return true;
        if (reactiveClimb(t, now)) return true;
        if (builder != null && builder.tick(now, t)) return true;
        if (miner != null && !miner.isBreaking() && mob.distanceToSqr(t) < 1024 && !mob.hasLineOfSight(t)) {
            return tryFaceMine();
        }
        return false;
    }

    // Digs a staircase down toward a target below.
    private boolean tryStaircaseDig(ServerPlayer t) {
        FourthNightConfig cfg = FourthNightConfig.get();
        // Needs a miner, mining on in the config, and the ledger allowing breaks.
        if (miner == null || !cfg.miningEnabled || !ledger.canBreak()) return false;
        if (miner.isBreaking()) {
            holdStill();
            return true;
        }

        double ddx = t.getX() - mob.getX();
        double ddz = t.getZ() - mob.getZ();
        BlockPos feet = mob.blockPosition();

        // Almost directly above the target: dig straight down
        if (Math.hypot(ddx, ddz) < 1.7) {
            if (miner.tryStart(feet.below())) {
                holdStill();
                return true;
            }
            return false;
        }

        // Steps along the axis with the larger gap only, and ties go to x; example: ddx = −5, ddz
        // = 3 gives sx = −1, sz = 0.
        int sx = Math.abs(ddx) >= Math.abs(ddz) ? (int) Math.signum(ddx) : 0;
        int sz = sx == 0 ? (int) Math.signum(ddz) : 0;
        BlockPos ahead = feet.offset(sx, 0, sz);
        BlockPos aheadDown = feet.offset(sx, -1, sz);
        BlockPos aheadUp = feet.offset(sx, 1, sz);

        // Only one break starts per call, in the order wall, headroom, floor; later calls find the
        // next block once this one is gone.
        if (solidAt(ahead) && miner.tryStart(ahead)) {          // the wall — break back to flat
            holdStill();
            return true;
        }
        if (solidAt(aheadUp) && miner.tryStart(aheadUp)) {      // head room for a two-high mob
            holdStill();
            return true;
        }
        if (solidAt(aheadDown) && miner.tryStart(aheadDown)) {  // one step down
            holdStill();
            return true;
        }
        // Walking on is allowed only when the block ahead, the one above it and the one below it
        // are clear, so the mob fits through and drops one level.
        if (!solidAt(ahead) && !solidAt(aheadDown) && !solidAt(aheadUp)) {
            // Keeps the current vertical speed, so gravity carries the mob down into the dug step.
            mob.setDeltaMovement(new Vec3(sx * 0.19 * spd(), mob.getDeltaMovement().y, sz * 0.19 * spd()));
            faceMovement(sx, sz);
            return true;
        }
        return false;
    }

    private boolean solidAt(BlockPos pos) {
        BlockState st = level.getBlockState(pos);
        // Air, any block holding fluid, and blocks with no collision shape all count as passable.
        return !st.isAir() && st.getFluidState().isEmpty() && !st.getCollisionShape(level, pos).isEmpty();
    }

    private double spd() {
        // Clamps the configured multiplier to 1.0..2.2; example: 0.5 gives 1.0 and 3.0 gives 2.2.
        return Math.max(1.0, Math.min(2.2, FourthNightConfig.get().speedMultiplier));
    }

    // Keep the owner while targetable, otherwise switch to the nearest player
    private ServerPlayer sense(int now) {
        // The owner is kept while the hive says it can be targeted; the stall record is only reset
        // when the nearest player is a different one.
        if (owner == null || !hive.targetable(owner)) {
            ServerPlayer prev = owner;
            owner = hive.nearestPlayer(mob);
            if (owner != prev) {
                bestTargetDist = Double.MAX_VALUE;  // fresh target, fresh stall budget
                lastGainTick = now;
            }
        }
        if (owner != null) hive.report(owner, now);
        return owner;
    }

    private boolean isWatched(ServerPlayer p) {
        Vec3 toMob = mob.getEyePosition().subtract(p.getEyePosition());
        if (toMob.lengthSqr() < 1.0) return false;
        // Both vectors are unit length, so the dot product is the cosine of the angle between the
        // look and the mob; above 0.8 means within about 37 degrees. Within one block nobody
        // counts as watching.
        double dot = p.getLookAngle().dot(toMob.normalize());
        return dot > 0.8 && p.hasLineOfSight(mob);
    }

    // Plane A: vanilla navigation, given up for a while after two no-progress checks.
    private boolean tryVanilla(Vec3 goal, ServerPlayer t, int now) {
        // Vanilla is declined while a custom route exists or is pending, and during a lockout.
        if (path != null || pathPending || now < customUntil) return false;
        if (Math.abs(mob.getY() - goal.y) > 3.0) {   // vanilla pathing can't go up walls — never authorize it across heights
            customUntil = now + 60;
            return false;
        }
        if (mob.distanceToSqr(t) < 24 * 24 && !mob.hasLineOfSight(t)) {
            // Flat-distance vanilla walks right up to the far side of a canyon and stops. Unusable.
            customUntil = now + 40;
            return false;
        }
        setControl(false);
        // moveTo is re-issued on one tick in eight for this mob, or as soon as navigation is done.
        if (((now + offset) & 7) == 0 || mob.getNavigation().isDone()) {
            mob.getNavigation().moveTo(goal.x, goal.y, goal.z, 1.2);
        }
        // A done navigator the first time still reports success; the second time in a row locks
        // vanilla out for 100 ticks.
        if (mob.getNavigation().isDone()) {
            if (++vanillaFails >= 2) {
                vanillaFails = 0;
                customUntil = now + 100;
                return false;
            }
            return true;
        }
        // Every 20 ticks progress is measured; example: 10.0 then 9.7 is a 0.3-block gain, under
        // 0.5, so it counts as a failure.
        if (now - lastVanillaCheck >= 20) {
            double d = mob.position().distanceTo(goal);
            if (lastVanillaDist - d < 0.5) {
                if (++vanillaFails >= 2) {
                    vanillaFails = 0;
                    customUntil = now + 100;
                    lastVanillaDist = Double.MAX_VALUE;
                    return false;
                }
            } else {
                vanillaFails = 0;
            }
            lastVanillaDist = d;
            lastVanillaCheck = now;
        }
        return true;
    }

    // Requests a new custom path when the current one no longer fits the goal
    private void ensurePath(Vec3 goal, int now) {
        if (pathPending) return;
        // A route whose end is within 5 blocks (25 squared) of the new goal is kept; otherwise it
        // is dropped and replaced.
        if (path != null && pathIndex < path.size()) {
            PathStep end = path.get(path.size() - 1);
            double dx = goal.x - (end.x() + 0.5);
            double dy = goal.y - end.y();
            double dz = goal.z - (end.z() + 0.5);
            if (dx * dx + dy * dy + dz * dz <= 25) return;  // path still serves
            clearPath();    // target moved
        }
        if (path != null) return;   // still walking
        if (now < repathAt) return;

        // The next request may come 30..49 ticks later, depending on offset, which spreads
        // requests out.
        repathAt = now + 30 + (offset % 20);
        FourthNightConfig cfg = FourthNightConfig.get();
        Vec3 from = mob.position();
        Vec3 d = goal.subtract(from);
        // Goals beyond maxPathRange are pulled in along the same direction; example: range 48 and
        // a goal 100 away give a point 48 blocks toward it.
        if (d.length() > cfg.maxPathRange) {
            goal = from.add(d.normalize().scale(cfg.maxPathRange));
        }

        boolean mine = miner != null && cfg.miningEnabled && ledger.canBreak();
        pathPending = true;
        swarm.submit(new PathRequest(mob, goal, height,
                mine, cfg.climbing, cfg.ceilings, cfg.openDoors, cfg.miningHardnessCap, cfg.maxNodesPerPath,
                steps -> {
                    pathPending = false;
                    pathIndex = 0;
                    path = (steps == null || steps.isEmpty()) ? null : steps;
                    if (path == null) desperate = true;
                }));
    }

    private void followPath(int now) {
        if (path == null) return;
        if (pathIndex >= path.size()) {
            clearPath();
            // A finished route resets customUntil to 0, so tryVanilla may run again at once.
            customUntil = 0;    // earned another vanilla shot
            return;
        }
        PathStep step = path.get(pathIndex);
        double dx = step.x() + 0.5 - mob.getX();
        double dy = step.y() - mob.getY();
        double dz = step.z() + 0.5 - mob.getZ();
        double horiz = Math.hypot(dx, dz);

        boolean gravity = !mob.isNoGravity();
        // Step reached within 0.6 blocks horizontally and, vertically, 1.1 with gravity or 0.7
        // while floating; only the index advances, and movement toward the next step starts on the
        // next call.
        if (horiz < 0.6 && Math.abs(dy) < (gravity ? 1.1 : 0.7)) {
            pathIndex++;
            return;
        }

        // A block in ANY body cell of this step blocks movement into it. Doors are
        // opened; everything else gets the pickaxe.
        BlockPos obstruction = firstSolidBodyBlock(step);
        if (obstruction != null) {
            if (tryOpenDoor(obstruction)) return;
            if (miner != null && miner.tryStart(obstruction)) {
                holdStill();
                return;
            }
            // An obstruction that is neither a door nor minable ends the route, and a new one may
            // be requested in 10 ticks.
            clearPath();
            repathAt = now + 10;
            desperate = true;
            return;
        }

        switch (step.mode()) {
            case GROUND, AIR -> {
                // While floating: rise over the ledge, glide to the step, then drop back to gravity.
                if (mob.isNoGravity()) {
                    if (dy < -0.7) {
                        mob.setNoGravity(false);     // time to drop
                    } else if (mob.getY() < step.y() - 0.1) {
                        mob.setDeltaMovement(new Vec3(dx * 0.1, 0.3, dz * 0.1)); // clear the ledge first
                    } else if (horiz > 0.35) {
                        double n = Math.max(horiz, 0.01);
                        mob.setDeltaMovement(new Vec3(dx / n * 0.25, 0.05, dz / n * 0.25)); // sail on
                    } else {
                        mob.setNoGravity(false);     // arrived: sink at the floor (autostep) or snap down (fall)
                    }
                    return;
                }
                double n = Math.max(horiz, 0.01);
                double gs = 0.28 * spd();
                Vec3 v = new Vec3(dx / n * gs, mob.getDeltaMovement().y, dz / n * gs);
                // A small upward kick of 0.45 when the step is above the mob and it stands on
                // ground.
                if (dy > 0.4 && mob.onGround()) v = new Vec3(v.x, 0.45, v.z);    // hop steps
                mob.setDeltaMovement(v);
            }
            case SWIM -> {
                mob.setNoGravity(false);
                // Aims 0.2 blocks above the step so the mob rises while swimming.
                Vec3 v = new Vec3(dx, dy + 0.2, dz);
                if (v.lengthSqr() > 0.01) mob.setDeltaMovement(v.normalize().scale(0.24 * spd()));
            }
            case CLIMB -> {
                mob.setNoGravity(true);
                Vec3 v = new Vec3(dx, dy, dz);
                // Gravity is off while climbing, so the mob moves straight at the step at a fixed
                // speed.
                if (v.lengthSqr() > 0.01) mob.setDeltaMovement(v.normalize().scale(0.34 * spd()));
                if (((now + offset) & 7) == 0) scuttleSound();
            }
            case CEILING -> {
                mob.setNoGravity(true);
                double n = Math.max(horiz, 0.01);
                double cs = 0.3 * spd();
                // Press upward only while there is a ceiling above to cling to; otherwise keep level.
                BlockPos above = BlockPos.containing(
                        mob.getX(), mob.getEyeY() + 1.0, mob.getZ());
                // Checks the cell one block above the eyes; with no ceiling there, the mob drifts
                // up at 0.14 to find one.
                boolean hugging = !level.getBlockState(above).getCollisionShape(level, above).isEmpty();
                mob.setDeltaMovement(new Vec3(dx / n * cs, hugging ? 0.0 : 0.14, dz / n * cs));
                if (((now + offset) & 7) == 0) scuttleSound();
            }
        }
        faceMovement(dx, dz);
    }

    private void faceMovement(double dx, double dz) {
        if (dx * dx + dz * dz < 1.0E-4) return;
        // Minecraft yaw is 0 facing +z; example: dx = 1, dz = 0 gives atan2(−1, 0) = −90 degrees,
        // which faces +x.
        float yaw = (float) (Math.atan2(-dx, dz) * (180.0 / Math.PI));
        mob.setYRot(yaw);
        mob.yBodyRot = yaw;
        mob.setYHeadRot(yaw);
    }

    // Target is above: climb straight up an adjacent wall.
    private boolean reactiveClimb(ServerPlayer t, int now) {
        if (!FourthNightConfig.get().climbing) return false;
        double dy = t.getY() - mob.getY();
        // A target less than 2 blocks above ends climbing and turns gravity back on.
        if (dy < 2.0) {
            if (mob.isNoGravity()) mob.setNoGravity(false);
            return false;
        }
        BlockPos feet = mob.blockPosition();
        for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            BlockPos wall = feet.offset(d[0], 0, d[1]);
            if (level.getBlockState(wall).getCollisionShape(level, wall).isEmpty()) continue;
            BlockPos above = feet.above(height);
            // Headroom is checked at feet plus height; if the first wall found has no room above,
            // the other directions are not tried.
            if (!level.getBlockState(above).getCollisionShape(level, above).isEmpty()) return false;
            setControl(true);
            mob.setNoGravity(true);
            // Pushes slightly into the wall (0.05) while rising at 0.34 times the speed factor, to
            // stay pressed to it.
            mob.setDeltaMovement(new Vec3(d[0] * 0.05, 0.34 * spd(), d[1] * 0.05));
            if (((now + offset) & 7) == 0) scuttleSound();
            return true;
        }
        if (mob.isNoGravity()) {
            mob.setNoGravity(false);
            // Shaft with no wall to grip: launch horizontally so we arc out instead of bobbing
            Vec3 v = t.position().subtract(mob.position());
            v = new Vec3(v.x, 0, v.z);
            if (v.lengthSqr() > 0.01) v = v.normalize().scale(0.3);
            mob.setDeltaMovement(new Vec3(v.x, 0.3, v.z));
        }
        return false;
    }

    /**
     * Tests the step's cells from its floor cell up through height − 1, with the same test as
     * solidAt.
     */
    private BlockPos firstSolidBodyBlock(PathStep step) {
        for (int i = 0; i < height; i++) {
            BlockPos pos = new BlockPos(step.x(), step.y() + i, step.z());
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && state.getFluidState().isEmpty() && !state.getCollisionShape(level, pos).isEmpty()) {
                return pos;
            }
        }
        return null;
    }

    private boolean tryOpenDoor(BlockPos pos) {
        if (!FourthNightConfig.get().openDoors) return false;
        BlockState state = level.getBlockState(pos);
        if (!PathRequest.isDoorLike(state)) return false;

        // For the top half of a two-block door the lower half is used, and it is the one whose
        // OPEN state gets set.
        BlockPos base = pos;
        if (state.getBlock() instanceof DoorBlock
                && state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF)
                == DoubleBlockHalf.UPPER) {
            base = pos.below();
        }
        BlockState baseState = level.getBlockState(base);
        if (baseState.hasProperty(BlockStateProperties.OPEN)
                && !baseState.getValue(BlockStateProperties.OPEN)) {
            // The door is recorded in the ledger before it is opened. A door that is already open
            // returns false, and the caller moves on to mining.
            ledger.record(level, base);
            level.setBlock(base,
                    baseState.setValue(BlockStateProperties.OPEN, true),
                    Block.UPDATE_ALL);
            boolean iron = baseState.getBlock().toString().contains("iron");
            level.playSound(null, base, iron ? SoundEvents.IRON_DOOR_OPEN : SoundEvents.WOODEN_DOOR_OPEN,
                    SoundSource.HOSTILE, 1.0F, 0.75F);
            return true;
        }
        return false;
    }

    // Target close below with a drop → pounce.
    private boolean dropAttack(ServerPlayer t) {
        double horiz = Math.hypot(mob.getX() - t.getX(), mob.getZ() - t.getZ());
        double drop = mob.getY() - t.getY();
        // Pounces only when within 2.4 blocks horizontally and 1.5 to 16 blocks above the target.
        if (horiz > 2.4 || drop < 1.5 || drop > 16) return false;
        clearPath();
        release();
        mob.setSilent(false);
        mob.setTarget(t);
        Vec3 v = t.position().subtract(mob.position());
        v = new Vec3(v.x, 0, v.z);
        if (v.lengthSqr() > 0.01) v = v.normalize().scale(0.32);
        // Slight downward speed plus a 0.32 push toward the target, leaving the vanilla target to
        // finish the attack.
        mob.setDeltaMovement(new Vec3(v.x, -0.15, v.z));
        level.playSound(null, mob.blockPosition(), SoundEvents.SPIDER_AMBIENT, SoundSource.HOSTILE, 1.3F, 0.5F);
        return true;
    }

    // Detects a mob that stopped moving while following a path.
    private void stuckCheck(int now) {
        // Runs only while a route is set; moving less than 0.3 blocks (0.09 squared) in 20 ticks
        // counts as stuck.
        if (path == null) return;
        if (now - lastMoveCheck < 20) return;
        Vec3 pos = mob.position();
        if (lastPos != null && pos.distanceToSqr(lastPos) < 0.09) {
            boolean latched = mob.isNoGravity();
            path = null;
            pathIndex = 0;
            desperate = true;
            repathAt = now + 5;
            // Latched on a wall: jump toward the target; otherwise drop and mine toward it.
            if (latched && target != null) {
                Vec3 toT = target.position().subtract(pos);
                mob.setDeltaMovement(new Vec3(Math.signum(toT.x) * 0.15, 0.35, Math.signum(toT.z) * 0.15));
            } else {
                mob.setNoGravity(false);
                if (miner != null && target != null) tryFaceMine();
            }
        }
        lastPos = pos;
        lastMoveCheck = now;
    }

    /**
     * Reads target, so callers must check it is not null first. The probe is one block from the
     * eye toward the target's eyes.
     */
    private boolean tryFaceMine() {
        Vec3 dir = target.getEyePosition().subtract(mob.getEyePosition());
        if (dir.lengthSqr() < 0.01) return false;
        dir = dir.normalize();
        BlockPos eye = BlockPos.containing(mob.getEyePosition().add(dir));
        if (miner.tryStart(eye)) return true;
        // Tries the block at eye height first, then the one at foot height, probed half a block
        // above the soles so a slightly lower target does not make it dig the floor.
        return miner.tryStart(BlockPos.containing(mob.position().add(0, 0.5, 0).add(dir)));
    }

    /**
     * Returns null when there is no route or the route is finished, which matches none of the mode
     * checks in tick.
     */
    private MoveMode currentStepMode() {
        return path != null && pathIndex < path.size() ? path.get(pathIndex).mode() : null;
    }

    private void setControl(boolean c) {
        if (c == controlling) {
            if (c) mob.getNavigation().stop();  // vanilla must not queue up paths while we're driving
            return;
        }
        controlling = c;
        // Taking over stops vanilla navigation; giving up control turns gravity back on so a
        // floating mob doesn't hang in the air.
        if (c) {
            mob.getNavigation().stop();
        } else {
            mob.setNoGravity(false);
        }
    }

    /**
     * Drops only the route; release also cancels mining and building and clears controlling.
     */
    private void clearPath() {
        path = null;
        pathIndex = 0;
        mob.setNoGravity(false);
    }

    private void holdStill() {
        setControl(true);
        Vec3 v = mob.getDeltaMovement();
        // Horizontal speed is zeroed; a mob with gravity keeps falling, and a floating one stops
        // completely.
        mob.setDeltaMovement(new Vec3(0, mob.isNoGravity() ? 0.0 : v.y, 0));
        if (target != null && target.isAlive()) mob.getLookControl().setLookAt(target);
    }

    // No target — occasionally look at the nearest player within 48 blocks
    private void idleCreep(int now) {
        // Runs on two ticks out of every 80 for this mob (remainders 0 and 1); the search compares
        // squared distances against 48 squared.
        if ((now + offset) % 80 >= 2) return;
        ServerPlayer nearest = null;
        double bd = 48 * 48;
        for (ServerPlayer p : level.players()) {
            double d = p.distanceToSqr(mob);
            if (d < bd) {
                bd = d;
                nearest = p;
            }
        }
        if (nearest != null) mob.getLookControl().setLookAt(nearest);
    }

    // ======== Events ========
    public void scream(ServerPlayer p) {
        freezeTicks = 14;                   // stunned in place
        setControl(true);
        mob.setSilent(false);
        mob.getLookControl().setLookAt(p);
        SoundEvent sound = mob instanceof AbstractSkeleton ? SoundEvents.SKELETON_AMBIENT
                : mob instanceof Spider ? SoundEvents.SPIDER_AMBIENT
                : mob instanceof Creeper ? null : SoundEvents.ZOMBIE_AMBIENT;
        if (sound != null) {
            level.playSound(null, mob.blockPosition(), sound, SoundSource.HOSTILE, 1.7F, 0.45F);
        }
        mob.addEffect(new MobEffectInstance(MobEffects.SPEED, 100, 0));
    }

    private void scuttleSound() {
        level.playSound(null, mob.blockPosition(), SoundEvents.STONE_STEP, SoundSource.HOSTILE, 0.5F, 1.6F);
    }

    /**
     * Public so callers can hand the mob back to vanilla; note it sets controlling directly,
     * without the navigation stop that setControl does.
     */
    public void release() {
        path = null;
        pathIndex = 0;
        if (miner != null) miner.cancel();
        if (builder != null) builder.abort();
        controlling = false;
        mob.setNoGravity(false);
    }
}
