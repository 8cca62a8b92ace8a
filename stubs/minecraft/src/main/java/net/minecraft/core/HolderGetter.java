// Stand-in for Minecraft's HolderGetter: looks registry entries up by key.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface HolderGetter<T> {
    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

    /** The entry under the key; an error when there is none. */
    default Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing element " + key));
    }
}
