/*
 * Tracks which players may chain-mine, and keeps one episode per player that starts when chaining
 * is switched on. The global toggle, startEpisode and setTemp start episodes, and onBlockBroken
 * marks them mined. Episodes are removed on logout, on a temporary switch-off or on a global
 * switch-off. On each server tick the episodes are scanned, and if IDLE_WARN is set, each player
 * whose episode has run 200 ticks without a mined block gets one reminder.
 */
package cn.ixvemex.generated.mod654b0a3c;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 连锁激活状态：全局开关 ENABLE，或每个玩家的临时开启（TEMP_ON）。
 *
 * 每次激活记为一局（Episode）；若一局开始后 10 秒内没有连锁挖过方块，
 * 且开启了 IDLE_WARN，则给玩家发一次空闲提醒。
 */
@EventBusSubscriber(modid = ChainMinerMod.MOD_ID)
public final class ChainState {

    /**
     * At 20 ticks per second, 200 ticks is 10 seconds.
     */
    private static final long IDLE_TICKS = 200; // 10 秒，按刻算

    // 临时开启连锁的玩家。
    public static final Set<UUID> TEMP_ON = ConcurrentHashMap.newKeySet();

    /**
     * Per-player record: startTick fixes when the idle timer began, and mined and reminded both
     * start false and are only ever set to true.
     */
    private static final class Episode {
        final long startTick;
        boolean mined;    // 这局是否真开挖过
        boolean reminded; // 这局是否已发过空闲提醒

        Episode(long startTick) {
            this.startTick = startTick;
        }
    }

    /**
     * ConcurrentHashMap iteration tolerates entries being added or removed during the tick scan.
     */
    private static final Map<UUID, Episode> EPISODES = new ConcurrentHashMap<>();

    /** 上次检查的服务器刻，避免同一刻重复检查。 */
    private static long lastCheckedTick = Long.MIN_VALUE;

    private ChainState() {
    }

    // ---- 查询 ----

    /** 该玩家当前是否可连锁挖（全局开启，或临时开启中）。 */
    public static boolean chainActiveFor(ServerPlayer player) {
        // When the global switch is on, every player is active, whatever TEMP_ON holds.
        Boolean enabled = VeinConfig.ENABLE.get();
        if (enabled) {
            return true;
        }
        return TEMP_ON.contains(player.getUUID());
    }

    // ---- 全局开关 ----

    /** 全局开启时：为所有在线玩家开始新的一局。 */
    public static void onEnableTurnedOn(MinecraftServer server) {
        if (server == null) return;
        long t = server.getTickCount();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            EPISODES.put(p.getUUID(), new Episode(t));
        }
    }

    /** 全局关闭时：清空所有局。 */
    public static void onEnableTurnedOff() {
        EPISODES.clear();
    }

    // ---- 单个玩家 ----

    /** 为该玩家开始新的一局。 */
    public static void startEpisode(ServerPlayer player) {
        // Replacing an existing episode resets mined and reminded, so the idle timer restarts from
        // the current tick.
        EPISODES.put(player.getUUID(), new Episode(player.server.getTickCount()));
    }

    /**
     * 设置该玩家的临时连锁状态：开启时开始新的一局，关闭时移除该局。
     */
    public static void setTemp(ServerPlayer player, boolean active) {
        if (active) {
            TEMP_ON.add(player.getUUID());
            EPISODES.put(player.getUUID(), new Episode(player.server.getTickCount()));
        } else {
            TEMP_ON.remove(player.getUUID());
            // Switching off drops the episode, so no reminder can follow.
            EPISODES.remove(player.getUUID());
        }
    }

    /** 连锁挖掉方块：标记这局真开挖过。 */
    public static void onBlockBroken(UUID uuid) {
        Episode e = EPISODES.get(uuid);
        if (e != null) {
            e.mined = true;
        }
    }

    // ---- 生命周期清理 ----

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        TEMP_ON.remove(id);
        EPISODES.remove(id);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (EPISODES.isEmpty()) {
            return;
        }
        MinecraftServer server = event.getServer();
        long now = server.getTickCount();
        // If this handler fires twice in one server tick, the second call returns here.
        if (now == lastCheckedTick) {
            return;
        }
        lastCheckedTick = now;
        // With IDLE_WARN off, episodes are kept but never reminded.
        if (!VeinConfig.IDLE_WARN.get()) {
            return;
        }
        for (Map.Entry<UUID, Episode> entry : EPISODES.entrySet()) {
            Episode e = entry.getValue();
            // 未挖过且空闲超时的局只提醒一次
            if (!e.mined && !e.reminded && now - e.startTick >= IDLE_TICKS) {
                ServerPlayer p = server.getPlayerList().getPlayer(entry.getKey());
                // An offline player is skipped without setting reminded, so the check repeats on
                // later ticks.
                if (p == null) {
                    continue;
                }
                e.reminded = true;
                p.displayClientMessage(
                        Component.translatable("msg.chainminer.idle_10s").withStyle(ChatFormatting.GOLD),
                        false);
            }
        }
    }
}
