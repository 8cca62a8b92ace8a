// Stand-in for Minecraft's CycleButton: a button that steps through its values, one a click, shows
// "name: value" and tells its listener of the new value.
package net.minecraft.client.gui.components;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import net.minecraft.network.chat.Component;

/**
 * Extends AbstractWidget where Minecraft's CycleButton extends AbstractButton; a click here always
 * steps forward, while the game steps back when shift is held.
 */
public class CycleButton<T> extends AbstractWidget {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> valueStringifier;
    private final OnValueChange<T> onValueChange;
    private T value;
    private boolean displayOnlyValue;

    private CycleButton(int x, int y, int width, int height, Component name, List<T> values, T value, Function<T, Component> valueStringifier,
            OnValueChange<T> onValueChange) {
        super(x, y, width, height, Component.empty());
        this.name = name;
        this.values = values;
        this.valueStringifier = valueStringifier;
        this.onValueChange = onValueChange;
        setValue(value);
    }

    public static <T> Builder<T> builder(Function<T, Component> valueStringifier) {
        return new Builder<>(valueStringifier);
    }

    /** A button between on (first) and off. */
    public static Builder<Boolean> onOffBuilder() {
        return new Builder<Boolean>(on -> on ? net.minecraft.network.chat.CommonComponents.OPTION_ON : net.minecraft.network.chat.CommonComponents.OPTION_OFF)
            .withValues(List.of(true, false));
    }

    /** The next value (the first when the value shown is not among them). */
    @Override
    public void onClick(double mouseX, double mouseY) {
        setValue(values.get((values.indexOf(value) + 1) % values.size()));
        onValueChange.onValueChange(this, value);
    }

    private void setValue(T value) {
        this.value = value;
        setMessage(displayOnlyValue ? valueStringifier.apply(value) : Component.empty().append(name).append(": ").append(valueStringifier.apply(value)));
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private List<T> values = List.of();
        private T initialValue;
        private boolean displayOnlyValue;

        public Builder(Function<T, Component> valueStringifier) {
            this.valueStringifier = valueStringifier;
        }

        public Builder<T> withValues(Collection<T> values) {
            this.values = List.copyOf(values);
            return this;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            return withValues(List.of(values));
        }

        public Builder<T> withInitialValue(T value) {
            this.initialValue = value;
            return this;
        }

        /** The button shows the value alone, without its name. */
        public Builder<T> displayOnlyValue() {
            this.displayOnlyValue = true;
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component name, OnValueChange<T> onValueChange) {
            // With no values, values.get(0) throws IndexOutOfBoundsException here, where the game
            // throws IllegalStateException.
            CycleButton<T> button = new CycleButton<>(x, y, width, height, name, values, initialValue != null ? initialValue : values.get(0), valueStringifier, onValueChange);
            button.displayOnlyValue = displayOnlyValue;
            button.setValue(button.value);
            return button;
        }
    }
}
