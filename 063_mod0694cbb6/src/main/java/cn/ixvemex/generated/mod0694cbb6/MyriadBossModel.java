/*
 * Poses the boss as a player model, then adds offsets from two blend amounts the entity supplies
 * for the current partial tick. The lock amount shifts the body, head and arms and tilts the body
 * and legs, while the charge amount interpolates the arm angles toward fixed targets. At the end,
 * each outer layer part copies its base part.
 */
package cn.ixvemex.generated.mod0694cbb6;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/** Lowers and leans the body while locked and raises the arms while charging. */
public final class MyriadBossModel extends PlayerModel<MyriadSwordBoss> {
    public MyriadBossModel(ModelPart root, boolean slim) { super(root, slim); }

    @Override
    public void m_6973_(MyriadSwordBoss entity, float limbSwing,
            float limbSwingAmount, float ageInTicks, float netHeadYaw,
            float headPitch) {
        // Cleared before super, so the base pose is computed with f_102817_ off.
        f_102817_ = false;
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Partial tick fraction, ageInTicks minus the whole tick count clamped to 0..1, used by
        // both blend methods.
        float time = Mth.m_14036_(ageInTicks - entity.f_19797_, 0F, 1F);
        float lockAmount = entity.lockBlend(time);
        float sealAmount = entity.chargeBlend(time);
        f_102810_.f_104203_ += 0.12F * lockAmount;
        f_102810_.f_104201_ += 0.50F * lockAmount;
        f_102808_.f_104201_ += 0.50F * lockAmount;
        f_102811_.f_104201_ += 0.50F * lockAmount;
        f_102812_.f_104201_ += 0.50F * lockAmount;
        f_102814_.f_104203_ -= 0.08F * lockAmount;
        f_102813_.f_104203_ += 0.08F * lockAmount;

        // At charge 0 an arm keeps its pose and at 1 it reaches the fixed angle; at 0.5 it lands
        // halfway toward -1.15.
        f_102811_.f_104203_ = Mth.m_14179_(sealAmount, f_102811_.f_104203_, -1.15F);
        f_102811_.f_104204_ = Mth.m_14179_(sealAmount, f_102811_.f_104204_, -0.45F);
        f_102811_.f_104205_ = Mth.m_14179_(sealAmount, f_102811_.f_104205_, 0.15F);
        f_102812_.f_104203_ = Mth.m_14179_(sealAmount, f_102812_.f_104203_, -0.65F);
        f_102812_.f_104204_ = Mth.m_14179_(sealAmount, f_102812_.f_104204_, 0.35F);
        // Layers copy only after all changes, or they would show the unmodified pose.
        f_102809_.m_104315_(f_102808_);
        f_103378_.m_104315_(f_102810_);
        f_103375_.m_104315_(f_102811_);
        f_103374_.m_104315_(f_102812_);
        f_103377_.m_104315_(f_102813_);
        f_103376_.m_104315_(f_102814_);
    }
}
