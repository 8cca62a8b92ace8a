/*
 * Tracks, for each entity UUID and each effect, how many seconds and levels /buff has added and
 * what caps apply. record() creates these entries lazily, and they are dropped when the effect is
 * removed or expires, or when the entity dies or logs out. A thread-local flag marks removals that
 * BuffCommand makes itself, so the Remove handler keeps the record; callers bracket such updates
 * with beginInternalUpdate and endInternalUpdate.
 */
package cn.ixvemex.generated.effectprolonger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class BuffState {
    /**
     * The highest amplifier BuffCommand will set.
     */
    public static final int MAX_AMPLIFIER = 255;

    /**
     * The inner map is removed once it becomes empty, so entities with no records leave no entry.
     */
    private static final Map<UUID, Map<MobEffect, Record>> RECORDS = new HashMap<>();
    // Set while the mod replaces effects itself, so the resulting removal events keep the record
    private static final ThreadLocal<Boolean> INTERNAL_UPDATE = ThreadLocal.withInitial(() -> false);

    private BuffState() {}

    /**
     * Returns the stored record itself, creating it if absent, so changes the caller makes
     * persist.
     */
    public static Record record(LivingEntity entity, MobEffect effect) {
        return RECORDS.computeIfAbsent(entity.m_20148_(), id -> new HashMap<>())
            .computeIfAbsent(effect, key -> new Record());
    }

    public static void clear(LivingEntity entity, MobEffect effect) {
        Map<MobEffect, Record> effects = RECORDS.get(entity.m_20148_());
        if (effects != null) {
            effects.remove(effect);
            if (effects.isEmpty()) {
                RECORDS.remove(entity.m_20148_());
            }
        }
    }

    public static void clear(LivingEntity entity) {
        RECORDS.remove(entity.m_20148_());
    }

    public static void beginInternalUpdate() {
        INTERNAL_UPDATE.set(true);
    }

    public static void endInternalUpdate() {
        INTERNAL_UPDATE.set(false);
    }

    private static boolean isInternalUpdate() {
        return INTERNAL_UPDATE.get();
    }

    @SubscribeEvent
    public static void onEffectRemoved(MobEffectEvent.Remove event) {
        if (!isInternalUpdate()) {
            clear(event.getEntity(), event.getEffect());
        }
    }

    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        // Unlike removal, expiry always clears the record, whether or not the flag is set.
        clear(event.getEntity(), event.getEffectInstance().m_19544_());
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Clears every record for the entity, whatever the effect.
        clear(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        clear(event.getEntity());
    }

    /**
     * A limit of -1 means unlimited, and the totals start at 0. The expand methods only raise a
     * limit: with a limit of 100, passing -1 keeps 100, while an unlimited -1 becomes 50 when 50
     * is passed.
     */
    public static final class Record {
        public int totalDuration;
        public int timeLimit = -1;
        public int finalLevelLimit = -1;
        public int totalAddedLevel;
        public int addLevelLimit = -1;

        public void expandTimeLimit(int candidate) {
            if (candidate > this.timeLimit) {
                this.timeLimit = candidate;
            }
        }

        public void expandFinalLevelLimit(int candidate) {
            if (candidate > this.finalLevelLimit) {
                this.finalLevelLimit = candidate;
            }
        }

        public void expandAddLevelLimit(int candidate) {
            if (candidate > this.addLevelLimit) {
                this.addLevelLimit = candidate;
            }
        }
    }
}
