package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/** Draws no model of its own, like BlazingSunRenderer; it supplies only a texture path. */
public final class SpellProjectileRenderer extends EntityRenderer<SpellProjectile> {
    public SpellProjectileRenderer(EntityRendererProvider.Context context) { super(context); }
    /**
     * Only a texture path is given. Projectiles share the stone effect texture with the summon
     * renderer.
     */
    @Override public ResourceLocation getTextureLocation(SpellProjectile entity) { return ResourceLocation.fromNamespaceAndPath("dimensional_mana", "textures/effect/stone.png"); }
}
