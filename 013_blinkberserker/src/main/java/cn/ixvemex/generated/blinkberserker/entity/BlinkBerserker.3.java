package cn.ixvemex.generated.blinkberserker.entity;
import cn.ixvemex.generated.blinkberserker.block.CoffinAltarBlock;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class BlinkBerserker extends Monster {
  public enum Weapon {
    NONE(0), WOOD(10), STONE(20), IRON(40), DIAMOND(80), NETHERITE(100);
    public final double damage;
    Weapon(double damage) { this.damage = damage; }
    /**
     * Out-of-range ids are clamped to NONE or NETHERITE instead of throwing. The same applies to
     * AttackStyle.byId.
     */
    public static Weapon byId(int id) { Weapon[] v = values(); return v[Mth.m_14045_(id, 0, v.length - 1)]; }
  }

  private static final EntityDataAccessor<Integer> DATA_WALK_BEAT =
      SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
  private static final EntityDataAccessor<Integer> DATA_ATTACK_STYLE =
      SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
  private static final EntityDataAccessor<Optional<BlockPos>> DATA_PERFORM_CENTER =
      SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135039_);
  private static final EntityDataAccessor<Integer> DATA_PERFORM_SLOTS =
      SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
  private static final EntityDataAccessor<Integer> DATA_PERFORM_VICTIM_ID =
      SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
  private static final EntityDataAccessor<Integer> DATA_PERFORM_MODE =
      SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
  private static final EntityDataAccessor<Integer> DATA_PERFORM_CHARGE =
      SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
  private static final EntityDataAccessor<Optional<BlockPos>> DATA_COFFIN_POS =
      SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135039_);

  public static final int[] WALK_SLOT_LEN = {8, 14, 12, 14, 8, 10, 14, 10, 10, 10, 10, 10, 10};

  private int altarTicks;
  private UUID altarWakerId;
  private Vec3 lieStartPos;

  private static final DustParticleOptions CRIMSON_DUST =
      new DustParticleOptions(new Vector3f(0.55F, 0.03F, 0.07F), 1.7F);

  public float walkBeatSyncAge = -1000F;

  public boolean animPoseReady;

  private int forgetGrace;

  public static final int[] DANCE_MELODY = {16, 19, 21, 24, 21, 19, 16, 14, 12, 14, 16, 19};

  private void hopTo(Vec3 from, Vec3 to, float t, double lift) {
    float u = Mth.m_14036_(t, 0F, 1F);
    // Smoothstep easing 3u²-2u³ makes the start and end of a hop ease in and out. The sine arc
    // adds lift, which is zero at both ends and peaks at u=0.5.
    float e = u * u * (3F - 2F * u);
    double x = Mth.m_14139_(e, from.f_82479_, to.f_82479_);
    double z = Mth.m_14139_(e, from.f_82481_, to.f_82481_);
    double y = Mth.m_14139_(e, from.f_82480_, to.f_82480_) + lift * Mth.m_14031_(u * 3.1415927F);
    this.m_6034_(x, y, z);
    // Velocity and fall distance are cleared on every step so the scripted hop is not followed by
    // drift or fall damage.
    this.m_20256_(Vec3.f_82478_);
    this.f_19789_ = 0F;
  }

  private void yawTween(float yawA, float yawB, float t) {
    float yaw = Mth.m_14189_(Mth.m_14036_(t, 0F, 1F), yawA, yawB);
    this.m_146922_(yaw);
    this.f_20883_ = yaw;
    this.f_20885_ = yaw;
  }

  private void pinLyingYaw(BlockPos pos) {
    float yaw = coffinLyingYaw(coffinFacing(this.m_9236_(), pos));
    this.m_146922_(yaw);
    this.f_20883_ = yaw;
    this.f_20885_ = yaw;
  }

  private void pinStageYaw(BlockPos pos) {
    float yaw = coffinFacing(this.m_9236_(), pos).m_122435_();
    this.m_146922_(yaw);
    this.f_20883_ = yaw;
    this.f_20885_ = yaw;
  }

  private void advanceCoffin(Phase current, Phase next) {
    if (this.altarTicks >= current.duration) {
      this.altarTicks = 0;
      this.setCombatPhase(next);
    }
  }

  private void danceBeat(int beatIndex) {
    int pitch = DANCE_MELODY[beatIndex % DANCE_MELODY.length];
    // Pitch is 2^((note-12)/12), so note 12 plays at 1.0, note 24 at 2.0, and note 16 at about
    // 1.26.
    this.m_5496_(SoundEvents.f_12216_.m_203334_(), 0.65F, (float) Math.pow(2D, (pitch - 12) / 12D));
    if (beatIndex % 2 == 0) this.m_5496_(SoundEvents.f_12209_.m_203334_(), 0.45F, 0.9F);
    if (beatIndex % 4 == 0) this.m_5496_(SoundEvents.f_12215_.m_203334_(), 0.5F, 1.0F);
    if (this.m_9236_() instanceof ServerLevel sl) {
      sl.m_8767_(ParticleTypes.f_123758_, this.m_20185_(), this.m_20186_() + 2.3D, this.m_20189_(),
          1, 0.12D, 0.1D, 0.12D, 0.0D);
      if (beatIndex % 8 == 0) {
        sl.m_8767_(ParticleTypes.f_123748_, this.m_20185_(), this.m_20186_() + 1.2D, this.m_20189_(),
            3, 0.5D, 0.8D, 0.5D, 0.0D);
      }
    }
  }

  private void coffinPoof(Vec3 at, int count) {
    if (this.m_9236_() instanceof ServerLevel sl) {
      sl.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_, count, 0.45D, 0.5D, 0.45D, 0.02D);
      sl.m_8767_(CRIMSON_DUST, at.f_82479_, at.f_82480_, at.f_82481_, count, 0.5D, 0.55D, 0.5D, 0.0D);
    }
  }

  private void tickCoffinRitual() {
    Phase phase = this.combatPhase();
    if (!isCoffinRitualPhase(phase)) return;

    BlockPos pos = this.coffinPos();
    // The ritual is dropped as soon as the coffin block is gone or the position is cleared, which
    // restores normal physics through endCoffinRitual.
    if (pos == null || !(this.m_9236_().m_8055_(pos).m_60734_() instanceof CoffinAltarBlock)) {
      this.endCoffinRitual();
      return;
    }

    // These flags are set on every ritual tick, and endCoffinRitual is the only place that clears
    // them.
    this.m_20331_(true);
    this.m_20242_(true);
    this.f_19794_ = true;
    if (this.m_5448_() != null) this.m_6710_(null);

    // altarTicks starts from 1 on the first tick of each phase, because advanceCoffin resets it to
    // 0.
    this.altarTicks++;
    Vec3 lying = coffinLyingPos(this.m_9236_(), pos);
    Vec3 stage = coffinStagePos(m_9236_(), pos);
    Vec3 standOn = coffinInnerStandPos(this.m_9236_(), pos);
    Direction facing = coffinFacing(this.m_9236_(), pos);
    float yawLie = coffinLyingYaw(facing);
    float yawStage = facing.m_122435_();
    LivingEntity waker = coffinWaker();
    int tick = this.altarTicks;

    switch (phase) {
      case COFFIN_SLEEP -> {
        this.pinTo(lying);
        this.pinLyingYaw(pos);
      }
      case COFFIN_BURST -> {
        if (tick <= 8) {
          this.pinTo(lying);
          this.pinLyingYaw(pos);
        } else if (tick <= 14) {
          // Rises from lying height to standing height over ticks 9–14. u runs from 1/6 to 1.
          float u = (tick - 8) / 6F;
          this.pinTo(new Vec3(lying.f_82479_, Mth.m_14139_(u, lying.f_82480_, standOn.f_82480_), lying.f_82481_));
          this.pinLyingYaw(pos);
        } else if (tick <= 24) {
          this.hopTo(standOn, stage, (tick - 14) / 10F, 0.78D);
          // The yaw finishes turning by tick 22, two ticks before the hop lands at tick 24.
          this.yawTween(yawLie, yawStage, (tick - 14) / 8F);
        } else {
          this.pinTo(stage);
          if (waker != null) this.faceEntitySafe(waker);
          else this.pinStageYaw(pos);
        }
        if (tick == 1) {
          this.m_5496_(SoundEvents.f_12409_, 1.1F, 1.35F);
          this.m_5496_(SoundEvents.f_11852_, 0.9F, 0.62F);
          coffinPoof(lying.m_82520_(0D, 0.7D, 0D), 26);
        }
        if (tick == 15) coffinPoof(standOn.m_82520_(0D, 0.5D, 0D), 10);
        if (tick == 25) this.m_5496_(SoundEvents.f_11916_, 0.85F, 0.9F);
        this.advanceCoffin(Phase.COFFIN_BURST, Phase.COFFIN_DANCE);
      }
      case COFFIN_DANCE -> {
        float elapsed = tick - 1;
        // The dance moves advance every 60 ticks, capped at move 4. The crowd spot applies only
        // from move 1 onward, and only when a waker exists.
        int move = Mth.m_14045_((int) elapsed / 60, 0, 4);
        Vec3 spot = coffinDanceSpot(this.m_9236_(), pos, elapsed);
        if (waker != null && move >= 1) {
          spot = danceCrowdSpot(waker, move, elapsed);
          // The blink happens only on the first tick of each 60-tick move, and only when the new
          // spot is farther than 0.6 blocks away. pinTo then holds the position for the rest of
          // the move.
          if (((int) elapsed) % 60 == 0) {
            double dx = spot.f_82479_ - this.m_20185_();
            double dz = spot.f_82481_ - this.m_20189_();
            double dy = spot.f_82480_ - this.m_20186_();
            if (dx * dx + dy * dy + dz * dz > 0.6D * 0.6D) {
              this.applyBlink(spot.f_82479_, spot.f_82480_, spot.f_82481_, true);
            }
          }
        }
        this.pinTo(spot);
        if (waker != null) this.faceEntitySafe(waker);
        else this.pinStageYaw(pos);
        // A beat plays every 10 ticks. Its index picks the melody note in a cycle, and every 2nd,
        // 4th and 8th beat adds extra sounds or particles.
        if (tick % 10 == 0) this.danceBeat(tick / 10);
        this.advanceCoffin(Phase.COFFIN_DANCE, Phase.COFFIN_LIE);
      }
      case COFFIN_LIE -> {
        Vec3 board = coffinBoardTopPos(this.m_9236_(), pos);
        if (tick == 1) {
          double dx = stage.f_82479_ - this.m_20185_();
          double dz = stage.f_82481_ - this.m_20189_();
          double dy = stage.f_82480_ - this.m_20186_();
          if (dx * dx + dy * dy + dz * dz > 0.6D * 0.6D) {
            this.applyBlink(stage.f_82479_, stage.f_82480_, stage.f_82481_, true);
          }
          // The starting position is captured after any blink, so the hop to the board starts from
          // where the entity actually is.
          this.lieStartPos = this.m_20182_();
        }
        Vec3 from = this.lieStartPos != null ? this.lieStartPos : stage;
        if (tick <= 6) {
          this.pinTo(from);
          this.yawTween(yawStage, yawLie, tick / 6F);
        } else if (tick <= 13) {
          hopTo(from, board, (tick - 6) / 7F, 0.42D);
          this.pinLyingYaw(pos);
        } else if (tick <= 20) {
          hopTo(board, standOn, (tick - 13) / 7F, 0.30D);
          this.pinLyingYaw(pos);
        } else if (tick <= 34) {
          // During ticks 21–25, u clamps to 0, so the entity stays at standing height. u*u then
          // lowers it into the coffin slowly at first, reaching the bottom at tick 34.
          float u = Mth.m_14036_((tick - 26) / 8F, 0F, 1F);
          this.pinTo(new Vec3(lying.f_82479_, Mth.m_14139_(u * u, standOn.f_82480_, lying.f_82480_), lying.f_82481_));
          this.pinLyingYaw(pos);
        } else {
          this.pinTo(lying);
          this.pinLyingYaw(pos);
        }
        if (tick == 7) this.m_5496_(SoundEvents.f_12319_, 0.35F, 1.45F);
        if (tick == 14) this.m_5496_(SoundEvents.f_12319_, 0.35F, 1.25F);
        if (tick == 34) {
          this.m_5496_(SoundEvents.f_11908_, 0.85F, 0.95F);
          coffinPoof(lying.m_82520_(0D, 0.5D, 0D), 12);
        }
        this.advanceCoffin(Phase.COFFIN_LIE, Phase.COFFIN_SITUP);
      }
      case COFFIN_SITUP -> {
        this.pinTo(lying);
        this.pinLyingYaw(pos);
        if (tick == 1) this.m_5496_(SoundEvents.f_12104_, 0.5F, 1.6F);
        this.advanceCoffin(Phase.COFFIN_SITUP, Phase.COFFIN_SORRY);
      }
      case COFFIN_SORRY -> {
        this.pinTo(lying);
        this.pinLyingYaw(pos);
        if (tick == 2) this.m_5496_(SoundEvents.f_12503_, 0.8F, 1.55F);
        this.advanceCoffin(Phase.COFFIN_SORRY, Phase.COFFIN_FORGOT);
      }
      case COFFIN_FORGOT -> {
        this.pinTo(lying);
        this.pinLyingYaw(pos);
        if (tick == 2) this.m_5496_(SoundEvents.f_12548_, 0.9F, 1.7F);
        this.advanceCoffin(Phase.COFFIN_FORGOT, Phase.COFFIN_EXIT);
      }
      default -> {
        if (tick <= 8) {
          this.pinTo(lying);
          this.pinLyingYaw(pos);
        } else if (tick <= 12) {
          float u = (tick - 8) / 4F;
          this.pinTo(new Vec3(lying.f_82479_, Mth.m_14139_(u, lying.f_82480_, standOn.f_82480_), lying.f_82481_));
          this.pinLyingYaw(pos);
        } else if (tick <= 22) {
          this.hopTo(standOn, stage, (tick - 12) / 10F, 0.76D);
          this.yawTween(yawLie, yawStage, (tick - 12) / 8F);
        } else {
          this.pinTo(stage);
          if (waker != null) this.faceEntitySafe(waker);
          else this.pinStageYaw(pos);
        }
        if (tick == 1) this.m_5496_(SoundEvents.f_12409_, 0.6F, 1.5F);
        if (tick == 23) this.m_5496_(SoundEvents.f_11916_, 0.8F, 1.05F);
        // The exit is the last ritual phase, and it hands control back through endCoffinRitual
        // once the phase duration is reached.
        if (tick >= Phase.COFFIN_EXIT.duration) this.endCoffinRitual();
      }
    }
  }

  private void endCoffinRitual() {
    this.altarTicks = 0;
    this.altarWakerId = null;
    this.lieStartPos = null;
    this.f_19804_.m_135381_(DATA_COFFIN_POS, Optional.empty());
    this.m_20331_(false);
    this.m_20242_(false);
    this.f_19794_ = false;
    this.setCombatPhase(Phase.IDLE);
    // forgetGrace is set to 140 after every ritual ends.
    this.forgetGrace = 140;
    this.animPoseReady = false;
    this.m_5496_(SoundEvents.f_11916_, 0.8F, 0.9F);
  }

  public boolean isFarewellFlight() {
    Phase phase = this.combatPhase();
    return phase == Phase.FAREWELL_FLY || phase == Phase.FAREWELL_CHARGE;
  }

  public boolean isPerformClapping() {
    return this.combatPhase() == Phase.PERFORM_SHOW
        && this.f_19804_.m_135370_(DATA_PERFORM_MODE) != 0;
  }

  public static int performPoseForSlot(int slot, long seed) {
    // The seeded Fisher-Yates shuffle gives the same permutation of the seven poses for the same
    // seed, so the pose chosen for a slot stays fixed across calls. Slots outside 0..6 are clamped
    // to the ends.
    int[] perm = {0, 1, 2, 3, 4, 5, 6};
    RandomSource rnd = RandomSource.m_216335_(seed);
    for (int i = perm.length - 1; i > 0; i--) {
      int j = rnd.m_188503_(i + 1);
      int t = perm[i];
      perm[i] = perm[j];
      perm[j] = t;
    }
    return perm[Mth.m_14045_(slot, 0, perm.length - 1)];
  }

  public Vec3 performPhantomPos(int slot) {
    BlockPos center = this.f_19804_.m_135370_(DATA_PERFORM_CENTER).orElse(null);
    if (center == null) return this.m_20182_();
    // The seed comes from the entity UUID, so each slot's phantom position is stable for this
    // entity across ticks and on both sides. The prime 7919 separates the per-slot streams.
    long seed = this.m_20148_().getMostSignificantBits() ^ this.m_20148_().getLeastSignificantBits();
    RandomSource rnd = RandomSource.m_216335_(seed + slot * 7919L);
    // 七个槽位均分一圈，再加一点随机偏移
    double angle = slot * 0.8975979010256552D + (rnd.m_188500_() - 0.5D) * 0.55D;
    double radius = 9.5D + (rnd.m_188500_() - 0.5D) * 1.8D;
    int px = Mth.m_14107_(center.m_123341_() + 0.5D + Math.cos(angle) * radius);
    int pz = Mth.m_14107_(center.m_123343_() + 0.5D + Math.sin(angle) * radius);
    int y = center.m_123342_();
    BlockPos column = new BlockPos(px, y, pz);
    // The heightmap is only read when the column is loaded. Otherwise y stays at the center's
    // height, and it never drops below that height.
    if (this.m_9236_().m_46749_(column)) {
      y = Math.max(y, this.m_9236_().m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column).m_123342_());
    }
    return new Vec3(px + 0.5D, y, pz + 0.5D);
  }

  public int performSlotsSynced() {
    return Mth.m_14045_(this.f_19804_.m_135370_(DATA_PERFORM_SLOTS), 0, 7);
  }

  public int performChargeSlot() {
    // DATA_PERFORM_CHARGE packs the slot as slot+1 in the low byte, so 0 (or any non-positive
    // value) means no charge. Example: packed 3 gives slot 2; packed 0x105 gives slot 4, because
    // the high bits are ignored.
    int packed = this.f_19804_.m_135370_(DATA_PERFORM_CHARGE);
    if (packed <= 0) return -1;
    return Mth.m_14045_((packed & 0xFF) - 1, 0, 6);
  }

  public Entity performVictimClientSide() {
    int victimId = this.f_19804_.m_135370_(DATA_PERFORM_VICTIM_ID);
    if (victimId > 0 && this.m_9236_() instanceof ClientLevel clientLevel) {
      return clientLevel.m_6815_(victimId);
    }
    return null;
  }

  public BlockPos performCageCenter() {
    return this.f_19804_.m_135370_(DATA_PERFORM_CENTER).orElse(null);
  }

  public static enum Bubble {
    NONE,       // 隐藏
    QUESTION,   // 问号
    SWORD, SMILE,
    DRINK,      // 喝了
    PERFORM,    // 演出
    GOODBYE,
    SCARE,      // 惊吓
    ZZZ, SORRY, FORGOT, COPY
  }

  public Bubble bubbleState() {
    Phase p = this.combatPhase();
    return switch (p) {
      case HOLD_HEAD -> Bubble.QUESTION;
      case SUMMON -> Bubble.SWORD;
      case CLAP -> Bubble.SMILE;
      case DRINK -> Bubble.DRINK;
      case PERFORM_WAVE -> Bubble.PERFORM;
      case PERFORM_SHOW -> Bubble.PERFORM;
      case FAREWELL_SCARE -> Bubble.SCARE;
      case FAREWELL_WAVE -> Bubble.GOODBYE;
      case COFFIN_SORRY -> Bubble.SORRY;
      case COFFIN_FORGOT -> Bubble.FORGOT;
      case COFFIN_SLEEP -> Bubble.ZZZ;
      case COPY_CAST -> Bubble.COPY;
      default -> Bubble.NONE;
    };
  }

  // 低 4 位是步伐槽位，超出 WALK_SLOT_LEN 的按 0 处理
  public int walkSlot() {
    int slot = this.f_19804_.m_135370_(DATA_WALK_BEAT) & 0xF;
    // Only 13 walk slots exist, matching WALK_SLOT_LEN's length. The 0xF mask allows 0..15, so 13,
    // 14 and 15 fall back to slot 0 rather than indexing past the table.
    return slot < 13 ? slot : 0;
  }

  public boolean isWalkBeatActive(float ageInTicks) {
    float elapsed = ageInTicks - this.walkBeatSyncAge;
    // The window allows 2 ticks of early lead and 6 ticks of trailing slack around the slot
    // length, to absorb sync jitter.
    return elapsed >= -2F && elapsed <= WALK_SLOT_LEN[this.walkSlot()] + 6F;
  }

  public float walkBeatElapsed(float ageInTicks) {
    return Mth.m_14036_(ageInTicks - this.walkBeatSyncAge, 0F, WALK_SLOT_LEN[this.walkSlot()] + 2F);
  }

  public static enum AttackStyle {
    THRUST(6, 3),
    LAUNCH(8, 4),
    SMASH(9, 5),
    CLEAVE(7, 3),
    HORIZON(7, 3),
    RIPPER(8, 4),
    DIVE(16, 9),
    RUSH_R(2, 1),
    RUSH_L(2, 1);
    public final int duration, hitTick;
    AttackStyle(int duration, int hitTick) { this.duration = duration; this.hitTick = hitTick; }
    public static AttackStyle byId(int id) { AttackStyle[] v = values(); return v[Mth.m_14045_(id, 0, v.length - 1)]; }
  }

  public AttackStyle attackStyle() { return AttackStyle.byId(this.f_19804_.m_135370_(DATA_ATTACK_STYLE)); }

  // 回响状态下只在冲刺~右 / 冲刺~左 之间交替
  void rollAttackStyleForCombo() {
    if (this.isVoidEcho()) {
      AttackStyle next = this.attackStyle() == BlinkBerserker.AttackStyle.RUSH_R
          ? BlinkBerserker.AttackStyle.RUSH_L : BlinkBerserker.AttackStyle.RUSH_R;
      this.f_19804_.m_135381_(DATA_ATTACK_STYLE, next.ordinal());
      return;
    }
    AttackStyle[] values = AttackStyle.values();
    // 最后两式(冲刺~右/左)不进普通池子；与上一式相同时重滚一次
    final int pool = values.length - 2;
    // The pool stops two before the end, so RUSH_R and RUSH_L (the last two constants) are never
    // rolled here. Adding styles after them would change which styles are excluded.
    AttackStyle rolled = values[this.f_19796_.m_188503_(pool)];
    // The reroll happens only once, so a repeat of the previous style is still possible, just less
    // likely.
    if (rolled == this.attackStyle()) rolled = values[this.f_19796_.m_188503_(pool)];
    this.f_19804_.m_135381_(DATA_ATTACK_STYLE, rolled.ordinal());
  }

  // 按装备档位缩短 BACKSTEP / DRAW / WARP 阶段
  public int phaseDuration(Phase phase) {
    final Weapon weapon = this.weapon();
    final boolean echo = this.isVoidEcho();
    // DIAMOND and anything ordered after it (NETHERITE) take this branch. The echo reduction below
    // is never applied on top of these weapon values.
    if (weapon.ordinal() >= Weapon.DIAMOND.ordinal()) {
      switch (phase) {
        case BACKSTEP -> { return 1; }
        case DRAW -> { return echo ? 2 : 4; }
        case WARP -> { return 1; }
        default -> {}
      }
    } else if (weapon == Weapon.IRON) {
      switch (phase) {
        case BACKSTEP -> { return 1; }
        case DRAW -> { return echo ? 3 : 5; }
        case WARP -> { return 1; }
        default -> {}
      }
    } else if (weapon == Weapon.STONE) {
      switch (phase) {
        case BACKSTEP -> { return echo ? 1 : 2; }
        case DRAW -> { return echo ? 5 : 7; }
        case WARP -> { return 1; }
        default -> {}
      }
    }
    // void echo 普通起手阶段额外再快一截；上面已按武器返回的不再叠加
    if (echo) {
      switch (phase) {
        // Example: a base duration of 8 gives 3 under echo. Durations of 6 or less bottom out at
        // 1.
        case BACKSTEP, DRAW, WARP -> { return Math.max(1, phase.duration - 5); }
        default -> {}
      }
    }
    return phase.duration;
  }

}
