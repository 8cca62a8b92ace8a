/*
 * Gives the plasma projectile a renderer with no geometry of its own. render defers entirely to
 * the base EntityRenderer, while getTextureLocation answers with a single constant texture
 * location for every projectile instance.
 */
package cn.lanvovik.portal_gun_mod_1785071291.client.renderer;

import cn.lanvovik.portal_gun_mod_1785071291.entity.custom.PlasmaProjectile;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Minimal renderer for the plasma projectile. It draws no model of its own.
 */
public class PlasmaProjectileRenderer extends EntityRenderer<PlasmaProjectile> {

    /**
     * Static and final, so all plasma projectiles share one location, and no per-entity choice of
     * texture exists.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "textures/item/9mm.png");

    /**
     * The context passes through to the base class unchanged; this renderer keeps no other state.
     */
    public PlasmaProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(PlasmaProjectile entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // No model is drawn; only the base rendering runs
        super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(PlasmaProjectile entity) {
        return TEXTURE;
    }
}
