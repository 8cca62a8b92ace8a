/*
 * Renders PigHumanEntity with a PigHumanModel built from the baked layer PigHumanModel.LAYER and a
 * 0.5 shadow radius. Every instance returns the same single texture. bakeLayer only finds the
 * model if that layer's definition has been registered before renderers are created.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.PigHumanEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public final class PigHumanRenderer extends MobRenderer<PigHumanEntity, PigHumanModel> {
    private static final ResourceLocation PIG_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("generated_mod", "textures/entity/pig_human.png");

    public PigHumanRenderer(EntityRendererProvider.Context context) {
        super(context, new PigHumanModel(context.bakeLayer(PigHumanModel.LAYER)), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(PigHumanEntity pig) {
        return PIG_TEXTURE;
    }
}
