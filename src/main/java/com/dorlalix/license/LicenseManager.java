/*
 * Keeps the server's licence key and its last known state, calls the backend through
 * DorlaLix.validator, and pushes the state to players as payloads. Validation runs on server
 * start, after each accepted activation or trial, and every VALIDATE_TICKS ticks. Queued session
 * events are flushed every REPORT_TICKS ticks.
 */
package com.dorlalix.license;

import static com.dorlalix.network.DorlaLixNetworking.send;

import com.dorlalix.DorlaLix;
import com.dorlalix.DorlaLixConstants;
import com.dorlalix.network.payloads.EntitlementsS2C;
import com.dorlalix.network.payloads.ExtensionRequestResultS2C;
import com.dorlalix.network.payloads.LicenseStatusS2C;
import com.dorlalix.network.payloads.TrialStatusS2C;
import com.dorlalix.session.SessionEvent;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Licence key and state, validate heartbeat, session-event flush; backend results are applied on the server thread. */
public final class LicenseManager {
    /**
     * 6000 ticks is five minutes and 1200 ticks is one minute, at the 20 ticks per second that
     * retryAt also assumes.
     */
    private static final int VALIDATE_TICKS = 6000;
    private static final int REPORT_TICKS = 1200;

    private final List<SessionEvent> events = new ArrayList<>();
    private String key;
    private boolean valid;
    private String state = "UNLICENSED";
    private String tier;
    private List<String> entitlements = List.of();
    private Double trialMinutesRemaining;
    private Double trialMinutesTotal;
    private long ticks;
    private long nextValidate = VALIDATE_TICKS;
    private long nextReport = REPORT_TICKS;

    public LicenseManager(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }

    public void onServerStarted(MinecraftServer server) {
        DorlaLix.validator.checkForUpdates(DorlaLixConstants.MOD_VERSION, DorlaLixConstants.MINECRAFT_VERSION)
                .whenComplete((check, e) -> {
                    if (e != null) DorlaLix.LOGGER.warn("Update check failed: {}", unwrap(e).getMessage());
                    else DorlaLix.LOGGER.info("Update check: latest {}, update required: {}", check.latestVersion(), check.updateRequired());
                });
        // Validation does not wait for the update check, which only logs its outcome.
        validate(server);
    }

    public void tick(MinecraftServer server) {
        ticks++;
        if (ticks >= nextValidate) {
            // The next time is set before the call, so a failed call that keeps the schedule
            // retries one full interval later.
            nextValidate = ticks + VALIDATE_TICKS;
            validate(server);
        }
        if (ticks >= nextReport) {
            nextReport = ticks + REPORT_TICKS;
            report(server);
        }
    }

    public void queue(SessionEvent.Type type, ServerPlayer player, List<String> kinds, String os, String osVersion, String osArch) {
        // Each event gets a random ID, which report matches against the backend's synced list, and
        // an ISO-8601 timestamp from Instant.toString.
        events.add(new SessionEvent(UUID.randomUUID().toString(), Instant.now().toString(), type, player.getUUID().toString(),
                player.getName().getString(), kinds, os, osVersion, osArch, null, null));
    }

    public void sendState(ServerPlayer player) {
        send(player, new LicenseStatusS2C(valid, state));
        // A missing tier is sent as an empty string. Trial minutes are sent only once the backend
        // has reported them, with a missing total sent as 0.
        send(player, new EntitlementsS2C(tier != null ? tier : "", entitlements));
        if (trialMinutesRemaining != null) {
            send(player, new TrialStatusS2C(trialMinutesRemaining, trialMinutesTotal != null ? trialMinutesTotal : 0));
        }
    }

    /** Activates the code, or starts a trial when it is empty; the key obtained is saved in the config. */
    public void acceptTerms(String code, ServerPlayer player) {
        MinecraftServer server = player.getServer();
        String serverId = DorlaLix.config.serverId;
        String uuid = player.getUUID().toString();
        // Both backend calls are reduced to just the licence key, so the completion below handles
        // either path the same way.
        CompletableFuture<String> newKey = code.isEmpty()
                ? DorlaLix.validator.provisionTrial(serverId, DorlaLix.config.serverName, DorlaLixConstants.MOD_VERSION, uuid)
                        .thenApply(LicenseValidator.TrialResponse::licenseKey)
                : DorlaLix.validator.activate(code, serverId, uuid, player.getName().getString())
                        .thenApply(LicenseValidator.ActivateResponse::licenseKey);
        // On failure, the error message goes out in the state field of a not-valid status, and
        // only to the requesting player.
        newKey.whenComplete((k, e) -> server.execute(() -> {
            if (e != null) {
                send(player, new LicenseStatusS2C(false, unwrap(e).getMessage()));
                return;
            }
            key = k;
            DorlaLix.config.licenseKey = k;
            DorlaLix.config.save();
            validate(server);
        }));
    }

    private void validate(MinecraftServer server) {
        // Without a key nothing is sent to the backend and the stored state stays as it is, which
        // is UNLICENSED at first.
        if (key == null) return;
        DorlaLix.validator.validate(key, DorlaLix.config.serverId, DorlaLixConstants.MOD_VERSION,
                        DorlaLix.tracker.getStreamersWithViewersCount(), server.getPlayerList().getPlayerCount())
                .whenComplete((r, e) -> server.execute(() -> {
                    if (e != null) {
                        nextValidate = retryAt(e, "Licence validation", nextValidate);
                        return;
                    }
                    valid = r.valid();
                    state = r.state();
                    tier = r.tier();
                    entitlements = r.entitlements();
                    minutes(r.trialMinutesRemaining(), r.trialMinutesTotal());
                    // Every online player receives the new state, followed by one
                    // ExtensionRequestResultS2C for each resolution in this response.
                    for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                        sendState(player);
                        for (LicenseValidator.ExtensionResolution res : r.extensionResolutions()) {
                            String message = res.providerMessage() != null ? res.providerMessage() : "";
                            send(player, new ExtensionRequestResultS2C(res.status(), message));
                        }
                    }
                }));
    }

    private void report(MinecraftServer server) {
        if (key == null || events.isEmpty()) return;
        // A copy is sent, so events queued while the call is in flight stay in the list. On
        // success only the events whose IDs the backend lists as synced are removed, and the rest
        // go out again in the next report.
        DorlaLix.validator.reportSessions(key, List.copyOf(events)).whenComplete((ack, e) -> server.execute(() -> {
            if (e != null) {
                nextReport = retryAt(e, "Session report", nextReport);
                return;
            }
            events.removeIf(ev -> ack.synced().contains(ev.id()));
            if (ack.state() != null) state = ack.state();
            minutes(ack.trialMinutesRemaining(), ack.trialMinutesTotal());
        }));
    }

    private void minutes(Double remaining, Double total) {
        // A null remaining count leaves both trial values untouched. Otherwise both are replaced,
        // including the total even when it is null.
        if (remaining == null) return;
        trialMinutesRemaining = remaining;
        trialMinutesTotal = total;
    }

    // A 429 postpones the call by the backend's delay; other failures keep the schedule and the last state.
    private long retryAt(Throwable e, String call, long scheduled) {
        Throwable cause = unwrap(e);
        DorlaLix.LOGGER.warn("{} failed: {}", call, cause.getMessage());
        // For example, a 30-second delay at tick 10000 gives 10000 + 30 × 20 = 10600.
        return cause instanceof RateLimitedException limited ? ticks + limited.retryAfterSeconds() * 20 : scheduled;
    }

    private static Throwable unwrap(Throwable e) {
        // Failures seen by a dependent stage arrive wrapped in CompletionException, so the cause
        // is taken to log and report the backend's own message.
        return e instanceof CompletionException && e.getCause() != null ? e.getCause() : e;
    }
}
