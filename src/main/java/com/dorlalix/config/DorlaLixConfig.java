/*
 * Reads and writes the mod's settings as pretty-printed JSON through Gson, with defaults coming
 * from the field initialisers. The first time, load also creates a random server ID and saves it
 * straight away, so the ID stays the same across restarts.
 */
package com.dorlalix.config;

import com.dorlalix.loader.DorlaLixLoaderAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

/** dorlalix.json in the loader's config folder. */
public final class DorlaLixConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public String apiBaseUrl = "http://127.0.0.1:8080";
    public String licenseKey;
    public String serverId;
    public String serverName = "Minecraft Server";
    public int proximityRange = 64;
    // 0 takes any free port; clients learn it through VoiceConnectS2C.
    public int voicePort;

    private static Path file() {
        return DorlaLixLoaderAdapter.INSTANCE.getConfigDir().resolve("dorlalix.json");
    }

    public static DorlaLixConfig load() {
        try {
            // Gson builds the object through the no-argument constructor, so fields missing from
            // the file keep their defaults.
            DorlaLixConfig config = Files.exists(file())
                    ? GSON.fromJson(Files.readString(file()), DorlaLixConfig.class) : new DorlaLixConfig();
            if (config.serverId == null) {
                config.serverId = UUID.randomUUID().toString();
                config.save();
            }
            return config;
        } catch (IOException e) {
            // I/O failures are rethrown unchecked, so a read or write error here stops
            // DorlaLix.init.
            throw new UncheckedIOException(e);
        }
    }

    public void save() {
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), GSON.toJson(this));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
