// Stand-in for Minecraft's HolderSet: a set of registry entries (a structure's biomes).
package net.minecraft.core;

import java.util.List;

public interface HolderSet<T> {
    boolean contains(Holder<T> holder);

    static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) {
        // Membership compares the held values by identity in this stub, while Minecraft's direct
        // set looks the holder itself up among its contents.
        return holder -> holders.stream().anyMatch(h -> h.value() == holder.value());
    }

    /** The entries of a tag. */
    final class Named<T> implements HolderSet<T>, Iterable<Holder<T>> {
        private final net.minecraft.tags.TagKey<T> key;
        private final List<Holder<T>> contents;

        public Named(net.minecraft.tags.TagKey<T> key, List<Holder<T>> contents) {
            this.key = key;
            this.contents = List.copyOf(contents);
        }

        public net.minecraft.tags.TagKey<T> key() {
            return key;
        }

        public int size() {
            return contents.size();
        }

        @Override
        public java.util.Iterator<Holder<T>> iterator() {
            return contents.iterator();
        }

        @Override
        public boolean contains(Holder<T> holder) {
            return contents.stream().anyMatch(h -> h.value() == holder.value());
        }
    }
}
