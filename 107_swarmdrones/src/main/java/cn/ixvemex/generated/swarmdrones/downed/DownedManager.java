/*
 * Keeps players in a downed state between taking a fatal hit and dying. Entering it pins health to
 * a buffer value, forces a crawl pose and slowness, and stores an expiry tick in PlayerUpgrades.
 * It also opens a short grace window and syncs the state to clients. tickAll runs once per server
 * tick: it kills players whose expiry has passed and otherwise reapplies pose, slowness and the
 * health cap, while tickChannels prunes hold-to-act channels. A downed player leaves the state by
 * holding self-revive (spending a charge) or give-up, by item, or by a teammate's rescue hold or
 * item; every revive path goes through restoreFromDowned. All timing reads the single clock from
 * downedClock, and the static maps are shared state keyed by player UUID.
 */
package cn.ixvemex.generated.swarmdrones.downed;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.content.ModContent;
import cn.ixvemex.generated.swarmdrones.net.NetworkHandler;
import cn.ixvemex.generated.swarmdrones.team.TeamManager;
import cn.ixvemex.generated.swarmdrones.upgrade.PlayerUpgrades;
import cn.ixvemex.generated.swarmdrones.upgrade.UpgradeStore;

import com.mojang.logging.LogUtils;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Team;

import org.slf4j.Logger;

public final class DownedManager {

    /** 频道动作枚举值，在 C2S 包和服务端之间共用。 */
    public static final byte ACTION_SELF_REVIVE = 0;
    /**
     * holdChannel accepts only this kind and ACTION_SELF_REVIVE; ACTION_RESCUE is used only with
     * requiredHoldTicks and the rescue map.
     */
    public static final byte ACTION_GIVE_UP = 1;
    /** 救援频道——该玩家正在救助另一名倒地的玩家。 */
    public static final byte ACTION_RESCUE = 2;
    /** 无效动作——表示没有进行中的频道。 */
    public static final byte CHANNEL_NONE = -1;

    /** 频道超过这么多刻未续订即视为玩家已松手。 */
    private static final int CHANNEL_TIMEOUT_TICKS = 4;

    /**
     * Holds at most one channel per downed player, so holding a different kind replaces the entry
     * and restarts its timer.
     */
    private static final java.util.Map<java.util.UUID, Channel> CHANNELS = new java.util.HashMap<>();
    /** 当前的救援频道。键 = 救援者 UUID。 */
    private static final java.util.Map<java.util.UUID, RescueChannel> RESCUE_CHANNELS = new java.util.HashMap<>();
    /** 每个救援者最后一次救援提示的游戏时间（用于节流）。 */
    private static final java.util.Map<java.util.UUID, Long> RESCUE_LAST_WARN = new java.util.HashMap<>();
    /** 哨兵值：“在范围内寻找任意倒地的队友”（无特定目标）。 */
    public static final java.util.UUID AUTO_RESCUE_TARGET = new java.util.UUID(0L, 0L);

    /** 清除此半径内怪物对倒地玩家的仇恨，每 10 刻一次。 */
    private static final double MOB_SCAN_RADIUS = 24.0;
    /**
     * tickAll scans only when the clock is a multiple of this value, e.g. at 100, 110 and 120;
     * enterDowned also scans once straight away.
     */
    private static final int MOB_SCAN_INTERVAL_TICKS = 10;

    /** 倒地时将生命值固定为该值。 */
    private static final float DOWNED_BUFFER_HP = 1.0F;
    /** 进入倒地后 {@code inGrace} 为真的刻数。 */
    public static final int DOWNED_GRACE_TICKS = 10;

    /** 倒地玩家自己的频道状态（自我复活 / 放弃）。 */
    private static final class Channel {
        /**
         * Fixed for the channel's life; holdChannel compares it with the requested kind and
         * replaces the channel on a mismatch.
         */
        final byte kind;
        /**
         * Hold progress is measured from this tick, never from lastSeenTick.
         */
        final long startTick;
        /**
         * Refreshed on each renewed hold; tickChannels drops the channel once now minus this
         * exceeds CHANNEL_TIMEOUT_TICKS, e.g. last seen at 100 means removal at 105.
         */
        long lastSeenTick;
        Channel(byte kind, long startTick) {
            this.kind = kind;
            this.startTick = startTick;
            this.lastSeenTick = startTick;
        }
    }

    /** 救援频道数据（记录被救目标）。 */
    private static final class RescueChannel {
        /**
         * Compared with the resolved target on each renewal; a different target replaces the
         * channel and restarts timing.
         */
        final java.util.UUID target;
        final long startTick;
        long lastSeenTick;
        RescueChannel(java.util.UUID target, long startTick) {
            this.target = target;
            this.startTick = startTick;
            this.lastSeenTick = startTick;
        }
    }
    /** 每个 UUID 的宽限期截止游戏刻。 */
    private static final java.util.Map<java.util.UUID, Long> GRACE_UNTIL = new java.util.HashMap<>();

    /** 每个 UUID 进入倒地的次数（诊断用）。 */
    private static final java.util.Map<java.util.UUID, Integer> DIAG_DOWNED_COUNT = new java.util.HashMap<>();
    /** 最后一次倒地的施害者 UUID 字符串，环境/未知时为 ""。 */
    private static final java.util.Map<java.util.UUID, String> DIAG_LAST_DOWNER = new java.util.HashMap<>();

    /** 获取日志器；失败时返回 null。 */
    @Nullable
    static Logger loggerOrNull() {
        // Any Throwable from the lookup yields null, so every use of LOGGER must null-check first.
        try {
            return LogUtils.getLogger();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Set once when the class loads and may stay null for the class's lifetime.
     */
    @Nullable
    private static final Logger LOGGER = loggerOrNull();

    private DownedManager() {}

    /**
     * 已进入倒地的次数。uuid 为 null 或从未倒地时返回 0。
     */
    public static int diagDownedCount(java.util.UUID uuid) {
        Integer n = (uuid == null) ? null : DIAG_DOWNED_COUNT.get(uuid);
        return n == null ? 0 : n;
    }

    /**
     * 最后一次施害者 UUID 的前 8 个字符；没有记录时返回 "-"。
     */
    public static String diagLastDowner(java.util.UUID uuid) {
        String s = (uuid == null) ? null : DIAG_LAST_DOWNER.get(uuid);
        // An empty string, which enterDowned stores when there is no downer, is also reported as
        // "-".
        if (s == null || s.isEmpty()) return "-";
        return s.length() > 8 ? s.substring(0, 8) : s;
    }

    /** 玩家当前是否处于倒地宽限期内。 */
    public static boolean inGrace(ServerPlayer player) {
        // Delegates so that the expired-entry removal in graceRemaining also happens here.
        return graceRemaining(player) > 0;
    }

    /**
     * @return 剩余宽限期刻数；不在宽限期内时返回 0（并移除过期记录）。
     */
    public static int graceRemaining(ServerPlayer player) {
        if (player == null) return 0;
        java.util.UUID id = player.m_20148_();
        Long until = GRACE_UNTIL.get(id);
        if (until == null) return 0;
        // 使用与 enterDowned() 写入时相同的时钟。
        MinecraftServer server = player.m_20194_();
        // Without a server the clock cannot be read, so the entry is dropped instead of being
        // kept.
        if (server == null) { GRACE_UNTIL.remove(id); return 0; }
        // Example: down at 1000 gives until = 1010; at 1004 this returns 6, and at 1010 it returns
        // 0 and removes the entry.
        long left = until - downedClock(server);
        if (left <= 0L) {
            GRACE_UNTIL.remove(id);
            return 0;
        }
        // Clamps to int range before narrowing the long.
        return (int) Math.min(Integer.MAX_VALUE, left);
    }

    /** 清除指定 UUID 的宽限期。 */
    public static void clearGrace(@javax.annotation.Nullable java.util.UUID uuid) {
        if (uuid != null) GRACE_UNTIL.remove(uuid);
    }

    /** 主世界的游戏刻；无服务器或主世界时为 0。 */
    public static long downedClock(MinecraftServer server) {
        // Expiry, grace and channel start ticks are all written and read against this one clock;
        // if either lookup yields null, every comparison sees 0.
        if (server == null || server.m_129783_() == null) return 0L;
        return server.m_129783_().m_46467_();
    }

    /** 玩家当前是否处于倒地状态（基于持久数据）。 */
    public static boolean isDowned(ServerPlayer player) {
        if (player == null || player.m_20194_() == null) return false;
        // The flag lives in the PlayerUpgrades store rather than in this class's maps.
        return UpgradeStore.get(player.m_20194_()).get(player.m_20148_()).isDowned();
    }

    /** 倒地剩余刻数（未倒地时为 0）。 */
    public static int remainingTicks(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        PlayerUpgrades u = UpgradeStore.get(server).get(player.m_20148_());
        if (!u.isDowned()) return 0;
        // Example: expiry 1600 at clock 1000 gives 600; past expiry the result clamps to 0 instead
        // of going negative.
        return (int) Math.max(0L, u.downedExpireTick() - downedClock(server));
    }

    /**
     * 将玩家置入倒地状态。
     *
     * @param downerUuid 施害者 UUID 字符串，环境死亡时为 "" 或 null。
     */
    public static void enterDowned(ServerPlayer player, String downerUuid) {
        MinecraftServer server = player.m_20194_();
        PlayerUpgrades u = UpgradeStore.get(server).get(player.m_20148_());
        // Config seconds times 20 ticks, e.g. 30 s gives 600; unlike totalDownedTicks this is not
        // floored at 1.
        int durationTicks = SwarmConfig.downedDurationSec() * 20;

        long expire = downedClock(server) + durationTicks;

        // 固定生命值并清除吸收值。
        player.m_21153_(DOWNED_BUFFER_HP);
        player.m_7911_(0.0F);
        applySlowness(player);

        applyDownedPose(player);

        // The store is updated only after health, slowness and pose are applied; the grace window
        // then ends DOWNED_GRACE_TICKS after the current clock.
        u.enterDowned(expire, downerUuid);
        UpgradeStore.get(server).markDirty();
        // 开启宽限期窗口。
        GRACE_UNTIL.put(player.m_20148_(), downedClock(server) + DOWNED_GRACE_TICKS);

        // 诊断：累加倒地次数并记录最后的施害者。
        DIAG_DOWNED_COUNT.merge(player.m_20148_(), 1, Integer::sum);
        // Null becomes "", which diagLastDowner reports as "-".
        DIAG_LAST_DOWNER.put(player.m_20148_(),
            downerUuid == null ? "" : downerUuid);

        if (LOGGER != null) LOGGER.info(
            "[downed] {} 进入倒地：时长={}t 施害者={} 缓冲血量={} 免伤={} 怪物无视={}",
            player.m_7755_().getString(),
            durationTicks,
            (downerUuid == null || downerUuid.isEmpty()) ? "环境" :
                downerUuid.substring(0, 8),
            player.m_21223_(),
            SwarmConfig.downedInvulnerable(),
            SwarmConfig.downedMobsIgnore());

        // Clears targeting now instead of waiting for the next scan tick in tickAll.
        clearMobTargets(player);

        // Sends to the player's own client first, then broadcasts to the others, then sends the
        // charge count.
        syncState(player);
        broadcastPose(player, true);
        NetworkHandler.sendDefibCharges(player, u.defibCharges());
    }

    /**
     * 自我复活——消耗一次除颤充能并解除倒地。
     *
     * @return 成功复活时为 {@code true}；未倒地或没有充能时为 {@code false}。
     */
    public static boolean selfRevive(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        PlayerUpgrades u = UpgradeStore.get(server).get(player.m_20148_());
        if (!u.isDowned()) return false;
        // With no charge, the player gets a red warning and stays downed; nothing is consumed.
        if (!u.hasDefibCharge()) {
            player.m_5661_(
                Component.m_237115_("gui.swarm_drones.downed.no_charges")
                    .m_130940_(ChatFormatting.RED), true);
            return false;
        }
        // The charge is consumed before restoring; restoreFromDowned marks the store dirty
        // afterwards, and the new count is sent at the end.
        u.consumeDefibCharge();
        restoreFromDowned(player, ModContent.DEFIB_SELF_REVIVE.get());
        player.m_5661_(
            Component.m_237115_("gui.swarm_drones.downed.revived")
                .m_130940_(ChatFormatting.AQUA), true);
        NetworkHandler.sendDefibCharges(player, u.defibCharges());
        return true;
    }

    /**
     * 使用除颤物品自我复活——不消耗充能。
     *
     * @return 成功复活时为 {@code true}。
     */
    public static boolean selfReviveWithDefibItem(ServerPlayer player) {
        if (player == null) return false;
        MinecraftServer server = player.m_20194_();
        // Unlike selfRevive, this path checks the downed feature flag and spends no charge, yet
        // still resends the current charge count.
        if (server == null || !SwarmConfig.downedEnabled()) return false;
        PlayerUpgrades u = UpgradeStore.get(server).get(player.m_20148_());
        if (!u.isDowned()) return false;
        restoreFromDowned(player, ModContent.DEFIB_RESCUE.get());
        player.m_5661_(
            Component.m_237115_("gui.swarm_drones.downed.revived")
                .m_130940_(ChatFormatting.AQUA), true);
        NetworkHandler.sendDefibCharges(player, u.defibCharges());
        return true;
    }

    /**
     * 将倒地玩家恢复为站立状态，并播放指定音效。
     */
    private static void restoreFromDowned(ServerPlayer target, SoundEvent sound) {
        MinecraftServer server = target.m_20194_();
        PlayerUpgrades upgrades = UpgradeStore.get(server).get(target.m_20148_());
        // After this, tickAll stops maintaining the player from the next tick, and every isDowned
        // check sees them as standing.
        upgrades.clearDowned();
        clearGrace(target.m_20148_());
        UpgradeStore.get(server).markDirty();
        // Also drops any rescue channel and warn timestamp keyed by this player's own UUID.
        clearChannel(target);
        // Removes the same f_19597_ effect that applySlowness keeps renewing.
        target.m_21195_(MobEffects.f_19597_);
        clearDownedPose(target);
        // 生命值恢复到 6（不超过最大生命值）。
        target.m_21153_(Math.min(target.m_21233_(), 6.0F));
        target.m_9236_().m_6263_(null,
            target.m_20185_(), target.m_20186_(), target.m_20189_(),
            sound, SoundSource.PLAYERS, 1.0F, 1.0F);

        syncState(target);
        // Passing false broadcasts 0 remaining ticks.
        broadcastPose(target, false);
    }

    /** 放弃（直接死亡）。 */
    public static void giveUp(ServerPlayer player) {
        PlayerUpgrades u = UpgradeStore.get(player.m_20194_()).get(player.m_20148_());
        if (!u.isDowned()) return;
        // killNow may put the player into spectating instead of killing them.
        killNow(player);
    }

    /** 各频道动作需要按住的刻数；未知动作返回 {@code Integer.MAX_VALUE}。 */
    public static int requiredHoldTicks(byte kind) {
        if (kind == ACTION_SELF_REVIVE) {
            // Seconds round to ticks, e.g. 1.5 s gives 30 and 0.02 s gives round(0.4) = 0;
            // negative values clamp to 0, and with 0 the second holdChannel call completes.
            return (int) Math.max(0L, Math.round(SwarmConfig.selfReviveHoldSec() * 20.0));
        }
        if (kind == ACTION_GIVE_UP) {
            return (int) Math.max(0L, Math.round(SwarmConfig.giveUpHoldSec() * 20.0));
        }
        if (kind == ACTION_RESCUE) {
            return (int) Math.max(0L, Math.round(SwarmConfig.rescueHoldSec() * 20.0));
        }
        // An unknown kind never finishes, because elapsed ticks can't reach this value.
        return Integer.MAX_VALUE;
    }

    /** 立即杀死玩家；若可进入观战复活则改为观战。 */
    public static void killNow(ServerPlayer player) {
        // Skips players already dead so the damage call is not repeated.
        if (player.m_21224_()) return;
        // When spectating is entered, both the flag and the damage step are skipped.
        if (SpectateRevive.tryEnterSpectate(player)) return;
        // The flag is set only for the duration of the damage call, so code reached during that
        // call sees isForcedKill() as true; finally resets it even if the call throws.
        FORCED_KILL.set(Boolean.TRUE);
        try {
            player.m_6469_(player.m_9236_().m_269111_().m_269425_(), 10000.0F);
        } finally {
            FORCED_KILL.remove();
        }
    }

    /** 标记当前线程上的死亡是由 {@link #killNow} 主动触发的。 */
    private static final ThreadLocal<Boolean> FORCED_KILL = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /** 当前死亡是否由 {@link #killNow} 触发。 */
    public static boolean isForcedKill() {
        // withInitial gives FALSE on any thread that never set the flag.
        Boolean b = FORCED_KILL.get();
        return b != null && b.booleanValue();
    }

    /**
     * 每个服务器刻调用：倒地超时则杀死玩家，否则维持倒地状态。
     */
    public static void tickAll(MinecraftServer server) {
        long now = downedClock(server);

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            PlayerUpgrades u = UpgradeStore.get(server).get(player.m_20148_());
            if (!u.isDowned()) continue;

            // The expiry check comes first and uses >=, so with expiry 1600 the kill happens at
            // exactly 1600.
            if (now >= u.downedExpireTick()) {
                killNow(player);
                continue;
            }

            // The effect lasts 5 ticks, so renewing it every tick keeps it continuous.
            applySlowness(player);
            // 姿态被改掉时重新应用匍匐姿态。
            if (player.getForcedPose() != Pose.SWIMMING) applyDownedPose(player);
            // 倒地时不允许疾跑。
            if (player.m_20142_()) player.m_6858_(false);
            // 保持缓冲血量。
            if (player.m_21223_() > DOWNED_BUFFER_HP) player.m_21153_(DOWNED_BUFFER_HP);
            // 清除吸收值。
            if (player.m_6103_() > 0.0F) player.m_7911_(0.0F);

            if (now % MOB_SCAN_INTERVAL_TICKS == 0L) {
                clearMobTargets(player);
            }
        }
    }

    /**
     * 让 {@link #MOB_SCAN_RADIUS} 范围内以该玩家为目标的怪物放弃目标
     * （仅在配置启用时）。
     */
    public static void clearMobTargets(ServerPlayer player) {
        // Only mobs whose current target is this exact player are cleared; mobs targeting anything
        // else keep their target.
        if (!SwarmConfig.downedMobsIgnore()) return;
        AABB box = player.m_20191_().m_82400_(MOB_SCAN_RADIUS);
        for (Mob mob : player.m_9236_().m_45976_(Mob.class, box)) {
            if (mob.m_5448_() == player) {
                mob.m_6710_(null);
            }
        }
    }

    /** 应用倒地姿态。 */
    public static void applyDownedPose(ServerPlayer player) {
        // tickAll re-checks getForcedPose every tick and calls this again if the pose was changed.
        player.setForcedPose(Pose.SWIMMING);
        player.m_20124_(Pose.SWIMMING);
    }

    /** 清除倒地姿态。 */
    public static void clearDownedPose(ServerPlayer player) {
        player.setForcedPose(null);
        player.m_20124_(Pose.STANDING);
    }

    /** 向其他玩家广播该玩家的倒地状态。 */
    public static void broadcastPose(ServerPlayer player, boolean downed) {
        // The total from totalDownedTicks is sent in both cases; remaining ticks are sent only
        // when downed.
        NetworkHandler.broadcastDownedState(
            player.m_20148_(),
            downed,
            downed ? remainingTicks(player) : 0,
            totalDownedTicks()
        );
    }

    /** 将当前倒地状态同步给玩家自己的客户端。 */
    public static void syncState(ServerPlayer player) {
        PlayerUpgrades u = UpgradeStore.get(player.m_20194_()).get(player.m_20148_());
        NetworkHandler.sendDownedState(
            player,
            player.m_20148_(),
            u.isDowned(),
            remainingTicks(player),
            totalDownedTicks()
        );
    }

    /** 倒地总时长（刻），至少为 1。 */
    public static int totalDownedTicks() {
        // Floored at 1, so a configured 0 s reports 1 here, while enterDowned uses 0 for the
        // expiry.
        return Math.max(1, SwarmConfig.downedDurationSec() * 20);
    }

    /**
     * 按配置的爬行速度施加短时缓慢效果，每刻重新应用。
     */
    private static void applySlowness(ServerPlayer player) {
        // Clamps the configured speed to [0, 1] first.
        float fraction = Math.max(0.0F, Math.min(1.0F, SwarmConfig.downedCrawlSpeed()));
        // Worked: speed 0.4 gives 0.6/0.15 = 4, minus 1 = 3; speed 1.0 gives -1, clamped to 0;
        // speed 0 gives round(6.67) = 7, minus 1 = 6, clamped to 4.
        int amp = (int) Math.round((1.0 - fraction) / 0.15) - 1;
        amp = Math.max(0, Math.min(4, amp));
        // A 5-tick duration outlasts the one-tick renewal interval in tickAll.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, amp, false, false));
    }

    /**
     * 开始 / 继续倒地玩家的频道（自我复活或放弃）。
     * @return 按住完成且动作成功时为 {@code true}。
     */
    public static boolean holdChannel(ServerPlayer player, byte kind) {
        MinecraftServer server = player.m_20194_();
        if (server == null) return false;
        PlayerUpgrades u = UpgradeStore.get(server).get(player.m_20148_());
        // A player who is no longer downed loses any leftover channel.
        if (!u.isDowned()) {
            CHANNELS.remove(player.m_20148_());
            return false;
        }
        // Rescue and unknown kinds are rejected here without touching the map.
        if (kind != ACTION_SELF_REVIVE && kind != ACTION_GIVE_UP) return false;
        // 没有充能时不允许开始自我复活频道。
        if (kind == ACTION_SELF_REVIVE && !u.hasDefibCharge()) {
            CHANNELS.remove(player.m_20148_());
            return false;
        }
        long now = downedClock(server);
        Channel ch = CHANNELS.get(player.m_20148_());
        // Same kind: renew, then test progress. Example: need 40 and start 100; calls up to 139
        // return false, and the call at 140 completes.
        if (ch != null && ch.kind == kind) {
            ch.lastSeenTick = now;
            if ((now - ch.startTick) < requiredHoldTicks(kind)) return false;
            // 已持完，释放
            CHANNELS.remove(player.m_20148_());
            if (kind == ACTION_SELF_REVIVE) return selfRevive(player);
            giveUp(player);
            // Give-up reports true even when killNow switches the player to spectating.
            return true;
        }
        // 新频道开始或种类更换
        CHANNELS.put(player.m_20148_(), new Channel(kind, now));
        return false;
    }

    /**
     * 清除该玩家的所有频道及救援提示记录。
     */
    public static void clearChannel(ServerPlayer player) {
        // Clears entries keyed by this player as holder and as rescuer; rescue channels that
        // target this player are left for tickChannels to prune.
        CHANNELS.remove(player.m_20148_());
        RESCUE_CHANNELS.remove(player.m_20148_());
        RESCUE_LAST_WARN.remove(player.m_20148_());
    }

    /** @return 当前频道的进度 [0,1]。 */
    public static float channelProgress(ServerPlayer player) {
        Channel ch = CHANNELS.get(player.m_20148_());
        if (ch == null) return 0.0F;
        int need = requiredHoldTicks(ch.kind);
        // A requirement of zero ticks reports full progress at once.
        if (need <= 0) return 1.0F;
        long held = downedClock(player.m_20194_()) - ch.startTick;
        // Example: need 40 with 10 held gives 0.25; a negative held time gives 0.
        return Math.max(0.0F, Math.min(1.0F, (float) held / need));
    }

    /** 每刻调用：移除超时或失效的频道。 */
    public static void tickChannels(MinecraftServer server) {
        long now = downedClock(server);
        // Fast path when there are no channels: warn timestamps are purged only here, and only
        // when the clock is a multiple of 200, so the map keeps entries while any channel exists.
        if (CHANNELS.isEmpty() && RESCUE_CHANNELS.isEmpty()) {
            if (!RESCUE_LAST_WARN.isEmpty()) {
                if ((now % 200L) == 0L) {
                    RESCUE_LAST_WARN.clear();
                }
            }
            return;
        }
        // removeIf prunes entries while iterating, without a separate removal pass.
        CHANNELS.entrySet().removeIf(e -> {
            ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
            if (p == null || p.m_21224_()) return true;
            // 已不再倒地的玩家清除频道。
            PlayerUpgrades u = UpgradeStore.get(server).get(e.getKey());
            // Drops channels of players no longer downed, then channels not renewed for more than
            // CHANNEL_TIMEOUT_TICKS.
            if (!u.isDowned()) return true;
            // 超时未续订视为松手。
            return (now - e.getValue().lastSeenTick) > CHANNEL_TIMEOUT_TICKS;
        });

        // 救援频道：救援者离线、死亡、倒地或超时，
        // 或目标不再有效时移除。
        RESCUE_CHANNELS.entrySet().removeIf(e -> {
            // A rescue channel ends if the rescuer is offline, dead, downed or has timed out, or
            // if the target is offline, standing, out of range or on the wrong team.
            ServerPlayer rescuer = server.m_6846_().m_11259_(e.getKey());
            if (rescuer == null || rescuer.m_21224_()
                || isDowned(rescuer)) return true;
            if ((now - e.getValue().lastSeenTick) > CHANNEL_TIMEOUT_TICKS) return true;
            ServerPlayer target = server.m_6846_().m_11259_(e.getValue().target);
            return target == null
                || !isDowned(target)
                || !withinRescueRange(rescuer, target)
                || !teamAllows(rescuer, target);
        });
    }

    /**
     * 续订救援频道；按住足够时间后复活目标。
     * @return 救援完成时为 {@code true}。
     */
    public static boolean requestRescue(ServerPlayer rescuer, java.util.UUID targetUuid) {
        MinecraftServer server = rescuer.m_20194_();
        if (server == null || !SwarmConfig.downedEnabled()) return false;
        long now = downedClock(server);

        // 倒地的玩家不能救援别人。
        if (isDowned(rescuer)) {
            // Clears the channel and sends a throttled reason.
            abandonRescue(rescuer, now, "gui.swarm_drones.downed.rescue_downed");
            return false;
        }

        // Resolved again on every call, so in auto mode a different nearest teammate restarts the
        // channel through the target comparison below.
        ServerPlayer target = resolveRescueTarget(server, rescuer, targetUuid);
        if (target == null) {
            abandonRescue(rescuer, now, "gui.swarm_drones.downed.rescue_no_target");
            return false;
        }
        RescueChannel ch = RESCUE_CHANNELS.get(rescuer.m_20148_());
        // 目标更换时重新开始计时。
        if (ch != null && ch.target.equals(target.m_20148_())) {
            ch.lastSeenTick = now;
            // Example: need 60 and start 200; renewals up to 259 return false, and at 260 the
            // rescue is attempted.
            if ((now - ch.startTick) < requiredHoldTicks(ACTION_RESCUE)) return false;
            // 已持完，释放——执行救援。
            RESCUE_CHANNELS.remove(rescuer.m_20148_());
            // 完成时重新检查目标状态、距离与队伍。
            if (isDowned(target)
                && withinRescueRange(rescuer, target)
                && teamAllows(rescuer, target)) {
                restoreFromDowned(target, ModContent.DEFIB_RESCUE.get());
                UpgradeStore.get(server).markDirty();
                rescuer.m_5661_(
                    Component.m_237110_("gui.swarm_drones.downed.rescue_done",
                            target.m_7755_())
                        .m_130940_(ChatFormatting.AQUA), true);
                target.m_5661_(
                    Component.m_237110_("gui.swarm_drones.downed.rescued_by",
                            rescuer.m_7755_())
                        .m_130940_(ChatFormatting.AQUA), true);
                return true;
            }
            // Reached when the final checks fail; the channel is already gone, so the next call
            // starts a fresh hold.
            return false;
        }
        // The rescue_start message shares the 20-tick throttle with the abandon messages.
        RESCUE_CHANNELS.put(rescuer.m_20148_(), new RescueChannel(target.m_20148_(), now));
        warnThrottled(rescuer, now, "gui.swarm_drones.downed.rescue_start",
            target.m_7755_());
        return false;
    }

    /**
     * 解析救援目标：提示为 null 或 {@code AUTO_RESCUE_TARGET} 时选择范围内最近的
     * 倒地队友，否则校验指定玩家。
     */
    public static ServerPlayer resolveRescueTarget(MinecraftServer server,
                                                   ServerPlayer rescuer, java.util.UUID hint) {
        // Squared range, compared with the m_20280_ value the same way withinRescueRange compares
        // it with r * r; e.g. range 3 gives 9.
        double rangeSq = Math.pow(SwarmConfig.rescueRange(), 2);
        if (hint == null || AUTO_RESCUE_TARGET.equals(hint)) {
            ServerPlayer best = null;
            double bestSq = Double.MAX_VALUE;
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                if (p == rescuer) continue;
                if (p.m_9236_() != rescuer.m_9236_()) continue;
                if (!isDowned(p)) continue;
                if (!teamAllows(rescuer, p)) continue;
                double d = p.m_20280_(rescuer);
                if (d > rangeSq) continue;                 // 超出射程——跳过
                // Strict less-than keeps the first of equally near players in list order.
                if (d < bestSq) { best = p; bestSq = d; }
            }
            return best;
        }
        // An explicit hint that fails any check yields null, with no fallback to the auto search.
        ServerPlayer p = server.m_6846_().m_11259_(hint);
        if (p == null || p == rescuer) return null;
        if (!isDowned(p)) return null;
        if (!withinRescueRange(rescuer, p)) return null;
        if (!teamAllows(rescuer, p)) return null;
        return p;
    }

    /** 救援者与目标是否在同一维度且在救援距离内。 */
    private static boolean withinRescueRange(ServerPlayer rescuer, ServerPlayer p) {
        // Players in different levels fail before any distance is compared.
        if (p.m_9236_() != rescuer.m_9236_()) return false;
        double r = SwarmConfig.rescueRange();
        return rescuer.m_20280_(p) <= (r * r);
    }

    /**
     * 两名玩家之间是否允许救援：未要求同队时总是允许；启用队伍系统时由
     * {@link TeamManager} 判断，否则比较计分板队伍。
     */
    private static boolean teamAllows(ServerPlayer rescuer, ServerPlayer p) {
        if (!SwarmConfig.rescueRequireSameTeam()) return true;
        if (SwarmConfig.teamEnabled()) {
            TeamManager tm = TeamManager.get();
            return tm.sameTeam(rescuer.m_20148_(), p.m_20148_());
        }
        // 计分板模式：两人都没有队伍也视为同队。
        Team mine = rescuer.m_5647_();
        Team theirs = p.m_5647_();
        // One player with a team and one without never match.
        if (mine == null && theirs == null) return true;
        return mine != null && mine.equals(theirs);
    }

    /**
     * 取消救援频道并发送（节流的）提示。
     */
    private static void abandonRescue(ServerPlayer rescuer, long now, String reasonKey) {
        RESCUE_CHANNELS.remove(rescuer.m_20148_());
        warnThrottled(rescuer, now, reasonKey);
    }

    /**
     * 节流的提示消息：每名玩家 20 刻内最多一条。
     */
    private static void warnThrottled(ServerPlayer rescuer, long now, String key, Object... args) {
        Long last = RESCUE_LAST_WARN.get(rescuer.m_20148_());
        // Example: warned at 100; calls from 101 to 119 stay silent, and 120 sends and restamps,
        // since only sent messages update the timestamp.
        if (last != null && (now - last) < 20L) return;
        RESCUE_LAST_WARN.put(rescuer.m_20148_(), now);
        rescuer.m_5661_(
            Component.m_237110_(key, args).m_130940_(ChatFormatting.GRAY), true);
    }

    /** 使用物品立即救援队友，成功时双方都收到提示。 */
    public static boolean rescueWithItem(ServerPlayer rescuer, ServerPlayer target) {
        if (!SwarmConfig.downedEnabled()) return false;
        if (target == null) return false;
        // 倒地的玩家不能救援别人。
        if (isDowned(rescuer)) return false;
        // Applies the same checks as a finished rescue channel, but with no hold time and no
        // channel.
        if (!isDowned(target)) return false;
        if (!withinRescueRange(rescuer, target)) return false;
        if (!teamAllows(rescuer, target)) return false;
        restoreFromDowned(target, ModContent.DEFIB_RESCUE.get());
        UpgradeStore.get(rescuer.m_20194_()).markDirty();
        rescuer.m_5661_(
            Component.m_237110_("gui.swarm_drones.downed.rescue_done", target.m_7755_())
                .m_130940_(ChatFormatting.AQUA), true);
        target.m_5661_(
            Component.m_237110_("gui.swarm_drones.downed.rescued_by", rescuer.m_7755_())
                .m_130940_(ChatFormatting.AQUA), true);
        return true;
    }

    /** @return 当前救援频道的进度 [0,1]。 */
    public static float rescueProgress(ServerPlayer rescuer) {
        RescueChannel c = RESCUE_CHANNELS.get(rescuer.m_20148_());
        // Without a channel or a server, progress is 0; the rest mirrors channelProgress for the
        // rescue map.
        if (c == null || rescuer.m_20194_() == null) return 0.0F;
        int need = requiredHoldTicks(ACTION_RESCUE);
        if (need <= 0) return 1.0F;
        long held = downedClock(rescuer.m_20194_()) - c.startTick;
        return Math.max(0.0F, Math.min(1.0F, (float) held / need));
    }
}
