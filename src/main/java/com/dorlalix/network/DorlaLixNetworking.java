/*
 * Handles each serverbound payload for the player who sent it and answers through send, which goes
 * to the loader adapter. Share codes, shader environments and restream targets sit in concurrent
 * maps keyed by UUID and are dropped in handleDisconnect, while vanity names map name to owner and
 * are not touched there. Most handlers do one of four things: reply at once, queue a session
 * event, change a display's block entity, or call the validator and reply on the server thread.
 */
package com.dorlalix.network;

import com.dorlalix.DorlaLix;
import com.dorlalix.DorlaLixConstants;
import com.dorlalix.display.DisplayBlockEntity;
import com.dorlalix.loader.DorlaLixLoaderAdapter;
import com.dorlalix.network.payloads.*;
import com.dorlalix.session.SessionEvent;

import java.security.SecureRandom;
import java.time.Instant;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Server handlers for the serverbound payloads, each called with the player who sent it. */
public final class DorlaLixNetworking {
    /**
     * Applied after lower-casing, and matches() needs the whole name to fit. So Steve_01 becomes
     * steve_01 and passes, while ab or a-b fails.
     */
    private static final Pattern VANITY_NAME = Pattern.compile("[a-z0-9_]{3,16}");
    /**
     * 32 characters; six random draws give 32^6 = 1,073,741,824 possible codes.
     */
    private static final String SHARE_CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final Map<UUID, String> shareCodes = new ConcurrentHashMap<>();
    private static final Map<UUID, ShaderEnvC2S> shaderEnvs = new ConcurrentHashMap<>();
    private static final Map<UUID, String> restreamTargets = new ConcurrentHashMap<>();
    private static final Map<String, UUID> vanityNames = new ConcurrentHashMap<>();

    private DorlaLixNetworking() {
    }

    /**
     * Returns null when the player has never requested a code or has revoked it.
     */
    public static String getActiveShareCode(UUID player) {
        return shareCodes.get(player);
    }

    public static void handleHandshake(HandshakeC2S payload, ServerPlayer player) {
        // compatible is true only for an exact string match, so a client on 1.0.1 connecting to
        // 1.0.0 is told it is incompatible.
        send(player, new HandshakeResponseS2C(DorlaLixConstants.MOD_VERSION, DorlaLixConstants.MOD_VERSION.equals(payload.modVersion())));
        DorlaLix.license.sendState(player);
        DorlaLix.license.queue(SessionEvent.Type.JOIN, player, null, payload.os(), payload.osVersion(), payload.osArch());
    }

    public static void handleRequestToken(RequestTokenC2S payload, ServerPlayer player) {
        send(player, new TokenResponseS2C(DorlaLix.voice.issueToken(player.getUUID())));
    }

    public static void handleVoiceConnect(VoiceConnectC2S payload, ServerPlayer player) {
        // Reports the port the relay actually bound, which is the one to use when the config asks
        // for 0.
        send(player, new VoiceConnectS2C(DorlaLix.voice.getPort()));
    }

    public static void handleStreamUpdate(StreamUpdateC2S payload, ServerPlayer player) {
        if (payload.streaming()) {
            // Start and stop events are queued only when the registry call returns true.
            if (DorlaLix.registry.start(player, payload.trackTypes())) {
                DorlaLix.license.queue(SessionEvent.Type.STREAM_START, player, payload.trackTypes(), null, null, null);
            }
        } else if (DorlaLix.registry.stop(player.getUUID())) {
            event(SessionEvent.Type.STREAM_STOP, player);
        }
    }

    public static void handleRequestShare(RequestShareC2S payload, ServerPlayer player) {
        StringBuilder code = new StringBuilder();
        // Each request draws a fresh six-character code that replaces the player's previous one.
        for (int i = 0; i < 6; i++) code.append(SHARE_CODE_CHARS.charAt(RANDOM.nextInt(SHARE_CODE_CHARS.length())));
        shareCodes.put(player.getUUID(), code.toString());
        send(player, new ShareResponseS2C(code.toString()));
    }

    public static void handleRevokeShare(RevokeShareC2S payload, ServerPlayer player) {
        shareCodes.remove(player.getUUID());
        send(player, new ShareResponseS2C(""));
    }

    public static void handleSupportClick(SupportClickC2S payload, ServerPlayer player) {
        // These four handlers only queue a session event with no extra fields.
        event(SessionEvent.Type.SUPPORT_CLICK, player);
    }

    public static void handleSupportClose(SupportCloseC2S payload, ServerPlayer player) {
        event(SessionEvent.Type.SUPPORT_CLOSE, player);
    }

    public static void handleYoutubeInterest(YoutubeInterestC2S payload, ServerPlayer player) {
        event(SessionEvent.Type.YOUTUBE_INTEREST, player);
    }

    public static void handleVanityInterest(VanityInterestC2S payload, ServerPlayer player) {
        event(SessionEvent.Type.VANITY_INTEREST, player);
    }

    public static void handleDisplayAppearance(DisplayAppearanceC2S payload, ServerPlayer player) {
        // Display handlers change the block entity at the given position only when a display is
        // there; any other position is ignored without a reply.
        display(player, payload.pos(), d -> d.brightness = payload.brightness());
    }

    public static void handleDisplayStreaming(DisplayStreamingC2S payload, ServerPlayer player) {
        // The track is bound only when DisplayBindPolicy.mayBind allows it for this player.
        if (DisplayBindPolicy.mayBind(payload.trackId(), player.getUUID())) {
            display(player, payload.pos(), d -> d.trackId = payload.trackId());
        }
    }

    public static void handleDisplaySettings(DisplaySettingsC2S payload, ServerPlayer player) {
        display(player, payload.pos(), d -> { d.width = payload.width(); d.height = payload.height(); });
    }

    public static void handleDisplayBezel(DisplayBezelC2S payload, ServerPlayer player) {
        display(player, payload.pos(), d -> d.bezelColor = payload.bezelColor());
    }

    public static void handleDisplayGlow(DisplayGlowC2S payload, ServerPlayer player) {
        display(player, payload.pos(), d -> d.glow = payload.glow());
    }

    public static void handleDisplayAudio(DisplayAudioC2S payload, ServerPlayer player) {
        display(player, payload.pos(), d -> { d.audioVolume = payload.audioVolume(); d.audioRange = payload.audioRange(); });
    }

    public static void handleTermsAcceptance(TermsAcceptanceC2S payload, ServerPlayer player) {
        DorlaLix.license.acceptTerms(payload.activationCode(), player);
    }

    public static void handleExtensionRequest(ExtensionRequestC2S payload, ServerPlayer player) {
        // The result is sent on the server thread, and a missing provider message is sent as an
        // empty string.
        DorlaLix.validator.requestExtension(DorlaLix.license.key(), player.getUUID().toString(), player.getName().getString(), payload.reason())
                .thenAccept(r -> player.getServer().execute(() ->
                        send(player, new ExtensionRequestResultS2C(r.status(), r.message() != null ? r.message() : ""))));
    }

    public static void handleShaderEnv(ShaderEnvC2S payload, ServerPlayer player) {
        // Only the latest environment per player is kept, for handleShaderTelemetry to attach to
        // each report.
        shaderEnvs.put(player.getUUID(), payload);
    }

    public static void handleShaderTelemetry(ShaderTelemetryC2S payload, ServerPlayer player) {
        ShaderEnvC2S env = shaderEnvs.get(player.getUUID());
        // Empty Iris version or GPU strings, and a missing environment, are reported as null; a
        // failed report is only logged.
        DorlaLix.validator.reportShaderUsage(DorlaLix.license.key(), UUID.randomUUID().toString(), Instant.now().toString(),
                        player.getUUID().toString(), player.getName().getString(), payload.shaderPack(), payload.iris(),
                        DorlaLix.registry.isStreaming(player.getUUID()), payload.viewing(), payload.essential(),
                        env == null || env.irisVersion().isEmpty() ? null : env.irisVersion(),
                        env == null || env.gpuRenderer().isEmpty() ? null : env.gpuRenderer(),
                        env == null ? null : env.screenDrawn())
                .exceptionally(e -> {
                    DorlaLix.LOGGER.warn("Shader usage report failed: {}", e.getMessage());
                    return null;
                });
    }

    public static void handleRestream(RestreamC2S payload, ServerPlayer player) {
        // A player who is not streaming is refused, an empty URL clears the target, and any other
        // URL is stored and echoed back as the status message.
        if (!DorlaLix.registry.isStreaming(player.getUUID())) {
            send(player, new RestreamStatusS2C(false, "not streaming"));
        } else if (payload.targetUrl().isEmpty()) {
            restreamTargets.remove(player.getUUID());
            send(player, new RestreamStatusS2C(false, "stopped"));
        } else {
            restreamTargets.put(player.getUUID(), payload.targetUrl());
            send(player, new RestreamStatusS2C(true, payload.targetUrl()));
        }
    }

    public static void handleVanityClaim(VanityClaimC2S payload, ServerPlayer player) {
        String name = payload.name().toLowerCase(Locale.ROOT);
        if (!VANITY_NAME.matcher(name).matches()) {
            send(player, new VanityClaimResultS2C(false, "3 to 16 letters, digits or _"));
        } else if (!player.getUUID().equals(vanityNames.computeIfAbsent(name, n -> player.getUUID()))) {
            send(player, new VanityClaimResultS2C(false, "name taken"));
        } else {
            send(player, new VanityClaimResultS2C(true, name));
        }
    }

    public static void handleGesturePose(GesturePoseC2S payload, ServerPlayer player) {
        // The relayed pose adds the sender's UUID, which the client uses as the key for its stored
        // poses.
        GesturePoseS2C relay = new GesturePoseS2C(player.getUUID(), payload.flags(), payload.rightArmRaise(),
                payload.rightArmForward(), payload.leftArmRaise(), payload.leftArmForward(), payload.headYaw(), payload.headPitch());
        for (UUID id : DorlaLix.tracker.voiceProximityRecipients(player.getUUID())) {
            ServerPlayer recipient = player.getServer().getPlayerList().getPlayer(id);
            // Recipients who have left, or whose client cannot receive GesturePoseS2C, are
            // skipped.
            if (recipient != null && DorlaLixLoaderAdapter.INSTANCE.canSendToPlayer(recipient, GesturePoseS2C.TYPE)) {
                send(recipient, relay);
            }
        }
    }

    public static void handleDisconnect(ServerPlayer player) {
        UUID id = player.getUUID();
        DorlaLix.tracker.removePlayer(id);
        // The registry's result is ignored here, so leaving while streaming queues LEAVE but no
        // STREAM_STOP.
        DorlaLix.registry.stop(id);
        shareCodes.remove(id);
        shaderEnvs.remove(id);
        restreamTargets.remove(id);
        // voice is null when the relay failed to bind at server start.
        if (DorlaLix.voice != null) DorlaLix.voice.revoke(id);
        event(SessionEvent.Type.LEAVE, player);
    }

    private static void display(ServerPlayer player, BlockPos pos, Consumer<DisplayBlockEntity> change) {
        if (player.level().getBlockEntity(pos) instanceof DisplayBlockEntity display) {
            change.accept(display);
            // setChanged marks the block entity as modified so the level saves it.
            display.setChanged();
        }
    }

    private static void event(SessionEvent.Type type, ServerPlayer player) {
        DorlaLix.license.queue(type, player, null, null, null, null);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        DorlaLixLoaderAdapter.INSTANCE.sendToPlayer(player, payload);
    }
}
