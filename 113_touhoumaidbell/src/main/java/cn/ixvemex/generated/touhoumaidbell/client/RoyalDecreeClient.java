package cn.ixvemex.generated.touhoumaidbell.client;

import java.util.List;

import net.minecraft.client.Minecraft;

/** Opens the Royal Decree screen (client side only). */
public final class RoyalDecreeClient {
    private RoyalDecreeClient() {}

    /**
     * Replaces whatever screen is open; current is the selection to pre-tick.
     */
    public static void open(List<String> current) {
        Minecraft.getInstance().setScreen(new RoyalDecreeScreen(current));
    }
}
