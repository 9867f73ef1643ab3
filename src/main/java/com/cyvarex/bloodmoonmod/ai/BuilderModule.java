package com.cyvarex.bloodmoonmod.ai;

import com.cyvarex.bloodmoonmod.BlockLedger;
import com.cyvarex.bloodmoonmod.FourthNightConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Mob <b>tower-jump</b> building.
 *
 * <p>A mob that cannot reach its target BUILDS: jump and place a block under
 * itself, repeat. The placed blocks are recorded in the ledger.</p>
 *
 * <p>Triggers only when the player is high above (dy > 2.5). Throttled to
 * {@code placeIntervalTicks}. NEVER breaks anything.</p>
 *
 * <p>Two modes share the one throttle:</p>
 * <ul>
 * <li><b>Tower:</b> jump and place a block under the feet, repeat, until the
 *     player is no longer more than 2.5 blocks above.</li>
 * <li><b>Sideways ledge:</b> when level with the player and the floor block
 *     ahead is missing, place a block there and push the mob onto it.</li>
 * </ul>
 */
public final class BuilderModule {

    private final Mob mob;
    private final ServerLevel level;
    private final BlockLedger ledger;

    /** Earliest tick for the next placement or jump. */
    private int nextActionAt;

    /** Pillar deadline: the jump must rise above the anchor block within 14 ticks,
     *  otherwise the pillar is aborted. */
    private int jumpDeadline;

    /** Precision-jump state: while pillaring, horizontal motion is servoed to the
     *  launch column center. */
    private boolean pillaring;

    /**
     * True while a tower is running; then the mob keeps being centered and relaunched each time it
     * lands.
     */
    private boolean towering;
    private BlockPos anchor;
    /**
     * Block center of the launch column, e.g. anchor x 10 gives anchorX 10.5.
     */
    private double anchorX, anchorZ;

    public BuilderModule(Mob mob, BlockLedger ledger) {
        this.mob = mob;
        this.level = (ServerLevel) mob.level();
        this.ledger = ledger;
    }

    /** Jump-placing in progress — the navigator must not fight this body. */
    public boolean isBusy() {
        // The navigator checks this and stays off the mob while either pillar or tower is active.
        return pillaring || towering;
    }

    /** Drops any pillar or tower in progress. */
    public void abort() {
        pillaring = false;
        towering = false;
    }

    /**
     * @return true if a placement happened or an active tower was continued (the caller
     *         is then suppressed from pathfinding that tick)
     */
    public boolean tick(int ticks, ServerPlayer target) {
        // Disabled building or a spent placement budget also drops any climb in progress, so the
        // mob is never left servoed mid-jump.
        if (!FourthNightConfig.get().buildingEnabled || !ledger.canPlace()) {
            abort();
            return false;
        }

        if (pillaring) {
            // Horizontal is servoed to the jump column. Once the feet clear the
            // anchor block, place it; the next jump starts from a real support.
            Vec3 cur = mob.getDeltaMovement();
            // Proportional pull: 0.4 of the offset per tick, so a 0.5-block offset adds 0.2 blocks
            // of motion toward the center.
            mob.setDeltaMovement(new Vec3((anchorX - mob.getX()) * 0.4, cur.y,
                    (anchorZ - mob.getZ()) * 0.4));
            // Once the feet are 0.95 above the anchor block, the block fits under them without
            // trapping the mob.
            if (mob.getY() > anchor.getY() + 0.95) {
                pillaring = false;
                place(anchor);
            } else if (ticks > jumpDeadline) {
                abort(); // can't climb from here
            }
            // True on every pillar tick, so pathfinding stays suppressed for the whole jump.
            return true;
        }

        double dy = target.getY() - mob.getY();

        if (towering) {
            if (dy <= 2.5) {
                towering = false;
                // fall through to placement decision for any sideways ledge.
            } else {
                // Keep the mob centered on the column on every tick of the tower.
                Vec3 cur = mob.getDeltaMovement();
                mob.setDeltaMovement(new Vec3((anchorX - mob.getX()) * 0.45, cur.y,
                        (anchorZ - mob.getZ()) * 0.45));
                // A new jump only starts on landing and after the throttle; if the headroom check
                // fails, the tower ends.
                if (ticks >= nextActionAt && mob.onGround() && !launchJump(ticks)) {
                    towering = false;
                }
                return true;
            }
        }
        // Both the tower start and the ledge share this throttle.
        if (ticks < nextActionAt) return false;

        // 1. Tower when the player is well above.
        if (dy > 2.5 && mob.onGround()) {
            if (launchJump(ticks)) {
                towering = true;
                return true;
            }
            // A side step does not set nextActionAt, so it may repeat every tick until the mob
            // moves.
            return sideStep(); // blocked above: flank it.
        }

        // 2. Sideways ledge (level roughly with the player, not right next to them).
        double ddx = target.getX() - mob.getX();
        double ddz = target.getZ() - mob.getZ();
        // Ledges are built only when roughly level with the player, at least 1.4 blocks away on
        // some axis, and standing on ground.
        if (Math.abs(dy) > 2.5 || (Math.abs(ddx) <= 1.4 && Math.abs(ddz) <= 1.4) || !mob.onGround()) return false;

        // Moves along the dominant axis only, never diagonally; ties go to x.
        int sx = Math.abs(ddx) >= Math.abs(ddz) ? (int) Math.signum(ddx) : 0;
        int sz = sx == 0 ? (int) Math.signum(ddz) : 0;
        BlockPos feet = mob.blockPosition();
        BlockPos aheadFloor = feet.offset(sx, -1, sz);
        BlockPos ahead = feet.offset(sx, 0, sz);
        boolean gap = level.getBlockState(aheadFloor).getCollisionShape(level, aheadFloor).isEmpty();
        boolean blocked = !level.getBlockState(ahead).getCollisionShape(level, ahead).isEmpty();
        // Places only when the floor ahead is missing and the space ahead is clear, so the mob can
        // step onto the new block.
        if (gap && !blocked) {
            place(aheadFloor);
            nextActionAt = ticks + FourthNightConfig.get().placeIntervalTicks;
            // Keep pushing toward the new floor block.
            mob.setDeltaMovement(new Vec3(sx * 0.15, mob.getDeltaMovement().y, sz * 0.15));
            return true;
        }
        return false;
    }

    /**
     * Starts a pillar jump from the current block if the two blocks above head
     * height are clear: anchors the column and launches the mob upward.
     */
    private boolean launchJump(int ticks) {
        // Checks two and three blocks above the feet: head room for the jump plus the block about
        // to be placed.
        for (int i = 2; i <= 3; i++) {
            BlockPos up = mob.blockPosition().above(i);
            if (!level.getBlockState(up).getCollisionShape(level, up).isEmpty()) return false;
        }
        anchor = mob.blockPosition();
        anchorX = anchor.getX() + 0.5;
        anchorZ = anchor.getZ() + 0.5;
        pillaring = true;
        jumpDeadline = ticks + 14;
        nextActionAt = ticks + FourthNightConfig.get().placeIntervalTicks;
        // Gravity is turned back on so the jump arcs back down onto the placed block.
        mob.setNoGravity(false);
        mob.setDeltaMovement(new Vec3(
                (anchorX - mob.getX()) * 0.4, 0.45, (anchorZ - mob.getZ()) * 0.4));
        return true;
    }

    /**
     * When the tower is blocked above, nudges the mob toward an adjacent spot
     * with solid floor and five clear blocks of headroom.
     */
    private boolean sideStep() {
        BlockPos feet = mob.blockPosition();
        int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {-1, -1}, {1, -1}, {-1, 1}};
        // The UUID hash masked to 0-7 picks the first of the eight directions, so mobs spread out
        // in different directions.
        int start = mob.getUUID().hashCode() & 7; // per-mob rotation: no synchronized pile-ups
        for (int k = 0; k < dirs.length; k++) {
            int[] d = dirs[(start + k) & 7];
            BlockPos dest = feet.offset(d[0], 0, d[1]);
            BlockPos floor = dest.below();
            if (level.getBlockState(floor).getCollisionShape(level, floor).isEmpty()) continue;
            boolean open = true;
            // Needs five clear blocks from the feet up at the destination before prodding toward
            // it.
            for (int i = 0; i <= 4; i++) {
                BlockPos up = dest.above(i);
                if (!level.getBlockState(up).getCollisionShape(level, up).isEmpty()) { open = false; break; }
            }
            if (!open) continue;
            // Prod, don't teleport.
            mob.setDeltaMovement(new Vec3(d[0] * 0.22, mob.getDeltaMovement().y, d[1] * 0.22));
            return true;
        }
        return false;
    }

    private void place(BlockPos pos) {
        BlockState existing = level.getBlockState(pos);
        // Replace only air, fluids and blocks without collision.
        if (!existing.isAir() && existing.getFluidState().isEmpty()
                && !existing.getCollisionShape(level, pos).isEmpty()) return;
        // The old state is recorded before it is overwritten, so the ledger can restore what was
        // there.
        ledger.record(level, pos);
        BlockState scaffold = scaffoldState();
        // UPDATE_ALL sends the block update to neighbors and to clients.
        level.setBlock(pos, scaffold, Block.UPDATE_ALL);
        ledger.countPlace();
        mob.swing(InteractionHand.MAIN_HAND, true);
        level.playSound(null, pos, scaffold.getSoundType().getPlaceSound(), SoundSource.HOSTILE, 0.9f, 0.8f);
    }

    private BlockState scaffoldState() {
        try {
            Block b = BuiltInRegistries.BLOCK.getValue(Identifier.parse(FourthNightConfig.get().buildBlock));
            // An unknown id resolves to air; an unparsable one throws; both fall back to
            // netherrack.
            if (b != Blocks.AIR) return b.defaultBlockState();
        } catch (Exception ignored) {
        }
        return Blocks.NETHERRACK.defaultBlockState();
    }
}
