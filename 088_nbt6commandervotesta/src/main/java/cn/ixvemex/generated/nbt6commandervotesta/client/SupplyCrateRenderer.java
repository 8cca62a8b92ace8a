/*
 * Renders a supply crate entity as a chest. Each frame it draws one shared chest block entity
 * through the client's block-entity renderer, shifted by -0.5 on x and z, between a matching pair
 * of pose stack calls, then runs the base entity renderer.
 */
package cn.ixvemex.generated.nbt6commandervotesta.client;

import cn.ixvemex.generated.nbt6commandervotesta.entity.SupplyCrateEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

public class SupplyCrateRenderer extends EntityRenderer<SupplyCrateEntity> {
    /**
     * Built once from a fixed position and the block's default state, and shared by every crate
     * render, so each crate draws the same chest whatever its entity data.
     */
    private static final ChestBlockEntity MODEL_CHEST =
        new ChestBlockEntity(BlockPos.f_121853_, Blocks.f_50087_.m_49966_());

    public SupplyCrateRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.7F;
    }

    @Override
    public void m_7392_(SupplyCrateEntity entity, float entityYaw, float partialTicks,
                        PoseStack pose, MultiBufferSource buffer, int packedLight) {
        pose.m_85836_();
        pose.m_85837_(-0.5D, 0.0D, -0.5D);
        Minecraft.m_91087_().m_167982_()
            .m_112272_(MODEL_CHEST, pose, buffer, packedLight, OverlayTexture.f_118083_);
        pose.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, pose, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(SupplyCrateEntity entity) {
        // Every crate reports the same block atlas location; the entity argument is not consulted.
        return ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    }
}
