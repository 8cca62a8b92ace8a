/*
 * Draws client-side overlays after a container screen renders. It puts pulsing halos around slots
 * holding glowing dimensional_mana items and a trail of fading discs behind the cursor while such
 * an item is carried. Glow strength comes from ItemGlow and tint from COLORS. Cursor positions
 * live in a static deque shared across frames. It is cleared when the screen instance changes,
 * when a non-container screen renders, or when the carried item does not glow.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ScreenEvent;

final class InventoryGlowEffects {
    /**
     * One point is added per rendered frame, so the trail spans this many frames, not a fixed
     * time.
     */
    private static final int TRAIL_LENGTH = 14;
    private static final Map<String, Integer> COLORS = Map.of(
            "resonance_core", 0x8FE6FF,
            "superconducting_crystal", 0x74F0FF,
            "superconducting_crystal_dust", 0x8FD8FF,
            "special_magic_steel", 0xFFE7A8);
    private static final int DEFAULT_COLOR = 0xBFE9FF;

    private static final Deque<double[]> TRAIL = new ArrayDeque<>();
    private static Screen lastScreen;

    static void render(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)) {
            TRAIL.clear();
            lastScreen = null;
            return;
        }
        // A new screen instance drops old points so the trail does not join positions from the
        // previous screen.
        if (screen != lastScreen) {
            TRAIL.clear();
            lastScreen = screen;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        long now = Util.getMillis();
        for (Slot slot : screen.getMenu().slots) {
            Glow glow = glowOf(slot.getItem());
            if (glow == null) continue;
            int centerX = screen.getGuiLeft() + slot.x + 8;
            int centerY = screen.getGuiTop() + slot.y + 8;
            // Slots whose center lies within 4 pixels of the screen edge get no halo.
            if (centerX < 4 || centerY < 4 || centerX > screen.width - 4 || centerY > screen.height - 4) continue;
            // Skip the slot under the mouse.
            if (event.getMouseX() >= centerX - 8 && event.getMouseX() < centerX + 8
                    && event.getMouseY() >= centerY - 8 && event.getMouseY() < centerY + 8) continue;
            drawHalo(graphics, centerX, centerY, glow, now);
        }

        Glow carried = glowOf(screen.getMenu().getCarried());
        if (carried == null) {
            TRAIL.clear();
            return;
        }
        TRAIL.addLast(new double[] {event.getMouseX(), event.getMouseY()});
        while (TRAIL.size() > TRAIL_LENGTH) TRAIL.removeFirst();
        drawTrail(graphics, carried);
    }

    private static Glow glowOf(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null || !id.getNamespace().equals("dimensional_mana")) return null;
        int luminance = ItemGlow.of(id.getPath());
        if (luminance <= 0) return null;
        return new Glow(luminance, COLORS.getOrDefault(id.getPath(), DEFAULT_COLOR));
    }

    private static void drawHalo(GuiGraphics graphics, int centerX, int centerY, Glow glow, long now) {
        // For luminance 12, strength is 0.8, alpha swings between 24 and 58, and the radius is 12.
        // An outer ring at radius 13 is drawn at half alpha, and the slot square is filled at 22%
        // alpha. The pulse phase is offset by luminance, so different levels pulse out of step.
        double strength = glow.luminance / 15.0;
        double pulse = 0.5 + 0.5 * Math.sin(now / 260.0 + glow.luminance * 0.7);
        int alpha = (int) Math.round((30.0 + 42.0 * pulse) * strength);
        int radius = 10 + (int) Math.round(strength * 2.0);
        drawRing(graphics, centerX, centerY, radius + 1, withAlpha(glow.color, alpha / 2));
        drawRing(graphics, centerX, centerY, radius, withAlpha(glow.color, alpha));
        graphics.fill(centerX - 8, centerY - 8, centerX + 8, centerY + 8,
                withAlpha(glow.color, (int) Math.round(alpha * 0.22)));
    }

    private static void drawTrail(GuiGraphics graphics, Glow glow) {
        if (TRAIL.isEmpty()) return;
        double[] newest = TRAIL.peekLast();
        int index = 0;
        double strength = glow.luminance / 15.0;
        for (double[] point : TRAIL) {
            double distance2 = (point[0] - newest[0]) * (point[0] - newest[0])
                    + (point[1] - newest[1]) * (point[1] - newest[1]);
            // Points within 14 pixels of the cursor are skipped, so the trail does not draw over
            // the carried item.
            if (distance2 < 14.0 * 14.0) {
                index++;
                continue;
            }
            // The value falls from 1 at the oldest point to 1/size at the newest. With 14 points
            // the oldest gets radius 5 and alpha round(66·strength), and the newest gets radius 1.
            double age = (double) (TRAIL.size() - index) / TRAIL.size();
            int alpha = (int) Math.round(66.0 * age * age * strength);
            drawDisc(graphics, (int) Math.round(point[0]), (int) Math.round(point[1]), 1 + (int) Math.round(age * 4.0),
                    withAlpha(glow.color, alpha));
            index++;
        }
    }

    private static void drawRing(GuiGraphics graphics, int centerX, int centerY, int radius, int color) {
        // A color with zero alpha draws nothing, so the pixel loop is skipped.
        if ((color >>> 24) == 0) return;
        // Since (r±0.5)² ≈ r² ± r, pixels with squared distance in this band form a ring about one
        // pixel wide.
        int inner = radius * radius - radius;
        int outer = radius * radius + radius;
        for (int dy = -radius; dy <= radius; dy++) for (int dx = -radius; dx <= radius; dx++) {
            int distance = dx * dx + dy * dy;
            if (distance >= inner && distance <= outer) graphics.fill(centerX + dx, centerY + dy,
                    centerX + dx + 1, centerY + dy + 1, color);
        }
    }

    private static void drawDisc(GuiGraphics graphics, int centerX, int centerY, int radius, int color) {
        if ((color >>> 24) == 0) return;
        for (int dy = -radius; dy <= radius; dy++) {
            // Gives the half-width of each row, so row dy covers the 2·half+1 pixels inside the
            // circle.
            int half = (int) Math.floor(Math.sqrt(radius * radius - dy * dy));
            graphics.fill(centerX - half, centerY + dy, centerX + half + 1, centerY + dy + 1, color);
        }
    }

    private static int withAlpha(int color, int alpha) {
        // Alpha is clamped to 0–255 and placed in the top byte, keeping only the RGB of the color.
        return (Mth.clamp(alpha, 0, 255) << 24) | (color & 0xFFFFFF);
    }

    private record Glow(int luminance, int color) {}

    private InventoryGlowEffects() {}
}
