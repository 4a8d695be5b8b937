/*
 * Network payload holding a list of viewer strings, sent as a var-int count followed by each
 * string as length-prefixed UTF-8.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ViewersS2C(List<String> viewers) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ViewersS2C> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "viewers"));

    /**
     * Three viewers encode as a one-byte count of 3 followed by three strings; the decoder builds
     * a fresh list from readList.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ViewersS2C> CODEC =
        StreamCodec.of((buf, p) -> buf.writeCollection(p.viewers, FriendlyByteBuf::writeUtf), buf -> new ViewersS2C(buf.readList(FriendlyByteBuf::readUtf)));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
