/*
 * Registers the terminal key mapping from ModKeys with the client during mod-bus setup, so the
 * mapping exists before GapClientTicks starts polling it each tick.
 */
package cn.ixvemex.generated.maidbettergap.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 客户端 MOD 总线：注册快捷键。 */
@Mod.EventBusSubscriber(modid = "maid_better_gap", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class GapClientSetup {
    private GapClientSetup() {}

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(ModKeys.OPEN_TERMINAL);
    }
}
