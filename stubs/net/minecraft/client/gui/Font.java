// Stand-in for Minecraft's client: the font widgets draw with.
package net.minecraft.client.gui;

public class Font {
}
