/*
 * Maps a skill index to one of 28 fixed shot styles read by ShotRenderer: form picks extra bolt
 * and ribbon shapes, tail sets the bolt length, width and alpha size the trail ribbons, and tint
 * offsets the hue.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

/** Fixed per-skill presentation variants for shots. */
public final class ShotAppearance {
    public record Style(int form, double tail, double width, int tint, int alpha) {}

    private static final Style[] STYLES = {
        new Style(3, 0.70, 0.021, 0, 62), new Style(2, 0.60, 0.026, 1, 56),
        new Style(1, 1.25, 0.015, 2, 64), new Style(4, 0.48, 0.025, 1, 62),
        new Style(0, 0.40, 0.016, 0, 48), new Style(1, 1.00, 0.016, 3, 58),
        new Style(5, 0.62, 0.018, 4, 62), new Style(5, 0.38, 0.023, 3, 48),
        new Style(2, 0.80, 0.022, 5, 52), new Style(1, 0.80, 0.014, 4, 50),
        new Style(4, 0.48, 0.028, 6, 62), new Style(3, 1.10, 0.023, 1, 68),
        new Style(2, 0.95, 0.023, 4, 62), new Style(5, 0.56, 0.024, 6, 58),
        new Style(0, 0.65, 0.019, 3, 48), new Style(4, 0.50, 0.026, 3, 54),
        new Style(1, 1.50, 0.012, 2, 66), new Style(3, 0.88, 0.021, 4, 54),
        new Style(5, 0.76, 0.018, 6, 56), new Style(2, 0.78, 0.016, 5, 52),
        new Style(5, 0.40, 0.024, 0, 50), new Style(3, 1.80, 0.039, 1, 88),
        new Style(0, 0.40, 0.018, 2, 52), new Style(2, 1.05, 0.027, 5, 68),
        new Style(1, 1.20, 0.018, 2, 70), new Style(2, 0.65, 0.024, 4, 65),
        new Style(5, 0.55, 0.020, 0, 60), new Style(1, 0.80, 0.017, 3, 62)
    };

    private ShotAppearance() {}

    public static Style of(int skill) {
        // Out-of-range skills clamp to the nearest end, so -3 gets the first style and 40 gets the
        // last, index 27.
        return STYLES[Math.max(0, Math.min(STYLES.length - 1, skill))];
    }
}
