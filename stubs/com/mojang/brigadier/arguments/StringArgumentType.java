// Stand-in for Mojang's brigadier (com.mojang:brigadier), which is not served here.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType {
    private StringArgumentType() {
    }

    /** One word of 0-9A-Za-z_-.+ characters. */
    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    /** @return the word, or null when it holds a character a word may not have */
    public String parse(String word) {
        return word.matches("[0-9A-Za-z_\\-.+]+") ? word : null;
    }
}
