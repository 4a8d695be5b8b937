package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client → Server: shader environment info.
 *
 * @param irisVersion  Iris version string, written as empty if null
 * @param gpuRenderer  GPU renderer string, written as empty if null
 * @param screenDrawn  whether the screen was drawn
 */
public record ShaderEnvC2S(String irisVersion, String gpuRenderer, boolean screenDrawn) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ShaderEnvC2S> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "shader_env"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShaderEnvC2S> CODEC = StreamCodec.of(
        ShaderEnvC2S::write,
        ShaderEnvC2S::read
    );

    private static void write(RegistryFriendlyByteBuf buf, ShaderEnvC2S payload) {
        // Null is sent as an empty string, so decoded payloads never hold null. A null and an
        // empty value look the same after decoding.
        buf.writeUtf(payload.irisVersion != null ? payload.irisVersion : "");
        buf.writeUtf(payload.gpuRenderer != null ? payload.gpuRenderer : "");
        buf.writeBoolean(payload.screenDrawn);
    }

    /**
     * The read order must match write: two strings, then the boolean. Any mismatch shifts every
     * later field.
     */
    private static ShaderEnvC2S read(RegistryFriendlyByteBuf buf) {
        String irisVersion = buf.readUtf();
        String gpuRenderer = buf.readUtf();
        boolean screenDrawn = buf.readBoolean();
        return new ShaderEnvC2S(irisVersion, gpuRenderer, screenDrawn);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
