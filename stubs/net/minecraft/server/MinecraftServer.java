// Stand-in for Minecraft: a server with one overworld, its registries, clocks, players and commands; a tick runs tasks, clocks, entities, then END_SERVER_TICK.
package net.minecraft.server;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.clock.ServerClockManager;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.clock.WorldClocks;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.storage.WorldData;

public class MinecraftServer {
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final ServerClockManager clockManager = new ServerClockManager();
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final WorldData worldData;
    private final ServerLevel overworld;
    private final Commands commands;

    public MinecraftServer(String levelName, Commands.CommandSelection selection) {
        worldData = new WorldData(levelName);
        Registry<WorldClock> clocks = registryAccess.add(new Registry<>(Registries.WORLD_CLOCK, null));
        clockManager.add(clocks.register(WorldClocks.OVERWORLD.identifier(), new WorldClock()));
        Registry<Enchantment> enchantments = registryAccess.add(new Registry<>(Registries.ENCHANTMENT, null));
        for (ResourceKey<Enchantment> key : Enchantments.ALL) enchantments.register(key.identifier(), new Enchantment(key.identifier()));
        overworld = new ServerLevel(this);
        commands = new Commands(selection, registryAccess);
    }

    /** Runs on the next server tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tickServer() {
        // Every queued task is drained at the start of the tick, including tasks queued while
        // draining; Minecraft runs queued tasks from its main loop between ticks.
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        clockManager.tick();
        overworld.tickEntities();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void stopServer() {
        // Only SERVER_STOPPING fires here; a real server also saves the world, disconnects players
        // and then fires SERVER_STOPPED.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
    }

    public Iterable<ServerLevel> getAllLevels() {
        // This returns only the overworld; a real server also holds the Nether and the End.
        return List.of(overworld);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public WorldData getWorldData() {
        return worldData;
    }

    public Commands getCommands() {
        return commands;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ServerClockManager clockManager() {
        return clockManager;
    }
}
