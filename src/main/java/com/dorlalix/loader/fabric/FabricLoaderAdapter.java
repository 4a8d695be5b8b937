/*
 * Supplies the loader-specific services the common code needs through Fabric Loader and Fabric
 * networking: the config folder, the Minecraft version, the loader name, and sending payloads to
 * players.
 */
package com.dorlalix.loader.fabric;

import com.dorlalix.loader.DorlaLixLoaderAdapter;

import java.nio.file.Path;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Found through META-INF/services. */
public final class FabricLoaderAdapter implements DorlaLixLoaderAdapter {
    @Override
    public Path getConfigDir() {
        return FabricLoader.getInstance().getConfigDir();
    }

    @Override
    public String getMinecraftVersion() {
        // Uses the installed minecraft mod's friendly version string, or unknown if it is not
        // listed.
        return FabricLoader.getInstance().getModContainer("minecraft")
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString()).orElse("unknown");
    }

    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    @Override
    public boolean canSendToPlayer(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        // True only when the player's client has registered a receiver for this payload type; the
        // gesture relay uses it to skip clients that cannot take the packet.
        return ServerPlayNetworking.canSend(player, type);
    }

    @Override
    public String getLoaderName() {
        return "fabric";
    }
}
