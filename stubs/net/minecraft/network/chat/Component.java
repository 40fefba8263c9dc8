// Stand-in for Minecraft 1.21.1 (net.minecraft), which is not served here.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A chat text: literal, or a translation key rendered through the loaded language entries. */
public final class Component {
    private static final Map<String, String> LANGUAGE = new ConcurrentHashMap<>(Map.of("chat.type.text", "<%s> %s"));

    private final String text;
    private final Object[] args;

    private Component(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    /** Adds the entries of a loaded mod's language file. */
    public static void addLanguage(Map<String, Object> entries) {
        entries.forEach((key, text) -> LANGUAGE.put(key, String.valueOf(text)));
    }

    public String getString() {
        if (args == null) {
            return text;
        }
        Object[] shown = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a)).toArray();
        String format = LANGUAGE.get(text);
        // This uses String.format, while Minecraft accepts only %s, %n$s and %% in translations.
        return format == null ? text : String.format(format, shown);
    }
}
