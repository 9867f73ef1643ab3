// Stand-in for Minecraft: a boss bar and its progress.
package net.minecraft.world;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    private float progress = 1.0f;

    /**
     * Ignores every argument, unlike Minecraft, which stores them.
     */
    protected BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public enum BossBarColor {
        RED
    }

    public enum BossBarOverlay {
        PROGRESS
    }
}
