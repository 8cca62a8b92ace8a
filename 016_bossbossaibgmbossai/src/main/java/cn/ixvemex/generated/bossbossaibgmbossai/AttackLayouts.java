/*
 * Builds the spawn list for three attack layouts (skills 12, 13 and 14), repeating the chosen
 * layout once per layer with a vertical offset. Each Note carries a start position, horizontal
 * velocity, kind, hue, curve and return delay. The ring and wall layouts ask BarrageCoverage which
 * angles or lanes to leave open. Any other skill id yields an empty list.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.ArrayList;
import java.util.List;

public final class AttackLayouts {
    private AttackLayouts() {}

    public record Note(double x, double y, double z, double vx, double vz, int kind, int hue, double curve, int returnAfter) {}

    public static List<Note> notes(int skill, int wave, int count, int layers, BattleConfig.Attack cfg, double gapAngle) {
        List<Note> out = new ArrayList<>();
        // A zero configured count returns an empty list even when the count argument is positive.
        if (cfg.count() == 0) return out;
        for (int layer = 0; layer < layers; layer++) {
            if (skill == 12) {
                // Two mirrored fans, each leaving one lane open that shifts with the wave.
                for (int side : new int[] {-1, 1}) {
                    for (int i = 0; i < count; i++) {
                        // Offsets are centred on the fan: with count 5, index 0 gets -0.28 and
                        // index 4 gets 0.28.
                        double fan = (i - (count - 1) * 0.5) * 0.14;
                        // With count 5 and wave 1, the left fan skips index floorMod(6, 5) = 1 and
                        // the right fan skips index floorMod(7, 5) = 2, so the two sides open
                        // different lanes.
                        if (i == Math.floorMod(count / 2 + wave * 2 + (side < 0 ? 0 : 1), count)) continue;
                        double a = side * (0.45 + fan);
                        // Each fan starts on the side opposite its sign, and its curve is
                        // mirrored.
                        out.add(new Note(-side * 3.5, layer * 1.15, 0, Math.sin(a), Math.cos(a), 2, side < 0 ? 4 : 6,
                                -side * Math.toRadians(cfg.curvature()), 0));
                    }
                }
            } else if (skill == 13) {
                // Rotating ring with a configurable gap.
                for (int i = 0; i < count; i++) {
                    // The whole ring turns 0.17 radians per wave.
                    double a = Math.PI * 2 * i / count + wave * 0.17;
                    if (!BarrageCoverage.gap(a, gapAngle, wave, cfg.gap())) {
                        double x = Math.cos(a), z = Math.sin(a);
                        out.add(new Note(x * 1.2, layer * 1.15, z * 1.2, x * 0.9, z * 0.9, 0, 5, 0, cfg.returnAfter()));
                    }
                }
            } else if (skill == 14) {
                // Wall of alternating low/high notes with one open lane.
                for (int i = 0; i < count; i++) {
                    if (i == BarrageCoverage.openLane(count, wave)) continue;
                    boolean low = (i + wave) % 2 == 0;
                    // With count 5, lanes sit at x = -3.3 to 3.3 in 1.65 steps, and low and high
                    // heights swap each wave.
                    out.add(new Note((i - (count - 1) * 0.5) * 1.65, (low ? 0.24 : 1.68) + layer * 2.4, -13, 0, 0.9, 0, low ? 3 : 6, 0, 0));
                }
            }
        }
        return out;
    }
}
