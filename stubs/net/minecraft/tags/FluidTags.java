// Stand-in for Minecraft: the fluid tags the mod tests for.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public final class FluidTags {
    /**
     * Plain ids here, where Minecraft's are fluid tag keys.
     */
    public static final Identifier WATER = Identifier.withDefaultNamespace("water");
    public static final Identifier LAVA = Identifier.withDefaultNamespace("lava");

    private FluidTags() {
    }
}
