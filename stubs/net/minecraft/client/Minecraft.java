// Stand-in for Minecraft's client: its level, window, mouse, open screen and singleplayer server; a tick fires END_CLIENT_TICK.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.level.Level;

public class Minecraft {
    public Level level;
    public Screen screen;
    public final MouseHandler mouseHandler = new MouseHandler(this);
    private final Window window;
    private IntegratedServer singleplayerServer;

    public Minecraft(Window window) {
        this.window = window;
    }

    /** Joins the world that this integrated server runs, or leaves it with null. */
    public void joinWorld(IntegratedServer server) {
        singleplayerServer = server;
        level = server == null ? null : server.overworld();
    }

    public Window getWindow() {
        return window;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** Opens the screen at the window's GUI size, or closes the open one with null. */
    public void setScreenAndShow(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public void tick() {
        // A tick here only fires END_CLIENT_TICK; Minecraft also fires START_CLIENT_TICK first.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
