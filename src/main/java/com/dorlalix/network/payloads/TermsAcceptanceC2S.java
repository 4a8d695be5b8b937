/*
 * Network payload carrying a single activation code string, sent with writeUtf and read back with
 * readUtf.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record TermsAcceptanceC2S(String activationCode) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<TermsAcceptanceC2S> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "terms_acceptance"));

    /**
     * The code passes through unchanged; nothing here checks its form, and its length is bounded
     * only by the default string limit.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TermsAcceptanceC2S> CODEC =
        StreamCodec.of((buf, p) -> buf.writeUtf(p.activationCode), buf -> new TermsAcceptanceC2S(buf.readUtf()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
