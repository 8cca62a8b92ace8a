// Stand-in for Minecraft's DataComponentMap: here only its Builder, which sets components into a map.
package net.minecraft.core.component;

import java.util.Map;

public interface DataComponentMap {
    final class Builder {
        private final Map<DataComponentType<?>, Object> components;

        public Builder(Map<DataComponentType<?>, Object> components) {
            this.components = components;
        }

        /**
         * A null value is stored here; Minecraft's builder removes the component instead.
         */
        public <T> Builder set(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }
    }
}
