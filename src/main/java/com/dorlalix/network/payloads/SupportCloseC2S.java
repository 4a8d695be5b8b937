/*
 * Network payload with no fields. The encoder writes zero bytes and the decoder reads none, so
 * receiving it conveys only its type.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SupportCloseC2S() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SupportCloseC2S> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "support_close"));

    /**
     * Every decoded instance equals every other one, because the record has no components.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SupportCloseC2S> CODEC =
        StreamCodec.of((buf, p) -> { }, buf -> new SupportCloseC2S());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
