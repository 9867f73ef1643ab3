// Stand-in for Minecraft: a chat component, its text, style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public final class Component {
    private final String text;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public static Component empty() {
        return new Component("");
    }

    public Component withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    public Component withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public Component append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public Style getStyle() {
        return style;
    }

    public String getString() {
        StringBuilder sb = new StringBuilder(text);
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
