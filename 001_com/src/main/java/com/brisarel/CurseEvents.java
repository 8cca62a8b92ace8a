package com.brisarel;

import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

/**
 * Curse enforcement — the handlers that make the void-curse enchantments bite.
 *
 * <p>Every handler reads {@link EnchantmentHelper} off the player's equipped items,
 * so it does nothing unless a cursed item is equipped.
 *
 * <ul>
 *   <li>{@link #onLivingHurt} — Void Erosion backlashes a fraction of the struck
 *       amount ({@link CurseEnchantment#EROSION_RATIO_PER_LEVEL} per level) on the
 *       attacker; Self-Shatter adds {@link CurseEnchantment#SELF_SHATTER_PER_LEVEL}
 *       flat damage per level; the total never takes the attacker below 1 HP.</li>
 *   <li>{@link #onHeal} — Rotting Bone: halve incoming healing.</li>
 *   <li>{@link #onTravelDimension} + {@link #onPearl} + {@link #onPlayerTick} —
 *       Timebound: cancel any dimension change and any ender-pearl throw, and pull the
 *       player back to the position of the last tick after a large jump.</li>
 * </ul>
 */
public final class CurseEvents {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Distance moved in one tick at or above which the player is treated as having warped. */
    private static final double TELEPORT_THRESHOLD = 64.0;

    private CurseEvents() {}

    // =========================================================================
    //  void_erosion / self_shatter — self-damage on the attacker
    // =========================================================================

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        EventListenerGuard.run("CurseEvents.onLivingHurt", () -> onLivingHurtInner(event));
    }

    private static void onLivingHurtInner(LivingHurtEvent event) {
        // Zero or negative hits, including ones reduced earlier in the chain, cause no backlash.
        if (event.getAmount() <= 0) return;
        // void-power damage never triggers a backlash
        if (event.getSource().m_276093_(EternityCombatEvents.VOID_POWER_DAMAGE)) return;
        if (!(event.getSource().m_7639_() instanceof ServerPlayer wielder)) return;

        int erosion = levelOf(wielder, ModEnchantments.VOID_EROSION.get());
        int shatter = levelOf(wielder, ModEnchantments.SELF_SHATTER.get());
        if (erosion <= 0 && shatter <= 0) return;
        float self = 0f;

        // erosion scales with the struck amount
        if (erosion > 0) {
            self += event.getAmount() * CurseEnchantment.erosionRatio(erosion);
        }
        // self_shatter is a flat per-level amount, whatever the struck amount
        if (shatter > 0) {
            self += CurseEnchantment.selfShatterDamage(shatter);
        }
        // Can still be zero when the summed fractions yield nothing.
        if (self <= 0f) return;
        // keep the wielder at ≥1 HP
        float room = Math.max(0f, wielder.m_21223_() - 1f);
        float applied = Math.min(self, room);
        if (applied <= 0f) return;
        // These counters are updated only when damage is actually applied.
        lastBacklash = applied;
        backlashCount++;
        wielder.m_6469_(EternityCombatEvents.voidSource(wielder.m_9236_(), wielder), applied);
    }

    /** Number of erosion/shatter backlashes applied. */
    private static volatile int backlashCount = 0;
    /** The last backlash damage amount. */
    private static volatile float lastBacklash = 0f;

    /** The number of backlashes applied this process. */
    public static int backlashCount() { return backlashCount; }

    /** The last erosion/shatter backlash amount. */
    public static float lastBacklash() { return lastBacklash; }

    /** Resets the backlash counters. */
    public static void resetBacklash() { backlashCount = 0; lastBacklash = 0f; }

    // =========================================================================
    //  rottingbone: halve incoming healing
    // =========================================================================

    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        EventListenerGuard.run("CurseEvents.onHeal", () -> onHealInner(event));
    }

    private static void onHealInner(LivingHealEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer wearer)) return;
        if (levelOf(wearer, ModEnchantments.ROTTING_BONE.get()) <= 0) return;
        // Example: a heal of 4 becomes 2.
        event.setAmount(event.getAmount() * 0.5f);
    }

    // =========================================================================
    //  timebound: cancel a dimension change
    // =========================================================================

    @SubscribeEvent
    public static void onTravelDimension(EntityTravelToDimensionEvent event) {
        EventListenerGuard.run("CurseEvents.onTravelDimension", () -> onTravelDimensionInner(event));
    }

    private static void onTravelDimensionInner(EntityTravelToDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!isTimebound(player)) return;
        // Cancels every dimension change for the player, whatever the cause.
        event.setCanceled(true);
        player.m_5661_(Component.m_237115_("message.eternity.timebound").m_130940_(ChatFormatting.DARK_PURPLE), true);
    }

    // =========================================================================
    //  timebound: cancel any ender-pearl throw
    // =========================================================================

    @SubscribeEvent
    public static void onPearl(EntityJoinLevelEvent event) {
        EventListenerGuard.run("CurseEvents.onPearl", () -> onPearlInner(event));
    }

    private static void onPearlInner(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        if (!(entity instanceof ThrownEnderpearl pearl)) return;
        // Pearls with no owner or a non-player owner are left alone.
        if (!(pearl.m_19749_() instanceof ServerPlayer owner)) return;
        if (!isTimebound(owner)) return;
        event.setCanceled(true);
        owner.m_5661_(Component.m_237115_("message.eternity.timebound").m_130940_(ChatFormatting.DARK_PURPLE), true);
    }

    // =========================================================================
    //  timebound: snap back overly far moves
    // =========================================================================

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        EventListenerGuard.run("CurseEvents.onPlayerTick", () -> onPlayerTickInner(event));
    }

    private static void onPlayerTickInner(TickEvent.PlayerTickEvent event) {
        // Runs once per tick at END so the recorded position is where the tick left the player.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        double[] last = LAST_POS.get(player.m_20148_());
        double[] now = new double[] {player.m_20185_(), player.m_20186_(), player.m_20189_()};
        // The position is stored before the timebound check, so players without the curse are
        // still tracked and their first cursed tick has a baseline.
        LAST_POS.put(player.m_20148_(), now);
        // The first tick after join only records a position.
        if (last == null) return;

        double dx = now[0] - last[0];
        double dy = now[1] - last[1];
        double dz = now[2] - last[2];
        // Squared distances avoid a square root; a move of exactly 64 blocks counts as a warp.
        if (dx * dx + dy * dy + dz * dz < TELEPORT_THRESHOLD * TELEPORT_THRESHOLD) return;
        if (!isTimebound(player)) return;

        player.m_6021_(last[0], last[1], last[2]);
        // the player is back at the old position; don't snap them out again next tick
        LAST_POS.put(player.m_20148_(), last);
        player.m_5661_(Component.m_237115_("message.eternity.timebound").m_130940_(ChatFormatting.DARK_PURPLE), true);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // A respawn is a legitimate move; the next tick records a fresh baseline.
        EventListenerGuard.run("CurseEvents.onRespawn", () -> LAST_POS.remove(event.getEntity().m_20148_()));
    }

    /** Per-player last-position cache backing {@link #onPlayerTick}. */
    private static final Map<UUID, double[]> LAST_POS =
            new ConcurrentHashMap<>();

    // =========================================================================
    //  shared helpers
    // =========================================================================

    /** True when any of the player's equipped items carries Timebound. */
    public static boolean isTimebound(Player player) {
        return levelOf(player, ModEnchantments.TIMEBOUND.get()) > 0;
    }

    /** The highest level of {@code enchantment} across the player's equipped items. */
    private static int levelOf(Player player, Enchantment enchantment) {
        // A null enchantment, such as an unregistered one, counts as level 0.
        if (enchantment == null) return 0;
        int best = 0;
        for (ItemStack stack : player.m_20158_()) {
            if (stack.m_41619_()) continue;
            // Takes the maximum, not the sum, so two cursed items at level 2 give level 2.
            best = Math.max(best, EnchantmentHelper.m_44831_(stack).getOrDefault(enchantment, 0));
        }
        return best;
    }

    /** The level of {@code enchantment} on a single stack, or 0. */
    public static int levelOn(ItemStack stack, Enchantment enchantment) {
        if (enchantment == null || stack.m_41619_()) return 0;
        return EnchantmentHelper.m_44831_(stack).getOrDefault(enchantment, 0);
    }

    /** Logs that the curse hooks are registered. */
    public static void logRegistered() {
        LOGGER.debug("[eternity] curse hooks registered");
    }
}
