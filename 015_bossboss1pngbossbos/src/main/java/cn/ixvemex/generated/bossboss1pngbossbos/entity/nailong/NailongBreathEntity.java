/*
 * Drives a timed breath beam owned by a NailongBeast. spawn places the beam at the beast's mouth,
 * stores the owner and kind, aims it and adds it to the level. On the server, each tick re-anchors
 * the beam to the mouth and re-aims it, and every tenth tick it strikes every living entity inside
 * a 21-block capsule along the synced direction. The kind picks the mouth, the sound and the
 * on-hit effect. The heading is kept as three synced floats so clients see the same direction,
 * while clients themselves only run the removal timer.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Breath beam: cyclone knockback, poison, or flame ignite. */
public final class NailongBreathEntity extends NailongFieldEntity {

  /**
   * Kind selector synced to clients. In strike, 0 takes the outward-push branch, 1 the mob-effect
   * branch and any other value the default branch, while mouthOf and the sound switch treat every
   * value except 1 and 2 like 0.
   */
  private static final EntityDataAccessor<Integer> DATA_KIND =
      SynchedEntityData.m_135353_(NailongBreathEntity.class, EntityDataSerializers.f_135028_);
  /**
   * DX, DY and DZ together hold the beam heading; direction() renormalizes them, so only their
   * ratio matters.
   */
  private static final EntityDataAccessor<Float> DATA_DX =
      SynchedEntityData.m_135353_(NailongBreathEntity.class, EntityDataSerializers.f_135029_);
  private static final EntityDataAccessor<Float> DATA_DY =
      SynchedEntityData.m_135353_(NailongBreathEntity.class, EntityDataSerializers.f_135029_);
  private static final EntityDataAccessor<Float> DATA_DZ =
      SynchedEntityData.m_135353_(NailongBreathEntity.class, EntityDataSerializers.f_135029_);

  public NailongBreathEntity(EntityType<? extends NailongBreathEntity> type, Level level) {
    super(type, level);
  }

  /**
   * The kind must be set before aimAt, because aimAt's fallback chooses the mouth from kind().
   */
  public static NailongBreathEntity spawn(
      ServerLevel level, NailongBeast beast, int kind, NailongSkills.Mouth mouth) {
    NailongBreathEntity beam = new NailongBreathEntity(NailongSkillEntities.BREATH.get(), level);
    beam.m_146884_(NailongSkills.mouth(beast, mouth));
    beam.setOwnerId(beast.m_19879_());
    beam.f_19804_.m_135381_(DATA_KIND, kind);
    beam.aimAt(beast);
    level.m_7967_(beam);
    return beam;
  }

  private static NailongSkills.Mouth mouthOf(int kind) {
    return switch (kind) {
      case 1 -> NailongSkills.CENTER;
      case 2 -> NailongSkills.RIGHT;
      default -> NailongSkills.LEFT;
    };
  }

  /**
   * Computes a yaw and pitch, turns them into a unit vector and writes it to the synced heading.
   * With a usable target it aims at the target's mid-height, limited to 55 degrees either side of
   * the beast's own yaw; otherwise it uses the mouth's default yaw and the beast's pitch clamped
   * to -20..35.
   */
  public void aimAt(NailongBeast beast) {
    LivingEntity target = beast.m_5448_();
    float yaw;
    float pitch;
    if (target == null || !target.m_6084_() || target.m_213877_()) {
      yaw = NailongSkills.aimYaw(beast, mouthOf(kind()));
      pitch = Mth.m_14036_(beast.m_146909_(), -20.0F, 35.0F);
    } else {
      Vec3 to = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D).m_82546_(m_20182_());
      double horizontal = Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_);
      // A target almost straight above or below the mouth, or at the mouth itself, would make the
      // atan2 angles unstable, so the fallback aim is used instead.
      if (horizontal <= 0.05D || to.m_82556_() <= 0.01D) {
        yaw = NailongSkills.aimYaw(beast, mouthOf(kind()));
        pitch = Mth.m_14036_(beast.m_146909_(), -20.0F, 35.0F);
      } else {
        float rawYaw = (float) Math.toDegrees(Math.atan2(-to.f_82479_, to.f_82481_));
        // Example: beast yaw 10 and raw yaw 100 give a wrapped difference of 90, clamped to 55, so
        // the beam yaw is 65.
        float delta = Mth.m_14036_(Mth.m_14177_(rawYaw - beast.m_146908_()), -55.0F, 55.0F);
        yaw = beast.m_146908_() + delta;
        pitch = Mth.m_14036_((float) -Math.toDegrees(Math.atan2(to.f_82480_, horizontal)), -30.0F, 40.0F);
      }
    }
    // Yaw 0 and pitch 0 give (0, 0, 1); a positive pitch gives a negative y, so the beam tilts
    // downward.
    float pitchRad = pitch * ((float) Math.PI / 180.0F);
    float yawRad = -yaw * ((float) Math.PI / 180.0F);
    Vec3 dir = new Vec3(
        Mth.m_14031_(yawRad) * Mth.m_14089_(pitchRad),
        -Mth.m_14031_(pitchRad),
        Mth.m_14089_(yawRad) * Mth.m_14089_(pitchRad));
    f_19804_.m_135381_(DATA_DX, (float) dir.f_82479_);
    f_19804_.m_135381_(DATA_DY, (float) dir.f_82480_);
    f_19804_.m_135381_(DATA_DZ, (float) dir.f_82481_);
  }

  public int kind() {
    return f_19804_.m_135370_(DATA_KIND);
  }

  public Vec3 direction() {
    double x = f_19804_.m_135370_(DATA_DX);
    double y = f_19804_.m_135370_(DATA_DY);
    double z = f_19804_.m_135370_(DATA_DZ);
    // The 1.0E-4 floor keeps an all-zero heading from dividing by zero.
    double len = Math.max(1.0E-4D, Math.sqrt(x * x + y * y + z * z));
    return new Vec3(x / len, y / len, z / len);
  }

  @Override
  protected void m_8097_() {
    super.m_8097_();
    f_19804_.m_135372_(DATA_KIND, 0);
    f_19804_.m_135372_(DATA_DX, 0.0F);
    f_19804_.m_135372_(DATA_DY, 0.0F);
    // (0, 0, 1) is the same vector that aimAt produces for yaw 0 and pitch 0.
    f_19804_.m_135372_(DATA_DZ, 1.0F);
  }

  @Override
  public void m_8119_() {
    // Clients never strike; they only drop their copy a few ticks after the server limit of 100.
    if (m_9236_().f_46443_) {
      if (f_19797_ > 104) {
        m_146870_();
      }
      return;
    }
    // The beam ends once it passes 100 ticks or once the owner is missing, is not a NailongBeast
    // or is dead.
    if (f_19797_ > 100 || !(owner() instanceof NailongBeast beast) || !beast.m_6084_()) {
      m_146870_();
      return;
    }
    int kind = kind();
    // The beast turns first, so the mouth position and the aim computed next follow its updated
    // facing.
    beast.aimFace(beast.m_5448_(), 30.0F);
    m_146884_(NailongSkills.mouth(beast, mouthOf(kind)));
    aimAt(beast);
    if (f_19797_ == 1) {
      SoundEvent sound = switch (kind) {
        case 1 -> GeneratedMod.NAILONG_POISON.get();
        case 2 -> GeneratedMod.NAILONG_FLAME.get();
        default -> GeneratedMod.NAILONG_CYCLONE.get();
      };
      m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, SoundSource.HOSTILE, 2.2F, 1.0F);
    }
    // Strikes run only on ticks whose remainder mod 10 is 1; across ticks 1 to 100 that is 1, 11,
    // …, 91, ten strikes in all.
    if ((f_19797_ % 10) != 1) {
      return;
    }
    strike(beast, kind);
  }

  private void strike(NailongBeast beast, int kind) {
    Vec3 origin = m_20182_();
    Vec3 dir = direction();
    Vec3 end = origin.m_82549_(dir.m_82490_(21.0D));
    // The box around the 21-block segment, grown by 2.9, is only a coarse filter; inside does the
    // exact capsule test.
    AABB box = new AABB(origin, end).m_82400_(2.9D);
    DamageSource source = NailongSkills.source(m_9236_(), beast, NailongSkills.BREATH_DAMAGE_TYPE);
    boolean damaged = false;
    for (LivingEntity target : m_9236_().m_6443_(
        LivingEntity.class,
        box,
        t -> t != beast && t.m_6084_())) {
      if (!inside(origin, dir, target)) {
        continue;
      }
      // Every target in the capsule takes 30 damage per strike. A target killed by that hit gets
      // no effect.
      if (target.m_6469_(source, 30.0F)) {
        damaged = true;
      }
      if (!target.m_6084_()) {
        continue;
      }
      switch (kind) {
        case 0 -> {
          // The push is horizontal and away from the beam origin. A target 3 blocks east gets
          // velocity (0.72, 0.62, 0). Within 0.4 blocks the length floor shrinks the sideways
          // speed.
          Vec3 outward = target.m_20182_().m_82492_(origin.f_82479_, target.m_20186_(), origin.f_82481_);
          double len = Math.max(0.4D, outward.m_82553_());
          target.m_20334_(outward.f_82479_ / len * 0.72D, 0.62D, outward.f_82481_ / len * 0.72D);
          target.f_19864_ = true;
        }
        case 1 -> target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 80, 1, false, true));
        default -> target.m_20254_(4);
      }
    }
    // The owner is marked as in combat only when at least one hurt call succeeded.
    if (damaged) {
      beast.markCombat();
    }
  }

  /**
   * Projects the target's mid-height onto the heading, rejects projections outside -0.5..21.5,
   * clamps the projection to the 0..21 segment and compares the squared distance to that point
   * with the reach. Example: a target of width 0.6 has a reach of 2.2, so it is hit when within
   * 2.2 blocks of the beam line.
   */
  private boolean inside(Vec3 origin, Vec3 dir, LivingEntity target) {
    Vec3 to = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D).m_82546_(origin);
    double along = to.m_82526_(dir);
    if (along < -0.5D || along > 21.5D) {
      return false;
    }
    double clamped = Math.max(0.0D, Math.min(21.0D, along));
    double reach = 1.9D + target.m_20205_() * 0.5D;
    return dir.m_82490_(clamped).m_82557_(to) <= reach * reach;
  }
}
