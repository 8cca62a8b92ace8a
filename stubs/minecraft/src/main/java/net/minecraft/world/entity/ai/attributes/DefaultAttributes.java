// Stand-in for Minecraft's DefaultAttributes: the attributes an entity type has, with their base
// values; here only the ones mods add (NeoForge's EntityAttributeModificationEvent).
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;

public class DefaultAttributes {
    private static final Map<EntityType<?>, Map<Attribute, Double>> SUPPLIERS = new HashMap<>();

    /** The type's attributes and base values (a map the loader adds to). */
    public static Map<Attribute, Double> getSupplier(EntityType<?> type) {
        return SUPPLIERS.computeIfAbsent(type, t -> new LinkedHashMap<>());
    }
}
