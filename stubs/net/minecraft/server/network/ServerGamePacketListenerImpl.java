// Stand-in for Minecraft: a player's connection; keeps the packets sent to it.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    private final List<Packet> sent = new ArrayList<>();

    /**
     * Only recorded; Minecraft writes the packet out to the client.
     */
    public void send(Packet packet) {
        sent.add(packet);
    }

    public List<Packet> sent() {
        return sent;
    }
}
