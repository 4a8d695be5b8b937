/*
 * Supplies ModMenu's config-screen factory, so this mod's settings button opens the hub screen.
 */
package com.dorlalix.loader.fabric;

import com.dorlalix.client.ui.hub.HubScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/** ModMenu → DorlaLix Hub with Settings tab */
public final class DorlaLixModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // The parent screen is passed through, and the hub is opened directly on its Settings
        // page.
        return parent -> new HubScreen(parent, HubScreen.PageId.SETTINGS);
    }
}
