/*
 * Server-side visual phantom whose behaviour is a state machine kept in synced entity data, so
 * clients only read state, pose, owner and style. create pins it at an anchor in the idle state,
 * and spawnStrike builds on create and switches to the rush state. On the server each update
 * branches on state. Rush slides along rushDir and then blinks beside the target into fly, and fly
 * homes in until within 1.7 blocks, then picks a slash style, resolves one hit and enters slash,
 * which dissipates about ten updates later. Returning flies to the owner and vanishes on arrival,
 * while idle and charging stay pinned, turning slowly, under an optional self-vanish countdown.
 */
package cn.ixvemex.generated.blinkberserker.entity;

import cn.ixvemex.generated.blinkberserker.GeneratedMod;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 贯注残影：无 AI、无重力、不受伤害的视觉实体。
 *
 * 静置阶段钉在落点缓慢自转；归队阶段飞向主人并在抵达后消散；
 * 贯注阶段先沿冲刺方向滑行，再闪烁到目标身侧、逼近目标斩切并结算一次伤害。
 */
public class GazePhantom extends Mob {

  /** 静置于落点。 */
  public static final int STATE_IDLE = 0;
  /** 蓄势——逻辑与静置相同。 */
  public static final int STATE_CHARGING = 1;
  /** 归队：飞向主人，抵达后消散。 */
  public static final int STATE_RETURNING = 2;
  /** 贯注冲刺：沿 rushDir 直线滑行，随后闪烁到目标身侧。 */
  public static final int STATE_STRIKE_RUSH = 5;
  /** 贯注逼近：直追目标，近身即转斩切。 */
  public static final int STATE_STRIKE_FLY = 3;
  /** 斩切：约 10 tick 后消散。 */
  public static final int STATE_STRIKE_SLASH = 4;

  /**
   * Holds one of the STATE_ constants; every state change in this class writes here, and the
   * update dispatch reads it back each tick.
   */
  private static final EntityDataAccessor<Integer> DATA_STATE =
      SynchedEntityData.m_135353_(GazePhantom.class, EntityDataSerializers.f_135028_);
  /** 渲染姿态码（0–6）。 */
  private static final EntityDataAccessor<Integer> DATA_POSE =
      SynchedEntityData.m_135353_(GazePhantom.class, EntityDataSerializers.f_135028_);
  /** 主人实体 ID（-1 无）。 */
  private static final EntityDataAccessor<Integer> DATA_OWNER =
      SynchedEntityData.m_135353_(GazePhantom.class, EntityDataSerializers.f_135028_);
  /** 斩切样式码（0=无 / 1–6）。 */
  private static final EntityDataAccessor<Integer> DATA_STYLE =
      SynchedEntityData.m_135353_(GazePhantom.class, EntityDataSerializers.f_135028_);
  /** 钉位落点。 */
  private Vec3 anchor = Vec3.f_82478_;
  /**
   * Set only by create; while false the idle branch zeroes velocity but does not move the phantom
   * back to anchor.
   */
  private boolean anchored;
  /** 归队最长 tick，到期消散。 */
  private int returnClock = 400;
  /** 自消倒计 tick 数（见 {@link #armSelfVanish}）；-1 表示未启动。 */
  public static final int SELF_VANISH_TICKS = 300;
  /**
   * Counts down only in the idle and charging states, because the strike and returning branches
   * return before the countdown is reached.
   */
  private int vanishClock = -1;

  /** 贯注目标实体 ID 与贯注已用 tick（超过 80 即消散）。 */
  private int strikeTargetId = -1;
  /**
   * Incremented on every strike-state update, rush and slash included, so a whole strike from rush
   * to slash is capped at 80 updates.
   */
  private int strikeAge;
  /** 斩切计时。 */
  private int slashClock;
  /** 冲刺方向（单位向量）与已滑行 tick。 */
  private Vec3 rushDir = Vec3.f_82478_;
  /**
   * Reset to 0 by spawnStrike; tickRush blinks once it reaches RUSH_TICKS.
   */
  private int rushClock;
  /** 闪烁落点朝向（度）。 */
  private float blinkYaw;
  /** 闪烁落点与目标的水平距离。 */
  private static final double BLINK_RANGE = 3.4;
  /** 冲刺每 tick 步长（格）。 */
  private static final double RUSH_STEP = 0.85;
  /** 冲刺最长滑行 tick，满即闪烁。 */
  private static final int RUSH_TICKS = 9;

  public GazePhantom(EntityType<? extends GazePhantom> type, Level level) {
    super(type, level);
    this.m_21557_(true);
    this.m_20242_(true);
    this.m_20225_(true);
    this.m_21530_();
    this.f_19794_ = true;
  }

  public static AttributeSupplier.Builder createAttributes() {
    return Mob.m_21552_()
        .m_22268_(Attributes.f_22276_, 20.0D)
        .m_22268_(Attributes.f_22279_, 0.0D)   // 永不移动
        .m_22268_(Attributes.f_22277_, 16.0D);
  }

  /** 生成残影并设定落点、主人与姿态；状态置为静置。 */
  public static GazePhantom create(ServerLevel world, int ownerId, Vec3 anchor, int pose) {
    // A null instance is passed straight back to the caller, and spawnStrike checks for it before
    // using the phantom.
    GazePhantom ghost = GeneratedMod.GAZE_PHANTOM.get().m_20615_(world);
    if (ghost == null) return null;
    ghost.anchor = anchor;
    ghost.anchored = true;
    ghost.m_6034_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
    ghost.f_19804_.m_135381_(DATA_OWNER, ownerId);
    // floorMod folds any pose into 0–6, so pose 9 becomes 2 and pose -1 becomes 6.
    ghost.f_19804_.m_135381_(DATA_POSE, Math.floorMod(pose, 7));
    ghost.f_19804_.m_135381_(DATA_STATE, STATE_IDLE);
    ghost.f_19804_.m_135381_(DATA_STYLE, 0);
    return ghost;
  }

  /** 生成贯注残影：从 start 沿 iconicDir 冲向目标 strikeEid，闪烁时按 yaw 定落点。 */
  public static GazePhantom spawnStrike(ServerLevel world, int ownerId, Vec3 start, Vec3 iconicDir,
      int strikeEid, int pose, float yaw) {
    GazePhantom ghost = create(world, ownerId, start, pose);
    if (ghost == null) return null;
    ghost.strikeTargetId = strikeEid;
    // A near-zero direction is stored as zero, and tickRush then replaces it with the direction
    // toward the target on its first step.
    ghost.rushDir = iconicDir.m_82556_() < 1.0E-8 ? Vec3.f_82478_ : iconicDir.m_82541_();
    ghost.blinkYaw = yaw;
    ghost.rushClock = 0;
    // Overrides the idle state that create just set, so the first update already takes the strike
    // branch.
    ghost.f_19804_.m_135381_(DATA_STATE, STATE_STRIKE_RUSH);
    return ghost;
  }

  @Override
  protected void m_8097_() {
    super.m_8097_();
    // Registered defaults: idle state, pose 0, no owner (-1) and no slash style; create overwrites
    // all four.
    this.f_19804_.m_135372_(DATA_STATE, STATE_IDLE);
    this.f_19804_.m_135372_(DATA_POSE, 0);
    this.f_19804_.m_135372_(DATA_OWNER, -1);
    this.f_19804_.m_135372_(DATA_STYLE, 0);
  }

  /** 残影不注册任何 AI 目标。 */
  @Override protected void m_8099_() { }

  public int pose() { return this.f_19804_.m_135370_(DATA_POSE); }

  public int state() { return this.f_19804_.m_135370_(DATA_STATE); }

  public void setState(int state) { this.f_19804_.m_135381_(DATA_STATE, state); }

  public int ownerId() { return this.f_19804_.m_135370_(DATA_OWNER); }

  /** 斩切样式码（0=无 / 1–6）。 */
  public int style() { return this.f_19804_.m_135370_(DATA_STYLE); }

  /** 转入归队状态；已在归队中则不重复。 */
  public void beginReturn() {
    // The guard keeps the return sound from replaying when beginReturn is called again mid-flight.
    if (state() != STATE_RETURNING) {
      setState(STATE_RETURNING);
      m_5496_(SoundEvents.f_11851_, 0.55F, 1.9F);
    }
  }

  /** 启动自消倒计；已启动则不重置。 */
  public void armSelfVanish() { if (vanishClock < 0) vanishClock = SELF_VANISH_TICKS; }

  /** 服务端出消散粒子，然后移除。 */
  public void dissipate() {
    if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel sl) {
      sl.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(),
          8, 0.3, 0.6, 0.3, 0.05);
    }
    this.m_146870_();
  }

  // ── 状态机 ──

  @Override
  public void m_8119_() {
    super.m_8119_();
    // All movement and timers run on the server only; clients see the results through synced data
    // and entity position.
    if (this.m_9236_().f_46443_) return;   // 客户端零逻辑
    int s = state();
    // The three strike states share tickStrike and skip the returning, self-vanish and idle logic
    // entirely.
    if (s == STATE_STRIKE_FLY || s == STATE_STRIKE_SLASH || s == STATE_STRIKE_RUSH) {
      tickStrike(s);
      return;
    } else if (s == STATE_RETURNING) {
      // 飞向主人身上约六成高度处，抵达后消散
      Entity eo = this.m_9236_().m_6815_(ownerId());
      // An owner that is missing, dead or removed makes the phantom dissipate at once instead of
      // flying.
      if (eo != null && eo.m_6084_() && !eo.m_213877_()) {
        // Aims at 62% of the owner's height above their feet; for a 1.8-block-tall owner that is
        // about 1.12 blocks up.
        Vec3 aim = eo.m_20182_().m_82520_(0, eo.m_20206_() * 0.62, 0);
        Vec3 d = aim.m_82546_(this.m_20182_());
        double dist = d.m_82553_();
        if (dist < 0.9) {   // 已抵达
          if (this.m_9236_() instanceof ServerLevel sl2) {
            sl2.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_() + 1.1, this.m_20189_(),
                6, 0.15, 0.3, 0.15, 0.02);
          }
          this.m_5496_(SoundEvents.f_144243_, 0.6F, 1.7F);
          this.m_146870_();
          return;
        }
        // Moves at most 0.55 blocks per update: scaling d by step/dist gives a vector of that
        // length, so dist 2.0 gives a 0.55 move and dist 0.7 is never reached here because arrival
        // is caught below 0.9.
        double step = Math.min(0.55, dist);
        Vec3 mv = d.m_82490_(step / dist);
        // returnClock starts at 400, so a return that never arrives ends after 400 updates of
        // flight.
        this.m_6034_(this.m_20185_() + mv.f_82479_, this.m_20186_() + mv.f_82480_, this.m_20189_() + mv.f_82481_);
        this.m_21391_(eo, 180.0F, 180.0F);
        // 归队超时：消散
        if (--returnClock <= 0) dissipate();
      } else dissipate();   // 主人丢失
      // Returning never falls through to the self-vanish countdown or the anchor pinning below.
      return;
    }
    // 自消倒计
    if (vanishClock > 0 && --vanishClock == 0) { dissipate(); return; }
    // 静置：钉在落点
    this.m_20256_(Vec3.f_82478_);
    if (anchored) {
      this.m_6034_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
      // Adds 0.7 degrees per update, one full turn in roughly 514 updates.
      this.m_146922_(this.m_146908_() + 0.7F);   // 慢速自转
    }
  }

  /** 贯注分支：冲刺、逼近、斩切；超时或目标失效即消散。 */
  private void tickStrike(int state) {
    // The 80-update cap is checked before any phase logic, so it also ends a slash or rush that is
    // still running.
    if (++strikeAge > 80) { dissipate(); return; }
    if (state == STATE_STRIKE_SLASH) {
      // slashClock is 0 on entry, so the phantom dissipates on the 11th slash update.
      if (++slashClock > 10) dissipate();
      return;
    }
    Entity t = this.m_9236_().m_6815_(strikeTargetId);
    // The target is looked up by ID on every update; once it is gone or dead the strike ends
    // without a hit.
    if (t == null || !t.m_6084_()) { dissipate(); return; }
    if (state == STATE_STRIKE_RUSH) { tickRush(t); return; }
    // Homes in on the target's mid-height.
    Vec3 aim = t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0);
    Vec3 d = aim.m_82546_(this.m_20182_());
    double dist = d.m_82553_();
    // Everything in this block happens in a single update; because the state becomes slash first,
    // later updates take the slash branch and the hit is resolved only once.
    if (dist < 1.7) {
      // 近身：随机斩切样式，转入斩切并结算伤害
      this.f_19804_.m_135381_(DATA_STYLE, 1 + this.f_19796_.m_188503_(6));
      this.f_19804_.m_135381_(DATA_STATE, STATE_STRIKE_SLASH);
      this.slashClock = 0;
      this.m_5496_(SoundEvents.f_12317_, 0.55F, 1.45F + this.f_19796_.m_188501_() * 0.3F);
      resolveStrikeHit(t);
      return;
    }
    // Fly moves up to 1.1 blocks per update, twice the return speed; the step clamps to dist so it
    // cannot overshoot.
    double step = Math.min(1.1, dist);
    Vec3 v = d.m_82490_(step / dist);
    this.m_6034_(this.m_20185_() + v.f_82479_, this.m_20186_() + v.f_82480_, this.m_20189_() + v.f_82481_);
    this.m_21391_(t, 180.0F, 180.0F);
    // Trail particles appear on even ticks only, halving the count during the approach.
    if (this.f_19797_ % 2 == 0 && this.m_9236_() instanceof ServerLevel sl) {   // 逼近拖尾
      sl.m_8767_(ParticleTypes.f_123789_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
          2, 0.1, 0.25, 0.1, 0.01);
    }
  }

  /** 冲刺一步；滑满 {@link #RUSH_TICKS} 或距目标不超过 4.2 格时闪烁到目标身侧。 */
  private void tickRush(Entity t) {
    Vec3 tc = t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0);
    Vec3 toT = tc.m_82546_(this.m_20182_());
    // Falls back to the direction toward the target, or stays zero if the phantom already sits at
    // the target centre.
    if (rushDir.m_82556_() < 1.0E-8) rushDir = toT.m_82556_() < 1.0E-8 ? Vec3.f_82478_ : toT.m_82541_();
    // Each rush step moves 0.85 blocks along rushDir plus 0.04 upward, so nine steps cover 7.65
    // blocks and rise 0.36.
    this.m_6034_(this.m_20185_() + rushDir.f_82479_ * RUSH_STEP,
        this.m_20186_() + rushDir.f_82480_ * RUSH_STEP + 0.04,
        this.m_20189_() + rushDir.f_82481_ * RUSH_STEP);
    this.m_21391_(t, 180.0F, 180.0F);
    if (this.m_9236_() instanceof ServerLevel sl) {
      sl.m_8767_(ParticleTypes.f_123789_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
          3, 0.12, 0.3, 0.12, 0.01);
    }
    // toT was measured before this step's move, so the 4.2-block check uses the distance from the
    // previous position; either condition triggers one blink.
    if (++rushClock >= RUSH_TICKS || toT.m_82553_() <= 4.2) {
      // 闪烁朝向按主人当前视角刷新，取不到时沿用原值
      blinkYaw = GazeSkillEvents.liveSteerYaw(this.m_9236_().m_6815_(ownerId()), blinkYaw);
      selfBlinkTo(t);
    }
  }

  /** 对目标结算一次斩击伤害；主人为玩家时按其攻击力计，并以玩家为伤害来源。 */
  private void resolveStrikeHit(Entity preyAtEye) {
    // Only a living, alive and not-removed target can be damaged; anything else ends the hit
    // silently.
    if (!(preyAtEye instanceof LivingEntity prey) || !prey.m_6084_() || prey.m_213877_()) return;
    Entity eo = this.m_9236_().m_6815_(ownerId());
    float damage = 8.0F;
    // A player owner deals 80% of their attack attribute with a floor of 4, so attack 10 gives 8
    // and attack 3 gives 4; any other or missing owner gives a flat 8.
    if (eo instanceof Player pl) damage = (float) Math.max(4.0D, pl.m_21133_(Attributes.f_22281_) * 0.8D);
    // If EnergyWardEvents.absorb reports the damage absorbed, no hurt call, particles or sound
    // follow.
    if (EnergyWardEvents.absorb(prey, damage)) return;
    // The reset lets this hit land even when the prey was struck moments earlier.
    prey.f_19802_ = 0;   // 清除受击无敌帧
    // With a player owner the hit is credited to that player; otherwise the phantom itself is the
    // source.
    DamageSource src = eo instanceof Player pl2 ? pl2.m_269291_().m_269075_(pl2) : this.m_269291_().m_269333_(this);
    boolean hit = prey.m_6469_(src, damage);
    // Impact particles and sound play only when the hurt call reports success.
    if (hit && this.m_9236_() instanceof ServerLevel sl) {
      Vec3 chest = prey.m_20182_().m_82520_(0, prey.m_20206_() * 0.6, 0);
      sl.m_8767_(ParticleTypes.f_123797_, chest.f_82479_, chest.f_82480_, chest.f_82481_,
          14, 0.35, 0.5, 0.35, 0.22);
      sl.m_8767_(ParticleTypes.f_123760_, chest.f_82479_, chest.f_82480_, chest.f_82481_,
          10, 0.3, 0.5, 0.3, 0.08);
      this.m_5496_(SoundEvents.f_12057_, 0.65F, 1.5F + this.f_19796_.m_188501_() * 0.3F);
    }
  }

  /** 按 blinkYaw 闪烁到目标身侧 {@link #BLINK_RANGE} 格处，转入逼近。 */
  private void selfBlinkTo(Entity eo) {
    double rad = Math.toRadians(blinkYaw);
    // The landing point lies BLINK_RANGE blocks from the target horizontally in the direction set
    // by blinkYaw, at half the target's height minus 0.5.
    Vec3 to = eo.m_20182_().m_82520_(-Mth.m_14031_((float) rad) * BLINK_RANGE,
        eo.m_20206_() * 0.5 - 0.5, Mth.m_14089_((float) rad) * BLINK_RANGE);
    // Particles are spawned at the departure point before the move and at the arrival point after
    // it.
    if (this.m_9236_() instanceof ServerLevel sl) {
      sl.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
          10, 0.25, 0.5, 0.25, 0.06);
    }
    this.m_5496_(SoundEvents.f_11852_, 0.6F, 1.55F + this.f_19796_.m_188501_() * 0.2F);
    this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
    if (this.m_9236_() instanceof ServerLevel sl) {
      sl.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
          12, 0.3, 0.6, 0.3, 0.05);
      sl.m_8767_(ParticleTypes.f_123789_, this.m_20185_(), this.m_20186_() + 1.1, this.m_20189_(),
          6, 0.2, 0.4, 0.2, 0.02);
    }
    // The switch to fly makes the next update approach the target from this new position.
    this.f_19804_.m_135381_(DATA_STATE, STATE_STRIKE_FLY);
  }

  // ── 拒绝一切外力与交互 ──

  @Override
  public boolean m_6469_(DamageSource source, float amount) { return false; }
  @Override
  public void m_6667_(DamageSource source) { }
  @Override
  public boolean m_6094_() { return false; }        // 不可推
  @Override
  public void m_5997_(double x, double y, double z) { }
  @Override
  public boolean m_6087_() { return false; }
  @Override
  public boolean m_6573_(Player player) { return false; }
  @Override
  public boolean m_7998_(Entity passenger, boolean sneaking) { return false; }
  @Override
  public void m_6043_() { }
  @Override
  public boolean m_6785_(double distance) { return false; }
  @Override
  public boolean m_8023_() { return true; }
  @Override
  public boolean m_142391_() { return false; }
  /**
   * Both tag overrides are empty, so none of this class's own fields are written to or read from
   * the tag.
   */
  @Override
  public void m_7380_(CompoundTag tag) { }
  @Override
  public void m_7378_(CompoundTag tag) { }
}
