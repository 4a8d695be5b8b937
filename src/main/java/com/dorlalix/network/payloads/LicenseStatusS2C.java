/*
 * Network payload with a validity flag and a state string. Here the boolean is written first and
 * the string second, and the decoder mirrors that order.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record LicenseStatusS2C(boolean valid, String state) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<LicenseStatusS2C> TYPE =
        new CustomPacketPayload.Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "license_status"));

    /**
     * Bytes on the wire: one boolean byte, then a var-int length and the UTF-8 text.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LicenseStatusS2C> CODEC = StreamCodec.of(
        (buf, p) -> { buf.writeBoolean(p.valid); buf.writeUtf(p.state); },
        buf -> new LicenseStatusS2C(buf.readBoolean(), buf.readUtf())
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
