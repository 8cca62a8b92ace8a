/*
 * Registers a renderer for the water orb entity that draws nothing and casts no shadow. The orb's
 * renderRadius and renderOpacity helpers are not read by this renderer. The texture location is
 * returned only to satisfy the renderer API, because render never binds it.
 */
package cn.ixvemex.generated.eschatondragon;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * {@link WaterOrbEntity} renderer: draws nothing and casts no shadow.
 */
public final class WaterOrbRenderer extends EntityRenderer<WaterOrbEntity> {

    private static final ResourceLocation TEXTURE_LOCATION =
            ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "textures/entity/black_hole.png");

    public WaterOrbRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A zero radius turns off the ground shadow that the base renderer would otherwise draw.
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(
            WaterOrbEntity entity, float yaw, float partialTick, PoseStack stack, MultiBufferSource buffers, int light) {
        // Intentionally draws nothing.
    }

    /**
     * Returns a constant path whatever the entity's state, since render draws nothing with it.
     */
    @Override
    public ResourceLocation getTextureLocation(WaterOrbEntity entity) {
        return TEXTURE_LOCATION;
    }
}
