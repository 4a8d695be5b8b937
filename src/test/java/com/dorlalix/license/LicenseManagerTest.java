package com.dorlalix.license;

import static example.ExampleHost.last;
import static example.ExampleHost.send;
import static org.junit.jupiter.api.Assertions.*;

import com.dorlalix.DorlaLix;
import com.dorlalix.network.payloads.*;

import example.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class LicenseManagerTest {
    @Test
    void heartbeatTelemetryAndSessionFlushAgainstARefusingBackend() throws Exception {
        // Touching MOD_MENU makes ExampleHost's static block run first; that block writes the
        // default config this test saves here and restores at the end.
        assertNotNull(ExampleHost.MOD_MENU);
        Path config = FabricLoader.getInstance().getConfigDir().resolve("dorlalix.json");
        String defaults = Files.readString(config);
        try (ScriptedBackend backend = new ScriptedBackend()) {
            Files.writeString(config, "{\"apiBaseUrl\":\"" + backend.url() + "\",\"licenseKey\":\"refused-key\",\"serverId\":\"srv\"}");
            // Re-reads the config, so the mod now uses this backend, key and server id.
            DorlaLix.init();
            // The validate answer mixes in odd entries: a number and an array among the
            // entitlements, and a bare 7 among the resolutions. The hub must still show "hd, 1"
            // and the DENIED resolution.
            backend.answer("/validate", 200, "{\"valid\":false,\"state\":\"EXPIRED\",\"tier\":\"free\",\"entitlements\":[\"hd\",1,[]],\"trialMinutesRemaining\":5,"
                    + "\"trialMinutesTotal\":60,\"extensionResolutions\":[{\"status\":\"DENIED\",\"providerMessage\":\"no\"},{\"grantedMinutes\":1},7]}");
            backend.answer("/sessions/report", 429, "{\"error\":\"slow_down\",\"retryAfter\":1}");
            backend.answer("/shader-usage", 401, "{\"error\":\"invalid_license\"}");
            ExampleHost host = new ExampleHost();
            ServerPlayer lee = host.join("Lee", 0);
            send(lee, new HandshakeC2S("1.0.0", "Linux", "6.1", "amd64"), new StreamUpdateC2S(true, List.of("screen")),
                    new SupportClickC2S(), new SupportCloseC2S(), new YoutubeInterestC2S(), new VanityInterestC2S(),
                    new StreamUpdateC2S(false, List.of()), new ShaderEnvC2S("1.7", "", true), new ShaderTelemetryC2S("pack", true, false, true));
            // Ticks until the trial status has reached the player and the shader report has been
            // posted.
            host.tickUntil(() -> last(lee, TrialStatusS2C.class) != null && !backend.requests("/shader-usage").isEmpty());
            assertTrue(ExampleHost.renderHub().containsAll(List.of("Licence: EXPIRED (not valid)", "Tier: free [hd, 1]",
                    "Trial: 5.0 of 60.0 minutes left", "Extension request: DENIED no")));
            String shader = backend.requests("/shader-usage").get(0);
            assertTrue(shader.contains("\"shaderPack\":\"pack\",\"iris\":true,\"streaming\":false,\"viewing\":false,\"essential\":true,\"irisVersion\":\"1.7\",\"screenDrawn\":true}"), shader);

            // 1200 ticks, one minute at 20 ticks per second, bring the session flush due.
            for (int i = 0; i < 1200; i++) host.server.tickServer();
            host.tickUntil(() -> backend.requests("/sessions/report").size() == 1);
            String report = backend.requests("/sessions/report").get(0);
            for (String type : List.of("join", "stream_start", "support_click", "support_close", "youtube_interest", "vanity_interest", "stream_stop")) {
                assertTrue(report.contains("\"type\":\"" + type + "\""), type);
            }
            assertTrue(report.contains("\"kinds\":[\"screen\"]") && report.contains("\"os\":\"Linux\",\"osVersion\":\"6.1\""), report);
            // The 429 postpones the flush by its 1 s (20 ticks) and keeps the events; this answer syncs them all.
            backend.answer("/sessions/report", 200, "{}");
            host.tickUntil(() -> backend.requests("/sessions/report").size() == 2);
            // The retried report carries the same events, byte for byte.
            assertEquals(report, backend.requests("/sessions/report").get(1));
            Thread.sleep(300); // lets the ack arrive; the next tick applies it
            // 6000 ticks, five minutes at 20 per second, bring the next validation; with every
            // event acknowledged, no third report may be sent.
            for (int i = 0; i < 6000; i++) host.server.tickServer();
            host.tickUntil(() -> backend.requests("/validate").size() == 2);
            assertEquals(2, backend.requests("/sessions/report").size());
            // The heartbeat carries the current counts: Lee is still online but no longer
            // streaming.
            assertTrue(backend.requests("/validate").get(1).contains("\"activeStreamers\":0,\"totalPlayers\":1"));
            host.leave(lee);
        } finally {
            Files.writeString(config, defaults);
            DorlaLix.init();
        }
    }
}
