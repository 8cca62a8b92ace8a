/*
 * Draws the core's circular charge gauge in the bottom-right corner from ClientResonanceCoreState,
 * plus a countdown ring during resonance and a fading mouse trail while the charge is full.
 * renderHud is the entry point, and drawDisc and drawRing paint shapes out of small rectangle
 * fills. TRAIL keeps mouse positions across frames and is emptied whenever the gauge is hidden or
 * not full, so an old trail never reappears.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class ResonanceCoreHud {
    private static final int TRAIL_LENGTH = 14;
    /**
     * Oldest point first and newest last; it never holds more than TRAIL_LENGTH points after
     * renderMouseTrail trims it.
     */
    private static final Deque<double[]> TRAIL = new ArrayDeque<>();

    private ResonanceCoreHud() {
    }

    public static void renderHud(GuiGraphics graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.options.hideGui || minecraft.screen != null) {
            return;
        }
        // Clearing here keeps a full-charge trail from resuming after the core is taken off.
        if (!ClientResonanceCoreState.equipped()) {
            TRAIL.clear();
            return;
        }

        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        int centerX = width - 30;
        int centerY = height - 30;
        int elementColor = ResonanceCore.elementColor(ClientResonanceCoreState.element());
        boolean full = ClientResonanceCoreState.ready();
        long time = minecraft.level == null ? 0L : minecraft.level.getGameTime();

        drawDisc(graphics, centerX, centerY, 15, 0x9A0B1024);
        drawDisc(graphics, centerX, centerY, 13, 0xCC121A33);
        int dimColor = 0xFF1E2A4A;
        // The inner ring fills in cyan in proportion to charge and switches to the element color
        // once the ready flag is set.
        drawRing(graphics, centerX, centerY, 15, ClientResonanceCoreState.ratio(), dimColor, full ? elementColor : 0xFF6FD3FF);

        if (full) {
            // Full ring strength swells continuously, giving the 100-charge state a clear living glow.
            int pulse = 48 + (int) Math.round(80.0D * (0.5D + 0.5D * Math.sin(time * 0.35D)));
            // The halo's alpha swings between 48 (sine −1) and 128 (sine +1) on top of the element
            // RGB.
            drawRing(graphics, centerX, centerY, 18, 1.0D, 0x00000000, (pulse << 24) | (elementColor & 0x00FFFFFF));
        }

        ItemStack stack = new ItemStack(GeneratedMod.MOD_ITEMS.get(ResonanceCore.ITEM_ID).get());
        graphics.renderItem(stack, centerX - 8, centerY - 8);

        double ratio = ClientResonanceCoreState.ratio();
        if (ratio > 0.0D) {
            // The tint over the icon grows with charge; at ratio 0.5 and not full its alpha is
            // round(0x66 × 0.5) = 51.
            int alpha = (int) Math.round((full ? 0x88 : 0x66) * ratio);
            graphics.fill(centerX - 8, centerY - 8, centerX + 8, centerY + 8, (alpha << 24) | (elementColor & 0x00FFFFFF));
        }

        int resonanceTicks = ClientResonanceCoreState.resonanceTicks();
        if (resonanceTicks > 0) {
            // The countdown ring assumes a 600-tick resonance. The seconds label is rounded, so
            // 590 ticks is 29.5 and shows "30".
            drawRing(graphics, centerX, centerY, 21, resonanceTicks / 600.0D, 0x55000000, elementColor);
            String seconds = String.format("%.0f", resonanceTicks / 20.0D);
            graphics.drawCenteredString(minecraft.font, seconds, centerX, centerY + 22, elementColor);
        }

        // The label shows transparency during resonance, the full text when ready, and otherwise
        // the raw charge with a percent sign, which works because charge tops out at 100.
        String label = resonanceTicks > 0
            ? Component.translatable("hud.dimensional_mana.resonance_core.transparency").getString()
            : full ? Component.translatable("hud.dimensional_mana.resonance_core.full").getString()
            : String.format("%.0f%%", ClientResonanceCoreState.charge());
        int labelColor = resonanceTicks > 0 || full ? elementColor : 0xFF9FC7FF;
        graphics.drawString(minecraft.font, label, centerX - 24, centerY - 26, labelColor, true);

        if (full) {
            renderMouseTrail(graphics, minecraft, width, height, elementColor);
        } else {
            TRAIL.clear();
        }
    }

    /**
     * Window pixel coordinates are scaled to GUI coordinates; for example a 1920-pixel-wide window
     * with a 480-unit GUI gives a scale of 0.25. Strength runs from 1/size for the oldest point to
     * 1 for the newest, giving radii 1–5 and alpha up to 0x66 that falls off quadratically.
     */
    private static void renderMouseTrail(GuiGraphics graphics, Minecraft minecraft, int guiWidth, int guiHeight, int color) {
        if (minecraft.getWindow() == null) {
            return;
        }
        double scaleX = (double) guiWidth / minecraft.getWindow().getScreenWidth();
        double scaleY = (double) guiHeight / minecraft.getWindow().getScreenHeight();
        double mouseX = minecraft.mouseHandler.xpos() * scaleX;
        double mouseY = minecraft.mouseHandler.ypos() * scaleY;
        TRAIL.addLast(new double[]{mouseX, mouseY});
        while (TRAIL.size() > TRAIL_LENGTH) {
            TRAIL.removeFirst();
        }
        int index = 0;
        int size = TRAIL.size();
        for (double[] point : TRAIL) {
            double strength = (index + 1) / (double) size;
            int radius = 1 + (int) Math.round(strength * 4.0D);
            int alpha = (int) Math.round(0x66 * strength * strength);
            drawDisc(graphics, (int) Math.round(point[0]), (int) Math.round(point[1]), radius, (alpha << 24) | (color & 0x00FFFFFF));
            index++;
        }
    }

    /**
     * Fills one 1-pixel row per y with half width floor(sqrt(r² − y²)); for r = 15 and y = 9 that
     * is 12, a 25-pixel row.
     */
    private static void drawDisc(GuiGraphics graphics, int centerX, int centerY, int radius, int color) {
        for (int y = -radius; y <= radius; y++) {
            int half = (int) Math.floor(Math.sqrt(radius * radius - y * y));
            graphics.fill(centerX - half, centerY + y, centerX + half + 1, centerY + y + 1, color);
        }
    }

    /**
     * Places 96 dots of 3×3 pixels, starting at the top and going clockwise on screen.
     * round(progress × 96) of them take the fill color, so 0.5 fills 48. Dots whose color has zero
     * alpha are skipped, so a transparent background draws nothing.
     */
    private static void drawRing(GuiGraphics graphics, int centerX, int centerY, int radius, double progress, int backgroundColor, int fillColor) {
        int steps = 96;
        int filledSteps = (int) Math.round(Math.max(0.0D, Math.min(1.0D, progress)) * steps);
        for (int i = 0; i < steps; i++) {
            double angle = -Math.PI / 2.0D + Math.PI * 2.0D * i / steps;
            int x = centerX + (int) Math.round(Math.cos(angle) * radius);
            int y = centerY + (int) Math.round(Math.sin(angle) * radius);
            int color = i < filledSteps ? fillColor : backgroundColor;
            if ((color >>> 24) != 0) {
                graphics.fill(x - 1, y - 1, x + 2, y + 2, color);
            }
        }
    }
}
