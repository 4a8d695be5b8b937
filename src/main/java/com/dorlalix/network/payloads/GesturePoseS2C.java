/*
 * Relays one player's gesture pose from the server to other clients. It puts the player's UUID
 * ahead of the same seven bytes the client-to-server pose uses, making each message 16 + 7 = 23
 * bytes.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Gesture pose relay from server → clients.
 * Carries a player's gesture pose for other clients to apply.
 */
public record GesturePoseS2C(
    UUID playerUuid,
    byte flags,
    byte rightArmRaise,
    byte rightArmForward,
    byte leftArmRaise,
    byte leftArmForward,
    byte headYaw,
    byte headPitch
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<GesturePoseS2C> TYPE =
        new CustomPacketPayload.Type<>(
            DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "gesture_pose_relay"));

    public static final StreamCodec<RegistryFriendlyByteBuf, GesturePoseS2C> CODEC = StreamCodec.of(
        (buf, p) -> {
            // The UUID goes first so that receivers know whose pose follows, and the reader takes
            // it first to match.
            buf.writeUUID(p.playerUuid);
            // The reader hands these bytes to the constructor by position, so this write order
            // must mirror the record's component order.
            buf.writeByte(p.flags);
            buf.writeByte(p.rightArmRaise);
            buf.writeByte(p.rightArmForward);
            buf.writeByte(p.leftArmRaise);
            buf.writeByte(p.leftArmForward);
            buf.writeByte(p.headYaw);
            buf.writeByte(p.headPitch);
        },
        buf -> new GesturePoseS2C(
            buf.readUUID(),
            buf.readByte(), buf.readByte(), buf.readByte(), buf.readByte(),
            buf.readByte(), buf.readByte(), buf.readByte()
        )
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
