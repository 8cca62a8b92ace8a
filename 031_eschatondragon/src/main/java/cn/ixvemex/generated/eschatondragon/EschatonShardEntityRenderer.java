/*
 * Registers a renderer for EschatonShardEntity that draws nothing and casts no shadow, so all of
 * the shard's visuals come from EschatonShardRenderer.
 */
package cn.ixvemex.generated.eschatondragon;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public final class EschatonShardEntityRenderer extends EntityRenderer<EschatonShardEntity> {
    private static final ResourceLocation TEXTURE_LOCATION =
            ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "textures/entity/black_hole.png");

    public EschatonShardEntityRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // A zero radius suppresses the ground shadow that the base renderer would otherwise draw.
        this.shadowRadius = 0.0f;
    }

    @Override
    public void render(
            EschatonShardEntity entity,
            float entityYaw,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight
    ) {
        // 本体不渲染——碎片渲染完全由 EschatonShardRenderer（RenderLevelStageEvent）承载
    }

    @Override
    public ResourceLocation getTextureLocation(EschatonShardEntity entity) {
        // Supplied because EntityRenderer declares this method abstract; the empty render method
        // never uses the texture.
        return TEXTURE_LOCATION;
    }
}
