// Stand-in for Mojang's brigadier (com.mojang:brigadier), which is not served here.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keeps the command tree and runs typed lines through it, one word per node. */
public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Runs a command line (without the leading slash) as the source. */
    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.split(" ", -1);
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(words, words.length, source, arguments);
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: /" + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** The completions of the last word of a partial command line, as the source may see them. */
    public List<String> complete(String input, S source) throws CommandSyntaxException {
        String[] words = input.split(" ", -1);
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(words, words.length - 1, source, arguments);
        SuggestionsBuilder builder = new SuggestionsBuilder(words[words.length - 1]);
        if (node == null) {
            return List.of();
        }
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (!child.getRequirement().test(source)) {
                continue;
            }
            if (child instanceof RequiredArgumentBuilder<?> argument) {
                @SuppressWarnings("unchecked")
                SuggestionProvider<S> provider = ((RequiredArgumentBuilder<S>) argument).getSuggestionsProvider();
                if (provider != null) {
                    provider.getSuggestions(new CommandContext<>(source, arguments), builder);
                }
            } else if (child.getName().startsWith(builder.getRemaining())) {
                builder.suggest(child.getName());
            }
        }
        return builder.build().getList();
    }

    /** Follows the first count words from the root; null when one of them fits no visible node. */
    private ArgumentBuilder<S, ?> walk(String[] words, int count, S source, Map<String, Object> arguments) {
        ArgumentBuilder<S, ?> node = root;
        for (int i = 0; i < count && node != null; i++) {
            ArgumentBuilder<S, ?> next = null;
            // This takes the first fitting child in registration order, with no backtracking,
            // unlike Brigadier, which tries every fitting child and keeps the best parse.
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                Object value = child.getRequirement().test(source) ? child.parse(words[i]) : null;
                if (value != null) {
                    arguments.put(child.getName(), value);
                    next = child;
                    break;
                }
            }
            node = next;
        }
        return node;
    }
}
