/*
 * Defines a ranged girl type. m_8099_ adds a RangedAttackGoal and a player-targeting goal, and
 * that goal calls back into m_6504_, the RangedAttackMob method, which builds, aims and spawns a
 * VampireFang. Damage and infection come from the fang's own hit handling; m_6504_ itself only
 * adds the animation, a possible line, a sound and particles. m_6667_ adds a drop.
 */
package cn.ixvemex.generated.blinkberserker.vampire.entity.girls;

import cn.ixvemex.generated.blinkberserker.vampire.entity.AbstractVampireGirl;
import cn.ixvemex.generated.blinkberserker.vampire.entity.Infection;
import cn.ixvemex.generated.blinkberserker.vampire.entity.VampireFang;
import cn.ixvemex.generated.blinkberserker.vampire.init.VampireInit;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Vampire Skeleton girl — ranged attacker that hunts players and shoots
 * {@link VampireFang} projectiles at her target.
 */
public class VampireSkeletonGirl extends AbstractVampireGirl implements RangedAttackMob {

    public VampireSkeletonGirl(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level, SoundEvents.f_12423_, SoundEvents.f_12381_, SoundEvents.f_12424_, 0.35F,
                EntityType.f_20524_);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AbstractVampireGirl.girlAttributes()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.28)
                .m_22268_(Attributes.f_22281_, 2.0)
                .m_22268_(Attributes.f_22277_, 30.0);
    }

    @Override
    protected void m_8099_() {
        // The base goals are registered first; the two added at priority 2 join them.
        super.m_8099_();
        // ranged attack every 30 ticks within 8 blocks, and target players
        this.f_21345_.m_25352_(2, new RangedAttackGoal(this, 1.1, 30, 8.0F));
        // Player targeting is added directly here, separately from the huntsPlayers override
        // below.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected boolean huntsPlayers() {
        return true;
    }

    @Override
    public void m_6504_(LivingEntity target, float distanceFactor) {
        triggerGirlAttackAnim();
        if (f_19796_.m_188501_() < 0.35F) sayGirlLine(8);
        // The girl is passed as the shooter, which VampireFang's hit code uses as the credited
        // source of the damage.
        VampireFang bone = new VampireFang(VampireInit.VAMPIRE_FANG.get(),
                this, m_9236_());
        double dx = target.m_20185_() - m_20185_();
        // The aim runs from m_20227_(1.1) on this girl to m_20227_(0.6) on the target, and the
        // fang is placed at the same 1.1 point below, so the vector starts where the fang does.
        double dy = target.m_20227_(0.6) - m_20227_(1.1);
        double dz = target.m_20189_() - m_20189_();
        double horiz = Math.sqrt(dx * dx + dz * dz);
        bone.m_6034_(m_20185_(), m_20227_(1.1), m_20189_());
        // The horiz * 0.05 term lifts the aim in proportion to horizontal distance; at 8 blocks
        // horizontally, dy gains 0.4. The last argument grows with distanceFactor.
        bone.m_6686_(dx, dy + horiz * 0.05, dz, 1.1F, 5.0F + distanceFactor);
        // The difference of two m_188501_ rolls times 0.1 spreads the last argument around 1.45,
        // from about 1.35 to 1.55.
        m_5496_(SoundEvents.f_12382_, 1.0F, 1.45F + (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.1F);
        // The fang is added only after its position and heading are set.
        m_9236_().m_7967_(bone);
        // The particles appear on the target when the shot is fired, whether or not the fang later
        // hits.
        Infection.bloodParticles(m_9236_(), target);
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        if (!m_9236_().f_46443_) {
            m_20000_(Items.f_42500_, 1 + f_19796_.m_188503_(2));
        }
    }
}
