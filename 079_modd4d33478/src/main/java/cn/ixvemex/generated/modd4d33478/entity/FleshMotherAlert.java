package cn.ixvemex.generated.modd4d33478.entity;

import cn.ixvemex.generated.modd4d33478.compat.TfthCompat;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Tracks recently hurt TFTH Flesh Mothers so nearby maidens can react to the attack.
 *
 * <p>When anything hurts a mother she is stamped with an alert: the game time of the hurt
 * plus the living entity that caused it, if any. For {@link #DANGER_TICKS} ticks afterwards
 * the alert counts as fresh; maidens can look up the nearest alerted mother or the nearest
 * attacker to avenge.
 *
 * <p><b>Stamps</b> are kept in memory per mother UUID and are dropped when a read finds them
 * expired, so there is no per-tick sweep cost. Nothing is saved, so alerts do not survive a
 * restart.
 */
public final class FleshMotherAlert {

    /** Ticks after the last hurt during which the alert counts as fresh. */
    private static final long DANGER_TICKS = 200L;

    /** Radius² within which the maiden senses the mother's attacker. 96 blocks. */
    private static final double ATTACKER_SENSE_SQR = 96.0 * 96.0;

    /**
     * Once more than this many mothers are stamped, stamp() sweeps the map, dropping only entries
     * older than four danger windows, so the map can briefly exceed this cap.
     */
    private static final int MAX_TRACKED = 64;

    private FleshMotherAlert() {}

    // ---------- stamp store ----------

    /** One mother's latest stamp. {@code attackerId} may be null (damage without a living causer). */
    private static final class Alert {
        /**
         * Starts at the minimum so an entry seen before its first stamp computes a huge
         * negative-overflow age and is treated as expired rather than fresh.
         */
        long lastHurtGameTime = Long.MIN_VALUE;
        UUID attackerId;
    }

    /** mother UUID → its stamp. */
    private static final ConcurrentHashMap<UUID, Alert> ALERTS = new ConcurrentHashMap<>();

    // ---------- stamping ----------

    /**
     * Stamps {@code mother} as recently hurt, recording the attacker when the damage source
     * names a living causing entity other than the mother herself; otherwise the attacker is
     * cleared. Ignored on the client.
     */
    public static void stamp(Level level, LivingEntity mother, DamageSource source) {
        if (level.m_5776_() || mother == null) return; // server-authoritative
        // computeIfAbsent reuses the existing entry, so a repeat hurt restamps the time and
        // replaces the attacker instead of adding a second entry.
        Alert alert = ALERTS.computeIfAbsent(mother.m_20148_(), id -> new Alert());
        alert.lastHurtGameTime = level.m_46467_();
        Entity direct = source == null ? null : source.m_7639_();
        // Self-inflicted or non-living damage clears any earlier attacker, so a maiden stops
        // avenging the previous hitter after the mother hurts herself.
        alert.attackerId = direct instanceof LivingEntity le && le != mother ? le.m_20148_() : null;
        if (ALERTS.size() > MAX_TRACKED) prune(level.m_46467_());
    }

    /** Forgets a mother's stamp. */
    public static void forget(UUID motherId) {
        if (motherId != null) ALERTS.remove(motherId);
    }

    // ---------- reads ----------

    /** True while {@code mother}'s stamp sits inside the danger window. Purges it on expiry. */
    public static boolean isOnAlert(LivingEntity mother) {
        if (mother == null) return false;
        Alert alert = ALERTS.get(mother.m_20148_());
        if (alert == null) return false;
        long age = mother.m_9236_().m_46467_() - alert.lastHurtGameTime;
        // A negative age means the stored time is ahead of this level's clock (for example a stamp
        // from another level); it is treated like expiry.
        if (age < 0 || age > DANGER_TICKS) { // expired or clock skewed — drop it
            ALERTS.remove(mother.m_20148_());
            return false;
        }
        // A dead mother still reads false, but her stamp is kept until it ages out or forget() is
        // called.
        return mother.m_6084_();
    }

    /** True if any mother currently has a fresh alert. */
    public static boolean anyFresh(long now) {
        // Read-only: unlike the other reads this never removes expired entries.
        for (Alert a : ALERTS.values()) {
            long age = now - a.lastHurtGameTime;
            if (age >= 0 && age <= DANGER_TICKS) return true;
        }
        return false;
    }

    /**
     * Nearest live Flesh Mother with a fresh alert in the maiden's level, or null. Expired
     * stamps met along the way are dropped.
     */
    public static LivingEntity nearestAlertedMother(FleshMaidenEntity maiden) {
        if (!(maiden.m_9236_() instanceof ServerLevel level)) return null;
        if (ALERTS.isEmpty()) return null;
        long now = level.m_46467_();
        LivingEntity nearest = null;
        double bestDist = Double.MAX_VALUE;
        for (var e : ALERTS.entrySet()) {
            Alert a = e.getValue();
            long age = now - a.lastHurtGameTime;
            // Removing through the map during iteration is allowed for ConcurrentHashMap; its
            // iterators are weakly consistent and never throw.
            if (age < 0 || age > DANGER_TICKS) { ALERTS.remove(e.getKey()); continue; }
            LivingEntity mother = resolveMother(level, e.getKey());
            if (mother == null) continue;
            double d = maiden.m_20280_(mother);
            if (d < bestDist) { bestDist = d; nearest = mother; }
        }
        return nearest;
    }

    /**
     * The nearest living attacker (recorded in {@link #stamp}) of a currently alerted, live
     * mother, within {@link #ATTACKER_SENSE_SQR} of {@code maiden}, or null. Attackers the
     * maiden cannot attack, creative or spectator players, and the maiden or mother herself
     * are skipped.
     */
    public static LivingEntity nearestVengeanceTarget(FleshMaidenEntity maiden) {
        if (!(maiden.m_9236_() instanceof ServerLevel level)) return null;
        if (ALERTS.isEmpty()) return null;
        long now = level.m_46467_();
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (var e : ALERTS.entrySet()) {
            Alert a = e.getValue();
            long age = now - a.lastHurtGameTime;
            if (age < 0 || age > DANGER_TICKS) { ALERTS.remove(e.getKey()); continue; }
            // Stamps without a living attacker still mark the mother alerted but give nothing to
            // avenge.
            if (a.attackerId == null) continue;
            // Only avenge a mother who is still alive in this level.
            LivingEntity mother = resolveMother(level, e.getKey());
            if (mother == null) continue;
            var entity = level.m_8791_(a.attackerId);
            if (!(entity instanceof LivingEntity attacker)) continue;
            if (attacker == maiden || attacker == mother) continue;
            if (!attacker.m_6084_() || attacker.m_213877_()) continue;
            if (!maiden.m_6779_(attacker)) continue;
            // Creative and spectator players are skipped even though they were recorded as
            // attackers.
            if (attacker instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            double d = maiden.m_20280_(attacker);
            // Distance is squared, compared with 96² = 9216.
            if (d > ATTACKER_SENSE_SQR) continue;
            if (d < bestDist) { bestDist = d; best = attacker; }
        }
        return best;
    }

    /** True when {@code attacker} struck a live mother whose alert is still fresh. */
    public static boolean isAttackerOfAlertedMother(FleshMaidenEntity maiden, LivingEntity attacker) {
        if (attacker == null || !(maiden.m_9236_() instanceof ServerLevel level)) return false;
        if (ALERTS.isEmpty()) return false;
        long now = level.m_46467_();
        for (var e : ALERTS.entrySet()) {
            Alert a = e.getValue();
            long age = now - a.lastHurtGameTime;
            // Expired entries are only skipped here, not removed, so this check never mutates the
            // map.
            if (age < 0 || age > DANGER_TICKS) continue;
            if (!attacker.m_20148_().equals(a.attackerId)) continue;
            if (resolveMother(level, e.getKey()) != null) return true;
        }
        return false;
    }

    // ---------- helpers ----------

    private static LivingEntity resolveMother(ServerLevel level, UUID motherId) {
        var e = level.m_8791_(motherId);
        if (!(e instanceof LivingEntity le)) return null;
        if (!le.m_6084_() || le.m_213877_()) return null;
        // Rejects a UUID that now resolves to some other living entity type.
        if (!TfthCompat.isFleshMother(le.m_6095_())) return null;
        return le;
    }

    /** Drop stamps older than 4 × DANGER_TICKS so a long-running server can't leak a map. */
    private static void prune(long now) {
        // Wide window so mid-cycle entries survive — only truly dead entries go.
        for (Iterator<Map.Entry<UUID, Alert>> it = ALERTS.entrySet().iterator(); it.hasNext();) {
            Alert a = it.next().getValue();
            long age = now - a.lastHurtGameTime;
            // With DANGER_TICKS 200 the prune window is 800 ticks, so stamps still inside the
            // danger window are never pruned.
            if (age < 0 || age > DANGER_TICKS * 4) it.remove();
        }
    }
}
