/*
 * Detects and replaces blocked words in chat text. Words without Han characters use a
 * case-insensitive regex with alphanumeric-boundary lookarounds, and words containing any use
 * plain substring search. The constructor drops blank words, sorts the rest longest first and
 * precompiles the patterns. After that the instance changes no state of its own, and random picks
 * come from ThreadLocalRandom. filter() first calls hasBlockedWord; on a hit it either replaces
 * every match entry by entry or returns one random replacement text.
 */
package com.sollezo.blockwords;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 过滤器：在构造时为每个拉丁敏感词预编译正则模式。
 *
 * <p>匹配规则分两类：
 * <ul>
 *   <li><b>英文 / 拉丁</b>：敏感词两侧必须是“边界”（非字母数字），
 *       避免 "fuck" 命中 "fucker"；使用 (?i) 不区分大小写。</li>
 *   <li><b>中文</b>：只要词组中所有字符按顺序连续出现即命中（短语整体匹配，
 *       不会因为子词而误报），因此直接使用字面 {@link String#contains}。</li>
 * </ul>
 *
 * 所有参数通过构造器注入，本类不直接读取配置。
 */
public class WordFilter {

    /**
     * 过滤策略：true 为“逐词替换”，false 为“整句替换”。
     */
    private final boolean wordMode;

    /**
     * 随机替换文本池。每次需要替换时随机选一个。
     */
    private final List<String> replacementTexts;

    /**
     * 按长度降序排列的敏感词条目，以便优先替换较长的词，避免短词截胡。
     * 拉丁词附带预编译正则。
     */
    private final List<Entry> entries;

    /**
     * 敏感词内部记录：原始词以及预编译正则（仅拉丁）。
     */
    private static final class Entry {
        final String word;
        final Pattern pattern; // 含汉字的词为 null，走字面匹配

        Entry(String word, Pattern pattern) {
            this.word = word;
            this.pattern = pattern;
        }
    }

    /**
     * 构造过滤器。
     *
     * @param wordMode         true=逐词替换，false=整句替换
     * @param replacementTexts 替换文本池；为空时替换为 "***"
     * @param blockedWords     敏感词黑名单；内部会做长度降序排列以优先长词匹配
     */
    public WordFilter(boolean wordMode, List<String> replacementTexts, List<String> blockedWords) {
        this.wordMode = wordMode;
        // The copy keeps later changes to the caller's list from reaching this filter.
        this.replacementTexts = List.copyOf(replacementTexts);

        List<String> words = new ArrayList<>(blockedWords);
        // An empty word would make contains succeed on every message, so blanks are removed up
        // front.
        words.removeIf(String::isBlank);
        // Longest first: with "fuck you" and "fuck", the phrase is replaced whole before the
        // shorter word runs. The sort is stable, so words of equal length keep their config order.
        words.sort(Comparator.comparingInt(String::length).reversed());

        this.entries = new ArrayList<>(words.size());
        for (String word : words) {
            entries.add(new Entry(word, containsHan(word) ? null : compileWordPattern(word)));
        }
    }

    /**
     * 编译英文/拉丁词条的整词匹配正则。
     * (?i) 不区分大小写，(?<![a-z0-9]) 和 (?![a-z0-9]) 作为单词边界。
     */
    private static Pattern compileWordPattern(String word) {
        // The lookarounds test only ASCII a-z and 0-9, ignoring case, so an underscore or accented
        // letter still counts as a boundary: "fuck" matches inside "_fuck_" but not inside
        // "fuck1".
        return Pattern.compile("(?i)(?<![a-z0-9])" + Pattern.quote(word) + "(?![a-z0-9])");
    }

    /**
     * 判断消息是否命中任何敏感词。
     *
     * @param message 原始消息
     * @return true 表示应屏蔽
     */
    public boolean hasBlockedWord(String message) {
        if (message == null) {
            return false;
        }
        // Entry order doesn't matter here; the first hit returns true.
        for (Entry entry : entries) {
            if (entry.pattern != null) {
                if (entry.pattern.matcher(message).find()) {
                    return true;
                }
            } else if (message.contains(entry.word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据配置过滤消息。
     *
     * <ul>
     *   <li>命中敏感词 + “逐词替换”模式：所有命中位置被替换为随机文本；</li>
     *   <li>命中敏感词 + “整句替换”模式：整句被一个随机文本替换；</li>
     *   <li>未命中：返回原消息。</li>
     * </ul>
     *
     * @param message 原始消息
     * @return 处理后的消息
     */
    public String filter(String message) {
        // A miss returns the very same string, and null passes through as null.
        if (message == null || !hasBlockedWord(message)) {
            return message;
        }

        if (wordMode) {
            return filterWordMode(message);
        }

        return randomReplacement();
    }

    private String filterWordMode(String message) {
        String result = message;
        // Each entry scans the output of the previous one, so text inserted by an earlier entry is
        // itself searched by the later, shorter entries.
        for (Entry entry : entries) {
            if (entry.pattern != null) {
                Matcher matcher = entry.pattern.matcher(result);
                StringBuilder sb = new StringBuilder(result.length());
                // Each match gets its own random pick, so two hits in one message may get
                // different texts from the pool.
                while (matcher.find()) {
                    // Matcher.quoteReplacement 避免替换文本中的 \ 或 $ 被解释为引用
                    matcher.appendReplacement(sb, Matcher.quoteReplacement(randomReplacement()));
                }
                matcher.appendTail(sb);
                result = sb.toString();
            } else {
                result = replaceAll(result, entry.word);
            }
        }
        return result;
    }

    /**
     * 非正则的逐词替换（用于中文等字面匹配场景）。
     */
    private String replaceAll(String input, String target) {
        // The constructor drops blank words, but the guard also stops an endless loop, since
        // indexOf of an empty target returns from every time.
        if (target.isEmpty()) {
            return input;
        }
        StringBuilder sb = new StringBuilder(input.length());
        int from = 0;
        int idx;
        // Search resumes after the whole match, so overlapping occurrences count once: target "aa"
        // in "aaa" matches at 0, then indexOf from 2 finds nothing, leaving the replacement plus
        // "a".
        while ((idx = input.indexOf(target, from)) >= 0) {
            sb.append(input, from, idx);
            sb.append(randomReplacement());
            from = idx + target.length();
        }
        sb.append(input, from, input.length());
        return sb.toString();
    }

    private String randomReplacement() {
        // The config allows an empty pool, and then every replacement falls back to "***".
        if (replacementTexts.isEmpty()) {
            return "***";
        }
        return replacementTexts.get(ThreadLocalRandom.current().nextInt(replacementTexts.size()));
    }

    /**
     * 判断字符串是否包含汉字；用于决定该敏感词走正则匹配还是字面匹配。
     */
    private static boolean containsHan(String s) {
        // A single Han code point anywhere in a word sends the whole word to literal,
        // case-sensitive matching with no boundary check.
        return s.codePoints().anyMatch(cp -> Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN);
    }
}
