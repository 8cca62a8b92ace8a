/*
 * Runs the downed state that sits between a lethal hit and a real death. Per-player flags live in
 * PlayerUpgrades records from UpgradeStore, and each change is pushed to clients through
 * NetworkHandler. enterDowned pins the player at low health, tickAll re-applies those pins every
 * tick and calls killNow once the expire tick passes, and restoreFromDowned is the shared exit for
 * both self revive and rescue. Hold-to-act input arrives as repeated heartbeats: holdChannel and
 * requestRescue record start and last-seen ticks in two static maps, and tickChannels must run
 * every tick to drop channels whose heartbeats have stopped.
 */
package cn.ixvemex.generated.swarmdrones.downed;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.content.ModContent;
import cn.ixvemex.generated.swarmdrones.net.NetworkHandler;
import cn.ixvemex.generated.swarmdrones.team.TeamManager;
import cn.ixvemex.generated.swarmdrones.upgrade.PlayerUpgrades;
import cn.ixvemex.generated.swarmdrones.upgrade.UpgradeStore;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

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

/**
 * 濒死（downed）生命周期编排器。
 *
 * <p>职责：进入濒死时把玩家强制保留 1 HP、清空吸收值、绑定 Slowness、强制爬行姿态、清除怪物注视，
 * 并把剩余时间同步给本人与其他在线玩家。剩余时间归零由本管理器的 {@link #tickAll} 调用
 * {@link #killNow} 触发真正的死亡。
 *
 * <p>自救/放弃通过客户端"长按"通道实现：客户端发送 {@link #ACTION_SELF_REVIVE}
 * 或 {@link #ACTION_GIVE_UP}，服务端维护每名玩家的"进度起点 tick + 动作类型"，
 * 进度达到各自的需求后才真正执行；客户端持续发包以"续占"。
 * 超过 {@link #CHANNEL_TIMEOUT_TICKS} 未再收到该动作视为中断，进度自动清零。
 *
 * <p>解除濒死（自救或救援）时统一处理：清空 slowness、强制姿态，把 HP 恢复到 6（不超过最大生命值）。
 * 所有变更都先落 {@link PlayerUpgrades}，再通过网络同步给原玩家与其他在线成员。
 */
public final class DownedManager {
    private DownedManager() {
    }

    public static final byte ACTION_SELF_REVIVE = 0;
    public static final byte ACTION_GIVE_UP = 1;
    /** 队友救援：针对附近濒死队友（由 {@link #AUTO_RESCUE_TARGET} 哨兵自动寻找，或指定目标 uuid）。 */
    public static final byte ACTION_RESCUE = 2;
    public static final byte CHANNEL_NONE = -1;
    /** 客户端松开/丢包后允许的最大无信号 tick 数（4 tick = 200ms）。 */
    private static final int CHANNEL_TIMEOUT_TICKS = 4;

    /** server-only 进度表：玩家 uuid → {动作 kind, 进度起点 tick, 最后一次续占的 tick}。 */
    private static final Map<UUID, Channel> CHANNELS = new HashMap<>();

    /** 救援者的独立通道；分开存放，避免被自救/放弃通道覆盖。 */
    private static final Map<UUID, RescueChannel> RESCUE_CHANNELS = new HashMap<>();

    /** 消息节流：每个救援者上次发"失败/进度"提示消息的 tick（防止心跳刷屏）。 */
    private static final Map<UUID, Integer> RESCUE_LAST_WARN = new HashMap<>();

    /**
     * "自动寻找最近濒死队友"哨兵 uuid；targetUuid 填为它表示"由服务端选择最近濒死队友"。
     */
    public static final UUID AUTO_RESCUE_TARGET = new UUID(0L, 0L);

    /** 清除怪物注视的扫描半径。 */
    private static final double MOB_SCAN_RADIUS = 24.0;
    /** 濒死期间清除怪物注视的间隔 tick。 */
    private static final int MOB_SCAN_INTERVAL_TICKS = 10;
    /** 濒死期间保留的生命值。 */
    private static final float DOWNED_BUFFER_HP = 1.0F;

    /**
     * Set only while killNow's damage call runs, so code reached from inside that call can ask
     * isForcedKill whether this class caused the death. Being a ThreadLocal, the flag is visible
     * only on the thread that set it.
     */
    private static final ThreadLocal<Boolean> FORCED_KILL = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /** 查询濒死状态的对外便捷入口。 */
    public static boolean isDowned(ServerPlayer player) {
        // Reads the per-player record, so the answer reflects the stored flag and not anything on
        // the entity itself.
        PlayerUpgrades u = UpgradeStore.get(player.m_20194_()).get(player.m_20148_());
        return u.isDowned();
    }

    /**
     * 距离死亡的剩余 tick；未濒死返回 0。
     *
     * @return 距离 {@code downedExpireTick} 的 tick 数，负值截断到 0
     */
    public static int remainingTicks(ServerPlayer player) {
        PlayerUpgrades u = UpgradeStore.get(player.m_20194_()).get(player.m_20148_());
        if (!u.isDowned()) return 0;
        int now = player.m_20194_().m_129921_();
        // Example: expire 1200 and now 1250 gives -50, which is clamped to 0, so a player whose
        // expiry has passed but who has not yet been killed reports zero.
        return (int) Math.max(0L, u.downedExpireTick() - now);
    }

    /** 让玩家进入濒死状态，记录到期 tick 与击倒者并同步给客户端。 */
    public static void enterDowned(ServerPlayer player, String downerUuid) {
        MinecraftServer server = player.m_20194_();
        PlayerUpgrades u = UpgradeStore.get(server).get(player.m_20148_());

        // Seconds are turned into ticks at 20 per second, so a 30 s setting gives 600 ticks after
        // the current tick.
        int durTicks = SwarmConfig.downedDurationSec() * 20;
        long expire = server.m_129921_() + durTicks;

        // 设定 HP=1，避免被第二段伤害直接送死；吸收值清零，避免金心残留。
        player.m_21153_(DOWNED_BUFFER_HP);
        player.m_7911_(0f);

        // Slowness：用一个 5 tick 的效果反复刷新，实现"持续减速"。
        applySlowness(player);
        // 使用 SWIMMING 强制姿态：玩家变成伏地姿态。
        applyDownedPose(player);

        // The record is updated before syncState and broadcastPose, because both read the new
        // expire tick through remainingTicks.
        u.enterDowned(expire, downerUuid);
        UpgradeStore.get(server).markDirty();

        // 已瞄准该玩家的怪物先手动清一次；之后由 tickAll 定期清理。
        clearMobTargets(player);

        syncState(player);
        broadcastPose(player, true);

        // 告知客户端当前除颤次数用于 HUD 显示。
        NetworkHandler.sendDefibCharges(player, u.defibCharges());
    }

    /**
     * 自救：消耗 1 次除颤次数，恢复到 6 HP。返回是否成功。
     */
    public static boolean selfRevive(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        PlayerUpgrades u = UpgradeStore.get(server).get(player.m_20148_());
        if (!u.isDowned()) return false;
        if (!u.hasDefibCharge()) {
            player.m_5661_(
                Component.m_237115_("gui.swarm_drones.downed.no_charges").m_130940_(ChatFormatting.RED), true);
            return false;
        }
        // The charge is consumed before the restore, so the HUD count sent on the last line
        // already reflects the spent charge.
        u.consumeDefibCharge();
        restoreFromDowned(player, ModContent.DEFIB_SELF_REVIVE.get());
        player.m_5661_(
            Component.m_237115_("gui.swarm_drones.downed.revived").m_130940_(ChatFormatting.AQUA), true);
        NetworkHandler.sendDefibCharges(player, u.defibCharges());
        return true;
    }

    /**
     * 由濒死解除的通用路径：清状态与通道、清 slowness、清姿态、HP 设为 6、播 sound、同步 HUD。
     * 救援与自救都走这里。
     */
    private static void restoreFromDowned(ServerPlayer target, SoundEvent sound) {
        MinecraftServer server = target.m_20194_();
        PlayerUpgrades u = UpgradeStore.get(server).get(target.m_20148_());
        // The flag is cleared first so that syncState and broadcastPose below send "not downed"
        // with zero remaining ticks.
        u.clearDowned();
        UpgradeStore.get(server).markDirty();
        // Drops the target's own hold channels and throttle stamp, so a half-finished give-up hold
        // cannot fire after the revive.
        clearChannel(target);

        // slowness 为 5-tick 续占，会自动失效；直接清一次更干净。
        target.m_21195_(MobEffects.f_19597_);
        clearDownedPose(target);

        // 自救/救援后给到 6 HP（非满血），最大生命值更低时取最大生命值。
        target.m_21153_(Math.min(target.m_21233_(), 6f));

        target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
            sound, SoundSource.PLAYERS, 1.0f, 1.0f);
        syncState(target);
        broadcastPose(target, false);
    }

    /** 放弃濒死：立即走击杀流程。 */
    public static void giveUp(ServerPlayer player) {
        PlayerUpgrades u = UpgradeStore.get(player.m_20194_()).get(player.m_20148_());
        // Does nothing for a player who is not downed, so a late give-up heartbeat cannot kill a
        // player who is standing.
        if (!u.isDowned()) return;
        killNow(player);
    }

    /** 动作所需的"按住"ticks；设 0 则立刻生效。 */
    public static int requiredHoldTicks(byte action) {
        if (action == ACTION_SELF_REVIVE) {
            // Example: 1.5 s rounds to 30 ticks, 0.02 s rounds to 0 (instant), and a negative
            // setting is clamped to 0.
            return (int) Math.max(0L, Math.round(SwarmConfig.selfReviveHoldSec() * 20.0));
        } else if (action == ACTION_GIVE_UP) {
            return (int) Math.max(0L, Math.round(SwarmConfig.giveUpHoldSec() * 20.0));
        } else if (action == ACTION_RESCUE) {
            return (int) Math.max(0L, Math.round(SwarmConfig.rescueHoldSec() * 20.0));
        }
        // An unknown action can never reach this requirement, so no progress check for it can ever
        // complete.
        return Integer.MAX_VALUE;
    }

    /**
     * 长按自救/放弃的心跳：
     * <ul>
     *   <li>首次收到该 kind（或切换动作）→ 登记起点；</li>
     *   <li>续占 → 刷新 lastSeen，起点不变；</li>
     *   <li>进度跨过需求值 → 清通道并触发动作。</li>
     *   <li>操作被中断（CHANNEL_TIMEOUT_TICKS 内无信号由 {@link #tickChannels} 扫除）。</li>
     * </ul>
     *
     * @return 自救成功或已放弃返回 true；仍在进度中或未执行返回 false
     */
    public static boolean holdChannel(ServerPlayer player, byte action) {
        MinecraftServer server = player.m_20194_();
        if (server == null) return false;

        PlayerUpgrades u = UpgradeStore.get(server).get(player.m_20148_());
        // 非濒死状态不允许启动通道，同时清掉残留通道。
        if (!u.isDowned()) {
            CHANNELS.remove(player.m_20148_());
            return false;
        }
        // Only self revive and give up use this map; rescue goes through requestRescue and its own
        // map.
        if (action != ACTION_SELF_REVIVE && action != ACTION_GIVE_UP) return false;
        // 无除颤次数就不开自救通道，避免空等。
        if (action == ACTION_SELF_REVIVE && !u.hasDefibCharge()) {
            CHANNELS.remove(player.m_20148_());
            return false;
        }

        int now = server.m_129921_();
        Channel ch = CHANNELS.get(player.m_20148_());
        // The first heartbeat only records the start and returns false, so even a zero hold needs
        // a second heartbeat to act. Switching action restarts progress from the current tick.
        if (ch == null || ch.kind != action) {
            // 新起一个通道（或切换动作）；重置起点。
            CHANNELS.put(player.m_20148_(), new Channel(action, now));
            return false;
        }

        ch.lastSeenTick = now;
        int need = requiredHoldTicks(action);
        // Example: start 100, need 40. A heartbeat at 139 still waits, and one at 140 fires.
        if (now - ch.startTick < need) return false;

        // Removed before acting, so a failed self revive leaves no channel and the next hold
        // starts from zero.
        CHANNELS.remove(player.m_20148_());
        if (action == ACTION_SELF_REVIVE) {
            return selfRevive(player);
        } else {
            giveUp(player);
            return true;
        }
    }

    /**
     * 清理该玩家的所有通道记录与消息节流戳。
     */
    public static void clearChannel(ServerPlayer player) {
        CHANNELS.remove(player.m_20148_());
        RESCUE_CHANNELS.remove(player.m_20148_());
        RESCUE_LAST_WARN.remove(player.m_20148_());
    }

    /**
     * 返回 0..1 的自救/放弃进度比例，供 HUD / 进度条渲染。
     */
    public static float channelProgress(ServerPlayer player) {
        Channel ch = CHANNELS.get(player.m_20148_());
        if (ch == null) return 0f;
        int need = requiredHoldTicks(ch.kind);
        if (need <= 0) return 1f;
        int now = player.m_20194_().m_129921_();
        int dt = now - ch.startTick;
        // Example: need 40 and 10 ticks held gives 0.25. The clamp keeps the value in 0..1 once
        // the hold runs past the requirement.
        return Math.max(0f, Math.min(1f, (float) dt / need));
    }

    /**
     * 每 tick 扫一次通道 map：超过 {@link #CHANNEL_TIMEOUT_TICKS} 未再收包（客户端停按 / 丢包）就清掉进度。
     */
    public static void tickChannels(MinecraftServer server) {
        int now = server.m_129921_();
        // When both maps are empty, only the throttle map can still hold entries, and it is wiped
        // once every 200 ticks.
        if (CHANNELS.isEmpty() && RESCUE_CHANNELS.isEmpty()) {
            if (!RESCUE_LAST_WARN.isEmpty() && now % 200 == 0) {
                // 无活动通道时顺手清冷却戳，防泄漏；200 tick = 10s 扫一次
                RESCUE_LAST_WARN.clear();
            }
            return;
        }
        CHANNELS.entrySet().removeIf(e -> {
            ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
            if (p == null || p.m_21224_()) return true;
            PlayerUpgrades u = UpgradeStore.get(server).get(e.getKey());
            if (!u.isDowned()) return true;  // 解除濒死时自动失效
            // Example: last heartbeat at 100. At 104 the channel is kept, and at 105 the gap of 5
            // exceeds the limit of 4 and progress is lost.
            return now - e.getValue().lastSeenTick > CHANNEL_TIMEOUT_TICKS;
        });
        // 救援通道：救援者不在线/已死/自己濒死 → 直接撤；超过 CHANNEL_TIMEOUT_TICKS 没收信 → 撤；
        // 目标不在线/不再濒死/跑出范围/队伍不符 → 撤。
        RESCUE_CHANNELS.entrySet().removeIf(e -> {
            ServerPlayer rescuer = server.m_6846_().m_11259_(e.getKey());
            // A rescuer who went down themselves loses their channel at once, matching the check
            // at the start of requestRescue.
            if (rescuer == null || rescuer.m_21224_() || isDowned(rescuer)) return true;
            if (now - e.getValue().lastSeenTick > CHANNEL_TIMEOUT_TICKS) return true;
            ServerPlayer target = server.m_6846_().m_11259_(e.getValue().target);
            if (target == null || !isDowned(target)) return true;
            if (!withinRescueRange(rescuer, target)) return true;
            if (!teamAllows(rescuer, target)) return true;
            return false;
        });
    }

    /**
     * 队友救援（客户端长按）。每次心跳调一次：
     * <ul>
     *   <li>首次/切换目标 → 登记救援通道起点；</li>
     *   <li>续占 → 刷新 lastSeen，累计进度；</li>
     *   <li>进度达标 → 复检条件后真正执行"复活"，返回 true。</li>
     * </ul>
     *
     * @return {@code true} 若本次调用完成一次完整的复活（含消耗除颤次数）。
     */
    public static boolean requestRescue(ServerPlayer rescuer, UUID requestedTarget) {
        MinecraftServer server = rescuer.m_20194_();
        // With the downed feature disabled, rescue requests are ignored without any message or
        // change to channel state.
        if (server == null || !SwarmConfig.downedEnabled()) return false;

        int now = server.m_129921_();
        // 濒死状态的救援者无权启动通道
        if (isDowned(rescuer)) {
            abandonRescue(rescuer, now, "gui.swarm_drones.downed.rescue_downed");
            return false;
        }

        // Resolved again on every heartbeat. If auto-selection picks a different nearest player,
        // the channel below restarts for that player.
        ServerPlayer target = resolveRescueTarget(server, rescuer, requestedTarget);
        if (target == null) {
            abandonRescue(rescuer, now, "gui.swarm_drones.downed.rescue_no_target");
            return false;
        }
        PlayerUpgrades rescUp = UpgradeStore.get(server).get(rescuer.m_20148_());
        if (!rescUp.hasDefibCharge()) {
            abandonRescue(rescuer, now, "gui.swarm_drones.downed.rescue_no_charge");
            return false;
        }

        RescueChannel ch = RESCUE_CHANNELS.get(rescuer.m_20148_());
        // A channel aimed at another target counts as new, so holding on one player and then
        // another does not carry progress over.
        if (ch == null || !ch.target.equals(target.m_20148_())) {
            // 新通道（或换目标）：记起点。
            RESCUE_CHANNELS.put(rescuer.m_20148_(), new RescueChannel(target.m_20148_(), now));
            warnThrottled(rescuer, now, "gui.swarm_drones.downed.rescue_start", target.m_7755_());
            return false;
        }
        ch.lastSeenTick = now;
        int need = requiredHoldTicks(ACTION_RESCUE);
        if (now - ch.startTick < need) return false;

        // Removed before the final recheck, so a failed recheck leaves nothing behind and charges
        // nothing; the next hold starts fresh.
        RESCUE_CHANNELS.remove(rescuer.m_20148_());
        // 最终条件复检：濒死状态、范围、队伍、除颤次数；任一不满足 → 撤销且不消耗
        if (!isDowned(target) || !withinRescueRange(rescuer, target)
                || !teamAllows(rescuer, target) || !rescUp.hasDefibCharge()) {
            return false;
        }
        // The rescuer pays the charge, not the target. markDirty after the restore covers this
        // change to the rescuer's record.
        rescUp.consumeDefibCharge();
        restoreFromDowned(target, ModContent.DEFIB_RESCUE.get());
        UpgradeStore.get(server).markDirty();
        NetworkHandler.sendDefibCharges(rescuer, rescUp.defibCharges());
        rescuer.m_5661_(
            Component.m_237110_("gui.swarm_drones.downed.rescue_done", target.m_7755_())
                .m_130940_(ChatFormatting.AQUA),
            true);
        target.m_5661_(
            Component.m_237110_("gui.swarm_drones.downed.rescued_by", rescuer.m_7755_())
                .m_130940_(ChatFormatting.AQUA),
            true);
        return true;
    }

    /**
     * 解析救援目标。{@code hint} 为 null 或 {@link #AUTO_RESCUE_TARGET} 则自动找范围内最近的濒死队友；
     * 否则按指定 uuid 查，要求同时"在线、濒死、在范围内、队伍允许"。
     */
    public static ServerPlayer resolveRescueTarget(MinecraftServer server, ServerPlayer rescuer, UUID hint) {
        double maxDist = SwarmConfig.rescueRange();
        double maxDistSq = maxDist * maxDist;

        // Auto mode scans every online player and keeps the nearest eligible one by squared
        // distance. Because the test uses >=, a tie keeps whichever was found first.
        if (hint == null || AUTO_RESCUE_TARGET.equals(hint)) {
            ServerPlayer best = null;
            double bestSq = Double.MAX_VALUE;
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                if (p == rescuer) continue;
                if (p.m_9236_() != rescuer.m_9236_()) continue;
                if (!isDowned(p)) continue;
                if (!teamAllows(rescuer, p)) continue;
                double d = p.m_20280_(rescuer);
                // Squared distances are compared against the squared range, so no square root is
                // needed; a range of 5 accepts values up to 25.
                if (d > maxDistSq || d >= bestSq) continue;
                best = p; bestSq = d;
            }
            return best;
        }
        ServerPlayer hinted = server.m_6846_().m_11259_(hint);
        // A request naming the rescuer themselves resolves to no target, so nobody can rescue
        // themselves this way.
        if (hinted == null || hinted == rescuer) return null;
        if (!isDowned(hinted)) return null;
        if (!withinRescueRange(rescuer, hinted)) return null;
        if (!teamAllows(rescuer, hinted)) return null;
        return hinted;
    }

    /** 同一维度且距离不超过配置的救援范围。 */
    private static boolean withinRescueRange(ServerPlayer rescuer, ServerPlayer target) {
        if (rescuer.m_9236_() != target.m_9236_()) return false;
        double r = SwarmConfig.rescueRange();
        return rescuer.m_20280_(target) <= r * r;
    }

    private static boolean teamAllows(ServerPlayer rescuer, ServerPlayer target) {
        // With the same-team rule off, every player counts as an ally.
        if (!SwarmConfig.rescueRequireSameTeam()) return true;
        if (SwarmConfig.teamEnabled()) return TeamManager.get().sameTeam(rescuer.m_20148_(), target.m_20148_());
        // 回退：计分板队伍；双方都无队伍视为同队，否则要求队伍相同。
        Team rt = rescuer.m_5647_();
        Team tt = target.m_5647_();
        // Two players with no scoreboard team count as allies, while one with a team and one
        // without do not.
        if (rt == null && tt == null) return true;
        return rt != null && rt.equals(tt);
    }

    /**
     * Always drops the rescuer's channel, so any failed heartbeat resets rescue progress to zero.
     */
    private static void abandonRescue(ServerPlayer rescuer, int now, String translateKey) {
        RESCUE_CHANNELS.remove(rescuer.m_20148_());
        warnThrottled(rescuer, now, translateKey);
    }

    private static void warnThrottled(ServerPlayer rescuer, int now, String translateKey, Object... args) {
        // One stamp per rescuer is shared by every message key, so any message sent within the
        // last second blocks the next, whatever its text. Example: last 100, now 115 is
        // suppressed, and now 120 is shown.
        Integer last = RESCUE_LAST_WARN.get(rescuer.m_20148_());
        // 节流 ≥1s/次
        if (last != null && now - last < 20) return;
        RESCUE_LAST_WARN.put(rescuer.m_20148_(), now);
        rescuer.m_5661_(Component.m_237110_(translateKey, args).m_130940_(ChatFormatting.GRAY), true);
    }

    /**
     * 物品救援入口：跳过长按通道，立即复活目标。校验与 {@link #requestRescue} 一致，
     * 但不消耗救援者的除颤次数，也不碰 {@link #RESCUE_CHANNELS}。
     */
    public static boolean rescueWithItem(ServerPlayer rescuer, ServerPlayer target) {
        // Applies the same downed, range and team checks as the final step of requestRescue. There
        // is no hold and no charge check, and the rescuer's record is left unchanged.
        if (!SwarmConfig.downedEnabled() || target == null) return false;
        if (isDowned(rescuer)) return false;
        if (!isDowned(target) || !withinRescueRange(rescuer, target)
                || !teamAllows(rescuer, target)) return false;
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

    /** 救援进度（0..1，供 HUD）。 */
    public static float rescueProgress(ServerPlayer rescuer) {
        RescueChannel ch = RESCUE_CHANNELS.get(rescuer.m_20148_());
        if (ch == null || rescuer.m_20194_() == null) return 0f;
        int need = requiredHoldTicks(ACTION_RESCUE);
        if (need <= 0) return 1f;
        int now = rescuer.m_20194_().m_129921_();
        // The same 0..1 clamped ratio as channelProgress, measured from the rescue channel's start
        // tick.
        return Math.max(0f, Math.min(1f, (float) (now - ch.startTick) / need));
    }

    /** 立刻击杀（走原版死亡分支，用于濒死超时或放弃）。 */
    public static void killNow(ServerPlayer player) {
        // An already dead player is skipped, so a second kill in the same tick does not deal
        // damage twice.
        if (player.m_21224_()) return;
        FORCED_KILL.set(Boolean.TRUE);
        try {
            player.m_6469_(player.m_9236_().m_269111_().m_269425_(), 10000f);
        } finally {
            FORCED_KILL.remove();
        }
    }

    /** 判定当前调用栈是否处于本 mod 触发的 forced kill 内。 */
    public static boolean isForcedKill() {
        return Boolean.TRUE.equals(FORCED_KILL.get());
    }

    /**
     * 每 tick 调用一次。扫描在线玩家 → 检查剩余时间 → 到期即 killNow，否则维持濒死状态。
     */
    public static void tickAll(MinecraftServer server) {
        int now = server.m_129921_();
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            PlayerUpgrades u = UpgradeStore.get(server).get(p.m_20148_());
            if (!u.isDowned()) continue;
            // Uses >=, so a player whose expire tick equals now dies on this tick. A killed player
            // is skipped for the rest of the loop body.
            if (now >= u.downedExpireTick()) {
                killNow(p);
                continue;
            }
            // 维持 Slowness（5 tick 过期，每 tick 刷一次确保持续）
            applySlowness(p);
            // 强制姿态丢失时补回，否则视觉上会在站立/爬行间闪烁。
            if (p.getForcedPose() != Pose.SWIMMING) {
                applyDownedPose(p);
            }
            // 强制停下 Sprint（濒死不应该能快速移动）
            if (p.m_20142_()) p.m_6858_(false);
            // 强制 HP 维持 1
            if (p.m_21223_() > DOWNED_BUFFER_HP) {
                p.m_21153_(DOWNED_BUFFER_HP);
            }
            // 强制吸收 0
            if (p.m_6103_() > 0f) p.m_7911_(0f);
            // 每 10 tick 清一次怪物注视
            if (now % MOB_SCAN_INTERVAL_TICKS == 0) clearMobTargets(p);
        }
    }

    /**
     * 扫描身边范围内以该玩家为攻击目标的怪物，取消其目标。需开启 {@code downedMobsIgnore}。
     */
    public static void clearMobTargets(ServerPlayer player) {
        if (!SwarmConfig.downedMobsIgnore()) return;
        // The search box is the player's bounding box grown by 24 blocks on every side, not a
        // sphere.
        AABB box = player.m_20191_().m_82400_(MOB_SCAN_RADIUS);
        for (Mob m : player.m_9236_().m_45976_(Mob.class, box)) {
            // Only mobs whose current target is this player are reset; mobs aimed at anyone else
            // are left alone.
            if (m.m_5448_() == player) m.m_6710_(null);
        }
    }

    /** 进入濒死造成的强制姿态，客户端渲染对齐。 */
    public static void applyDownedPose(ServerPlayer player) {
        // Both the forced pose and the current pose are set, so the crawl shows at once instead of
        // waiting for a later pose update.
        player.setForcedPose(Pose.SWIMMING);
        player.m_20124_(Pose.SWIMMING);
    }

    public static void clearDownedPose(ServerPlayer player) {
        player.setForcedPose(null);
        // Releases the forced pose and stands the player up immediately; this is the counterpart
        // that restoreFromDowned calls.
        player.m_20124_(Pose.STANDING);
    }

    public static void broadcastPose(ServerPlayer player, boolean downed) {
        // Remaining ticks are sent as 0 when not downed, so other clients do not keep a stale
        // countdown.
        NetworkHandler.broadcastDownedState(player.m_20148_(),
            downed, downed ? remainingTicks(player) : 0, totalDownedTicks());
    }

    /**
     * Sends the stored state only to the player themselves, while broadcastPose informs the
     * others.
     */
    public static void syncState(ServerPlayer player) {
        PlayerUpgrades u = UpgradeStore.get(player.m_20194_()).get(player.m_20148_());
        NetworkHandler.sendDownedState(player, player.m_20148_(),
            u.isDowned(), remainingTicks(player), totalDownedTicks());
    }

    public static int totalDownedTicks() {
        // Never returns less than 1, so progress bars that divide by this total never divide by
        // zero, even with a duration of 0.
        return Math.max(1, SwarmConfig.downedDurationSec() * 20);
    }

    private static void applySlowness(ServerPlayer player) {
        // 按 {@code downedCrawlSpeed} 换算 Slowness 等级：
        // amp=0 基础 -15%，每高一级再 -15%；(1-0.85)/0.15 = 1 → amp=0。
        float crawl = Math.max(0f, Math.min(1f, SwarmConfig.downedCrawlSpeed()));
        // Example: crawl 0.4 gives 0.6 / 0.15 = 4, which rounds to 4 and becomes amp 3. Crawl 0
        // gives 6.67, which rounds to 7 and becomes 6, then is clamped to 4. Crawl 1 gives -1,
        // which is clamped to 0.
        int amp = (int) Math.round((1.0 - crawl) / 0.15) - 1;
        amp = Math.max(0, Math.min(4, amp));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, amp, false, false));
    }

    /**
     * 救援通道的状态：目标 + 起点 tick + 最后信号 tick。
     */
    private static final class RescueChannel {
        /**
         * Only the target is kept. The rescuer is the map key, so each rescuer has at most one
         * channel.
         */
        final UUID target;
        final int startTick;
        int lastSeenTick;

        RescueChannel(UUID target, int now) {
            this.target = target;
            this.startTick = now;
            this.lastSeenTick = now;
        }
    }


    /**
     * 通道状态：kind（动作）+ 起点 tick + 最后一次续占的 tick。差值用于进度/超时判定。
     */
    private static final class Channel {
        /**
         * startTick stays fixed once created; only lastSeenTick moves with each heartbeat. Any
         * change of kind replaces the whole object.
         */
        final byte kind;
        final int startTick;
        int lastSeenTick;

        Channel(byte kind, int now) {
            this.kind = kind;
            this.startTick = now;
            this.lastSeenTick = now;
        }
    }
}
