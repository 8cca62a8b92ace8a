package cn.ixvemex.generated.blinkberserker.vampire.entity.girls;

import cn.ixvemex.generated.blinkberserker.vampire.entity.AbstractVampireGirl;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Vampire Chicken girl — light and quick, the weakest hitter. She glides down
 * gently when airborne and never takes fall damage.
 */
public class VampireChickenGirl extends AbstractVampireGirl {

    public VampireChickenGirl(EntityType<? extends PathfinderMob> type, Level level) {
        // The final argument is the vanilla entity type handed to the shared base constructor.
        super(type, level, SoundEvents.f_11750_, SoundEvents.f_11753_, SoundEvents.f_11751_,
                0.35F, EntityType.f_20555_);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AbstractVampireGirl.girlAttributes()
                .m_22268_(Attributes.f_22276_, 14.0)
                .m_22268_(Attributes.f_22279_, 0.33)
                .m_22268_(Attributes.f_22281_, 2.5)
                .m_22268_(Attributes.f_22277_, 20.0);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Cap the falling speed so her descent stays gentle.
        if (!m_9236_().f_46443_ && !m_20096_() && m_20184_().f_82480_ < -0.08) {
            // Once falling faster than 0.08 per tick, her vertical speed is set to exactly -0.08;
            // the horizontal speed is kept as it is.
            m_20334_(m_20184_().f_82479_, -0.08, m_20184_().f_82481_);
        }
    }

    /**
     * Leaving this empty means fall distance is never accumulated, so landing never causes fall
     * damage.
     */
    @Override
    protected void m_7840_(double y, boolean onGround, BlockState state, BlockPos pos) {
        // no fall tracking: she never takes fall damage
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Extra drops are added after the base death handling and only on the server; this gives 1
        // or 2 items.
        super.m_6667_(source);
        if (!m_9236_().f_46443_) {
            m_20000_(Items.f_42402_, 1 + f_19796_.m_188503_(2));
        }
    }
}
