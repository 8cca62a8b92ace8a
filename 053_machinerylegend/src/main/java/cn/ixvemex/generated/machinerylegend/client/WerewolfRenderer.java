/*
 * Renders the werewolf with two baked models, a humanoid one and a wolf one, and swaps the
 * renderer's model field before each draw based on isWolfForm. getTextureLocation uses the same
 * check to pick between the vanilla angry wolf texture and the mod's humanoid texture. One
 * renderer serves every werewolf, so the choice is made again on each render call.
 */
package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.entity.WerewolfEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public final class WerewolfRenderer extends MobRenderer<WerewolfEntity, EntityModel<WerewolfEntity>> {
    public static final ModelLayerLocation WOLF_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("machinery_legend", "werewolf_wolf"), "main");
    public static final ModelLayerLocation HUMANOID_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("machinery_legend", "werewolf_humanoid"), "main");
    private static final ResourceLocation WOLF_TEXTURE = ResourceLocation.withDefaultNamespace(
            "textures/entity/wolf/wolf_angry.png");
    private static final ResourceLocation HUMANOID_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "machinery_legend", "textures/entity/werewolf_humanoid.png");

    private final WerewolfHumanoidModel humanoidModel;
    private final WerewolfWolfModel wolfModel;

    public WerewolfRenderer(EntityRendererProvider.Context context) {
        // Both layers are baked once here and passed to the private constructor, so the same
        // instances go to the superclass and the fields.
        this(context, new WerewolfHumanoidModel(context.bakeLayer(HUMANOID_LAYER)),
                new WerewolfWolfModel(context.bakeLayer(WOLF_LAYER)));
    }

    private WerewolfRenderer(EntityRendererProvider.Context context, WerewolfHumanoidModel humanoidModel,
                             WerewolfWolfModel wolfModel) {
        // The humanoid model is only the starting model; render replaces it on every call.
        super(context, humanoidModel, 0.5F);
        this.humanoidModel = humanoidModel;
        this.wolfModel = wolfModel;
    }

    @Override
    public void render(WerewolfEntity entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The swap has to come before super.render, which draws with this.model. Render layers
        // that ask for the parent model then see the same form.
        this.model = entity.isWolfForm() ? this.wolfModel : this.humanoidModel;
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(WerewolfEntity entity) {
        // Using the same isWolfForm check as the model swap keeps texture and model matched within
        // a frame.
        return entity.isWolfForm() ? WOLF_TEXTURE : HUMANOID_TEXTURE;
    }
}
