/*
 * Network payload holding one token string, written and read as a length-prefixed UTF-8 string.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record TokenResponseS2C(String token) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<TokenResponseS2C> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "token_response"));

    /**
     * The string is opaque here. A 36-character ASCII string, for instance, encodes as a one-byte
     * length followed by 36 bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TokenResponseS2C> CODEC =
        StreamCodec.of((buf, p) -> buf.writeUtf(p.token), buf -> new TokenResponseS2C(buf.readUtf()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
