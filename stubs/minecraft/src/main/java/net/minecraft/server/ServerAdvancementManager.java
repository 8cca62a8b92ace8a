// Stand-in for Minecraft's ServerAdvancementManager: the server's advancements by id. The stand-in
// loads no advancement data, so it holds only those put in.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new HashMap<>();

    /** The advancement with that id, or null. */
    public Advancement getAdvancement(ResourceLocation id) {
        return advancements.get(id);
    }
}
