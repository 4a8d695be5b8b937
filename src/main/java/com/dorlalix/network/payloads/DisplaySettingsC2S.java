/*
 * Network payload with a block position, a width and a height. The codec writes all three and
 * reads them back in the same order.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record DisplaySettingsC2S(BlockPos pos, int width, int height) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DisplaySettingsC2S> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "display_settings"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DisplaySettingsC2S> CODEC = StreamCodec.of(
        (buf, p) -> {
            buf.writeBlockPos(p.pos);
            // Width and height are var-ints: a small positive value such as 16 takes one byte,
            // while any negative value takes five.
            buf.writeVarInt(p.width);
            buf.writeVarInt(p.height);
        },
        buf -> new DisplaySettingsC2S(buf.readBlockPos(), buf.readVarInt(), buf.readVarInt())
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
