// Stand-in for Minecraft: the block state properties the mod reads and sets.
package net.minecraft.world.level.block.state.properties;

public final class BlockStateProperties {
    public static final Property<Boolean> OPEN = new Property<>("open");
    public static final Property<DoubleBlockHalf> DOUBLE_BLOCK_HALF = new Property<>("half");

    private BlockStateProperties() {
    }
}
