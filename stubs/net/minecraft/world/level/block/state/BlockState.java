// Stand-in for Minecraft: a block with its property values; open doors, air and fluids have no collision.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public record BlockState(Block block, Map<Property<?>, Object> values) {
    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return block.isAir();
    }

    public FluidState getFluidState() {
        return block.fluid();
    }

    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        boolean open = Boolean.TRUE.equals(values.get(BlockStateProperties.OPEN));
        // Here closed doors and trapdoors get a full block and open ones get none; Minecraft gives
        // both thin shapes, and only an open fence gate is empty.
        return block.hasCollision() && !open ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    public float getDestroySpeed(Level level, BlockPos pos) {
        return block.hardness();
    }

    public SoundType getSoundType() {
        return block.soundType();
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Property<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException(property + " not in " + block);
        return (T) values.get(property);
    }

    public <T> BlockState setValue(Property<T> property, T value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException(property + " not in " + block);
        Map<Property<?>, Object> copy = new HashMap<>(values);
        copy.put(property, value);
        return new BlockState(block, Map.copyOf(copy));
    }
}
