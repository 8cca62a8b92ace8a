/*
 * Defines the plainest girl type: two attribute overrides, huntsPlayers returning true, and a drop
 * in m_6667_. Unlike the skeleton girl, it adds no goals of its own.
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
 * Vampire Zombie girl — basic melee fighter that hunts players.
 */
public class VampireZombieGirl extends AbstractVampireGirl {

    public VampireZombieGirl(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level, SoundEvents.f_12598_, SoundEvents.f_12608_, SoundEvents.f_12603_, 0.55F,
                EntityType.f_20501_);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Only the two listed values change; every other attribute keeps its girlAttributes()
        // value.
        return AbstractVampireGirl.girlAttributes()
                .m_22268_(Attributes.f_22276_, 26.0)
                .m_22268_(Attributes.f_22281_, 4.5);
    }

    @Override
    protected boolean huntsPlayers() {
        return true;
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // The drop happens only where f_46443_ is false: Items.f_42583_ in a count of 1 plus
        // m_188503_(2).
        if (!m_9236_().f_46443_) {
            m_20000_(Items.f_42583_, 1 + f_19796_.m_188503_(2));
        }
    }
}
