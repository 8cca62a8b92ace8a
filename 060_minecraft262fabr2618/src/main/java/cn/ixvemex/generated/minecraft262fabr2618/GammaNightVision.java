package cn.ixvemex.generated.minecraft262fabr2618;

/**
 * Gamma night vision: while {@link #enabled}, the light map takes the configured gamma value instead
 * of the brightness setting (see the lightmap mixin).
 */
public final class GammaNightVision {

    /** Runtime switch; set from {@code gammaEnabled} at start and by the key and the settings screen. */
    public static boolean enabled = false;

    private GammaNightVision() {}

    /** The brightness written into the light map: the configured value (0..15) as it stands. */
    public static float currentBrightness() {
        // Not scaled: a gammaValue of 5 becomes light-map brightness 5.0, against the brightness
        // option's usual 0..1.
        return (float) HelperConfig.INSTANCE.gammaValue;
    }
}
