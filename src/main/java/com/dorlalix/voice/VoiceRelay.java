/*
 * Relays voice datagrams over UDP. A daemon thread receives each packet, maps its leading 16-byte
 * token to a player through owners, and records that player's source address. It then forwards the
 * rest, prefixed with the sender's UUID and position, to the recipients the tracker returns.
 * issueToken and revoke keep tokens and owners in step. A recipient gets audio only after its own
 * first valid packet has stored an address.
 */
package com.dorlalix.voice;

import com.dorlalix.DorlaLix;
import com.dorlalix.proximity.ProximityTracker;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** UDP relay: in, a 16-byte token then audio; out, to nearby known addresses, sender UUID + position + audio. */
public final class VoiceRelay implements AutoCloseable {
    private final DatagramSocket socket;
    private final ProximityTracker tracker;
    /**
     * Kept as the inverse of owners by issueToken and revoke.
     */
    private final Map<UUID, UUID> tokens = new ConcurrentHashMap<>(); // player → token
    private final Map<UUID, UUID> owners = new ConcurrentHashMap<>(); // token → player
    private final Map<UUID, SocketAddress> addresses = new ConcurrentHashMap<>();

    public VoiceRelay(int port, ProximityTracker tracker) throws SocketException {
        this.socket = new DatagramSocket(port);
        this.tracker = tracker;
        Thread thread = new Thread(this::run, "DorlaLix-Voice");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public String issueToken(UUID player) {
        // Repeated calls return the same token until revoke removes it.
        UUID token = tokens.computeIfAbsent(player, p -> UUID.randomUUID());
        owners.put(token, player);
        return token.toString();
    }

    public void revoke(UUID player) {
        UUID token = tokens.remove(player);
        if (token != null) owners.remove(token);
        addresses.remove(player);
    }

    private void run() {
        // This buffer is reused for every receive; datagrams longer than 4096 bytes are truncated
        // to fit.
        byte[] buffer = new byte[4096];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                ByteBuffer in = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
                if (in.remaining() < 16) continue;
                // Two big-endian longs rebuild the token; packets with unknown tokens are dropped.
                UUID sender = owners.get(new UUID(in.getLong(), in.getLong()));
                if (sender == null) continue;
                addresses.put(sender, packet.getSocketAddress());
                float[] pos = tracker.voicePosition(sender);
                if (pos == null) continue;
                // The header is 16 UUID bytes plus 12 bytes for three floats, so a 200-byte
                // datagram carrying 184 audio bytes becomes 212 bytes.
                ByteBuffer out = ByteBuffer.allocate(28 + in.remaining())
                        .putLong(sender.getMostSignificantBits()).putLong(sender.getLeastSignificantBits())
                        .putFloat(pos[0]).putFloat(pos[1]).putFloat(pos[2]).put(in);
                for (UUID recipient : tracker.voiceStreamBoundRecipients(sender)) {
                    SocketAddress address = addresses.get(recipient);
                    if (address != null) socket.send(new DatagramPacket(out.array(), out.capacity(), address));
                }
            } catch (IOException e) {
                // close() makes receive throw, and the isClosed check silences that and ends the
                // loop. A single failed send skips the remaining recipients for that packet.
                if (!socket.isClosed()) DorlaLix.LOGGER.warn("Voice relay: {}", e.getMessage());
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
