/*
 * Network payload carrying a single reason string, which CODEC writes and reads as one
 * length-prefixed UTF-8 string.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ExtensionRequestC2S(String reason) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ExtensionRequestC2S> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "extension_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ExtensionRequestC2S> CODEC =
        StreamCodec.of((buf, p) -> buf.writeUtf(p.reason), buf -> new ExtensionRequestC2S(buf.readUtf()));

    /**
     * type() hands back the shared TYPE, so the id never depends on the reason text; a reason of
     * any length within the default string limit encodes the same way.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
