/*
 * Reduces damage to server players wearing the immortality enchantment, then checks their health
 * at the end of each player tick. onLivingHurt scales the damage, clamps it by a lethal floor and
 * a per-tick cap, and records the health before the hit and the applied damage in PENDING.
 * onPlayerTick consumes that record, raises health back to the recorded result if it fell lower,
 * heals players hit at low health, and keeps the result in LAST_HEALTH. With no record, any drop
 * below LAST_HEALTH is undone. Login, logout, clone and dimension change clear all three
 * per-player maps, so an old baseline is not carried over.
 */
package com.brisarel;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ImmortalityEvents {

    /**
     * Health differences up to this size are not treated as a loss, so float rounding does not
     * trigger an overwrite.
     */
    private static final float EPSILON = 0.001f;

    // 受伤时的血量与本次应扣伤害，留到 tick 末校正
    private record Hit(float recorded, float applied) {}
    /**
     * Holds one Hit per player UUID, so a second hurt event before that player's tick end replaces
     * the first. Every path of onPlayerTickInner past the phase and player checks removes the
     * entry.
     */
    private static final Map<UUID, Hit> PENDING = new ConcurrentHashMap<>();

    private static int mitigatedCount = 0;
    private static int lethalGuardCount = 0;
    private static int overwriteCount = 0;
    private static int healCount = 0;
    private static int tickCapCount = 0;

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        EventListenerGuard.run("ImmortalityEvents.onLivingHurt", () -> onLivingHurtInner(event));
    }

    private static void onLivingHurtInner(LivingHurtEvent event) {
        if (!EternityConfig.<Boolean>get(EternityConfig.IMMORTALITY_ENABLED)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (ImmortalityHelper.bypasses(player)) return;
        if (!ImmortalityHelper.hasImmortality(player)) return;

        final float healthBefore = player.m_21223_();
        final float maxHealth = player.m_21233_();
        final float rawDamage = event.getAmount();

        // damageMultiplier gives (health/max)^exponent; for example, 10 of 20 health with exponent
        // 2 gives 0.25, so 8 raw damage becomes 2.
        final float mult = ImmortalityHelper.damageMultiplier(healthBefore, maxHealth);
        float applied = rawDamage * mult;

        // 单次伤害超过最大生命时，保住下限血量
        if (rawDamage > maxHealth) {
            final float floor = (float) (ImmortalityHelper.lethalFloorRatio() * maxHealth);

            final float cap = Math.max(0f, healthBefore - floor);
            applied = Math.min(applied, cap);
            lethalGuardCount++;
        }

        // 同一 tick 内累计伤害不超过上限
        if (EternityConfig.<Boolean>get(EternityConfig.IMMORTALITY_TICK_CAP_ENABLED)) {
            // 0.25 is the fallback ratio passed to the config read. Example: max 20 gives cap 5;
            // with 3 already taken this tick, a 4-damage hit is cut to 2.
            final float tickCap = (float) (EternityConfig.<Double>get(
                            EternityConfig.IMMORTALITY_TICK_CAP_RATIO, 0.25) * maxHealth);
            UUID pid = player.m_20148_();
            float soFar = TICK_DAMAGE.getOrDefault(pid, 0f);
            float remaining = Math.max(0f, tickCap - soFar);
            if (applied > remaining) {
                applied = remaining;
                tickCapCount++;
            }
            TICK_DAMAGE.put(pid, soFar + applied);
        }

        event.setAmount(applied);
        mitigatedCount++;

        // The tick handler expects health to end at recorded minus applied, and restores it if it
        // ends lower.
        PENDING.put(player.m_20148_(), new Hit(healthBefore, applied));
    }

    private static final Map<UUID, Float> TICK_DAMAGE = new ConcurrentHashMap<>();

    public static int tickCapCount() { return tickCapCount; }

    public static float tickDamage(UUID playerId) {
        return TICK_DAMAGE.getOrDefault(playerId, 0f);
    }
    public static void resetTickDamage(UUID playerId) {
        TICK_DAMAGE.remove(playerId);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        EventListenerGuard.run("ImmortalityEvents.onPlayerTick", () -> onPlayerTickInner(event));
    }

    private static void onPlayerTickInner(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        UUID pid = player.m_20148_();

        // Cleared before any early return, so the next tick's cap window starts from zero.
        TICK_DAMAGE.remove(pid);
        if (ImmortalityHelper.bypasses(player) || !ImmortalityHelper.hasImmortality(player)) {
            PENDING.remove(pid);
            LAST_HEALTH.remove(pid);
            return;
        }

        // When health is at or below 0, or m_21224_ holds, the records are dropped and health is
        // not restored.
        if (player.m_21224_() || player.m_21223_() <= 0f) {
            LAST_HEALTH.remove(pid);
            PENDING.remove(pid);
            return;
        }

        final Hit hit = PENDING.remove(pid);
        float livePost = player.m_21223_();
        final float maxHealth = player.m_21233_();

        if (hit != null) {
            // Example: recorded 12 and applied 3 give 9. A live value of 7 is raised to 9, while
            // 8.9995 is left as it is because of EPSILON.
            float intendedResult = Math.max(0f, hit.recorded() - hit.applied());

            if (livePost < intendedResult - EPSILON) {
                player.m_21153_(intendedResult);
                overwriteCount++;
                livePost = intendedResult;
            }

            // This uses the pre-hit health: with max 20 and threshold 0.3, it fires when the hit
            // landed below 6. The heal is deficit times ratio; for example, current 5, deficit 15
            // and ratio 0.6 pass 9 to m_5634_.
            if (hit.recorded() < maxHealth * ImmortalityHelper.lowHealthThreshold()) {
                float deficit = maxHealth - player.m_21223_();
                if (deficit > 0f) {
                    player.m_5634_((float) (deficit * ImmortalityHelper.lowHealthHealRatio()));
                    healCount++;
                    livePost = player.m_21223_();
                }
            }
        } else {
            // 没有受伤记录却掉了血，按上次血量补回
            Float last = LAST_HEALTH.get(pid);
            // With no baseline yet, as on the first tick after a reset, nothing is restored and a
            // baseline is simply stored below.
            if (last != null && livePost < last - EPSILON) {
                player.m_21153_(last);
                overwriteCount++;
                livePost = last;
            }
        }

        LAST_HEALTH.put(pid, livePost);
    }

    private static final Map<UUID, Float> LAST_HEALTH = new ConcurrentHashMap<>();

    public static void forgetHealthBaseline(UUID playerId) {
        LAST_HEALTH.remove(playerId);
        PENDING.remove(playerId);
        TICK_DAMAGE.remove(playerId);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        EventListenerGuard.run("ImmortalityEvents.onLogout", () -> onLogoutInner(event));
    }

    private static void onLogoutInner(PlayerEvent.PlayerLoggedOutEvent event) {
        forgetHealthBaseline(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        EventListenerGuard.run("ImmortalityEvents.onClone", () -> onCloneInner(event));
    }

    private static void onCloneInner(PlayerEvent.Clone event) {
        forgetHealthBaseline(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        EventListenerGuard.run("ImmortalityEvents.onChangeDimension", () -> onChangeDimensionInner(event));
    }

    private static void onChangeDimensionInner(PlayerEvent.PlayerChangedDimensionEvent event) {
        forgetHealthBaseline(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        EventListenerGuard.run("ImmortalityEvents.onLoggedIn", () -> onLoggedInInner(event));
    }

    private static void onLoggedInInner(PlayerEvent.PlayerLoggedInEvent event) {
        forgetHealthBaseline(event.getEntity().m_20148_());
    }

    /**
     * The order is mitigated, lethal guard, overwrite, heal; tick-cap hits are read through
     * tickCapCount().
     */
    public static int[] stats() {
        return new int[] {mitigatedCount, lethalGuardCount, overwriteCount, healCount};
    }

    public static void resetStats() {
        mitigatedCount = lethalGuardCount = overwriteCount = healCount = 0;
        tickCapCount = 0;
    }

    private ImmortalityEvents() {}
}
