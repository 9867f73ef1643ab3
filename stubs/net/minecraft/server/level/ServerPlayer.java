// Stand-in for Minecraft: a player on the server: game mode, chat, connection, experience and permission level.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends LivingEntity {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();
    private final List<Component> chat = new ArrayList<>();
    private final Set<ServerBossEvent> bossBars = new LinkedHashSet<>();
    private GameType gameMode = GameType.SURVIVAL;
    private int permissionLevel;
    private int experience;

    public ServerPlayer(ServerLevel level) {
        super(level, 0.6f, 1.8f);
        defineAttribute(Attributes.MOVEMENT_SPEED, 0.1);
    }

    @Override
    public float getEyeHeight() {
        return 1.62f;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level;
    }

    public void sendSystemMessage(Component message) {
        // Only stored in this stub's list; Minecraft sends the message to the client.
        chat.add(message);
    }

    public List<Component> chat() {
        return chat;
    }

    /** The boss bars this player is shown. */
    public Set<ServerBossEvent> bossBars() {
        return bossBars;
    }

    public void setGameMode(GameType mode) {
        gameMode = mode;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public void setPermissionLevel(int level) {
        permissionLevel = level;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, serverLevel(), permissionLevel);
    }

    public void giveExperiencePoints(int points) {
        // Only adds to one total here; Minecraft also raises the level and its progress.
        experience += points;
    }

    public int experience() {
        return experience;
    }
}
