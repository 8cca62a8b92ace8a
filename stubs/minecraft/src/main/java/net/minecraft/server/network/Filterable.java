// Stand-in for Minecraft's Filterable: a text as written, with its chat-filtered form if it has one.
package net.minecraft.server.network;

import java.util.Optional;

public record Filterable<T>(T raw, Optional<T> filtered) {

    /** A text that the chat filter leaves as it is. */
    public static <T> Filterable<T> passThrough(T value) {
        return new Filterable<>(value, Optional.empty());
    }
}
