// Stand-in for Minecraft: the fluid in a block, empty or tagged water or lava.
package net.minecraft.world.level.material;

import net.minecraft.resources.Identifier;

public record FluidState(Identifier tag) {
    public static final FluidState EMPTY = new FluidState(null);

    public boolean isEmpty() {
        return tag == null;
    }

    /**
     * Single tag, unlike Minecraft.
     */
    public boolean is(Identifier fluidTag) {
        return fluidTag.equals(tag);
    }
}
