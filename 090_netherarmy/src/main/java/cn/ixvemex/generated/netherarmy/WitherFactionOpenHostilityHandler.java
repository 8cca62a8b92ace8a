/*
 * Makes Wither faction mobs fight back. A member that joins a server level with AI gets the
 * supreme hostility goal at priority 0, ahead of its other target goals, unless it already has
 * one. When a member takes damage from a living source that it may attack, the source is recorded
 * as an aggressor, set as the member's target, and pinned to the member.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Gives faction members the supreme hostility target goal and makes a damaged
 * member turn on its attacker.
 */
public final class WitherFactionOpenHostilityHandler {
    private WitherFactionOpenHostilityHandler() {}

    public static boolean canBecomeHostile(Mob attacker, LivingEntity candidate) {
        return WitherFactionSupremeHostility.canLegionAttack(attacker, candidate);
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Mob mob)) {
            return;
        }
        // Mobs with AI disabled never run target goals, so they get none.
        if (!WitherFactionRoster.isMember(mob) || mob.isNoAi()) {
            return;
        }
        if (WitherFactionSupremeHostility.hasSupremeGoal(mob)) {
            return;
        }
        mob.targetSelector.addGoal(0, new WitherFactionSupremeHostility.SupremeHostilityTargetGoal(mob));
    }

    /**
     * Runs first and also on events that were already canceled, so blocked hits still provoke the
     * member.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Mob victim)
                || victim.level().isClientSide()) {
            return;
        }
        if (!WitherFactionRoster.isMember(victim)) {
            return;
        }
        // The source's entity is the one that caused the damage, such as a shooter rather than its
        // arrow. Damage with no living cause is ignored.
        LivingEntity attacker = event.getSource().getEntity() instanceof LivingEntity living ? living : null;
        if (attacker == null) {
            return;
        }
        // This excludes self-damage, dead attackers, players on peaceful difficulty and creative
        // or spectator players.
        if (!canBecomeHostile(victim, attacker)) {
            return;
        }
        WitherFactionSupremeHostility.noteAggressor(victim.level(), attacker);
        if (victim.getTarget() != attacker) {
            victim.setTarget(attacker);
        }
        // The pin lasts 100 ticks, which keeps the attacker a valid goal target even if it is not
        // otherwise an aggressor.
        WitherFactionSupremeHostility.notePinnedTarget(victim, attacker);
    }
}
