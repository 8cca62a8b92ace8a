/*
 * Draws a seat block entity by turning a shared mesh to the block's facing. The pose moves to the
 * block's horizontal centre and rotates about Y by the negated facing yaw, and the mesh is then
 * drawn at that origin.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import cn.ixvemex.generated.gshifthudhud.common.LinearSeatBlock;
import cn.ixvemex.generated.gshifthudhud.common.LinearSeatBlockEntity;
import cn.ixvemex.generated.gshifthudhud.common.ModBlocks;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/** 座椅方块实体渲染；朝向由方块 facing 决定。 */
public final class LinearSeatBlockEntityRenderer implements BlockEntityRenderer<LinearSeatBlockEntity> {
    public LinearSeatBlockEntityRenderer(BlockEntityRendererProvider.Context context) {}
    @Override public void render(LinearSeatBlockEntity blockEntity, float tick, PoseStack pose,
                                 MultiBufferSource buffers, int light, int overlay) {
        float rotation = blockEntity.getBlockState().getValue(LinearSeatBlock.FACING).toYRot();
        pose.pushPose();
        // Translating first makes the rotation pivot on the block centre instead of its corner; a
        // facing with yaw 90 turns the mesh by -90 degrees.
        pose.translate(0.5, 0.0, 0.5); pose.mulPose(Axis.YP.rotationDegrees(-rotation));
        // Unicorn seat blocks get their own mesh, and every other seat state uses the default one.
        if (blockEntity.getBlockState().is(ModBlocks.UNICORN_LINEAR_SEAT.get()))
            CockpitSeatMesh.drawUnicornAtOrigin(pose, buffers, light);
        else CockpitSeatMesh.drawAtOrigin(pose, buffers, light);
        pose.popPose();
    }
}
