/*
 * Handles client-side input. register() adds key-mapping registration on the mod bus and a
 * per-tick poll on the game bus, and the poll turns a press of either key into opening
 * StockScreen.
 */
package cn.ixvemex.generated.emeraldfinance.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

/** 客户端：注册快捷键，按键时打开界面。 */
public final class ClientEvents {

    /** 打开财报（默认 I）。 */
    public static final KeyMapping OPEN_STOCK = new KeyMapping(
            "key.emerald_finance.open_stock", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_I, "key.category.emerald_finance");

    /** 打开常驻商店（默认 M）。 */
    public static final KeyMapping OPEN_MARKET = new KeyMapping(
            "key.emerald_finance.open_market", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_M, "key.category.emerald_finance");

    public static void register(IEventBus modBus) {
        modBus.addListener(ClientEvents::onRegisterKeyMappings);
        NeoForge.EVENT_BUS.addListener(ClientEvents::onClientTick);
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_STOCK);
        event.register(OPEN_MARKET);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // consumeClick 必须每 tick 都调，否则积压的点击会一次性涌出
        boolean stock = OPEN_STOCK.consumeClick();
        boolean market = OPEN_MARKET.consumeClick();
        // The clicks are drained before this check, so presses made with no world loaded are
        // dropped rather than replayed once a world opens.
        if (mc.level == null || mc.player == null) return;
        // If both keys were pressed in the same tick, only the stock screen opens; the market
        // press has already been consumed and is lost.
        if (stock) {
            mc.setScreen(new StockScreen());
        } else if (market) {
            mc.setScreen(new StockScreen(2));
        }
    }

    private ClientEvents() {}
}
