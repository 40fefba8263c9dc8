// Stand-in for Mojang's brigadier (com.mojang:brigadier), which is not served here.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** A node of the command tree, built in place. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    public T then(ArgumentBuilder<S, ?> argument) {
        // This keeps the child builder itself, whereas Brigadier builds the child node when it is
        // added.
        arguments.add(argument);
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public List<ArgumentBuilder<S, ?>> getArguments() {
        return arguments;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public Command<S> getCommand() {
        return command;
    }

    public abstract String getName();

    /** @return the value this node takes from a typed word, or null when the word does not fit */
    public abstract Object parse(String word);

    @SuppressWarnings("unchecked")
    private T getThis() {
        return (T) this;
    }
}
