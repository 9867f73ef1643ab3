// Stand-in for Minecraft: the world border a client is shown, copied when sent.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.border.WorldBorder;

public record ClientboundInitializeBorderPacket(double centerX, double centerZ, double size, int warningBlocks) implements Packet {
    public ClientboundInitializeBorderPacket(WorldBorder border) {
        this(border.getCenterX(), border.getCenterZ(), border.getSize(), border.getWarningBlocks());
    }
}
