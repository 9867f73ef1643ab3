// Stand-in for Minecraft's client: a widget's message, and whether it is visible and active (nothing is drawn).
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public boolean visible = true;
    public boolean active = true;
    private Component message;

    /**
     * Position and size are dropped here; Minecraft keeps them.
     */
    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }
}
