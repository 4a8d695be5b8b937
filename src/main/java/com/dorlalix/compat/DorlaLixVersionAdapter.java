package com.dorlalix.compat;

import net.minecraft.resources.ResourceLocation;

/** Calls whose form differs between Minecraft versions; this one is for 1.21. */
public final class DorlaLixVersionAdapter {
    public static final DorlaLixVersionAdapter INSTANCE = new DorlaLixVersionAdapter();

    public ResourceLocation createId(String namespace, String path) {
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }
}
