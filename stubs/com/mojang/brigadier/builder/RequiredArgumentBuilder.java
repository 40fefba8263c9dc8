// Stand-in for Mojang's brigadier (com.mojang:brigadier), which is not served here.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

public class RequiredArgumentBuilder<S> extends ArgumentBuilder<S, RequiredArgumentBuilder<S>> {
    private final String name;
    private final StringArgumentType type;
    private SuggestionProvider<S> suggestionsProvider;

    public RequiredArgumentBuilder(String name, StringArgumentType type) {
        this.name = name;
        this.type = type;
    }

    public RequiredArgumentBuilder<S> suggests(SuggestionProvider<S> provider) {
        this.suggestionsProvider = provider;
        return this;
    }

    public SuggestionProvider<S> getSuggestionsProvider() {
        return suggestionsProvider;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Brigadier's own builder has no parse method; its built argument node parses through the
     * ArgumentType.
     */
    @Override
    public Object parse(String word) {
        return type.parse(word);
    }
}
