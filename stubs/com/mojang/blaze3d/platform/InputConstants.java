// Stand-in for Minecraft's input constants: GLFW key codes and the key state of a window.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_B = 66;

    private InputConstants() {
    }

    public static boolean isKeyDown(Window window, int key) {
        return window.isKeyDown(key);
    }
}
