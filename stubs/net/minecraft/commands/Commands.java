// Stand-in for Minecraft: a server's command dispatcher, built with CommandRegistrationCallback; literal and permission helpers.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Predicate;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;

public class Commands {
    public static final int LEVEL_GAMEMASTERS = 2;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands(CommandSelection selection, RegistryAccess registryAccess) {
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, registryAccess, selection);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static Predicate<CommandSourceStack> hasPermission(int level) {
        return source -> source.hasPermission(level);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs "/..." input; refused or unknown input is told to the source. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        // Only syntax errors are caught here, so any other exception from a command propagates;
        // Minecraft also catches those and reports a generic failure.
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    public enum CommandSelection {
        ALL, DEDICATED, INTEGRATED
    }
}
