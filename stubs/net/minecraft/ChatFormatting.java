// Stand-in for Minecraft: chat colours and formats.
package net.minecraft;

public enum ChatFormatting {
    DARK_RED, DARK_GRAY, DARK_GREEN, GRAY, GOLD, AQUA, GREEN, RED, BOLD
}
