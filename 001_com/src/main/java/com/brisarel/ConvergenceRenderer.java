/*
 * Draws the Convergence with ConvergenceModel, adds held-item and armour layers, uses one fixed
 * texture, and scales everything up uniformly.
 */
package com.brisarel;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public class ConvergenceRenderer extends MobRenderer<ConvergenceEntity, ConvergenceModel> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("eternity", "textures/entity/convergence_final.png");

    public ConvergenceRenderer(EntityRendererProvider.Context context) {
        // Parts come from the layer registered under ConvergenceModel.LAYER; 0.6 is the shadow
        // radius.
        super(context, new ConvergenceModel(context.m_174023_(ConvergenceModel.LAYER)), 0.6f);
        this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
        // These armour models are plain HumanoidModels, so ConvergenceModel.m_102872_ gives them
        // only the base pose and skips the extra children.
        this.m_115326_(new HumanoidArmorLayer<>(
                this,
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)),
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_)),
                context.m_266367_()
        ));
    }

    @Override
    public ResourceLocation m_5478_(ConvergenceEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(ConvergenceEntity entity, PoseStack pose, float partialTick) {
        // Every axis is scaled by 1.3 before drawing, so body, held item and armour all appear 30%
        // larger.
        pose.m_85841_(1.3f, 1.3f, 1.3f);
    }
}
