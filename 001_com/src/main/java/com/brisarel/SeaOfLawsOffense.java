package com.brisarel;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Relic offense — execute + true damage.
 */
@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SeaOfLawsOffense {

    /** True damage = this fraction of the target's max health per hit. */
    public static final float TRUE_DAMAGE_RATIO = 0.03f;
    /**
     * Upper bound on the true-damage bonus (effectively uncapped).
     */
    public static final float TRUE_DAMAGE_CAP = Float.MAX_VALUE;
    /** Under 25 % HP the target is executed outright instead. */
    public static final float EXECUTE_THRESHOLD = 0.25f;

    /**
     * Max-health ceiling for "execute" (以上不斩).
     */
    public static final float EXECUTE_MAX_HEALTH_LIMIT = 5000.0f;

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof Player attacker)) {
            return;
        }
        LivingEntity target = event.getEntity();
        // Self-damage and targets that are no longer alive are ignored.
        if (target == attacker || !target.m_6084_()) return;
        if (!SeaOfLawsGuard.hasRelic(attacker)) return;

        float maxHealth = target.m_21233_();
        // Non-finite or non-positive max health would make the ratios meaningless.
        if (!Float.isFinite(maxHealth) || maxHealth <= 0f) return;

        // The new damage is attributed to the attacker as a player source.
        DamageSource source = target.m_269291_().m_269075_(attacker);

        // Execute beats bleeding: a target really under threshold is killed, not merely shaved.
        if (maxHealth < EXECUTE_MAX_HEALTH_LIMIT
                && target.m_21223_() <= maxHealth * EXECUTE_THRESHOLD) {
            // Pierce for the target's current health plus one.
            PiercingDamage.pierce(source, target, target.m_21223_() + 1f, "万象·斩杀", 1);
            // Execute only applies below 5000 max health and at or below 25% of it. For example,
            // max 400 executes at 100 health or less. The extra true damage is skipped in that
            // case.
            return;
        }

        // 3% of max health. For example, max 1000 deals 30 extra. The min with Float.MAX_VALUE
        // never limits the value.
        float trim = Math.min(Float.MAX_VALUE, maxHealth * TRUE_DAMAGE_RATIO);
        if (trim <= 0f) return;

        // Routed through PiercingDamage rather than a raw health change.
        PiercingDamage.pierce(source, target, trim, "万象·真伤", 1);
    }

    /**
     * Checks the main hand, then the off hand, then the curio slots. It returns false if the item
     * is not registered.
     */
    private static boolean holds(Player p) {
        if (ModItems.SEA_OF_LAWS == null || !ModItems.SEA_OF_LAWS.isPresent()) return false;
        ItemStack main = p.m_21205_();
        if (!main.m_41619_() && main.m_150930_(ModItems.SEA_OF_LAWS.get())) return true;
        ItemStack off = p.m_21206_();
        if (!off.m_41619_() && off.m_150930_(ModItems.SEA_OF_LAWS.get())) return true;
        return !CurioCompat.findCurioStack(p, ModItems.SEA_OF_LAWS.get()).m_41619_();
    }

    private SeaOfLawsOffense() { }
}
