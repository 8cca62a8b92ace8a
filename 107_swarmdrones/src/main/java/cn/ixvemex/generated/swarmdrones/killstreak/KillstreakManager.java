/*
 * Runs two server-side killstreaks, a swarm drone drop and a nuke strike, as timed deployments
 * kept in static state. startDeployment sets the caller's cooldown, spawns a carrier on a straight
 * pass over the target and queues a Deployment. For swarms it also opens a SwarmSession that
 * tracks attack drones and an optional boss bar. onServerTickEnd moves each deployment through its
 * countdown, its release (a stream of drones, or a bomb's fall and blast) and its removal. On 20-
 * and 10-tick periods it also reports finished cooldowns, expires old sessions, removes drones
 * whose session is gone and keeps attack drones' chunks force-loaded. Hurt and attack hooks set
 * one retaliation target shared by every level, which drones read through getRescueTarget.
 */
package cn.ixvemex.generated.swarmdrones.killstreak;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.content.ModContent;
import cn.ixvemex.generated.swarmdrones.entity.DroneCarrierEntity;
import cn.ixvemex.generated.swarmdrones.entity.NukeBombEntity;
import cn.ixvemex.generated.swarmdrones.entity.SwarmDroneEntity;
import cn.ixvemex.generated.swarmdrones.net.NetworkHandler;
import cn.ixvemex.generated.swarmdrones.upgrade.SwarmStats;
import cn.ixvemex.generated.swarmdrones.upgrade.UpgradeManager;
import cn.ixvemex.generated.swarmdrones.util.NukeAudio;
import cn.ixvemex.generated.swarmdrones.util.SoundBudget;
import cn.ixvemex.generated.swarmdrones.util.TargetClaims;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public final class KillstreakManager {

    public static final int COUNTDOWN_SECONDS = 3;
    public static final int WAVE_INTERVAL_TICKS = 40;

    /** 投放流结束后攻击无人机错峰出击：按序号每架相隔 2 tick，每 40 架循环一次。 */
    private static final int HUNT_STAGGER_TICKS = 2;
    /**
     * Worked example: index 0 starts at gt, index 5 at gt+10 and index 39 at gt+78, while index 40
     * wraps back to gt. So however large the wave, no drone waits more than 78 ticks.
     */
    private static final int HUNT_STAGGER_SPAN = 40;

    /** 蜂群部署从开始释放起的最短保留时长。 */
    private static final int STREAM_TAIL_TICKS = 120;

    /**
     * Key in the player's persistent data that holds the absolute level tick at which the cooldown
     * ends. Because it is stored there, onLogin, isReady and remainingCooldownTicks can rebuild
     * the COOLDOWNS entry after a relog.
     */
    private static final String TAG_READY_AT = "swarmdrone_ready_at";
    /** 投掷仓飞行高度（离投放中心的高度）。 */
    private static final int CARRIER_ALTITUDE = 88;
    /** 投掷仓航线起点/终点距投放中心的水平距离。 */
    private static final int CARRIER_OFFSET = 170;
    /** 腹舱沿航向距落点的提前量至少为此值时，才以腹舱位置作释放点。 */
    private static final double NUKE_MIN_LEAD = 8.0;
    /** 腹舱不可用时，释放点位于落点后方的水平距离。 */
    private static final double NUKE_FALLBACK_LEAD = 48.0;

    /**
     * Deployments still in flight. onServerTickEnd advances them and removes them through its
     * iterator, and hasActiveDeployment scans them.
     */
    private static final List<Deployment> DEPLOYMENTS = new ArrayList<>();
    /**
     * Player UUID to ready tick, an in-memory copy of the persistent-data value. The 20-tick pass
     * removes an entry once an online player's own level time reaches it.
     */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();
    /**
     * Session id to SwarmSession, filled only by swarm deployments. When an id is missing,
     * isSessionFinished returns true and the 10-tick scan removes any drone that still carries
     * that id.
     */
    private static final Map<Long, SwarmSession> SESSIONS = new HashMap<>();
    /**
     * Ids start at 1 so that 0, the Deployment default kept by nukes, never names a session. The
     * drone scan only acts on ids above 0.
     */
    private static long nextSessionId = 1L;
    /**
     * Counts calls to onServerTickEnd and drives the 20- and 10-tick periodic blocks. It is
     * separate from any level's own time.
     */
    private static long tickCounter = 0L;
    private static final Logger LOGGER = LogUtils.getLogger();
    /** 仇恨链目标实体 id，-1 = 无。 */
    private static int rescueTargetId = -1;
    /** 接管失效刻（超过即过期） */
    private static long rescueExpireAt = 0L;

    /** 攻击无人机实体 id → 为其强加载的区块。 */
    private static final Map<Integer, ForcedChunk> FORCED_DRONE_CHUNKS = new HashMap<>();

    /** 任意维度是否还有无人机。 */
    private static boolean anyDroneAlive = false;
    /** 最近一次扫描到的无人机位置。 */
    private static Vec3 lastDroneAnchor = null;

    /**
     * Record equality on both position and dimension is what chunkUsedByOther and the moved-chunk
     * test depend on.
     */
    private record ForcedChunk(ChunkPos pos, ResourceKey<Level> dim) {}

    /**
     * Only static members, so the class is never instantiated.
     */
    private KillstreakManager() {
    }

    /**
     * Mutable state for one call, shared by the swarm and nuke paths. The timeline is: countdown
     * until releaseAt (call + 60 ticks), then the release phase, then removal once finishAt has
     * passed and, for swarms, the stream is done.
     */
    private static final class Deployment {
        ServerLevel level;
        UUID owner;
        Vec3 anchor;
        /**
         * Tick at which release begins. The countdown announcements are scheduled backwards from
         * it, 20 ticks per number.
         */
        long releaseAt;
        /**
         * Next countdown number to announce. It starts at 2 because startDeployment announces 3
         * itself.
         */
        int nextCount;
        /**
         * Carrier entity id. It is looked up again on each use because the carrier may be gone, in
         * which case lookups fail and fallbacks apply.
         */
        int carrierId = -1;
        /**
         * Flips once at releaseAt. hasActiveDeployment only counts deployments where this is still
         * false.
         */
        boolean released = false;
        /**
         * Earliest tick for the next swarm batch, pushed 2 ticks ahead on each batch.
         */
        long nextDropAt;
        long releaseBase;
        /**
         * Total drones spawned so far. It is passed to each drone as its index and compared with
         * the attack+ambient total to end the stream.
         */
        int releasedCount;
        /** 按比例交错：攻击/镇场已放数——任一先放完，剩余全走另一侧 */
        int attackPlaced = 0;
        int ambientPlaced = 0;
        /**
         * Set when the last drone is placed. It stops tickReleaseStream and allows a swarm
         * deployment to be removed on expiry.
         */
        boolean streamDone = false;
        /**
         * 0 for nuke deployments, which never open a session.
         */
        long sessionId = 0L;
        /** 本波快照的强化范本 */
        SwarmStats stats = SwarmStats.legacy(20);
        Payload payload = Payload.SWARM;
        /**
         * Removal tick. 0 disables the expiry check; detonate moves it to blast time + 220.
         */
        long finishAt = 0L;

        // ===== 核打击（仅 NUKE）=====
        Vec3 target;
        /** 被强加载的落点区块 packed，未强加载时为 Long.MIN_VALUE */
        long targetChunk = Long.MIN_VALUE;
        /** 核弹道阶段：0=载机飞向就位、1=弹体下降、2=已引爆 */
        int nukePhase;
        /**
         * Tick for the second siren attempt, set by announceNukeStart and reset to 0 once handled
         * or once the bomb drops.
         */
        long nukeDropAt;
        /** 弹体位置 */
        double bombX, bombY, bombZ;
        /** 弹体释放点水平坐标 */
        double bombReleaseX, bombReleaseZ;
        /** 释放→落点的水平位移 */
        double bombTravelX, bombTravelZ;
        /** 载机飞行方向单位向量水平分量 */
        double runDirX, runDirZ;
        /** 释放高度与地面高度 */
        double bombFromY, bombGroundY;
        /** 落体起算刻 */
        long bombTick0;
        /**
         * -1 until touchdown is detected. After that it holds the detonation tick, and the fuseAt
         * < 0 check stops it from being re-armed.
         */
        long fuseAt = -1L;
        /**
         * Makes detonate idempotent even if called again after phase 2.
         */
        boolean nukeDetonated;
        int nukeKills;

        // ===== 核弹显示实体 =====
        NukeBombEntity nukeEntity;

        // ===== 核弹音效（NUKE 专用）=====
        /** 下落时长（tick）：NUKE_FALL_SECONDS×20 */
        int fallTicks = 160;
        /** 下潜音效只放一次 */
        boolean divePlayed;
        /** 下潜音效音调 */
        float divePitch = 1.0F;
        /** 已提前播过防空警报，此处不再重复 */
        boolean sirenPreplayed;
    }

    /** 一波的 boss 血条 + 集火进度 */
    private static final class SwarmSession {
        /**
         * Level time at creation. The 20-tick pass removes the session once its age passes the
         * drone lifetime plus 200 ticks.
         */
        long createdAt;
        UUID owner;
        /**
         * Decremented per lost attack drone. At 0 or below the session closes.
         */
        int remainingAttack;
        /**
         * Kept at 1 or more so the progress division in onAttackDroneGone never divides by zero,
         * even with a drone count of 0.
         */
        int totalAttack;
        /**
         * Null when boss bars are disabled in config. Every use checks for null first.
         */
        ServerBossEvent bossBar;
    }

    /**
     * Order matters. A pending deployment or a live swarm session blocks every player, while the
     * abilities flag read through m_150110_().f_35937_ only skips the cooldown test that follows.
     */
    public static boolean isBusy(ServerPlayer player) {
        if (hasActiveDeployment(player.m_20148_())) {
            return true;
        }
        // 上一波无人机尚未回收前不允许再次呼叫
        if (hasActiveSwarm(player.m_20148_())) {
            return true;
        }
        if (player.m_150110_().f_35937_) {
            return false;
        }
        return !isReady(player);
    }

    /**
     * Linear scan of sessions. A session exists until all its attack drones are gone, it ages out,
     * or clearAll runs.
     */
    private static boolean hasActiveSwarm(java.util.UUID owner) {
        for (SwarmSession s : SESSIONS.values()) {
            if (s.owner.equals(owner)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The cooldown message wins over the busy message. Seconds round up, so 21 ticks left gives
     * ceil(1.05) = 2 s. If neither applies, nothing is sent.
     */
    public static void notifyNotReady(ServerPlayer player) {
        long remain = remainingCooldownTicks(player);
        if (remain > 0L) {
            int seconds = (int) Math.ceil(remain / 20.0);
            sendActionBar(player, Component.m_237113_("【蜂群无人机】正在准备中，请稍等，倒计时 "
                    + seconds + "s").m_130940_(ChatFormatting.YELLOW));
        } else if (hasActiveDeployment(player.m_20148_()) || hasActiveSwarm(player.m_20148_())) {
            sendActionBar(player, Component.m_237113_("【蜂群无人机】上一波仍在执行中…")
                    .m_130940_(ChatFormatting.YELLOW));
        }
    }

    /**
     * Defaults to a swarm deployment with no preplayed siren.
     */
    public static void startDeployment(ServerLevel level, ServerPlayer player) {
        startDeployment(level, player, Payload.SWARM);
    }

    /**
     * Passes sirenPreplayed = false, so announceNukeStart may play the siren.
     */
    public static void startDeployment(ServerLevel level, ServerPlayer player, Payload payload) {
        startDeployment(level, player, payload, false);
    }

    /** @param sirenPreplayed 防空警报是否已提前播过，为 true 时此处不再播放 */
    public static void startDeployment(ServerLevel level, ServerPlayer player, Payload payload,
                                       boolean sirenPreplayed) {
        // A null payload is treated as SWARM.
        Payload mode = payload == null ? Payload.SWARM : payload;
        Vec3 anchor = player.m_20182_();
        long gt = level.m_46467_();
        SwarmStats stats = UpgradeManager.stats(player);

        // The cooldown is armed at call time, not at release, and written to both the map and
        // persistent data. Example: COOLDOWN_SECONDS 60 at tick 1000 gives readyAt 2200.
        if (!player.m_150110_().f_35937_) {
            long readyAt = gt + (long) SwarmConfig.COOLDOWN_SECONDS.get() * 20L;
            COOLDOWNS.put(player.m_20148_(), readyAt);
            CompoundTag nbt = player.getPersistentData();
            nbt.m_128356_(TAG_READY_AT, readyAt);
        }

        // Flatten the look vector to the horizontal plane. Looking straight up or down leaves
        // almost zero length, so +Z is used to keep normalisation defined.
        Vec3 look = player.m_20154_();
        Vec3 dir = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (dir.m_82556_() < 1.0E-4D) {
            dir = new Vec3(0.0D, 0.0D, 1.0D);
        }
        dir = dir.m_82541_();

        // A nuke aims at the point chosen by pickNukeTarget, while a swarm centres on the caller's
        // position.
        Vec3 target = (mode == Payload.NUKE) ? pickNukeTarget(level, player) : anchor;

        Vec3 start;
        Vec3 end;
        if (mode == Payload.NUKE) {
            // Carrier height is the larger of 88 above target Y and 40 above the surface, clamped
            // between the level's minimum height + 8 and 300. Example: target Y 64 with surface 64
            // gives max(152, 104) = 152.
            int groundY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, Mth.m_14107_(target.f_82479_),
                    Mth.m_14107_(target.f_82481_));
            int carrierY = Math.max(CARRIER_ALTITUDE + (int) target.f_82480_, groundY + 40);
            carrierY = Mth.m_14045_(carrierY, level.m_141937_() + 8, 300);
            // The pass runs from 170 blocks behind the target to 170 ahead along the look
            // direction at a fixed height, so the carrier crosses over the target.
            start = new Vec3(target.f_82479_ - dir.f_82479_ * CARRIER_OFFSET, carrierY,
                    target.f_82481_ - dir.f_82481_ * CARRIER_OFFSET);
            end = new Vec3(target.f_82479_ + dir.f_82479_ * CARRIER_OFFSET, carrierY,
                    target.f_82481_ + dir.f_82481_ * CARRIER_OFFSET);
        } else {
            // Swarm pass: the same 170-block offsets at 88 above the anchor's own Y, with no
            // ground or build-height clamp.
            start = target.m_82549_(dir.m_82490_(-CARRIER_OFFSET)).m_82520_(0.0, CARRIER_ALTITUDE, 0.0);
            end = target.m_82549_(dir.m_82490_(CARRIER_OFFSET)).m_82520_(0.0, CARRIER_ALTITUDE, 0.0);
        }

        // Only the carrier's entity id is kept. Later steps re-resolve it and fall back if it is
        // no longer present.
        DroneCarrierEntity carrier = new DroneCarrierEntity(ModContent.DRONE_CARRIER.get(), level);
        carrier.beginRun(start, end, player.m_20148_());
        level.m_7967_(carrier);

        Deployment d = new Deployment();
        d.level = level;
        d.owner = player.m_20148_();
        d.anchor = anchor;
        // 60 ticks gives the 3-2-1 countdown, with announcements at releaseAt-60, -40 and -20.
        d.releaseAt = gt + 60L;
        // 3 is announced at the end of this method, so the tick loop only announces 2 and 1.
        d.nextCount = 2;
        d.carrierId = carrier.m_19879_();
        d.stats = stats;
        d.payload = mode;
        d.sirenPreplayed = sirenPreplayed;
        d.target = target;
        d.runDirX = dir.f_82479_;
        d.runDirZ = dir.f_82481_;
        // For swarms this is only a lower bound, because removal also waits for streamDone.
        d.finishAt = d.releaseAt + STREAM_TAIL_TICKS;

        if (mode == Payload.NUKE) {
            // Nuke lifetime: fall time plus 30 s after release. Example: 8 s fall gives releaseAt
            // + 760 ticks. It is replaced at detonation.
            d.finishAt = d.releaseAt + 20L * ((long) SwarmConfig.NUKE_FALL_SECONDS.get() + 30L);
            // 落点区块未加载时强加载，部署回收时释放
            ChunkPos cp = new ChunkPos(BlockPos.m_274561_(target.f_82479_, target.f_82480_, target.f_82481_));
            if (!level.m_7232_(cp.f_45578_, cp.f_45579_)) {
                level.m_8602_(cp.f_45578_, cp.f_45579_, true);
                d.targetChunk = cp.m_45588_();
            }
        }

        // Only swarms get a session and boss bar. remainingAttack may be 0 while totalAttack is
        // clamped to 1.
        if (mode == Payload.SWARM) {
            SwarmSession session = new SwarmSession();
            session.createdAt = gt;
            session.remainingAttack = stats.droneCount();
            session.totalAttack = Math.max(1, stats.droneCount());
            session.owner = player.m_20148_();
            if (SwarmConfig.ENABLE_BOSS_BAR.get()) {
                ServerBossEvent bossBar = new ServerBossEvent(bossBarTitle(stats.droneCount()),
                        BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.NOTCHED_10);
                // The boss bar starts full and shrinks as attack drones are lost.
                bossBar.m_142711_(1.0F);
                // The boss bar is shown to the caller only.
                bossBar.m_6543_(player);
                session.bossBar = bossBar;
            }
            // The post-increment hands out 1, 2, 3 and so on, keeping 0 free as "no session".
            d.sessionId = nextSessionId++;
            SESSIONS.put(d.sessionId, session);
        }
        DEPLOYMENTS.add(d);

        // ===== 播报 =====
        if (mode == Payload.SWARM) {
            // Each configured voice index picks a clip. Any index without a branch, including 6,
            // plays a plain vanilla sound instead.
            int voice = SwarmConfig.ANNOUNCE_VOICE.get();
            if (voice == 0) {
                level.m_6263_(null, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_,
                        ModContent.ANNOUNCE_EN.get(), SoundSource.MASTER, 12.0F, 1.0F);
            } else if (voice == 1) {
                level.m_6263_(null, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_,
                        ModContent.ANNOUNCE_ZH.get(), SoundSource.MASTER, 12.0F, 1.0F);
            } else if (voice == 2) {
                level.m_6263_(null, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_,
                        ModContent.ANNOUNCE_CUTE.get(), SoundSource.MASTER, 12.0F, 1.0F);
            } else if (voice == 3) {
                level.m_6263_(null, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_,
                        ModContent.ANNOUNCE_COOL.get(), SoundSource.MASTER, 12.0F, 1.0F);
            } else if (voice == 4) {
                level.m_6263_(null, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_,
                        ModContent.ANNOUNCE_POET.get(), SoundSource.MASTER, 12.0F, 1.0F);
            } else if (voice == 5) {
                level.m_6263_(null, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_,
                        ModContent.ANNOUNCE_EN_F.get(), SoundSource.MASTER, 12.0F, 1.0F);
            } else if (voice == 7) {
                level.m_6263_(null, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_,
                        ModContent.ANNOUNCE_DIDA.get(), SoundSource.MASTER, 12.0F, 1.0F);
            } else {
                level.m_6263_(null, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_,
                        SoundEvents.f_11668_,
                        SoundSource.PLAYERS, 4.0F, 0.8F);
            }
            // Only voices 0 and 5 use the English prefix. Any other index, including unmatched
            // ones, gets the Chinese prefix.
            String prefixKey = (voice == 0 || voice == 5)
                    ? "swarm_drones.subtitle.prefix_en" : "swarm_drones.subtitle.prefix_zh";
            // Voices without a case, such as 0, 6 and out-of-range values, map to the English
            // announce subtitle, but 6 is filtered out below.
            String subKey = switch (voice) {
                case 1 -> "swarm_drones.subtitle.announce_zh";
                case 2 -> "swarm_drones.subtitle.announce_cute";
                case 3 -> "swarm_drones.subtitle.announce_cool";
                case 4 -> "swarm_drones.subtitle.announce_poet";
                case 5 -> "swarm_drones.subtitle.announce_en_f";
                case 7 -> "swarm_drones.subtitle.announce_dida";
                default -> "swarm_drones.subtitle.announce_en";
            };
            if (voice != 6) {   // 6：不发字幕
                NetworkHandler.sendSubtitle(player, prefixKey, subKey, 80);
            }
            // The broadcast reaches every player inside a 96-block cube around the anchor (see
            // broadcastNear).
            broadcastNear(level, anchor, Component.m_237113_("【蜂群空袭】" + player.m_6302_() + " 呼叫了蜂群空袭！")
                    .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD));
            sendChat(player, Component.m_237113_("【蜂群无人机】蜂群正在进场，3 秒后开始投放…")
                    .m_130940_(ChatFormatting.GOLD));
            sendChat(player, Component.m_237113_("当前配置：").m_130940_(ChatFormatting.GRAY)
                    .m_7220_(stats.summary().m_6881_().m_130940_(ChatFormatting.AQUA)));
            if (!player.m_150110_().f_35937_) {
                sendChat(player, Component.m_237113_("释放后进入冷却充能：" + SwarmConfig.COOLDOWN_SECONDS.get() + " 秒")
                        .m_130940_(ChatFormatting.GREEN));
            }
        } else {
            sendChat(player, Component.m_237113_("【核打击】核打击已确认，落点已标定，3 秒后进入投弹程序…")
                    .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD));
            if (!player.m_150110_().f_35937_) {
                sendChat(player, Component.m_237113_("释放后进入冷却充能：" + SwarmConfig.COOLDOWN_SECONDS.get() + " 秒")
                        .m_130940_(ChatFormatting.GREEN));
            }
        }
        level.m_6263_(player, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_,
                SoundEvents.f_12275_, SoundSource.PLAYERS, 2.0F, 1.1F);
        level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.2D, player.m_20189_(),
                25, 0.3D, 0.4D, 0.3D, 0.02D);

        // Number 3 is announced now. onServerTickEnd then catches 2 and 1 as their ticks arrive.
        announceCount(level, anchor, 3, mode);
    }

    public static void onServerTickEnd(MinecraftServer server) {
        if (server == null) {
            return;
        }
        tickCounter++;

        Iterator<Deployment> it = DEPLOYMENTS.iterator();
        while (it.hasNext()) {
            Deployment d = it.next();

            // If the deployment's level is no longer the one the server holds for that key, the
            // deployment is dropped and its entity and chunks are released.
            if (server.m_129880_(d.level.m_46472_()) != d.level) {
                releaseNukeResources(d);
                it.remove();
                continue;
            }
            long gt = d.level.m_46467_();

            // Announces number n once gt reaches releaseAt - n*20. It is a loop so that skipped
            // ticks are caught up. Example: releaseAt 1060 gives 2 at 1020 and 1 at 1040.
            while (d.nextCount > 0 && gt >= d.releaseAt - d.nextCount * 20L) {
                announceCount(d.level, d.anchor, d.nextCount, d.payload);
                d.nextCount--;
            }

            // One-time switch into the release phase. It seeds the first swarm batch to fire on
            // this same tick.
            if (!d.released && gt >= d.releaseAt) {
                d.released = true;
                d.releaseBase = gt;
                d.nextDropAt = gt;
                if (d.payload == Payload.NUKE) {
                    announceNukeStart(d);
                } else {
                    announceStreamStart(d);
                }
            }

            // Nukes are ticked every tick, and tickNukeDeployment returns early after detonation.
            // Swarm streams stop once every drone is placed.
            if (d.released) {
                if (d.payload == Payload.NUKE) {
                    tickNukeDeployment(d, gt);
                } else if (!d.streamDone) {
                    tickReleaseStream(d, gt);
                }
            }

            // finishAt of 0 never expires. Nukes expire on time alone, while swarms must also have
            // finished their stream.
            boolean expired = d.finishAt > 0L && gt > d.finishAt;
            // 到期回收：蜂群部署须等释放流结束（streamDone）才回收，其他载荷到期即回收
            if (expired && (d.payload != Payload.SWARM || d.streamDone)) {
                releaseNukeResources(d);
                it.remove();
                continue;
            }
            // 安全网：蜂群释放开始 1200 刻后仍未收尾则强制回收
            if (d.payload == Payload.SWARM && d.releaseAt > 0L && gt > d.releaseAt + 1200L) {
                LOGGER.warn("[swarm_drones] 蜂群释放流 1200 刻仍未结束（已放 {}/{}），强制回收记录 {}",
                        d.releasedCount, d.stats.droneCount() + SwarmConfig.AMBIENT_DRONES.get(), d.owner);
                releaseNukeResources(d);
                it.remove();
            }
        }

        // 弹坑任务队列
        NukeCraterJob.tick(server);

        // 核爆后续处理
        NukeStrike.tick(server);

        // Cooldown completion is only reported for online players. Offline entries stay until the
        // player is back, and each player is measured against their own level's time.
        if (tickCounter % 20L == 0L) {
            Iterator<Map.Entry<UUID, Long>> cit = COOLDOWNS.entrySet().iterator();
            while (cit.hasNext()) {
                Map.Entry<UUID, Long> entry = cit.next();
                ServerPlayer p = server.m_6846_().m_11259_(entry.getKey());
                if (p == null) {
                    continue;
                }
                long remaining = entry.getValue() - p.m_9236_().m_46467_();
                if (remaining <= 0L) {
                    cit.remove();
                    sendChat(p, Component.m_237113_("冷却完成，蜂群无人机已就绪！")
                            .m_130944_(ChatFormatting.GREEN, ChatFormatting.BOLD));
                    p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                            SoundEvents.f_12216_.m_203334_(), SoundSource.PLAYERS, 2.0F, 1.8F);
                }
            }

            // Session age and claim pruning use the time of the level returned by
            // server.m_129783_(), whichever level the drones are in.
            long now = server.m_129783_().m_46467_();
            TargetClaims.prune(now);
            // 会话超龄：回收其全部无人机并关闭血条
            Iterator<Map.Entry<Long, SwarmSession>> sit = SESSIONS.entrySet().iterator();
            while (sit.hasNext()) {
                Map.Entry<Long, SwarmSession> e = sit.next();
                SwarmSession s = e.getValue();
                // Maximum session age is DRONE_LIFETIME seconds plus 200 ticks. Example: 120 s
                // gives 2600 ticks, after which every drone with that session id in every level is
                // removed.
                if (now - s.createdAt > (long) SwarmConfig.DRONE_LIFETIME.get() * 20L + 200L) {
                    long sid = e.getKey();
                    for (ServerLevel sl : server.m_129785_()) {
                        // A box covering all coordinates, so drones anywhere in the level match
                        // the session filter.
                        AABB whole = new AABB(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE,
                                Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
                        for (SwarmDroneEntity dr : sl.m_6443_(SwarmDroneEntity.class, whole,
                                dr -> dr.getSessionId() == sid)) {
                            dr.poofAndDie(sl);
                        }
                    }
                    if (s.bossBar != null) s.bossBar.m_7706_();
                    sit.remove();
                }
            }
        }

        // 每 10 tick 扫描全部维度的无人机：回收孤立无人机，并为攻击无人机所在区块维持强加载
        if (tickCounter % 10L == 0L) {
            long alive = 0L;
            int attackN = 0;
            boolean engaged = false;
            Vec3 firstAnchor = null;
            Set<Integer> presentAttackIds = new HashSet<>();
            for (ServerLevel sl : server.m_129785_()) {
                List<SwarmDroneEntity> drones = sl.m_45976_(SwarmDroneEntity.class,
                        AABB.m_165882_(new Vec3(0, 0, 0),
                                30_000_000, 30_000_000, 30_000_000));
                for (SwarmDroneEntity d : drones) {
                    // 所属会话已结束的无人机直接回收
                    long sid = d.getSessionId();
                    // A drone whose session id is above 0 but no longer in SESSIONS is removed.
                    // Drones with id 0 are left alone.
                    if (sid > 0L && !SESSIONS.containsKey(sid)) {
                        d.poofAndDie(sl);
                        continue;
                    }
                    alive++;
                    if (firstAnchor == null) {
                        firstAnchor = d.m_20182_();
                    }
                    // Only attack-role drones get force-loaded chunks and count toward the
                    // presentAttackIds list.
                    if (d.isAttackRole()) {
                        attackN++;
                        if (d.isEngaged()) {
                            engaged = true;
                        }
                        // 强加载攻击无人机所在区块；区块或维度变化时释放旧区块
                        ChunkPos cp = new ChunkPos(d.m_20183_());
                        Integer id = d.m_19879_();
                        ForcedChunk old = FORCED_DRONE_CHUNKS.put(id, new ForcedChunk(cp, sl.m_46472_()));
                        // Chunks are changed only when the drone is new or has moved chunk or
                        // dimension. The old chunk stays forced if another tracked drone maps to
                        // the same chunk.
                        if (old == null || !old.pos().equals(cp) || !old.dim().equals(sl.m_46472_())) {
                            if (old != null) {
                                ServerLevel prev = server.m_129880_(old.dim());
                                if (prev != null && !chunkUsedByOther(id, old)) {
                                    prev.m_8602_(old.pos().f_45578_, old.pos().f_45579_, false);
                                }
                            }
                            sl.m_8602_(cp.f_45578_, cp.f_45579_, true);
                        }
                        presentAttackIds.add(id);
                    }
                }
            }

            // 释放已不存在的攻击无人机的强加载区块
            FORCED_DRONE_CHUNKS.entrySet().removeIf(entry -> {
                if (presentAttackIds.contains(entry.getKey())) {
                    return false;
                }
                ForcedChunk previous = entry.getValue();
                ServerLevel previousLevel = server.m_129880_(previous.dim());
                if (previousLevel != null && !chunkUsedByOther(entry.getKey(), previous)) {
                    previousLevel.m_8602_(previous.pos().f_45578_, previous.pos().f_45579_, false);
                }
                return true;
            });
            anyDroneAlive = alive > 0L;
            if (firstAnchor != null) {
                lastDroneAnchor = firstAnchor;
            }
        }
    }

    /**
     * Restores the in-memory cooldown after login, but only if the stored ready tick is still
     * ahead of the player's level time. Past values are ignored.
     */
    public static void onLogin(Player player) {
        if (!(player instanceof ServerPlayer sp)) {
            return;
        }
        CompoundTag nbt = sp.getPersistentData();
        if (nbt.m_128441_(TAG_READY_AT)) {
            long readyAt = nbt.m_128454_(TAG_READY_AT);
            if (readyAt > sp.m_9236_().m_46467_()) {
                COOLDOWNS.put(sp.m_20148_(), readyAt);
            }
        }
    }

    /** 清空全部进行中状态，避免残留引用。 */
    public static void clearAll() {
        // Goes through releaseNukeResources so forced target chunks and bomb entities are released
        // before the list is emptied. Boss bars are then removed from their players.
        for (Deployment d : DEPLOYMENTS) {
            releaseNukeResources(d);
        }
        DEPLOYMENTS.clear();
        NukeCraterJob.clear();
        NukeStrike.clear();
        COOLDOWNS.clear();
        for (SwarmSession s : SESSIONS.values()) {
            if (s.bossBar != null) s.bossBar.m_7706_();
        }
        SESSIONS.clear();
    }

    /** 攻击无人机死亡 → 该波血条与进度更新；归零时移除 */
    public static void onAttackDroneGone(long sessionId) {
        // Unknown or already closed ids are ignored. At 0 the session is removed, so the next
        // 10-tick scan also removes any drones still carrying that id. Example: 5 of 20 left gives
        // progress 0.25.
        SwarmSession s = SESSIONS.get(sessionId);
        if (s == null) {
            return;
        }
        if (--s.remainingAttack <= 0) {
            if (s.bossBar != null) s.bossBar.m_7706_();
            SESSIONS.remove(sessionId);
        } else if (s.bossBar != null) {
            s.bossBar.m_6456_(bossBarTitle(s.remainingAttack));
            s.bossBar.m_142711_((float) s.remainingAttack / Math.max(s.totalAttack, 1));
        }
    }

    /** 玩家受击 → 若攻击者属白名单，写入全局仇恨链 */
    public static void onPlayerHurt(ServerPlayer player, LivingEntity attacker) {
        // Only targets allowed by config set the shared target, for 1200 ticks. Attack drones
        // within 1024 blocks of the player's box in the same level are redirected, then idle
        // drones are woken.
        if (SwarmConfig.isAllowedTarget(attacker)) {
            rescueTargetId = attacker.m_19879_();
            rescueExpireAt = player.m_9236_().m_46467_() + 20 * 60;
            // 附近攻击无人机转而救援，并唤醒待命无人机
            if (player.m_9236_() instanceof ServerLevel sl) {
                for (SwarmDroneEntity drone : sl.m_45976_(SwarmDroneEntity.class,
                        player.m_20191_().m_82400_(1024.0D))) {
                    if (drone.isAttackRole()) {
                        drone.forceRescue(attacker);
                    }
                }
                activateAmbush(sl, player);
            }
        }
    }

    /** 当前仇恨链目标 id，无或已过期返回 -1 */
    public static int getRescueTarget(ServerLevel level) {
        // Expiry is applied lazily on read, so an expired id is cleared by the first level that
        // asks after its time passes rescueExpireAt.
        if (rescueTargetId < 0) {
            return -1;
        }
        if (level.m_46467_() > rescueExpireAt) {
            rescueTargetId = -1;
            return -1;
        }
        return rescueTargetId;
    }

    /** 玩家出手攻击实体 → 若该实体属白名单，写入仇恨链。 */
    public static void onPlayerAttack(ServerPlayer player, LivingEntity target) {
        // Same flow as onPlayerHurt, but triggered by the entity the player hit, with the same
        // 1200-tick window and 1024-block radius.
        if (SwarmConfig.isAllowedTarget(target)) {
            rescueTargetId = target.m_19879_();
            rescueExpireAt = player.m_9236_().m_46467_() + 20L * 60L;
            // 附近攻击无人机转而攻击该目标，并唤醒待命无人机
            if (player.m_9236_() instanceof ServerLevel sl) {
                for (SwarmDroneEntity drone : sl.m_45976_(SwarmDroneEntity.class,
                        player.m_20191_().m_82400_(1024.0D))) {
                    if (drone.isAttackRole()) {
                        drone.forceRescue(target);
                    }
                }
                activateAmbush(sl, player);
            }
        }
    }

    private static Component bossBarTitle(int remaining) {
        return Component.m_237113_("蜂群无人机 ✈ " + remaining)
                .m_130944_(ChatFormatting.GREEN, ChatFormatting.BOLD);
    }

    /** 会话是否已结束 */
    public static boolean isSessionFinished(long sessionId) {
        // Also returns true for ids that never existed, including 0.
        return !SESSIONS.containsKey(sessionId);
    }

    private static boolean isReady(ServerPlayer player) {
        // On a cache miss, the value falls back to persistent data and is cached only if still in
        // the future. With no stored key the player counts as ready.
        Long readyAt = COOLDOWNS.get(player.m_20148_());
        if (readyAt == null) {
            CompoundTag nbt = player.getPersistentData();
            if (!nbt.m_128441_(TAG_READY_AT)) {
                return true;
            }
            readyAt = nbt.m_128454_(TAG_READY_AT);
            if (readyAt > player.m_9236_().m_46467_()) {
                COOLDOWNS.put(player.m_20148_(), readyAt);
            }
        }
        return player.m_9236_().m_46467_() >= readyAt;
    }

    private static long remainingCooldownTicks(ServerPlayer player) {
        // Same lookup as isReady without caching. With no record the value is treated as 0, so the
        // result is clamped to 0.
        Long readyAt = COOLDOWNS.get(player.m_20148_());
        if (readyAt == null) {
            CompoundTag nbt = player.getPersistentData();
            readyAt = nbt.m_128441_(TAG_READY_AT) ? nbt.m_128454_(TAG_READY_AT) : 0L;
        }
        return Math.max(0L, readyAt - player.m_9236_().m_46467_());
    }

    private static boolean hasActiveDeployment(UUID uuid) {
        // Only unreleased deployments count, so once a nuke is released its owner is no longer
        // blocked by this check.
        for (Deployment d : DEPLOYMENTS) {
            if (!d.released && d.owner.equals(uuid)) {
                return true;
            }
        }
        return false;
    }

    private static void announceCount(ServerLevel level, Vec3 anchor, int second, Payload payload) {
        // Pitch rises as the count falls: 3 gives 0.8, 2 gives 0.98 and 1 gives 1.16. When thunder
        // is enabled, it plays 60 blocks above the anchor on 2 and 1.
        level.m_6263_(null, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_,
                SoundEvents.f_12216_.m_203334_(), SoundSource.PLAYERS, 1.2F, 0.8F + (3 - second) * 0.18F);
        if (second <= 2 && SwarmConfig.ENABLE_THUNDER.get()) {
            level.m_6263_(null, anchor.f_82479_, anchor.f_82480_ + 60.0D, anchor.f_82481_,
                    SoundEvents.f_12090_, SoundSource.HOSTILE, 6.0F, 0.38F);
        }
        if (payload == Payload.NUKE) {
            broadcastNear(level, anchor, Component.m_237110_("swarm_drones.nuke.countdown",
                            Component.m_237113_(String.valueOf(second)))
                    .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD));
        } else {
            broadcastNear(level, anchor, Component.m_237113_("【蜂群无人机】投放倒数 " + second + " …")
                    .m_130940_(ChatFormatting.GOLD));
        }
    }

    private static void announceStreamStart(Deployment d) {
        // The release sound plays at the carrier's belly, or 50 above the anchor if the carrier is
        // gone. Shake strength falls linearly with distance: at 100 blocks the strength is 0.45 *
        // 0.5 = 0.225, and it is 0 at 200 blocks.
        ServerLevel level = d.level;
        Vec3 belly = carrierBelly(level, d);
        Vec3 at = belly != null ? belly : d.anchor.m_82520_(0.0, 50.0, 0.0);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_11692_, SoundSource.PLAYERS, 8.0F * SwarmConfig.carrierVolume(), 0.8F);
        // 200 格内玩家按距离衰减震屏
        for (ServerPlayer p : level.m_6907_()) {
            double dist = Math.sqrt(p.m_20275_(at.f_82479_, at.f_82480_, at.f_82481_));
            if (dist < 200.0) {
                float falloff = (float) Mth.m_14008_(1.0 - dist / 200.0, 0.0, 1.0);
                NetworkHandler.sendShake(p, 0.45F * falloff);
            }
        }
        // The second sound follows the carrier's own position when it still exists, otherwise the
        // anchor.
        Vec3 growPos = d.anchor;
        Entity carrierEntity = level.m_6815_(d.carrierId);
        if (carrierEntity != null) growPos = carrierEntity.m_20182_();
        level.m_6263_(null, growPos.f_82479_, growPos.f_82480_, growPos.f_82481_,
                ModContent.SWARM_GROW.get(), SoundSource.HOSTILE, 6.0F * SwarmConfig.droneVolume(), 1.0F);
        broadcastNear(level, d.anchor, Component.m_237113_("【蜂群无人机】蜂群开始投放！").m_130940_(ChatFormatting.RED));
        // The owner is looked up by UUID, and offline owners are skipped.
        ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(d.owner);
        if (owner != null) {
            sendChat(owner, Component.m_237113_("蜂群正在投放，将自动锁定目标。")
                    .m_130940_(ChatFormatting.GREEN));
        }
    }

    /** 核打击落点：先看准心所指方块，无则取视线前方后备距离；再保证不小于最近距离，最后贴地。 */
    private static Vec3 pickNukeTarget(ServerLevel level, ServerPlayer player) {
        // All range adjustments are horizontal. Only the final Y comes from the surface heightmap
        // at the chosen X and Z.
        int maxRange = SwarmConfig.nukeMaxRange();
        int minRange = SwarmConfig.nukeMinRange();
        Vec3 look = player.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (flat.m_82556_() < 1.0E-4D) {
            flat = new Vec3(0.0D, 0.0D, 1.0D);
        }
        flat = flat.m_82541_();

        double x;
        double z;
        // Block hits are checked up to maxRange. A hit on a side face is pushed one block outward
        // along that face's normal, so the target leaves the wall, while a top-face hit is used as
        // is.
        HitResult hit = player.m_19907_(maxRange, 0.0F, false);
        if (hit instanceof BlockHitResult blockHit && hit.m_6662_() == HitResult.Type.BLOCK) {
            Vec3 at = blockHit.m_82450_();
            Direction dir = blockHit.m_82434_();
            if (dir == Direction.UP) {
                x = at.f_82479_;
                z = at.f_82481_;
            } else {
                x = at.f_82479_ + dir.m_122429_();
                z = at.f_82481_ + dir.m_122431_();
            }
        } else {
            // On a miss, the point is placed nukeFallbackRange blocks ahead along the flattened
            // look direction.
            Vec3 fallback = player.m_20182_().m_82549_(flat.m_82490_(SwarmConfig.nukeFallbackRange()));
            x = fallback.f_82479_;
            z = fallback.f_82481_;
        }

        Vec3 origin = player.m_20182_();
        double dx = x - origin.f_82479_;
        double dz = z - origin.f_82481_;
        double distSq = dx * dx + dz * dz;
        double min = minRange;
        // Targets closer than minRange are pushed out to exactly minRange along their bearing.
        // Example: min 32 with a hit 10 blocks east moves the target to 32 east. A zero distance
        // uses the look direction instead.
        if (distSq < min * min) {
            if (distSq < 1.0E-6D) {
                x = origin.f_82479_ + flat.f_82479_ * min;
                z = origin.f_82481_ + flat.f_82481_ * min;
            } else {
                double dist = Math.sqrt(distSq);
                x = origin.f_82479_ + (dx / dist) * min;
                z = origin.f_82481_ + (dz / dist) * min;
            }
        }

        // Y is snapped to the top of the motion-blocking heightmap, and this Y becomes both the
        // bomb's ground height and the blast height.
        int groundY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, Mth.m_14107_(x), Mth.m_14107_(z));
        return new Vec3(x, groundY, z);
    }

    private static void announceNukeStart(Deployment d) {
        // Runs once at release. It plays the siren unless preplayed or over budget, subtitles the
        // caller, shakes players within 256 blocks and schedules a second siren attempt 80 ticks
        // after release.
        ServerLevel level = d.level;
        long gt = level.m_46467_();
        Vec3 at = d.target;

        // 未提前播过时播放防空警报（受音效预算限制）
        if (SwarmConfig.NUKE_SIREN_ENABLED.get() && SoundBudget.canPlayNukeSiren(gt) && !d.sirenPreplayed) {
            playNukeSiren(level, at);
        }

        // 给呼叫者发送核打击字幕
        ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(d.owner);
        if (owner != null) {
            int voice = SwarmConfig.ANNOUNCE_VOICE.get();
            String prefixKey = (voice == 0 || voice == 5) ? "swarm_drones.subtitle.prefix_en" : "swarm_drones.subtitle.prefix_zh";
            NetworkHandler.sendSubtitle(owner, prefixKey, "swarm_drones.subtitle.nuke_incoming", 80);
        }

        broadcastNear(level, at, Component.m_237113_("【核打击】核打击已授权，全员隐蔽！")
                .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD));

        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_20238_(at) < 256.0 * 256.0) {
                NetworkHandler.sendShake(p, 0.8F);
            }
        }
        d.nukeDropAt = d.releaseAt + 80L;
    }

    /** 向范围内玩家逐个发送核打击防空警报音。 */
    public static void playNukeSiren(ServerLevel level, Vec3 at) {
        // Volume scales with the config factor, and 0 or less skips everything. Packets go
        // straight to players within 320 blocks of the target.
        float volume = 12.0F * SwarmConfig.nukeAudioVolume();
        if (volume <= 0.0F) return;
        double rangeSq = 320.0 * 320.0;  // 只发给 320 格内的玩家
        Holder<SoundEvent> siren = Holder.m_205709_(ModContent.NUKE_SIREN.get());
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_20238_(at) > rangeSq) continue;
            p.f_8906_.m_9829_(new ClientboundSoundPacket(
                    siren, SoundSource.MASTER, at.f_82479_, at.f_82480_, at.f_82481_, volume, 1.0F,
                    level.f_46441_.m_188505_()));
        }
    }

    private static void tickNukeDeployment(Deployment d, long gt) {
        // Phase 0 waits for the carrier, phase 1 animates the fall and fuse, and phase 2 does
        // nothing.
        if (d.nukePhase == 2) {
            return;
        }
        if (d.nukePhase == 0) {
            // 到投弹时刻补播未提前播过的防空警报
            if (d.nukeDropAt > 0 && gt >= d.nukeDropAt) {
                d.nukeDropAt = 0L;
                if (SwarmConfig.NUKE_SIREN_ENABLED.get() && SoundBudget.canPlayNukeSiren(gt) && !d.sirenPreplayed) {
                    playNukeSiren(d.level, d.target);
                }
            }
            // 载机到达落点水平 40 格内，或释放后超时兜底，即投弹
            Entity carrier = d.level.m_6815_(d.carrierId);
            // The bomb drops when the live carrier is within 40 blocks horizontally of the target
            // (Y ignored), or 120 ticks after release regardless.
            boolean arrived = carrier instanceof DroneCarrierEntity c
                    && c.m_6084_() && c.m_20275_(d.target.f_82479_, c.m_20186_(), d.target.f_82481_) < 40.0 * 40.0;
            if (arrived || gt >= d.releaseAt + 120L) {
                dropNukeBomb(d, gt);
            }
            return;
        }

        // Progress is elapsed ticks over the fall duration, clamped to 0..1. Example: 8 s gives
        // 160 ticks, and at k = 80, p = 0.5. Height and horizontal offset then follow separate
        // NukeBallistics curves.
        int fallTicks = Math.max(1, SwarmConfig.NUKE_FALL_SECONDS.get() * 20);
        long k = gt - d.bombTick0;
        double p = Mth.m_14008_((double) k / fallTicks, 0.0, 1.0);
        d.bombY = d.bombFromY - (d.bombFromY - d.bombGroundY) * NukeBallistics.verticalFraction(p);
        if (p >= 1.0) {
            // 落体结束：水平位置直接对齐落点
            d.bombX = d.target.f_82479_;
            d.bombZ = d.target.f_82481_;
        } else {
            double s = NukeBallistics.horizontalFraction(p);
            d.bombX = d.bombReleaseX + d.bombTravelX * s;
            d.bombZ = d.bombReleaseZ + d.bombTravelZ * s;
        }

        // Curve slopes divided by fallTicks give per-tick velocity components. The attitude is
        // derived from these and the carrier heading.
        double sh = NukeBallistics.horizontalDerivative(p) / fallTicks;
        double sv = NukeBallistics.verticalDerivative(p) / fallTicks;
        NukeBallistics.Attitude attitude = NukeBallistics.attitude(
                d.bombTravelX * sh, -(d.bombFromY - d.bombGroundY) * sv, d.bombTravelZ * sh, d.runDirX, d.runDirZ);

        syncNukeVisual(d, p, attitude);

        // 下坠烟尾粒子，末段更密
        boolean late = p >= 0.7;
        long interval = late ? 3L : 10L;
        if (k >= 0 && k % interval == 0) {
            int count = late ? 5 : 2;
            d.level.m_8767_(ParticleTypes.f_123810_, d.bombX, d.bombY, d.bombZ, count, 0.05, 0.15, 0.05, 0.0);
            if (late) {
                d.level.m_8767_(ParticleTypes.f_123744_, d.bombX, d.bombY - 0.2, d.bombZ, count, 0.08, 0.1, 0.08, 0.0);
            }
        }

        // 触地（或跌出世界底部）后 6 刻引爆
        if (d.fuseAt < 0 && (d.bombY <= d.bombGroundY + 0.5 || d.bombY < d.level.m_141937_())) {
            d.bombY = d.bombGroundY;
            d.fuseAt = gt + 6L;
        }
        if (d.fuseAt > 0 && gt >= d.fuseAt) {
            detonate(d, gt);
        }
    }

    /** 从载机腹舱释放核弹：确定释放点与落体参数，生成弹体实体并下发落点标记。 */
    private static void dropNukeBomb(Deployment d, long gt) {
        // Heading comes from the live carrier's view vector, else the stored run direction,
        // normalised on the horizontal plane. If both are degenerate, +Z is used.
        ServerLevel level = d.level;
        Vec3 belly = carrierBelly(level, d);
        Entity carrier = level.m_6815_(d.carrierId);
        Vec3 forward = carrier instanceof DroneCarrierEntity c && c.m_6084_()
                ? c.m_20156_() : new Vec3(d.runDirX, 0.0, d.runDirZ);
        double hLen = Math.sqrt(forward.f_82479_ * forward.f_82479_ + forward.f_82481_ * forward.f_82481_);
        double hx = hLen > 1.0E-6 ? forward.f_82479_ / hLen : d.runDirX;
        double hz = hLen > 1.0E-6 ? forward.f_82481_ / hLen : d.runDirZ;
        if (hx * hx + hz * hz < 1.0E-6) {
            hx = 0.0;
            hz = 1.0;
        }

        // 释放高度至少高出落点 8 格；腹舱在落点前方足够远时从腹舱释放，否则从落点后方固定距离释放
        double fromY = Math.max(belly != null ? belly.f_82480_ : d.target.f_82480_ + CARRIER_ALTITUDE - 3.0,
                d.target.f_82480_ + 8.0);
        // The lead is the belly-to-target offset projected on the heading. The belly is used only
        // if the target is at least 8 blocks ahead. Example: belly 30 behind gives release at the
        // belly, while a belly past the target gives a negative lead and release 48 behind.
        double lead = belly != null
                ? (d.target.f_82479_ - belly.f_82479_) * hx + (d.target.f_82481_ - belly.f_82481_) * hz : 0.0;
        boolean usableBelly = belly != null && lead >= NUKE_MIN_LEAD;
        double releaseX = usableBelly ? belly.f_82479_ : d.target.f_82479_ - hx * NUKE_FALLBACK_LEAD;
        double releaseZ = usableBelly ? belly.f_82481_ : d.target.f_82481_ - hz * NUKE_FALLBACK_LEAD;
        d.bombReleaseX = releaseX;
        d.bombReleaseZ = releaseZ;
        d.bombTravelX = d.target.f_82479_ - releaseX;
        d.bombTravelZ = d.target.f_82481_ - releaseZ;
        d.bombX = releaseX;
        d.bombZ = releaseZ;
        d.bombFromY = fromY;
        // Ground Y is the target's heightmap Y, so the fall curve ends on the surface picked in
        // pickNukeTarget.
        d.bombGroundY = d.target.f_82480_;
        d.bombY = fromY;
        d.bombTick0 = gt;
        d.nukePhase = 1;
        d.nukeDropAt = 0L;

        // The display entity starts at the release point with progress 0. syncNukeVisual then
        // moves it every tick.
        NukeBombEntity bomb = new NukeBombEntity(ModContent.NUKE_BOMB.get(), level);
        bomb.m_6034_(d.bombX, d.bombY, d.bombZ);
        bomb.setProgress(0.0f);
        level.m_7967_(bomb);
        d.nukeEntity = bomb;

        // The dive pitch and duration are computed once per deployment, and the sound only plays
        // if enabled with a positive volume.
        if (!d.divePlayed) {
            d.divePlayed = true;
            d.fallTicks = Math.max(1, SwarmConfig.NUKE_FALL_SECONDS.get() * 20);
            d.divePitch = NukeAudio.computePitch(d.fallTicks);
            if (SwarmConfig.nukeDiveEnabled() && SwarmConfig.nukeAudioVolume() > 0.0F) {
                NukeAudio.playDiveOnce(level, d.bombX, d.bombY, d.bombZ,
                        12.0F * SwarmConfig.nukeAudioVolume(), d.divePitch);
            }
        }

        // 向 256 格内玩家下发落点标记与下落时长
        int fallTicks = Math.max(1, SwarmConfig.NUKE_FALL_SECONDS.get() * 20);
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_20238_(d.target) <= 256.0 * 256.0) {
                NetworkHandler.sendNukeMark(p, d.target.f_82479_, d.target.f_82480_, d.target.f_82481_, fallTicks);
            }
        }
        broadcastNear(level, d.target,
                Component.m_237110_("swarm_drones.nuke.drop_chat", SwarmConfig.NUKE_FALL_SECONDS.get())
                        .m_130940_(ChatFormatting.RED));
        LOGGER.info("[swarm_drones] 核弹投放：腹舱释放点 ({}, {}, {})，落点 ({}, {}, {})，水平提前量 {} 格",
                d.bombReleaseX, fromY, d.bombReleaseZ, d.target.f_82479_, d.target.f_82480_, d.target.f_82481_,
                Math.round(Math.sqrt(d.bombTravelX * d.bombTravelX + d.bombTravelZ * d.bombTravelZ)));
    }

    /** 同步弹体实体的位置、进度与姿态；实体失效或不在本维度时重建。 */
    private static void syncNukeVisual(Deployment d, double p, NukeBallistics.Attitude attitude) {
        // The existing entity is reused while alive and in the deployment's level. Otherwise a
        // fresh one is spawned with the current state, which restores the visual after the entity
        // is lost.
        ServerLevel level = d.level;
        float progress = (float) Mth.m_14008_(p, 0.0, 1.0);
        if (d.nukeEntity != null && d.nukeEntity.m_6084_() && d.nukeEntity.m_9236_() == level) {
            d.nukeEntity.m_6034_(d.bombX, d.bombY, d.bombZ);
            d.nukeEntity.setProgress(progress);
            d.nukeEntity.setAttitude(attitude.yaw, attitude.tilt);
            return;
        }
        NukeBombEntity bomb = new NukeBombEntity(ModContent.NUKE_BOMB.get(), level);
        bomb.m_6034_(d.bombX, d.bombY, d.bombZ);
        bomb.setProgress(progress);
        bomb.setAttitude(attitude.yaw, attitude.tilt);
        level.m_7967_(bomb);
        d.nukeEntity = bomb;
    }

    private static void discardNukeEntity(Deployment d) {
        // Removes the display entity and clears the reference, so repeated calls do nothing.
        if (d.nukeEntity != null) {
            d.nukeEntity.m_146870_();
            d.nukeEntity = null;
        }
    }

    private static void detonate(Deployment d, long gt) {
        // 引爆时立即移除弹体实体
        discardNukeEntity(d);
        if (d.nukeDetonated) return;  // 幂等：已引爆则不重复起爆
        d.nukePhase = 2;
        d.nukeDetonated = true;
        // The blast is centred on the target X and Z at ground Y, with the carrier passed as
        // source if it still resolves. The kill count returned is only logged.
        Vec3 at = new Vec3(d.target.f_82479_, d.bombGroundY, d.target.f_82481_);
        Entity source = d.level.m_6815_(d.carrierId);
        d.nukeKills = NukeStrike.detonate(d.level, at, d.owner, source);
        LOGGER.info("[swarm_drones] 核爆心 ({}, {}, {})：击杀 {}，地形破坏={}",
                d.target.f_82479_, d.bombGroundY, d.target.f_82481_, d.nukeKills, SwarmConfig.nukeTerrainDamage());

        // 仅听觉范围内玩家收到引爆消息
        double hear = NukeStrike.hearRange();
        // Only players within NukeStrike's hearing range, compared by squared distance, get the
        // detonation message.
        for (ServerPlayer sp : d.level.m_6907_()) {
            if (sp.m_20238_(at) <= hear * hear) {
                sendChat(sp, Component.m_237115_("swarm_drones.nuke.detonate_chat")
                        .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
            }
        }

        // The deployment stays 220 ticks after the blast before removal releases its chunk and
        // strike state.
        d.finishAt = gt + 220L;
    }

    /** 部署回收：移除核弹弹体，释放落点强加载区块；核打击部署还释放弹坑区块并清空击杀集。 */
    private static void releaseNukeResources(Deployment d) {
        // Called on every removal path, swarms included. For a swarm with no forced chunk it only
        // discards the (null) bomb entity. Exceptions while unforcing are swallowed so removal
        // always finishes.
        discardNukeEntity(d);
        boolean nuke = d.payload == Payload.NUKE || d.targetChunk != Long.MIN_VALUE;
        if (d.targetChunk != Long.MIN_VALUE) {
            ChunkPos cp = new ChunkPos(d.targetChunk);
            try { d.level.m_8602_(cp.f_45578_, cp.f_45579_, false); } catch (Exception ignored) {}
            d.targetChunk = Long.MIN_VALUE;
        }
        if (nuke) {
            NukeCraterJob.releaseChunks(d.level);
            NukeStrike.clearKillSet();
        }
    }

    private static void tickReleaseStream(Deployment d, long gt) {
        // Up to 4 drones every 2 ticks. Example: 40 attack + 20 ambient = 60 drones gives 15
        // batches over about 30 ticks.
        if (gt < d.nextDropAt) {
            return;
        }
        d.nextDropAt = gt + 2L;
        int batch = 4;
        while (batch-- > 0 && !d.streamDone) {
            dropOne(d, gt);
        }
    }

    private static void dropOne(Deployment d, long gt) {
        ServerLevel level = d.level;
        // Drones drop from the belly when the carrier lives, else at a random point within 20
        // blocks at 55 above the anchor. A belly more than 300 blocks away is replaced by a random
        // point within 30.
        Vec3 belly = carrierBelly(level, d);
        Vec3 dropPos = belly != null ? belly
                : d.anchor.m_82520_(level.f_46441_.m_188500_() * 40.0 - 20.0, 55.0,
                level.f_46441_.m_188500_() * 40.0 - 20.0);
        if (dropPos.m_82557_(d.anchor) > 300.0 * 300.0) {
            dropPos = d.anchor.m_82520_(level.f_46441_.m_188500_() * 60.0 - 30.0, 55.0,
                    level.f_46441_.m_188500_() * 60.0 - 30.0);
        }
        // 按比例交错：谁放得少让谁——一侧放完时剩余全走另一侧
        int attackCount = d.stats.droneCount();
        int ambientTotal = SwarmConfig.AMBIENT_DRONES.get();
        // Cross-multiplied ratio test: attack is chosen while attackPlaced/attackCount ≤
        // ambientPlaced/ambientTotal, computed in long arithmetic. Example with 20 and 10: A, Am,
        // A, A, Am and so on, about 2:1. When one side is exhausted the other takes the rest.
        boolean attack = d.attackPlaced < attackCount && d.ambientPlaced < ambientTotal
                ? (long) d.attackPlaced * ambientTotal <= (long) d.ambientPlaced * attackCount
                : d.attackPlaced < attackCount;
        SwarmDroneEntity drone = new SwarmDroneEntity(ModContent.SWARM_DRONE.get(), level);
        // Random jitter of ±2.5 blocks horizontally and -1..+1.5 vertically spreads the stream.
        drone.m_6034_(dropPos.f_82479_ + level.f_46441_.m_188500_() * 5.0 - 2.5,
                dropPos.f_82480_ + level.f_46441_.m_188500_() * 2.5 - 1.0,
                dropPos.f_82481_ + level.f_46441_.m_188500_() * 5.0 - 2.5);
        // Role 0 is attack and 1 is ambient. releasedCount serves as the drone's index within the
        // wave.
        drone.setup(attack ? 0 : 1, d.anchor, d.owner, d.releasedCount, d.sessionId, d.stats);
        // 沿载机当前航向弹出腹舱
        Entity carrierEntity = level.m_6815_(d.carrierId);
        if (carrierEntity instanceof DroneCarrierEntity carrier && carrier.m_6084_()) {
            // Drones are pushed out along the live carrier's facing. Without a carrier they simply
            // spawn in place.
            drone.startEgress(carrier.m_20156_(), 30);
        }
        level.m_7967_(drone);
        if (attack) d.attackPlaced++; else d.ambientPlaced++;
        d.releasedCount++;
        // 每 5 台：向呼叫者发送投放粒子，并在投放点播放音效
        if (d.releasedCount % 5 == 0) {
            ServerPlayer viewer = level.m_7654_().m_6846_().m_11259_(d.owner);
            if (viewer != null) {
                double fx = dropPos.f_82479_, fy = dropPos.f_82480_, fz = dropPos.f_82481_;
                level.m_8624_(viewer, ParticleTypes.f_123744_, true, fx, fy, fz, 8, 0.9, 0.4, 0.9, 0.06);
                level.m_8624_(viewer, ParticleTypes.f_123810_, true, fx, fy, fz, 12, 1.3, 0.6, 1.3, 0.03);
                level.m_8624_(viewer, ParticleTypes.f_123797_, true, fx, fy, fz, 6, 0.7, 0.4, 0.7, 0.12);
                level.m_6263_(null, fx, fy, fz, SoundEvents.f_11932_, SoundSource.PLAYERS, 1.6F, 1.4F);
            }
        }
        // 攻击与环境无人机全部放完后结束投放流并开始出击
        if (d.releasedCount >= attackCount + SwarmConfig.AMBIENT_DRONES.get()) {
            d.streamDone = true;
            beginHuntWave(level, d, gt);
            broadcastNear(level, d.anchor,
                    Component.m_237113_("【蜂群无人机】蜂群无人机已全部升空！打击圈覆盖以你为中心的 "
                            + d.stats.rangeChunks() + " 区块！").m_130940_(ChatFormatting.RED));
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(d.owner);
            if (owner != null) {
                sendChat(owner, Component.m_237113_("蜂群已全部升空，开始猎杀目标。")
                        .m_130940_(ChatFormatting.GREEN));
            }
        }
    }

    /** 投放流结束 → 为本会话的攻击无人机安排出击时刻。 */
    private static void beginHuntWave(ServerLevel level, Deployment d, long gt) {
        // Collects this session's attack drones within 512 blocks of the anchor. Drones outside
        // that box are not scheduled here.
        List<SwarmDroneEntity> drones = level.m_6443_(SwarmDroneEntity.class,
                new AABB(d.anchor, d.anchor).m_82400_(512.0),
                e -> e.isAttackRole() && e.getSessionId() == d.sessionId);
        // 伏击模式：不主动出击，等玩家交战时由 activateAmbush 唤醒
        if (d.stats.ambushStrike()) return;
        // Wave mode lets 2 drones go every 60 ticks. Example: index 5 is wave 2 and starts at gt +
        // 120.
        if (d.stats.waveStrike()) {
            // 分波出击：每 3 秒放行 2 架
            final long WAVE_TICKS = 60L;
            final int WAVE_SIZE = 2;
            int index = 0;
            for (SwarmDroneEntity drone : drones) {
                int wave = index / WAVE_SIZE;
                long at = gt + wave * WAVE_TICKS;
                drone.beginHunt(at);
                index++;
            }
            return;
        }
        int index = 0;
        for (SwarmDroneEntity drone : drones) {
            // 错峰出击：按序号每架相隔 2 tick，每 40 架循环一次
            long at = gt + ((index % HUNT_STAGGER_SPAN) * (long) HUNT_STAGGER_TICKS);
            drone.beginHunt(at);
            index++;
        }
    }

    /**
     * 唤醒玩家附近属于该玩家、尚未出击的攻击无人机，错峰开始追猎。
     */
    public static void activateAmbush(ServerLevel level, ServerPlayer player) {
        // Wakes this player's attack drones within 1024 blocks that are not hunting yet, with the
        // same 2-tick stagger that wraps every 40. It runs from both combat hooks regardless of
        // ambush mode.
        long now = level.m_46467_();
        int index = 0;
        for (SwarmDroneEntity drone : level.m_6443_(SwarmDroneEntity.class,
                player.m_20191_().m_82400_(1024.0D), e -> true)) {
            if (drone.isAttackRole() && !drone.isHunting() && drone.getOwner() != null
                    && drone.getOwner().equals(player.m_20148_())) {
                drone.beginHunt(now + ((index % HUNT_STAGGER_SPAN) * (long) HUNT_STAGGER_TICKS));
                index++;
            }
        }
    }

    private static Vec3 carrierBelly(ServerLevel level, Deployment d) {
        // The belly is 9 blocks behind the carrier along its view vector and 3 below. Null when
        // the carrier is missing or dead, so callers must supply a fallback.
        Entity carrierEntity = level.m_6815_(d.carrierId);
        if (!(carrierEntity instanceof DroneCarrierEntity carrier) || !carrierEntity.m_6084_()) {
            return null;
        }
        return carrier.m_20182_().m_82546_(carrier.m_20156_().m_82490_(9.0)).m_82520_(0.0, -3.0, 0.0);
    }

    /** 是否还有其他攻击无人机需要该区块保持强加载。 */
    private static boolean chunkUsedByOther(Integer id, ForcedChunk chunk) {
        // Linear scan, matching on both chunk and dimension through record equality while skipping
        // the asking drone's own entry.
        for (Map.Entry<Integer, ForcedChunk> e : FORCED_DRONE_CHUNKS.entrySet()) {
            if (!e.getKey().equals(id) && e.getValue().equals(chunk)) {
                return true;
            }
        }
        return false;
    }

    private static void broadcastNear(ServerLevel level, Vec3 center, Component message) {
        // The broadcast area is a 96-block cube around the centre, not a sphere, and covers only
        // the given level.
        for (ServerPlayer sp : level.m_45976_(ServerPlayer.class,
                new AABB(center, center).m_82400_(96.0))) {
            sendChat(sp, message);
        }
    }

    private static void sendChat(ServerPlayer player, Component message) {
        // Differs from sendActionBar only in the boolean passed to m_5661_.
        player.m_5661_(message, false);
    }

    private static void sendActionBar(ServerPlayer player, Component message) {
        player.m_5661_(message, true);
    }
}
