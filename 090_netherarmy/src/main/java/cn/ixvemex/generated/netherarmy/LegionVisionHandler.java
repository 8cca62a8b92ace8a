package cn.ixvemex.generated.netherarmy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

/**
 * Visibility rules for the wither skeleton faction and mesmerizers: invisible
 * entities within any mesmerizer's follow range are fully visible to them, and a
 * mesmerizer is not fooled by a mob head worn as a disguise. Visibility is only
 * ever raised, never lowered.
 */
public final class LegionVisionHandler {

    /** The mesmerizer list of a level is rebuilt at most once per this many ticks. */
    private static final int ROSTER_REFRESH_TICKS = 10;

    /**
     * Weak keys let an unloaded level be collected without clearing its roster by hand.
     */
    private static final Map<ServerLevel, Roster> ROSTERS = new WeakHashMap<>();

    private LegionVisionHandler() {}

    @SubscribeEvent
    public static void onLivingVisibility(LivingEvent.LivingVisibilityEvent event) {
        LivingEntity seen = event.getEntity();
        if (seen.level().isClientSide() || !(seen.level() instanceof ServerLevel level)) return;
        double mod = event.getVisibilityModifier();
        // Visibility is only raised here, so an entity already at or above one needs nothing.
        if (mod >= 1.0) return;                       // already fully visible
        Entity looker = event.getLookingEntity();
        if (looker == null || looker == seen) return;

        boolean fromMesmerizer = looker instanceof Mesmerizer;
        // Only mesmerizers and the wither skeleton faction get these rules; other lookers keep the
        // default visibility.
        if (!fromMesmerizer && !MesmerizerControl.isWitherSkeletonFaction(looker)) return;

        // Revealing an invisible target wins over the head check, so the head rule is tried only
        // when this one does not apply.
        if (seen.isInvisible() && isWithinAnyMesmerizerFollowRange(seen, level)) {
            raiseVisibility(event, mod, REVEALED);
            return;
        }
        if (fromMesmerizer && wearsMonsterHead(seen)) {
            raiseVisibility(event, mod, visibilityWithoutHeadDisguise(seen));
        }
    }

    /** Full visibility. */
    private static final double REVEALED = 1.0;

    /** Visibility as if no head were worn: only sneaking and invisibility count. */
    private static double visibilityWithoutHeadDisguise(LivingEntity seen) {
        double visibility = REVEALED;
        // Sneaking multiplies by 0.8; with invisibility and half armor cover it gives 0.8 * 0.7 *
        // 0.5 = 0.28.
        if (seen.isDiscrete()) visibility *= 0.8;
        if (seen.isInvisible()) {
            // The 0.1 floor keeps a fully unarmored invisible entity at 0.07 rather than zero.
            visibility *= 0.7 * Math.max(0.1, seen.getArmorCoverPercentage());
        }
        return visibility;
    }

    /** Raises visibility to the target value; never lowers it and leaves zero visibility alone. */
    private static void raiseVisibility(LivingEvent.LivingVisibilityEvent event, double mod, double target) {
        // A zero modifier is left alone, since the division would have no finite result.
        if (target <= mod || mod <= 0.0) return;
        // The event multiplies the current modifier, so dividing by it lands exactly on the
        // target, e.g. 0.3 with target 1.0 gives a factor of about 3.33.
        event.modifyVisibility(target / mod);
    }

    private static boolean isWithinAnyMesmerizerFollowRange(LivingEntity target, ServerLevel level) {
        for (Mesmerizer mesmerizer : activeRoster(level)) {
            if (mesmerizer.isAlive() && mesmerizer.distanceToSqr(target) <= followRangeSqr(mesmerizer)) {
                return true;
            }
        }
        return false;
    }

    private static double followRangeSqr(Mesmerizer mesmerizer) {
        double range = mesmerizer.getAttributeValue(Attributes.FOLLOW_RANGE);
        // A follow range of zero or less falls back to 32 blocks, compared squared as 1024.
        if (range <= 0.0) range = 32.0;   // fallback when the attribute gives no usable range
        return range * range;
    }

    private static List<Mesmerizer> activeRoster(ServerLevel level) {
        long gameTime = level.getGameTime();
        Roster cached = ROSTERS.get(level);
        // A roster stays valid for ten ticks, so a mesmerizer that spawns in between is seen only
        // after the next rebuild, and one that dies is filtered out by the alive check.
        if (cached != null && gameTime - cached.refreshedAtGameTime() < ROSTER_REFRESH_TICKS) {
            return cached.mesmerizers();
        }
        List<Mesmerizer> alive = new ArrayList<>();
        for (Mesmerizer mesmerizer : level.getEntities(EntityTypeTest.forClass(Mesmerizer.class), LivingEntity::isAlive)) {
            alive.add(mesmerizer);
        }
        ROSTERS.put(level, new Roster(gameTime, alive));
        return alive;
    }

    private static boolean wearsMonsterHead(LivingEntity seen) {
        ItemStack helmet = seen.getItemBySlot(EquipmentSlot.HEAD);
        return !helmet.isEmpty() && helmet.is(ItemTags.SKULLS);
    }

    private record Roster(long refreshedAtGameTime, List<Mesmerizer> mesmerizers) {}
}
