/*
 * Sets up client-only hooks: the outer class, on the mod bus, registers the OPEN_MENU key and the
 * villager arrow renderer during loading, while the nested class, on the Forge bus, checks that
 * key every client tick and opens the command menu.
 */
package cn.ixvemex.generated.modid2324chatvilla.client;

import cn.ixvemex.generated.modid2324chatvilla.GeneratedMod;
import cn.ixvemex.generated.modid2324chatvilla.entity.ModEntityTypes;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 客户端接线：注册 V 键与村民箭的渲染器；按 V 打开指挥菜单。 */
@Mod.EventBusSubscriber(modid = GeneratedMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientEvents {

    /**
     * Holds only static handlers, so no instances are made.
     */
    private ClientEvents() {
    }

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(ModKeyMappings.OPEN_MENU);
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The constructor reference serves as the renderer factory for this entity type.
        event.registerEntityRenderer(ModEntityTypes.VILLAGER_ARROW.get(), VillagerArrowRenderer::new);
    }

    /** Forge 总线：每个客户端 tick 看一次 V 键。 */
    @Mod.EventBusSubscriber(modid = GeneratedMod.MOD_ID, value = Dist.CLIENT)
    public static final class KeyInput {

        private KeyInput() {
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Checking only in the END phase keeps the key check to once per tick rather than
            // twice.
            if (event.phase == TickEvent.Phase.END && ModKeyMappings.OPEN_MENU.m_90859_()) {
                // Each press builds a fresh CommandMenuScreen and sets it as the current screen.
                Minecraft.m_91087_().m_91152_(new CommandMenuScreen());
            }
        }
    }
}
