package com.dorlalix.session;

import java.util.List;

/** One player event for the backend's session report; fields nothing fills stay null. */
public record SessionEvent(String id, String ts, Type type, String playerUuid, String playerName, List<String> kinds,
                           String os, String osVersion, String osArch, Boolean viewing, Integer viewSeconds) {
    public enum Type {
        JOIN, LEAVE, STREAM_START, STREAM_STOP, SUPPORT_CLICK, SUPPORT_CLOSE, YOUTUBE_INTEREST, VANITY_INTEREST;

        public final String wireName = name().toLowerCase(java.util.Locale.ROOT);
    }
}
