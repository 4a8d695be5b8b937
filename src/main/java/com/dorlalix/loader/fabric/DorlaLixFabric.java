/*
 * Fabric entry point. It builds the shared server parts, registers the networking, and registers
 * the display block, its item and its block entity type under one ID. It then connects the server
 * lifecycle, tick and disconnect events to DorlaLix and DorlaLixNetworking.
 */
package com.dorlalix.loader.fabric;

import com.dorlalix.DorlaLix;
import com.dorlalix.DorlaLixConstants;
import com.dorlalix.compat.DorlaLixVersionAdapter;
import com.dorlalix.display.DisplayBlock;
import com.dorlalix.display.DisplayBlockEntity;
import com.dorlalix.network.DorlaLixNetworking;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class DorlaLixFabric implements ModInitializer {
    public static Block DISPLAY_BLOCK;
    public static BlockEntityType<DisplayBlockEntity> DISPLAY_BLOCK_ENTITY;

    @Override
    public void onInitialize() {
        // init runs first so that config, licence and tracker exist before any event or packet can
        // reach them.
        DorlaLix.init();
        FabricNetworkRegistration.register();

        // The block, its item and its block entity type all share the ID dorlalix:display.
        ResourceLocation id = DorlaLixVersionAdapter.INSTANCE.createId(DorlaLixConstants.MOD_ID, "display");
        // DISPLAY_BLOCK is assigned here, before the item and the entity type, because both take
        // it as an argument.
        DISPLAY_BLOCK = Registry.register(BuiltInRegistries.BLOCK, id, new DisplayBlock(BlockBehaviour.Properties.of()));
        Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(DISPLAY_BLOCK, new Item.Properties()));
        // The builder is given no data-fixer type, passed as null.
        DISPLAY_BLOCK_ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id,
                BlockEntityType.Builder.of(DisplayBlockEntity::new, DISPLAY_BLOCK).build(null));

        ServerLifecycleEvents.SERVER_STARTED.register(DorlaLix::onServerStarted);
        ServerLifecycleEvents.SERVER_STOPPING.register(DorlaLix::onServerStopping);
        ServerTickEvents.END_SERVER_TICK.register(DorlaLix::onServerTick);
        // Fabric's disconnect event supplies the network handler, and its player is passed on for
        // cleanup.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> DorlaLixNetworking.handleDisconnect(handler.player));
    }
}
