// Stand-in for Minecraft's EntityTypeTags: tags of entity types (which types are in them: EntityType).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public final class EntityTypeTags {
    public static final TagKey<EntityType<?>> ARROWS = TagKey.create(Registries.ENTITY_TYPE, new ResourceLocation("arrows"));
    public static final TagKey<EntityType<?>> UNDEAD = TagKey.create(Registries.ENTITY_TYPE, new ResourceLocation("undead"));

    private EntityTypeTags() {
    }
    // part 090 (nether army)
    public static final TagKey<EntityType<?>> SENSITIVE_TO_BANE_OF_ARTHROPODS = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace("sensitive_to_bane_of_arthropods"));
}
