// Stand-in for Forge's MissingMappingsEvent: a world names registry entries that are no longer
// registered; listeners may remap them to current entries.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class MissingMappingsEvent extends Event {
    private final ResourceKey<? extends Registry<?>> key;
    private final List<Mapping<?>> mappings;

    public MissingMappingsEvent(ResourceKey<? extends Registry<?>> key, List<Mapping<?>> mappings) {
        this.key = key;
        this.mappings = mappings;
    }

    /** The missing entries of the registry under the namespace. */
    @SuppressWarnings("unchecked")
    public <T> List<Mapping<T>> getMappings(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        List<Mapping<T>> found = new ArrayList<>();
        if (registryKey.equals(key)) {
            for (Mapping<?> mapping : mappings) {
                if (mapping.getKey().getNamespace().equals(namespace)) {
                    found.add((Mapping<T>) mapping);
                }
            }
        }
        return found;
    }

    public static class Mapping<T> {
        private final ResourceLocation key;
        private T target;

        public Mapping(ResourceLocation key) {
            this.key = key;
        }

        public ResourceLocation getKey() {
            return key;
        }

        /** Loads the entry as the given current one. */
        public void remap(T target) {
            this.target = target;
        }

        /** What it was remapped to, or null. */
        public T getTarget() {
            return target;
        }
    }
}
