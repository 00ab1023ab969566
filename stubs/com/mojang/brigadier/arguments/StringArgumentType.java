// Stand-in for the host: Mojang's brigadier is served by no registry here. Called members only.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

/** One word: the dispatcher already splits the line into words. */
public class StringArgumentType implements ArgumentType<String> {
    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String word) {
        return word;
    }
}
