/*
 * Registers two things on the client-side mod bus: the fling toggle key mapping, which
 * ClientGameEvents polls each tick, and the renderer for the train entity type.
 */
package cn.ixvemex.generated.mode539c988.client;

import cn.ixvemex.generated.mode539c988.GeneratedMod;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

@EventBusSubscriber(modid = GeneratedMod.MOD_ID, value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class TrainFlingKey {
    private TrainFlingKey() {
    }

    /** 默认使用 V，玩家仍可在 Minecraft 控制设置中自由改绑。 */
    public static final KeyMapping TOGGLE_FLING = new KeyMapping(
            "key.mod_e539c988.toggle_fling", InputConstants.Type.KEYSYM,
            InputConstants.KEY_V, "key.categories.mod_e539c988");

    /** The train's renderer, registered with the client's others. */
    @SubscribeEvent
    public static void onRegisterRenderers(net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterRenderers event) {
        // The TRAIN holder is resolved by the time renderers are registered. TrainRenderer::new
        // matches the provider signature taking the renderer context.
        event.registerEntityRenderer(GeneratedMod.TRAIN.get(), TrainRenderer::new);
    }

    /** 注册按键绑定。 */
    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        // Without this registration, the mapping never appears in the controls screen and never
        // receives key presses to consume.
        event.register(TOGGLE_FLING);
    }
}
