/*
 * Registers client renderers for the legendary wither's skill entities on the mod event bus. Three
 * types get visible renderers, one of them the nested skull renderer subclass that scales vanilla
 * drawing. The other three get NoopRenderer.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.legendary.LegendarySkillEntities;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.WitherSkullRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 客户端为传奇凋零的技能实体注册渲染器。 */
@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class LegendaryWitherSkillClient {

    /**
     * Holds static handlers only and is never instantiated.
     */
    private LegendaryWitherSkillClient() {
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each get() resolves a registered entity type, so this relies on entity registration
        // having finished before this event fires.
        event.registerEntityRenderer(LegendarySkillEntities.ANNIHILATION_SKULL.get(),
                AnnihilationSkullRenderer::new);
        // NoopRenderer draws nothing for this entity type.
        event.registerEntityRenderer(LegendarySkillEntities.WITHER_VORTEX.get(), NoopRenderer::new);
        event.registerEntityRenderer(LegendarySkillEntities.BLACK_HOLE.get(), BlackHoleRenderer::new);
        event.registerEntityRenderer(LegendarySkillEntities.CRYSTAL_FIELD.get(), NoopRenderer::new);
        event.registerEntityRenderer(LegendarySkillEntities.EROSION_FIELD.get(), NoopRenderer::new);
        event.registerEntityRenderer(LegendarySkillEntities.BOMBING_BARRIER.get(),
                BombingBarrierRenderer::new);
    }

    /** 复用原版凋零之首弹体渲染，整体放大 15 倍。 */
    public static final class AnnihilationSkullRenderer extends WitherSkullRenderer {

        public AnnihilationSkullRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(WitherSkull skull, float entityYaw, float partialTick, PoseStack pose,
                MultiBufferSource buffers, int light) {
            // The scale is placed between these two calls so it affects only the super call's
            // drawing and leaves the pose as it was for whatever renders next.
            pose.m_85836_();
            pose.m_85841_(15.0F, 15.0F, 15.0F);
            super.m_7392_(skull, entityYaw, partialTick, pose, buffers, light);
            pose.m_85849_();
        }
    }
}
