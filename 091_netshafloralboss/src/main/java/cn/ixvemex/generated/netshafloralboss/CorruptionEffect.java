/*
 * A harmful mob effect that deals 2 damage of a custom damage type on a tick schedule that speeds
 * up with the amplifier. The damage is skipped for victims whose mob type is THORN_TYPE.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;

public final class CorruptionEffect extends MobEffect {
  public static final MobType THORN_TYPE = ThornSpecies.TYPE;
  public static final ResourceKey<DamageType> DAMAGE = ResourceKey.m_135785_(
      Registries.f_268580_,
      new ResourceLocation("netsha_floral_boss", "corruption_decay"));

  public CorruptionEffect() {
    super(MobEffectCategory.HARMFUL, 0x4D183F);
  }

  // Every amplifier level halves the 40-tick damage interval.
  @Override
  public boolean m_6584_(int duration, int amplifier) {
    // The amplifier is clamped to 0 to 6. Amplifier 0 gives every 40 ticks and 2 gives every 10.
    // At 6, 40 >> 6 is 0, which Math.max raises to every tick.
    int interval = Math.max(1, 40 >> Math.min(6, Math.max(0, amplifier)));
    return duration % interval == 0;
  }

  @Override
  public void m_6742_(LivingEntity victim, int amplifier) {
    if (!victim.m_9236_().f_46443_ && victim.m_6336_() != THORN_TYPE) {
      // Looks up the registry holder for DAMAGE each time damage is dealt, so the custom type must
      // be present in the registry.
      Holder.Reference<DamageType> type = victim.m_9236_().m_9598_()
          .m_175515_(Registries.f_268580_)
          .m_246971_(DAMAGE);
      victim.m_6469_(new DamageSource(type), 2f);
    }
  }
}
