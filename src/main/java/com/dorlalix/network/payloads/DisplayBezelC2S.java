/*
 * Network payload pairing a block position with an int bezel color. CODEC writes the position,
 * then the color as a fixed four-byte int, and the decoder must read them back in that same order.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record DisplayBezelC2S(BlockPos pos, int bezelColor) implements CustomPacketPayload {
    /**
     * Shared channel id; type() returns it, so every instance reports the same id.
     */
    public static final CustomPacketPayload.Type<DisplayBezelC2S> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "display_bezel"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DisplayBezelC2S> CODEC = StreamCodec.of(
        (buf, p) -> { buf.writeBlockPos(p.pos); buf.writeInt(p.bezelColor); },
        buf -> new DisplayBezelC2S(buf.readBlockPos(), buf.readInt())
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
