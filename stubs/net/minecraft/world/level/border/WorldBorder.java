// Stand-in for Minecraft: a world border's centre, size and warning distance.
package net.minecraft.world.level.border;

/**
 * Setters only store values; Minecraft's WorldBorder also notifies its listeners of changes.
 */
public final class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7;
    private int warningBlocks = 5;

    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public void setWarningBlocks(int blocks) {
        warningBlocks = blocks;
    }

    public double getCenterX() {
        return centerX;
    }

    public double getCenterZ() {
        return centerZ;
    }

    public double getSize() {
        return size;
    }

    public int getWarningBlocks() {
        return warningBlocks;
    }
}
