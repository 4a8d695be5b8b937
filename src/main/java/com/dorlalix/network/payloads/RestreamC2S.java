/*
 * Network payload carrying one target URL string, encoded as a length-prefixed UTF-8 string and
 * decoded back with readUtf.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RestreamC2S(String targetUrl) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RestreamC2S> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "restream"));

    /**
     * No URL parsing or checking happens here; the text goes over the wire exactly as given, up to
     * the default string length limit.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RestreamC2S> CODEC =
        StreamCodec.of((buf, p) -> buf.writeUtf(p.targetUrl), buf -> new RestreamC2S(buf.readUtf()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
