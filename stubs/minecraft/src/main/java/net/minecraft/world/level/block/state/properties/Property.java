// Stand-in for Minecraft's Property: a named property of block states and the values it takes.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public Collection<T> getPossibleValues() {
        return values;
    }

    @Override
    public String toString() {
        return name;
    }

    /** The type of its values (an enum's own class for an enum property). */
    @SuppressWarnings("unchecked")
    public Class<T> getValueClass() {
        T first = values.get(0);
        return (Class<T>) (first instanceof Enum<?> e ? e.getDeclaringClass() : first.getClass());
    }
}
