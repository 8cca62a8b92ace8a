package com.brisarel;

import com.mojang.logging.LogUtils;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

/**
 * Forge event subscribers that enforce the life scar's lifecycle.
 *
 * <ul>
 *   <li>{@link #onHeal} — healing is cancelled while
 *       {@link ModMobEffects#isHealingBlocked} holds.</li>
 *   <li>{@link #onLivingTick} — players restore from the persistent scar store.</li>
 *   <li>{@link #onServerTick} / {@link #onEntityJoin} — non-players re-apply their persisted scar.</li>
 *   <li>{@link #onDeath} — a dead non-player's scar modifier is removed
 *       ({@link LifeScar#clear}); players keep theirs in the persistent store.</li>
 *   <li>{@link #onClone}, {@link #onChangeDimension}, {@link #onLoggedIn} — players restore the scar.</li>
 * </ul>
 */
public final class LifeScarEvents {

    private static final Logger LOGGER = LogUtils.getLogger();

    private LifeScarEvents() {
    }

    /** Cancels healing on any entity whose healing is blocked. */
    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        EventListenerGuard.run("LifeScarEvents.onHeal",
                () -> onHealInner(event));
    }

    private static void onHealInner(LivingHealEvent event) {
        LivingEntity entity = event.getEntity();
        if (ModMobEffects.isHealingBlocked(entity)) {
            event.setAmount(0f);
            event.setCanceled(true);
        }
    }

    /**
     * Once a second, re-syncs a server player's scar with the persisted value when the two
     * have diverged, or clears it when the player is immune.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        EventListenerGuard.run("LifeScarEvents.onLivingTick",
                () -> onLivingTickInner(event));
    }

    private static void onLivingTickInner(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        // Runs server side only; client-side ticks never touch the scar.
        if (living.m_9236_().f_46443_) return;
        if (!(living instanceof ServerPlayer sp)) return;
        // Throttled by the player's tick count: every 20th tick.
        if (sp.f_19797_ % 20 != 0) return; // once a second
        CompoundTag persisted = sp.getPersistentData().m_128469_("PlayerPersisted");
        // A missing tag reads as 0, so players with no stored scar are never touched here.
        double stored = persisted.m_128459_(LifeScar.TAG);
        if (stored <= 0) return;
        // An immune player has the scar cleared.
        if (LifeScar.immune(sp)) {
            // The immune branch of restoreFromPersistent wipes the store. Later ticks then read 0
            // and return early.
            LifeScar.restoreFromPersistent(sp);
            return;
        }
        // Cheap common case: only touch the attribute when it has diverged.
        if (Math.abs(LifeScar.of(sp) - stored) > 0.01) {
            LifeScar.restoreFromPersistent(sp);
        }
    }

    /** Runs the non-player scar watchdog ({@link LifeScar#tickCarved}) at the end of each server tick. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        EventListenerGuard.run("LifeScarEvents.onServerTick",
                () -> onServerTickInner(event));
    }

    private static void onServerTickInner(TickEvent.ServerTickEvent event) {
        // Restricted to one phase so the watchdog runs once per server tick, not twice.
        if (event.phase != TickEvent.Phase.END) return;
        LifeScar.tickCarved();
    }

    /** Re-applies a non-player's persisted scar as it joins a server level. */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        EventListenerGuard.run("LifeScarEvents.onEntityJoin",
                () -> onEntityJoinInner(event));
    }

    private static void onEntityJoinInner(EntityJoinLevelEvent event) {
        // Client-side copies of the entity are skipped; only the server reapplies.
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof LivingEntity living)) return;
        if (living instanceof Player) return; // players are restored by the player events
        // reapply also enrolls the entity in the watchdog set, so later ticks keep it restored.
        LifeScar.reapply(living);
    }

    public static void logRegistered() {
        LOGGER.debug("[eternity] life scar hooks registered");
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        EventListenerGuard.run("LifeScarEvents.onDeath",
                () -> onDeathInner(event));
    }

    private static void onDeathInner(LivingDeathEvent event) {
        // The player's stored scar is not cleared here; the restore handlers reapply it.
        if (event.getEntity() instanceof Player) return; // players keep their scar through death
        // clear goes through set and persist, which removes the modifier and the stored tag and
        // drops the entity from the watchdog set.
        LifeScar.clear(event.getEntity());
    }

    /** Restores the scar on the new player after a clone, from the persistent store. */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        EventListenerGuard.run("LifeScarEvents.onClone",
                () -> onCloneInner(event));
    }

    private static void onCloneInner(PlayerEvent.Clone event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Restores onto the new player instance without waiting for the once-a-second check.
        LifeScar.restoreFromPersistent(sp);
    }

    /** Restores the scar right after a dimension change instead of waiting for the periodic check. */
    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        EventListenerGuard.run("LifeScarEvents.onChangeDimension",
                () -> onChangeDimensionInner(event));
    }

    private static void onChangeDimensionInner(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        LifeScar.restoreFromPersistent(sp);
    }

    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        EventListenerGuard.run("LifeScarEvents.onLoggedIn",
                () -> onLoggedInInner(event));
    }

    private static void onLoggedInInner(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        LifeScar.restoreFromPersistent(sp);
    }
}
