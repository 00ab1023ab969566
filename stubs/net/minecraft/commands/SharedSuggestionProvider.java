// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.commands;

import java.util.Locale;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface SharedSuggestionProvider {
    /** Keeps the candidates that start with the word being typed. */
    static Suggestions m_82970_(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String candidate : candidates) {
            if (candidate.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(candidate);
        }
        return builder.build();
    }
}
