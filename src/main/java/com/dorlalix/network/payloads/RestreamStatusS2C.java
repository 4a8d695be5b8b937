/*
 * Network payload with an active flag and a message string. It is written as one boolean byte
 * followed by the string and read back in that same order.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RestreamStatusS2C(boolean active, String message) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RestreamStatusS2C> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "restream_status"));

    /**
     * A message longer than the default string limit fails to encode; it is not truncated.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RestreamStatusS2C> CODEC = StreamCodec.of(
        (buf, p) -> { buf.writeBoolean(p.active); buf.writeUtf(p.message); },
        buf -> new RestreamStatusS2C(buf.readBoolean(), buf.readUtf())
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
