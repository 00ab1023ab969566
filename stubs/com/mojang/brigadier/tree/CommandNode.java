// Stand-in for the host: Mojang's brigadier is served by no registry here. Called members only.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** A literal node when its type is null, else an argument node. */
public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private final Command<S> command;
    private final SuggestionProvider<S> suggestions;
    private final List<CommandNode<S>> children = new ArrayList<>();

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command, SuggestionProvider<S> suggestions) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
        this.suggestions = suggestions;
    }

    /**
     * Appends even when a child of that name exists, whereas Brigadier merges the new child's
     * command and children into the existing one.
     */
    public void addChild(CommandNode<S> child) {
        children.add(child);
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public String getName() {
        return name;
    }

    public ArgumentType<?> getType() {
        return type;
    }

    public Command<S> getCommand() {
        return command;
    }

    public SuggestionProvider<S> getSuggestions() {
        return suggestions;
    }

    public List<CommandNode<S>> getChildren() {
        return children;
    }
}
