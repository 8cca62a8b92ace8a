/*
 * Defines a sturdy melee girl type on top of AbstractVampireGirl. The constructor hands the base
 * class three sounds, a float and an EntityType, createAttributes layers per-type values over
 * girlAttributes(), and m_6667_ adds drops after the base handling has run.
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
 * Vampire Cow girl — sturdy, slow melee fighter with heavy knockback and
 * knockback resistance.
 */
public class VampireCowGirl extends AbstractVampireGirl {

    public VampireCowGirl(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level, SoundEvents.f_11830_, SoundEvents.f_11832_, SoundEvents.f_11831_, 0.30F,
                EntityType.f_20557_);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the shared girlAttributes() builder, so only the five values listed here
        // differ from the common set; each chained m_22268_ call pairs one attribute with its
        // number.
        return AbstractVampireGirl.girlAttributes()
                .m_22268_(Attributes.f_22276_, 34.0)
                .m_22268_(Attributes.f_22279_, 0.21)
                .m_22268_(Attributes.f_22281_, 5.5)
                .m_22268_(Attributes.f_22282_, 0.8)
                .m_22268_(Attributes.f_22278_, 0.8);
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // The drops run only where f_46443_ is false, and only after super.m_6667_ has finished;
        // Items.f_42454_ comes in a count of 1 plus m_188503_(2).
        if (!m_9236_().f_46443_) {
            m_20000_(Items.f_42454_, 1 + f_19796_.m_188503_(2));
            // This is a separate roll from the one above: a second drop of one Items.f_42579_
            // happens only when m_188501_() returns below 0.5F.
            if (f_19796_.m_188501_() < 0.5F) {
                m_20000_(Items.f_42579_, 1);
            }
        }
    }
}
