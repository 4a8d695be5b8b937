/*
 * Sends a client's gesture pose to the server as seven signed bytes: a flags byte, then the
 * right-arm, left-arm and head values. Each value is packed into one byte, so a pose always costs
 * exactly seven bytes on the wire.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Gesture pose update from client → server.
 */
public record GesturePoseC2S(
    byte  flags,
    byte  rightArmRaise,
    byte  rightArmForward,
    byte  leftArmRaise,
    byte  leftArmForward,
    byte  headYaw,
    byte  headPitch
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<GesturePoseC2S> TYPE =
        new CustomPacketPayload.Type<>(
            DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "gesture_pose"));

    /**
     * The writer and the reader both follow the record's declaration order. The reader passes the
     * bytes to the constructor by position, so reordering the components without changing the
     * writer would silently swap values.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GesturePoseC2S> CODEC = StreamCodec.of(
        (buf, p) -> {
            buf.writeByte(p.flags);
            buf.writeByte(p.rightArmRaise);
            buf.writeByte(p.rightArmForward);
            buf.writeByte(p.leftArmRaise);
            buf.writeByte(p.leftArmForward);
            buf.writeByte(p.headYaw);
            buf.writeByte(p.headPitch);
        },
        buf -> new GesturePoseC2S(
            buf.readByte(), buf.readByte(), buf.readByte(),
            buf.readByte(), buf.readByte(), buf.readByte(), buf.readByte()
        )
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
