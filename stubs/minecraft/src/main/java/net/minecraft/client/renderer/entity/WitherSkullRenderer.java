// Stand-in for Minecraft's WitherSkullRenderer: draws a wither skull (drawing is the engine's).
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.projectile.WitherSkull;

public class WitherSkullRenderer extends EntityRenderer<WitherSkull> {
    private static final ResourceLocation WITHER_LOCATION = new ResourceLocation("textures/entity/wither/wither.png");

    public WitherSkullRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Also for dangerous skulls; Minecraft gives those the invulnerable texture.
     */
    @Override
    public ResourceLocation getTextureLocation(WitherSkull entity) {
        return WITHER_LOCATION;
    }
}
