/*
 * Sends license, session and usage requests to an HTTP backend and maps its JSON replies into
 * immutable records, each delivered through a CompletableFuture. Every POST goes through
 * executePost, which serializes the body with Gson, adds an optional bearer token and turns HTTP
 * 400 or above into exceptional completion, using RateLimitedException for 429. Only
 * checkForUpdates issues a GET, on its own path. Replies are read leniently: absent or JSON-null
 * optional fields become null, false, 0.0 or an empty list, while a few required fields fail the
 * future when missing. provisionTrial and activate send no token, while validate, reportSessions,
 * requestExtension and reportShaderUsage pass their licenseKey argument as the bearer token.
 */
package com.dorlalix.license;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorlalix.DorlaLix;
import com.dorlalix.DorlaLixConstants;
import com.dorlalix.session.SessionEvent;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;

/**
 * Holds only final fields set at construction, so calls share the HTTP client and Gson instance
 * but no per-request state.
 */
public class LicenseValidator {

    /**
     * Request paths all begin with a slash and are appended to this value as-is, so a base ending
     * in a slash would yield a double slash in every URI.
     */
    private final String apiBaseUrl;
    /**
     * Shared by every request. Its 10 second connect timeout sits under the per-request limits of
     * 30 seconds for POST and 15 seconds for the update check.
     */
    private final HttpClient httpClient;
    private final Gson gson = new GsonBuilder().create();

    public LicenseValidator(String apiBaseUrl) {
        this.apiBaseUrl = apiBaseUrl;
        this.httpClient = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(10))
                .executor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "DorlaLix-HTTP");
                    // Daemon threads let the JVM exit while requests are still in flight. The
                    // cached pool creates threads as concurrent requests need them and reuses idle
                    // ones.
                    t.setDaemon(true);
                    return t;
                }))
                .build();
    }

    // --- Response records ---

    public record TrialResponse(
        String licenseKey,
        double credit,
        boolean expiresWhenExhausted,
        Double trialMinutesRemaining,
        Double trialMinutesTotal,
        String serverId,
        String state,
        String expiresAt
    ) {}

    /**
     * Both fields are read unconditionally in activate, so a reply missing either one fails the
     * future.
     */
    public record ActivateResponse(String licenseKey, String expiresAt) {}

    // entitlements is populated from the response's `entitlements[]`.
    public record ValidateResponse(
        boolean valid,
        String state,
        String expiresAt,
        String graceEnds,
        boolean updateRequired,
        String minVersion,
        String latestVersion,
        String releaseUrl,
        String tier,
        List<String> entitlements,
        // Trial minutes snapshot; null when the response omits them.
        Double trialMinutesRemaining,
        Double trialMinutesTotal,
        // Settled extension requests reported in this response. Empty when none.
        List<ExtensionResolution> extensionResolutions,
        // Whether an extension request is still pending; null when the
        // response omits the field.
        Boolean extensionRequestPending
    ) {}

    /**
     * Every field is optional in the reply: the strings fall back to null and updateRequired to
     * false.
     */
    public record CheckResponse(
        String latestVersion,
        String releaseUrl,
        String minVersion,
        boolean updateRequired
    ) {}

    /**
     * synced lists the event ids the backend confirmed; reportSessions decides whether that is the
     * reply's own list or the whole submitted batch.
     */
    public record ReportAck(
        List<String> synced,
        String state,
        // Trial minutes snapshot; null when the response omits them.
        Double trialMinutesRemaining,
        Double trialMinutesTotal,
        // Settled extension requests reported in this response. Empty when none.
        List<ExtensionResolution> extensionResolutions
    ) {}

    // Outcome of an extension request. status is "SENT", "PENDING" (a request
    // is already pending), "NOT_ELIGIBLE", or "ERROR".
    public record ExtensionRequestResult(String status, String message) {}

    // One settled extension request reported by the backend.
    public record ExtensionResolution(
        String status, Double grantedMinutes, String providerMessage, String resolverName
    ) {}

    // Reads an optional number; null when the key is absent or JSON null.
    private static Double optDouble(JsonObject obj, String key) {
        // A present but non-numeric primitive makes getAsDouble throw. That exception fails the
        // future in provisionTrial and validate, but is swallowed by the catch blocks in
        // parseExtensionResolutions and reportSessions.
        return (obj.has(key) && !obj.get(key).isJsonNull()) ? obj.get(key).getAsDouble() : null;
    }

    // Extracts the settled extension requests from a validate or session-report
    // response. Returns an empty list when the field is absent.
    private static List<ExtensionResolution> parseExtensionResolutions(JsonObject obj) {
        // Collects into a fresh mutable list so that entries parsed before an exception survive
        // the catch below.
        List<ExtensionResolution> out = new ArrayList<>();
        try {
            if (obj.has("extensionResolutions") && obj.get("extensionResolutions").isJsonArray()) {
                for (JsonElement el : obj.getAsJsonArray("extensionResolutions")) {
                    // Non-object array entries are skipped rather than failing the whole list.
                    if (el == null || !el.isJsonObject()) continue;
                    JsonObject r = el.getAsJsonObject();
                    String status = (r.has("status") && !r.get("status").isJsonNull())
                        ? r.get("status").getAsString() : null;
                    // Entries without a status are dropped. For example, [{"status":"A"}, 5,
                    // {"grantedMinutes":10}] yields one resolution with status "A" and null
                    // minutes, message and resolver.
                    if (status == null) continue;
                    out.add(new ExtensionResolution(
                        status,
                        optDouble(r, "grantedMinutes"),
                        (r.has("providerMessage") && !r.get("providerMessage").isJsonNull())
                            ? r.get("providerMessage").getAsString() : null,
                        (r.has("resolverName") && !r.get("resolverName").isJsonNull())
                            ? r.get("resolverName").getAsString() : null));
                }
            }
        } catch (Exception ignored) {
            // Malformed data is ignored; whatever was parsed so far is kept.
        }
        // Never returns null: absent field, wrong type or malformed data all give an empty or
        // partial list.
        return out;
    }

    // Extracts `entitlements[]` from the validate response; empty when the field is absent.
    private static List<String> parseEntitlements(JsonObject obj) {
        // Unlike parseExtensionResolutions, there is no catch here, but getAsString on a primitive
        // does not throw.
        List<String> out = new ArrayList<>();
        if (obj.has("entitlements") && obj.get("entitlements").isJsonArray()) {
            for (JsonElement el : obj.getAsJsonArray("entitlements")) {
                // Numbers and booleans are kept as their string form; nested objects, arrays and
                // JSON nulls are skipped.
                if (el != null && el.isJsonPrimitive()) out.add(el.getAsString());
            }
        }
        return out;
    }

    // --- Public API methods ---

    public CompletableFuture<TrialResponse> provisionTrial(
            String serverId, String serverName, String modVersion, String playerUuid) {
        // The game version and loader come from constants, not from the caller.
        JsonObject body = new JsonObject();
        body.addProperty("serverId", serverId);
        body.addProperty("serverName", serverName);
        body.addProperty("minecraftVersion", DorlaLixConstants.MINECRAFT_VERSION);
        body.addProperty("modVersion", modVersion);
        body.addProperty("loader", DorlaLixConstants.LOADER_NAME);
        // playerUuid is omitted from the body entirely when null, not sent as a JSON null.
        if (playerUuid != null) {
            body.addProperty("playerUuid", playerUuid);
        }

        // Sent without an Authorization header, since no license key exists yet.
        return executePost("/trial", body, null).thenApply(json -> {
            JsonObject obj = json.getAsJsonObject();
            // licenseKey is required and a missing key fails the future; credit defaults to 0.0
            // and expiresWhenExhausted to false when absent.
            return new TrialResponse(
                obj.get("licenseKey").getAsString(),
                obj.has("credit") && !obj.get("credit").isJsonNull()
                    ? obj.get("credit").getAsDouble() : 0.0,
                obj.has("expiresWhenExhausted") && !obj.get("expiresWhenExhausted").isJsonNull()
                    && obj.get("expiresWhenExhausted").getAsBoolean(),
                optDouble(obj, "trialMinutesRemaining"), optDouble(obj, "trialMinutesTotal"),
                obj.has("serverId") && !obj.get("serverId").isJsonNull()
                    ? obj.get("serverId").getAsString() : null,
                obj.has("state") && !obj.get("state").isJsonNull()
                    ? obj.get("state").getAsString() : null,
                obj.has("expiresAt") && !obj.get("expiresAt").isJsonNull()
                    ? obj.get("expiresAt").getAsString() : null
            );
        });
    }

    public CompletableFuture<ActivateResponse> activate(
            String code, String serverId, String operatorUuid, String operatorName) {
        JsonObject body = new JsonObject();
        body.addProperty("activationCode", code);
        body.addProperty("serverId", serverId);
        // Every activation sends the same fixed waiver flag and version string, and callers cannot
        // change either.
        body.addProperty("withdrawalWaiverAccepted", true);
        body.addProperty("waiverVersion", "1.3");
        // Operator fields are added only when non-null, so the backend sees them absent rather
        // than null.
        if (operatorUuid != null) body.addProperty("operatorUuid", operatorUuid);
        if (operatorName != null) body.addProperty("operatorName", operatorName);

        // Also unauthenticated: the activation code in the body identifies the request.
        return executePost("/activate", body, null).thenApply(json -> {
            JsonObject obj = json.getAsJsonObject();
            return new ActivateResponse(
                obj.get("licenseKey").getAsString(),
                obj.get("expiresAt").getAsString()
            );
        });
    }

    public CompletableFuture<ValidateResponse> validate(
            String licenseKey, String serverId, String modVersion,
            int activeStreamers, int totalPlayers) {
        JsonObject body = new JsonObject();
        body.addProperty("serverId", serverId);
        body.addProperty("modVersion", modVersion);
        body.addProperty("minecraftVersion", DorlaLixConstants.MINECRAFT_VERSION);
        body.addProperty("loader", DorlaLixConstants.LOADER_NAME);
        body.addProperty("activeStreamers", activeStreamers);
        body.addProperty("totalPlayers", totalPlayers);

        return executePost("/validate", body, licenseKey).thenApply(json -> {
            JsonObject obj = json.getAsJsonObject();
            // valid and state are required. extensionRequestPending stays a nullable Boolean so
            // callers can tell an absent field from false, unlike updateRequired, which collapses
            // to false.
            return new ValidateResponse(
                obj.get("valid").getAsBoolean(),
                obj.get("state").getAsString(),
                obj.has("expiresAt") && !obj.get("expiresAt").isJsonNull() ? obj.get("expiresAt").getAsString() : null,
                obj.has("graceEnds") && !obj.get("graceEnds").isJsonNull() ? obj.get("graceEnds").getAsString() : null,
                obj.has("updateRequired") && !obj.get("updateRequired").isJsonNull() && obj.get("updateRequired").getAsBoolean(),
                obj.has("minVersion") && !obj.get("minVersion").isJsonNull() ? obj.get("minVersion").getAsString() : null,
                obj.has("latestVersion") && !obj.get("latestVersion").isJsonNull() ? obj.get("latestVersion").getAsString() : null,
                obj.has("releaseUrl") && !obj.get("releaseUrl").isJsonNull() ? obj.get("releaseUrl").getAsString() : null,
                obj.has("tier") && !obj.get("tier").isJsonNull() ? obj.get("tier").getAsString() : null,
                parseEntitlements(obj),
                optDouble(obj, "trialMinutesRemaining"),
                optDouble(obj, "trialMinutesTotal"),
                parseExtensionResolutions(obj),
                obj.has("extensionRequestPending") && !obj.get("extensionRequestPending").isJsonNull()
                    ? obj.get("extensionRequestPending").getAsBoolean() : null
            );
        });
    }

    public CompletableFuture<CheckResponse> checkForUpdates(String modVersion, String minecraftVersion) {
        // URLEncoder throws NullPointerException for a null argument, so a null modVersion or
        // minecraftVersion fails here synchronously instead of through the returned future.
        String query = "?modVersion=" + URLEncoder.encode(modVersion, StandardCharsets.UTF_8)
                + "&minecraftVersion=" + URLEncoder.encode(minecraftVersion, StandardCharsets.UTF_8)
                + "&loader=" + URLEncoder.encode(DorlaLixConstants.LOADER_NAME, StandardCharsets.UTF_8);
        // Built directly rather than through executePost, so it carries no bearer token, logs
        // nothing, ignores any backend error field and gives 429 no special handling.
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(apiBaseUrl + "/check" + query))
                .header("Accept", "application/json")
                .timeout(Duration.ofSeconds(15))
                .GET()
                .build();

        return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    // Any status of 400 or above becomes a plain RuntimeException naming only the
                    // status code.
                    if (response.statusCode() >= 400) {
                        throw new RuntimeException("Update check failed: HTTP " + response.statusCode());
                    }
                    // A reply that is not a JSON object makes getAsJsonObject throw, failing the
                    // future with that exception.
                    JsonObject obj = JsonParser.parseString(response.body()).getAsJsonObject();
                    return new CheckResponse(
                        obj.has("latestVersion") && !obj.get("latestVersion").isJsonNull()
                            ? obj.get("latestVersion").getAsString() : null,
                        obj.has("releaseUrl") && !obj.get("releaseUrl").isJsonNull()
                            ? obj.get("releaseUrl").getAsString() : null,
                        obj.has("minVersion") && !obj.get("minVersion").isJsonNull()
                            ? obj.get("minVersion").getAsString() : null,
                        obj.has("updateRequired") && !obj.get("updateRequired").isJsonNull()
                            && obj.get("updateRequired").getAsBoolean()
                    );
                });
    }

    /**
     * events must be non-null. Each event's id, ts, type wire name and playerUuid are always
     * written, while the remaining fields are added only when present.
     */
    public CompletableFuture<ReportAck> reportSessions(String licenseKey, List<SessionEvent> events) {
        JsonArray arr = new JsonArray();
        for (SessionEvent ev : events) {
            JsonObject obj = new JsonObject();
            obj.addProperty("id", ev.id());
            obj.addProperty("ts", ev.ts());
            obj.addProperty("type", ev.type().wireName);
            obj.addProperty("playerUuid", ev.playerUuid());
            if (ev.playerName() != null) obj.addProperty("playerName", ev.playerName());
            // Optional fields are only sent when set.
            if (ev.kinds() != null && !ev.kinds().isEmpty()) {
                JsonArray kinds = new JsonArray();
                for (String k : ev.kinds()) kinds.add(k);
                obj.add("kinds", kinds);
            }
            if (ev.os() != null) obj.addProperty("os", ev.os());
            if (ev.osVersion() != null) obj.addProperty("osVersion", ev.osVersion());
            if (ev.osArch() != null) obj.addProperty("osArch", ev.osArch());
            if (ev.viewing() != null) obj.addProperty("viewing", ev.viewing());
            if (ev.viewSeconds() != null) obj.addProperty("viewSeconds", ev.viewSeconds());
            arr.add(obj);
        }
        JsonObject body = new JsonObject();
        body.add("events", arr);

        // A successful HTTP reply never fails this future: parse problems fall back to
        // acknowledging the whole batch.
        return executePost("/sessions/report", body, licenseKey).thenApply(json -> {
            // Without a `synced` array in the response, the whole input
            // batch is treated as synced.
            List<String> synced = new ArrayList<>();
            // Defaults are declared outside the try so the fallback ack still carries whatever was
            // parsed before an exception, such as state.
            String state = null;
            Double minutesRemaining = null;
            Double minutesTotal = null;
            List<ExtensionResolution> resolutions = List.of();
            try {
                JsonObject resp = json.getAsJsonObject();
                if (resp.has("state") && !resp.get("state").isJsonNull()) {
                    state = resp.get("state").getAsString();
                }
                // Trial minutes snapshot; null when absent.
                minutesRemaining = optDouble(resp, "trialMinutesRemaining");
                minutesTotal = optDouble(resp, "trialMinutesTotal");
                // Parsed before synced so that resolutions are kept on both the early-return path
                // and the fallback path.
                resolutions = parseExtensionResolutions(resp);
                // An absent `synced` field means full success; an array,
                // even an empty one, is taken as authoritative.
                var syncedEl = resp.get("synced");
                if (syncedEl != null && syncedEl.isJsonArray()) {
                    for (JsonElement el : syncedEl.getAsJsonArray()) {
                        if (el != null && el.isJsonPrimitive()) {
                            synced.add(el.getAsString());
                        }
                    }
                    // Returns only the ids the backend listed. For input ids a, b, c and
                    // "synced":["a"], the ack holds just a, leaving b and c unconfirmed.
                    return new ReportAck(synced, state, minutesRemaining, minutesTotal, resolutions);
                }
            } catch (Exception ignored) {
                // Fall through to treat the whole batch as synced.
            }
            // Reached when synced is absent or not an array, or when the reply is not an object,
            // such as JSON null. For example, {"state":"X"} with events a and b yields synced [a,
            // b] and state X.
            for (SessionEvent ev : events) {
                synced.add(ev.id());
            }
            return new ReportAck(synced, state, minutesRemaining, minutesTotal, resolutions);
        });
    }

    // Files an extension request. An error mentioning request_already_pending
    // maps to PENDING, not_eligible to NOT_ELIGIBLE, anything else to ERROR.
    public CompletableFuture<ExtensionRequestResult> requestExtension(
            String licenseKey, String playerUuid, String playerName, String reason) {
        JsonObject body = new JsonObject();
        body.addProperty("reason", reason);
        body.addProperty("playerUuid", playerUuid);
        if (playerName != null) body.addProperty("playerName", playerName);

        // The reply body is ignored, and any successful status counts as SENT.
        return executePost("/extension-request", body, licenseKey)
            .thenApply(json -> new ExtensionRequestResult("SENT", null))
            .exceptionally(e -> {
                // The throwable here is usually a CompletionException whose message embeds the
                // cause's class name and message, which is why substring matching is used instead
                // of equality. A null message becomes an empty string, so an ERROR result never
                // carries null.
                String msg = e.getMessage() != null ? e.getMessage() : "";
                if (msg.contains("request_already_pending")) {
                    return new ExtensionRequestResult("PENDING", null);
                }
                if (msg.contains("not_eligible")) {
                    return new ExtensionRequestResult("NOT_ELIGIBLE", null);
                }
                // Network failures, timeouts and rate limiting all land here, with the raw message
                // kept for display.
                return new ExtensionRequestResult("ERROR", msg);
            });
    }

    /**
     * Report one shader-usage sample, including the Iris version and GPU
     * renderer when known.
     */
    public CompletableFuture<Void> reportShaderUsage(
            String licenseKey, String eventId, String ts, String playerUuid, String playerName,
            String shaderPack, boolean iris, boolean streaming, boolean viewing, boolean essential,
            String irisVersion, String gpuRenderer, Boolean screenDrawn) {
        // Builds a flat body with no nested objects, unlike the event array of reportSessions.
        JsonObject body = new JsonObject();
        body.addProperty("id", eventId);
        body.addProperty("ts", ts);
        body.addProperty("playerUuid", playerUuid);
        if (playerName != null) body.addProperty("playerName", playerName);
        // A null shader pack is sent as an empty string, not omitted like the other optional
        // fields.
        body.addProperty("shaderPack", shaderPack != null ? shaderPack : "");
        body.addProperty("iris", iris);
        body.addProperty("streaming", streaming);
        body.addProperty("viewing", viewing);
        body.addProperty("essential", essential);
        if (irisVersion != null) body.addProperty("irisVersion", irisVersion);
        if (gpuRenderer != null) body.addProperty("gpuRenderer", gpuRenderer);
        // Client "screen drawn" signal; only sent when known.
        if (screenDrawn != null) body.addProperty("screenDrawn", screenDrawn);
        // Discards the reply, so the future completes with null on success and exceptionally on
        // any executePost failure.
        return executePost("/shader-usage", body, licenseKey).thenApply(json -> null);
    }

    // Throws on HTTP 4xx/5xx instead of parsing the body, so the error
    // lands in the caller's exceptional path. HTTP 429 raises a
    // RateLimitedException carrying the retry delay.
    private CompletableFuture<JsonElement> executePost(String path, JsonObject body, String bearerToken) {
        // The body is serialized once here; the 30 second timeout covers the whole exchange up to
        // the response headers.
        HttpRequest.Builder builder = HttpRequest.newBuilder()
                .uri(URI.create(apiBaseUrl + path))
                .header("Content-Type", "application/json")
                .timeout(Duration.ofSeconds(30))
                .POST(HttpRequest.BodyPublishers.ofString(gson.toJson(body)));

        // A null token, as passed by provisionTrial and activate, sends no Authorization header.
        if (bearerToken != null) {
            builder.header("Authorization", "Bearer " + bearerToken);
        }

        return httpClient.sendAsync(builder.build(), HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    // The full error body is logged before the message is reduced to one line.
                    if (response.statusCode() >= 400) {
                        DorlaLix.LOGGER.error(
                            "License API error {}: {}", response.statusCode(), response.body());
                        // One-line error message for downstream handlers.
                        String message = "License API error " + response.statusCode();
                        // Best-effort extract a backend-supplied error
                        // field for the message.
                        try {
                            // A non-object body, or an error field that is an object or array,
                            // throws into the catch, leaving the status-based message in place.
                            // For example, 403 with {"error":"not_eligible"} becomes
                            // RuntimeException("not_eligible"), which requestExtension maps to
                            // NOT_ELIGIBLE.
                            JsonObject errObj = JsonParser.parseString(response.body()).getAsJsonObject();
                            if (errObj.has("error")) {
                                message = errObj.get("error").getAsString();
                            }
                        } catch (Exception ignored) { /* body wasn't JSON */ }
                        // The delay comes first from a positive retryAfter in the body, then from
                        // the Retry-After header, and is otherwise 0.
                        if (response.statusCode() == 429) {
                            throw new RateLimitedException(message,
                                RateLimitedException.parseRetryAfter(
                                    response.body(), response.headers().firstValue("Retry-After").orElse(null)));
                        }
                        throw new RuntimeException(message);
                    }
                    // Success bodies are parsed without checking their shape, so each caller's
                    // thenApply decides which fields it requires.
                    return JsonParser.parseString(response.body());
                });
    }
}
