/*
 * Runs a skill in which a player drops the nearest eligible villager straight down onto an aimed
 * point and explodes it there. fire checks a per-player cooldown, picks the villager, computes the
 * aim point and a start height, detaches the villager from the formation, follow, attack and shoot
 * managers, freezes it, and records a Flight under its UUID. tick must run once per server tick.
 * It moves every recorded shell down in small sub-steps and calls detonate when the shell hits a
 * block or a living non-villager, drops below the world floor, or times out. The cooldown map and
 * the flight map are the only shared state, and isFlying and isSkyStrikeBlast read the flight map.
 */
package cn.ixvemex.generated.modid2324chatvilla.follow;

import cn.ixvemex.generated.modid2324chatvilla.config.VDConfig;
import cn.ixvemex.generated.modid2324chatvilla.delivery.VillagerDeliveryManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 【天降炮弹】由 server 直接控制的村民下坠 + 落点爆炸。
 *
 * <p>流程：</p>
 * <ol>
 *   <li>{@link #fire} 选最近的村民 → 视线拾取瞄准落点 → 把 shell 净化（解除跟随/编队/攻击/射击、无敌、NoAI）→
 *       求出安全起始高度 → 登记 flight。冷却到期前不可再放。</li>
 *   <li>{@link #tick} 每 tick 沿 Y 轴分段下移 villager 实体，每段做 AABB 碰撞检测：
 *       — 撞方块 / 撞活物 / 落到世界最低高度以下 / 卡住超过 MAX_STUCK / 超过 MAX_FUSE → 触发 {@link #detonate}；
 *       — 否则在 shell 周围和落点放粒子 + 哨声。</li>
 *   <li>{@link #detonate} 爆炸（是否破坏方块由 config 决定）+ 处理 shell：
 *       {@link VDConfig#SKY_STRIKE_CONSUME_VILLAGER}=true 时 discard；否则 {@link #releaseShell}。</li>
 * </ol>
 */
public final class VillagerSkyStrikeManager {

    /**
     * Single shared instance; every cooldown and flight lives in this object's two maps.
     */
    public static final VillagerSkyStrikeManager INSTANCE = new VillagerSkyStrikeManager();

    /** 村民持久数据标记：该村民正作为天降炮弹飞行中。 */
    public static final String TAG_SHELL = "SkyStrikeShell";
    /** 村民持久数据标记：名字牌是本技能加上的，释放时要移除。 */
    public static final String TAG_NAMEPLATE = "SkyStrikeNameplate";

    /** 下坠时每次碰撞检测的子步长（格）。 */
    private static final double STEP = 0.25;

    /** 安全兜底：飞行超过这个 tick 数强制引爆。 */
    private static final int MAX_FUSE = 600;

    /** 连续超过 N 个 tick 未能下移 → 引爆。 */
    private static final int MAX_STUCK = 20;

    /** 飞行体找不到时的最大等待 tick 数，超过则放弃该 flight 并清理标记。 */
    private static final int MAX_STALL = 600;

    public enum Status { FIRED, NO_VILLAGER, ON_COOLDOWN }

    /**
     * Outcome of fire. Only FIRED fills shell, aim and spawnY, and only ON_COOLDOWN carries a
     * nonzero cooldownLeftTicks; the other fields are null or zero.
     */
    public static final class Result {
        public final Status status;
        public final Villager shell;
        public final Vec3 aim;
        public final double spawnY;
        public final int cooldownLeftTicks;
        private Result(Status s, Villager v, Vec3 a, double y, int cd) {
            this.status = s; this.shell = v; this.aim = a; this.spawnY = y; this.cooldownLeftTicks = cd;
        }
        static Result fired(Villager v, Vec3 a, double y) { return new Result(Status.FIRED, v, a, y, 0); }
        static Result noVillager() { return new Result(Status.NO_VILLAGER, null, null, 0, 0); }
        static Result onCooldown(int cd) { return new Result(Status.ON_COOLDOWN, null, null, 0, cd); }
    }

    /**
     * Per-shell drop state. x and z stay on the aim column while fall lowers y; ticks counts
     * toward MAX_FUSE, stuck counts ticks without downward movement, and stalled counts ticks in
     * which the entity could not be found.
     */
    private static final class Flight {
        final UUID villagerId;
        final ServerLevel level;
        double x, y, z;            // 当前位置
        final double aimX, aimY, aimZ;
        final UUID ownerId;
        int ticks;
        int stuck;
        int stalled;
        Flight(UUID id, ServerLevel level, double x, double y, double z, Vec3 aim, UUID owner) {
            this.villagerId = id; this.level = level;
            this.x = x; this.y = y; this.z = z;
            this.aimX = aim.f_82479_; this.aimY = aim.f_82480_; this.aimZ = aim.f_82481_;
            this.ownerId = owner;
        }
    }

    /**
     * Game time at which each player may fire again; a player with no entry can fire now.
     */
    private final Map<UUID, Long> nextFireAt = new HashMap<>();
    /**
     * Active drops keyed by villager UUID; an entry stays here until tick removes it, so
     * membership marks a villager as airborne.
     */
    private final Map<UUID, Flight> flights = new HashMap<>();

    private VillagerSkyStrikeManager() {}

    public boolean isFlying(UUID villagerId) { return flights.containsKey(villagerId); }

    /** 判定伤害来源是否为天降炮弹：直接来源实体是正在飞行登记中的 shell。 */
    public boolean isSkyStrikeBlast(DamageSource source) {
        net.minecraft.world.entity.Entity direct = source.m_7640_();
        return direct != null && flights.containsKey(direct.m_20148_());
    }

    public Result fire(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        Long ready = nextFireAt.get(player.m_20148_());
        // Example: with ready=1200 and now=1150, fire returns ON_COOLDOWN with 50 ticks left; from
        // now=1200 on, firing is allowed.
        if (ready != null && now < ready) return Result.onCooldown((int) (ready - now));

        Villager shell = nearestShell(player);
        if (shell == null) return Result.noVillager();

        // 落点：视线末端。
        double guide = VDConfig.SKY_STRIKE_GUIDE_RANGE.get();
        HitResult hit = player.m_19907_(guide, 0f, true);
        // When the ray misses or returns null, the aim is the point guide blocks along the look
        // direction from the eyes, which can be in mid-air.
        Vec3 aim = (hit == null || hit.m_6662_() == HitResult.Type.MISS)
                ? player.m_146892_().m_82549_(player.m_20154_().m_82490_(guide))
                : hit.m_82450_();

        int fallHeight = VDConfig.SKY_STRIKE_FALL_HEIGHT.get();
        // 起始 Y：落点上空，但不超过世界高度上限 + 16。
        double spawnY = Math.min(level.m_151558_() + 16.0, aim.f_82480_ + fallHeight);
        // 按起始列的方块状态逐格下移起始高度。
        int bx = Mth.m_14107_(aim.f_82479_), bz = Mth.m_14107_(aim.f_82481_);
        int probe = 0;
        // Lowers spawnY one block at a time while the block in the aim column passes the state
        // test, for at most 200 steps and never to within 2 blocks of the world minimum.
        while (probe++ < 200 && spawnY > level.m_141937_() + 2
                && level.m_8055_(new BlockPos(bx, Mth.m_14107_(spawnY), bz)).m_280555_()) {
            spawnY -= 1.0;
        }
        // If the descent reached the aim height, the start is reset just above the aim, at most 8
        // blocks up: fall height 40 gives aim y+8, fall height 5 gives aim y+5.
        if (spawnY <= aim.f_82480_) spawnY = aim.f_82480_ + Math.min(fallHeight, 8);
        // 起始位置 AABB 若与方块重叠，每次下移 0.5 直到安全。
        int wiggle = 0;
        // At most 24 half-block steps, so at most 12 blocks lower; if the box still overlaps, the
        // first collision check in fall detonates the shell at once.
        while (wiggle++ < 24 && collides(level, shell, aim.f_82479_, spawnY, aim.f_82481_)
                && spawnY > level.m_141937_() + 2) {
            spawnY -= 0.5;
        }

        final UUID shellId = shell.m_20148_();
        // 净化 shell —— 解除跟随/编队/攻击/射击 + 唤醒 + 无敌 + NoAI + 身份牌 + 壳标记。
        VillagerFormationManager.INSTANCE.unslot(shellId);
        VillagerFollowManager.INSTANCE.revoke(shellId);
        VillagerAttackManager.INSTANCE.revoke(shellId);
        VillagerShootManager.INSTANCE.revoke(shellId, level);
        shell.canUpdate(true);
        if (shell.m_5803_()) shell.m_5796_();
        CompoundTag data = shell.getPersistentData();
        boolean named = shell.m_7770_() != null;          // 玩家命名就别覆盖
        data.m_128379_(TAG_SHELL, true);
        // Stores whether the nameplate belongs to this skill, so releaseShell removes only a name
        // that fire set.
        data.m_128379_(TAG_NAMEPLATE, !named);
        shell.m_20331_(true);    // 飞行期免伤
        shell.m_21557_(true);    // 停 AI；下坠由 tick 手动推进
        shell.m_20256_(Vec3.f_82478_);
        shell.m_183634_();
        if (!named) {
            shell.m_6593_(Component.m_237113_("\u5929\u57fa\u70ae\u5f39").m_130940_(ChatFormatting.LIGHT_PURPLE));
            shell.m_20340_(true);
        }
        VillagerAttackManager.faceTowards(shell, aim.f_82479_, aim.f_82481_);
        shell.m_146926_(55f);
        level.m_6263_(null, shell.m_20185_(), shell.m_20186_(), shell.m_20189_(),
                SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.3f);

        // 起飞定位 + 登记。
        shell.m_6021_(aim.f_82479_, spawnY, aim.f_82481_);
        level.m_8767_(ParticleTypes.f_123810_, aim.f_82479_, aim.f_82480_ + 0.6, aim.f_82481_, 45, 0.5, 0.4, 0.5, 0.02);
        level.m_8767_(ParticleTypes.f_123799_, aim.f_82479_, aim.f_82480_ + 0.3, aim.f_82481_, 25, 0.4, 0.15, 0.4, 0.01);
        level.m_8767_(ParticleTypes.f_123744_, aim.f_82479_, spawnY, aim.f_82481_, 40, 0.45, 0.45, 0.45, 0.04);
        level.m_8767_(ParticleTypes.f_123755_, aim.f_82479_, spawnY, aim.f_82481_, 20, 0.4, 0.4, 0.4, 0.03);
        level.m_6263_(null, aim.f_82479_, spawnY, aim.f_82481_,
                SoundEvents.f_11932_, SoundSource.MASTER, 1.6f, 0.65f);

        // nearestShell skips UUIDs in this map, so the same villager cannot be fired twice while
        // it is falling.
        flights.put(shellId, new Flight(shellId, level, aim.f_82479_, spawnY, aim.f_82481_, aim, player.m_20148_()));
        int cd = VDConfig.SKY_STRIKE_COOLDOWN_TICKS.get();
        // A cooldown of zero or less removes any stored entry, so the next fire is never blocked.
        if (cd > 0) nextFireAt.put(player.m_20148_(), now + cd); else nextFireAt.remove(player.m_20148_());
        return Result.fired(shell, aim, spawnY);
    }

    /** 每 tick 推进所有飞行中的 shell。 */
    public void tick(MinecraftServer server) {
        if (flights.isEmpty()) return;
        // The configured speed is clamped to 0.1..10 blocks per tick; for example, 3.0 becomes 12
        // sub-steps of 0.25.
        double fallSpeed = Mth.m_14008_((double) VDConfig.SKY_STRIKE_FALL_SPEED.get(), 0.1, 10.0);
        // Entries are removed through the iterator so the loop can drop finished flights while it
        // iterates.
        for (Iterator<Map.Entry<UUID, Flight>> it = flights.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<UUID, Flight> entry = it.next();
            Flight f = entry.getValue();
            // 找不到实体（如区块未加载）时先等待；超过 MAX_STALL 仍找不到就放弃并在各维度尝试清标记。
            net.minecraft.world.entity.Entity ent = f.level.m_8791_(f.villagerId);
            // When the entity is missing, the flight waits. After more than MAX_STALL consecutive
            // misses, it is dropped and every level is searched once so the villager can be
            // released.
            if (!(ent instanceof Villager shell)) {
                f.stalled++;
                if (f.stalled > MAX_STALL) {
                    wakeAnywhere(server, f.villagerId);
                    it.remove();
                }
                continue;
            }
            f.stalled = 0;
            // A removed or dead shell ends its flight with no explosion, and only the shell tag is
            // cleared.
            if (shell.m_213877_() || !shell.m_6084_()) {
                shell.getPersistentData().m_128473_(TAG_SHELL);
                it.remove();
                continue;
            }
            boolean shouldDetonate = fall(f, shell, fallSpeed);
            if (shouldDetonate) {
                // detonate runs before the entry is removed, so during the blast the shell is
                // still in flights and isSkyStrikeBlast matches it.
                detonate(f, shell);
                it.remove();
            }
        }
    }

    /** 单 tick 推进：沿 Y 轴分段下移 fallSpeed 格，每 STEP 步做 AABB 碰撞检测；返回 true=引爆。 */
    private boolean fall(Flight f, Villager shell, double fallSpeed) {
        // ticks is 1 on the first call, so the fuse fires on the 601st tick of flight.
        f.ticks++;

        // 每 tick 校正飞行状态：无敌、NoAI、canUpdate，并清速度和摔落距离。
        if (!shell.m_20147_()) shell.m_20331_(true);
        if (!shell.m_21525_()) shell.m_21557_(true);
        if (!shell.canUpdate()) shell.canUpdate(true);
        // Velocity and fall distance are zeroed each tick because the descent comes only from
        // position updates in this method.
        shell.m_20256_(Vec3.f_82478_);
        shell.m_183634_();

        // 当前位置已与方块重叠 → 立即引爆。
        if (collides(f.level, shell, f.x, f.y, f.z)) {
            shell.m_6034_(f.x, f.y, f.z);
            return true;
        }
        double moved = 0;
        double remain = fallSpeed;
        boolean blocked = false;
        // Sub-stepping tests every quarter block, so a fast shell cannot pass through thin blocks
        // or mobs; fallSpeed 0.6 runs steps of 0.25, 0.25 and 0.1.
        while (remain > 1e-5) {
            double step = Math.min(STEP, remain);
            remain -= step;
            double ny = f.y - step;
            // 1) 方块碰撞：下移后 AABB 是否会和方块重叠。
            if (collides(f.level, shell, f.x, ny, f.z)) { blocked = true; break; }
            // 2) 实体命中：下移后碰到活物 → 在这一格引爆。
            LivingEntity prey = hitsPrey(f.level, shell, f.x, ny, f.z);
            // On a mob hit, the shell still moves into that step, so the blast is one step lower;
            // on a block hit, it stays at the last free height.
            if (prey != null) {
                f.y = ny; blocked = true; break;
            }
            f.y = ny;
            moved += step;
        }
        // The entity is positioned once per tick, at the final Flight height.
        shell.m_6034_(f.x, f.y, f.z);

        // Any downward movement in this tick resets the stuck counter to zero.
        if (moved < 1e-6) f.stuck++; else f.stuck = 0;

        if (blocked) return true;                                 // 撞到方块/活物 → 引爆
        // Falling below the world's minimum height also detonates.
        if (f.y < f.level.m_141937_()) { f.y = Math.max(f.y, f.level.m_141937_()); return true; }
        // 正常下落：放粒子和哨声。
        showOff(f, shell);
        // The fuse and stuck limits end a flight that neither collision check stopped.
        return f.ticks > MAX_FUSE || f.stuck > MAX_STUCK;
    }

    /** 下落中的视觉与声音：shell 周围粒子、落点提示粒子、哨声。 */
    private void showOff(Flight f, Villager shell) {
        ServerLevel level = f.level;
        float h = shell.m_20206_();
        // 身体高度内随机位置的烟迹。
        for (int i = 0; i < 3; i++) {
            // A random height within the body spreads three smoke puffs along the whole villager
            // each tick.
            double yOff = f.y + level.f_46441_.m_188500_() * h;
            level.m_8767_(ParticleTypes.f_123744_,
                    f.x + (level.f_46441_.m_188500_() - 0.5) * 0.5, yOff, f.z + (level.f_46441_.m_188500_() - 0.5) * 0.5,
                    1, 0, -0.05, 0, 0);
        }
        level.m_8767_(ParticleTypes.f_123755_, f.x, f.y + h * 0.8, f.z, 2, 0.35, 0.3, 0.35, 0.02);
        // Every third tick, particles appear on the shell and a marker rises at the stored aim
        // point.
        if (f.ticks % 3 == 0) {
            level.m_8767_(ParticleTypes.f_123810_, f.x, f.y + h * 0.5, f.z, 3, 0.25, 0.25, 0.25, 0);
            // 落点提示。
            level.m_8767_(ParticleTypes.f_123810_, f.aimX, f.aimY + 0.8, f.aimZ, 2, 0.1, 0.4, 0.1, 0);
        }
        // 每 5 tick 一声哨声。
        if (f.ticks % 5 == 0) {
            // The whistle pitch varies randomly between 1.5 and 2.0.
            level.m_6263_(null, f.x, f.y, f.z, SoundEvents.f_12506_,
                    SoundSource.NEUTRAL, 2.0f, 1.5f + level.f_46441_.m_188501_() * 0.5f);
        }
    }

    /** 引爆：爆炸 + 粒子音效 + 消耗或释放 shell。 */
    private void detonate(Flight f, Villager shell) {
        ServerLevel level = f.level;
        // The blast centre is the last Flight position, raised 0.4 in the explosion call.
        double cX = f.x, cY = f.y, cZ = f.z;
        float power = VDConfig.SKY_STRIKE_POWER.get().floatValue();
        Level.ExplosionInteraction bi = VDConfig.SKY_STRIKE_BREAK_BLOCKS.get()
                ? Level.ExplosionInteraction.BLOCK : Level.ExplosionInteraction.NONE;

        // owner 在线则记为伤害来源，否则用 shell 自己。
        ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(f.ownerId);
        net.minecraft.world.damagesource.DamageSource cause = level.m_269111_()
                .m_269036_(shell, owner != null ? owner : shell);
        // The shell is the direct source entity, which is what isSkyStrikeBlast checks against the
        // flight map.
        level.m_254877_(shell, cause, null, cX, cY + 0.4, cZ, power, false, bi);

        level.m_8767_(ParticleTypes.f_123812_, cX, cY + 0.7, cZ, 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123755_, cX, cY + 0.7, cZ, 20, 0.7, 0.6, 0.7, 0.06);
        level.m_8767_(ParticleTypes.f_123744_, cX, cY + 0.9, cZ, 25, 0.8, 0.7, 0.8, 0.08);
        level.m_8767_(ParticleTypes.f_123759_, cX, cY + 0.6, cZ, 15, 0.5, 0.4, 0.5, 0.05);
        level.m_6263_(null, cX, cY, cZ, SoundEvents.f_12090_,
                SoundSource.WEATHER, 3.0f, 0.85f);

        // 释放 / 消耗 shell。
        if (VDConfig.SKY_STRIKE_CONSUME_VILLAGER.get()) {
            shell.getPersistentData().m_128473_(TAG_SHELL);
            shell.getPersistentData().m_128473_(TAG_NAMEPLATE);
            shell.m_146870_();
        } else {
            releaseShell(shell);
        }
    }

    /** 配置是否在爆炸后消耗村民。 */
    public boolean consumesShell() { return VDConfig.SKY_STRIKE_CONSUME_VILLAGER.get(); }

    /** 释放：取消无敌、恢复 AI，清速度、摔落距离与俯仰角，去除本技能加的身份牌 + 壳标记。 */
    public void releaseShell(Villager shell) {
        // Undoes fire's freeze; detonate, reviveAbandonedShell and wakeAnywhere all use it.
        shell.m_20331_(false);
        shell.m_21557_(false);
        shell.m_20256_(Vec3.f_82478_);
        shell.m_183634_();
        shell.m_146926_(0);
        CompoundTag data = shell.getPersistentData();
        // A missing tag reads as false, so a player-given name is never cleared here.
        boolean nameOwned = data.m_128471_(TAG_NAMEPLATE);
        if (nameOwned) {
            shell.m_6593_(null);
            shell.m_20340_(false);
        }
        data.m_128473_(TAG_SHELL);
        data.m_128473_(TAG_NAMEPLATE);
    }

    /** 村民带着壳标记却不在飞行登记中时，清标记并释放。 */
    public void reviveAbandonedShell(Villager villager) {
        // A villager that is still in flight is left alone, so an active drop is not undone.
        if (isFlying(villager.m_20148_())) return;
        if (!villager.getPersistentData().m_128471_(TAG_SHELL)) return;
        villager.getPersistentData().m_128473_(TAG_SHELL);
        releaseShell(villager);
    }

    // ===== helpers =====

    private Villager nearestShell(ServerPlayer player) {
        int range = VDConfig.SEARCH_RANGE.get();
        boolean allowSleep = VDConfig.ALLOW_SLEEPING.get();
        // The box is a cube around the player; the distance check below narrows the choice to a
        // sphere of radius range.
        AABB box = player.m_20191_().m_82377_(range, range, range);
        List<Villager> all = player.m_284548_().m_6443_(Villager.class, box, v ->
                v.m_6084_() && !v.m_213877_()
                && (allowSleep || !v.m_5803_())
                && !isFlying(v.m_20148_())
                && !VillagerDeliveryManager.INSTANCE.isBusy(v.m_20148_())
        );
        Villager best = null;
        double bestD = -1;
        for (Villager v : all) {
            double d = v.m_20270_(player);
            if (d > range) continue;
            // Keeps the first candidate, then only strictly closer ones, so on a tie the earlier
            // list entry wins.
            if (bestD < 0 || d < bestD) { bestD = d; best = v; }
        }
        return best;
    }

    /** 在所有维度里找一次该村民，找到就清标记并释放。 */
    private void wakeAnywhere(MinecraftServer server, UUID villagerId) {
        // The search stops at the first level where a live villager with this UUID exists.
        for (ServerLevel lvl : server.m_129785_()) {
            net.minecraft.world.entity.Entity ent = lvl.m_8791_(villagerId);
            if (ent instanceof Villager v && !v.m_213877_()) {
                v.getPersistentData().m_128473_(TAG_SHELL);
                releaseShell(v);
                return;
            }
        }
    }

    /** 实体 AABB 放在给定位置时是否与方块碰撞。 */
    private static boolean collides(ServerLevel level, net.minecraft.world.entity.Entity probe, double x, double y, double z) {
        // Builds the box at feet position (x, y, z): centred on x and z with the entity's width,
        // and as tall as the entity.
        float w = probe.m_20205_() * 0.5f;
        AABB box = new AABB(x - w, y, z - w, x + w, y + probe.m_20206_(), z + w);
        // Any collision shape inside the box counts as a hit.
        return level.m_186434_(probe, box).iterator().hasNext();
    }

    /** 给定位置处 shell 碰到的活物（排除 shell 自己、村民和玩家），没有则返回 null。 */
    private static LivingEntity hitsPrey(ServerLevel level, net.minecraft.world.entity.Entity probe, double x, double y, double z) {
        float w = probe.m_20205_() * 0.5f;
        // The box is widened by 0.2 on every side, so mobs just beside or under the shell are
        // struck.
        AABB box = new AABB(x - w, y, z - w, x + w, y + probe.m_20206_(), z + w).m_82377_(0.2, 0.2, 0.2);
        // Villagers and players are never picked as targets, though the explosion itself can still
        // reach them.
        List<LivingEntity> hit = level.m_6443_(LivingEntity.class, box, e ->
                e != probe && e.m_6084_() && !(e instanceof Villager) && !(e instanceof Player));
        // Only the first match is returned; one match is enough to stop the descent.
        return hit.isEmpty() ? null : hit.get(0);
    }

    /** 清空冷却与飞行记录。 */
    public void clearAll() {
        // Drops the records without releasing any villager; villagers left with the shell tag can
        // be restored by reviveAbandonedShell.
        nextFireAt.clear();
        flights.clear();
    }
}
