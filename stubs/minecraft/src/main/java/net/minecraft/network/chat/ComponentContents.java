// Stand-in for Minecraft's ComponentContents: what a component holds itself (literal text, a translation).
package net.minecraft.network.chat;

import java.util.Optional;

public interface ComponentContents {
    ComponentContents EMPTY = new ComponentContents() {
    };

    /** Hands the contents' text to the consumer (none here). */
    default <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        return Optional.empty();
    }
}
