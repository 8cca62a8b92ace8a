/*
 * Declares three key mappings under one category and registers them on the mod bus on the client
 * only. VehicleClient's end-of-tick handler checks each of them to send bind or unbind requests
 * for the ridden vehicle, or to open the management screen.
 */
package cn.ixvemex.generated.enterbackspacecapslock.client;

import cn.ixvemex.generated.enterbackspacecapslock.GeneratedMod;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = GeneratedMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class VehicleKeys {
    public static final String CATEGORY = "key.categories.vehicle_manager";
    /**
     * Defaults to Enter; a press sends the ridden entity's id in a Bind payload, and does nothing
     * when the player rides nothing.
     */
    public static final KeyMapping BIND = new KeyMapping("key.vehicle_manager.bind", GLFW.GLFW_KEY_ENTER, CATEGORY);
    public static final KeyMapping UNBIND = new KeyMapping("key.vehicle_manager.unbind", GLFW.GLFW_KEY_BACKSPACE, CATEGORY);
    public static final KeyMapping OPEN = new KeyMapping("key.vehicle_manager.open", GLFW.GLFW_KEY_CAPS_LOCK, CATEGORY);

    private VehicleKeys() {}

    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(BIND);
        event.register(UNBIND);
        event.register(OPEN);
    }
}
