package cn.ixvemex.generated.chainsawarsenal;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client setup: registers the "grinding" item property used by the chainsaw
 * models while the saw is being held in use.
 */
@Mod.EventBusSubscriber(modid = GeneratedMod.MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ChainsawClient {
    /** 1 while the entity is using this saw stack, otherwise 0. */
    public static final ResourceLocation GRINDING = new ResourceLocation(GeneratedMod.MOD_ID, "grinding");

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        for (ChainsawItem saw : new ChainsawItem[]{
                ModItems.IRON_CHAIN_SAW.get(),
                ModItems.DIAMOND_CHAIN_SAW.get(),
                ModItems.NETHERITE_CHAIN_SAW.get(),
                ModItems.LOST_CHAIN_SAW.get(),
                ModItems.LOST_ROYALTY.get(),
                ModItems.APOCALYPSE_SLAUGHTER.get()}) {
            // The same GRINDING key is registered on each saw, so all six models can share one
            // override predicate.
            ItemProperties.register(saw, GRINDING, (stack, level, entity, seed) -> {
                // A null entity covers stacks drawn with no holder, such as in inventories and
                // item frames; they never show the grinding model.
                if (entity == null || !entity.m_6117_()) return 0.0F;
                // Animate whichever hand is bound to the saw.
                if (stack == entity.m_21211_()) return 1.0F;
                // Compared by reference: only the exact stack in the using hand animates, not an
                // equal copy held elsewhere.
                return stack == entity.m_21120_(entity.m_7655_()) ? 1.0F : 0.0F;
            });
        }
    }

    private ChainsawClient() {
    }
}
