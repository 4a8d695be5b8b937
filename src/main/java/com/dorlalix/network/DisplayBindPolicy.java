package com.dorlalix.network;

import java.util.UUID;

/**
 * Server-side guard for {@code camera-*} track bindings on display blocks.
 * <p>Camera feeds are tied to a streamer's own {@code camera-<ownerUuid>} ID;
 * only the owner may bind to that feed. Any other track ID may be bound by anyone.</p>
 */
public final class DisplayBindPolicy {

    private static final String CAMERA_PREFIX = "camera-";

    private DisplayBindPolicy() {}

    /** @return true if {@code sender} may bind a block to {@code trackId} */
    public static boolean mayBind(String trackId, UUID sender) {
        // Null or non-camera track IDs carry no owner, so anyone may bind them.
        if (trackId == null || !trackId.startsWith(CAMERA_PREFIX)) return true;
        // Exact match only, so a null sender can never bind a camera feed.
        return sender != null && trackId.equals(CAMERA_PREFIX + sender);
    }
}
