/*
 * Network payload with a success flag and a message string. The flag is written first as one byte,
 * then the string, and the decoder reads them in that order.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record VanityClaimResultS2C(boolean success, String message) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<VanityClaimResultS2C> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "vanity_claim_result"));

    /**
     * Changing the field order on one side alone would make the decoder misread the stream.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VanityClaimResultS2C> CODEC = StreamCodec.of(
        (buf, p) -> { buf.writeBoolean(p.success); buf.writeUtf(p.message); },
        buf -> new VanityClaimResultS2C(buf.readBoolean(), buf.readUtf())
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
