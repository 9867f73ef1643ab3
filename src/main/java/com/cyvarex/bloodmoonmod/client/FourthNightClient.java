package com.cyvarex.bloodmoonmod.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

/**
 * Client-side entry point: opens {@link ConfigScreen} when the {@code B}
 * key is pressed. Polled each client tick via the GLFW key-state rather
 * than a vanilla {@code KeyMapping}; to use a different key, change
 * {@link #OPEN_KEY} and rebuild.
 */
public final class FourthNightClient implements ClientModInitializer {

    /** GLFW key code for the "open config" key ('B'). */
    public static final int OPEN_KEY = InputConstants.KEY_B;

    private boolean lastDown;

    @Override
    public void onInitializeClient() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Only open while in-world (not in the title screen) and
            // only on the rising edge so holding the key doesn't spam.
            boolean inWorld = client.level != null
                    && client.mouseHandler.isMouseGrabbed();
            boolean down = inWorld && client.getWindow() != null
                    && InputConstants.isKeyDown(client.getWindow(), OPEN_KEY);
            // Fires only on the press edge. lastDown is updated every tick, including ticks out of
            // world, so returning with the key already held does not open the menu.
            if (down && !lastDown) {
                client.setScreenAndShow(new ConfigScreen());
            }
            lastDown = down;
        });
    }
}
