// Stand-in for Minecraft's FormattedText: text that hands its plain pieces to a consumer in order.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    /** The text as a reader reads it. */
    String getString();

    /** Takes each piece of text; a present answer stops the visit there. */
    @FunctionalInterface
    interface ContentConsumer<T> {
        Optional<T> accept(String text);
    }
}
