// Stand-in for Minecraft's Structure: a kind of generated structure (generation is the engine's). A
// registry object is its own holder: it is in the tags it was placed under.
package net.minecraft.world.level.levelgen.structure;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;

public abstract class Structure implements Holder<Structure> {
    /** The tags the structure is in. */
    public final Set<TagKey<Structure>> tags = new HashSet<>();

    @Override
    public Structure value() {
        return this;
    }

    @Override
    public boolean is(TagKey<Structure> tag) {
        return tags.contains(tag);
    }
}
