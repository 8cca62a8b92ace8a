/*
 * Deals Soul Burn damage on the server. Every 20 ticks of remaining duration, the entity is hurt
 * for 2 points, and fire-immune entities are skipped.
 */
package cn.ixvemex.generated.machinerylegend.effect;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class SoulBurnEffect extends MobEffect {
    public static final int COLOR = 0x1FE0C8;
    public static final float TICK_DAMAGE = 2.0F;
    public static final int TICK_INTERVAL = 20;

    public SoulBurnEffect() {
        super(MobEffectCategory.HARMFUL, COLOR);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // One hit per second, for example at 160, 140 and 120 ticks left.
        return duration % TICK_INTERVAL == 0;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        if (entity.level().isClientSide() || entity.fireImmune()) {
            return true;
        }

        // While SoulBurnLogic's no-invulnerability deadline is live, the soul flame arrow damage
        // type is used; otherwise the plain soul burn type is used.
        DamageSource source = SoulBurnLogic.isSoulBurnWithoutInvulnerability(entity)
                ? SoulBurnLogic.soulFlameArrowDamage(entity.level())
                : SoulBurnLogic.soulBurnDamage(entity.level());
        entity.hurt(source, TICK_DAMAGE);
        return true;
    }
}
