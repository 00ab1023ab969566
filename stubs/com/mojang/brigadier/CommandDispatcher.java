// Stand-in for the host: Mojang's brigadier is served by no registry here. Called members only.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * A line is split into words. At each node a literal child that matches the word is taken before
 * any argument child, and a node whose requirement fails does not exist for the source.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Runs the line for the source; a bad or unknown command throws and runs no handler. */
    public int execute(String line, S source) throws CommandSyntaxException {
        String[] words = line.trim().split("\\s+");
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = walk(words, words.length, source, arguments);
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + line.trim());
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** The suggestions for the last, partial word of the line, as Tab would show them. */
    public List<String> suggest(String line, S source) throws CommandSyntaxException {
        String[] words = (line.stripLeading() + "|").split("\\s+");
        String partial = words[words.length - 1].substring(0, words[words.length - 1].length() - 1);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = walk(words, words.length - 1, source, arguments);
        TreeSet<String> result = new TreeSet<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            if (child.getType() == null && child.getName().startsWith(partial)) result.add(child.getName());
            if (child.getSuggestions() != null) {
                result.addAll(child.getSuggestions().getSuggestions(new CommandContext<>(source, arguments), new SuggestionsBuilder(partial)).getList());
            }
        }
        return List.copyOf(result);
    }

    private CommandNode<S> walk(String[] words, int count, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        CommandNode<S> node = root;
        for (int index = 0; index < count; index++) {
            node = child(node, words[index], source, arguments);
        }
        return node;
    }

    private CommandNode<S> child(CommandNode<S> node, String word, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        for (CommandNode<S> child : node.getChildren()) {
            if (child.getType() == null && child.getName().equals(word) && child.canUse(source)) return child;
        }
        CommandSyntaxException failure = new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
        for (CommandNode<S> child : node.getChildren()) {
            if (child.getType() == null || !child.canUse(source)) continue;
            try {
                arguments.put(child.getName(), child.getType().parse(word));
                return child;
            } catch (CommandSyntaxException exception) {
                failure = exception;
            }
        }
        throw failure;
    }
}
