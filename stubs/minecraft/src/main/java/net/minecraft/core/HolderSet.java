// Stand-in for Minecraft's HolderSet: a set of registry entries (a structure's biomes).
package net.minecraft.core;

import java.util.List;

public interface HolderSet<T> {
    boolean contains(Holder<T> holder);

    static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) {
        return holder -> holders.stream().anyMatch(h -> h.value() == holder.value());
    }
}
