// Stand-in for singleplayer Minecraft with Fabric: loads the mod's entry points, makes a flat world with one operator and reads console lines.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Main {
    /** Half the side of the stone floor laid around the spawn. */
    public static final int FLOOR_RADIUS = 64;
    private static boolean modsLoaded;

    public final IntegratedServer server;
    public final ServerLevel level;
    public final ServerPlayer player;
    public final Minecraft client;
    private int chatSeen;
    private int packetsSeen;

    /** Calls every "main" and then every "client" entry point of fabric.mod.json, once per game. */
    public static synchronized void loadMods() {
        // This stub runs the mod's entry points itself, and only once per process; in a real
        // Fabric game the loader runs them during startup.
        if (modsLoaded) return;
        modsLoaded = true;
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
    }

    /** An integrated server for this world: a stone floor at y 0, one survival operator on it, the client joined. */
    public Main(String worldName) {
        server = new IntegratedServer(worldName);
        level = server.overworld();
        for (int x = -FLOOR_RADIUS; x <= FLOOR_RADIUS; x++) {
            for (int z = -FLOOR_RADIUS; z <= FLOOR_RADIUS; z++) {
                level.setBlock(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        player = new ServerPlayer(level);
        player.setPos(0.5, 1, 0.5);
        player.setPermissionLevel(4);
        server.getPlayerList().placeNewPlayer(player);
        client = new Minecraft(new Window(427, 240));
        client.joinWorld(server);
    }

    /** One game tick: the server's, then the client's. */
    public void tick() {
        server.tickServer();
        client.tick();
    }

    /** Runs one console line; false once the game should end. */
    public boolean handle(String line, PrintStream out) {
        String[] words = line.trim().split("\\s+", 2);
        switch (words[0]) {
            case "quit" -> {
                server.stopServer();
                return false;
            }
            case "tick" -> {
                int n = Integer.parseInt(words[1]);
                for (int i = 0; i < n; i++) tick();
            }
            case "press" -> {
                client.getWindow().setKeyDown(InputConstants.KEY_B, true);
                tick();
                client.getWindow().setKeyDown(InputConstants.KEY_B, false);
            }
            case "click" -> {
                List<AbstractWidget> widgets = client.screen == null ? List.of() : client.screen.widgets();
                int n = Integer.parseInt(words[1]);
                if (n >= 0 && n < widgets.size() && widgets.get(n) instanceof Button b && b.visible && b.active) b.onPress();
                else out.println("no button " + n);
            }
            case "type" -> {
                for (char c : (words.length > 1 ? words[1] : "").toCharArray()) {
                    if (client.screen == null) break;
                    client.screen.widgets().stream().filter(w -> w instanceof EditBox).findFirst()
                            .ifPresent(w -> ((EditBox) w).insertText(String.valueOf(c)));
                }
            }
            default -> {
                if (line.startsWith("/")) server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
                else if (!line.isBlank()) out.println("commands: /..., tick N, press b, click N, type TEXT, quit");
            }
        }
        report(out);
        return true;
    }

    /** Prints what reached the player since the last report and the open screen. */
    private void report(PrintStream out) {
        List<Component> chat = player.chat();
        for (; chatSeen < chat.size(); chatSeen++) out.println("[chat] " + chat.get(chatSeen).getString());
        List<Packet> sent = player.connection.sent();
        for (; packetsSeen < sent.size(); packetsSeen++) {
            Packet p = sent.get(packetsSeen);
            if (p instanceof ClientboundSetTitleTextPacket t) out.println("[title] " + t.text().getString());
            if (p instanceof ClientboundSetSubtitleTextPacket t) out.println("[subtitle] " + t.text().getString());
        }
        if (client.screen == null) return;
        out.println("[screen] " + client.screen.getTitle().getString());
        List<AbstractWidget> widgets = client.screen.widgets();
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget w = widgets.get(i);
            String text = w instanceof EditBox e ? "[" + e.getValue() + "] " + e.getHint().getString() : w.getMessage().getString();
            String kind = w instanceof Button ? "button" : w instanceof EditBox ? "edit" : "text";
            out.println(String.format("  %2d %-6s %s%s%s", i, kind, text, w.visible ? "" : "  (hidden)", w.active ? "" : "  (inactive)"));
        }
    }

    /**
     * This reads game lines from standard input until the input ends or a quit line arrives,
     * unlike Minecraft's Main, which parses launch options and opens the game window.
     */
    public static void main(String[] args) throws IOException {
        loadMods();
        Main game = new Main("world");
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        out.println("Fourth Night on a stand-in singleplayer world. Lines: /..., tick N, press b, click N, type TEXT, quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            out.println("> " + line);
            if (!game.handle(line, out)) return;
        }
        game.server.stopServer();
    }
}
