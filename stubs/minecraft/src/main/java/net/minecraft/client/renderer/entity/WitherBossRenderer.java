// Stand-in for Minecraft's WitherBossRenderer: draws the wither with its model.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.WitherBossModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.boss.wither.WitherBoss;

public class WitherBossRenderer extends MobRenderer<WitherBoss, WitherBossModel<WitherBoss>> {
    private static final ResourceLocation WITHER_LOCATION = new ResourceLocation("textures/entity/wither/wither.png");

    public WitherBossRenderer(EntityRendererProvider.Context context) {
        super(context, new WitherBossModel<>(context.bakeLayer(ModelLayers.WITHER)), 1.0F);
    }

    /**
     * Always the plain texture; Minecraft swaps to the invulnerable one while charging.
     */
    @Override
    public ResourceLocation getTextureLocation(WitherBoss entity) {
        return WITHER_LOCATION;
    }
}
