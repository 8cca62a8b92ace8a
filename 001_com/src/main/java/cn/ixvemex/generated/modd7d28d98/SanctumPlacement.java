/*
 * Chooses a template base Y from sampled ground heights, using only their lowest and highest
 * values and a per-habitat rule.
 */
package cn.ixvemex.generated.modd7d28d98;

public final class SanctumPlacement {
    /** Habitat: 0 whale, 1 arbiter, 2 cinder. Returns the template's base Y, or Integer.MIN_VALUE if the ground is unsuitable. */
    public static int baseY(int habitat, int[] ground, int sea, int minY) {
        if (ground.length == 0) return Integer.MIN_VALUE;
        int low = Integer.MAX_VALUE, high = Integer.MIN_VALUE;
        for (int height : ground) { low = Math.min(low, height); high = Math.max(high, height); }
        return switch (habitat) {
            // Example: low 30, high 36, sea 63 and minY -64 give y = 28; 28 + 24 = 52 is not above
            // 60, so 28 is returned.
            case 0 -> { int y = low - 2; yield y < minY + 6 || high - low > 8 || y + 24 > sea - 3 ? Integer.MIN_VALUE : y; }
            case 1 -> low < sea + 1 || high - low > 6 ? Integer.MIN_VALUE : low - 2;
            // Example: minY -64, low 80 and sea 63 give min(-12, 32) = -12, which passes both
            // checks.
            case 2 -> { int y = Math.min(minY + 52, low - 48); yield low < sea + 8 || y < minY + 8 ? Integer.MIN_VALUE : y; }
            default -> Integer.MIN_VALUE;
        };
    }
    private SanctumPlacement() {}
}
