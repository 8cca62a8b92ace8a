/*
 * Renders the vampire bat with VampireBatModel, a fixed texture and a 0.35 shadow radius, and
 * applies a uniform 1.4 factor to the pose stack before the model is drawn.
 */
package cn.ixvemex.generated.blinkberserker.vampire.client;

import cn.ixvemex.generated.blinkberserker.vampire.entity.VampireBatEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class VampireBatRenderer extends MobRenderer<VampireBatEntity, VampireBatModel> {
    private static final ResourceLocation BAT_TEXTURE = ModClient.texture("vampire_bat.png");

    public VampireBatRenderer(EntityRendererProvider.Context context) {
        // The model comes from createBodyLayer directly, not from the context.
        super(context, new VampireBatModel(VampireBatModel.createBodyLayer().m_171564_()), 0.35F);
    }

    @Override
    protected void m_7546_(VampireBatEntity entity, PoseStack poseStack, float partialTick) {
        poseStack.m_85841_(1.4F, 1.4F, 1.4F);
    }

    @Override
    public ResourceLocation m_5478_(VampireBatEntity entity) {
        return BAT_TEXTURE;
    }
}
