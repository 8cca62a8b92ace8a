/*
 * Runs the spectate-and-revive flow for downed players. enterSpectate stores the player's original
 * game mode and a wait deadline in their PlayerUpgrades, switches them to SPECTATOR and aims their
 * camera at a teammate. Each server tick, tick keeps spectators in SPECTATOR, reselects invalid
 * cameras, adopts unregistered vanilla spectators once a second, and passes anyone past the
 * deadline to killForReal. A teammate's revive pays the costFor price; restoreTarget then either
 * spawns a carrier plane and waits in DROP_PENDING for completeDrop or the drop timeout, or falls
 * back to landNow. broadcast pushes each online player's sorted revive target list.
 */
package cn.ixvemex.generated.swarmdrones.downed;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.content.ModContent;
import cn.ixvemex.generated.swarmdrones.economy.PointsManager;
import cn.ixvemex.generated.swarmdrones.entity.DroneCarrierEntity;
import cn.ixvemex.generated.swarmdrones.net.NetworkHandler;
import cn.ixvemex.generated.swarmdrones.upgrade.PlayerUpgrades;
import cn.ixvemex.generated.swarmdrones.upgrade.UpgradeStore;
import cn.ixvemex.generated.swarmdrones.util.TeamFilter;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * 旁观复活：玩家进入旁观模式，镜头跟随同队存活玩家，等待队友花费得分复活；在
 * {@code reviveMaxWaitSec} 内无人复活则 {@link #tick} 超时走 {@link #killForReal}。
 *
 * <p>复活时 {@link #restoreTarget} 在复活者上方生成空投飞机（{@code ModContent.DRONE_CARRIER}），
 * 投落后恢复原游戏模式；飞机刷不出时直接瞬移救起。
 *
 * <p>{@link #effectiveSpectatorRevive} = 开关 ON 或单人游戏。
 */
public final class SpectateRevive {

    /** {@link #killForReal} 期间为 true，此时不再进入旁观。 */
    private static final ThreadLocal<Boolean> NO_SPECTATE = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private static final Logger LOGGER = LogUtils.getLogger();

    /** 复活目标按“所需得分 → 名字”排序。 */
    private static final Comparator<NetworkHandler.ReviveTargetWire> TARGET_ORDER =
            Comparator.comparingInt(NetworkHandler.ReviveTargetWire::cost)
                    .thenComparing(NetworkHandler.ReviveTargetWire::name);

    /** 空投等待上限（30 秒）：超时后直接就地落地。 */
    private static final long DROP_TIMEOUT_TICKS = 30 * 20L;

    /** 自由落体缓降：tick 数（20 秒）。 */
    private static final int SLOW_FALL_TICKS = 400;

    /** 飞机高于复活者 / 地面的高度（米）。 */
    private static final double DROP_ALTITUDE = 26.0;

    private static final double DROP_RUNWAY = 80.0;

    /** uuid → 空投等待截止 tick（仅因复活进入的空投等待）。 */
    private static final Map<UUID, Long> DROP_PENDING = new HashMap<>();

    /** 投落完成后仍在下落的玩家，落地/入水后清缓降。 */
    private static final Set<UUID> AIRDROP_FALLING = new HashSet<>();

    /**
     * Static-only holder; all state lives in the static maps and in each player's PlayerUpgrades.
     */
    private SpectateRevive() {}

    // ── 开关派生 ──────────────────────────────────────────────────

    /** {@code spectatorRevive} 生效：开关 ON 或单人游戏。 */
    public static boolean effectiveSpectatorRevive(@Nullable MinecraftServer server) {
        // In single player the result is true whatever the config switch says.
        if (server != null && server.m_7035_()) return true;
        return SwarmConfig.spectatorReviveEnabled();
    }

    /**
     * Reads the stored spectatePending flag, not the current game mode, so a player in vanilla
     * SPECTATOR without the flag gives false.
     */
    public static boolean isSpectating(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        return server != null && UpgradeStore.get(server).get(player.m_20148_()).isSpectatePending();
    }

    /**
     * True only on the thread that is inside killForReal's killNow call, because the flag is set
     * and removed around that call.
     */
    public static boolean isNoSpectate() {
        return Boolean.TRUE.equals(NO_SPECTATE.get());
    }

    /**
     * Returns a new list, empty (never null) for null inputs; order follows the server player
     * list, so callers that take get(0) pick the first match in that order.
     */
    public static List<ServerPlayer> aliveTeammates(MinecraftServer server, UUID selfId) {
        List<ServerPlayer> out = new ArrayList<>();
        if (server == null || selfId == null) return out;
        // 宽松同队判据，且排除倒地 / 旁观中的队友。
        UpgradeStore store = UpgradeStore.get(server);
        for (ServerPlayer other : server.m_6846_().m_11314_()) {
            if (other.m_20148_().equals(selfId)) continue;
            if (!TeamFilter.sameTeamLoose(selfId, other.m_20148_())) continue;
            // Dead or vanilla-spectator players are skipped first; downed and spectate-pending
            // players are then skipped using their stored upgrade state.
            if (other.m_21224_() || other.m_5833_()) continue;
            PlayerUpgrades ou = store.get(other.m_20148_());
            if (ou.isDowned() || ou.isSpectatePending()) continue;
            out.add(other);
        }
        return out;
    }

    /** 是否进入旁观模式：需生效中且至少一名同队存活玩家。 */
    public static boolean canSpectate(@Nullable MinecraftServer server, @Nullable ServerPlayer player) {
        if (server == null || player == null) return false;
        if (isNoSpectate()) return false;
        if (!effectiveSpectatorRevive(server)) return false;
        return findRevivableMate(server, player) != null;
    }

    /** 首个严格同队、未死亡且非旁观的玩家，没有则 null。 */
    @Nullable
    public static ServerPlayer findRevivableMate(MinecraftServer server, ServerPlayer self) {
        // Returns the first strict teammate in player list order; it does not check
        // PlayerUpgrades, so a teammate who is downed but not in spectator mode still qualifies.
        if (server == null || self == null) return null;
        UUID selfId = self.m_20148_();
        for (ServerPlayer other : server.m_6846_().m_11314_()) {
            if (other.m_20148_().equals(selfId)) continue;
            if (!TeamFilter.sameTeamStrict(selfId, other.m_20148_())) continue;
            if (other.m_21224_() || other.m_5833_()) continue;
            return other;
        }
        return null;
    }

    // ── 进入旁观 ─────────────────────────────────────────────────

    /** 满足条件时进入旁观，返回是否进入。 */
    public static boolean tryEnterSpectate(ServerPlayer player) {
        if (player == null || isNoSpectate()) return false;
        // Blocks a second entry here, while enterSpectate on its own would instead refresh the
        // deadline.
        if (isSpectating(player)) return false; // 已旁观（防重入）
        if (!canSpectate(player.m_20194_(), player)) return false;
        enterSpectate(player);
        return true;
    }

    /** 实际把玩家设为旁观、写倒计时、清 downed 态。 */
    public static void enterSpectate(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) return;
        UpgradeStore store = UpgradeStore.get(server);
        PlayerUpgrades u = store.get(player.m_20148_());
        // The configured wait is raised to at least 1 second and turned into ticks: 60 s gives
        // 1200 ticks, while 0 or a negative value gives 20.
        long waitTicks = Math.max(1, SwarmConfig.reviveMaxWaitSec()) * 20L;
        // The deadline is on DownedManager.downedClock, the same clock tick compares against.
        long expire = DownedManager.downedClock(server) + waitTicks;

        // 已在旁观中：只刷新倒计时，沿用已保存的原模式。
        if (u.isSpectatePending()) {
            u.enterSpectate(expire, u.spectateOriginalGameType());
            store.markDirty();
            return;
        }

        // 首次进入旁观：保存原模式。若已是 SPECTATOR，沿用已存原模式（仍为 SPECTATOR 则用 SURVIVAL）。
        GameType current = player.f_8941_.m_9290_();
        // SURVIVAL is stored as SURVIVAL; already SPECTATOR with SPECTATOR stored gives SURVIVAL;
        // already SPECTATOR with CREATIVE stored keeps CREATIVE. This way later restores never
        // return the player to SPECTATOR.
        int originalGameType = current == GameType.SPECTATOR
                ? ((u.spectateOriginalGameType() == GameType.SPECTATOR.ordinal())
                        ? GameType.SURVIVAL.ordinal() : u.spectateOriginalGameType())
                : current.ordinal();
        // The spectate record is written before the downed state is cleared, so the player is
        // never stored as neither downed nor spectating.
        u.enterSpectate(expire, originalGameType);
        // 清除倒地状态。
        u.clearDowned();
        DownedManager.clearGrace(player.m_20148_());
        store.markDirty();
        DownedManager.clearChannel(player);
        player.m_21195_(MobEffects.f_19597_);
        DownedManager.clearDownedPose(player);
        player.m_21153_(player.m_21233_());
        player.m_7911_(0.0F);
        player.m_7311_(0);
        // Clients are told the downed pose and downed state are off before the mode switch, so no
        // downed overlay stays on the spectator.
        DownedManager.broadcastPose(player, false);
        NetworkHandler.sendDownedState(player, player.m_20148_(), false, 0, DownedManager.totalDownedTicks());
        player.m_143403_(GameType.SPECTATOR);
        List<ServerPlayer> mates = aliveTeammates(server, player.m_20148_());
        // With no living teammate this falls back to the first strict teammate; if that is also
        // null, the null camera gives the player their own view.
        ServerPlayer camTarget = mates.isEmpty() ? findRevivableMate(server, player) : mates.get(0);
        player.m_9213_(camTarget);
        player.m_5661_(
                Component.m_237115_("gui.swarm_drones.spectate.enter").m_130940_(ChatFormatting.RED), false);
        // Every online player's revive list is resent so the new spectator appears as a target at
        // once.
        broadcast(server);
    }

    // ── 登入恢复旁观 ─────────────────────────────────────────────

    /** 登入时调：恢复旁观态，并确保玩家模式为 SPECTATOR。 */
    public static void resumeOnLogin(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) return;
        // The downed pose is cleared before either branch, so both the landing path and the
        // spectate path start without it.
        DownedManager.clearDownedPose(player);
        // 登录时仍在等空投：直接落地恢复。
        if (DROP_PENDING.remove(player.m_20148_()) != null) {
            landmarkFromAirDrop(player);
            return;
        }
        List<ServerPlayer> mates = aliveTeammates(server, player.m_20148_());
        if (player.f_8941_.m_9290_() != GameType.SPECTATOR) {
            player.m_143403_(GameType.SPECTATOR);
        }
        // Follows the first living teammate, or the player's own view when there is none; the
        // stored deadline is left as it was.
        player.m_9213_(mates.isEmpty() ? null : mates.get(0));
        player.m_5661_(
                Component.m_237115_("gui.swarm_drones.spectate.enter").m_130940_(ChatFormatting.RED), false);
    }

    /**
     * 收编已处于原版旁观模式、但未登记旁观复活的玩家。已退役的旁观者和非单人服务器上的
     * 管理员（权限 ≥ 2）不收编。
     *
     * @return {@code true} = 已收编为旁观复活
     */
    public static boolean adoptVanillaSpectator(ServerPlayer player) {
        if (player == null) return false;
        MinecraftServer server = player.m_20194_();
        // Adoption only runs when both the downed system and the effective spectator revive are
        // on.
        if (server == null || !SwarmConfig.downedEnabled()
                || !effectiveSpectatorRevive(server)) return false;
        if (player.f_8941_.m_9290_() != GameType.SPECTATOR) return false;
        PlayerUpgrades u = UpgradeStore.get(server).get(player.m_20148_());
        // Players already on the normal downed or spectate path are left alone.
        if (u.isSpectatePending() || u.isDowned()) return false; // 正常链路，无需处理
        // The retired flag is set by killForReal, so a player whose wait already ran out is not
        // pulled back into spectate.
        if (u.spectateRetired()) return false;
        // On a multiplayer server, players passing the permission level 2 check stay plain
        // spectators.
        if (!server.m_7035_() && player.m_20310_(2)) return false;
        // The return value is ignored; success is read from the stored flag below, because
        // tryEnterSpectate can refuse, for example with no strict teammate online.
        tryEnterSpectate(player);
        // 未能登记旁观：解除镜头并切回生存。
        if (!u.isSpectatePending()) {
            player.m_9213_(null);
            player.m_143403_(GameType.SURVIVAL);
            return false;
        }
        player.m_5661_(
                Component.m_237115_("gui.swarm_drones.spectate.adopted").m_130940_(ChatFormatting.YELLOW), false);
        return true;
    }

    /** 空投超时 / 登录时直接落地：恢复原模式并就近找无碰撞落点，未着地则加缓降。 */
    private static void landmarkFromAirDrop(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) return;
        UpgradeStore store = UpgradeStore.get(server);
        PlayerUpgrades u = store.get(player.m_20148_());
        // The original mode is read before the spectate record is cleared.
        GameType restore = gameTypeOf(u.spectateOriginalGameType());
        u.clearSpectate();
        u.clearDowned();
        store.markDirty();
        DownedManager.clearChannel(player);
        DownedManager.clearDownedPose(player);
        player.m_9213_(null);
        player.m_143403_(restore);
        player.m_21153_(player.m_21233_());
        player.m_7911_(0.0F);
        player.m_7311_(0);
        ServerLevel level = player.m_284548_();
        // The search starts at the spectator's current position, which may be inside blocks after
        // free flight.
        Vec3 landing = findLanding(level, player, player.m_20185_(), player.m_20186_(), player.m_20189_());
        // Only teleports when the landing point differs from the current position, so a spot that
        // is already free needs no move.
        if (landing.m_82557_(player.m_20182_()) > 0.0001D) {
            player.m_8999_(level, landing.f_82479_, landing.f_82480_, landing.f_82481_, player.m_146908_(),
                    player.m_146909_());
        }
        // 未着地则加缓降，由 tickAirdropFall 在落地 / 入水后清除。
        if (!player.m_20096_()) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, SLOW_FALL_TICKS, 0, false, false));
            AIRDROP_FALLING.add(player.m_20148_());
        }
        NetworkHandler.sendDownedState(player, player.m_20148_(), false, 0, DownedManager.totalDownedTicks());
        DownedManager.broadcastPose(player, false);
        player.m_5661_(
                Component.m_237115_("gui.swarm_drones.spectate.airdrop_landed").m_130940_(ChatFormatting.AQUA),
                false);
    }

    // ── 每 tick：超时收割 + 视角跟随 ──────────────────────────────────

    public static void tick(MinecraftServer server) {
        if (server == null) return;
        UpgradeStore store = UpgradeStore.get(server);
        long now = DownedManager.downedClock(server);
        boolean anySpectating = false;
        // Iterates over a copy, so calls in the loop that change the server's player list do not
        // disturb the iteration.
        List<ServerPlayer> online = new ArrayList<>(server.m_6846_().m_11314_());
        for (ServerPlayer player : online) {
            PlayerUpgrades u = store.get(player.m_20148_());
            if (!u.isSpectatePending()) {
                // 每秒检查一次：gamemode 已是 SPECTATOR 但未登记旁观的玩家，尝试收编。
                if (now % 20L == 0L && !u.isDowned()
                        && player.f_8941_.m_9290_() == GameType.SPECTATOR
                        && adoptVanillaSpectator(player)) {
                    LOGGER.info("[spectate] 收编幽灵旁观者 {}（gamemode=SPECTATOR 但 "
                                    + "spectatePending=false）", player.m_7755_().getString());
                }
                continue;
            }
            // Drop-waiting players skip the expiry check and camera logic below, so their camera
            // stays on the plane.
            Long dropDeadline = DROP_PENDING.get(player.m_20148_());
            if (dropDeadline != null) {
                anySpectating = true;
                // The comparison is inclusive: with a deadline of 5600 the player still waits at
                // 5600 and lands at 5601.
                if (now <= dropDeadline) continue; // 等空投中：仍计入 anySpectating
                DROP_PENDING.remove(player.m_20148_());
                landmarkFromAirDrop(player);
                continue;
            }
            anySpectating = true;
            // Inclusive too: with an expiry of 1200, the player dies on the tick where the clock
            // reaches 1200.
            if (now >= u.spectateExpireTick()) {
                killForReal(player); // 超时 → 真死
                continue;
            }
            // 强制留在旁观模式。
            if (player.f_8941_.m_9290_() != GameType.SPECTATOR) {
                player.m_143403_(GameType.SPECTATOR);
            }
            // 镜头失效时重选首个存活队友；没有则把镜头还给自己。
            if (!isCameraValid(player)) {
                List<ServerPlayer> mates = aliveTeammates(server, player.m_20148_());
                ServerPlayer target = mates.isEmpty() ? null : mates.get(0);
                Entity camera = player.m_8954_();
                if (target != null && camera != target) {
                    player.m_9213_(target);
                } else if (target == null && camera != player) {
                    player.m_9213_(null);
                }
            }
        }
        // Runs after the loop, so entries the loop already removed are not handled twice.
        tickAirdropFall(server);
        // Countdown pushes happen at most once a second and only while someone is spectating or
        // waiting for a drop.
        if (anySpectating && now % 20L == 0L) broadcast(server); // 倒计时推送（1Hz）
    }

    /** 清理过期空投等待；投落玩家落地 / 入水 / 死亡 / 旁观 / 离线即清缓降。 */
    private static void tickAirdropFall(MinecraftServer server) {
        // 过期条目：在线玩家直接移除；离线玩家仅在已不在旁观时移除。
        if (!DROP_PENDING.isEmpty()) {
            long now = DownedManager.downedClock(server);
            UpgradeStore store = UpgradeStore.get(server);
            // Entries at or after the current clock are kept. Expired entries are dropped for
            // online players. Offline players keep theirs while still spectate-pending, so
            // resumeOnLogin can land them.
            DROP_PENDING.entrySet().removeIf(e -> {
                if (e.getValue() >= now) return false;
                ServerPlayer online = server.m_6846_().m_11259_(e.getKey());
                if (online != null) return true;
                return !store.get(e.getKey()).isSpectatePending();
            });
        }
        if (AIRDROP_FALLING.isEmpty()) return;
        // Finished ids are collected first and removed afterwards, so the set is not changed while
        // being iterated.
        List<UUID> done = new ArrayList<>();
        for (UUID id : AIRDROP_FALLING) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p == null || p.m_5833_() || p.m_20096_() || p.m_20069_() || p.m_21224_()) {
                // Only players still online can have the slow-fall effect removed; offline ids are
                // just dropped.
                if (p != null) p.m_21195_(MobEffects.f_19591_);
                done.add(id);
            }
        }
        for (UUID id : done) AIRDROP_FALLING.remove(id);
    }

    /** 当前镜头目标仍是可观队友（非旁观、非倒地）。 */
    private static boolean isCameraValid(ServerPlayer player) {
        Entity camera = player.m_8954_();
        // Watching oneself or a non-player entity such as the plane counts as invalid, so tick
        // reselects a teammate.
        if (camera == player || !(camera instanceof ServerPlayer)) return false; // 无有效镜头
        ServerPlayer mate = (ServerPlayer) camera;
        if (mate.m_21224_() || mate.m_5833_()) return false;
        MinecraftServer server = player.m_20194_();
        if (server == null) return false;
        PlayerUpgrades mu = UpgradeStore.get(server).get(mate.m_20148_());
        // Downed or spectate-pending teammates are rejected, as in aliveTeammates.
        return !mu.isDowned() && !mu.isSpectatePending();
    }

    // ── 真死 ─────────────────────────────────────────────────────

    /** 旁观者真死：清 spectate、恢复原模式、走 {@code killNow}。 */
    public static void killForReal(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        // A player who is already dead is left unchanged, so this runs once per death.
        if (server == null || player.m_21224_()) return;
        UpgradeStore store = UpgradeStore.get(server);
        PlayerUpgrades u = store.get(player.m_20148_());
        // The restore mode is read before the spectate record is cleared.
        GameType restore = gameTypeOf(u.spectateOriginalGameType());
        // 清旁观并标记已退役，之后不再收编进旁观。
        u.clearSpectate();
        // Marks the player retired, so adoptVanillaSpectator never adopts them again.
        u.setSpectateRetired(true);
        store.markDirty();
        player.m_9213_(null);
        if (player.f_8941_.m_9290_() != restore) {
            player.m_143403_(restore);
        }
        // 血量至少为 1，再交给 killNow。
        player.m_21153_(Math.max(1.0F, player.m_21223_()));
        // While killNow runs, isNoSpectate is true, so canSpectate and tryEnterSpectate refuse and
        // the death it causes cannot send the player back into spectate. finally removes the flag
        // even if killNow throws.
        NO_SPECTATE.set(Boolean.TRUE);
        try {
            DownedManager.killNow(player);
        } finally {
            NO_SPECTATE.remove();
        }
    }

    // ── 复活计价（服务端权威） ───────────────────────────────────────

    /** 复活所需得分 = 基础 + 目标当前得分 × 比例（取整），夹在 0..1e6。 */
    public static int costFor(MinecraftServer server, ServerPlayer target) {
        // Null inputs give only the base cost, without the score-based part.
        if (server == null || target == null) return SwarmConfig.reviveBaseCost();
        double base = SwarmConfig.reviveBaseCost();
        double ratio = SwarmConfig.reviveCostRatio();
        double variable = PointsManager.get(server, target.m_20148_()) * ratio;
        // Example: base 100, ratio 0.5 and a target score of 250 give round(100 + 125) = 225. The
        // sum is rounded to a long, then clamped so a negative result becomes 0 and anything above
        // 1,000,000 becomes 1,000,000.
        long cost = Math.round(base + variable);
        return (int) Math.max(0L, Math.min(1_000_000L, cost));
    }

    /**
     * 复活者扣得分救起旁观目标：
     * <ol>
     *   <li>能力开关（{@link #effectiveSpectatorRevive}）+ 复活者/目标双方资格；</li>
     *   <li>{@link TeamFilter#sameTeamStrict} 门槛；</li>
     *   <li>得分够扣 → 先扣，再 {@link #restoreTarget}，失败则退还。</li>
     * </ol>
     *
     * @return 是否成功发起复活。
     */
    public static boolean revive(ServerPlayer reviver, @Nullable UUID targetUuid) {
        if (reviver == null || targetUuid == null) return false;
        MinecraftServer server = reviver.m_20194_();
        if (server == null) return false;
        if (!effectiveSpectatorRevive(server)) {
            fail(reviver, "msg.swarm_drones.spectate.disabled");
            return false;
        }
        UpgradeStore store = UpgradeStore.get(server);
        ServerPlayer target = server.m_6846_().m_11259_(targetUuid);
        if (target == null) {
            fail(reviver, "msg.swarm_drones.spectate.no_target");
            return false;
        }
        PlayerUpgrades tu = store.get(targetUuid);
        if (!tu.isSpectatePending()) {
            fail(reviver, "msg.swarm_drones.spectate.not_spectating");
            return false;
        }
        // Checked only after the target is known to be spectating; a reviver in that state is also
        // turned away by the busy check below.
        if (target == reviver) {
            fail(reviver, "msg.swarm_drones.spectate.self");
            return false;
        }
        // 目标已在等空投：不重复发起。
        if (DROP_PENDING.containsKey(targetUuid)) {
            fail(reviver, "msg.swarm_drones.spectate.in_airdrop");
            return false;
        }
        // 仅严格同队可复活。
        if (!TeamFilter.sameTeamStrict(reviver.m_20148_(), targetUuid)) {
            fail(reviver, "msg.swarm_drones.spectate.not_teammate");
            return false;
        }
        PlayerUpgrades ru = store.get(reviver.m_20148_());
        // The reviver must be alive, not in spectator mode, not downed and not spectate-pending.
        if (reviver.m_21224_() || reviver.m_5833_() || ru.isDowned() || ru.isSpectatePending()) {
            fail(reviver, "msg.swarm_drones.spectate.reviver_busy");
            return false;
        }
        int cost = costFor(server, target);
        // The cost is worked out from the target's score at this moment, so it can differ from the
        // figure last sent in the revive list.
        if (PointsManager.get(reviver) < cost) {
            fail(reviver, "msg.swarm_drones.spectate.no_points", String.valueOf(cost));
            return false;
        }
        // Points are taken before the restore and given back in full if restoreTarget reports
        // failure.
        PointsManager.add(reviver, -cost); // 先扣分，恢复失败则退还
        if (!restoreTarget(target, reviver, cost)) {
            PointsManager.add(reviver, cost);
            fail(reviver, "msg.swarm_drones.spectate.retry_later");
            return false;
        }
        // Broadcast after success removes the target from every list, since a drop-pending target
        // is filtered out in targetsFor.
        broadcast(server);
        return true;
    }

    /**
     * 在复活者上方生成空投飞机，目标镜头跟随飞机等待投落；飞机到位后回调 {@link #completeDrop}。
     * 飞机刷不出时改用 {@link #landNow} 直接救起。
     */
    private static boolean restoreTarget(ServerPlayer target, ServerPlayer reviver, int cost) {
        MinecraftServer server = target.m_20194_();
        if (server == null) return false;
        // The plane spawns in the reviver's level when it is a ServerLevel, otherwise in the
        // target's.
        ServerLevel level = (reviver.m_9236_() instanceof ServerLevel rl) ? rl : target.m_284548_();
        long now = DownedManager.downedClock(server);
        DroneCarrierEntity plane = spawnRevivePlane(level, reviver, target.m_20148_());
        // If the plane cannot be added to the world, the target is revived on the spot by landNow,
        // so the points already paid still buy a revive.
        if (plane == null) return landNow(target, reviver, cost);
        UpgradeStore store = UpgradeStore.get(server);
        PlayerUpgrades u = store.get(target.m_20148_());
        // The spectate deadline is pushed to at least 600 ticks ahead: now 5000 with expiry 5100
        // becomes 5600. An expiry already past that is kept.
        u.enterSpectate(Math.max(u.spectateExpireTick(), now + DROP_TIMEOUT_TICKS), u.spectateOriginalGameType());
        store.markDirty();
        // The drop deadline is 600 ticks (30 s); tick lands the player in place if completeDrop
        // has not run by then.
        DROP_PENDING.put(target.m_20148_(), now + DROP_TIMEOUT_TICKS);
        if (target.f_8941_.m_9290_() != GameType.SPECTATOR) target.m_143403_(GameType.SPECTATOR);
        // The target's camera follows the plane while it flies.
        target.m_9213_(plane);
        target.m_5661_(
                Component.m_237115_("gui.swarm_drones.spectate.airdrop_incoming")
                        .m_130940_(ChatFormatting.AQUA), false);
        reviver.m_5661_(Component.m_237110_(
                "gui.swarm_drones.spectate.revived_target", target.m_7755_().getString(), String.valueOf(cost))
                .m_130940_(ChatFormatting.AQUA), false);
        return true;
    }

    /** 空投飞机投落就绪：清旁观、在 {@code at} 恢复原模式并加缓降下落，通知本人。 */
    public static void completeDrop(ServerLevel level, @Nullable UUID playerId, Vec3 at) {
        if (playerId == null) return;
        MinecraftServer server = level.m_7654_();
        if (server == null) return;
        ServerPlayer player = server.m_6846_().m_11259_(playerId);
        // An offline player is skipped without removing their DROP_PENDING entry, so they are
        // landed on their next login.
        if (player == null) return;
        // The entry is removed first, so tick and tickAirdropFall stop treating the player as
        // waiting.
        DROP_PENDING.remove(playerId);

        UpgradeStore store = UpgradeStore.get(server);
        PlayerUpgrades u = store.get(player.m_20148_());
        // The original mode is read before the spectate record is cleared.
        GameType restore = gameTypeOf(u.spectateOriginalGameType());
        u.clearSpectate();
        u.clearDowned();
        store.markDirty();
        DownedManager.clearChannel(player);
        DownedManager.clearDownedPose(player);
        player.m_9213_(null);
        player.m_143403_(restore);
        player.m_21153_(player.m_21233_());
        player.m_7911_(0F);
        player.m_7311_(0);
        // The player is placed exactly at the plane's drop point with their own facing; there is
        // no collision search here, unlike landmarkFromAirDrop and landNow.
        player.m_8999_(level, at.f_82479_, at.f_82480_, at.f_82481_, player.m_146908_(), player.m_146909_());
        player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, SLOW_FALL_TICKS, 0, false, false));
        // Starts the fall with a small downward motion of 0.1 on the y axis only.
        player.m_20334_(0, -0.1D, 0);
        player.f_19864_ = true;
        // Registering here lets tickAirdropFall remove the slow-fall effect once the player lands
        // or enters water.
        AIRDROP_FALLING.add(player.m_20148_());
        NetworkHandler.sendDownedState(player, player.m_20148_(), false, 0, DownedManager.totalDownedTicks());
        DownedManager.broadcastPose(player, false);
        // Plays the rescue sound at the drop point at pitch 0.9; landNow uses 1.0.
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, ModContent.DEFIB_RESCUE.get(),
                SoundSource.PLAYERS, 1.0F, 0.9F);
        player.m_5661_(
                Component.m_237115_("gui.swarm_drones.spectate.airdrop_landed")
                        .m_130940_(ChatFormatting.AQUA), false);
    }

    /** 飞机刷不出时直接瞬移救起，避免复活因实体创建失败而无效。*/
    private static boolean landNow(ServerPlayer target, ServerPlayer reviver, int cost) {
        MinecraftServer server = target.m_20194_();
        if (server == null) return false;
        UpgradeStore store = UpgradeStore.get(server);
        PlayerUpgrades u = store.get(target.m_20148_());
        // Same order as completeDrop: the restore mode is read before the spectate record is
        // cleared.
        GameType restore = gameTypeOf(u.spectateOriginalGameType());
        u.clearSpectate();
        u.clearDowned();
        store.markDirty();
        // Clears any pending drop as well, so tick cannot land this player a second time.
        DROP_PENDING.remove(target.m_20148_());
        DownedManager.clearChannel(target);
        DownedManager.clearDownedPose(target);
        target.m_9213_(null);
        target.m_143403_(restore);
        target.m_21153_(target.m_21233_());
        target.m_7911_(0F);
        target.m_7311_(0);
        // The player is only moved when the reviver's level is a ServerLevel; otherwise they are
        // revived where they are.
        if (reviver.m_9236_() instanceof ServerLevel reviverLevel) {
            // The landing spot is searched from the reviver's position, not the target's.
            Vec3 landing = findLanding(reviverLevel, target, reviver.m_20185_(), reviver.m_20186_(), reviver.m_20189_());
            target.m_8999_(reviverLevel, landing.f_82479_, landing.f_82480_, landing.f_82481_,
                    reviver.m_146908_(), reviver.m_146909_());
        }
        NetworkHandler.sendDownedState(target, target.m_20148_(), false, 0, DownedManager.totalDownedTicks());
        DownedManager.broadcastPose(target, false);
        target.m_5661_(Component.m_237110_(
                "gui.swarm_drones.spectate.revived_by", reviver.m_7755_().getString())
                .m_130940_(ChatFormatting.AQUA), false);
        reviver.m_5661_(Component.m_237110_(
                "gui.swarm_drones.spectate.revived_target", target.m_7755_().getString(), String.valueOf(cost))
                .m_130940_(ChatFormatting.AQUA), false);
        target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                ModContent.DEFIB_RESCUE.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        return true;
    }

    /** 按玩家体积向上找无碰撞落点，找不到则试地表，再退到世界出生点。 */
    private static Vec3 findLanding(ServerLevel level, ServerPlayer target, double bx, double by, double bz) {
        // Tries nine heights from the base y upward: a base of 64.2 tests 64.2, 65.2, … 72.2 and
        // returns the first free box.
        for (int dy = 0; dy <= 8; dy++) {
            double y = by + dy;
            if (level.m_45756_(target, playerBox(bx, y, bz))) return new Vec3(bx, y, bz);
        }
        int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING,
                Mth.m_14107_(bx), Mth.m_14107_(bz));
        // The heightmap top of the floored column is used, but never below one block above the
        // level's minimum height.
        double surface = Math.max(level.m_141937_() + 1.0D, top);
        if (level.m_45756_(target, playerBox(bx, surface, bz))) return new Vec3(bx, surface, bz);

        // Last resort is the level spawn, centred on its block.
        BlockPos spawn = level.m_220360_();
        double sx = spawn.m_123341_() + 0.5D;
        double sy = Math.max(level.m_141937_() + 1.0D, spawn.m_123342_());
        double sz = spawn.m_123343_() + 0.5D;
        if (level.m_45756_(target, playerBox(sx, sy, sz))) return new Vec3(sx, sy, sz);
        // If the spawn box is blocked too, one block above spawn is returned unchecked.
        return new Vec3(sx, sy + 1.0D, sz);
    }

    private static AABB playerBox(double x, double y, double z) {
        // Box 0.6 wide and deep, 1.8 tall, with its bottom at the given y.
        return new AABB(x - 0.3D, y, z - 0.3D, x + 0.3D, y + 1.8D, z + 0.3D);
    }

    /** 在复活者上方 {@link #DROP_ALTITUDE} 处生成空投飞机，加入世界失败返回 null。 */
    @Nullable
    private static DroneCarrierEntity spawnRevivePlane(ServerLevel level, ServerPlayer near, UUID riderId) {
        if (level == null || near == null) return null;
        int groundY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING,
                near.m_146903_(), near.m_146907_());
        // The plane is 26 above the higher of the player's y and the ground column: a player at 70
        // over ground at 64 gives 96.
        double y = Math.max(near.m_20186_() + DROP_ALTITUDE, groundY + DROP_ALTITUDE);
        // The height is then clamped to 12 blocks inside the level's build limits, so a player
        // near the top or bottom still gets a valid spawn height.
        y = Math.max(level.m_141937_() + 12.0D, Math.min(level.m_151558_() - 12.0D, y));
        Vec3 focus = new Vec3(near.m_20185_(), y, near.m_20189_());
        DroneCarrierEntity carrier = new DroneCarrierEntity(ModContent.DRONE_CARRIER.get(), level);
        // The rider id is handed to the carrier, so it can report back for this player through
        // completeDrop.
        carrier.beginReviveDrop(focus, riderId);
        // Failing to add the entity gives null, which restoreTarget turns into landNow.
        if (!level.m_7967_(carrier)) return null;
        return carrier;
    }

    // ── 对外视图 / 同步 ─────────────────────────────────────────────

    /** 复活者可救的目标：在线 + 严格同队 + 旁观中 + 不在等空投。 */
    public static List<NetworkHandler.ReviveTargetWire> targetsFor(
            MinecraftServer server, @Nullable UUID viewerId) {
        List<NetworkHandler.ReviveTargetWire> out = new ArrayList<>();
        // Empty for null inputs and whenever the feature is off, so clients get an empty list
        // rather than stale targets.
        if (server == null || viewerId == null) return out;
        if (!effectiveSpectatorRevive(server)) return out;
        UpgradeStore store = UpgradeStore.get(server);
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p.m_20148_().equals(viewerId)) continue;
            if (!store.get(p.m_20148_()).isSpectatePending()) continue;
            // Drop-pending targets are hidden, which matches the in_airdrop refusal in revive.
            if (DROP_PENDING.containsKey(p.m_20148_())) continue;
            // 与 revive 相同的严格同队判据。
            if (!TeamFilter.sameTeamStrict(viewerId, p.m_20148_())) continue;
            out.add(new NetworkHandler.ReviveTargetWire(
                    p.m_20148_(), p.m_7755_().getString(), costFor(server, p)));
        }
        // Sorted by cost, then name, so equal costs have a fixed order.
        out.sort(TARGET_ORDER);
        return out;
    }

    /**
     * Each viewer gets a list built for them, because team membership and self-exclusion depend on
     * the viewer.
     */
    public static void syncTo(ServerPlayer viewer) {
        if (viewer == null) return;
        MinecraftServer server = viewer.m_20194_();
        if (server == null) return;
        NetworkHandler.sendReviveState(viewer, targetsFor(server, viewer.m_20148_()));
    }

    /**
     * Every player's list is rebuilt and costFor is called per target, so each call costs one full
     * player scan per online player.
     */
    public static void broadcast(MinecraftServer server) {
        if (server == null) return;
        for (ServerPlayer p : server.m_6846_().m_11314_()) syncTo(p);
    }

    /**
     * The stored ordinal goes through PlayerUpgrades.clampGameType, and the extra min keeps the
     * index below the array length.
     */
    public static GameType gameTypeOf(int ordinal) {
        GameType[] all = GameType.values();
        int safe = PlayerUpgrades.clampGameType(ordinal);
        return all[Math.min(safe, all.length - 1)];
    }

    /**
     * Failure messages are gray and sent with the second argument true, unlike the other messages
     * here, which pass false.
     */
    private static void fail(ServerPlayer player, String langKey, String... args) {
        player.m_5661_(
                Component.m_237110_(langKey, (Object[]) args).m_130940_(ChatFormatting.GRAY), true);
    }
}
