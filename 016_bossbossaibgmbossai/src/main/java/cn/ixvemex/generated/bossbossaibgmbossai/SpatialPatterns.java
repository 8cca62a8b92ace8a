/*
 * Builds the notes for one wave of a spatial skill. Each layer and index gets zero, one or two
 * Notes, each holding an offset, a unit direction, a kind and a hue. Skills without a case, and a
 * count of zero or less, give an empty list.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.ArrayList;
import java.util.List;

/** Spawn offsets and unit directions for the spatial attack patterns. */
public final class SpatialPatterns {
    public record Note(double x, double y, double z, double vx, double vy, double vz, int kind, int hue) {}

    private SpatialPatterns() {}

    public static List<Note> notes(int skill, int wave, int count, int layers,
            BattleConfig.Attack cfg, double distance, double height) {
        List<Note> out = new ArrayList<>();
        if (count <= 0) return out;
        // Flooring the distance at 5 keeps near targets from producing steep slopes.
        double slope = height / Math.max(5.0, distance);
        for (int layer = 0; layer < layers; layer++) for (int i = 0; i < count; i++) {
            // Spreads indices evenly across the fan, centred on 0: count 5 at 60 degrees gives
            // -30, -15, 0, 15 and 30; a single shot gets 0.
            double theta = (i - (count - 1) * 0.5) / Math.max(1, count - 1)
                    * Math.toRadians(cfg.fanDegrees());
            double y = layer * 1.15;
            switch (skill) {
                case 15 -> { // fan with a moving gap
                    // The gap centre swings between -0.20 and 0.70 as wave advances.
                    double opening = Math.sin(wave * 1.10) * 0.45 + 0.25;
                    if (BattlePatterns.inGap(theta, opening, BarrageCoverage.gapWidth(cfg.gap()))) continue;
                    double z = Math.cos(theta) * cfg.range() * 0.15;
                    out.add(note(Math.sin(theta) * cfg.range() * 0.15, y, z,
                            Math.sin(theta), slope * (1.0 - z / Math.max(5.0, distance)), Math.cos(theta), 0, i % 7));
                }
                case 16, 17, 18 -> { // shots aimed along lanes toward the target
                    double spacing = Math.max(2.2, Math.min(3.8, distance * Math.tan(Math.toRadians(cfg.fanDegrees()) / 2.0) / Math.max(2, count / 2)));
                    double lane = CombatMath.laneOffset(i, wave, spacing), start = lane * 0.22;
                    // Shots start at 22 percent of their lane offset and reach the full lane at
                    // the target distance.
                    out.add(note(start, y, 0, lane - start, height, Math.max(1.0, distance), skill == 16 ? 1 : 0, skill == 17 ? 3 : skill == 18 ? 6 : 2 + i % 3));
                }
                case 19 -> { // two side arms converging on the lanes
                    for (int side : new int[]{ -1, 1 }) {
                        // Each index gives two notes, one from each side at half the range.
                        double x = side * cfg.range() * 0.5, lane = CombatMath.laneOffset(i, wave, 2.3);
                        out.add(note(x, y, 0, lane - x, height - y, Math.max(1.0, distance), 2, side < 0 ? 4 : 6));
                    }
                }
                case 20 -> { // rotating ring around the target with a gap, pointing inward
                    // The ring surrounds the target point, with a gap never narrower than
                    // 540/count.
                    double angle = i * Math.PI * 2.0 / count + wave * 0.17, opening = Math.max(BarrageCoverage.gapWidth(cfg.gap()), 540.0 / count);
                    if (BattlePatterns.inGap(angle, BarrageCoverage.gapCenter(Math.PI / 2.0, wave), opening)) continue;
                    double x = Math.cos(angle), z = Math.sin(angle);
                    out.add(note(x * cfg.range(), height + y, distance + z * cfg.range(), -x, 0, -z, 0, (i + wave) % 7));
                }
                case 21 -> { // near-even sphere sampling along the golden angle
                    // u steps from near 1 to near -1 over a sphere of radius 2.4; each shot flies
                    // toward the target, bent 0.72 along its outward direction.
                    double u = 1.0 - 2.0 * (i + 0.5) / count, ring = Math.sqrt(1.0 - u * u), azimuth = i * 2.3999632297 + wave * 0.65;
                    double sx = Math.cos(azimuth) * ring, sz = Math.sin(azimuth) * ring, length = Math.hypot(distance, height);
                    double fy = height / Math.max(1.0, length), fz = distance / Math.max(1.0, length);
                    out.add(note(sx * 2.4, u * 2.4 + y, sz * 2.4, sx * 0.72, fy + u * 0.72, fz + sz * 0.72, 0, (i + wave * 2) % 7));
                }
                case 23 -> { // alternating upper and lower rows
                    // Even indices form the lower row and odd indices the upper row, each tilted
                    // 0.24 away from the middle.
                    double side = i % 2 == 0 ? -1.0 : 1.0;
                    out.add(note(Math.sin(theta) * cfg.range() / 3.0, side * 1.8 + y, 0,
                            Math.sin(theta) * 0.8, slope + side * 0.24, Math.cos(theta), 2, i % 7));
                }
                default -> {}
            }
        }
        return out;
    }

    private static Note note(double x, double y, double z, double vx, double vy, double vz, int kind, int hue) {
        // Only the direction is normalized; the position stays as given.
        double norm = Math.sqrt(vx * vx + vy * vy + vz * vz);
        return new Note(x, y, z, vx / norm, vy / norm, vz / norm, kind, hue);
    }
}
