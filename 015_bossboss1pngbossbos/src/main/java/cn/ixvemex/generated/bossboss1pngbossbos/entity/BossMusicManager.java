/*
 * Drives boss music for players near each watched phase-2 boss. watch registers a boss, and forget
 * stops its music. Every 10 server ticks, the handler drops bosses that are removed, fail m_6084_
 * or are below phase 2. It sends stop to players leaving range and start to players entering it,
 * and every 100 ticks it resends start to the current audience, the players last told to play.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos")
public final class BossMusicManager {
    public static final double MUSIC_RADIUS = 256.0;
    /**
     * Weak keys let a discarded boss drop out even if forget is never called.
     */
    private static final Map<MoonRainbowWarden, Set<ServerPlayer>> AUDIENCE = new WeakHashMap<MoonRainbowWarden, Set<ServerPlayer>>();
    private static int tickCounter;

    public static void watch(MoonRainbowWarden boss) {
        AUDIENCE.computeIfAbsent(boss, k -> new HashSet<>());
    }

    public static void forget(MoonRainbowWarden boss) {
        Set<ServerPlayer> audience = AUDIENCE.remove(boss);
        if (audience != null) {
            BossMusicManager.stopAll(boss, audience);
        }
    }

    private static void stopAll(MoonRainbowWarden boss, Set<ServerPlayer> audience) {
        for (ServerPlayer player : audience) {
            // Removed players get no message but are still cleared from the set.
            if (player.m_213877_()) continue;
            Phase2Network.sendMusic(player, false, boss.m_19879_());
        }
        audience.clear();
    }

    private static boolean inRange(MoonRainbowWarden boss, ServerPlayer player) {
        // 65536 is MUSIC_RADIUS squared, compared against m_20280_. The player must also be in the
        // boss's level and pass m_6084_.
        return !player.m_213877_() && player.m_9236_() == boss.m_9236_() && player.m_6084_() && player.m_20280_(boss) <= 65536.0;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Only END phases are counted, so work happens every 10 server ticks.
        if (++tickCounter % 10 != 0) {
            return;
        }
        Iterator<Map.Entry<MoonRainbowWarden, Set<ServerPlayer>>> it = AUDIENCE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<MoonRainbowWarden, Set<ServerPlayer>> entry = it.next();
            MoonRainbowWarden boss = entry.getKey();
            Set<ServerPlayer> audience = entry.getValue();
            if (boss == null || boss.m_213877_() || !boss.m_6084_() || boss.getPhase() < 2) {
                if (boss != null) {
                    BossMusicManager.stopAll(boss, audience);
                } else {
                    audience.clear();
                }
                it.remove();
                continue;
            }
            if (!(boss.m_9236_() instanceof ServerLevel level)) continue;
            // Players now out of range leave the audience and get a stop message unless they are
            // already removed.
            audience.removeIf(player -> {
                if (BossMusicManager.inRange(boss, player)) {
                    return false;
                }
                if (!player.m_213877_()) {
                    Phase2Network.sendMusic(player, false, boss.m_19879_());
                }
                return true;
            });
            // tickCounter is already a multiple of 10 here, so this holds on every tenth pass,
            // which is every 100 ticks.
            boolean heartbeat = tickCounter % 100 == 0;
            for (ServerPlayer player : level.m_6907_()) {
                if (!player.m_6084_()) continue;
                if (audience.contains(player)) {
                    if (!heartbeat) continue;
                    Phase2Network.sendMusic(player, true, boss.m_19879_());
                    continue;
                }
                if (!BossMusicManager.inRange(boss, player)) continue;
                audience.add(player);
                Phase2Network.sendMusic(player, true, boss.m_19879_());
            }
        }
    }
}
