package cn.ixvemex.generated.netherarmy;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Undead checks that cover Nether Army entity types in addition to the vanilla
 * undead tag.
 */
public final class NetherLegionUndead {
    /**
     * Members of this tag count as undead even when they are absent from the vanilla undead tag.
     */
    public static final TagKey<EntityType<?>> UNDEAD = TagKey.create(
            Registries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("netherarmy", "nether_legion_undead"));

    private NetherLegionUndead() {
    }

    /** True for types in the Nether Legion undead tag and for the dullahan head types. */
    public static boolean isLegionUndeadType(EntityType<?> type) {
        if (type == null) {
            return false;
        }
        // The two dullahan head types count as undead even when the tag leaves them out.
        return type.is(UNDEAD)
                || type == GeneratedMod.DULLAHAN_HEAD.get()
                || type == GeneratedMod.BLITZ_DULLAHAN_HEAD.get();
    }

    public static boolean isLegionUndead(Entity entity) {
        return entity != null && isLegionUndeadType(entity.getType());
    }

    /** Vanilla undead tag plus the Nether Legion undead check. */
    public static boolean isUndeadType(EntityType<?> type) {
        // Null types and entities are never undead, so callers need no null check first.
        return type != null && (type.is(EntityTypeTags.UNDEAD) || isLegionUndeadType(type));
    }

    public static boolean isUndead(Entity entity) {
        return entity != null && isUndeadType(entity.getType());
    }
}
