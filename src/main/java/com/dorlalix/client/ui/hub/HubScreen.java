/*
 * Draws a read-only text page from the values DorlaLixClientNetworking last received. render
 * builds the lines afresh on every frame, so a new payload shows on the next frame with nothing to
 * refresh. Closing the screen returns to the screen it was opened from.
 */
package com.dorlalix.client.ui.hub;

import static com.dorlalix.client.network.DorlaLixClientNetworking.*;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The mod's hub. The Settings page lists what the server last sent. */
public class HubScreen extends Screen {
    public enum PageId { SETTINGS }

    private final Screen parent;
    private final PageId page;

    public HubScreen(Screen parent, PageId page) {
        super(Component.literal("DorlaLix Hub"));
        this.parent = parent;
        this.page = page;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawString(font, title.getString(), 10, 10, 0xFFFFFF);
        // Only the title is drawn when page is null, since SETTINGS is the only constant.
        if (page != PageId.SETTINGS) return;
        int y = 30;
        for (String line : settingsLines()) {
            graphics.drawString(font, line, 10, y, 0xAAAAAA);
            // Lines step by the font height plus 2 pixels, so with a 9-pixel font they sit at y
            // 30, 41, 52 and so on.
            y += font.lineHeight + 2;
        }
    }

    /**
     * A payload not yet received shows as ?, or as an empty value for the three result lines. The
     * share code prints null until the first ShareResponseS2C.
     */
    private static List<String> settingsLines() {
        return List.of(
                "Server mod: " + (handshakeResponse == null ? "?" : handshakeResponse.serverModVersion() + (handshakeResponse.compatible() ? "" : " (incompatible)")),
                "Licence: " + (licenseStatus == null ? "?" : licenseStatus.state() + (licenseStatus.valid() ? "" : " (not valid)")),
                "Tier: " + (entitlements == null ? "?" : entitlements.tier() + " " + entitlements.entitlements()),
                "Trial: " + (trialStatus == null ? "?" : trialStatus.minutesRemaining() + " of " + trialStatus.minutesTotal() + " minutes left"),
                "Extension request: " + (extensionRequestResult == null ? "" : extensionRequestResult.status() + " " + extensionRequestResult.message()),
                "Viewers: " + viewers,
                "Visible streamers: " + visibleStreamers.values().stream().map(v -> v.streamerName() + " " + v.trackTypes()).toList(),
                "Gestures from: " + poses.size() + " players",
                "Share code: " + shareCode,
                "Voice: port " + voicePort + ", token " + (voiceToken == null ? "none" : "received"),
                "Restream: " + (restreamStatus == null ? "" : restreamStatus.active() + " " + restreamStatus.message()),
                "Vanity name: " + (vanityClaimResult == null ? "" : vanityClaimResult.success() + " " + vanityClaimResult.message()));
    }

    @Override
    public void onClose() {
        // When parent is null this closes to the game, since setScreen(null) shows no screen.
        minecraft.setScreen(parent);
    }
}
