/*
 * Network payload with no fields. The codec writes and reads nothing, so the message consists of
 * its id alone.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record YoutubeInterestC2S() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<YoutubeInterestC2S> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "youtube_interest"));

    /**
     * Each decode returns a new instance; all instances are equal because the record has no
     * components.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, YoutubeInterestC2S> CODEC =
        StreamCodec.of((buf, p) -> { }, buf -> new YoutubeInterestC2S());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
