// Stand-in for Minecraft: a kind of block with its id, hardness, collision, fluid and sounds.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public class Block {
    /** setBlock flags: notify the neighbours and send the change to clients. */
    public static final int UPDATE_ALL = 3;

    private final Identifier id;
    private final float hardness;
    private final boolean collision;
    private final FluidState fluid;
    private final SoundType soundType;
    private final BlockState defaultState;

    public Block(Identifier id, float hardness, boolean collision, FluidState fluid, SoundType soundType) {
        this(id, hardness, collision, fluid, soundType, Map.of());
    }

    protected Block(Identifier id, float hardness, boolean collision, FluidState fluid, SoundType soundType,
                    Map<Property<?>, Object> defaults) {
        this.id = id;
        this.hardness = hardness;
        this.collision = collision;
        this.fluid = fluid;
        this.soundType = soundType;
        this.defaultState = new BlockState(this, defaults);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public Identifier id() {
        return id;
    }

    public float hardness() {
        return hardness;
    }

    public boolean hasCollision() {
        return collision;
    }

    public FluidState fluid() {
        return fluid;
    }

    public SoundType soundType() {
        return soundType;
    }

    public boolean isAir() {
        // Any namespace with the path air counts as air here; Minecraft marks air with a block
        // property, which also covers cave and void air.
        return id.path().equals("air");
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
