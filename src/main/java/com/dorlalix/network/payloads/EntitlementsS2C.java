/*
 * Network payload with a tier string and a list of entitlement strings. The codec writes the tier,
 * then the list as a var-int count followed by each string. Decoding reads them back in order and
 * yields a new list built by readList.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record EntitlementsS2C(String tier, List<String> entitlements) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<EntitlementsS2C> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "entitlements"));

    /**
     * An empty list costs only its one-byte count.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EntitlementsS2C> CODEC = StreamCodec.of(
        (buf, p) -> { buf.writeUtf(p.tier); buf.writeCollection(p.entitlements, FriendlyByteBuf::writeUtf); },
        buf -> new EntitlementsS2C(buf.readUtf(), buf.readList(FriendlyByteBuf::readUtf))
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
