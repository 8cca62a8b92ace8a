/*
 * Draws the wandering witch with the stock witch model, using one fixed texture from the
 * dimensional_mana namespace for every instance regardless of its state.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.WitchRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Witch;

public final class WanderingWitchRenderer extends WitchRenderer {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("dimensional_mana", "textures/entity/wandering_witch.png");

    public WanderingWitchRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(Witch entity) {
        return TEXTURE;
    }
}
