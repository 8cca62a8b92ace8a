package cn.ixvemex.generated.tacticalthrowing;

import net.minecraft.class_1297;

/**
 * Holds the client-local throwing style state.
 *
 * <p>Behaviour:
 * <ul>
 *   <li>A key binding toggles the throwing style on or off.</li>
 *   <li>When enabled, the projectile speed is scaled by a distance multiplier
 *       and the pitch is adjusted for airborne throws.</li>
 *   <li>Pressing LMB with a throwable item triggers {@code interactItem} so
 *       the player can throw with the attack button.</li>
 * </ul>
 */
public final class ThrowStyleState {

    // ---------------------------------------------------------------------------
    // Throwing style — client-local
    // ---------------------------------------------------------------------------

    /**
     * Whether the throwing style is enabled.
     * Toggled by the key binding on the client.
     */
    private static volatile boolean enabled = false;

    /**
     * The computed throw distance multiplier.
     * Updated each tick by the key input handler.
     */
    private static volatile float distance = 0.72f;

    /**
     * Last known attack / use button states.
     */
    private static volatile boolean leftHeld = false;
    private static volatile boolean rightHeld = false;

    /**
     * Throw distance multipliers per held button combination.
     */
    private static final float LEFT_DISTANCE = 1.15f;
    private static final float RIGHT_DISTANCE = 0.55f;
    private static final float DUAL_DISTANCE = 0.85f;

    private ThrowStyleState() {
    }

    // ---------------------------------------------------------------------------
    // Public API — called from client tick
    // ---------------------------------------------------------------------------

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void updateInput(boolean left, boolean right) {
        leftHeld = left;
        rightHeld = right;

        // Both buttons take precedence over either alone, so holding LMB and RMB gives 0.85 rather
        // than 1.15 or 0.55.
        if (left && right) {
            distance = DUAL_DISTANCE;
        } else if (left) {
            distance = LEFT_DISTANCE;
        } else if (right) {
            // With neither button held the multiplier keeps its last value, so a throw after
            // release still uses the previous combination.
            distance = RIGHT_DISTANCE;
        }
    }

    // ---------------------------------------------------------------------------
    // Projectile velocity adjustment
    // ---------------------------------------------------------------------------

    /**
     * Adjusts the projectile's initial speed based on throwing style.
     *
     * <p>When enabled, the speed is:
     * <ul>
     *   <li>Scaled by the distance multiplier</li>
     *   <li>Boosted while the owner is sprinting</li>
     *   <li>Reduced while the owner is airborne</li>
     * </ul>
     */
    public static float adjustSpeed(class_1297 owner, float vanillaSpeed) {
        // A null owner or a disabled style leaves vanilla speed untouched, so projectiles without
        // a captured shooter are unaffected.
        if (!enabled || owner == null) {
            return vanillaSpeed;
        }

        // Example: speed 1.5 with LMB while sprinting on the ground gives 1.5 * 1.15 * 1.08 * 1.0,
        // about 1.863.
        float movementBoost = owner.method_5624() ? 1.08f : 1.0f;
        // Airborne throws multiply by 0.88 here, on top of the pitch change in adjustPitch.
        float groundPenalty = owner.method_24828() ? 1.0f : 0.88f;

        return vanillaSpeed * distance * movementBoost * groundPenalty;
    }

    /**
     * Raises the throw by five degrees while the owner is airborne.
     *
     * <p>Negative pitch means "throw upward" in Minecraft projectile math.</p>
     */
    public static float adjustPitch(class_1297 owner, float vanillaPitch) {
        if (!enabled || owner == null) {
            return vanillaPitch;
        }

        // Grounded throws keep vanilla pitch; only airborne owners get the extra lift.
        if (owner.method_24828()) {
            return vanillaPitch;
        }

        // Subtracting raises the aim, since lower pitch values point upward.
        return vanillaPitch - 5.0f;
    }
}
