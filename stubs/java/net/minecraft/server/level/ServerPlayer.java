// Stand-in for Minecraft's ServerPlayer. An offline-mode UUID from the name; the
// player joins the server's list when made.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;

public class ServerPlayer {
    /** Stand-in only: what this player's client received, each payload after its codec. */
    public final List<CustomPacketPayload> received = new ArrayList<>();
    private final MinecraftServer server;
    private final ServerLevel level;
    private final String name;
    private final UUID uuid;
    private double x, y, z;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, double x, double y, double z) {
        this.server = server;
        this.level = level;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        setPos(x, y, z);
        // The constructor joins the server's player list; in Minecraft the constructor does not,
        // and PlayerList.placeNewPlayer does.
        server.getPlayerList().getPlayers().add(this);
    }

    public UUID getUUID() { return uuid; }

    public Component getName() { return Component.literal(name); }

    public ServerLevel level() { return level; }

    public MinecraftServer getServer() { return server; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public double distanceToSqr(ServerPlayer other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }
}
