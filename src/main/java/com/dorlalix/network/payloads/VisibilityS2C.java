/*
 * Network payload with a streamer UUID, the streamer's name, a visibility flag and a list of track
 * types.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record VisibilityS2C(UUID streamerUuid, String streamerName, boolean visible, List<String> trackTypes) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<VisibilityS2C> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "visibility"));

    public static final StreamCodec<RegistryFriendlyByteBuf, VisibilityS2C> CODEC = StreamCodec.of(
        (buf, p) -> {
            // Fields are written as the UUID's two longs, the name string, one boolean byte, and
            // the list as a count plus strings. The decoder's constructor arguments evaluate left
            // to right, so they read back in exactly this order.
            buf.writeUUID(p.streamerUuid);
            buf.writeUtf(p.streamerName);
            buf.writeBoolean(p.visible);
            // An empty track list costs one byte, its zero count.
            buf.writeCollection(p.trackTypes, FriendlyByteBuf::writeUtf);
        },
        buf -> new VisibilityS2C(buf.readUUID(), buf.readUtf(), buf.readBoolean(), buf.readList(FriendlyByteBuf::readUtf))
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
