// Stand-in for the Fabric API: the event fired when a server builds its command dispatcher.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;

@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = Event.create(ls -> (dispatcher, access, environment) -> ls.forEach(l -> l.register(dispatcher, access, environment)));

    void register(CommandDispatcher<CommandSourceStack> dispatcher, RegistryAccess registryAccess, Commands.CommandSelection environment);
}
