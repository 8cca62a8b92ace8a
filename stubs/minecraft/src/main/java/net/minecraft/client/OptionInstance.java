// Stand-in for Minecraft's OptionInstance: one setting of the client's options, holding its value; one
// made with a caption, a value set and an update hook (an options screen's) tells the hook of each change.
package net.minecraft.client;

import java.util.function.Consumer;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

public class OptionInstance<T> {
    private T value;
    private final Component caption;
    private final CaptionBasedToString<T> toString;
    private final Consumer<T> onValueUpdate;

    public OptionInstance(T value) {
        this.value = value;
        this.caption = null;
        this.toString = null;
        this.onValueUpdate = null;
    }

    public OptionInstance(String captionKey, TooltipSupplier<T> tooltip, CaptionBasedToString<T> toString, ValueSet<T> values,
            T initialValue, Consumer<T> onValueUpdate) {
        this.value = initialValue;
        this.caption = Component.translatable(captionKey);
        this.toString = toString;
        this.onValueUpdate = onValueUpdate;
    }

    /** An on/off option showing "caption: ON" or "caption: OFF". */
    public static OptionInstance<Boolean> createBoolean(String captionKey, TooltipSupplier<Boolean> tooltip, boolean initialValue, Consumer<Boolean> onValueUpdate) {
        return new OptionInstance<>(captionKey, tooltip, (caption, on) -> Component.translatable(on ? "options.on" : "options.off"),
                BOOLEAN_VALUES, initialValue, onValueUpdate);
    }

    /** The same tooltip whatever the value. */
    public static <T> TooltipSupplier<T> cachedConstantTooltip(Component message) {
        Tooltip tooltip = Tooltip.create(message);
        return value -> tooltip;
    }

    public T get() {
        return value;
    }

    /**
     * The value is not checked against the option's value set, so any value is kept; the game
     * swaps an invalid value for the default.
     */
    public void set(T value) {
        boolean changed = !java.util.Objects.equals(this.value, value);
        this.value = value;
        if (changed && onValueUpdate != null) {
            onValueUpdate.accept(value);
        }
    }

    /** The option as its button shows it: the caption and the value's text. */
    public Component label() {
        return caption == null ? Component.literal(String.valueOf(value)) : toString.toString(caption, value);
    }

    public Component caption() {
        return caption;
    }

    private static final ValueSet<Boolean> BOOLEAN_VALUES = new ValueSet<>() {
    };

    public interface TooltipSupplier<T> {
        Tooltip apply(T value);
    }

    public interface CaptionBasedToString<T> {
        Component toString(Component caption, T value);
    }

    public interface ValueSet<T> {
    }

    /** Whole numbers from min to max, as a slider sets them. */
    public record IntRange(int minInclusive, int maxInclusive) implements ValueSet<Integer> {
    }
}
