package cn.ixvemex.generated.netherarmy;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.pathfinder.PathType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/** Event wiring for the Nether faction mobs. */
public final class LegionFactionHandler {

    private LegionFactionHandler() {}

    /** Follower candidates get the courier follow and protect goals. */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Goals are server-side AI, so client copies and non-mob entities are skipped.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Mob mob)) return;
        if (!LegionAuraHandler.isFollowerCandidate(mob)) return;

        // Priority 4 puts following below any lower-numbered goals the mob already has, so those
        // still win when both can run.
        mob.goalSelector.addGoal(4, new CourierFollowGoal(mob));
        // Priority 0 makes protecting the courier outrank every other target goal.
        mob.targetSelector.addGoal(0, new CourierProtectTargetGoal(mob));
    }

    /**
     * Fire-immune faction members drop the pathfinding penalties for fire, so they
     * path through fire instead of around it.
     */
    @SubscribeEvent
    public static void onEntityJoinLevelAllowMagma(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Mob mob)) return;
        // Only fire-immune mobs get this, so faction members that burn keep avoiding fire.
        if (!mob.fireImmune()) return;
        if (!LegionAuraHandler.isFactionMember(mob)) return;

        // A malus of zero makes fire cells cost the same as open ground; both fire path types need
        // it or the mob still detours.
        mob.setPathfindingMalus(PathType.DAMAGE_FIRE, 0.0F);
        mob.setPathfindingMalus(PathType.DANGER_FIRE, 0.0F);
    }

    /**
     * Gives the legion units an armor attribute with a base of zero where they don't
     * have one yet; existing values are left untouched.
     */
    public static void addArmorAttributeFloors(EntityAttributeModificationEvent event) {
        // Not annotated, so this runs only where it is registered on the mod event bus.
        Holder<Attribute> armor = Attributes.ARMOR;
        addIfAbsent(event, EntityType.WITHER_SKELETON, armor);
        addIfAbsent(event, GeneratedMod.BERSERKER.get(), armor);
        addIfAbsent(event, GeneratedMod.NETHER_HUNTER.get(), armor);
        addIfAbsent(event, GeneratedMod.BEDSERKER.get(), armor);
        addIfAbsent(event, GeneratedMod.DULLAHAN_BODY.get(), armor);
        addIfAbsent(event, GeneratedMod.DULLAHAN_HEAD.get(), armor);
        addIfAbsent(event, GeneratedMod.DULLAHAN_HORSE.get(), armor);
        addIfAbsent(event, GeneratedMod.MESMERIZER.get(), armor);
        addIfAbsent(event, GeneratedMod.WITHERPHANTOM.get(), armor);
        addIfAbsent(event, GeneratedMod.WITHER_ZOMBIE.get(), armor);
        addIfAbsent(event, GeneratedMod.NETHER_COURIER.get(), armor);
    }

    private static void addIfAbsent(EntityAttributeModificationEvent event,
                                    EntityType<? extends LivingEntity> type, Holder<Attribute> armor) {
        // Checking first keeps any armor value another registration already set from being
        // replaced by zero.
        if (!event.has(type, armor)) {
            event.add(type, armor, 0.0);
        }
    }
}
