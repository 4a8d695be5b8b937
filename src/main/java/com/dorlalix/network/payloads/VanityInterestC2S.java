/*
 * Network payload with no fields. Its codec writes and reads nothing, so the message carries only
 * its id.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record VanityInterestC2S() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<VanityInterestC2S> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "vanity_interest"));

    /**
     * Each decode creates a new instance, and all instances are equal because the record has no
     * components.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VanityInterestC2S> CODEC =
        StreamCodec.of((buf, p) -> { }, buf -> new VanityInterestC2S());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
