// Stand-in for Minecraft's Advancement: an advancement's id, the names of its criteria, its parent and
// how it shows.
package net.minecraft.advancements;

import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;
    /**
     * Only the criteria's names are kept here, whereas the game's Advancement maps each name to
     * its criterion.
     */
    private final Set<String> criteria;
    private final Optional<ResourceLocation> parent;
    private final Optional<DisplayInfo> display;

    public Advancement(ResourceLocation id, Set<String> criteria) {
        this(id, criteria, Optional.empty(), Optional.empty());
    }

    public Advancement(ResourceLocation id, Set<String> criteria, Optional<ResourceLocation> parent, Optional<DisplayInfo> display) {
        this.id = id;
        this.criteria = criteria;
        this.parent = parent;
        this.display = display;
    }

    public Optional<ResourceLocation> parent() {
        return parent;
    }

    public Optional<DisplayInfo> display() {
        return display;
    }

    public ResourceLocation getId() {
        return id;
    }

    public Set<String> getCriteria() {
        return criteria;
    }
}
