package com.dorlalix.proximity;

import com.dorlalix.loader.DorlaLixLoaderAdapter;
import com.dorlalix.network.DorlaLixNetworking;
import com.dorlalix.network.payloads.ViewersS2C;
import com.dorlalix.network.payloads.VisibilityS2C;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Tick-based proximity tracker.
 * Each tick:
 * <ul>
 *   <li>For each streamer, find players within the configured range in the same level</li>
 *   <li>Detect viewer enter/exit transitions</li>
 *   <li>Send VisibilityS2C to each affected player</li>
 *   <li>Send ViewersS2C to each streamer whose viewer list changed</li>
 * </ul>
 *
 * Visibility state is tracked per-viewer: map of viewerUUID → Set of visible streamerUUIDs.
 *
 * Notes:
 * <ul>
 *   <li>Distances are compared squared, avoiding sqrt</li>
 *   <li>Send updates only on transitions, not each tick</li>
 * </ul>
 */
public class ProximityTracker {

    private final StreamerRegistry streamerRegistry;
    private final int rangeSq;

    /** viewerUUID → set of streamerUUIDs currently visible to that viewer */
    private final Map<UUID, Set<UUID>> visibilityMap = new HashMap<>();
    /** viewerUUID -> map of streamerUUID -> trackTypes (for change detection) */
    private final Map<UUID, Map<UUID, List<String>>> viewerTrackTypes = new HashMap<>();
    /** streamerUUID → previous viewer name list (for diff detection) */
    private final Map<UUID, List<String>> previousViewerNames = new HashMap<>();

    /** Cached count of streamers with active viewers, updated each tick */
    private volatile int streamersWithViewers = 0;

    // -- Voice proximity snapshot --
    /** Per-tick snapshot: player UUID to set of nearby player UUIDs for voice relay */
    private volatile Map<UUID, Set<UUID>> proximitySnapshot = Map.of();

    /** Per-tick snapshot: player UUID to {x,y,z} for voice spatial audio source */
    private volatile Map<UUID, float[]> positionSnapshot = Map.of();

    public ProximityTracker(StreamerRegistry streamerRegistry, int range) {
        this.streamerRegistry = streamerRegistry;
        // The range is squared once for distanceToSqr comparisons; for example, 64 becomes 4096.
        // The range must stay below 46341 for the square to fit in an int.
        this.rangeSq = range * range;
    }

    /**
     * Called once per server tick.
     * @param server the current Minecraft server
     */
    public void tick(MinecraftServer server) {
        // Update voice proximity snapshot every tick for voice relay
        updateVoiceSnapshots(server);

        Collection<StreamerRegistry.StreamerEntry> streamers = streamerRegistry.getActiveStreamers();
        // With no streamers left, each viewer gets a hide for every streamer it saw. The name is
        // "Unknown" because no registry entry remains. Offline viewers are skipped, but their
        // state is still cleared.
        if (streamers.isEmpty()) {
            // Notify all viewers they can no longer see anything
            if (!visibilityMap.isEmpty()) {
                for (var entry : visibilityMap.entrySet()) {
                    ServerPlayer viewer = server.getPlayerList().getPlayer(entry.getKey());
                    if (viewer == null) continue;
                    for (UUID streamerUuid : entry.getValue()) {
                        DorlaLixLoaderAdapter.INSTANCE.sendToPlayer(viewer, new VisibilityS2C(
                            streamerUuid, "Unknown", false, List.of()
                        ));
                    }
                }
                // After the clear, every viewer counts as newly entering once streamers return.
                visibilityMap.clear();
                viewerTrackTypes.clear();
                previousViewerNames.clear();
            }
            streamersWithViewers = 0;
            return;
        }

        // Collect current viewer lists per streamer
        Map<UUID, List<String>> viewerMap = new HashMap<>(); // streamerUUID → viewer names
        // Each streamer is pre-seeded with an empty list. A streamer whose last viewer left still
        // produces an empty-list diff and gets a ViewersS2C.
        for (StreamerRegistry.StreamerEntry streamer : streamers) {
            viewerMap.put(streamer.uuid(), new ArrayList<>());
        }

        // For each streamer, find viewers in range
        for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
            Set<UUID> nowVisible = new HashSet<>();

            for (StreamerRegistry.StreamerEntry streamer : streamers) {
                if (streamer.uuid().equals(viewer.getUUID())) continue; // skip self

                // Levels are compared by reference, so other dimensions never match even at equal
                // coordinates. The range boundary is inclusive.
                if (streamer.player().level() == viewer.level()
                        && streamer.player().distanceToSqr(viewer) <= rangeSq) {
                    nowVisible.add(streamer.uuid());
                    List<String> viewers = viewerMap.get(streamer.uuid());
                    if (viewers != null) {
                        viewers.add(viewer.getName().getString());
                    }
                }
            }

            // Detect enter/exit transitions for this viewer
            Set<UUID> prev = visibilityMap.getOrDefault(viewer.getUUID(), Set.of());
            Map<UUID, List<String>> prevTypes = viewerTrackTypes.getOrDefault(viewer.getUUID(), Map.of());
            Map<UUID, List<String>> nowTypes = new HashMap<>();

            // Entered now visible (or track types changed from previous tick)
            for (UUID id : nowVisible) {
                // This is a linear scan, so one tick costs about players times streamers lookups.
                StreamerRegistry.StreamerEntry entry = findStreamer(streamers, id);
                if (entry != null) {
                    nowTypes.put(id, entry.trackTypes());
                    // When the previous tick had no types for this ID, get returns null, which
                    // never equals the list, so the update is resent.
                    if (!prev.contains(id)) {
                        // Newly entered
                        DorlaLixLoaderAdapter.INSTANCE.sendToPlayer(viewer, new VisibilityS2C(
                            id, entry.name(), true, entry.trackTypes()
                        ));
                    } else if (!entry.trackTypes().equals(prevTypes.get(id))) {
                        // Track types changed while visible
                        DorlaLixLoaderAdapter.INSTANCE.sendToPlayer(viewer, new VisibilityS2C(
                            id, entry.name(), true, entry.trackTypes()
                        ));
                    }
                }
            }

            // Exited visibility
            for (UUID id : prev) {
                if (!nowVisible.contains(id)) {
                    // The streamer may have left the registry since the last tick, so the name
                    // falls back to "Unknown" with empty types.
                    StreamerRegistry.StreamerEntry entry = findStreamer(streamers, id);
                    String name = entry != null ? entry.name() : "Unknown";
                    List<String> types = entry != null ? entry.trackTypes() : List.of();
                    DorlaLixLoaderAdapter.INSTANCE.sendToPlayer(viewer, new VisibilityS2C(
                        id, name, false, types
                    ));
                }
            }

            // Empty sets are stored too. Entries for disconnected viewers stay until removePlayer.
            visibilityMap.put(viewer.getUUID(), nowVisible);
            viewerTrackTypes.put(viewer.getUUID(), nowTypes);
        }

        // Send viewer list updates to streamers when their viewers change
        for (Map.Entry<UUID, List<String>> entry : viewerMap.entrySet()) {
            UUID streamerUuid = entry.getKey();
            List<String> currentViewers = entry.getValue();
            // Sorting keeps player iteration order from causing false diffs; for example, [Bob,
            // Alice] and [Alice, Bob] then compare equal.
            Collections.sort(currentViewers);

            // A new streamer with no viewers equals List.of(), so no empty list is sent on its
            // first tick.
            List<String> prevViewers = previousViewerNames.getOrDefault(streamerUuid, List.of());

            if (!currentViewers.equals(prevViewers)) {
                StreamerRegistry.StreamerEntry streamer = findStreamer(streamers, streamerUuid);
                if (streamer != null) {
                    DorlaLixLoaderAdapter.INSTANCE.sendToPlayer(streamer.player(), new ViewersS2C(
                        List.copyOf(currentViewers)
                    ));
                }
                // A fresh list is built each tick, so storing it directly does not alias next
                // tick's data.
                previousViewerNames.put(streamerUuid, currentViewers);
            }
        }

        // Update cached viewer count
        int withViewers = 0;
        for (var e : viewerMap.entrySet()) {
            UUID u = e.getKey();
            // A streamer with viewer names or an active share code counts as being watched.
            if (!e.getValue().isEmpty() || DorlaLixNetworking.getActiveShareCode(u) != null) withViewers++;
        }
        // The volatile write lets other threads read the last completed tick's count.
        streamersWithViewers = withViewers;
    }

    /** Get the cached count of streamers with active viewers (updated each tick). */
    public int getStreamersWithViewersCount() {
        return streamersWithViewers;
    }

    /**
     * Remove a player from visibility tracking (on disconnect).
     */
    public void removePlayer(UUID playerUuid) {
        // Viewers that still hold this UUID as a visible streamer get an exit update on their next
        // tick.
        visibilityMap.remove(playerUuid);
        viewerTrackTypes.remove(playerUuid);
        previousViewerNames.remove(playerUuid);
    }

    // -- Voice proximity snapshot --

    private void updateVoiceSnapshots(MinecraftServer server) {
        // Both snapshots are rebuilt and swapped by reference. Readers on other threads see either
        // the whole old map or the whole new one.
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        Map<UUID, float[]> pos = new HashMap<>();
        Map<UUID, Set<UUID>> near = new HashMap<>();

        for (ServerPlayer p : players) {
            pos.put(p.getUUID(), new float[]{
                (float) p.getX(), (float) p.getY(), (float) p.getZ()
            });
            near.put(p.getUUID(), new HashSet<>());
        }

        // Each pair is checked once (j > i) and added both ways; for example, 4 players take 6
        // checks. A player is never in its own set.
        for (int i = 0; i < players.size(); i++) {
            ServerPlayer a = players.get(i);
            for (int j = i + 1; j < players.size(); j++) {
                ServerPlayer b = players.get(j);
                if (a.level() == b.level() && a.distanceToSqr(b) <= rangeSq) {
                    near.get(a.getUUID()).add(b.getUUID());
                    near.get(b.getUUID()).add(a.getUUID());
                }
            }
        }

        // Make sets immutable for thread safety on snapshot reads
        Map<UUID, Set<UUID>> immutableNear = new HashMap<>();
        near.forEach((k, v) -> immutableNear.put(k, Set.copyOf(v)));
        proximitySnapshot = Map.copyOf(immutableNear);
        positionSnapshot = Map.copyOf(pos);
    }

    /**
     * Get all players within voice range of the given sender (excluding sender).
     * For streaming decisions use {@link #voiceStreamBoundRecipients}.
     */
    public Set<UUID> voiceProximityRecipients(UUID sender) {
        // An unknown sender yields an empty set, never null.
        return proximitySnapshot.getOrDefault(sender, Set.of());
    }

    /**
     * Get the set of players who should receive the sender's voice stream:
     * all proximity-range players if the sender is streaming, otherwise none.
     */
    public Set<UUID> voiceStreamBoundRecipients(UUID sender) {
        // The streaming state is read live, while proximity comes from this tick's snapshot.
        if (!streamerRegistry.isStreaming(sender)) return Set.of();
        return proximitySnapshot.getOrDefault(sender, Set.of());
    }

    /**
     * Get the voice position for a player.
     * Returns {x, y, z} as float array, or null if player unknown.
     */
    public float[] voicePosition(UUID playerUuid) {
        // The array is the snapshot's own instance, shared by all callers.
        return positionSnapshot.get(playerUuid);
    }

    /**
     * Returns null when no entry matches the UUID.
     */
    private StreamerRegistry.StreamerEntry findStreamer(Collection<StreamerRegistry.StreamerEntry> streamers, UUID uuid) {
        for (StreamerRegistry.StreamerEntry entry : streamers) {
            if (entry.uuid().equals(uuid)) return entry;
        }
        return null;
    }
}
