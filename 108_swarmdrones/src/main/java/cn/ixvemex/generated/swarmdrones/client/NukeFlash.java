/*
 * Draws a fading white full-screen flash: add() arms it with a distance-scaled strength, tick()
 * ages it by one, and render() paints it. All three work through the shared static peak, age and
 * active fields, and the flash switches itself off once age passes 14.
 */
package cn.ixvemex.generated.swarmdrones.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Short screen flash after a nuke detonates. */
@OnlyIn(Dist.CLIENT)
public final class NukeFlash {
    private static final int ATTACK_TICKS = 2;
    private static final int FADE_TICKS = 12;
    /** Distance at which the linear falloff reaches zero (clamped to MIN_FALLOFF). */
    private static final double RANGE = 256.0D;
    private static final float MIN_FALLOFF = 0.35F;

    private static float peak;
    private static int age;
    private static boolean active;

    private NukeFlash() {}

    /**
     * Example: strength 1 at distance 128 gives 1 × 0.5 = 0.5, and results of 0.01 or less are
     * dropped. A new hit keeps the brighter of the two peaks but restarts the ramp from age 0.
     */
    public static void add(float strength, double distance) {
        float s = Mth.m_14036_(strength, 0.0F, 1.0F) * distanceFalloff(distance);
        if (s <= 0.01F) {
            return;
        }
        peak = Math.max(peak, s);
        age = 0;
        active = true;
    }

    public static void tick() {
        if (!active) {
            return;
        }
        age++;
        if (age > ATTACK_TICKS + FADE_TICKS) {
            active = false;
            peak = 0.0F;
        }
    }

    public static void render(GuiGraphics graphics) {
        if (!active) {
            return;
        }
        float alpha = alpha();
        if (alpha <= 0.004F) {
            return;
        }
        int alphaByte = Mth.m_14045_((int) (alpha * 255.0F), 0, 255);
        // Translucent white full-screen overlay.
        graphics.m_280509_(0, 0, graphics.m_280182_(), graphics.m_280206_(), (alphaByte << 24) | 0x00FFFFFF);
    }

    public static void clear() {
        active = false;
        peak = 0.0F;
        age = 0;
    }

    /**
     * With peak 1, alpha is 0.475 at age 1, reaches 0.95 at age 2, then falls by a twelfth per
     * tick, so age 8 gives 0.95 × 0.5 = 0.475 again.
     */
    private static float alpha() {
        float top = 0.95F * peak;
        if (age <= ATTACK_TICKS) {
            return top * (age / (float) ATTACK_TICKS);
        }
        float fade = 1.0F - (age - ATTACK_TICKS) / (float) FADE_TICKS;
        return top * Mth.m_14036_(fade, 0.0F, 1.0F);
    }

    /**
     * The linear term drops below 0.35 past about 166 blocks, so even distant flashes keep 35% of
     * their strength.
     */
    private static float distanceFalloff(double distance) {
        double linear = 1.0D - distance / RANGE;
        return (float) Mth.m_14008_(Math.max(MIN_FALLOFF, linear), 0.0D, 1.0D);
    }
}
