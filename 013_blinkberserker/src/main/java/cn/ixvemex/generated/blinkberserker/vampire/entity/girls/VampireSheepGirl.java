/*
 * Defines a girl type that adds a periodic health top-up in m_8119_ and a wool-type drop in
 * m_6667_, both on top of the base class. Both additions run only where f_46443_ is false.
 */
package cn.ixvemex.generated.blinkberserker.vampire.entity.girls;

import cn.ixvemex.generated.blinkberserker.vampire.entity.AbstractVampireGirl;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Vampire Sheep girl — modest melee fighter that slowly regenerates health.
 */
public class VampireSheepGirl extends AbstractVampireGirl {

    public VampireSheepGirl(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level, SoundEvents.f_12341_, SoundEvents.f_12343_, SoundEvents.f_12342_, 0.25F,
                EntityType.f_20520_);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AbstractVampireGirl.girlAttributes()
                .m_22268_(Attributes.f_22276_, 24.0)
                .m_22268_(Attributes.f_22279_, 0.23)
                .m_22268_(Attributes.f_22281_, 3.0);
    }

    @Override
    public void m_8119_() {
        // The base step runs first, so the check below reads this call's values.
        super.m_8119_();
        // a faint regen tick while hurt
        if (!m_9236_().f_46443_ && f_19797_ % 60 == 0 && m_21223_() < m_21233_()) {
            // This runs only when f_19797_ is a multiple of 60 (60, 120, 180 and so on) and
            // m_21223_() is below m_21233_(). When the two are equal nothing happens, and there is
            // at most one 1.0F step per 60 counts.
            m_5634_(1.0F);
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        if (!m_9236_().f_46443_) {
            m_20000_(Items.f_41870_, 1 + f_19796_.m_188503_(2));
        }
    }
}
