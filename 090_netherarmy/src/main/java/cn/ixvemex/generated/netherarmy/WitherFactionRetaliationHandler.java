/*
 * Spreads a fight to nearby faction members when one of them is hurt. The damage handler filters
 * out attackers that are missing, dead, ignored players or faction members, then records the
 * attacker as an aggressor. It scans mobs near the victim and makes each eligible observer target
 * the attacker. Eligibility requires all the listed conditions at once.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * When a Wither faction member is damaged, records the attacker as an aggressor
 * and sets it as the target of nearby faction members.
 *
 * <p>Only living members of the victim's wither skeleton faction without a living
 * target, within follow range and in sight of the victim, join the retaliation.</p>
 */
public final class WitherFactionRetaliationHandler {
    /**
     * A fixed cap on the search box. Each observer's own follow range then narrows the set
     * further.
     */
    private static final double MAX_SEARCH_RADIUS = 64.0;
    /**
     * Used for entities that have no follow-range attribute.
     */
    private static final double DEFAULT_FOLLOW_RANGE = 16.0;

    private WitherFactionRetaliationHandler() {}

    /**
     * Highest priority and receiving canceled events mean even blocked hits call in allies.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        LivingEntity victim = event.getEntity();
        if (!LegionAuraHandler.isFactionMember(victim)) {
            return;
        }
        LivingEntity attacker = event.getSource().getEntity() instanceof LivingEntity living ? living : null;
        if (attacker == null
                || !attacker.isAlive()
                || WitherFactionCreativePassivityHandler.isIgnoredPlayer(attacker)
                || LegionAuraHandler.isFactionMember(attacker)) {
            return;
        }

        WitherFactionSupremeHostility.noteAggressor(victim.level(), attacker);

        // The victim's box is grown by 64 blocks in each direction, and every Mob inside it is
        // tested.
        for (Mob observer : victim.level().getEntitiesOfClass(Mob.class,
                victim.getBoundingBox().inflate(MAX_SEARCH_RADIUS))) {
            if (!isEligibleObserver(observer, victim, attacker)) {
                continue;
            }
            observer.setTarget(attacker);
        }
    }

    private static boolean isEligibleObserver(Mob observer, LivingEntity victim, LivingEntity attacker) {
        return observer.isAlive()
                && LegionAuraHandler.isFactionMember(observer)
                && observer != attacker
                && MesmerizerControl.sameWitherSkeletonFaction(observer, victim)
                && (observer.getTarget() == null || !observer.getTarget().isAlive())
                && observer.distanceToSqr(victim) <= maxFollowRange(observer) * maxFollowRange(observer)
                && observer.getSensing().hasLineOfSight(victim)
                && !WitherFactionCreativePassivityHandler.isIgnoredPlayer(attacker)
                && MesmerizerControl.canAttack(observer, attacker);
    }

    /**
     * Negative attribute values are clamped to 0, which leaves only observers at the victim's
     * exact position in range.
     */
    private static double maxFollowRange(Entity entity) {
        if (entity instanceof Mob mob && mob.getAttribute(Attributes.FOLLOW_RANGE) != null) {
            return Math.max(0.0, mob.getAttributeValue(Attributes.FOLLOW_RANGE));
        }
        return DEFAULT_FOLLOW_RANGE;
    }
}
