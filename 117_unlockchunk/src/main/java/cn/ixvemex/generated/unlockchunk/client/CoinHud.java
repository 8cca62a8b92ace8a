/*
 * Draws the coin balance at the top right of the HUD as a rolling counter with a short bounce,
 * plus a line below it with the held item's sell value. onSync receives balance updates and
 * applies them on the client thread via execute, which is also where render runs each frame to
 * read and animate the shared fields. Nothing is drawn until the first sync arrives.
 */
package cn.ixvemex.generated.unlockchunk.client;

import cn.ixvemex.generated.unlockchunk.CoinCategories;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class CoinHud {
    private CoinHud() {}

    public static final ResourceLocation COIN_ICON = ResourceLocation.fromNamespaceAndPath("unlockchunk", "textures/gui/coin.png");

    /**
     * Last value received from onSync; the on-screen number chases it.
     */
    private static long coins = 0;
    /** Number shown on screen. Rolls towards `coins` instead of snapping. */
    private static long displayValue = 0;
    /**
     * Zero means no change has been recorded yet, which suppresses the bounce.
     */
    private static long lastChangeMs = 0;
    private static boolean synced = false;

    /**
     * The first sync snaps the display straight to the balance instead of rolling up from zero,
     * and a zero delta updates the value without starting a bounce.
     */
    public static void onSync(long coinsIn, long delta) {
        Minecraft.getInstance().execute(() -> {
            coins = coinsIn;
            if (!synced) displayValue = coinsIn;
            if (delta != 0) lastChangeMs = System.currentTimeMillis();
            synced = true;
        });
    }

    /**
     * Returns the synced balance, not the animated display value.
     */
    public static long current() { return coins; }

    public static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (!synced || mc.player == null || mc.options.hideGui || mc.getDebugOverlay().showDebugScreen()) return;

        // Roll towards the authoritative value by a twelfth of the gap per
        // frame, at least 1.
        if (displayValue != coins) {
            long diff = coins - displayValue;
            // Example: coins 1000 and display 0 give a step of 83. Once the gap drops below 24 the
            // step is 1, and the min/max clamp below stops it from overshooting.
            long mag = Math.max(1, Math.abs(diff) / 12);
            if (diff > 0) displayValue = Math.min(coins, displayValue + mag);
            else displayValue = Math.max(coins, displayValue - mag);
        }
        long since = System.currentTimeMillis() - lastChangeMs;
        // gentle bounce: amplitude decays over 650 ms
        int bounce = 0;
        if (since < 650 && lastChangeMs > 0) {
            double t = since / 650.0;
            // Example: at since 162.5 ms, t is 0.25, the sine is 1, and the offset is -6*0.75 =
            // -4.5, which truncates to -4, so the coin sits 4 pixels higher. The absolute sine
            // makes two upward hops within the 650 ms.
            bounce = (int) (-Math.abs(Math.sin(t * Math.PI * 2)) * 6 * (1 - t));
        }

        int w = graphics.guiWidth();
        String text = String.valueOf(displayValue);
        int textW = mc.font.width(text);
        // The text is right-aligned 12 pixels from the screen edge; the 16-pixel icon starts 18
        // pixels left of it.
        int x = w - 12 - textW;
        int y = 8 + bounce;

        // coin icon to the left of the text
        RenderSystem.enableBlend();
        graphics.blit(COIN_ICON, x - 18, y, 0, 0, 16, 16, 16, 16);
        graphics.drawString(mc.font, text, x, y + 4, 0xFFD54A, true);
        RenderSystem.disableBlend();

        // The balance y, bounce included, is passed on so that the sell-value line moves with it.
        renderHeldItemValue(graphics, mc, w, y);
    }

    /** Shows what the held stack sells for, with the active perk already applied. */
    private static void renderHeldItemValue(GuiGraphics graphics, Minecraft mc, int screenWidth, int balanceY) {
        ItemStack held = mc.player.getMainHandItem();
        if (held.isEmpty()) return;
        int unit = CoinCategories.unitPrice(held, ClientUnlocks.bonus());
        // A zero or negative unit price means the item has no listed value, so no line is drawn.
        if (unit <= 0) return;
        Component line = Component.translatable("hud.unlockchunk.sell_value", unit);
        int lineWidth = mc.font.width(line);
        graphics.drawString(mc.font, line, screenWidth - 12 - lineWidth, balanceY + 18, 0xFFAA00, true);
    }
}
