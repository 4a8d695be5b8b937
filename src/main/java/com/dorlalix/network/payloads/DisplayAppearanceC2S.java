/*
 * Carries a display's position and a new brightness from client to server, identified as
 * dorlalix-server:display_appearance.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record DisplayAppearanceC2S(BlockPos pos, int brightness) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DisplayAppearanceC2S> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "display_appearance"));

    /**
     * Writes the position and then the brightness as a VarInt, and reads them back in the same
     * order. A brightness of 0 to 127 takes one byte, and 200 takes two.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DisplayAppearanceC2S> CODEC = StreamCodec.of(
        (buf, p) -> { buf.writeBlockPos(p.pos); buf.writeVarInt(p.brightness); },
        buf -> new DisplayAppearanceC2S(buf.readBlockPos(), buf.readVarInt())
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
