package com.brisarel;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * The worn curio forms' effects:
 *
 * <ul>
 *   <li>ring — night vision while worn + regeneration while not in combat;</li>
 *   <li>bracer — no fall damage + a movement-speed modifier;</li>
 *   <li>belt — nearby item drops and XP orbs are collected by the wearer;</li>
 *   <li>calm wind pearl — a knockback-resistance modifier.</li>
 * </ul>
 *
 * All worn-state reads route through {@link CurioCompat}.
 */
public final class CurioEffectEvents {
    private CurioEffectEvents() {}

    /**
     * A fixed UUID lets applySpeed find and remove exactly its own modifier across ticks;
     * KNOCKBACK_ID differs only in the final digit.
     */
    private static final UUID SPEED_ID = UUID.fromString("6f1c8a54-4d2e-4a6b-9a1e-2c7f5b3d8e01");
    private static final String SPEED_NAME = "eternity_swift_bracer";
    /** Last game-tick the player took damage — drives the ring regeneration's combat gate. */
    private static final Map<UUID, Long> LAST_HURT = new ConcurrentHashMap<>();
    /** Players that were given the speed modifier — gates the removal pass. */
    private static final Set<UUID> HAD_SPEED = ConcurrentHashMap.newKeySet();

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Each handler goes through EventListenerGuard under its own name, so a fault in one
        // listener is reported under that name.
        EventListenerGuard.run("CurioEffectEvents.onLivingHurt", () -> onLivingHurtInner(event));
    }

    private static void onLivingHurtInner(LivingHurtEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Stored in game-time ticks, the same clock tickRing compares against.
            LAST_HURT.put(player.m_20148_(), player.m_9236_().m_46467_());
        }
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        EventListenerGuard.run("CurioEffectEvents.onFall", () -> onFallInner(event));
    }

    private static void onFallInner(LivingFallEvent event) {
        // The config switch is checked before the worn test, so a disabled bracer never cancels
        // fall damage even when worn.
        if (event.getEntity() instanceof ServerPlayer player && EternityConfig.get(EternityConfig.CURIO_BRACER_ENABLED) && CurioCompat.isWearingBracer(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        EventListenerGuard.run("CurioEffectEvents.onPlayerTick", () -> onPlayerTickInner(event));
    }

    private static void onPlayerTickInner(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        long now = player.m_9236_().m_46467_();
        // All four worn states are read every tick; speed and knockback must be kept current each
        // tick so that taking a curio off removes its modifier at once.
        boolean ring = EternityConfig.get(EternityConfig.CURIO_RING_ENABLED) && CurioCompat.isWearingRing(player), bracer = EternityConfig.get(EternityConfig.CURIO_BRACER_ENABLED) && CurioCompat.isWearingBracer(player), belt = EternityConfig.get(EternityConfig.CURIO_BELT_ENABLED) && CurioCompat.isWearingBelt(player), pearl = EternityConfig.get(EternityConfig.CURIO_PEARL_ENABLED) && CurioCompat.isWearingCalmWindPearl(player);
        applySpeed(player, bracer);
        applyKnockbackResistance(player, pearl);
        // Skipping the periodic forms on most ticks does not delay the modifier updates above,
        // which already ran.
        if (now % 5 != 0) return; // the periodic forms run every 5 ticks to keep the loop cheap
        if (ring) tickRing(player, now);
        if (belt) tickBelt(player);
    }

    private static void tickRing(ServerPlayer player, long now) {
        // Night vision while the ring is worn.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, EternityConfig.get(EternityConfig.CURIO_RING_NIGHT_VISION, 300), 0, true, false, false));
        // Regeneration while not in combat: no hit within RING_REGEN_DELAY seconds, then 1 HP every
        // RING_REGEN_INTERVAL seconds.
        Long lastHurt = LAST_HURT.get(player.m_20148_());
        // The delay is in seconds; with the default 5 this is 100 ticks. A player with no recorded
        // hit counts as calm.
        boolean calm = lastHurt == null || (now - lastHurt) >= EternityConfig.get(EternityConfig.CURIO_RING_REGEN_DELAY, 5) * 20L;
        long interval = EternityConfig.get(EternityConfig.CURIO_RING_REGEN_INTERVAL, 3) * 20L;
        // now is always a multiple of 5, so an interval that is not one too (e.g. 1 second = 20
        // ticks is, but 0.5 seconds would not be) fires less often; interval > 0 also prevents a
        // modulo by zero when set to 0.
        if (calm && interval > 0 && (now % interval == 0) && player.m_21223_() < player.m_21233_()) {
            player.m_5634_(1.0F);
        }
    }

    private static void tickBelt(ServerPlayer player) {
        double r = EternityConfig.get(EternityConfig.CURIO_BELT_RADIUS, 12.0);
        // Items thrown by another player, or still on pickup delay, are left alone.
        for (ItemEntity item : player.m_9236_().m_45976_(ItemEntity.class, player.m_20191_().m_82400_(r))) {
            // Skips entities already removed or dead earlier in this same pass or tick.
            if (item.m_213877_() || !item.m_6084_()) continue;
            java.util.UUID thrower = rawThrower(item);
            // Items with no thrower count as the wearer's own and are collected.
            boolean stranger = thrower != null && !thrower.equals(player.m_20148_());
            if (stranger || item.m_32063_()) continue;
            item.m_6123_(player);
        }
        for (ExperienceOrb orb : player.m_9236_().m_45976_(ExperienceOrb.class, player.m_20191_().m_82400_(r))) {
            if (orb.m_213877_() || !orb.m_6084_()) continue;
            // Resets the pickup cooldown so every orb in range is absorbed in one pass rather than
            // one per delay.
            player.f_36101_ = 0;
            // A merged orb carries its stack size in the saved Count tag; grant the whole stack.
            int count = Math.max(1, orb.m_20240_(new net.minecraft.nbt.CompoundTag()).m_128451_("Count"));
            player.m_6756_(orb.m_20801_() * count);
            // Discarded after its XP is given, so the same orb cannot be collected twice.
            orb.m_146870_();
        }
    }

    /** The NBT {@code Thrower}, or null when none. */
    @Nullable
    private static java.util.UUID rawThrower(ItemEntity item) {
        // Reads the thrower by saving the entity to NBT, which avoids depending on an accessor;
        // costs a full save per item.
        net.minecraft.nbt.CompoundTag tag = item.m_20240_(new net.minecraft.nbt.CompoundTag());
        return tag.m_128403_("Thrower") ? tag.m_128342_("Thrower") : null;
    }

    /** Apply/remove the swift-bracer speed modifier; safe to call every tick (idempotent). */
    private static void applySpeed(ServerPlayer player, boolean worn) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        if (worn) {
            // Recorded even when the modifier is already present, so the later removal pass knows
            // to run.
            HAD_SPEED.add(player.m_20148_());
            if (speed.m_22111_(SPEED_ID) == null) {
                speed.m_22118_(new AttributeModifier(SPEED_ID, SPEED_NAME, EternityConfig.get(EternityConfig.CURIO_BRACER_SPEED, 0.15), AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        } else if (HAD_SPEED.remove(player.m_20148_()) || speed.m_22111_(SPEED_ID) != null) {
            speed.m_22120_(SPEED_ID);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        EventListenerGuard.run("CurioEffectEvents.onLogout", () -> onLogoutInner(event));
    }

    private static void onLogoutInner(PlayerEvent.PlayerLoggedOutEvent event) {
        // Modifiers are transient (never written), but drop the per-player caches so they don't leak and
        // a re-login re-asserts cleanly.
        java.util.UUID id = event.getEntity().m_20148_();
        LAST_HURT.remove(id);
        HAD_SPEED.remove(id);
        // Without this the knockback set would keep a logged-out player's id for good.
        HAD_KNOCKBACK.remove(id);
    }

    // The calm wind pearl's transient knockback-resistance modifier, same shape as applySpeed.
    private static final UUID KNOCKBACK_ID = UUID.fromString("6f1c8a54-4d2e-4a6b-9a1e-2c7f5b3d8e02");
    private static final String KNOCKBACK_NAME = "eternity_calm_wind_pearl";
    private static final Set<UUID> HAD_KNOCKBACK = ConcurrentHashMap.newKeySet();

    private static void applyKnockbackResistance(ServerPlayer player, boolean worn) {
        AttributeInstance kb = player.m_21051_(Attributes.f_22278_);
        if (kb == null) return;
        if (worn) {
            HAD_KNOCKBACK.add(player.m_20148_());
            if (kb.m_22111_(KNOCKBACK_ID) == null) {
                // ADDITION rather than MULTIPLY: knockback resistance is a 0 to 1 value, so the
                // default 1.0 adds full resistance.
                kb.m_22118_(new AttributeModifier(KNOCKBACK_ID, KNOCKBACK_NAME, EternityConfig.get(EternityConfig.CURIO_PEARL_KNOCKBACK, 1.0), AttributeModifier.Operation.ADDITION));
            }
        } else if (HAD_KNOCKBACK.remove(player.m_20148_()) || kb.m_22111_(KNOCKBACK_ID) != null) {
            kb.m_22120_(KNOCKBACK_ID);
        }
    }

    public static boolean hasKnockbackModifier(Player player) {
        AttributeInstance kb = player.m_21051_(Attributes.f_22278_);
        return kb != null && kb.m_22111_(KNOCKBACK_ID) != null;
    }

    /** The player's total knockback resistance as read through the attribute. */
    public static double knockbackResistanceOf(Player player) {
        return player.m_21133_(Attributes.f_22278_);
    }

    /** Does the bracer's speed modifier stand on this player right now? */
    public static boolean hasSpeedModifier(Player player) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        return speed != null && speed.m_22111_(SPEED_ID) != null;
    }

    /**
     * One pass of every worn effect for this player, right now, without the config gates. The ring is
     * ticked with the current game time rounded down to the 5-tick schedule.
     */
    static void tickNow(ServerPlayer player) {
        // Integer division rounds down to the 5-tick grid, e.g. 1003 / 5 * 5 = 1000, matching the
        // times the periodic pass uses.
        if (CurioCompat.isWearingRing(player)) tickRing(player, player.m_9236_().m_46467_() / 5 * 5);
        applySpeed(player, CurioCompat.isWearingBracer(player));
        if (CurioCompat.isWearingBelt(player)) tickBelt(player);
        applyKnockbackResistance(player, CurioCompat.isWearingCalmWindPearl(player));
    }

}
