// Stand-in for Minecraft: the server a singleplayer client runs.
package net.minecraft.client.server;

import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(String levelName) {
        super(levelName, Commands.CommandSelection.INTEGRATED);
    }
}
