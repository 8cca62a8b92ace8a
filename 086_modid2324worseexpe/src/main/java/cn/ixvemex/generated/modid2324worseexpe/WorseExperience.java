/*
 * Mod entry point. The constructor registers the item, effect, creative tab and networking
 * registries on the mod bus, adds an attribute modification listener, and puts the server event
 * handlers on the game bus. Only on the physical client does it add the HUD layer listener and the
 * client event handlers. `rl` builds resource locations in this mod's namespace.
 */
package cn.ixvemex.generated.modid2324worseexpe;

import cn.ixvemex.generated.modid2324worseexpe.client.ClientEvents;
import cn.ixvemex.generated.modid2324worseexpe.network.ModNetworking;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

/**
 * 极度糟糕的体验：模组入口，注册物品、效果、创造栏、网络与事件监听。
 */
@Mod("worse_experience")
public final class WorseExperience {

    /** 模组 ID。 */
    public static final String MOD_ID = "worse_experience";

    public WorseExperience(IEventBus modBus) {
        ModItems.ITEMS.register(modBus);
        ModEffects.EFFECTS.register(modBus);
        ModTabs.TABS.register(modBus);
        ModNetworking.register(modBus);

        modBus.addListener(ServerEvents::onAttributeModification);

        NeoForge.EVENT_BUS.register(ServerEvents.class);

        // 仅客户端：搜寻箱伪界面、广告、HUD 字幕
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // Client listeners are added only when the running side is the client, because
            // ClientEvents uses client-only game classes.
            modBus.addListener(ClientEvents::onRegisterGuiLayers);
            NeoForge.EVENT_BUS.register(ClientEvents.class);
        }
    }

    /** 模组命名空间下的资源位置。 */
    public static ResourceLocation rl(String path) {
        // For example, rl("textures/gui/ad_pick.png") gives
        // worse_experience:textures/gui/ad_pick.png.
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
