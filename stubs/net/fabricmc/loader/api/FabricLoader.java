// Stand-in for the Fabric loader: the game's config folder and the entry points named in fabric.mod.json.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public final class FabricLoader {
    private static FabricLoader instance;
    private final Path gameDir;

    private FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
    }

    /** The game folder is the system property fabric.gameDir, or "run" under the working folder. */
    public static synchronized FabricLoader getInstance() {
        if (instance == null) instance = new FabricLoader(Path.of(System.getProperty("fabric.gameDir", "run")));
        return instance;
    }

    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new IllegalStateException("cannot create " + dir, e);
        }
        return dir;
    }

    /** Creates every class that a fabric.mod.json on the class path names under this entry point key. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        try {
            Enumeration<URL> mods = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                JsonObject mod;
                try (Reader in = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    mod = JsonParser.parseReader(in).getAsJsonObject();
                }
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has(key)) continue;
                for (JsonElement name : entrypoints.getAsJsonArray(key)) {
                    // Each entry must be a plain class name; Fabric also accepts objects with a
                    // value and adapter, which fail here.
                    Class<?> cls = Class.forName(name.getAsString());
                    result.add(type.cast(cls.getDeclaredConstructor().newInstance()));
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load the " + key + " entry points", e);
        }
        return result;
    }
}
