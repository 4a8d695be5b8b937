package com.dorlalix.proximity;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/** Who streams which tracks. Concurrent, because the voice relay reads isStreaming off the server thread. */
public class StreamerRegistry {
    public record StreamerEntry(UUID uuid, ServerPlayer player, String name, List<String> trackTypes) {}

    private final Map<UUID, StreamerEntry> streamers = new ConcurrentHashMap<>();

    public Collection<StreamerEntry> getActiveStreamers() {
        return List.copyOf(streamers.values());
    }

    public boolean isStreaming(UUID uuid) {
        return streamers.containsKey(uuid);
    }

    /** Starts or updates the player's stream; true when it newly started. */
    public boolean start(ServerPlayer player, List<String> trackTypes) {
        return streamers.put(player.getUUID(),
                new StreamerEntry(player.getUUID(), player, player.getName().getString(), List.copyOf(trackTypes))) == null;
    }

    /** True when the player was streaming. */
    public boolean stop(UUID uuid) {
        return streamers.remove(uuid) != null;
    }
}
