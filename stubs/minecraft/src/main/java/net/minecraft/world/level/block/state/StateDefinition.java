// Stand-in for Minecraft's StateDefinition: the properties that the states of a block have.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final S first;

    public StateDefinition(S first) {
        this.first = first;
    }

    /** The first state: each property at its first value. */
    public S any() {
        return first;
    }

    /** What a block adds its properties to as it is made (Block.createBlockStateDefinition). */
    public static class Builder<O, S> {
        final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
        }

        public Builder<O, S> add(Property<?>... added) {
            properties.addAll(Arrays.asList(added));
            return this;
        }
    }

    /** The block's property of that name, or null. */
    public Property<?> getProperty(String name) {
        if (first instanceof BlockState state) {
            for (Property<?> property : state.getProperties()) {
                if (property.getName().equals(name)) {
                    return property;
                }
            }
        }
        return null;
    }
}
