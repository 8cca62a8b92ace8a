/*
 * Packs a jumpscare style and a twisted flag into one variant number, and unpacks both from it:
 * style 0 uses variants 0–5 and styles 1–4 use 6–13.
 */
package cn.ixvemex.generated.netshafloralboss;

final class JumpscareStyles {
    static final int COUNT = 5;
    static final int DURATION = 24;
    private JumpscareStyles() {}
    static int variant(int start, int stage, boolean twisted) {
        int style = Math.floorMod(start + stage, COUNT);
        if (style == 0) return Math.floorMod(stage, 3) + (twisted ? 3 : 0);
        // Example: start 2, stage 4, twisted gives style 1 and variant 7, which decodes back to
        // style 1, twisted.
        return 6 + (style - 1) * 2 + (twisted ? 1 : 0);
    }
    static int style(int variant) { return variant >= 6 && variant < 14 ? 1 + (variant - 6) / 2 : 0; }
    static boolean twisted(int variant) {
        if (variant >= 0 && variant < 6) return variant >= 3;
        return variant >= 6 && variant < 14 && (variant & 1) == 1;
    }
}
