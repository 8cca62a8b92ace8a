/*
 * Watches server players who carry the relic or are inside its ownership window, and teleports
 * them back after repeated long-distance moves. Each tick, the current position is compared with
 * the previous tick's, which is stored per player UUID in a Watch record. Jumps less than the
 * window apart add up. Once the count reaches three while the player moves slowly, the player is
 * pulled to the position held before the first jump.
 */
package com.brisarel;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 「失律之海」位置锁（持有或拥有期内）：
 * 当玩家在 {@link #WINDOW} tick 间隔内累计 {@link #TRIGGER} 次「单次位移 > {@link #JUMP} 格」，
 * 且当前速度低于 {@link #BUSY_SPEED} 时，把玩家拉回锚点；两次拉回至少间隔 {@link #COOLDOWN} tick。
 */
@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SeaOfLawsPositionLock {
    /** 单次位移阈值：超过视为传送（正常跑跳一 tick 远小于 8 格）。 */
    public static final double JUMP = 8.0;
    /** 计数器复位窗口（tick）：距上次大位移超过该值则清零。 */
    public static final int WINDOW = 40;
    /** 触发所需的「近期传送次数」（含本次）。首 tick 不触发（需先建立基线）。 */
    public static final int TRIGGER = 3;
    /** 两次拉回之间的冷却期（tick）。 */
    private static final int COOLDOWN = 20;
    /** 速度低于此阈值才执行拉回。 */
    private static final double BUSY_SPEED = 0.4;

    /**
     * Per-player state, created on the first eligible tick and dropped once the player is no
     * longer eligible. The MIN_VALUE/2 defaults make now minus them huge without overflowing, so
     * the window and cooldown checks pass from the start.
     */
    private static final class Watch {
        Vec3 last = null;          // 上 tick 位置
        Vec3 anchor = null;        // 拉回目标：本轮首次大位移前的位置
        long lastJump = Long.MIN_VALUE / 2;
        int jumps = 0;
        long lastFix = Long.MIN_VALUE / 2;
    }

    /**
     * Keyed by player UUID. Entries live only in memory, so they do not outlast a server restart.
     */
    private static final Map<UUID, Watch> WATCHES = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().m_5776_()) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!SeaOfLawsGuard.hasRelic(player) && !SeaOfLawsOwnership.recentlyOwned(player)) {
            // Dropping the record gives a player who becomes eligible again a fresh baseline and
            // count.
            WATCHES.remove(player.m_20148_());
            return;
        }
        Watch w = WATCHES.computeIfAbsent(player.m_20148_(), k -> new Watch());
        long now = player.m_9236_().m_46467_();
        Vec3 pos = player.m_20182_();
        if (w.last == null) {
            // 首 tick 建立基线并设锚。
            w.last = pos;
            w.anchor = pos;
            return;
        }
        double moved = pos.m_82554_(w.last);
        if (moved > JUMP) {
            // 距上次大位移超过窗口则重新计数，锚点取本次跳跃前的位置。
            if (now - w.lastJump > WINDOW) {
                w.jumps = 0;
                w.anchor = w.last;
            }
            w.jumps++;
            w.lastJump = now;
            // If the player is moving too fast or the cooldown is still running, the count keeps
            // rising, and a later jump may trigger instead.
            if (w.jumps >= TRIGGER && (now - w.lastFix) >= COOLDOWN && w.anchor != null
                    && player.m_20184_().m_82553_() < BUSY_SPEED) {
                // 触发：拉回锚点，保持朝向。
                if (player.m_9236_() instanceof ServerLevel level) {
                    player.m_8999_(level, w.anchor.f_82479_, w.anchor.f_82480_, w.anchor.f_82481_,
                            player.m_146908_(), player.m_146909_());
                }
                w.lastFix = now;
                // 拉回后清零并以锚点为新基线，免连拍。
                w.jumps = 0;
                // The player now stands at the anchor, so making it the baseline stops the next
                // tick from counting the pullback itself as a jump.
                w.last = w.anchor;
                return;
            }
        } else {
            // 非传送 tick：超过复位窗口未再跳跃则清零计数。
            if (now - w.lastJump > WINDOW) {
                // The anchor is kept here. It is replaced on the next jump that follows a gap
                // longer than the window.
                w.jumps = 0;
            }
        }
        w.last = player.m_20182_();
    }

    private SeaOfLawsPositionLock() {
    }
}
