// Stand-in for Touhou Little Maid's bundled GeckoLib 3 GeoLayerRenderer: a layer drawn over a GeckoLib
// entity; its model's locators.
package com.github.tartaricacid.touhoulittlemaid.geckolib3.geo;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.ILocationModel;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Mob;

public abstract class GeoLayerRenderer<T extends Mob, R extends IGeoEntityRenderer<T>> {
    protected final R entityRenderer;

    public GeoLayerRenderer(R entityRenderer) {
        this.entityRenderer = entityRenderer;
    }

    /** The locators of the entity's model (the stand-in loads no model: none). */
    public ILocationModel getLocationModel(T entity) {
        return null;
    }

    public abstract void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, T entity, float limbSwing,
            float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch);
}
