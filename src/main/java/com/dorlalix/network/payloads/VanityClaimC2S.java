/*
 * Network payload carrying one requested name string, encoded with writeUtf and decoded with
 * readUtf.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record VanityClaimC2S(String name) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<VanityClaimC2S> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "vanity_claim"));

    /**
     * The name is sent as given, with no trimming or case change, within the default string length
     * limit.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VanityClaimC2S> CODEC =
        StreamCodec.of((buf, p) -> buf.writeUtf(p.name), buf -> new VanityClaimC2S(buf.readUtf()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
