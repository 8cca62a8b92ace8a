/*
 * A neutral mob effect coloured 0xF2F2F2 that only marks an entity: m_6584_ returns false for
 * every duration and amplifier, and m_6742_ has an empty body.
 */
package cn.ixvemex.generated.blinkberserker.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/** 复制标记：只作标记的效果，没有任何周期行为。 */
public class CopyMarkEffect extends MobEffect {

    public CopyMarkEffect() {
        super(MobEffectCategory.NEUTRAL, 0xF2F2F2);  // 浅灰白
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) { return false; } // 不做周期效果

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // 无效果
    }
}
