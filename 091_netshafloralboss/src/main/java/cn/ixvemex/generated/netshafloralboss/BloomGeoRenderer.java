/*
 * Renders AnimatedNetshaEntity with GeckoLib, using fixed model, texture and animation files in
 * the netsha_floral_boss namespace. Each frame it scales the whole model by
 * NetshaRenderer.bloomGrowth.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

final class BloomGeoRenderer extends GeoEntityRenderer<AnimatedNetshaEntity> {
    BloomGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new BloomModel());
        f_114477_ = 0f;
    }

    @Override public boolean m_6512_(AnimatedNetshaEntity entity) { return false; }

    private static final class BloomModel extends GeoModel<AnimatedNetshaEntity> {
        private ResourceLocation path(String file) {
            return new ResourceLocation("netsha_floral_boss", file);
        }
        /**
         * All three resources are the same for every entity; the entity argument is not read.
         */
        @Override public ResourceLocation getModelResource(AnimatedNetshaEntity entity) {
            return path("geo/bloom_r23.geo.json");
        }
        @Override public ResourceLocation getTextureResource(AnimatedNetshaEntity entity) {
            return path("textures/entity/bloom_pale_r23.png");
        }
        @Override public ResourceLocation getAnimationResource(AnimatedNetshaEntity entity) {
            return path("animations/bloom_r23.animation.json");
        }
        @Override
        public void setCustomAnimations(AnimatedNetshaEntity entity, long id, AnimationState<AnimatedNetshaEntity> state) {
            // 花苞外形以模型 ROOT 原点为中心缩放。
            getBone("root").ifPresent(b -> {
                // Growth is clamped to at least 0.01, so the root bone never gets a zero scale; a
                // growth of 0 renders at 1% size. The partial tick is passed through to
                // bloomGrowth, and all three axes get the same factor.
                float growth = Math.max(0.01f, NetshaRenderer.bloomGrowth(entity, state.getPartialTick()));
                b.setScaleX(growth);
                b.setScaleY(growth);
                b.setScaleZ(growth);
            });
        }
    }
}
