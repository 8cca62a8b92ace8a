package com.brisarel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/** Pure geometry for the spells — sample points, no side effects, no particles. */
public final class SpellShapes {
    private SpellShapes() {}

    /**
     * Sample points across a plane that advances and widens with each frame, spread -1..+1
     * along {@code side}. At the last frame, if {@code burst} is set, 13 points are sampled at
     * full range instead.
     *
     * @param points samples across the plane (at least 2)
     * @param burst at the last frame, sample the fixed full-range spread instead
     */
    public static List<Vec3> coneFrame(Vec3 eye, Vec3 look, Vec3 side, double range,
                                       double spreadBase, int frame, int chargeTicks,
                                       int points, boolean burst) {
        List<Vec3> pts = new ArrayList<>();
        // Travel grows in steps up to the full range at frame chargeTicks - 1. Example: range 8,
        // chargeTicks 4, frame 1 gives 4.
        double travel = range * (frame + 1) / Math.max(1, chargeTicks);
        double spread = travel * spreadBase;
        int n = Math.max(2, points);
        // Only fires on the last frame; the 13 points reach the full range but keep the spread of
        // the current travel.
        if (frame == chargeTicks - 1 && burst) {
            for (int i = 0; i <= 12; i++) {
                double t = (2.0 * i / 12) - 1.0;
                pts.add(eye.add(look.scale(range)).add(side.scale(spread * t)));
            }
            return pts;
        }
        for (int i = 0; i < n; i++) {
            // n is at least 2, so n - 1 is never zero.
            double t = (2.0 * i / (n - 1)) - 1.0; // -1..+1
            pts.add(eye.add(look.scale(travel)).add(side.scale(spread * t)));
        }
        return pts;
    }

    /** Points around a ring. */
    public static List<Vec3> ringPoints(Vec3 center, double radius, int points) {
        List<Vec3> pts = new ArrayList<>(points);
        for (int i = 0; i < points; i++) {
            double ang = (2.0 * Math.PI / points) * i;
            pts.add(new Vec3(center.x + Math.cos(ang) * radius, center.y, center.z + Math.sin(ang) * radius));
        }
        return pts;
    }
}
