package net.fabricmc.loader.api;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Fabric Loader (it can't be had here). The game directory is named by the system property
 * standin.gameDir (the working directory by default); the mods are the fabric.mod.json files on the class path.
 */
public final class FabricLoader {

    private static final FabricLoader INSTANCE = new FabricLoader();

    private List<Map<String, Object>> mods;

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        Path dir = Path.of(System.getProperty("standin.gameDir", "")).toAbsolutePath().resolve("config");
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The stand-in's own: each mod's fabric.mod.json, parsed. */
    @SuppressWarnings("unchecked")
    public synchronized List<Map<String, Object>> getMods() {
        if (mods == null) {
            List<Map<String, Object>> found = new ArrayList<>();
            try {
                for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                    try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        found.add(new Gson().fromJson(in, Map.class));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            mods = found;
        }
        return mods;
    }
}
