/*
 * Renders NailongBeast with NailongModel, its texture and a 2.85 shadow radius. register runs on
 * the mod event bus on the client and binds the renderer to the beast entity type, and each
 * construction builds a new model, which reads the mesh JSON again.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong.NailongBeast;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong.NailongContent;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Renders the Nailong beast with its mesh model and a large shadow. */
@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class NailongRenderer extends MobRenderer<NailongBeast, NailongModel> {
    public NailongRenderer(EntityRendererProvider.Context context) {
        // 2.85 is the shadow radius passed to MobRenderer.
        super(context, new NailongModel(), 2.85F);
    }

    @Override
    public ResourceLocation m_5478_(NailongBeast entity) {
        return NailongModel.TEXTURE;
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        // The entity type comes from NailongContent.BEAST, so it must already be registered when
        // this event fires.
        event.registerEntityRenderer(NailongContent.BEAST.get(), NailongRenderer::new);
    }
}
