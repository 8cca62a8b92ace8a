// Stand-in for SlashBlade's SummonedSwordRenderer: draws a summoned sword (drawing is not rebuilt).
package mods.flammpfeil.slashblade.client.renderer.entity;

import mods.flammpfeil.slashblade.entity.EntityAbstractSummonedSword;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Has no render override, so only EntityRenderer's default drawing runs, where SlashBlade's
 * renderer draws the sword model.
 */
public class SummonedSwordRenderer<T extends EntityAbstractSummonedSword> extends EntityRenderer<T> {
    public SummonedSwordRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return new ResourceLocation("slashblade", "model/util/ss.png");
    }
}
