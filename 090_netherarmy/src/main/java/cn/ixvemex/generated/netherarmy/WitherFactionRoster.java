package cn.ixvemex.generated.netherarmy;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.WitherSkeleton;

/**
 * Decides membership in the Wither Faction.
 *
 * <p>Members are withers, wither skeletons, Dullahan heads, legion undead and any
 * entity type in the {@code netherarmy:wither_faction} entity type tag.</p>
 */
public final class WitherFactionRoster {
    public static final TagKey<EntityType<?>> FACTION = TagKey.create(
            Registries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("netherarmy", "wither_faction"));

    private WitherFactionRoster() {}

    /** True for an entity that counts as a Wither Faction member; false for null. */
    public static boolean isMember(Entity entity) {
        if (entity == null) {
            return false;
        }
        // This must agree with isMemberType, or instance checks and type checks will disagree.
        return entity instanceof WitherBoss
                || entity instanceof WitherSkeleton
                || entity instanceof DullahanHead
                || entity.getType().is(FACTION)
                || NetherLegionUndead.isLegionUndead(entity);
    }

    /**
     * True when entities of the given type are faction members, for checks made
     * without a live instance. Includes both Dullahan head types.
     */
    public static boolean isMemberType(EntityType<?> type) {
        return type == EntityType.WITHER_SKELETON
                || type == EntityType.WITHER
                || type == GeneratedMod.DULLAHAN_HEAD.get()
                || type == GeneratedMod.BLITZ_DULLAHAN_HEAD.get()
                || type.is(FACTION)
                || NetherLegionUndead.isLegionUndeadType(type);
    }
}
