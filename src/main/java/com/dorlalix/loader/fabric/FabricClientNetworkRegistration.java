/*
 * Attaches a client-side receiver for each server-to-client payload type registered in
 * FabricNetworkRegistration and forwards the decoded payload to the matching static handler in
 * DorlaLixClientNetworking. Thirteen types are covered with one receiver each, matching the
 * thirteen clientbound registrations there one for one. The handlers see only the payload; the
 * context is used solely to reach the client for the queued ones. The class keeps no state and
 * cannot be instantiated.
 */
package com.dorlalix.loader.fabric;

import com.dorlalix.client.network.DorlaLixClientNetworking;
import com.dorlalix.network.payloads.EntitlementsS2C;
import com.dorlalix.network.payloads.ExtensionRequestResultS2C;
import com.dorlalix.network.payloads.GesturePoseS2C;
import com.dorlalix.network.payloads.HandshakeResponseS2C;
import com.dorlalix.network.payloads.LicenseStatusS2C;
import com.dorlalix.network.payloads.RestreamStatusS2C;
import com.dorlalix.network.payloads.ShareResponseS2C;
import com.dorlalix.network.payloads.TokenResponseS2C;
import com.dorlalix.network.payloads.TrialStatusS2C;
import com.dorlalix.network.payloads.VanityClaimResultS2C;
import com.dorlalix.network.payloads.ViewersS2C;
import com.dorlalix.network.payloads.VisibilityS2C;
import com.dorlalix.network.payloads.VoiceConnectS2C;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class FabricClientNetworkRegistration {
    private FabricClientNetworkRegistration() {
    }

    /**
     * Depends on FabricNetworkRegistration.register having already bound these TYPE values to
     * codecs in the clientbound registry, because Fabric refuses a receiver for a payload type it
     * does not know; call it only from client-side setup, since ClientPlayNetworking is a
     * client-only API.
     */
    public static void register() {
        // GesturePoseS2C sits apart from the other direct handlers but, like them, calls its
        // handler inside the callback without going through context.client().execute.
        ClientPlayNetworking.registerGlobalReceiver(GesturePoseS2C.TYPE, (payload, context) -> DorlaLixClientNetworking.handleGesturePose(payload));
        // These handlers are queued through context.client().execute instead of running inside the
        // receive callback. The rest call straight into DorlaLixClientNetworking. Keep each
        // payload's existing style when moving or adding lines, because the handlers may depend on
        // where they run.
        ClientPlayNetworking.registerGlobalReceiver(VoiceConnectS2C.TYPE, (payload, context) ->
                context.client().execute(() -> DorlaLixClientNetworking.handleVoiceConnectResponse(payload)));
        ClientPlayNetworking.registerGlobalReceiver(EntitlementsS2C.TYPE, (payload, context) ->
                context.client().execute(() -> DorlaLixClientNetworking.handleEntitlements(payload)));
        ClientPlayNetworking.registerGlobalReceiver(RestreamStatusS2C.TYPE, (payload, context) ->
                context.client().execute(() -> DorlaLixClientNetworking.handleRestreamStatus(payload)));
        ClientPlayNetworking.registerGlobalReceiver(VanityClaimResultS2C.TYPE, (payload, context) ->
                context.client().execute(() -> DorlaLixClientNetworking.handleVanityClaimResult(payload)));
        ClientPlayNetworking.registerGlobalReceiver(TrialStatusS2C.TYPE, (payload, context) ->
            context.client().execute(() -> DorlaLixClientNetworking.handleTrialStatus(payload)));
        ClientPlayNetworking.registerGlobalReceiver(ExtensionRequestResultS2C.TYPE, (payload, context) ->
            context.client().execute(() -> DorlaLixClientNetworking.handleExtensionRequestResult(payload)));
        // Adding a payload here needs a matching clientbound registration with its codec in
        // FabricNetworkRegistration.registerPayloads, or Fabric has no way to decode it.
        ClientPlayNetworking.registerGlobalReceiver(HandshakeResponseS2C.TYPE, (payload, context) -> DorlaLixClientNetworking.handleHandshakeResponse(payload));
        ClientPlayNetworking.registerGlobalReceiver(TokenResponseS2C.TYPE, (payload, context) -> DorlaLixClientNetworking.handleTokenResponse(payload));
        ClientPlayNetworking.registerGlobalReceiver(ViewersS2C.TYPE, (payload, context) -> DorlaLixClientNetworking.handleViewers(payload));
        ClientPlayNetworking.registerGlobalReceiver(VisibilityS2C.TYPE, (payload, context) -> DorlaLixClientNetworking.handleVisibility(payload));
        ClientPlayNetworking.registerGlobalReceiver(ShareResponseS2C.TYPE, (payload, context) -> DorlaLixClientNetworking.handleShareResponse(payload));
        ClientPlayNetworking.registerGlobalReceiver(LicenseStatusS2C.TYPE, (payload, context) -> DorlaLixClientNetworking.handleLicenseStatus(payload));
    }
}
