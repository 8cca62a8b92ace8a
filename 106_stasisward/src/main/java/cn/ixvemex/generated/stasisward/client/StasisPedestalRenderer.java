/*
 * Block entity renderer for the stasis pedestal. It reads the pedestal's fuel and draws one
 * amethyst block item per unit, clamped to 0..7. The first block sits at the centre, and the rest
 * are spread evenly on a circle that turns with game time. drawOne does each placement inside its
 * own push/pop.
 */
package cn.ixvemex.generated.stasisward.client;

import cn.ixvemex.generated.stasisward.StasisPedestalBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

/**
 * Renders amethyst blocks floating above the pedestal, one per fuel unit (up to seven).
 *
 * <p>One stays centred; the others orbit it with a gently bobbing height.</p>
 */
public final class StasisPedestalRenderer implements BlockEntityRenderer<StasisPedestalBlockEntity> {
    public StasisPedestalRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void m_6922_(StasisPedestalBlockEntity pedestal, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // Fuel outside 0..7 is clamped, and nothing is drawn when the pedestal has no level to
        // supply a clock.
        int total = Math.max(0, Math.min(7, pedestal.fuel));
        if (total == 0 || pedestal.m_58904_() == null) {
            return;
        }
        // Game time plus partialTick gives a smooth clock shared by the orbit, the bobbing and
        // each block's own sway.
        float time = pedestal.m_58904_().m_46467_() + partialTick;
        ItemStack amethyst = new ItemStack(Blocks.f_152490_);
        int light = 0x00F000F0;
        float centreScale = 0.52F;
        drawOne(pedestal, amethyst, poseStack, buffers, light, time, 0.5F, 1.80F, 0.5F, 0.0F, centreScale);

        int satellites = total - 1;
        if (satellites <= 0) {
            return;
        }
        float orbit = time * 0.025F;
        for (int index = 0; index < satellites; index++) {
            // Satellites are spaced evenly: with fuel 4 there are three, 2π/3 apart, all shifted
            // together by orbit, which advances 0.025 per tick.
            float angle = orbit + (float) (Math.PI * 2.0D * index / satellites);
            float x = 0.5F + (float) Math.cos(angle) * 0.47F;
            float z = 0.5F + (float) Math.sin(angle) * 0.47F;
            // Each satellite's extra bob has a phase offset of 1.7 per index, so neighbours rise
            // and fall out of step.
            float bob = (float) Math.sin(time * 0.09F + index * 1.7F) * 0.045F;
            float bodyTurn = angle;
            // The added index * 11 offsets the sway inside drawOne, so each satellite has its own
            // timing.
            drawOne(pedestal, amethyst, poseStack, buffers, light, time + index * 11.0F,
                    x, 1.73F + bob, z, bodyTurn, 0.34F);
        }
    }

    /**
     * Translates to the given spot plus a small sine sway of amplitude 0.035, turns by yaw,
     * scales, and renders the stack in the GROUND display context. The pedestal position's hash is
     * passed as the seed argument.
     */
    private static void drawOne(StasisPedestalBlockEntity pedestal, ItemStack stack, PoseStack poseStack, MultiBufferSource buffers,
            int light, float time, float x, float y, float z, float yaw, float scale) {
        poseStack.m_85836_();
        poseStack.m_252880_(x, y + (float) Math.sin(time * 0.08F) * 0.035F, z);
        poseStack.m_252781_(Axis.f_252436_.m_252961_(yaw));
        poseStack.m_85841_(scale, scale, scale);
        Minecraft.m_91087_().m_91291_().m_269128_(
                stack, ItemDisplayContext.GROUND, light, OverlayTexture.f_118083_,
                poseStack, buffers, pedestal.m_58904_(), pedestal.m_58899_().hashCode());
        poseStack.m_85849_();
    }
}
