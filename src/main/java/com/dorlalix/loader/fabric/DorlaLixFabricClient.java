/*
 * On the client, registers the payload receivers and sends the server a handshake on every join.
 * The handshake carries the mod version and the operating system's name, version and architecture,
 * read from JVM system properties. The server answers with its version and licence state.
 */
package com.dorlalix.loader.fabric;

import com.dorlalix.DorlaLixConstants;
import com.dorlalix.network.payloads.HandshakeC2S;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

public final class DorlaLixFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        FabricClientNetworkRegistration.register();
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> sender.sendPacket(new HandshakeC2S(
                DorlaLixConstants.MOD_VERSION, System.getProperty("os.name"), System.getProperty("os.version"),
                System.getProperty("os.arch"))));
    }
}
