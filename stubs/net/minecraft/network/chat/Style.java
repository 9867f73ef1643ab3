// Stand-in for Minecraft: the colour and formats of a chat component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, boolean bold, Boolean italic) {
    public static final Style EMPTY = new Style(null, false, null);

    public Style withColor(ChatFormatting color) {
        return new Style(color, bold, italic);
    }

    public Style withItalic(Boolean italic) {
        return new Style(color, bold, italic);
    }

    public Style applyFormat(ChatFormatting format) {
        // Any other format, ITALIC included, becomes the colour here; Minecraft sets those as
        // flags.
        if (format == ChatFormatting.BOLD) return new Style(color, true, italic);
        return withColor(format);
    }
}
