/*
 * Network payload naming a track id for the display at a block position. The position is written
 * first and the id second, as a length-prefixed UTF-8 string, and the decoder reads them back in
 * that order.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record DisplayStreamingC2S(BlockPos pos, String trackId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DisplayStreamingC2S> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "display_streaming"));

    /**
     * writeUtf and readUtf both apply the default string length limit, so a longer id fails in
     * either direction.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DisplayStreamingC2S> CODEC = StreamCodec.of(
        (buf, p) -> { buf.writeBlockPos(p.pos); buf.writeUtf(p.trackId); },
        buf -> new DisplayStreamingC2S(buf.readBlockPos(), buf.readUtf())
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
