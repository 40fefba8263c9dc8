/*
 * Listens for server chat. A banned sender is sent down a private-echo path, and a normal player's
 * message is rewritten through the current WordFilter when it hits a blocked word. The filter
 * lives in a volatile field that reload() replaces wholesale from Config's cached values, so each
 * message is handled by one complete instance.
 */
package com.sollezo.blockwords;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;

/**
 * 聊天事件处理器。订阅 ServerChatEvent，对发送者身份进行分流：
 *
 * <ul>
 *   <li>普通玩家 —— 仅当消息命中敏感词时改写为随机替换文本。</li>
 *   <li>被 BAN 的玩家 —— 取消原消息，仅本人可见原文，其余玩家收到占位文本。</li>
 * </ul>
 */
@EventBusSubscriber(modid = BlockedWords.MODID)
public final class ChatHandler {

    /**
     * 当前生效的过滤器。reload() 时整体替换，避免在遍历时被修改。
     */
    private static volatile WordFilter filter =
            new WordFilter(true, List.of("***"), List.of());

    private ChatHandler() {
    }

    /**
     * 重新构建过滤器以应用最新的配置。
     */
    public static void reload() {
        // These getters only return what Config.load last cached, so a fresh filter reflects the
        // file only after load has run.
        filter = new WordFilter(
                Config.isWordMode(),
                Config.getReplacementTexts(),
                Config.getBlockedWords()
        );
    }

    /**
     * 玩家聊天事件处理入口（优先级 NORMAL）。
     */
    @SubscribeEvent
    public static void onServerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        String raw = event.getRawText();

        // The ban check comes first, so a banned player's text is never filtered: they see it raw
        // and others see only the placeholder.
        if (Config.isBanned(player)) {
            handleBanned(event, player, raw);
            return;
        }

        // Reading the field once keeps hasBlockedWord and filter on the same instance even if
        // reload swaps it between the two calls.
        WordFilter current = filter;
        if (current.hasBlockedWord(raw)) {
            String filtered = current.filter(raw);
            BlockedWords.LOGGER.info("[BlockedWords] 已屏蔽 {} 的聊天: \"{}\" -> \"{}\"",
                    player.getGameProfile().getName(), raw, filtered);
            // The message is replaced only on a hit, and the replacement is a plain literal of the
            // filtered text.
            event.setMessage(Component.literal(filtered));
        }
    }

    /**
     * 处理 BAN 玩家的聊天：
     * 1. 取消原消息，不让任何玩家（包括普通玩家）收到；
     * 2. 仅发给自己聊天框，还他一个“模拟发声”错觉；
     * 3. 占位文本非空时广播给其他玩家，使用同一 chat.type.text 格式，名字与真实玩家一致。
     */
    private static void handleBanned(ServerChatEvent event, ServerPlayer player, String raw) {
        // Cancelling stops the normal broadcast. The copies below are system messages built with
        // the vanilla chat.type.text key and the sender's display name, so they read like ordinary
        // chat lines.
        event.setCanceled(true);

        BlockedWords.LOGGER.info("[BlockedWords] 被 BAN 玩家 {} 尝试发言（仅本人可见）: \"{}\"",
                player.getGameProfile().getName(), raw);

        /* 让被 BAN 者自己看到原文（仅本人可见，原版机制不广播给他人）。 */
        player.sendSystemMessage(Component.translatable("chat.type.text",
                player.getDisplayName(), Component.literal(raw)), false);

        /* 向其他玩家广播占位内容。 */
        String placeholder = Config.getBannedPlaceholder();
        if (!placeholder.isBlank()) {
            Component shown = Component.translatable("chat.type.text",
                    player.getDisplayName(), Component.literal(placeholder));
            for (ServerPlayer other : player.server.getPlayerList().getPlayers()) {
                // Reference comparison skips the sender, who already received the raw text above.
                if (other != player) {
                    other.sendSystemMessage(shown, false);
                }
            }
        }
    }
}
