/*
 * Renders the giant scorpion with a GiantScorpionModel and a shadow radius of 1.4, returning one
 * shared texture for every entity.
 */
package cn.ixvemex.generated.mod3fb5e4bf.client.render;

import cn.ixvemex.generated.mod3fb5e4bf.client.model.GiantScorpionModel;
import cn.ixvemex.generated.mod3fb5e4bf.common.entity.GiantScorpion;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Draws the giant scorpion with its model and texture. */
public class GiantScorpionRenderer extends MobRenderer<GiantScorpion, GiantScorpionModel<GiantScorpion>> {
    /**
     * Built once from the path string the model class holds, so the model and the renderer name
     * the same texture.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation(GiantScorpionModel.TEXTURE);

    public GiantScorpionRenderer(EntityRendererProvider.Context context) {
        super(context, new GiantScorpionModel<>(), 1.4F);
    }

    @Override
    public ResourceLocation m_5478_(GiantScorpion entity) {
        return TEXTURE;
    }
}
