/*
 * Network payload with no fields. The codec writes zero bytes and reads none, so only its TYPE id
 * distinguishes it.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record VoiceConnectC2S() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<VoiceConnectC2S> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "voice_connect"));

    /**
     * Decoding always yields a new instance that equals every other, since there are no
     * components.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VoiceConnectC2S> CODEC =
        StreamCodec.of((buf, p) -> { }, buf -> new VoiceConnectC2S());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
