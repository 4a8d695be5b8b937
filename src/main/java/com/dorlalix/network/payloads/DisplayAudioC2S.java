/*
 * Carries a display block's position, audio volume and audio range from client to server. The
 * stream codec is built from the private write and read methods, which encode and decode the three
 * fields in a fixed order.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Audio settings for a display block, client → server.
 */
public record DisplayAudioC2S(BlockPos pos, int audioVolume, int audioRange) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DisplayAudioC2S> TYPE =
            new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "display_audio"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DisplayAudioC2S> CODEC = StreamCodec.of(
            DisplayAudioC2S::write,
            DisplayAudioC2S::read);

    /**
     * The field order here must match read below: position, then volume, then range. Swapping
     * either side would put each int into the other field.
     */
    private static void write(RegistryFriendlyByteBuf buf, DisplayAudioC2S payload) {
        buf.writeBlockPos(payload.pos);
        // Var-ints keep small values short on the wire. A negative value still encodes, but takes
        // the full five bytes.
        buf.writeVarInt(payload.audioVolume);
        buf.writeVarInt(payload.audioRange);
    }

    private static DisplayAudioC2S read(RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        int audioVolume = buf.readVarInt();
        int audioRange = buf.readVarInt();
        return new DisplayAudioC2S(pos, audioVolume, audioRange);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
