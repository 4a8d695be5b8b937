/*
 * Holds the mod's server-side singletons in static fields and forwards server lifecycle events to
 * them. init builds them in dependency order. The server-start hook adds the voice relay and
 * starts licensing. Each tick drives the proximity tracker and then the licence manager, and
 * stopping closes the relay.
 */
package com.dorlalix;

import com.dorlalix.config.DorlaLixConfig;
import com.dorlalix.license.LicenseManager;
import com.dorlalix.license.LicenseValidator;
import com.dorlalix.proximity.ProximityTracker;
import com.dorlalix.proximity.StreamerRegistry;
import com.dorlalix.voice.VoiceRelay;

import java.net.SocketException;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The server-side parts, created by init() and on server start. */
public final class DorlaLix {
    public static final Logger LOGGER = LoggerFactory.getLogger(DorlaLixConstants.MOD_ID);

    public static DorlaLixConfig config;
    public static LicenseValidator validator;
    public static LicenseManager license;
    public static StreamerRegistry registry;
    public static ProximityTracker tracker;
    public static VoiceRelay voice;

    private DorlaLix() {
    }

    public static void init() {
        // Config loads first because the validator, licence manager and tracker are all built from
        // its values.
        config = DorlaLixConfig.load();
        validator = new LicenseValidator(config.apiBaseUrl);
        license = new LicenseManager(config.licenseKey);
        registry = new StreamerRegistry();
        tracker = new ProximityTracker(registry, config.proximityRange);
    }

    public static void onServerStarted(MinecraftServer server) {
        try {
            voice = new VoiceRelay(config.voicePort, tracker);
        } catch (SocketException e) {
            // A bind failure leaves voice null. Licensing still starts, and onServerStopping skips
            // the close.
            LOGGER.error("Voice relay could not bind port {}: {}", config.voicePort, e.getMessage());
        }
        license.onServerStarted(server);
    }

    public static void onServerStopping(MinecraftServer server) {
        if (voice != null) voice.close();
    }

    public static void onServerTick(MinecraftServer server) {
        tracker.tick(server);
        license.tick(server);
    }
}
