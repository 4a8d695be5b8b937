/*
 * Network payload pairing a version string with a compatibility flag. The codec writes the string,
 * then one boolean byte, and reads them back in the same order.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record HandshakeResponseS2C(String serverModVersion, boolean compatible) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<HandshakeResponseS2C> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "handshake_response"));

    /**
     * Neither side writes field tags, so adding a field means changing the encoder and decoder
     * together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HandshakeResponseS2C> CODEC = StreamCodec.of(
        (buf, p) -> { buf.writeUtf(p.serverModVersion); buf.writeBoolean(p.compatible); },
        buf -> new HandshakeResponseS2C(buf.readUtf(), buf.readBoolean())
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
