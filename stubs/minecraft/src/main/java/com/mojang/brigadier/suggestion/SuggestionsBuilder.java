// Stand-in for Mojang's Brigadier (SuggestionsBuilder): written for this project from its callers.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final List<String> result = new ArrayList<>();
    private final String remaining;

    public SuggestionsBuilder() {
        this("", 0);
    }

    /** Suggestions for the input from that position on (the word being typed). */
    public SuggestionsBuilder(String input, int start) {
        remaining = input.substring(Math.min(start, input.length()));
    }

    /** The text typed so far of the word being suggested. */
    public String getRemaining() {
        return remaining;
    }

    public SuggestionsBuilder suggest(String text) {
        // Kept even when it equals the typed text; Brigadier drops it.
        result.add(text);
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions(List.copyOf(result)));
    }
}
