/*
 * Calls LicenseValidator directly against a ScriptedBackend on a free loopback port, with one
 * backend per test instance, closed after each test. Each request method returns a
 * CompletableFuture, and failure unwraps the ExecutionException to reach the cause the future
 * failed with. The tests pin error texts, 429 handling, the mapping of extension outcomes,
 * fallbacks for session acknowledgement, the update-check query and the Retry-After parsing rules.
 */
package com.dorlalix.license;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlalix.session.SessionEvent;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LicenseValidatorTest {
    final ScriptedBackend backend = new ScriptedBackend();
    final LicenseValidator validator = new LicenseValidator(backend.url());

    /**
     * Declared only because the ScriptedBackend field initialiser can throw IOException, which
     * every constructor must then declare.
     */
    LicenseValidatorTest() throws Exception {
    }

    @AfterEach
    void stop() {
        backend.close();
    }

    static Throwable failure(CompletableFuture<?> future) {
        // get throws ExecutionException for a failed future; its cause is the exception the
        // validator completed with.
        return assertThrows(ExecutionException.class, future::get).getCause();
    }

    @Test
    void errorsCarryTheBackendTextAnd429TheDelay() throws Exception {
        backend.answer("/trial", 403, "{\"error\":\"not_eligible\"}");
        // The backend's error field becomes the exception message.
        assertEquals("not_eligible", failure(validator.provisionTrial("srv", "name", "1.0.0", "u")).getMessage());
        // A recorded request starts with its Authorization header; the trial call sends none, so
        // the record starts with "null".
        assertTrue(backend.requests("/trial").get(0).startsWith("null "));
        // A body with no error field falls back to a generic message carrying the status, here
        // 500.
        backend.answer("/activate", 500, "oops");
        assertEquals("License API error 500", failure(validator.activate("c", "srv", "u", "n")).getMessage());
        backend.answer("/activate", 200, "{}");
        // A 200 with an empty object still fails activation.
        assertNotNull(failure(validator.activate("c", "srv", "u", "n")));
        backend.answer("/validate", 429, "{\"error\":\"slow_down\",\"retryAfter\":7}");
        // A 429 gives a RateLimitedException carrying the body's retryAfter of 7 and its error
        // text.
        Throwable limited = failure(validator.validate("key", "srv", "1.0.0", 0, 0));
        assertEquals(7, ((RateLimitedException) limited).retryAfterSeconds());
        assertEquals("slow_down", limited.getMessage());
    }

    @Test
    void requestExtensionMapsTheOutcome() throws Exception {
        // Each case gives a status, a body and the expected status; only the ERROR case keeps the
        // backend text "boom" in its message.
        for (String[] c : List.of(new String[] {"200", "{}", "SENT"}, new String[] {"409", "{\"error\":\"request_already_pending\"}", "PENDING"},
                new String[] {"403", "{\"error\":\"not_eligible\"}", "NOT_ELIGIBLE"}, new String[] {"500", "{\"error\":\"boom\"}", "ERROR"})) {
            backend.answer("/extension-request", Integer.parseInt(c[0]), c[1]);
            var result = validator.requestExtension("key", "u", "n", "why").get();
            assertEquals(c[2], result.status());
            assertEquals(c[2].equals("ERROR"), result.message() != null && result.message().contains("boom"));
        }
    }

    @Test
    void reportSessionsTakesSyncedElseTheBatchAndCheckEncodesItsQuery() throws Exception {
        SessionEvent a = new SessionEvent("a", "t", SessionEvent.Type.JOIN, "u", null, List.of("screen"), null, null, null, null, null);
        SessionEvent b = new SessionEvent("b", "t", SessionEvent.Type.SUPPORT_CLICK, "u", null, null, null, null, null, null, null);
        backend.answer("/sessions/report", 200, "{\"synced\":[\"a\"],\"state\":\"S\"}");
        // When the backend lists synced ids, only those count as acknowledged: a, not b.
        assertEquals(List.of("a"), validator.reportSessions("key", List.of(a, b)).get().synced());
        // With no synced list, every event in the batch counts as synced, and
        // trialMinutesRemaining reads back as the double 2.0.
        backend.answer("/sessions/report", 200, "{\"state\":\"S\",\"trialMinutesRemaining\":2}");
        var ack = validator.reportSessions("key", List.of(a, b)).get();
        assertEquals(List.of(List.of("a", "b"), "S", 2.0), List.of(ack.synced(), ack.state(), ack.trialMinutesRemaining()));

        backend.answer("/check", 200, "{\"latestVersion\":\"2.0\",\"updateRequired\":true}");
        var check = validator.checkForUpdates("1.2 beta", "1.21").get();
        assertEquals(List.of("2.0", true), List.of(check.latestVersion(), check.updateRequired()));
        // The space in "1.2 beta" is form-encoded as a plus, loader=fabric is appended, and no
        // Authorization header is sent.
        assertTrue(backend.requests("/check").get(0).startsWith("null modVersion=1.2+beta&minecraftVersion=1.21&loader=fabric "));
    }

    @Test
    void retryAfterPrefersAPositiveBodyValue() {
        // Body value 9 beats header 3. A zero body value falls back to the trimmed header " 3 ",
        // and so does a body that is not JSON. A negative header, an HTTP date and no header all
        // give 0.
        assertEquals(9, RateLimitedException.parseRetryAfter("{\"retryAfter\":9}", "3"));
        assertEquals(3, RateLimitedException.parseRetryAfter("{\"retryAfter\":0}", " 3 "));
        assertEquals(3, RateLimitedException.parseRetryAfter("not json", "3"));
        assertEquals(0, RateLimitedException.parseRetryAfter(null, "-5"));
        assertEquals(0, RateLimitedException.parseRetryAfter("{}", "Wed, 21 Oct 2026 07:28:00 GMT"));
        assertEquals(0, RateLimitedException.parseRetryAfter("{}", null));
    }
}
