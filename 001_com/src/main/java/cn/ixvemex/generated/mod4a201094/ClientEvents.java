/*
 * Registers client rendering for the law_eater entity on the mod bus. registerLayers supplies
 * QuetzalModel's body layer under LAW_EATER_LAYER, and registerRenderers binds the entity type to
 * LawEaterRenderer, which bakes that layer. The renderer scales the model by a base factor times
 * LawEaterEffects.modelScale. After the normal model and layers, it calls
 * LawEaterEffects.renderWorld. Its energy layer redraws the model with a glow texture tinted by
 * LawEaterEffects.glow, then calls renderAttached for effects tied to the model.
 */
package cn.ixvemex.generated.mod4a201094;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = GeneratedMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientEvents {
    /**
     * The same location is used for registration and for baking in the renderer, so both must
     * match or the renderer finds no layer.
     */
    public static final ModelLayerLocation LAW_EATER_LAYER = new ModelLayerLocation(
            new ResourceLocation(GeneratedMod.MOD_ID, "law_eater"), "main");
    private static final ResourceLocation LAW_EATER_TEXTURE = new ResourceLocation(GeneratedMod.MOD_ID,
            "textures/entity/law_eater_materials.png");
    private static final RenderType LAW_EATER_GLOW = RenderType.m_110488_(new ResourceLocation(
            GeneratedMod.MOD_ID, "textures/entity/law_eater_glow.png"));
    /**
     * Base model scale, multiplied by the per-entity scale from {@link LawEaterEffects}.
     */
    public static final float LAW_EATER_RENDER_SCALE = 2.65F;

    private ClientEvents() {
    }

    @SubscribeEvent
    public static void registerLayers(
            EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(
                LAW_EATER_LAYER,
                QuetzalModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void registerRenderers(
            EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(
                GeneratedMod.QUETZAL.get(),
                LawEaterRenderer::new);
    }

    private static final class LawEaterRenderer
            extends MobRenderer<QuetzalEntity, QuetzalModel> {
        private LawEaterRenderer(EntityRendererProvider.Context context) {
            // The third argument is the shadow radius.
            super(context, new QuetzalModel(
                    context.m_174023_(LAW_EATER_LAYER)), 2.1200001F);
            m_115326_(new LawEaterEnergyLayer(this));
        }

        @Override
        protected void m_7546_(QuetzalEntity entity, PoseStack pose,
                               float partialTick) {
            // A per-entity factor of 1.0 gives a scale of 2.65, and 0.5 gives 1.325. It is applied
            // to the pose before the model is drawn.
            float scale = LAW_EATER_RENDER_SCALE
                    * LawEaterEffects.modelScale(entity, partialTick);
            pose.m_85841_(scale, scale, scale);
        }

        @Override
        protected float m_6441_(QuetzalEntity entity) {
            return 0.0F;
        }

        @Override
        public void m_7392_(QuetzalEntity entity, float yaw,
                            float partialTick, PoseStack pose,
                            MultiBufferSource buffers, int packedLight) {
            // super runs first, so the world effects are drawn after the model with the same pose
            // and buffers.
            super.m_7392_(entity, yaw, partialTick, pose,
                    buffers, packedLight);
            LawEaterEffects.renderWorld(entity, partialTick,
                    pose, buffers);
        }

        @Override
        public ResourceLocation m_5478_(QuetzalEntity entity) {
            return LAW_EATER_TEXTURE;
        }
    }

    private static final class LawEaterEnergyLayer
            extends RenderLayer<QuetzalEntity, QuetzalModel> {
        private LawEaterEnergyLayer(
                RenderLayerParent<QuetzalEntity, QuetzalModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers,
                            int packedLight, QuetzalEntity entity,
                            float limbSwing, float limbSwingAmount,
                            float partialTick, float ageInTicks,
                            float yaw, float pitch) {
            // When m_20145_ holds, both the glow pass and the attached effects are skipped.
            if (entity.m_20145_()) {
                return;
            }
            // power scales only the RGB tint while alpha stays at 1. For example, power 0.5 gives
            // 0.41, 0.45 and 0.5, so a weaker glow darkens instead of fading out. A fixed light
            // value is passed instead of packedLight.
            float power = LawEaterEffects.glow(entity, partialTick);
            m_117386_().m_7695_(
                    pose,
                    buffers.m_6299_(LAW_EATER_GLOW),
                    15728880,
                    OverlayTexture.f_118083_,
                    0.82F * power,
                    0.90F * power,
                    power,
                    1.0F);
            LawEaterEffects.renderAttached(entity, m_117386_(),
                    partialTick, pose, buffers);
        }
    }
}
