/*
 * Network payload carrying a block position and a glow flag. The codec writes the position, then
 * the flag as one boolean byte, and the decoder reads both in that same order, so reordering
 * either side alone corrupts the message.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record DisplayGlowC2S(BlockPos pos, boolean glow) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DisplayGlowC2S> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "display_glow"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DisplayGlowC2S> CODEC = StreamCodec.of(
        (buf, p) -> { buf.writeBlockPos(p.pos); buf.writeBoolean(p.glow); },
        buf -> new DisplayGlowC2S(buf.readBlockPos(), buf.readBoolean())
    );

    /**
     * Returns the one static TYPE shared by all instances.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
