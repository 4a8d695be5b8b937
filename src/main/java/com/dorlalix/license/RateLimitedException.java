package com.dorlalix.license;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Thrown by {@link LicenseValidator} when the backend returns HTTP 429.
 * Carries the retry delay in {@link #retryAfterSeconds()}.
 */
public class RateLimitedException extends RuntimeException {
    /**
     * Seconds to wait; 0 means no usable delay was supplied.
     */
    private final long retryAfterSeconds;

    public RateLimitedException(String message, long retryAfterSeconds) {
        super(message);
        this.retryAfterSeconds = retryAfterSeconds;
    }

    public long retryAfterSeconds() { return retryAfterSeconds; }

    /**
     * Parse the retry-after value from a 429 response: prefer a positive
     * {@code retryAfter} field in the JSON body, then the {@code Retry-After}
     * header, else 0. A non-positive or malformed header value yields 0.
     */
    public static long parseRetryAfter(String body, String retryAfterHeader) {
        // A null or non-JSON body throws here and is caught, leaving the header as the source.
        try {
            JsonObject obj =
                JsonParser.parseString(body).getAsJsonObject();
            if (obj.has("retryAfter")) {
                // A zero or negative body value is ignored, and the header is consulted instead.
                long n = obj.get("retryAfter").getAsLong();
                if (n > 0) return n;
            }
        } catch (Exception ignored) {
            // Body wasn't usable JSON - fall through to the header.
        }
        if (retryAfterHeader != null) {
            try {
                // Only the delta-seconds form is handled. An HTTP-date value fails to parse and
                // yields 0. For example, "120" gives 120 and "-5" gives 0.
                long n = Long.parseLong(retryAfterHeader.trim());
                return n > 0 ? n : 0;
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }
        return 0;
    }
}
