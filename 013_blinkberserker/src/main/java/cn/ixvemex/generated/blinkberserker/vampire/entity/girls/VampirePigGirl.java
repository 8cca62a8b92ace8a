/*
 * Defines a melee girl type whose createAttributes overrides four values of girlAttributes(), and
 * whose m_6667_ adds a drop after the base handling.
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
 * Vampire Pig girl — tough melee fighter with some knockback resistance.
 */
public class VampirePigGirl extends AbstractVampireGirl {

    public VampirePigGirl(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level, SoundEvents.f_12233_, SoundEvents.f_12235_, SoundEvents.f_12234_, 0.30F,
                EntityType.f_20510_);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Only the four listed values differ from the shared girlAttributes() set.
        return AbstractVampireGirl.girlAttributes()
                .m_22268_(Attributes.f_22276_, 32.0)
                .m_22268_(Attributes.f_22279_, 0.24)
                .m_22268_(Attributes.f_22281_, 4.0)
                .m_22268_(Attributes.f_22278_, 0.6);
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // The drop happens only where f_46443_ is false: Items.f_42454_ in a count of 1 plus
        // m_188503_(2).
        if (!m_9236_().f_46443_) {
            m_20000_(Items.f_42454_, 1 + f_19796_.m_188503_(2));
        }
    }
}
