/*
 * Network payload with a streaming flag and a list of track type strings. The flag is one byte,
 * then the list goes out as a var-int count followed by each string. The decoder reads the flag
 * first and then the list.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record StreamUpdateC2S(boolean streaming, List<String> trackTypes) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<StreamUpdateC2S> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "stream_update"));

    /**
     * A list of two entries becomes a count of 2 followed by two length-prefixed strings.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StreamUpdateC2S> CODEC = StreamCodec.of(
        (buf, p) -> { buf.writeBoolean(p.streaming); buf.writeCollection(p.trackTypes, FriendlyByteBuf::writeUtf); },
        buf -> new StreamUpdateC2S(buf.readBoolean(), buf.readList(FriendlyByteBuf::readUtf))
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
