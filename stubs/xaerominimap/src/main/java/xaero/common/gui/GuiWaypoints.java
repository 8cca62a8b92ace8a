// Stand-in for Xaero's Minimap's waypoints screen: the dimension drop-down, the world list, and a
// button naming the dimension shown; the key "gui.xaero_waypoints" opens it.
package xaero.common.gui;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import xaero.common.gui.dropdown.DropDownWidget;

@Mod.EventBusSubscriber(modid = "xaerominimap", value = Dist.CLIENT)
public class GuiWaypoints extends Screen {
    private static final KeyMapping KEY = new KeyMapping("gui.xaero_waypoints", com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM, 85, "Xaero's Minimap");

    private final GuiWaypointWorlds dimensions = new GuiWaypointWorlds();

    public GuiWaypoints() {
        super(Component.literal("Waypoints"));
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("overworld"), b -> { }).bounds(10, 10, 100, 20).build());
        addRenderableWidget(new DropDownWidget(dimensions.options.clone(), 10, 40, 100));
    }

    @Mod.EventBusSubscriber(modid = "xaerominimap", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Keys {
        @SubscribeEvent
        public static void onRegisterKeys(net.minecraftforge.client.event.RegisterKeyMappingsEvent event) {
            event.register(KEY);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END && KEY.consumeClick()) {
            Minecraft.getInstance().setScreen(new GuiWaypoints());
        }
    }
}
