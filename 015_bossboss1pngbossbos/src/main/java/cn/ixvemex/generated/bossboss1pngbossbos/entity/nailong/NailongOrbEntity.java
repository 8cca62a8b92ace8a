/*
 * Homing orb that flies from a NailongBeast to one target and, on arrival, applies a packed map of
 * damage-type ids to amounts, each scaled by a multiplier, then removes itself. On the server the
 * target is tracked by UUID, which is persisted; clients get a numeric id through synced data,
 * which the server refreshes every tick. The server removes the orb after LIFETIME ticks, when
 * nothing is packed or when the target is gone. Otherwise it steps toward the target's upper body
 * until within 1.15 blocks, where smash delivers the damage once.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Homing orb that delivers its packed damage to the locked target. */
public final class NailongOrbEntity extends NailongFieldEntity {

  public static final int LIFETIME = 80;

  private static final EntityDataAccessor<Integer> DATA_TARGET =
      SynchedEntityData.m_135353_(NailongOrbEntity.class, EntityDataSerializers.f_135028_);

  /**
   * Insertion order is kept, so hurt calls follow the order of the map given to spawn.
   */
  private final LinkedHashMap<String, Float> packed = new LinkedHashMap<>();
  /**
   * 2.0 is also the fallback when a loaded tag lacks "Mul".
   */
  private float multiplier = 2.0F;
  private UUID targetId;
  /**
   * Stops a second delivery if smash is reached again before removal takes effect.
   */
  private boolean delivered;

  public NailongOrbEntity(EntityType<? extends NailongOrbEntity> type, Level level) {
    super(type, level);
  }

  /**
   * Starts the orb at 55% of the beast's height, stores both forms of the target id and copies the
   * entries into the orb's own map.
   */
  public static NailongOrbEntity spawn(
      ServerLevel level,
      NailongBeast beast,
      LivingEntity target,
      Map<String, Float> packed,
      float multiplier) {
    NailongOrbEntity orb = new NailongOrbEntity(NailongSkillEntities.ORB.get(), level);
    Vec3 start = beast.m_20182_().m_82520_(0.0D, beast.m_20206_() * 0.55D, 0.0D);
    orb.m_146884_(start);
    orb.setOwnerId(beast.m_19879_());
    orb.f_19804_.m_135381_(DATA_TARGET, target.m_19879_());
    orb.targetId = target.m_20148_();
    orb.packed.putAll(packed);
    orb.multiplier = multiplier;
    level.m_7967_(orb);
    level.m_6263_(
        null, start.f_82479_, start.f_82480_, start.f_82481_, SoundEvents.f_144243_,
        SoundSource.HOSTILE, 1.8F, 1.6F);
    return orb;
  }

  public int targetId() {
    return f_19804_.m_135370_(DATA_TARGET);
  }

  @Override
  protected void m_8097_() {
    super.m_8097_();
    f_19804_.m_135372_(DATA_TARGET, -1);
  }

  @Override
  public void m_7380_(CompoundTag tag) {
    super.m_7380_(tag);
    CompoundTag pack = new CompoundTag();
    for (Map.Entry<String, Float> e : packed.entrySet()) {
      pack.m_128350_(e.getKey(), e.getValue());
    }
    tag.m_128365_("Packed", pack);
    tag.m_128350_("Mul", multiplier);
    if (targetId != null) {
      tag.m_128362_("Target", targetId);
    }
  }

  @Override
  public void m_7378_(CompoundTag tag) {
    super.m_7378_(tag);
    packed.clear();
    CompoundTag pack = tag.m_128469_("Packed");
    for (String key : pack.m_128431_()) {
      packed.put(key, pack.m_128457_(key));
    }
    // Mul is read back only when present; a missing target UUID leaves targetId unchanged.
    multiplier = tag.m_128441_("Mul") ? tag.m_128457_("Mul") : 2.0F;
    if (tag.m_128403_("Target")) {
      targetId = tag.m_128342_("Target");
    }
  }

  @Override
  public void m_8119_() {
    if (m_9236_().f_46443_) {
      if (f_19797_ > LIFETIME + 4) {
        m_146870_();
      }
      return;
    }
    // An empty pack has nothing to deliver, so the orb is removed at once.
    if (f_19797_ > LIFETIME || packed.isEmpty()) {
      m_146870_();
      return;
    }
    LivingEntity target = resolveTarget();
    if (target == null || !target.m_6084_()) {
      m_146870_();
      return;
    }
    // Keeps the synced id in step with whatever entity the UUID currently resolves to.
    f_19804_.m_135381_(DATA_TARGET, target.m_19879_());
    Vec3 dest = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
    Vec3 to = dest.m_82546_(m_20182_());
    double dist = to.m_82553_();
    if (dist < 1.15D) {
      smash(target);
      return;
    }
    // Speed grows by 0.035 per tick from 0.55 and hits the 1.35 cap from tick 23 on; at tick 10 it
    // is 0.9.
    double speed = Math.min(1.35D, 0.55D + f_19797_ * 0.035D);
    // Capping the step at the remaining distance stops the orb from overshooting the target.
    Vec3 step = to.m_82541_().m_82490_(Math.min(speed, dist));
    m_6034_(m_20185_() + step.f_82479_, m_20186_() + step.f_82480_, m_20189_() + step.f_82481_);
  }

  private LivingEntity resolveTarget() {
    // The UUID lookup is tried first; the synced numeric id is the fallback, including when
    // targetId is null.
    if (targetId != null && m_9236_() instanceof ServerLevel server) {
      Entity e = server.m_8791_(targetId);
      if (e instanceof LivingEntity living) {
        return living;
      }
    }
    Entity e = m_9236_().m_6815_(targetId());
    return e instanceof LivingEntity living ? living : null;
  }

  private void smash(LivingEntity target) {
    if (delivered) {
      return;
    }
    delivered = true;
    NailongBeast beast = owner() instanceof NailongBeast b ? b : null;
    boolean hit = false;
    for (Map.Entry<String, Float> e : packed.entrySet()) {
      float amount = e.getValue() * multiplier;
      // Written as a negated comparison so that NaN, zero and negative amounts are all skipped.
      // Example: 12.5 with multiplier 2 deals 25.
      if (!(amount > 0.0F)) {
        continue;
      }
      DamageSource source = sourceOf(e.getKey(), beast);
      if (target.m_6469_(source, amount)) {
        hit = true;
      }
    }
    if (hit && beast != null) {
      beast.markCombat();
    }
    // Emptying the pack means any later server tick removes the orb at once.
    packed.clear();
    m_9236_().m_6263_(
        null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_,
        SoundSource.HOSTILE, 0.9F, 1.6F);
    m_9236_().m_6263_(
        null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12511_,
        SoundSource.HOSTILE, 1.6F, 0.7F);
    m_146870_();
  }

  /**
   * Parses the key as a damage-type id and looks it up in the level's registry. When parsing
   * yields null or the type is not registered, it falls back to
   * NailongSkills.REFLECTION_DAMAGE_TYPE.
   */
  private DamageSource sourceOf(String typeId, NailongBeast beast) {
    ResourceLocation loc =
        ResourceLocation.m_135820_(typeId);
    if (loc != null) {
      ResourceKey<DamageType> key =
          ResourceKey.m_135785_(Registries.f_268580_, loc);
      Optional<Holder.Reference<DamageType>> holder =
          m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_203636_(key);
      if (holder.isPresent()) {
        return new DamageSource(holder.get(), beast);
      }
    }
    return NailongSkills.source(m_9236_(), beast, NailongSkills.REFLECTION_DAMAGE_TYPE);
  }

  @Override
  public boolean m_6783_(double distance) {
    // The argument is compared with 96 squared (9216), so it is a squared distance.
    return distance < 96.0D * 96.0D;
  }
}
