// Stand-in for Minecraft: a world's saved data, here its name.
package net.minecraft.world.level.storage;

public record WorldData(String levelName) {
    public String getLevelName() {
        return levelName;
    }
}
