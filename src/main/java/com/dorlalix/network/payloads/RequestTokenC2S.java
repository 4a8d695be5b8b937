/*
 * Empty network payload. The codec neither writes nor reads any bytes, so only its TYPE id
 * distinguishes it.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RequestTokenC2S() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RequestTokenC2S> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "request_token"));

    /**
     * Decoding always yields a new instance, and all instances are equal because the record has no
     * components.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestTokenC2S> CODEC =
        StreamCodec.of((buf, p) -> { }, buf -> new RequestTokenC2S());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
