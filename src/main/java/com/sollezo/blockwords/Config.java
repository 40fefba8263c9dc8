/*
 * Declares the mod's server config spec and mirrors its values into volatile caches that the chat
 * path reads without touching the spec. load() fills the caches from the spec. ban() and unban()
 * edit the cached ban set, then write the whole set back to the spec and save it through the
 * ModConfig handed over by setServerConfig. The ban set is copy-on-write, so isBanned and command
 * suggestions can iterate it while commands change it.
 */
package com.sollezo.blockwords;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.slf4j.Logger;

/**
 * Mod 配置定义。全部为 SERVER 类型，保存在 serverconfig 目录，单人世界与服务器均生效。
 *
 * <p>BAN 列表由管理员通过指令动态维护，亦允许直接编辑 config 的 banList 项后执行
 * {@code /blockwords reload} 生效。
 */
public final class Config {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * 过滤替换策略。{@code "word"} 逐命中的敏感词独立随机替换；
     * {@code "sentence"} 整条消息替换为一个随机替换文本。
     */
    public static final ModConfigSpec.ConfigValue<String> REPLACE_MODE = BUILDER
            .comment(
                    "过滤策略。",
                    "  \"word\"     - 只替换命中的敏感词（每个命中独立随机替换）。",
                    "  \"sentence\" - 一旦命中任何敏感词，整条消息替换为一个随机文本。"
            )
            .define("replaceMode", "word", obj ->
                    obj instanceof String s && (s.equals("word") || s.equals("sentence")));

    /**
     * 替换文本池。触发屏蔽时，随机选取一个作为屏蔽内容。
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> REPLACEMENT_TEXTS = BUILDER
            .comment("替换文本池。触发屏蔽时随机选取一个作为替换内容。")
            .defineListAllowEmpty("replacementTexts",
                    List.of("***", "🔞", "已屏蔽"),
                    () -> "***",
                    obj -> obj instanceof String);

    /**
     * 敏感词/短语列表（完全匹配，宁可多填词也不要误报）。
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> BLOCKED_WORDS = BUILDER
            .comment(
                    "敏感词/短语列表（完全匹配，宁可多填词也不要误报）。",
                    "  中文：短语内所有字连续出现即命中（如 \"傻逼\" 不会命中 \"傻大逼\"）。",
                    "  英文/拉丁：整词匹配（如 \"fuck\" 不会命中 \"fucker\"），不区分大小写。",
                    "  含空格的词组（如 \"fuck you\"）必须整个词组完全一致才命中。"
            )
            .defineListAllowEmpty("blockedWords",
                    List.of("傻逼", "fuck you", "nigger"),
                    () -> "badword",
                    obj -> obj instanceof String);

    /**
     * 被 BAN 的玩家列表（存玩家名或 UUID），其聊天消息仅本人可见。
     * 该列表由 /blockwords ban|unban 指令动态维护并自动保存，一般无需手动编辑。
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> BAN_LIST = BUILDER
            .comment(
                    "被 BAN 的玩家列表（存玩家名或 UUID），其聊天消息仅本人可见。",
                    "该列表由 /blockwords ban|unban 指令动态维护并自动保存，一般无需手动编辑。"
            )
            .defineListAllowEmpty("banList",
                    List.of(),
                    () -> "",
                    obj -> obj instanceof String);

    /**
     * 被 BAN 玩家发消息时，其他玩家看到的内容。
     * 留空则其他玩家完全看不到其消息。
     */
    public static final ModConfigSpec.ConfigValue<String> BANNED_MESSAGE_PLACEHOLDER = BUILDER
            .comment(
                    "被 BAN 玩家发消息时，其他玩家看到的内容。",
                    "留空则其他玩家完全看不到其消息。"
            )
            .define("bannedMessagePlaceholder", "");

    /**
     * Must come after every define above: static initialisers run in textual order, and the spec
     * holds only values defined before build().
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    // 缓存字段以快速查询

    private static volatile boolean wordMode = true;
    /**
     * The getters return these defaults until load() first runs.
     */
    private static volatile List<String> replacementTexts = List.of("***");
    private static volatile List<String> blockedWords = List.of();
    private static volatile String bannedPlaceholder = "";
    /**
     * Each add or remove copies the backing array, and readers iterate a snapshot; this suits a
     * small set read on every chat message.
     */
    private static final Set<String> bannedPlayers = new CopyOnWriteArraySet<>();

    /**
     * 服务器配置实例，用于 BAN 列表变更后落盘持久化。
     */
    private static volatile ModConfig serverConfig;

    private Config() {
    }

    /**
     * 读取配置文件中的值填充缓存。在配置加载或重载时被调用。
     */
    public static void load() {
        // Any value other than "word" selects sentence mode, though the spec validator admits only
        // "word" and "sentence".
        wordMode = "word".equals(REPLACE_MODE.get());
        // List.copyOf hands the getters an unmodifiable snapshot that later spec changes can't
        // alter.
        replacementTexts = List.copyOf(REPLACEMENT_TEXTS.get());
        blockedWords = List.copyOf(BLOCKED_WORDS.get());
        bannedPlaceholder = BANNED_MESSAGE_PLACEHOLDER.get();
        // Add then retain, so a concurrent isBanned never misses an entry that stays on the list.
        List<? extends String> banList = BAN_LIST.get();
        bannedPlayers.addAll(banList);
        // After this the set holds exactly the spec list's entries, so names deleted from the file
        // by hand drop out on reload.
        bannedPlayers.retainAll(banList);
    }

    /**
     * 重新从配置文件读取（热加载，等效于再次调用 load）。
     */
    public static void reload() {
        load();
    }

    /**
     * 由主类在配置加载事件中设置，用于 BAN 列表落盘。
     */
    static void setServerConfig(ModConfig config) {
        // Only the loading event sets this; before then saveBanList updates the spec value but
        // writes nothing to disk.
        serverConfig = config;
    }

    /**
     * @return true 表示“替换命中敏感词”模式；false 表示“整句替换”模式。
     */
    public static boolean isWordMode() {
        return wordMode;
    }

    /**
     * @return 替换文本池（不可变列表）。
     */
    public static List<String> getReplacementTexts() {
        return replacementTexts;
    }

    /**
     * @return 敏感词/短语黑名单（不可变列表）。
     */
    public static List<String> getBlockedWords() {
        return blockedWords;
    }

    /**
     * @return 被 BAN 玩家的消息占位文本。
     */
    public static String getBannedPlaceholder() {
        return bannedPlaceholder;
    }

    /**
     * @return BAN 玩家名/UUID 集合（实时缓存，CopyOnWriteArraySet）。
     */
    public static Set<String> getBannedPlayers() {
        return bannedPlayers;
    }

    /**
     * 判断指定玩家是否在 BAN 列表中（按名字或 UUID 匹配，不区分大小写）。
     *
     * @param player 在线玩家实例
     * @return 是否被 BAN
     */
    public static boolean isBanned(ServerPlayer player) {
        // Every entry is compared, ignoring case, against both the name and the UUID string, so an
        // entry stored in either form matches; this is a linear scan per chat message.
        String name = player.getGameProfile().getName();
        String uuid = player.getGameProfile().getId().toString();
        for (String entry : bannedPlayers) {
            if (entry.equalsIgnoreCase(name) || entry.equalsIgnoreCase(uuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 添加玩家到 BAN 列表并立即落盘。
     *
     * @param identifier 玩家名或 UUID
     * @return true 表示新增；false 表示已存在或标识为空
     */
    public static boolean ban(String identifier) {
        // Blank or null input is rejected before trimming, so "  " never becomes an empty entry.
        if (identifier == null || identifier.isBlank()) {
            return false;
        }
        String trimmed = identifier.trim();
        // The duplicate check ignores case: with "Steve" stored, banning "steve" returns false and
        // nothing is saved.
        if (bannedPlayers.stream().anyMatch(e -> e.equalsIgnoreCase(trimmed))) {
            return false;
        }
        // The trimmed form, not the raw input, is what gets stored and saved.
        bannedPlayers.add(trimmed);
        saveBanList();
        return true;
    }

    /**
     * 从 BAN 列表移除玩家并立即落盘。
     *
     * @param identifier 玩家名或 UUID
     * @return true 表示移除成功；false 表示本不存在
     */
    public static boolean unban(String identifier) {
        // Null maps to an empty string so removeIf can still run. removeIf drops every entry equal
        // ignoring case, so "STEVE" removes both "Steve" and "steve" if both are present.
        String trimmed = identifier == null ? "" : identifier.trim();
        boolean removed = bannedPlayers.removeIf(e -> e.equalsIgnoreCase(trimmed));
        if (removed) {
            saveBanList();
        }
        return removed;
    }

    private static void saveBanList() {
        try {
            // The spec's list is replaced by an immutable copy of the whole cached set, in the
            // set's insertion order.
            BAN_LIST.set(List.copyOf(bannedPlayers));
            IConfigSpec.ILoadedConfig loaded = serverConfig == null ? null : serverConfig.getLoadedConfig();
            if (loaded != null) {
                loaded.save();
            }
        } catch (Exception e) {
            LOGGER.error("[BlockedWords] 保存 BAN 列表到配置文件失败", e);
            // Rethrown so that the command fails instead of reporting success.
            throw new IllegalStateException("Could not save the ban list", e);
        }
    }
}
