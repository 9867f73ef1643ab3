// Stand-in for Minecraft: the players on a server; a respawn puts a new player with the same id in the old one's place and sends it the level's real border.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundInitializeBorderPacket;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addFreshEntity(player);
    }

    public ServerPlayer respawn(ServerPlayer old) {
        players.remove(old);
        old.discard();
        ServerPlayer player = new ServerPlayer(old.serverLevel());
        player.setUUID(old.getUUID());
        // Keeps the old spot, unlike Minecraft, which uses the respawn point.
        player.setPos(old.getX(), old.getY(), old.getZ());
        placeNewPlayer(player);
        player.connection.send(new ClientboundInitializeBorderPacket(player.serverLevel().getWorldBorder()));
        return player;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(id)) return p;
        }
        return null;
    }
}
