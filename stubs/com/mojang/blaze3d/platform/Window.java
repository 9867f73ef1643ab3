// Stand-in for Minecraft's game window: its GUI size and which keys are held down.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class Window {
    private final int guiScaledWidth;
    private final int guiScaledHeight;
    private final Set<Integer> keysDown = new HashSet<>();

    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }

    /**
     * Keys here are only what callers set; Minecraft's Window has no such setter.
     */
    public void setKeyDown(int key, boolean down) {
        if (down) keysDown.add(key);
        else keysDown.remove(key);
    }

    public boolean isKeyDown(int key) {
        return keysDown.contains(key);
    }
}
