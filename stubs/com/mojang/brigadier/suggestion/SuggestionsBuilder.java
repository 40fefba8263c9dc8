// Stand-in for Mojang's brigadier (com.mojang:brigadier), which is not served here.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;

public class SuggestionsBuilder {
    private final String remaining;
    private final List<String> suggestions = new ArrayList<>();

    /** @param remaining the part of the last word typed so far */
    public SuggestionsBuilder(String remaining) {
        this.remaining = remaining;
    }

    public String getRemaining() {
        return remaining;
    }

    public SuggestionsBuilder suggest(String text) {
        // Brigadier skips a suggestion equal to what is already typed, but this stub adds it.
        suggestions.add(text);
        return this;
    }

    public Suggestions build() {
        return new Suggestions(List.copyOf(suggestions));
    }
}
