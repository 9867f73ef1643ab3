// Stand-in for Minecraft: chat colours and formats.
package net.minecraft;

public enum ChatFormatting {
    DARK_RED, DARK_GRAY, DARK_GREEN, GRAY, GOLD, AQUA, GREEN, RED, BOLD(true);

    private final boolean format;

    ChatFormatting() {
        this(false);
    }

    ChatFormatting(boolean format) {
        this.format = format;
    }

    public boolean isFormat() {
        return format;
    }
}
