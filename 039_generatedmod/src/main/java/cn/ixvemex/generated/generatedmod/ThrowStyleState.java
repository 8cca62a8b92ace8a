/*
 * Holds the throw-style switch and a distance factor in static volatile fields shared with the
 * client tick handler. updateInput must be called repeatedly for the factor to change. adjustSpeed
 * and adjustPitch return their input unchanged while disabled or without an owner.
 */
package cn.ixvemex.generated.generatedmod;

import net.minecraft.class_1297;

public final class ThrowStyleState {
    private static volatile boolean enabled;
    private static volatile float distance = 0.72F;
    private static volatile boolean leftHeld;
    private static volatile boolean rightHeld;

    private ThrowStyleState() {
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Left alone snaps to 1.15 and right alone to 0.55. With neither held, the last factor is
     * kept. Holding both adds 0.018 per call, so from 0.55 it passes 1.15 on the 34th call and
     * resets to 0.35.
     */
    public static void updateInput(boolean left, boolean right) {
        leftHeld = left;
        rightHeld = right;
        if (left && right) {
            // Holding both buttons slowly ramps the distance, wrapping back to the minimum.
            distance += 0.018F;
            if (distance > 1.15F) {
                distance = 0.35F;
            }
        } else if (left) {
            distance = 1.15F;
        } else if (right) {
            distance = 0.55F;
        }
    }

    public static float adjustSpeed(class_1297 owner, float vanillaSpeed) {
        if (!enabled || owner == null) {
            return vanillaSpeed;
        }
        // Example: speed 1.5 with the default distance 0.72, method_5624 false and method_24828
        // true gives 1.5 × 0.72 × 1.0 × 1.0 = 1.08.
        float movement = owner.method_5624() ? 1.08F : 1.0F;
        float airborne = owner.method_24828() ? 1.0F : 0.88F;
        return vanillaSpeed * distance * movement * airborne;
    }

    public static float adjustPitch(class_1297 owner, float vanillaPitch) {
        // The 5-degree drop applies only when method_24828 returns false.
        if (!enabled || owner == null || owner.method_24828()) {
            return vanillaPitch;
        }
        return vanillaPitch - 5.0F;
    }
}
