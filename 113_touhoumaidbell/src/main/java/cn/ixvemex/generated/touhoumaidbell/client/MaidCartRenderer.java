/*
 * Renders the cart entity with one of two baked models. The constructor hands the solo model to
 * MobRenderer and bakes the tandem model on its own. render sets the inherited model field and the
 * shadow radius from entity.isTandem() before it delegates. getTextureLocation reads the same
 * flag, so texture and geometry stay paired.
 */
package cn.ixvemex.generated.touhoumaidbell.client;

import cn.ixvemex.generated.touhoumaidbell.MaidCartEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * 女仆马车渲染器：按单人或双人车型切换模型、阴影半径和贴图。
 */
public class MaidCartRenderer extends MobRenderer<MaidCartEntity, HierarchicalModel<MaidCartEntity>> {

    private static final ResourceLocation SOLO_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("touhou_maid_bell", "textures/entity/maid_cart.png");
    private static final ResourceLocation TANDEM_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("touhou_maid_bell", "textures/entity/maid_tandem_cart.png");

    /** 构造时交给父类的单人车型。 */
    private final MaidCartModel soloModel = (MaidCartModel) getModel();
    /** 双人车型。 */
    private final MaidTandemCartModel tandemModel;

    public MaidCartRenderer(EntityRendererProvider.Context context) {
        // The 0.7F shadow radius here is the same solo value that render sets again each frame.
        super(context, new MaidCartModel(context.bakeLayer(MaidCartModel.LAYER_LOCATION)), 0.7F);
        this.tandemModel = new MaidTandemCartModel(context.bakeLayer(MaidTandemCartModel.LAYER_LOCATION));
    }

    @Override
    public void render(MaidCartEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        // 每帧按车型切换模型和阴影半径
        this.model = entity.isTandem() ? this.tandemModel : this.soloModel;
        this.shadowRadius = entity.isTandem() ? 0.9f : 0.7f;
        super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(MaidCartEntity entity) {
        // Uses the same isTandem test as render, so the tandem model is always drawn with the
        // tandem texture.
        return entity.isTandem() ? TANDEM_TEXTURE : SOLO_TEXTURE;
    }
}
