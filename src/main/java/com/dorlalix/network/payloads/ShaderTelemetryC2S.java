/*
 * Network payload with a shader pack name and three boolean flags.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ShaderTelemetryC2S(String shaderPack, boolean iris, boolean viewing, boolean essential) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ShaderTelemetryC2S> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "shader_telemetry"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShaderTelemetryC2S> CODEC = StreamCodec.of(
        (buf, p) -> {
            // The name goes first as a length-prefixed string, then the three flags, one byte
            // each, in component order. The decoder's left-to-right constructor arguments read
            // them back in the same order, so swapping two flags on only one side would silently
            // exchange their values.
            buf.writeUtf(p.shaderPack);
            buf.writeBoolean(p.iris);
            buf.writeBoolean(p.viewing);
            buf.writeBoolean(p.essential);
        },
        buf -> new ShaderTelemetryC2S(buf.readUtf(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean())
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
