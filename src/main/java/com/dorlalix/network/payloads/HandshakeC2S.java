/*
 * Network payload carrying a mod version and the OS name, version and architecture as four
 * strings.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record HandshakeC2S(String modVersion, String os, String osVersion, String osArch) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<HandshakeC2S> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "handshake"));

    public static final StreamCodec<RegistryFriendlyByteBuf, HandshakeC2S> CODEC = StreamCodec.of(
        (buf, p) -> {
            // The strings are written in component order. The decoder calls readUtf four times,
            // and Java evaluates constructor arguments left to right, so each value lands back in
            // its own field.
            buf.writeUtf(p.modVersion);
            buf.writeUtf(p.os);
            buf.writeUtf(p.osVersion);
            buf.writeUtf(p.osArch);
        },
        buf -> new HandshakeC2S(buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf())
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
