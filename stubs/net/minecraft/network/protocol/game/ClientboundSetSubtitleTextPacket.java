// Stand-in for Minecraft: a subtitle shown on the client's screen.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetSubtitleTextPacket(Component text) implements Packet {
}
