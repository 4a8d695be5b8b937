/*
 * Network payload carrying one port number as a var-int.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record VoiceConnectS2C(int port) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<VoiceConnectS2C> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "voice_connect_response"));

    /**
     * A port such as 40000 takes three bytes as a var-int, and any port below 128 takes one.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VoiceConnectS2C> CODEC =
        StreamCodec.of((buf, p) -> buf.writeVarInt(p.port), buf -> new VoiceConnectS2C(buf.readVarInt()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
