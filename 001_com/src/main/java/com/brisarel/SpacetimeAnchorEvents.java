/*
 * Server-side listeners for the spacetime anchor item, each wrapped in EventListenerGuard.run.
 * Anchor state lives in SpacetimeAnchorState. This class keeps only LAST_HURT, which
 * onLivingHurtInner writes, isSafe reads for auto-anchoring and onLogoutInner clears. A lethal
 * hurt either rescues the player when the anchor is ready, or leaves them at one health during
 * grace. onDeath retries the rescue for deaths that still arrive while the anchor is ready or in
 * grace. EternityConfig flags gate auto-anchoring and death saves.
 */
package com.brisarel;

import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

/**
 * Server-side lifecycle wiring for the spacetime anchor:
 *
 * <ul>
 *   <li>Sneak-right-click the item to use it manually — never allowed inside the Lost Sea.</li>
 *   <li>Every tick, advance the pending anchor state.</li>
 *   <li>Every second, stamp anchor items and, with auto-anchoring on, re-anchor at a safe spot.</li>
 *   <li>On lethal hurt or death, rescue the player back if the anchor allows.</li>
 *   <li>Copy anchor data across respawn clones.</li>
 * </ul>
 */
public final class SpacetimeAnchorEvents {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Holds the game tick of each server player's latest hurt event. It is written whether or not
     * the anchor is worn, and removed only on logout.
     */
    private static final Map<UUID, Long> LAST_HURT = new ConcurrentHashMap<>();
    /**
     * Stamping and auto-anchoring run when the game tick is a multiple of this value.
     */
    private static final int AUTO_ANCHOR_INTERVAL = 20;

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        EventListenerGuard.run("SpacetimeAnchorEvents.onRightClickItem",
                () -> onRightClickItemInner(event));
    }

    private static void onRightClickItemInner(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The click must use the anchor item and m_6144_ must be true; otherwise the event passes
        // through untouched.
        if (!event.getItemStack().m_150930_(ModItems.SPACETIME_ANCHOR.get()) || !player.m_6144_()) {
            return;
        }
        // The dimension id is compared as a string. Inside that dimension the click is cancelled
        // and a locked message is shown.
        if (player.m_9236_().m_46472_().m_135782_().toString().equals("mod_d7d28d98:lost_sea")) {
            player.m_5661_(Component.m_237115_("message.eternity.anchor_locked"), false);
            event.setCanceled(true);
            return;
        }
        // The event is cancelled only when useManually returns true, so a failed use leaves the
        // event as it was.
        if (SpacetimeAnchorItem.useManually(player, event.getItemStack())) {
            event.setCanceled(true);
            player.m_21011_(event.getHand(), true);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        EventListenerGuard.run("SpacetimeAnchorEvents.onPlayerTick",
                () -> onPlayerTickInner(event));
    }

    private static void onPlayerTickInner(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        // Runs on every END tick before any of the gates below, so pending state advances even
        // when auto-anchoring is off or the item is not worn.
        SpacetimeAnchorState.tickPending(player);

        if (player.m_9236_().m_46467_() % AUTO_ANCHOR_INTERVAL == 0) {
            // Stamping is not gated by the config flags or by whether the item is worn.
            SpacetimeAnchorItem.stampAll(player);
        }

        if (!EternityConfig.get(EternityConfig.ANCHOR_ENABLED) || !EternityConfig.get(EternityConfig.ANCHOR_AUTO)) {
            return;
        }
        if (!SpacetimeAnchorItem.isWorn(player)) {
            return;
        }
        if (player.m_9236_().m_46467_() % AUTO_ANCHOR_INTERVAL != 0) {
            return;
        }
        // A snapshot replaces the anchor only when isSafe passes. Otherwise the earlier anchor is
        // kept.
        if (isSafe(player)) {
            SpacetimeAnchorState.setAnchor(player, SpacetimeAnchorState.snapshot(player));
        }
    }

    /** Comfortably healthy, not burning or in lava, and not hurt recently. */
    private static boolean isSafe(ServerPlayer player) {
        // The health threshold is a fraction of max health. For example, 0.8 with 20 max health
        // requires at least 16.
        if (player.m_21223_() < player.m_21233_() * EternityConfig.ANCHOR_SAFE_HEALTH.get()) {
            return false;
        }
        if (player.m_6060_() || player.m_20077_()) {
            return false;
        }
        Long lastHurt = LAST_HURT.get(player.m_20148_());
        // A player with no entry, never hurt since login, counts as not recently hurt.
        if (lastHurt == null) {
            return true;
        }
        // For example, ANCHOR_SAFE_SECONDS of 5 requires at least 100 ticks since the last hurt.
        return player.m_9236_().m_46467_() - lastHurt >= EternityConfig.ANCHOR_SAFE_SECONDS.get() * 20L;
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        EventListenerGuard.run("SpacetimeAnchorEvents.onLivingHurt",
                () -> onLivingHurtInner(event));
    }

    private static void onLivingHurtInner(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The hurt tick is recorded before any config or item check, so isSafe sees every hit.
        LAST_HURT.put(player.m_20148_(), player.m_9236_().m_46467_());

        if (!EternityConfig.get(EternityConfig.ANCHOR_ENABLED) || !SpacetimeAnchorItem.isWorn(player)) {
            return;
        }
        // Only lethal hits trigger the anchor.
        if (event.getAmount() < player.m_21223_()) {
            return;
        }
        // With no stored anchor, neither the rescue nor the grace branch applies.
        if (SpacetimeAnchorState.getAnchor(player) == null) {
            return;
        }

        // The cooldown starts and the hit is cancelled only after rescue succeeds. A failed rescue
        // leaves the hit unchanged and skips the grace branch.
        if (SpacetimeAnchorState.isReady(player)) {
            if (!SpacetimeAnchorState.rescue(player)) {
                return;
            }
            SpacetimeAnchorState.startCooldown(player,
                    EternityConfig.ANCHOR_COOLDOWN_SECONDS.get());
            event.setCanceled(true);
            player.m_5661_(Component.m_237115_("message.eternity.anchor_saved")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
            return;
        }

        if (SpacetimeAnchorState.inGrace(player)) {
            // Inside the grace window: leave the player at one health instead of dying.
            event.setAmount(Math.max(0, player.m_21223_() - 1));
            if (player.m_21223_() > 1) {
                player.m_5661_(Component.m_237115_("message.eternity.anchor_grace")
                        .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
            }
        }
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        EventListenerGuard.run("SpacetimeAnchorEvents.onClone",
                () -> onCloneInner(event));
    }

    private static void onCloneInner(PlayerEvent.Clone event) {
        // Both the old and new entities must be server players before data is copied.
        if (!(event.getOriginal() instanceof ServerPlayer original)
                || !(event.getEntity() instanceof ServerPlayer replacement)) {
            return;
        }
        SpacetimeAnchorState.copyOnClone(original, replacement);
    }

    /**
     * Fallback for deaths that bypass {@link LivingHurtEvent}: the rescue is also
     * tried here at death time. A successful rescue cancels the death; a failed
     * rescue lets the death stand.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDeath(LivingDeathEvent event) {
        EventListenerGuard.run("SpacetimeAnchorEvents.onDeath",
                () -> onDeathInner(event));
    }

    private static void onDeathInner(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_9236_().m_5776_()) {
            return;
        }
        // Needs both the enabled and death-save flags, unlike the hurt path, which needs only
        // enabled.
        if (!EternityConfig.get(EternityConfig.ANCHOR_ENABLED) || !EternityConfig.get(EternityConfig.ANCHOR_DEATH_SAVE)) {
            return;
        }
        if (!SpacetimeAnchorItem.isWorn(player)) {
            return;
        }
        if (SpacetimeAnchorState.getAnchor(player) == null) {
            return;
        }
        // Unlike the hurt path, both the ready state and the grace state lead to a full rescue
        // here.
        if (!SpacetimeAnchorState.isReady(player) && !SpacetimeAnchorState.inGrace(player)) {
            return;
        }
        // The death is cancelled before rescue runs, then un-cancelled if rescue returns false so
        // the death stands.
        event.setCanceled(true);
        if (!SpacetimeAnchorState.rescue(player)) {
            event.setCanceled(false);
            return;
        }
        SpacetimeAnchorState.startCooldown(player,
                EternityConfig.ANCHOR_COOLDOWN_SECONDS.get());
        player.m_5661_(Component.m_237115_("message.eternity.anchor_death_saved")
                .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        // The damage type key is logged, or "?" when the source's type has no key.
        LOGGER.info("[eternity] {} was pulled back by the spacetime anchor from a death that bypassed "
                + "the damage pipeline (cause {})", player.m_36316_().getName(),
                event.getSource().m_269150_().m_203543_()
                        .map(k -> k.m_135782_().toString()).orElse("?"));
    }

    /**
     * Keep {@link #LAST_HURT} from growing without bound.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        EventListenerGuard.run("SpacetimeAnchorEvents.onLogout",
                () -> onLogoutInner(event));
    }

    private static void onLogoutInner(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST_HURT.remove(event.getEntity().m_20148_());
    }

    private SpacetimeAnchorEvents() {
    }
}
