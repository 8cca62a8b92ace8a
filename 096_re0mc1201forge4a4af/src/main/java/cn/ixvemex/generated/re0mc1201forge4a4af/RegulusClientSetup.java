/*
 * During client setup, queued onto the main thread, this gives stopped water a separate render
 * layer. It also registers a matter property on the picked and giant block items, so their models
 * can switch on that number.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "re0_mc_1_20_1forge4_a4af", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class RegulusClientSetup {
    private RegulusClientSetup() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            ItemBlockRenderTypes.setRenderLayer(RegulusBlocks.STOPPED_WATER.get(), RenderType.m_110466_());
            ResourceLocation matter = ResourceLocation.fromNamespaceAndPath("re0_mc_1_20_1forge4_a4af", "matter");
            // A picked block reports 1 when RegulusStacks.looksLikeLava is true for the stack,
            // otherwise 0.
            ItemProperties.register(RegulusItems.PICKED_BLOCK.get(), matter,
                    (stack, level, holder, seed) -> RegulusStacks.looksLikeLava(stack) ? 1.0F : 0.0F);
            ItemProperties.register(RegulusItems.GIANT_BLOCK.get(), matter,
                    (stack, level, holder, seed) -> switch (RegulusStacks.giantFluid(stack)) {
                        case "water" -> 1.0F;
                        case "lava" -> 2.0F;
                        default -> 0.0F;
                    });
        });
    }
}
