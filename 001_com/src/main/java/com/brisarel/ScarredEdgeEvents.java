package com.brisarel;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Triggers for the scarred edge during combat:
 *
 *   - hits carve a life scar (stage 5 on the swing, lower stages once the hit lands)
 *   - rend: +50% damage against a target that was capped before the hit
 *   - absorb: turn the applied scar into health
 *   - devour: take a share when you kill something
 *   - apex save: cancels a fatal hit while the save is ready
 */
@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ScarredEdgeEvents {

    private static final org.slf4j.Logger LOG = com.mojang.logging.LogUtils.getLogger();

    private ScarredEdgeEvents() {}

    /** Stage 5 carves on the swing itself; cancelled swings are only reported. */
    @SubscribeEvent(receiveCanceled = true)
    public static void onAttackEntity(AttackEntityEvent event) {
        // Every listener body runs through EventListenerGuard under a name that identifies the
        // handler, so each listener is wrapped the same way.
        EventListenerGuard.run("ScarredEdgeEvents.onAttackEntity", () -> onAttackEntityInner(event));
    }

    // Entity types already reported for a cancelled attack, so each one is logged only once.
    private static final Set<String> REPORTED_CANCELED = ConcurrentHashMap.newKeySet();

    private static void onAttackEntityInner(AttackEntityEvent event) {
        Player attacker = event.getEntity();
        // Only living targets can carry a scar, and hitting yourself never carves or feeds
        // progress.
        if (!(event.getTarget() instanceof LivingEntity target) || target == attacker) {
            return;
        }

        ItemStack tool = ScarredEdgeAbilities.heldBlade(attacker);
        // An empty stack means no blade is held, and nothing here applies without one.
        if (tool.m_41619_()) {
            return;
        }
        int stage = ScarredEdgeItem.stageOf(tool);
        // Below stage 5 the swing does nothing; those stages carve later in onLivingHurt, once the
        // hit lands.
        if (stage < 5) {
            return;
        }

        // Someone else cancelled this attack — the hit isn't happening, so carving a wound and handing over progress
        // would give a free scar off a swing that never lands. Logged once per entity type.
        if (event.isCanceled()) {
            // The set is keyed by the entity type's string form, so a second cancelled swing at
            // the same type of mob logs nothing.
            String type = target.m_6095_().toString();
            if (REPORTED_CANCELED.add(type)) {
                LOG.info("[eternity] {} 把 {} 的攻击取消了 ✗ 命痕刻不上（屏障之类的机制就是这么做的）",
                        type, attacker.m_7755_().getString());
            }
            return;
        }

        // Only stage 5 carves on the swing; lower stages carve in onLivingHurt.
        if (stage < 5) {
            return;
        }

        // Record whether the target was capped before the hit, for the rend in onLivingHurt to read.
        CAPPED_BEFORE_HIT.put(target, ScarredEdgeAbilities.isCapped(target));

        double amount = ScarredEdgeAbilities.carveAmount(target, stage, ScarredEdgeItem.scarPerHit(stage));
        // A zero or negative carve amount skips LifeScar.add completely, and everything after it
        // treats the result as zero applied.
        double applied = amount > 0.0 ? LifeScar.add(target, amount, attacker, stage) : 0.0;
        double healed = 0.0;
        if (applied > 0.0) {
            ScarredEdgeItem.addProgress(tool, applied); // progress counts the scar applied, not swings
            // Only stage 5 marks the edge scar here; the lower-stage path in onLivingHurt never
            // calls markEdgeScar.
            if (ScarredEdgeAbilities.hasApex(stage)) ScarredEdgeAbilities.markEdgeScar(target);
            healed = ScarredEdgeAbilities.absorb(attacker, applied);
        }
        // This still runs when nothing was applied; both synergy terms then get zero and decide
        // for themselves what that yields.
        double synergy = ScarredEdgeSynergy.extraHarvest(attacker, applied)
                + ScarredEdgeSynergy.absorbToHarvest(attacker, healed);
        if (synergy > 0.0) GuixuItem.grantHarvest(attacker, synergy);
    }

    /** Capped state of each target recorded when the swing starts, read by the rend in onLivingHurt. */
    private static final java.util.Map<LivingEntity, Boolean> CAPPED_BEFORE_HIT = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    /**
     * Overflow synergy, rend (+50% on a target that was capped before the hit), and carving for stages below 5.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        EventListenerGuard.run("ScarredEdgeEvents.onLivingHurt", () -> onLivingHurtInner(event));
    }

    private static void onLivingHurtInner(LivingHurtEvent event) {
        // Our own overflow damage mustn't retrigger these rules (incl. rend).
        if (event.getSource().m_276093_(EternityCombatEvents.GUIXU_OVERFLOW_DAMAGE)) return;
        if (!(event.getSource().m_7639_() instanceof Player attacker)) return;
        LivingEntity target = event.getEntity();
        if (target == attacker) return;

        ItemStack tool = ScarredEdgeAbilities.heldBlade(attacker);
        if (tool.m_41619_()) return;
        int stage = ScarredEdgeItem.stageOf(tool);

        // Overflow synergy: extra piercing damage through the Guixu overflow source.
        double overflow = ScarredEdgeSynergy.overflowPortion(attacker);
        // Overflow damage is only dealt on a server level, where a damage source can be built.
        if (overflow > 0.0 && target.m_9236_() instanceof net.minecraft.server.level.ServerLevel hurtLevel) {
            net.minecraft.world.damagesource.DamageSource guixuSource = EternityCombatEvents.guixuSource(hurtLevel, attacker);
            PiercingDamage.pierce(guixuSource, target,
                    (float) overflow, "终末归墟",
                    PiercingDamage.levelFor(attacker, target, true));
        }

        // Use the capped state recorded before the swing; fall back to the current state if none was recorded.
        Boolean preHitCapped = CAPPED_BEFORE_HIT.remove(target);
        boolean wasCapped = preHitCapped != null
                ? preHitCapped
                : ScarredEdgeAbilities.isCapped(target);

        double rendBonus = 0.0;
        if (ScarredEdgeAbilities.rendsCappedTargets(stage) && wasCapped) {
            double before = event.getAmount();
            // Worked example: a 10-damage hit on a capped target becomes 15, so rendBonus is 5.0.
            // The value is measured after the float cast, so rounding is included.
            event.setAmount((float) (before * 1.5));
            rendBonus = event.getAmount() - before;
        }
        // Part of the rend bonus may turn into harvest through the synergy.
        double rendSynergy = ScarredEdgeSynergy.rendToHarvest(attacker, rendBonus);
        if (rendSynergy > 0.0) GuixuItem.grantHarvest(attacker, rendSynergy);

        // Stage 5 already carved on the swing in onAttackEntity.
        if (stage >= 5) return;

        double amount = ScarredEdgeAbilities.carveAmount(target, stage, ScarredEdgeItem.scarPerHit(stage));
        double applied = amount > 0.0 ? LifeScar.add(target, amount, attacker, stage) : 0.0;
        double healed = 0.0;
        if (applied > 0.0) {
            ScarredEdgeItem.addProgress(tool, applied);
            healed = ScarredEdgeAbilities.absorb(attacker, applied);
        }
        double synergy = ScarredEdgeSynergy.extraHarvest(attacker, applied)
                + ScarredEdgeSynergy.absorbToHarvest(attacker, healed);
        if (synergy > 0.0) GuixuItem.grantHarvest(attacker, synergy);
    }

    /** Devour on kill; for a player the devoured amount may also feed harvest through the synergy. */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        EventListenerGuard.run("ScarredEdgeEvents.onLivingDeath", () -> onLivingDeathInner(event));
    }

    private static void onLivingDeathInner(LivingDeathEvent event) {
        LivingEntity dying = event.getEntity();
        // Only a living killer counts; environmental deaths, and killers that are not living
        // entities, are ignored.
        LivingEntity killer = event.getSource().m_7639_() instanceof LivingEntity livingKiller ? livingKiller : null;
        if (killer == null || killer == dying) return;

        double devoured = ScarredEdgeAbilities.devour(dying, killer);
        // Devour runs for any living killer, but only a player gets harvest and the action-bar
        // message.
        if (devoured > 0.0 && killer instanceof Player player) {
            double toHarvest = ScarredEdgeSynergy.devourToHarvest(player, devoured);
            if (toHarvest > 0.0) GuixuItem.grantHarvest(player, toHarvest);
            // The true flag sends this to the action bar. The message key changes depending on
            // whether any harvest was granted.
            player.m_5661_(net.minecraft.network.chat.Component
                    .m_237110_(toHarvest > 0.0
                                    ? "item.eternity.scarred_edge.devoured_synergy"
                                    : "item.eternity.scarred_edge.devoured",
                            String.format("%.1f", devoured))
                    .m_130940_(net.minecraft.ChatFormatting.DARK_RED), true);
        }
    }

    /**
     * Apex save: at LOWEST priority, a hit that would kill a player holding an apex-stage blade is cancelled
     * while the save is ready.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamage(LivingDamageEvent event) {
        EventListenerGuard.run("ScarredEdgeEvents.onLivingDamage", () -> onLivingDamageInner(event));
    }

    private static void onLivingDamageInner(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        ItemStack tool = ScarredEdgeAbilities.heldBlade(player);
        if (tool.m_41619_() || !ScarredEdgeAbilities.hasApex(ScarredEdgeItem.stageOf(tool))) return;
        // A hit counts as fatal when its amount is at least current health, so damage exactly
        // equal to health is treated as lethal.
        if (event.getAmount() < player.m_21223_()) return;

        long now = player.m_9236_().m_46467_();
        // The current game time is passed to both the ready check and the save, so the save is
        // gated against that same time.
        if (!ScarredEdgeAbilities.apexSaveReady(player, now)) return; // save not ready → the hit goes through

        event.setCanceled(true);
        ScarredEdgeAbilities.playApexSave(player, now);
    }

    /** Each tick, keep the apex and synergy attack modifiers in step with the held blade. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        EventListenerGuard.run("ScarredEdgeEvents.onPlayerTick", () -> onPlayerTickInner(event));
    }

    private static void onPlayerTickInner(TickEvent.PlayerTickEvent event) {
        // This handler acts only in the END phase, so it runs once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END || event.player == null) return;
        Player player = event.player;
        ItemStack tool = ScarredEdgeAbilities.heldBlade(player);
        boolean apex = !tool.m_41619_() && ScarredEdgeAbilities.hasApex(ScarredEdgeItem.stageOf(tool));
        // This is called every tick, including with apex false, so the modifier gets removed once
        // the blade is no longer held at apex.
        ScarredEdgeAbilities.syncApexAttack(player, apex);
        ScarredEdgeAbilities.syncSynergyAttack(player, ScarredEdgeSynergy.attributePortion(player));
    }
}
