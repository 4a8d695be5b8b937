/*
 * Fixed identity strings for the mod. The Minecraft version and loader name are asked of the
 * loader adapter once, when this class is first initialised.
 */
package com.dorlalix;

import com.dorlalix.loader.DorlaLixLoaderAdapter;

public final class DorlaLixConstants {
    public static final String MOD_ID = "dorlalix";
    public static final String MOD_VERSION = "1.0.0";
    public static final String MINECRAFT_VERSION = DorlaLixLoaderAdapter.INSTANCE.getMinecraftVersion();
    public static final String LOADER_NAME = DorlaLixLoaderAdapter.INSTANCE.getLoaderName();

    private DorlaLixConstants() {
    }
}
