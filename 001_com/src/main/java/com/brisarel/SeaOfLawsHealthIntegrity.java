/*
 * Each server player tick, for relic holders or recent owners, reads a health field by reflection
 * and compares it with the value from m_21223_. If the reading is lower by more than TOLERANCE,
 * the difference, capped at MAX_COMPENSATION, is added to the field and a log line is written at
 * most once per 10 seconds per player. The field lookup happens once; if it fails, enforce returns
 * false for the rest of the run.
 */
package com.brisarel;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.slf4j.Logger;

/**
 * 监控「万象之法」持有者（或近期持有者）的真实血量字段：
 * 每个服务端玩家 tick 中，若血量读数低于字段值，就把差额补到字段上，并限频记录日志。
 */
@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SeaOfLawsHealthIntegrity {
    /**
     * Deficits of 0.01 or less are ignored.
     */
    public static final float TOLERANCE = 0.01F;
    /** 单次补差上限 */
    public static final float MAX_COMPENSATION = 1.0E6F;
    private static final long WARN_INTERVAL_MS = 10_000L;
    private static final Logger LOGGER = LogUtils.getLogger();
    private static Field healthField;
    private static boolean fieldFailed;
    private static final Map<UUID, Long> LAST_WARN = new ConcurrentHashMap<>();

    private SeaOfLawsHealthIntegrity() {}

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Client-side levels are skipped.
        if (event.player.m_9236_().m_5776_()) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        if (!SeaOfLawsGuard.hasRelic(player) && !SeaOfLawsOwnership.recentlyOwned(player)) {
            return;
        }
        enforce(player);
    }

    /**
     * Example: actual 200, reading 150 gives 50; reading 199.995 gives 0; any reading at or above
     * actual gives 0; a deficit of 5e6 gives 1e6.
     */
    public static float compensationFor(float actual, float reading) {
        if (reading >= actual) {
            return 0F;
        }
        var deficit = actual - reading;
        return deficit <= TOLERANCE ? 0F : Math.min(MAX_COMPENSATION, deficit);
    }

    public static boolean enforce(ServerPlayer player) {
        var field = field();
        if (field == null) {
            return false;
        }
        try {
            var actual = field.getFloat(player);
            var reading = player.m_21223_();
            var compensation = compensationFor(actual, reading);
            if (compensation <= 0F) {
                return false;
            }
            // 直接写字段补回差额，不经过 setHealth
            field.setFloat(player, actual + compensation);
            warn(player, actual, reading, compensation);
            return true;
        } catch (Throwable throwable) {
            return false;
        }
    }

    /**
     * fieldFailed stops repeated lookups once the first one throws.
     */
    private static Field field() {
        if (healthField == null && !fieldFailed) {
            try {
                var candidate = ObfuscationReflectionHelper.findField(LivingEntity.class, "health");
                candidate.setAccessible(true);
                healthField = candidate;
            } catch (Throwable throwable) {
                fieldFailed = true;
            }
            return healthField;
        }
        return healthField;
    }

    private static void warn(ServerPlayer player, float actual, float reading, float compensation) {
        var now = System.currentTimeMillis();
        var previous = LAST_WARN.get(player.m_20148_());
        // Throttles by wall-clock milliseconds per UUID; entries are never removed in this class.
        if (previous != null && now - previous < WARN_INTERVAL_MS) {
            return;
        }
        LAST_WARN.put(player.m_20148_(), now);
        LOGGER.info("血量读数被压低：真实 {} / 读数 {} / 已补回 {}（玩家 {}）", actual, reading, compensation, player.m_36316_().getName());
    }
}
