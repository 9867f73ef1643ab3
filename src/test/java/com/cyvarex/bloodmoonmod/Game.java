package com.cyvarex.bloodmoonmod;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;

/**
 * A test's world on the stand-in host: the mod is loaded once per test JVM, as by the game, and
 * each new world stops the one before it. Config files go to a fresh folder per JVM.
 */
final class Game {
    /**
     * Built when the class loads, before any test changes a setting, so it holds the defaults.
     */
    private static final FourthNightConfig DEFAULTS = new FourthNightConfig();
    private static int worlds;
    private static Main current;

    static {
        try {
            // Set before loadMods so the mod's config folder is inside the temporary directory.
            System.setProperty("fabric.gameDir", Files.createTempDirectory("fourthnight").toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Main.loadMods();
    }

    final Main main;
    final ServerLevel level;
    final ServerPlayer player;
    private int chatSeen;

    /** Stops the world before, opens this one with its clock at the given time and runs one second, so the mod has seen it. */
    private Game(String worldName, long time) {
        // Only one world runs at a time: the world before is stopped first.
        if (current != null) current.server.stopServer();
        main = current = new Main(worldName);
        level = main.level;
        player = main.player;
        setTime(time);
        // Twenty ticks is one second, enough for the mod's once-a-second check to see the new
        // world.
        tick(20);
    }

    /** Leaves this world and opens it again in the same game, its clock at the given time. */
    Game reopen(long time) {
        return new Game(main.server.getWorldData().getLevelName(), time);
    }

    /** A new world early on day 0, with the default settings. */
    static Game start() {
        FourthNightConfig cfg = FourthNightConfig.get();
        try {
            // Resets the cached instance in place rather than replacing it, so every get() still
            // returns the same object; static fields are left alone.
            for (Field f : FourthNightConfig.class.getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) f.set(cfg, f.get(DEFAULTS));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // The counter gives each world a unique name in this JVM: world1, world2, and so on.
        return new Game("world" + ++worlds, 0);
    }

    static FourthNightConfig cfg() {
        return FourthNightConfig.get();
    }

    /** Runs the command as the player and returns the chat lines it brought. */
    String run(String command) {
        main.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        return newChat();
    }

    String newChat() {
        List<Component> chat = player.chat();
        // Only the lines after the last read; chatSeen then moves to the end, so no line is
        // returned twice.
        String text = chat.subList(chatSeen, chat.size()).stream().map(Component::getString).collect(Collectors.joining("\n"));
        chatSeen = chat.size();
        return text;
    }

    void tick(int n) {
        for (int i = 0; i < n; i++) main.tick();
    }

    /** Sets the overworld clock, then runs ticks until the mod's next once-a-second check has seen it. */
    void timeAndSecond(long ticks) {
        setTime(ticks);
        tick(20);
    }

    void setTime(long ticks) {
        level.clockManager().setTotalTicks(level.overworldClock(), ticks);
    }

    float clockRate() {
        return level.clockManager().getRate(level.overworldClock());
    }

    /** Nightfall of day 0, then /bloodmoon start: the moon is up at once. */
    Game startMoon() {
        timeAndSecond(13000);
        run("/bloodmoon start");
        return this;
    }

    List<ServerLevel.Sound> sounds(SoundEvent sound) {
        return level.sounds().stream().filter(s -> s.sound().equals(sound)).collect(Collectors.toList());
    }

    long time() {
        return level.getOverworldClockTime();
    }

    /** The titles and subtitles sent to the player so far. */
    List<String> titles() {
        // Every other packet maps to null and is dropped.
        return player.connection.sent().stream().map(p -> p instanceof ClientboundSetTitleTextPacket t ? t.text().getString()
                : p instanceof ClientboundSetSubtitleTextPacket s ? s.text().getString() : null)
                .filter(t -> t != null).collect(Collectors.toList());
    }

    <T extends Mob> T spawn(EntityType<T> type, int x, int y, int z) {
        return type.spawn(level, new BlockPos(x, y, z), EntitySpawnReason.COMMAND);
    }

    void set(int x, int y, int z, Block block) {
        level.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), Block.UPDATE_ALL);
    }

    Block block(int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z)).getBlock();
    }
}
