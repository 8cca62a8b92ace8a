/*
 * Runs a thrown sword that the player launches. On the server, every tick `serverTick` checks the
 * owner and resolves any queued target, then hands off to `outboundTick` or `returningTick`. Each
 * of those moves `orbitCenter` toward an aim point and places the sword on a circle around that
 * centre with `spiralPoint`, so the path is a spiral. A hit or a timeout switches the sword to
 * returning, and arriving back puts the sword into the owner's inventory. The sword item, home
 * slot, state, trail colour and owner UUID are kept in synced data, and the flight fields are
 * saved to NBT.
 */
package cn.ixvemex.generated.modcuriosmodcuriosap;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 飞剑实体：从主人处放飞后，在服务器端自动寻敌、沿螺旋线扑向目标，
 * 命中或超时后沿螺旋线返回，并把剑放回主人背包（放不下则掉落）。
 * 客户端只按同步下来的位置渲染并记录拖尾。
 */
public class FlyingSwordEntity extends Projectile {

    /** 飞剑的当前阶段。 */
    public static final int STATE_OUTBOUND = 0;   // 自动锁定目标并扑击
    /**
     * Stored in `DATA_STATE`; `serverTick` treats any value other than `STATE_OUTBOUND` as
     * returning.
     */
    public static final int STATE_RETURNING = 1;  // 螺旋返回主人

    /** 计算螺旋平面时使用的参考上方向。 */
    private static final net.minecraft.world.phys.Vec3 UP = new net.minecraft.world.phys.Vec3(0, 1, 0);

    /** 客户端拖尾保留的点数。 */
    public static final int TRAIL_LENGTH = 12;

    /**
     * Holds a copy of the sword that was launched; `hitTarget` rewrites it so the version put back
     * includes any changes from a hit.
     */
    private static final EntityDataAccessor<ItemStack> DATA_STACK =
            SynchedEntityData.m_135353_(FlyingSwordEntity.class, EntityDataSerializers.f_135033_);
    /**
     * Home slot used by `putBackSword`: 40 and 0–8 are tried directly, while -1 (the default) and
     * any other value go straight to the landing-slot search.
     */
    private static final EntityDataAccessor<Integer> DATA_SLOT =
            SynchedEntityData.m_135353_(FlyingSwordEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.m_135353_(FlyingSwordEntity.class, EntityDataSerializers.f_135028_);
    /** 拖尾颜色（RGB）。 */
    private static final EntityDataAccessor<Integer> DATA_TRAIL_COLOR =
            SynchedEntityData.m_135353_(FlyingSwordEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Lets `isOwnedBy` answer even when the owner entity is not resolved, as it can be on the
     * client.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
            SynchedEntityData.m_135353_(FlyingSwordEntity.class, EntityDataSerializers.f_135041_);
    /**
     * Returned by `getTrailColor` whenever the stored colour's low 24 bits are all zero.
     */
    public static final int DEFAULT_TRAIL_COLOR = 0x66E6FF;

    /**
     * Per-tick advance of the spiral centre while outbound, multiplied by `speedScale`; for
     * example 1.5 × 1.0 = 1.5 blocks.
     */
    private static final double OUTBOUND_SPEED = 1.5;
    /**
     * Return advance is 2.4 × min(1.6, speedScale); at a scale of 2.4 this gives 2.4 × 1.6 = 3.84
     * blocks per tick.
     */
    private static final double RETURN_SPEED = 2.4;
    private static final double OMEGA = 0.55; // 每 tick 螺旋转角（弧度）
    private static final int FREE_FLIGHT_TICKS = 22; // 无目标时外飞这么久后返回
    private static final int MAX_OUTBOUND_TICKS = 100; // 外飞最长 tick 数，超时返回
    /**
     * After 300 ticks in the returning state the sword is put back wherever it is.
     */
    private static final int MAX_RETURN_TICKS = 300;
    private static final int RESCAN_INTERVAL = 4; // 无目标时每 4 tick 重新搜敌

    /** 外飞态锁定的目标；null 时搜敌。 */
    @Nullable private LivingEntity target;
    /**
     * Set by `lockTarget` and used up by the next `serverTick`, which clears it whether or not it
     * resolves to a living entity.
     */
    @Nullable private UUID pendingTargetId;
    /**
     * Reset by `setState` and incremented at the start of each server tick, so the first tick in a
     * state sees 1. It is not saved, so it starts again from 0 after loading.
     */
    private int stateTicks;
    /** 飞行速度倍率（限制在 0.7-2.4），旧存档缺省为 1。 */
    private double speedScale = 1.0;
    /**
     * Passed unchanged to the damage calculation in `hitTarget`; unlike `speedScale`, it is not
     * clamped.
     */
    private double volleyBuff = 1.0;
    /** 螺旋中心，沿飞行路径推进。 */
    private Vec3 orbitCenter = Vec3.f_82478_;
    /**
     * Rises each outbound tick and falls each return tick, so the sword circles in opposite
     * directions on the way out and on the way back.
     */
    private double orbitAngle;
    /** 无目标时的前进方向。 */
    private Vec3 freeDir = Vec3.f_82478_;
    /** 客户端拖尾的近期世界坐标（仅客户端累积）。*/
    private final java.util.ArrayDeque<net.minecraft.world.phys.Vec3> trailPoints = new java.util.ArrayDeque<>();

    /**
     * Factory constructor that the registered entity type uses; it carries no owner or sword until
     * data is loaded or set.
     */
    public FlyingSwordEntity(EntityType<? extends FlyingSwordEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true); // 无重力
    }

    /** 服务器：放飞一把飞剑。 */
    public FlyingSwordEntity(Level level, Player owner, ItemStack sword, int homeSlot,
                             double speedScale, double volleyBuff, double orbitAngle, int trailColor) {
        // Delegates first so that the synced-data defaults exist before the setters below
        // overwrite them.
        this(ModContent.FLYING_SWORD.get(), level);
        this.m_5602_(owner); // 设为主人
        // 主人 UUID 也同步，供客户端判定归属。
        this.f_19804_.m_135381_(DATA_OWNER, Optional.of(owner.m_20148_()));
        this.f_19804_.m_135381_(DATA_STACK, sword.m_41777_()); // 存剑的副本，返回时放回
        this.f_19804_.m_135381_(DATA_SLOT, homeSlot);
        this.f_19804_.m_135381_(DATA_STATE, STATE_OUTBOUND);
        this.f_19804_.m_135381_(DATA_TRAIL_COLOR, trailColor);
        // For example 3.0 becomes 2.4 and 0.5 becomes 0.7.
        this.speedScale = Mth.m_14008_(speedScale, 0.7, 2.4);
        this.volleyBuff = volleyBuff;
        // 出生于主人视线前方略低处。
        net.minecraft.world.phys.Vec3 eye = owner.m_146892_();
        net.minecraft.world.phys.Vec3 look = owner.m_20154_();
        // The spawn point is 0.7 blocks along the look vector from the eye, then 0.1 blocks down.
        net.minecraft.world.phys.Vec3 spawn = eye.m_82549_(look.m_82490_(0.7)).m_82520_(0, -0.1, 0);
        this.m_6034_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_);
        // The spiral starts centred on the spawn point, and with no target it heads along the
        // owner's look direction.
        this.orbitCenter = spawn;
        this.orbitAngle = orbitAngle;
        this.freeDir = look;
        this.m_20256_(look.m_82490_(OUTBOUND_SPEED * this.speedScale));
        this.stateTicks = 0;
    }

    /** 指定目标，下一个服务器 tick 生效。 */
    public void lockTarget(LivingEntity entity) {
        // Only the UUID is stored. `serverTick` replaces `target` only if the UUID resolves to a
        // living entity that is still alive.
        this.pendingTargetId = entity.m_20148_();
    }

    /**
     * Default synced values: an empty sword, home slot -1, outbound state, the default trail
     * colour and no owner.
     */
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_STACK, ItemStack.f_41583_);
        this.f_19804_.m_135372_(DATA_SLOT, -1);
        this.f_19804_.m_135372_(DATA_STATE, STATE_OUTBOUND);
        this.f_19804_.m_135372_(DATA_TRAIL_COLOR, DEFAULT_TRAIL_COLOR);
        this.f_19804_.m_135372_(DATA_OWNER, Optional.empty());
    }

    public ItemStack getSwordStack() { return this.f_19804_.m_135370_(DATA_STACK); }
    public int getHomeSlot() { return this.f_19804_.m_135370_(DATA_SLOT); }
    public int getState() { return this.f_19804_.m_135370_(DATA_STATE); }
    /**
     * For example, a stored 0x123456 returns 0xFF123456, and a stored 0 returns 0x66E6FF
     * unchanged.
     */
    public int getTrailColor() {
        int c = this.f_19804_.m_135370_(DATA_TRAIL_COLOR);
        // 低 24 位为 0 时回退为默认色，否则补上不透明的 alpha。
        return (c & 0x00FF_FFFF) == 0 ? DEFAULT_TRAIL_COLOR : (0xFF00_0000 | c);
    }
    /**
     * Resets `stateTicks`, so `FREE_FLIGHT_TICKS`, `MAX_OUTBOUND_TICKS` and `MAX_RETURN_TICKS`
     * each count from entry into the current state.
     */
    private void setState(int s) { this.f_19804_.m_135381_(DATA_STATE, s); this.stateTicks = 0; }
    /**
     * Compares UUIDs. It prefers the resolved owner entity and otherwise falls back to the synced
     * UUID; with neither it returns false.
     */
    public boolean isOwnedBy(Player p) { return m_19749_() != null ? m_19749_().m_20148_().equals(p.m_20148_()) : f_19804_.m_135370_(DATA_OWNER).map(id -> id.equals(p.m_20148_())).orElse(false); }

    @Override
    public void m_8119_() {
        super.m_6075_();
        // On the client the entity moves by its synced motion, which `advanceTo` sets to the
        // server's last per-tick displacement, and then records a trail point.
        if (this.m_9236_().f_46443_) {
            net.minecraft.world.phys.Vec3 mv = this.m_20184_();
            if (mv.m_82556_() > 1.0E-6) this.m_146884_(this.m_20182_().m_82549_(mv));
            recordTrailPoint(mv);
            return; // 客户端只做位置插值与拖尾记录
        }
        serverTick();
    }

    /**
     * The trail point sits at half the entity's height. On the first call, 12 points are laid out
     * behind the sword at 0.55-block spacing (0.55 to 6.6 blocks back) and nothing else is added.
     * If motion is near zero, nothing is laid out and the next call tries again.
     */
    private void recordTrailPoint(net.minecraft.world.phys.Vec3 motion) {
        net.minecraft.world.phys.Vec3 visual = this.m_20182_().m_82520_(0, this.m_20206_() * 0.5, 0);
        // 首次记录时沿运动反方向铺满一段轨迹，避免拖尾从单点开始。
        if (this.trailPoints.isEmpty()) {
            double len = motion.m_82553_();
            if (len > 1.0E-4) {
                net.minecraft.world.phys.Vec3 back = motion.m_82490_(-OMEGA / len);
                for (int i = 1; i <= TRAIL_LENGTH; i++) this.trailPoints.addLast(visual.m_82549_(back.m_82490_(i)));
            }
            return;
        }
        // The newest point goes at the front and the oldest are trimmed to keep 12 in total.
        this.trailPoints.addFirst(visual);
        while (this.trailPoints.size() > TRAIL_LENGTH) this.trailPoints.removeLast();
    }
    /**
     * Returns a copy, ordered newest first.
     */
    public java.util.List<net.minecraft.world.phys.Vec3> getTrailPoints() { return new java.util.ArrayList<>(this.trailPoints); }

    private void serverTick() {
        stateTicks++;
        // An owner that is not a player counts as missing, and the sword is dropped as an item.
        Player owner = this.m_19749_() instanceof Player p ? p : null;
        if (owner == null || !owner.m_6084_()) { dropAndRemove(); return; }
        if (pendingTargetId != null && this.m_9236_() instanceof ServerLevel sl) {
            net.minecraft.world.entity.Entity picked = sl.m_8791_(pendingTargetId);
            if (picked instanceof LivingEntity living && living.m_6084_()) target = living;
            pendingTargetId = null;
        }
        if (getState() == STATE_OUTBOUND) outboundTick(owner); else returningTick(owner);
    }

    /** 外飞：螺旋中心朝目标（无目标时朝前方）推进，剑绕中心盘旋，进入命中半径即出手。 */
    private void outboundTick(Player owner) {
        // Searches for a new target only when there is no live one, and only on every fourth tick.
        if ((target == null || !target.m_6084_()) && stateTicks % RESCAN_INTERVAL == 0) target = searchTarget(owner);
        LivingEntity chosen = (target != null && target.m_6084_()) ? target : null;
        double flightSpeed = OUTBOUND_SPEED * speedScale;
        net.minecraft.world.phys.Vec3 from = this.orbitCenter;
        // Aims at 55% of the target's height; with no target, aims 6 blocks ahead of the centre
        // along `freeDir`.
        net.minecraft.world.phys.Vec3 toward = chosen != null
                ? chosen.m_20182_().m_82520_(0, chosen.m_20206_() * 0.55, 0)
                : from.m_82549_(this.freeDir.m_82490_(6));
        net.minecraft.world.phys.Vec3 diff = toward.m_82546_(from);
        double len = diff.m_82553_();
        net.minecraft.world.phys.Vec3 forward; net.minecraft.world.phys.Vec3 center;
        if (len > 1e-3) {
            forward = diff.m_82490_(1 / len);
            // The centre advances by min(speed, distance), so it stops on the aim point instead of
            // passing it; with 1.5 per tick and 1.0 remaining, it lands exactly on the point.
            center = from.m_82549_(forward.m_82490_(Math.min(flightSpeed, len)));
        } else {
            // When the centre is already on the aim point, `forward` falls back to `freeDir`, or
            // to +Z if that is zero, as it is after loading without direction keys.
            forward = this.freeDir.m_82556_() > 1e-6 ? this.freeDir.m_82541_() : new net.minecraft.world.phys.Vec3(0, 0, 1);
            center = from;
        }
        double toTarget = toward.m_82554_(center);
        // Radius is 32% of the distance left, clamped to 0.22–1.45 with a target or 0.22–1.15
        // without one; 3 blocks gives 0.96, and 10 blocks gives the 1.45 cap.
        double radius = Math.min(chosen != null ? 1.45 : 1.15, Math.max(0.22, toTarget * 0.32));
        // A scale of 1.0 turns 0.55 rad per tick; a scale of 2.4 gives 0.7 + 0.72 = 1.42, capped
        // at 1.4, for 0.77 rad.
        this.orbitAngle += OMEGA * Math.min(1.4, 0.7 + 0.3 * this.speedScale); // 速度越高转得越快（有上限）
        net.minecraft.world.phys.Vec3 pos = spiralPoint(center, forward, this.orbitAngle, radius);
        this.orbitCenter = center; advanceTo(pos);
        // Hit distance is max(width, 0.5) × 0.9 + 0.45; a 0.6-wide target is hit within 0.99
        // blocks of the aim point.
        if (chosen != null && pos.m_82554_(toward) <= Math.max(chosen.m_20205_(), 0.5) * 0.9 + 0.45) { hitTarget(owner, chosen); return; }
        // This also applies when a target is lost after 22 ticks in this state.
        if (chosen == null && this.stateTicks > FREE_FLIGHT_TICKS) setState(STATE_RETURNING);
        if (getState() == STATE_OUTBOUND && this.stateTicks > MAX_OUTBOUND_TICKS) setState(STATE_RETURNING);
    }

    /** 返回：螺旋中心飞向主人（跟随其移动），半径随距离缩小，到达或超时后收回。 */
    private void returningTick(Player owner) {
        // Recomputed each tick from the owner's current position, at 80% of their height, so the
        // sword follows a moving owner.
        net.minecraft.world.phys.Vec3 look = owner.m_20182_().m_82520_(0, owner.m_20206_() * 0.8, 0);
        double flightSpeed = RETURN_SPEED * Math.min(1.6, this.speedScale); // 返回速度倍率上限 1.6
        net.minecraft.world.phys.Vec3 from = this.orbitCenter;
        net.minecraft.world.phys.Vec3 diff = look.m_82546_(from);
        double len = diff.m_82553_();
        net.minecraft.world.phys.Vec3 forward; net.minecraft.world.phys.Vec3 center;
        if (len > 1e-3) {
            forward = diff.m_82490_(1 / len);
            center = from.m_82549_(forward.m_82490_(Math.min(flightSpeed, len)));
        } else {
            forward = this.freeDir.m_82556_() > 1e-6 ? this.freeDir.m_82541_() : new net.minecraft.world.phys.Vec3(0, 0, 1);
            center = from;
        }
        double toLook = look.m_82554_(center);
        // Radius is 25% of the distance left, clamped to 0.15–1.0.
        double radius = Math.min(1.0, Math.max(0.15, toLook * 0.25));
        this.orbitAngle -= OMEGA;
        net.minecraft.world.phys.Vec3 pos = spiralPoint(center, forward, this.orbitAngle, radius);
        this.orbitCenter = center; advanceTo(pos);
        // The sword is put back before the entity is removed, so the item is handed over first.
        if (pos.m_82554_(look) < 1.35 || this.stateTicks > MAX_RETURN_TICKS) { putBackSword(owner); this.m_146870_(); }
    }

    /**
     * Forms two unit vectors perpendicular to `forward`, using a cross product with UP or the X
     * axis when `forward` is vertical, and offsets the centre by radius·(cos angle, sin angle) in
     * that plane.
     */
    private static net.minecraft.world.phys.Vec3 spiralPoint(net.minecraft.world.phys.Vec3 center,
                                                              net.minecraft.world.phys.Vec3 forward,
                                                              double angle, double radius) {
        net.minecraft.world.phys.Vec3 perp = forward.m_82537_(UP);
        if (perp.m_82556_() < 1.0E-6) perp = new net.minecraft.world.phys.Vec3(1, 0, 0);
        perp = perp.m_82541_();
        net.minecraft.world.phys.Vec3 perp2 = perp.m_82537_(forward).m_82541_();
        return center.m_82549_(perp.m_82490_(Math.cos(angle) * radius)).m_82549_(perp2.m_82490_(Math.sin(angle) * radius));
    }

    /**
     * Motion is set to this tick's displacement so the client's own movement follows the same
     * path.
     */
    private void advanceTo(net.minecraft.world.phys.Vec3 pos) {
        net.minecraft.world.phys.Vec3 delta = pos.m_82546_(this.m_20182_());
        this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        this.m_20256_(delta);
        // Yaw and pitch are left unchanged when horizontal movement is tiny.
        if (delta.m_165924_() > 1.0E-4) {
            // 朝向跟随本 tick 的位移方向。
            this.m_146922_((float) (Math.atan2(delta.f_82481_, delta.f_82479_) * (180 / Math.PI)) - 90f);
            this.m_146926_((float) (-Math.atan2(delta.f_82480_, delta.m_165924_()) * (180 / Math.PI)));
        }
    }

    private void hitTarget(Player owner, LivingEntity target) {
        ItemStack stack = getSwordStack();
        float dmg = SwordCaseLogic.flyingSwordDamage(owner, stack, target, this.volleyBuff);
        // Clears the target's hurt-invulnerability timer so this hit is not ignored.
        target.f_19802_ = 0; // 清除受击无敌时间，保证本次命中生效
        boolean landed = target.m_6469_(
                this.m_269291_().m_269104_(this, owner), dmg);
        if (landed) {
            SwordCaseLogic.applyPostHitEffects(owner, stack, target);
            // 命中效果可能改动剑的数据，回写同步副本供返回时放回。
            this.f_19804_.m_135381_(DATA_STACK, stack.m_41777_());
        }
        // The sound plays whether or not the damage took effect, and the sword then returns either
        // way.
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12316_, SoundSource.PLAYERS, 0.7F, 1.3F);
        this.target = null;
        setState(STATE_RETURNING);
    }

    @Nullable
    private LivingEntity searchTarget(Player owner) {
        java.util.List<LivingEntity> found = new java.util.ArrayList<>();
        for (Entity e : this.m_9236_().m_6249_(owner,
                owner.m_20191_().m_82400_(30.0), e -> e instanceof LivingEntity)) {
            LivingEntity living = (LivingEntity) e;
            if (SwordCaseLogic.acceptableTarget(living, owner)) found.add(living);
        }
        found.sort(java.util.Comparator.comparingDouble(t -> t.m_20280_(this))); // 最近
        return found.isEmpty() ? null : found.get(0);
    }

    private void putBackSword(Player owner) {
        ItemStack stack = getSwordStack();
        // 依次尝试：放回原槽位（副手或快捷栏）、落脚槽、背包空位，最后掉落在主人处。
        if (!stack.m_41619_() && owner instanceof ServerPlayer sp) {
            Inventory inv = sp.m_150109_();
            int home = getHomeSlot();
            // Slot 40 is filled only if it is empty; a hotbar slot is filled if empty or grown by
            // one if it holds a matching stack with room.
            if (home == 40) {
                if (inv.m_8020_(40).m_41619_()) { inv.m_6836_(40, stack); stack = ItemStack.f_41583_; }
            } else if (home >= 0 && home < 9) {
                ItemStack cur = inv.f_35974_.get(home);
                if (cur.m_41619_()) { inv.f_35974_.set(home, stack); stack = ItemStack.f_41583_; }
                else if (ItemStack.m_150942_(cur, stack) && cur.m_41613_() < cur.m_41741_()) { cur.m_41769_(1); stack = ItemStack.f_41583_; }
            }
            if (!stack.m_41619_()) {
                // Next comes the slot chosen by `findLandingSlot` from the deployed slots. An
                // occupied slot there is grown by the sword's count.
                int slot = SwordCaseLogic.findLandingSlot(inv, SwordCaseLogic.deployedSlots(owner), stack);
                if (slot >= 0) {
                    ItemStack occupied = inv.f_35974_.get(slot);
                    if (occupied.m_41619_()) inv.f_35974_.set(slot, stack);
                    else occupied.m_41769_(stack.m_41613_());
                    stack = ItemStack.f_41583_;
                }
            }
            // As a last resort the sword goes into any free inventory space, and a copy is dropped
            // at the owner if that fails.
            if (!stack.m_41619_() && !inv.m_36054_(stack.m_41777_())) sp.m_36176_(stack.m_41777_(), false);
            sp.f_36095_.m_38946_(); // 同步背包容器
        } else if (!stack.m_41619_()) {
            owner.m_36176_(stack, false);
        }
    }

    private void dropAndRemove() {
        // The guard prevents the sword from being dropped twice if the entity was already removed.
        if (!this.m_213877_()) {
            ItemStack s = getSwordStack();
            if (!s.m_41619_()) this.m_19983_(s.m_41777_()); // 以掉落物形式保留剑
            this.m_146870_();
        }
    }

    @Override
    protected void m_7380_(CompoundTag t) {
        super.m_7380_(t);
        t.m_128365_("Sword", getSwordStack().m_41739_(new CompoundTag()));
        t.m_128405_("HomeSlot", getHomeSlot());
        t.m_128405_("CaseState", getState());
        t.m_128405_("TrailColor", this.f_19804_.m_135370_(DATA_TRAIL_COLOR));
        t.m_128347_("SpeedScale", this.speedScale);
        t.m_128347_("VolleyBuff", this.volleyBuff);
        t.m_128347_("OrbitX", this.orbitCenter.f_82479_);
        t.m_128347_("OrbitY", this.orbitCenter.f_82480_);
        t.m_128347_("OrbitZ", this.orbitCenter.f_82481_);
        t.m_128347_("OrbitAngle", this.orbitAngle);
        this.f_19804_.m_135370_(DATA_OWNER).ifPresent(id -> t.m_128362_("FlyOwner", id));
        t.m_128347_("DirX", this.freeDir.f_82479_);
        t.m_128347_("DirY", this.freeDir.f_82480_);
        t.m_128347_("DirZ", this.freeDir.f_82481_);
    }

    @Override
    protected void m_7378_(CompoundTag t) {
        super.m_7378_(t);
        this.f_19804_.m_135381_(DATA_STACK, ItemStack.m_41712_(t.m_128469_("Sword")));
        this.f_19804_.m_135381_(DATA_SLOT, t.m_128451_("HomeSlot"));
        this.f_19804_.m_135381_(DATA_STATE, t.m_128451_("CaseState"));
        // A missing colour keeps the default, and a missing speed or volley multiplier becomes
        // 1.0. The loaded speed is not re-clamped, and missing orbit or direction keys read as 0.
        if (t.m_128441_("TrailColor")) this.f_19804_.m_135381_(DATA_TRAIL_COLOR, t.m_128451_("TrailColor"));
        this.speedScale = t.m_128441_("SpeedScale") ? t.m_128459_("SpeedScale") : 1.0;
        this.volleyBuff = t.m_128441_("VolleyBuff") ? t.m_128459_("VolleyBuff") : 1.0;
        this.orbitCenter = new net.minecraft.world.phys.Vec3(t.m_128459_("OrbitX"), t.m_128459_("OrbitY"), t.m_128459_("OrbitZ"));
        this.orbitAngle = t.m_128459_("OrbitAngle");
        if (t.m_128403_("FlyOwner")) this.f_19804_.m_135381_(DATA_OWNER, Optional.of(t.m_128342_("FlyOwner")));
        this.freeDir = new net.minecraft.world.phys.Vec3(t.m_128459_("DirX"), t.m_128459_("DirY"), t.m_128459_("DirZ"));
    }
}
