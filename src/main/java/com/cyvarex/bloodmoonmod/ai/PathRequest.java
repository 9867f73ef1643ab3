/*
 * Runs a weighted A* search over block cells from a mob's current block toward a goal block,
 * spread across repeated calls to step so each call spends only a node budget. The constructor
 * seeds the open queue with the start cell. step polls the lowest-f node and expand feeds
 * neighbours to tryStep, which uses enterCost and classify to reject or price each move. The
 * search stops on reaching within 1.8 of the goal, an empty queue, the node cap or a long stall;
 * finish stores the result and a later complete hands it to the callback.
 */
package com.cyvarex.bloodmoonmod.ai;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

public final class PathRequest {
    /**
     * Blocks that enterCost refuses to dig through whatever their hardness.
     */
    public static final Set<Block> MINE_BLACKLIST = new HashSet<>(List.of(
            Blocks.BEDROCK, Blocks.OBSIDIAN, Blocks.CRYING_OBSIDIAN, Blocks.BARRIER,
            Blocks.CHEST, Blocks.TRAPPED_CHEST, Blocks.ENDER_CHEST, Blocks.BARREL,
            Blocks.FURNACE, Blocks.BLAST_FURNACE, Blocks.SMOKER, Blocks.BEACON,
            Blocks.SPAWNER, Blocks.END_PORTAL_FRAME, Blocks.REINFORCED_DEEPSLATE,
            Blocks.ANVIL, Blocks.ENCHANTING_TABLE, Blocks.RESPAWN_ANCHOR));

    /**
     * Horizontal offsets: the first four are cardinal and also get one-up and one-down variants in
     * expand; the last four are diagonals and stay level.
     */
    private static final int[][] DIRS = {
            {1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}
    };

    /**
     * A cheaper route to the same cell adds a new Node under the same key instead of changing this
     * one, so the queue can hold stale copies.
     */
    private static final class Node {
        final long key;
        final int x, y, z;
        final MoveMode mode;
        final double g, f;
        final Node parent;
        boolean closed;

        Node(long key, int x, int y, int z, MoveMode mode, double g, double f, Node parent) {
            this.key = key;
            this.x = x;
            this.y = y;
            this.z = z;
            this.mode = mode;
            this.g = g;
            this.f = f;
            this.parent = parent;
        }
    }

    private final ServerLevel level;
    private final Mob mob;
    private final int gx, gy, gz;
    private final int height;
    private final boolean allowMine, allowClimb, allowCeiling, openDoors;
    private final double hardnessCap;
    private final Consumer<List<PathStep>> callback;
    /**
     * Ordered by f ascending; stale entries stay queued until polled.
     */
    private final PriorityQueue<Node> open = new PriorityQueue<>((a, b) -> Double.compare(a.f, b.f));
    /**
     * Latest node per packed cell key, compared against polled nodes to drop superseded ones.
     */
    private final Map<Long, Node> nodes = new HashMap<>();
    private final int minY, maxY;
    private final double startH;
    private final boolean goalBelow;
    /**
     * Closest node to the goal by heuristic so far, used for partial paths.
     */
    private Node best;
    private double bestH = Double.MAX_VALUE;
    private int expanded;
    /**
     * Expansions since best last improved by more than 0.01.
     */
    private int sinceImprove;
    private int nodeCap;
    private boolean done;
    private List<PathStep> result;

    public PathRequest(Mob mob, Vec3 goal, int height, boolean allowMine, boolean allowClimb,
                       boolean allowCeiling, boolean openDoors, double hardnessCap, int maxNodes,
                       Consumer<List<PathStep>> callback) {
        this.mob = mob;
        this.level = (ServerLevel) mob.level();
        this.gx = (int) Math.floor(goal.x);
        this.gy = (int) Math.floor(goal.y);
        this.gz = (int) Math.floor(goal.z);
        this.height = height;
        this.allowMine = allowMine;
        this.allowClimb = allowClimb;
        this.allowCeiling = allowCeiling;
        this.openDoors = openDoors;
        this.hardnessCap = hardnessCap;
        this.callback = callback;
        this.minY = level.getMinY();
        this.maxY = level.getMaxY();
        int sx = mob.getBlockX(), sy = mob.getBlockY(), sz = mob.getBlockZ();
        this.startH = heuristic(sx, sy, sz);
        // True when the goal is more than three blocks below the start, which makes downward
        // digging cheaper in tryStep.
        this.goalBelow = gy < sy - 3;
        this.nodeCap = maxNodes;
        long key = pack(sx, sy, sz);
        Node start = new Node(key, sx, sy, sz, classify(sx, sy, sz), 0, startH, null);
        nodes.put(key, start);
        open.add(start);
    }

    /**
     * Can only lower the cap, and a requested cap under 400 counts as 400: with nodeCap 2000, cap
     * 300 gives 400 and cap 900 gives 900.
     */
    public void capNodes(int cap) {
        this.nodeCap = Math.min(this.nodeCap, Math.max(400, cap));
    }

    public boolean isDone() {
        return done;
    }

    /**
     * Marks the request done with a null result; the callback still only fires from complete.
     */
    public void abandon() {
        finish(null);
    }

    /**
     * Hands the stored result to the callback, null when no path was found; exceptions from the
     * callback are swallowed.
     */
    public void complete() {
        try {
            callback.accept(result);
        } catch (Exception ignored) {
        }
    }

    /**
     * Expands up to budget nodes. Returns the unspent budget when the search finishes here, or 0
     * when the budget ran out first.
     */
    public int step(int budget) {
        if (done) return budget;
        if (!mob.isAlive()) {
            finish(null);
            return budget;
        }
        while (budget > 0) {
            Node n = open.poll();
            if (n == null) {
                finish(buildBest());
                return budget;
            }
            // skip stale queue entries superseded by a cheaper node
            if (nodes.get(n.key) != n || n.closed) continue;
            n.closed = true;
            expanded++;
            budget--;
            double h = heuristic(n.x, n.y, n.z);
            // Only a drop of more than 0.01 counts as progress, so near-equal nodes still add to
            // the stall counter.
            if (h < bestH - 0.01) {
                bestH = h;
                best = n;
                sinceImprove = 0;
            } else if (++sinceImprove > 500 + nodeCap / 5) {
                finish(buildBest());
                return budget;
            }
            // With the 1.05 weighting, 1.8 means roughly 1.7 blocks of straight-line distance.
            if (h <= 1.8) {
                finish(build(n));
                return budget;
            }
            if (expanded >= nodeCap) {
                finish(buildBest());
                return budget;
            }
            expand(n);
        }
        return 0;
    }

    /**
     * Tries 18 moves: 8 level, 8 cardinal up or down one block, and straight up and down.
     */
    private void expand(Node n) {
        for (int i = 0; i < DIRS.length; i++) {
            int dx = DIRS[i][0], dz = DIRS[i][1];
            tryStep(n, dx, 0, dz);
            if (i < 4) {
                tryStep(n, dx, 1, dz);
                tryStep(n, dx, -1, dz);
            }
        }
        tryStep(n, 0, 1, 0);
        tryStep(n, 0, -1, 0);
    }

    private void tryStep(Node n, int dx, int dy, int dz) {
        int x = n.x + dx, y = n.y + dy, z = n.z + dz;
        // The whole mob column of height blocks must fit inside the level's vertical range.
        if (y < minY || y + height > maxY) return;
        if (!level.isLoaded(new BlockPos(x, y, z))) return;
        boolean diag = dx != 0 && dz != 0;
        boolean vertical = dx == 0 && dz == 0;
        // Digging is only considered for non-diagonal moves.
        double mineCost = enterCost(x, y, z, allowMine && !diag);
        if (mineCost < 0) return;
        // A diagonal must not cut a corner: both side cells at the current height must be free,
        // and a door there (cost 0.5) also blocks it.
        if (diag) {
            if (enterCost(n.x + dx, n.y, n.z, false) != 0) return;
            if (enterCost(n.x, n.y, n.z + dz, false) != 0) return;
        }
        MoveMode mode = classify(x, y, z);
        // Cells with no support may only be entered by moving down, which models falling.
        if (mode == MoveMode.AIR && dy >= 0) return;
        if (n.mode == MoveMode.AIR && dy > 0) return;
        // Going straight up needs a climbable wall or a ceiling at the target.
        if (vertical && dy > 0 && mode != MoveMode.CLIMB && mode != MoveMode.CEILING) return;
        // Example: a level diagonal ground step costs 1.41, and a cardinal step up onto a climb
        // cell costs 1.8 + 0.4 = 2.2.
        double base = switch (mode) {
            case GROUND -> 1.0;
            case SWIM -> 1.45;
            case CLIMB -> 1.8;
            case CEILING -> 2.1;
            case AIR -> 0.7;
        };
        if (diag) base *= 1.41;
        if (dy > 0) base += 0.4;
        // When heading down toward a low goal, digging costs less: stone of hardness 1.5 costs 1.6
        // + 1.35 = 2.95, scaled to about 1.33.
        if (mineCost > 0 && goalBelow && dy < 0) mineCost *= 0.45;
        double g = n.g + base + mineCost;
        long key = pack(x, y, z);
        Node existing = nodes.get(key);
        // Keeps only routes strictly cheaper than the recorded one, with a small tolerance for
        // rounding.
        if (existing != null && existing.g <= g + 1e-6) return;
        Node nn = new Node(key, x, y, z, mode, g, g + heuristic(x, y, z), n);
        nodes.put(key, nn);
        open.add(nn);
    }

    /**
     * Sums the cost over the mob's height column: 0 if all clear, 0.5 per door-like block, 1.6 +
     * 0.9 × hardness per mined block, and -1 for lava or anything it cannot pass.
     */
    private double enterCost(int x, int y, int z, boolean mine) {
        double extra = 0;
        for (int i = 0; i < height; i++) {
            BlockPos pos = new BlockPos(x, y + i, z);
            BlockState state = level.getBlockState(pos);
            if (state.getFluidState().is(FluidTags.LAVA)) return -1;
            if (!passable(state, pos)) {
                if (openDoors && isDoorLike(state)) {
                    extra += 0.5;
                } else if (mine) {
                    float hard = state.getDestroySpeed(level, pos);
                    // A negative destroy speed marks an unbreakable block.
                    if (hard < 0 || hard > hardnessCap || MINE_BLACKLIST.contains(state.getBlock())) return -1;
                    extra += 1.6 + hard * 0.9;
                } else {
                    return -1;
                }
            }
        }
        return extra;
    }

    /**
     * Requires the OPEN property as well as a door, trapdoor or fence gate block.
     */
    static boolean isDoorLike(BlockState state) {
        return state.hasProperty(BlockStateProperties.OPEN)
                && (state.getBlock() instanceof DoorBlock
                || state.getBlock() instanceof TrapDoorBlock
                || state.getBlock() instanceof FenceGateBlock);
    }

    /**
     * Any fluid counts as passable here; lava is filtered separately in enterCost.
     */
    private boolean passable(BlockState state, BlockPos pos) {
        return state.isAir() || !state.getFluidState().isEmpty() || state.getCollisionShape(level, pos).isEmpty();
    }

    /**
     * Checked in priority order, so solid footing wins over water, walls and ceilings.
     */
    private MoveMode classify(int x, int y, int z) {
        if (solid(x, y - 1, z)) return MoveMode.GROUND;
        if (!level.getBlockState(new BlockPos(x, y, z)).getFluidState().isEmpty()) return MoveMode.SWIM;
        if (allowClimb && wallAdjacent(x, y, z)) return MoveMode.CLIMB;
        if (allowCeiling && solid(x, y + height, z)) return MoveMode.CEILING;
        return MoveMode.AIR;
    }

    private boolean wallAdjacent(int x, int y, int z) {
        for (int i = 0; i < height; i++) {
            int yy = y + i;
            if (solid(x + 1, yy, z) || solid(x - 1, yy, z) || solid(x, yy, z + 1) || solid(x, yy, z - 1)) return true;
        }
        return false;
    }

    private boolean solid(int x, int y, int z) {
        // Cells outside the vertical range count as not solid.
        if (y < minY || y >= maxY) return false;
        BlockPos pos = new BlockPos(x, y, z);
        BlockState state = level.getBlockState(pos);
        return !passable(state, pos);
    }

    /**
     * Straight-line distance scaled by 1.05, which pulls the search toward the goal at the cost of
     * not always finding the cheapest path; an offset of (3, 4, 0) gives 5.25.
     */
    private double heuristic(int x, int y, int z) {
        double dx = gx - x;
        double dy = gy - y;
        double dz = gz - z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz) * 1.05;
    }

    // 26 bits x, 26 bits z, 12 bits y relative to the level's minimum height
    private long pack(int x, int y, int z) {
        // x lands in bits 38 to 63, z in bits 12 to 37 and the y offset in bits 0 to 11.
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | ((y - minY) & 0xFFF);
    }

    private void finish(List<PathStep> path) {
        done = true;
        result = path;
    }

    private List<PathStep> buildBest() {
        // A partial path counts only if it got at least 1.5 closer than the start: with startH 20,
        // a bestH of 18.6 yields null.
        if (best == null || bestH > startH - 1.5) return null;
        return build(best);
    }

    /**
     * Walks the parent links back to the start cell, which is included, then reverses so the list
     * runs start first.
     */
    private List<PathStep> build(Node n) {
        List<PathStep> steps = new ArrayList<>();
        for (Node c = n; c != null; c = c.parent) {
            steps.add(new PathStep(c.x, c.y, c.z, c.mode));
        }
        Collections.reverse(steps);
        return steps;
    }
}
