/*
 * Shared code reaches loader-specific services (config directory, game version, loader name,
 * payload sending to players) through one ServiceLoader provider held in INSTANCE.
 */
package com.dorlalix.loader;

import java.nio.file.Path;
import java.util.ServiceLoader;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public interface DorlaLixLoaderAdapter {
    /**
     * With no provider, interface initialization fails on this IllegalStateException; with
     * several, findFirst picks one.
     */
    DorlaLixLoaderAdapter INSTANCE = ServiceLoader.load(
            DorlaLixLoaderAdapter.class,
            DorlaLixLoaderAdapter.class.getClassLoader()
    ).findFirst().orElseThrow(() -> new IllegalStateException("No DorlaLixLoaderAdapter found"));

    Path getConfigDir();

    String getMinecraftVersion();

    void sendToPlayer(ServerPlayer player, CustomPacketPayload payload);

    boolean canSendToPlayer(ServerPlayer player, CustomPacketPayload.Type<?> type);

    String getLoaderName();
}
