/*
 * Client setup on the mod event bus. It registers one renderer factory for each custom entity
 * type, reusing the SlashBlade summoned-sword renderer for the seven-arrows sword, and adds a halo
 * render layer to every player skin renderer.
 */
package cn.ixvemex.generated.mod0694cbb6;

import mods.flammpfeil.slashblade.client.renderer.entity.SummonedSwordRenderer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "slashblade_brainhole_sa_se", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientModEvents {
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The entity types are read from registry holders through get(), which needs their
        // registration to have completed by the time this event runs.
        event.registerEntityRenderer(GeneratedMod.MYRIAD_SWORD_BOSS.get(), MyriadBossRenderer::new);
        event.registerEntityRenderer(GeneratedMod.HATRED_MIRROR_ENTITY.get(), HatredMirrorRenderer::new);
        event.registerEntityRenderer(GeneratedMod.KUNPENG_ENTITY.get(), KunpengRenderer::new);
        event.registerEntityRenderer(GeneratedMod.SPIRIT_BODY_ENTITY.get(), SpiritBodyRenderer::new);
        event.registerEntityRenderer(GeneratedMod.SEVEN_ARROWS_SWORD_ENTITY.get(), SummonedSwordRenderer::new);
    }

    @SubscribeEvent
    public static void addAvatarHalo(EntityRenderersEvent.AddLayers event) {
        // Each player skin model has its own renderer. Only renderers that are PlayerRenderer
        // instances receive the halo layer; any other type returned is skipped.
        for (String skin : event.getSkins()) {
            LivingEntityRenderer<? extends Player, ? extends EntityModel<? extends Player>> renderer = event.getSkin(skin);
            if (renderer instanceof PlayerRenderer player) {
                player.m_115326_(new CelestialAvatarClient.HaloLayer(player));
            }
        }
    }

    private ClientModEvents() {
    }
}
