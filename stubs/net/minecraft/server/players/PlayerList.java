// Stand-in for Minecraft: the players on a server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addFreshEntity(player);
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(id)) return p;
        }
        return null;
    }
}
