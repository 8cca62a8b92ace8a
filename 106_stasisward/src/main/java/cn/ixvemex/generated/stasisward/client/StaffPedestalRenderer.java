/*
 * Draws three stacked, flat rings above the block centre while the pedestal block entity is
 * active. Each ring has its own size and spin rate, and the spin is driven by level time plus the
 * partial tick, so motion stays smooth between ticks.
 */
package cn.ixvemex.generated.stasisward.client;

import cn.ixvemex.generated.stasisward.StaffPedestalBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

public final class StaffPedestalRenderer implements BlockEntityRenderer<StaffPedestalBlockEntity> {
    public StaffPedestalRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(StaffPedestalBlockEntity blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // The time lookup below reads from the level, so nothing is drawn before a level is
        // attached or while the pedestal is inactive.
        if (!blockEntity.active || blockEntity.m_58904_() == null) return;
        float time = blockEntity.m_58904_().m_46467_() + partialTick;
        pose.m_85836_();
        float[] col = new float[]{0.78f, 0.55f, 1f};
        float[] sizes = new float[]{0.28f, 0.48f, 0.75f};
        for (int i = 0; i < 3; i++) {
            pose.m_85836_();
            // Ring heights above the block's origin are 1.55, 1.77 and 1.99.
            pose.m_85837_(0.5, 1.55 + i * 0.22, 0.5);
            // The spin factor multiplying time is 0.6 for ring 0, -0.95 for ring 1
            // (counter-rotating) and 1.3 for ring 2; alpha is fixed at 0.92.
            StasisStaffRenderUtil.horizontalPlane(pose, buffers, StasisStaffRenderUtil.CIRCLE, sizes[i], col[0], col[1], col[2], 0.92f, time * (0.6f + i * 0.35f) * (i == 1 ? -1 : 1));
            pose.m_85849_();
        }
        pose.m_85849_();
    }
}
