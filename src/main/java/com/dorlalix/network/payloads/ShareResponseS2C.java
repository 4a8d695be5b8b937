/*
 * Network payload carrying one code string. CODEC writes it with writeUtf and rebuilds the record
 * from readUtf.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ShareResponseS2C(String code) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ShareResponseS2C> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "share_response"));

    /**
     * A five-character ASCII code takes six bytes: a one-byte length, then five bytes of text.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShareResponseS2C> CODEC =
        StreamCodec.of((buf, p) -> buf.writeUtf(p.code), buf -> new ShareResponseS2C(buf.readUtf()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
