/*
 * Declares the mod's custom play payloads for the Fabric loader and routes each client-to-server
 * payload to its handler in DorlaLixNetworking. register() works in two steps: registerPayloads
 * binds each payload TYPE to its CODEC, 23 in the serverbound direction and 13 in the clientbound
 * direction. registerServerReceivers then attaches one server receiver to each of the 23
 * serverbound types. Clientbound types get their receivers in FabricClientNetworkRegistration,
 * which relies on the codecs registered here. The class holds no state, and its private
 * constructor keeps it from being instantiated.
 */
package com.dorlalix.loader.fabric;

import com.dorlalix.network.DorlaLixNetworking;
import com.dorlalix.network.payloads.DisplayAppearanceC2S;
import com.dorlalix.network.payloads.DisplayAudioC2S;
import com.dorlalix.network.payloads.DisplayBezelC2S;
import com.dorlalix.network.payloads.DisplayGlowC2S;
import com.dorlalix.network.payloads.DisplaySettingsC2S;
import com.dorlalix.network.payloads.DisplayStreamingC2S;
import com.dorlalix.network.payloads.EntitlementsS2C;
import com.dorlalix.network.payloads.ExtensionRequestC2S;
import com.dorlalix.network.payloads.ExtensionRequestResultS2C;
import com.dorlalix.network.payloads.GesturePoseC2S;
import com.dorlalix.network.payloads.GesturePoseS2C;
import com.dorlalix.network.payloads.HandshakeC2S;
import com.dorlalix.network.payloads.HandshakeResponseS2C;
import com.dorlalix.network.payloads.LicenseStatusS2C;
import com.dorlalix.network.payloads.RequestShareC2S;
import com.dorlalix.network.payloads.RequestTokenC2S;
import com.dorlalix.network.payloads.RestreamC2S;
import com.dorlalix.network.payloads.RestreamStatusS2C;
import com.dorlalix.network.payloads.RevokeShareC2S;
import com.dorlalix.network.payloads.ShaderEnvC2S;
import com.dorlalix.network.payloads.ShaderTelemetryC2S;
import com.dorlalix.network.payloads.ShareResponseS2C;
import com.dorlalix.network.payloads.StreamUpdateC2S;
import com.dorlalix.network.payloads.SupportClickC2S;
import com.dorlalix.network.payloads.SupportCloseC2S;
import com.dorlalix.network.payloads.TermsAcceptanceC2S;
import com.dorlalix.network.payloads.TokenResponseS2C;
import com.dorlalix.network.payloads.TrialStatusS2C;
import com.dorlalix.network.payloads.VanityClaimC2S;
import com.dorlalix.network.payloads.VanityClaimResultS2C;
import com.dorlalix.network.payloads.VanityInterestC2S;
import com.dorlalix.network.payloads.ViewersS2C;
import com.dorlalix.network.payloads.VisibilityS2C;
import com.dorlalix.network.payloads.VoiceConnectC2S;
import com.dorlalix.network.payloads.VoiceConnectS2C;
import com.dorlalix.network.payloads.YoutubeInterestC2S;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

public final class FabricNetworkRegistration {
    private FabricNetworkRegistration() {
    }

    /**
     * registerPayloads must run first, because Fabric rejects a receiver for a payload type that
     * has no registered codec, so swapping these two calls fails at startup. The same call must
     * also come before FabricClientNetworkRegistration.register, whose receivers use the
     * clientbound types bound here.
     */
    public static void register() {
        registerPayloads();
        registerServerReceivers();
    }

    /**
     * Serverbound entries supply the codecs used to decode what clients send, and clientbound
     * entries supply the codecs used to encode what the server sends. Fabric refuses a second
     * registration of the same type in one direction, so each type appears only once per list.
     */
    private static void registerPayloads() {
        // Twenty-three serverbound types follow, and each gets exactly one receiver in
        // registerServerReceivers; a new client-to-server payload needs a line here and a receiver
        // there.
        PayloadTypeRegistry.serverboundPlay().register(HandshakeC2S.TYPE, HandshakeC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RequestTokenC2S.TYPE, RequestTokenC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(StreamUpdateC2S.TYPE, StreamUpdateC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SupportClickC2S.TYPE, SupportClickC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SupportCloseC2S.TYPE, SupportCloseC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(DisplayAppearanceC2S.TYPE, DisplayAppearanceC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(DisplayStreamingC2S.TYPE, DisplayStreamingC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(DisplaySettingsC2S.TYPE, DisplaySettingsC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(DisplayBezelC2S.TYPE, DisplayBezelC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(DisplayGlowC2S.TYPE, DisplayGlowC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(DisplayAudioC2S.TYPE, DisplayAudioC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RequestShareC2S.TYPE, RequestShareC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(TermsAcceptanceC2S.TYPE, TermsAcceptanceC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RevokeShareC2S.TYPE, RevokeShareC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RestreamC2S.TYPE, RestreamC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(YoutubeInterestC2S.TYPE, YoutubeInterestC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(VanityClaimC2S.TYPE, VanityClaimC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(VanityInterestC2S.TYPE, VanityInterestC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(VoiceConnectC2S.TYPE, VoiceConnectC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ExtensionRequestC2S.TYPE, ExtensionRequestC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ShaderEnvC2S.TYPE, ShaderEnvC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ShaderTelemetryC2S.TYPE, ShaderTelemetryC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(GesturePoseC2S.TYPE, GesturePoseC2S.CODEC);

        // Thirteen clientbound types follow, and each has a receiver in
        // FabricClientNetworkRegistration.register; a server-to-client payload missing from this
        // list cannot be encoded for sending.
        PayloadTypeRegistry.clientboundPlay().register(HandshakeResponseS2C.TYPE, HandshakeResponseS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(TokenResponseS2C.TYPE, TokenResponseS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(VisibilityS2C.TYPE, VisibilityS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ViewersS2C.TYPE, ViewersS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(LicenseStatusS2C.TYPE, LicenseStatusS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(GesturePoseS2C.TYPE, GesturePoseS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ShareResponseS2C.TYPE, ShareResponseS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(EntitlementsS2C.TYPE, EntitlementsS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RestreamStatusS2C.TYPE, RestreamStatusS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(VanityClaimResultS2C.TYPE, VanityClaimResultS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(VoiceConnectS2C.TYPE, VoiceConnectS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ExtensionRequestResultS2C.TYPE, ExtensionRequestResultS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(TrialStatusS2C.TYPE, TrialStatusS2C.CODEC);
    }

    /**
     * Every handler gets the payload plus context.player(), the player who sent it. It is called
     * directly from the receive callback, with no thread hop here, so any scheduling is left to
     * DorlaLixNetworking.
     */
    private static void registerServerReceivers() {
        // The order of these lines does not affect dispatch, since Fabric looks up the handler by
        // the incoming payload's type; each line only needs its type to be registered in
        // registerPayloads first.
        ServerPlayNetworking.registerGlobalReceiver(VoiceConnectC2S.TYPE, (payload, context) -> DorlaLixNetworking.handleVoiceConnect(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(HandshakeC2S.TYPE, (payload, context) -> DorlaLixNetworking.handleHandshake(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(RestreamC2S.TYPE, (payload, context) -> DorlaLixNetworking.handleRestream(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(RequestShareC2S.TYPE, (payload, context) -> DorlaLixNetworking.handleRequestShare(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(RevokeShareC2S.TYPE, (payload, context) -> DorlaLixNetworking.handleRevokeShare(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(RequestTokenC2S.TYPE, (payload, context) -> DorlaLixNetworking.handleRequestToken(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(StreamUpdateC2S.TYPE, (payload, context) -> DorlaLixNetworking.handleStreamUpdate(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(TermsAcceptanceC2S.TYPE, (payload, context) -> DorlaLixNetworking.handleTermsAcceptance(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(YoutubeInterestC2S.TYPE, (payload, context) -> DorlaLixNetworking.handleYoutubeInterest(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(VanityClaimC2S.TYPE, (payload, context) -> DorlaLixNetworking.handleVanityClaim(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(VanityInterestC2S.TYPE, (payload, context) -> DorlaLixNetworking.handleVanityInterest(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(SupportClickC2S.TYPE, (payload, context) -> DorlaLixNetworking.handleSupportClick(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(SupportCloseC2S.TYPE, (payload, context) -> DorlaLixNetworking.handleSupportClose(payload, context.player()));
        // The six Display payloads each have their own type, codec and handler, so a new display
        // payload needs a new line in both methods.
        ServerPlayNetworking.registerGlobalReceiver(DisplayAppearanceC2S.TYPE, (payload, context) -> DorlaLixNetworking.handleDisplayAppearance(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(DisplayStreamingC2S.TYPE, (payload, context) -> DorlaLixNetworking.handleDisplayStreaming(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(DisplaySettingsC2S.TYPE, (payload, context) -> DorlaLixNetworking.handleDisplaySettings(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(DisplayBezelC2S.TYPE, (payload, context) -> DorlaLixNetworking.handleDisplayBezel(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(DisplayGlowC2S.TYPE, (payload, context) -> DorlaLixNetworking.handleDisplayGlow(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(DisplayAudioC2S.TYPE, (payload, context) -> DorlaLixNetworking.handleDisplayAudio(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(ExtensionRequestC2S.TYPE, (payload, context) -> DorlaLixNetworking.handleExtensionRequest(payload, context.player()));
        // ShaderEnvC2S and ShaderTelemetryC2S only travel toward the server; no clientbound
        // counterpart is registered for either.
        ServerPlayNetworking.registerGlobalReceiver(ShaderEnvC2S.TYPE, (payload, context) -> DorlaLixNetworking.handleShaderEnv(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(ShaderTelemetryC2S.TYPE, (payload, context) -> DorlaLixNetworking.handleShaderTelemetry(payload, context.player()));
        // GesturePoseC2S is handled here on the server, while GesturePoseS2C, a separate type
        // registered clientbound, is handled on the client in FabricClientNetworkRegistration.
        ServerPlayNetworking.registerGlobalReceiver(GesturePoseC2S.TYPE, (payload, context) -> DorlaLixNetworking.handleGesturePose(payload, context.player()));
    }
}
