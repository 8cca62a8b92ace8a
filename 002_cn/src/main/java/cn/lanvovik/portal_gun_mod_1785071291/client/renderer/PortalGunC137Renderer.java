/*
 * Draws the C137 portal gun item through GeckoLib's item renderer, with PortalGunC137Model handed
 * to the base class at construction. This class adds two things: a pose push and pop around the
 * base item render, and a translucent render type whose texture is looked up again from the
 * animatable.
 */
package cn.lanvovik.portal_gun_mod_1785071291.client.renderer;

import cn.lanvovik.portal_gun_mod_1785071291.client.model.PortalGunC137Model;
import cn.lanvovik.portal_gun_mod_1785071291.item.custom.PortalGunC137Item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * GeckoLib renderer for the {@link PortalGunC137Item}, using {@link PortalGunC137Model}.
 */
public class PortalGunC137Renderer extends GeoItemRenderer<PortalGunC137Item> {

    /**
     * Each renderer builds its own model instance, so renderers share no model state.
     */
    public PortalGunC137Renderer() {
        super(new PortalGunC137Model());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext transformType,
                              PoseStack poseStack, MultiBufferSource bufferSource,
                              int packedLight, int packedOverlay) {
        // Matched by the pop after the base call, so any transform the base render leaves on the
        // stack does not leak into later draws that use the same PoseStack.
        poseStack.pushPose();
        super.renderByItem(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }

    /**
     * The texture and bufferSource arguments are ignored. The location comes from
     * getTextureLocation(animatable), so it follows whatever the model resolves for this item.
     */
    @Override
    public RenderType getRenderType(PortalGunC137Item animatable,
                                    ResourceLocation texture,
                                    MultiBufferSource bufferSource,
                                    float partialTick) {
        // translucent render type so partially transparent cubes blend correctly
        return RenderType.entityTranslucent(getTextureLocation(animatable));
    }
}
