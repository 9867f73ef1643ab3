// Stand-in for Minecraft: an entity's position, motion (gravity, block collision; in water damping, weak gravity and a lift out at a bank), rotation, name and flags.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId;
    private final int id = ++nextId;
    private UUID uuid = UUID.randomUUID();
    private final float width;
    private final float height;
    protected final Level level;
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean removed;
    private boolean silent;
    private boolean noGravity;
    private boolean horizontalCollision;
    private Component customName;

    protected Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
    }

    /** Moves by the motion, stopping at blocks with collision, then slows it and adds gravity unless no-gravity. */
    public void tick() {
        // Every entity moves and falls here; in Minecraft, Entity.tick runs only the base tick and
        // each kind moves itself.
        boolean inWater = level.getBlockState(blockPosition()).getFluidState().is(FluidTags.WATER);
        Vec3 moved = move(deltaMovement);
        if (inWater) {
            // Minecraft's figures with the feet in water: motion kept at 0.8 a tick, a sixteenth of
            // gravity, and a lift of 0.3 against a bank with room and no water 0.6 higher.
            double vy = horizontalCollision && isFree(getBoundingBox().move(0, 0.6, 0)) ? 0.3 : moved.y * 0.8 - (noGravity ? 0 : 0.005);
            deltaMovement = new Vec3(moved.x * 0.8, vy, moved.z * 0.8);
            return;
        }
        // On the ground this uses 0.6, where Minecraft multiplies a block's 0.6 slipperiness by
        // 0.91.
        double friction = onGround() ? 0.6 : 0.91;
        double vy = noGravity ? moved.y : moved.y - 0.08;
        deltaMovement = new Vec3(moved.x * friction, vy * 0.98, moved.z * friction);
    }

    protected Vec3 move(Vec3 v) {
        AABB box = getBoundingBox();
        double dy = clip(box, 1, v.y);
        box = box.move(0, dy, 0);
        double dx = clip(box, 0, v.x);
        box = box.move(dx, 0, 0);
        double dz = clip(box, 2, v.z);
        horizontalCollision = dx != v.x || dz != v.z;
        setPos(x + dx, y + dy, z + dz);
        return new Vec3(dx == v.x ? v.x : 0, dy == v.y ? v.y : 0, dz == v.z ? v.z : 0);
    }

    /** How far the box can go along the axis (0 x, 1 y, 2 z) before it meets a block with collision. */
    private double clip(AABB box, int axis, double d) {
        if (d == 0) return 0;
        double[] lo = {box.minX(), box.minY(), box.minZ()};
        double[] hi = {box.maxX(), box.maxY(), box.maxZ()};
        double[] sweptLo = lo.clone();
        double[] sweptHi = hi.clone();
        if (d > 0) sweptHi[axis] += d;
        else sweptLo[axis] += d;
        for (int bx = (int) Math.floor(sweptLo[0]); bx < Math.ceil(sweptHi[0]); bx++) {
            for (int by = (int) Math.floor(sweptLo[1]); by < Math.ceil(sweptHi[1]); by++) {
                for (int bz = (int) Math.floor(sweptLo[2]); bz < Math.ceil(sweptHi[2]); bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    // Any block with a collision shape counts as a full cube here; Minecraft
                    // collides with the shape itself, so slabs and fences differ.
                    if (level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) continue;
                    int[] b = {bx, by, bz};
                    boolean overlaps = true;
                    for (int a = 0; a < 3; a++) {
                        if (a != axis && (b[a] + 1 <= lo[a] + 1e-7 || b[a] >= hi[a] - 1e-7)) overlaps = false;
                    }
                    if (!overlaps) continue;
                    if (d > 0 && b[axis] >= hi[axis] - 1e-7) d = Math.min(d, b[axis] - hi[axis]);
                    else if (d < 0 && b[axis] + 1 <= lo[axis] + 1e-7) d = Math.max(d, b[axis] + 1 - lo[axis]);
                }
            }
        }
        return d;
    }

    /** No block with collision and no fluid inside the box. */
    private boolean isFree(AABB box) {
        AABB in = box.inflate(-1e-7);
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(in.minX(), in.minY(), in.minZ()), BlockPos.containing(in.maxX(), in.maxY(), in.maxZ()))) {
            BlockState state = level.getBlockState(pos);
            if (!state.getFluidState().isEmpty() || !state.getCollisionShape(level, pos).isEmpty()) return false;
        }
        return true;
    }

    /** A block with collision right under the feet. */
    public boolean onGround() {
        // Worked out on each call in this stub; Minecraft keeps a flag set by the last move.
        return clip(getBoundingBox(), 1, -0.01) > -0.01;
    }

    public boolean horizontalCollision() {
        return horizontalCollision;
    }

    public Level level() {
        return level;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public int getBlockX() {
        return blockPosition().getX();
    }

    public int getBlockY() {
        return blockPosition().getY();
    }

    public int getBlockZ() {
        return blockPosition().getZ();
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 v) {
        deltaMovement = v;
    }

    public AABB getBoundingBox() {
        return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    public float getEyeHeight() {
        return height * 0.85f;
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** The view direction from the yaw and pitch, in degrees. */
    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        // Only sets the flag, which the stub level acts on at its next tickEntities; Minecraft's
        // removal also unloads the entity from the level.
        removed = true;
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component name) {
        customName = name;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.addFreshEntity(item);
        return item;
    }
}
