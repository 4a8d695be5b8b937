/*
 * Network payload with remaining and total minutes as doubles. They are written as two fixed
 * eight-byte values, remaining first, and read back in that order.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record TrialStatusS2C(double minutesRemaining, double minutesTotal) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<TrialStatusS2C> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "trial_status"));

    /**
     * Doubles keep fractions exactly, so 12.5 minutes left of 60 arrives as 12.5 and 60.0.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TrialStatusS2C> CODEC = StreamCodec.of(
        (buf, p) -> { buf.writeDouble(p.minutesRemaining); buf.writeDouble(p.minutesTotal); },
        buf -> new TrialStatusS2C(buf.readDouble(), buf.readDouble())
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
