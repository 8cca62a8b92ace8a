/*
 * Draws the licker scythe with a LickerScytheModel that is baked from its registered layer. A
 * shadow radius of 1.15 is passed to MobRenderer, wider than the flesh maiden's 0.6. Every
 * instance uses one fixed texture in the mod's namespace.
 */
package cn.ixvemex.generated.modd4d33478.client;

import cn.ixvemex.generated.modd4d33478.GeneratedMod;
import cn.ixvemex.generated.modd4d33478.client.model.LickerScytheModel;
import cn.ixvemex.generated.modd4d33478.entity.LickerScytheEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class LickerScytheRenderer extends MobRenderer<LickerScytheEntity, LickerScytheModel> {
    private static final ResourceLocation TEXTURE = new ResourceLocation(GeneratedMod.MOD_ID, "textures/entity/licker_scythe.png");

    public LickerScytheRenderer(EntityRendererProvider.Context context) {
        // The model layer is baked once per renderer construction, so every licker scythe drawn by
        // this renderer shares that model.
        super(context, new LickerScytheModel(context.m_174023_(LickerScytheModel.LAYER)), 1.15F);
    }

    @Override
    public ResourceLocation m_5478_(LickerScytheEntity entity) {
        // The same texture is returned whatever the entity's state.
        return TEXTURE;
    }
}
