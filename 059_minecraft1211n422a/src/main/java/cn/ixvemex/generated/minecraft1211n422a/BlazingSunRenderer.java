/*
 * Draws BlazingSun on the client; it only supplies one fixed texture location from the
 * dimensional_mana namespace and leaves all other rendering to the EntityRenderer defaults.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public final class BlazingSunRenderer extends EntityRenderer<BlazingSun> {
    public BlazingSunRenderer(EntityRendererProvider.Context context) { super(context); }
    @Override public ResourceLocation getTextureLocation(BlazingSun entity) { return ResourceLocation.fromNamespaceAndPath("dimensional_mana", "textures/effect/stone.png"); }
}
