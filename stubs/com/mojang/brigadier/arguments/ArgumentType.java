// Stand-in for the host: Mojang's brigadier is served by no registry here. Called members only.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Parses one word of a command line. */
public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}
