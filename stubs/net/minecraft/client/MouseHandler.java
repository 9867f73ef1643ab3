// Stand-in for Minecraft's client: the mouse is grabbed while in a world with no screen open.
package net.minecraft.client;

public class MouseHandler {
    private final Minecraft minecraft;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Minecraft keeps a grab flag instead.
     */
    public boolean isMouseGrabbed() {
        return minecraft.level != null && minecraft.screen == null;
    }
}
