/*
 * Draws the flesh maiden with a FleshMaidenModel that is baked from its registered layer. A shadow
 * radius of 0.6 is passed to MobRenderer. Every instance uses one fixed texture in the mod's
 * namespace.
 */
package cn.ixvemex.generated.modd4d33478.client;

import cn.ixvemex.generated.modd4d33478.GeneratedMod;
import cn.ixvemex.generated.modd4d33478.client.model.FleshMaidenModel;
import cn.ixvemex.generated.modd4d33478.entity.FleshMaidenEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class FleshMaidenRenderer extends MobRenderer<FleshMaidenEntity, FleshMaidenModel> {
    private static final ResourceLocation TEXTURE = new ResourceLocation(GeneratedMod.MOD_ID, "textures/entity/flesh_maiden.png");

    public FleshMaidenRenderer(EntityRendererProvider.Context context) {
        // The model layer is baked once per renderer construction, so every flesh maiden drawn by
        // this renderer shares that model.
        super(context, new FleshMaidenModel(context.m_174023_(FleshMaidenModel.LAYER)), 0.6F);
    }

    @Override
    public ResourceLocation m_5478_(FleshMaidenEntity entity) {
        // The same texture is returned whatever the entity's state.
        return TEXTURE;
    }
}
