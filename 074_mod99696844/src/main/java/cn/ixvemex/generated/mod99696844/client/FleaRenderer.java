/*
 * Supplies the renderer for Flea entities; its drawing override emits nothing, so fleas have no
 * visible geometry, and every flea reports the same MISSING texture location.
 */
package cn.ixvemex.generated.mod99696844.client;

import cn.ixvemex.generated.mod99696844.entity.Flea;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class FleaRenderer extends EntityRenderer<Flea> {
    /**
     * One shared location, returned for every flea by m_5478_.
     */
    private static final ResourceLocation MISSING = ResourceLocation.withDefaultNamespace("missingno");

    public FleaRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(Flea entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Fleas are not drawn.
    }

    @Override
    public ResourceLocation m_5478_(Flea entity) {
        return MISSING;
    }
}
