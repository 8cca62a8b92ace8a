/*
 * Shows a short hit marker around the screen centre: trigger starts a nine-tick countdown, tick
 * lowers it by one per call, and render draws four diagonal strokes while it is above zero. render
 * derives alpha, distance from centre and stroke thickness from the remaining ticks, and line
 * draws each stroke as a filled rectangle rotated to its direction.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;

/** 绘制准心周围的斜向命中标志；刚命中时线条更粗，随后逐渐外扩并淡出。 */
public final class ClientHitIndicator {
    private static final int DURATION_TICKS = 9;
    private static int ticks;

    public static void trigger() {
        ticks = DURATION_TICKS;
    }

    public static void tick() {
        if (ticks > 0) {
            ticks--;
        }
    }

    public static void render(GuiGraphics graphics) {
        if (ticks <= 0) {
            return;
        }
        // Progress is 0 right after trigger and 8/9 on the last visible tick; e.g. ticks 3 gives
        // progress 0.667, alpha 85, inner 9.0 and thickness 2.
        float progress = 1.0F - ticks / (float) DURATION_TICKS;
        int alpha = Mth.clamp(Math.round(255.0F * (1.0F - progress)), 0, 255);
        // Alpha fills the top byte above a fixed RGB colour.
        int colour = (alpha << 24) | 0xFFF06A;
        float centreX = graphics.guiWidth() * 0.5F;
        float centreY = graphics.guiHeight() * 0.5F;
        float inner = 7.0F + progress * 3.0F;
        float outer = inner + 7.0F;
        // With nine ticks, ticks 9 down to 6 (progress 0 to 0.333) draw 3 wide, and later ticks
        // draw 2 wide.
        float thickness = progress < 0.35F ? 3.0F : 2.0F;
        line(graphics, centreX - inner, centreY - inner, centreX - outer, centreY - outer, thickness, colour);
        line(graphics, centreX + inner, centreY - inner, centreX + outer, centreY - outer, thickness, colour);
        line(graphics, centreX - inner, centreY + inner, centreX - outer, centreY + outer, thickness, colour);
        line(graphics, centreX + inner, centreY + inner, centreX + outer, centreY + outer, thickness, colour);
    }

    private static void line(GuiGraphics graphics, float x0, float y0, float x1, float y1, float thickness, int colour) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        float length = Mth.sqrt(dx * dx + dy * dy);
        // Skips strokes too short to see; the strokes render draws are 7 by 7, about 9.9 long.
        if (length < 0.5F) {
            return;
        }
        graphics.pose().pushPose();
        // fill only makes axis-aligned rectangles, so the stroke is drawn centred on the origin
        // after moving to its midpoint and rotating by its angle.
        graphics.pose().translate((x0 + x1) * 0.5F, (y0 + y1) * 0.5F, 0.0F);
        graphics.pose().mulPose(new Quaternionf().rotateZ((float) Math.atan2(dy, dx)));
        graphics.fill((int) (-length * 0.5F), (int) (-thickness * 0.5F),
                (int) (length * 0.5F) + 1, (int) (thickness * 0.5F) + 1, colour);
        graphics.pose().popPose();
    }

    private ClientHitIndicator() {
    }
}
