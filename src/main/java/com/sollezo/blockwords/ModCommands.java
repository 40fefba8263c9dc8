/*
 * Registers the /blockwords command tree when the server builds its commands, with reload, ban,
 * unban and list subcommands that each require operator level 2. Each handler reads its argument
 * from the Brigadier context, calls into Config (and ChatHandler for reload) and reports through
 * the command source. Every handler returns 1 whatever the outcome. Ban input is first resolved to
 * a canonical name through the online player list or the profile cache, while unban uses the typed
 * text as is.
 */
package com.sollezo.blockwords;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * 指令注册入口。
 *
 * <ul>
 *   <li>{@code /blockwords reload} —— 重新加载配置文件。</li>
 *   <li>{@code /blockwords ban <player>} —— 将玩家加入 BAN 列表（其聊天消息仅本人可见）。</li>
 *   <li>{@code /blockwords unban <player>} —— 将玩家从 BAN 列表移除。</li>
 *   <li>{@code /blockwords list} —— 查看当前屏蔽词与替换文本。</li>
 * </ul>
 */
@EventBusSubscriber(modid = BlockedWords.MODID)
public final class ModCommands {

    /* 权限节点常量。 */
    public static final String PERM_RELOAD = "blockedwords.reload";
    /**
     * These nodes are passed to hasPermission, which ignores them; access is decided by op level
     * alone.
     */
    public static final String PERM_BAN = "blockedwords.ban";
    public static final String PERM_UNBAN = "blockedwords.unban";
    public static final String PERM_LIST = "blockedwords.list";

    /**
     * 执行所有子指令所需的原版 OP 等级。
     */
    private static final int REQUIRED_OP_LEVEL = 2;

    private ModCommands() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // requires() hides each subcommand from sources below the op level. word() accepts one
        // unquoted token. Ban suggests online player names, while unban suggests the live ban set,
        // so entries stored as UUIDs appear there too.
        dispatcher.register(
                Commands.literal("blockwords")
                        .then(Commands.literal("reload")
                                .requires(src -> hasPermission(src, PERM_RELOAD))
                                .executes(ModCommands::reload))
                        .then(Commands.literal("ban")
                                .requires(src -> hasPermission(src, PERM_BAN))
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                                ctx.getSource().getServer().getPlayerNames(), builder))
                                        .executes(ModCommands::ban)))
                        .then(Commands.literal("unban")
                                .requires(src -> hasPermission(src, PERM_UNBAN))
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                                Config.getBannedPlayers(), builder))
                                        .executes(ModCommands::unban)))
                        .then(Commands.literal("list")
                                .requires(src -> hasPermission(src, PERM_LIST))
                                .executes(ModCommands::list))
        );
    }

    private static int reload(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        try {
            // Config must reload before ChatHandler, which rebuilds its filter from Config's fresh
            // caches.
            Config.reload();
            ChatHandler.reload();
            // Passing true also relays the success to other operators and the server log, as
            // vanilla admin commands do.
            source.sendSuccess(() ->
                    Component.translatable("blockedwords.command.reload.success"), true);
            BlockedWords.LOGGER.info("[BlockedWords] {} 已热加载配置", source.getTextName());
        } catch (Exception e) {
            source.sendFailure(Component.translatable("blockedwords.command.reload.failure"));
            BlockedWords.LOGGER.error("[BlockedWords] 热加载配置失败", e);
        }
        // Returns 1 even on failure; the outcome is reported only by the message.
        return 1;
    }

    private static int ban(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // The trimmed input goes through resolvePlayerName, so typing "steve" for an online
        // "Steve" stores "Steve".
        String input = StringArgumentType.getString(context, "player").trim();
        String resolved = resolvePlayerName(source.getServer(), input);

        // A false result covers both an existing entry and blank input. Both get the "already"
        // message, which is not relayed to other operators.
        if (Config.ban(resolved)) {
            source.sendSuccess(() ->
                    Component.translatable("blockedwords.command.ban.success", resolved), true);
            BlockedWords.LOGGER.info("[BlockedWords] {} BAN 了玩家 {}", source.getTextName(), resolved);
        } else {
            source.sendSuccess(() ->
                    Component.translatable("blockedwords.command.ban.already", resolved), false);
        }
        return 1;
    }

    private static int unban(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        String input = StringArgumentType.getString(context, "player").trim();

        // The typed text is matched ignoring case but never resolved, so an entry saved as a UUID
        // must be removed by giving that UUID.
        if (Config.unban(input)) {
            source.sendSuccess(() ->
                    Component.translatable("blockedwords.command.unban.success", input), true);
            BlockedWords.LOGGER.info("[BlockedWords] {} 解除了玩家 {} 的 BAN",
                    source.getTextName(), input);
        } else {
            source.sendFailure(
                    Component.translatable("blockedwords.command.unban.notfound", input));
        }
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // Both lists are immutable snapshots, so the joins below show one consistent state.
        List<String> words = Config.getBlockedWords();
        List<String> replacements = Config.getReplacementTexts();

        source.sendSuccess(() ->
                Component.translatable("blockedwords.command.list.header"), false);
        source.sendSuccess(() ->
                Component.translatable("blockedwords.command.list.mode",
                        Config.isWordMode() ? "word" : "sentence"), false);
        // Only the word list has a separate empty key; an empty replacement pool prints an empty
        // join.
        source.sendSuccess(() -> words.isEmpty()
                        ? Component.translatable("blockedwords.command.list.words.empty")
                        : Component.translatable("blockedwords.command.list.words",
                                String.join(", ", words)),
                false);
        source.sendSuccess(() ->
                Component.translatable("blockedwords.command.list.replacements",
                        String.join(", ", replacements)), false);
        return 1;
    }

    /**
     * 权限判断。目前只检查原版 OP 等级，权限节点参数未被使用。
     */
    private static boolean hasPermission(CommandSourceStack source, String permissionNode) {
        // The server console's level is above 2, so console sources always pass.
        return source.hasPermission(REQUIRED_OP_LEVEL);
    }

    /**
     * 把用户输入（在线或离线玩家名）解析为规范的玩家名。
     * 找不到时原样返回，以允许对尚未加入服务器的玩家预先配置 BAN。
     */
    private static String resolvePlayerName(MinecraftServer server, String input) {
        ServerPlayer online = server.getPlayerList().getPlayerByName(input);
        if (online != null) {
            return online.getGameProfile().getName();
        }
        // The profile cache may be absent, so it is checked before use; a cached profile yields
        // its stored spelling of the name.
        if (server.getProfileCache() != null) {
            Optional<GameProfile> profile = server.getProfileCache().get(input);
            if (profile.isPresent()) {
                return profile.get().getName();
            }
        }
        // Falling back to the input lets a UUID or a not-yet-seen name be stored as typed.
        return input;
    }
}
