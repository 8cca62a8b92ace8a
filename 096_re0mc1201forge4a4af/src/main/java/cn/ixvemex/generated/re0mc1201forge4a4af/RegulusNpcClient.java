package cn.ixvemex.generated.re0mc1201forge4a4af;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side renderer and model-layer registration for the Regulus NPCs.
 * Registered on the mod event bus. Both NPCs share the player body shape, so one
 * model toggles between the slim (Alex) and wide (Steve) arms via
 * {@link RegulusNpcModel}.
 */
@Mod.EventBusSubscriber(modid = "re0_mc_1_20_1forge4_a4af", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class RegulusNpcClient {

    /** Wide-arm (Steve) humanoid layer for the wife. */
    public static final ModelLayerLocation WIFE_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("re0_mc_1_20_1forge4_a4af", "regulus_wife"), "main");
    /** Slim-arm (Alex) humanoid layer for Conyas. */
    public static final ModelLayerLocation CONYAS_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("re0_mc_1_20_1forge4_a4af", "regulus_conyas"), "main");

    /**
     * Texture paths are relative to the mod namespace's assets folder.
     */
    public static final ResourceLocation WIFE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("re0_mc_1_20_1forge4_a4af", "textures/entity/regulus_wife.png");
    public static final ResourceLocation CONYAS_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("re0_mc_1_20_1forge4_a4af", "textures/entity/regulus_conyas.png");

    private RegulusNpcClient() {
    }

    @SubscribeEvent
    public static void onLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Wife layer is built with wide arms (false) and Conyas with slim arms (true); the
        // renderer picks the same width from the layer it is given.
        event.registerLayerDefinition(WIFE_LAYER, () -> RegulusNpcModel.createBodyLayer(false));
        event.registerLayerDefinition(CONYAS_LAYER, () -> RegulusNpcModel.createBodyLayer(true));
    }

    @SubscribeEvent
    public static void onRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Both renderers share one class and a 0.5 shadow radius; only the layer and texture
        // differ.
        event.registerEntityRenderer(RegulusNpcRegistry.CONYAS.get(),
                context -> new RegulusNpcRenderer<>(context, CONYAS_LAYER, CONYAS_TEXTURE, 0.5F));
        event.registerEntityRenderer(RegulusNpcRegistry.WIFE.get(),
                context -> new RegulusNpcRenderer<>(context, WIFE_LAYER, WIFE_TEXTURE, 0.5F));
    }

    /**
     * Plain humanoid NPC renderer; only the texture differs between the NPCs.
     */
    public static final class RegulusNpcRenderer<T extends Mob> extends MobRenderer<T, RegulusNpcModel<T>> {
        private final ResourceLocation texture;

        public RegulusNpcRenderer(EntityRendererProvider.Context context, ModelLayerLocation layer, ResourceLocation texture, float shadowRadius) {
            // The slim flag is taken from identity with CONYAS_LAYER, so a renderer built with any
            // other layer gets wide arms; it must match the flag that layer was registered with in
            // onLayerDefinitions.
            super(context, new RegulusNpcModel<>(context.m_174023_(layer), layer == CONYAS_LAYER), shadowRadius);
            this.texture = texture;
        }

        @Override
        public ResourceLocation m_5478_(T entity) {
            return texture;
        }

        @Override
        protected void m_7546_(T entity, PoseStack poseStack, float partialTick) {
            // Slight overall shrink so the NPCs read a touch smaller than a
            // player. Identical for both bodies.
            poseStack.m_85841_(0.9375F, 0.9375F, 0.9375F);
        }
    }
}
