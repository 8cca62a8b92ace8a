// Stand-in for Minecraft's EnergySwirlLayer: a powered mob's scrolling energy armour (the wither's, a charged
// creeper's), drawn with the layer's model and texture while the mob is powered.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PowerableMob;

public abstract class EnergySwirlLayer<T extends Entity & PowerableMob, M extends EntityModel<T>> extends RenderLayer<T, M> {
    public EnergySwirlLayer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight, T entity, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (!entity.isPowered()) {
            return;
        }
        float time = entity.tickCount + partialTick;
        EntityModel<T> model = this.model();
        // Minecraft first calls prepareMobModel and copies the parent model's properties (attack
        // time, riding, young) into this model; the stub only sets up the animation.
        model.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        model.renderToBuffer(poseStack, buffers.getBuffer(RenderType.energySwirl(getTextureLocation(), xOffset(time) % 1.0F, time * 0.01F % 1.0F)),
            packedLight, OverlayTexture.NO_OVERLAY, -8355712);
    }

    protected abstract float xOffset(float tickCount);

    protected abstract ResourceLocation getTextureLocation();

    protected abstract EntityModel<T> model();
}
