/*
 * Stores the latest server reply of each kind in public static fields that HubScreen reads when it
 * draws. Each handler replaces the previous value outright, apart from the two maps. poses keeps
 * one latest pose per player UUID, and visibleStreamers adds or drops a streamer by the visible
 * flag. The maps are concurrent and the other fields volatile, so a write made in a handler is
 * visible to whichever thread reads it later.
 */
package com.dorlalix.client.network;

import com.dorlalix.network.payloads.*;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Client handlers for the clientbound payloads; each keeps what arrived, for the hub screen. */
public final class DorlaLixClientNetworking {
    public static final Map<UUID, GesturePoseS2C> poses = new ConcurrentHashMap<>();
    public static final Map<UUID, VisibilityS2C> visibleStreamers = new ConcurrentHashMap<>();
    /**
     * Empty until the first ViewersS2C arrives, so the hub shows [] rather than null.
     */
    public static volatile List<String> viewers = List.of();
    public static volatile String voiceToken;
    /**
     * Stays 0 until a VoiceConnectS2C arrives.
     */
    public static volatile int voicePort;
    public static volatile String shareCode;
    public static volatile LicenseStatusS2C licenseStatus;
    public static volatile EntitlementsS2C entitlements;
    public static volatile TrialStatusS2C trialStatus;
    public static volatile RestreamStatusS2C restreamStatus;
    public static volatile VanityClaimResultS2C vanityClaimResult;
    public static volatile ExtensionRequestResultS2C extensionRequestResult;
    public static volatile HandshakeResponseS2C handshakeResponse;

    private DorlaLixClientNetworking() {
    }

    public static void handleGesturePose(GesturePoseS2C payload) {
        poses.put(payload.playerUuid(), payload);
    }

    public static void handleVisibility(VisibilityS2C payload) {
        // A hidden streamer is removed rather than stored, so the map holds only visible ones;
        // removing an absent UUID does nothing.
        if (payload.visible()) visibleStreamers.put(payload.streamerUuid(), payload);
        else visibleStreamers.remove(payload.streamerUuid());
    }

    public static void handleViewers(ViewersS2C payload) {
        viewers = payload.viewers();
    }

    public static void handleTokenResponse(TokenResponseS2C payload) {
        voiceToken = payload.token();
    }

    public static void handleVoiceConnectResponse(VoiceConnectS2C payload) {
        voicePort = payload.port();
    }

    public static void handleShareResponse(ShareResponseS2C payload) {
        // The server sends an empty code after a revoke, so an empty string means no active share.
        shareCode = payload.code();
    }

    public static void handleLicenseStatus(LicenseStatusS2C payload) {
        licenseStatus = payload;
    }

    public static void handleEntitlements(EntitlementsS2C payload) {
        entitlements = payload;
    }

    public static void handleTrialStatus(TrialStatusS2C payload) {
        trialStatus = payload;
    }

    public static void handleRestreamStatus(RestreamStatusS2C payload) {
        restreamStatus = payload;
    }

    public static void handleVanityClaimResult(VanityClaimResultS2C payload) {
        vanityClaimResult = payload;
    }

    public static void handleExtensionRequestResult(ExtensionRequestResultS2C payload) {
        extensionRequestResult = payload;
    }

    public static void handleHandshakeResponse(HandshakeResponseS2C payload) {
        handshakeResponse = payload;
    }
}
