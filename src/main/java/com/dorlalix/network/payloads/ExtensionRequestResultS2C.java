/*
 * Network payload with a status string and a message string. Both go out as length-prefixed UTF-8
 * strings, status first, and the decoder reads them in that order, so swapping one side alone
 * would put each value in the other field.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ExtensionRequestResultS2C(String status, String message) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ExtensionRequestResultS2C> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "extension_request_result"));

    /**
     * Both strings share the default string length limit.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ExtensionRequestResultS2C> CODEC = StreamCodec.of(
        (buf, p) -> { buf.writeUtf(p.status); buf.writeUtf(p.message); },
        buf -> new ExtensionRequestResultS2C(buf.readUtf(), buf.readUtf())
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
