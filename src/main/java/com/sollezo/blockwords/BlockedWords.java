/*
 * Mod entry point. It registers the server config spec and two mod-bus listeners. Whenever that
 * spec is loaded or reloaded, they refresh Config's cached values and then rebuild the chat
 * filter.
 */
package com.sollezo.blockwords;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;

import org.slf4j.Logger;

@Mod(BlockedWords.MODID)
public class BlockedWords {
    public static final String MODID = "blockedwords";
    public static final Logger LOGGER = LogUtils.getLogger();

    public BlockedWords(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.SERVER, Config.SPEC);

        modEventBus.addListener(BlockedWords::onConfigLoad);
        modEventBus.addListener(BlockedWords::onConfigReload);
    }

    private static void onConfigLoad(final ModConfigEvent.Loading event) {
        // The identity check limits the refresh to events for this mod's spec.
        if (event.getConfig().getSpec() == Config.SPEC) {
            // Only the first load stores the ModConfig, which Config later uses to save the ban
            // list back to disk.
            Config.setServerConfig(event.getConfig());
            // Config.load must run before ChatHandler.reload, because the filter is built from the
            // caches that load fills.
            Config.load();
            ChatHandler.reload();
        }
    }

    private static void onConfigReload(final ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() == Config.SPEC) {
            Config.load();
            ChatHandler.reload();
        }
    }
}
