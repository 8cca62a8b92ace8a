package com.brisarel;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ConvergenceEvents {
    private ConvergenceEvents() {}

    private static final ResourceLocation REND = new ResourceLocation("eternity", "rend");
    private static final ResourceLocation HEAT_DEATH = new ResourceLocation("eternity", "heat_death");

    // Rend and Heat Death get past most of the tense's reduction.
    private static boolean isBackDoor(DamageSource source) {
        // Matches by damage type key; a source type with no registry key counts as a normal hit.
        return source.m_269150_().m_203543_()
                .map(key -> REND.equals(key.m_135782_()) || HEAT_DEATH.equals(key.m_135782_()))
                .orElse(false);
    }

    /**
     * The CORE shield, at the HIGHEST priority: every hit on the Convergence
     * drains its core instead of its body.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onHurt(LivingHurtEvent event) {
        // HIGHEST priority so the core takes the hit before other listeners change the amount.
        if (!(event.getEntity() instanceof ConvergenceEntity boss)) {
            return;
        }
        // Whole-feature switch.
        if (!EternityConfig.get(EternityConfig.CONVERGENCE_ENABLED)) {
            return;
        }
        float amount = event.getAmount();
        if (amount <= 0.0f) {
            return;
        }
        // /kill and the void do nothing to it.
        boolean execution = event.getSource().m_269150_().m_203543_().map(
                key -> "minecraft".equals(key.m_135782_().m_135827_()) && ("generic_kill".equals(key.m_135782_().m_135815_())
                        || "out_of_world".equals(key.m_135782_().m_135815_()))).orElse(false);
        if (execution) {
            event.setAmount(0.0f);
            event.setCanceled(true);
            return;
        }
        // Credit the Afterglow for the boss's own hits on players.
        if (event.getSource().m_7639_() == boss && event.getEntity() instanceof Player) {
            boss.noteMeleeHit(amount);
        }
        // Record the damage against the attacking player.
        if (event.getSource().m_7639_() instanceof Player p) {
            boss.noteDamageFrom(p, amount);
        }

        boolean backdoor = isBackDoor(event.getSource());
        double reduction = backdoor ? ConvergenceEntity.backdoorDamageReduction(boss.tense())
                : ConvergenceEntity.tenseDamageReduction(boss.tense());
        // Tense 0, 20 damage: 20 * 0.25 = 5 off the core; as Rend, 20 * 0.85 = 17.
        amount *= (1.0 - reduction);
        double left = boss.drainCore(amount);
        // The body takes nothing; only the core moved.
        event.setAmount(0.0f);
        // A depleted core tries the Unfulfilled revive first, then the Afterglow,
        // then moves to the next TENSE; in the final TENSE the boss dies.
        if (left <= 0.0 && boss.m_6084_() && boss.unfulfilledReady()) {
            boss.consumeUnfulfilled();
            boss.drainCore(-boss.coreMax() * ConvergenceEntity.UNFULFILLED_HEAL);
            return;
        }
        if (left <= 0.0 && boss.m_6084_() && boss.afterglowReady()) {
            boss.consumeAfterglow();
            // Re-grow 35% of CORE; drainCore(-x) heals the core.
            boss.drainCore(-boss.coreMax() * 0.35);
            return;
        }
        if (left <= 0.0 && boss.m_6084_()) {
            if (boss.nextTense()) {
                return;
            }
            // The final TENSE's CORE has run out.
            boss.killFromCore(event.getSource());
        }
    }
}
