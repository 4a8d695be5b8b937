/*
 * Network payload with no fields. The codec writes and reads zero bytes, so only the TYPE id tells
 * it apart from the other empty payloads in this package.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RevokeShareC2S() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RevokeShareC2S> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "revoke_share"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RevokeShareC2S> CODEC =
        StreamCodec.of((buf, p) -> { }, buf -> new RevokeShareC2S());

    /**
     * The same static TYPE comes back for every instance.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
