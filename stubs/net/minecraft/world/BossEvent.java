// Stand-in for Minecraft: a boss bar's name, colour, overlay and progress.
package net.minecraft.world;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    private final UUID id;
    private final Component name;
    private final BossBarColor color;
    private final BossBarOverlay overlay;
    private float progress = 1.0f;

    protected BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public Component getName() {
        return name;
    }

    public BossBarColor getColor() {
        return color;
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
