/*
 * Attaches a custom item renderer to each of the mod's special items during client extension
 * registration, on the mod event bus and only on the client. Each item gets its own
 * IClientItemExtensions that builds its renderer from the given factory the first time
 * getCustomRenderer is called, then reuses it. To add an item, add one registerCustomRenderer call
 * with the registered item and its renderer constructor.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.GeneratedMod;

import java.util.function.BiFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/**
 * Registers custom BEWLR item renderers for the mod's weapons and items.
 * Each renderer is created lazily on first use.
 */
@EventBusSubscriber(modid = "mod_47ef859b", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ModClientExtensions {

    /**
     * The class holds only static handlers, so it cannot be instantiated.
     */
    private ModClientExtensions() {
    }

    /**
     * This calls each supplier's get here, so every listed item must already be registered when
     * the event fires.
     */
    @SubscribeEvent
    public static void onRegisterClientExtensions(RegisterClientExtensionsEvent event) {
        registerCustomRenderer(event, GeneratedMod.EA_SWORD.get(), EaSwordItemRenderer::new);
        registerCustomRenderer(event, GeneratedMod.EA_KEY.get(), EaKeyItemRenderer::new);
        registerCustomRenderer(event, GeneratedMod.EXCALIBUR.get(), ExcaliburItemRenderer::new);
        registerCustomRenderer(event, GeneratedMod.RHONGOMYNIAD.get(), RhongomyniadItemRenderer::new);
        registerCustomRenderer(event, GeneratedMod.LION_KING_RHONGOMYNIAD.get(), LionKingRhongomyniadItemRenderer::new);
        registerCustomRenderer(event, GeneratedMod.ISHTAR_MAANNA.get(), IshtarMaannaItemRenderer::new);
        registerCustomRenderer(event, GeneratedMod.RIN_PENDANT.get(), RinPendantItemRenderer::new);
        registerCustomRenderer(event, GeneratedMod.KANSHOU_BAKOUYA.get(), KanshouBakuyaItemRenderer::new);
        registerCustomRenderer(event, GeneratedMod.EMIYA_BLACK_BOW.get(), EmiyaBlackBowItemRenderer::new);
    }

    /**
     * The factory receives the block entity render dispatcher and the entity model set taken from
     * the Minecraft instance. Because the call is deferred, both are fetched at first render
     * rather than at registration.
     */
    private static void registerCustomRenderer(RegisterClientExtensionsEvent event, Item item,
                                               BiFunction<BlockEntityRenderDispatcher, EntityModelSet, BlockEntityWithoutLevelRenderer> renderer) {
        event.registerItem(
                new IClientItemExtensions() {
                    // This holds one renderer per registered item; it stays null until the first
                    // getCustomRenderer call and is never replaced afterward.
                    private BlockEntityWithoutLevelRenderer r;

                    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                        if (this.r == null) {
                            Minecraft mc = Minecraft.getInstance();
                            this.r = renderer.apply(mc.getBlockEntityRenderDispatcher(), mc.getEntityModels());
                        }
                        return this.r;
                    }
                },
                item
        );
    }

}
