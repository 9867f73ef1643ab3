// Stand-in for Minecraft: who runs a command, where, and at which permission level; replies go to the player's chat.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final ServerLevel level;
    private final int permissionLevel;

    public CommandSourceStack(ServerPlayer player, ServerLevel level, int permissionLevel) {
        this.player = player;
        this.level = level;
        this.permissionLevel = permissionLevel;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /**
     * The broadcast flag is ignored here; in Minecraft, when it is true, the message also goes to
     * the other operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        if (player != null) player.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        if (player != null) player.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }
}
