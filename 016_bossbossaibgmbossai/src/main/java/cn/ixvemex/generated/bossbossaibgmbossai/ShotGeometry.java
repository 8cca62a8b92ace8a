/*
 * radius gives the sphere size for each shot kind, and entry returns the contact fraction, or
 * positive infinity when the sphere never touches the box.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.Arrays;

/** Swept-sphere entry time against an axis-aligned box, as a fraction of the segment. */
public final class ShotGeometry {
    private ShotGeometry() {}

    public static double radius(int kind) {
        return kind == 1 ? 0.075 : kind == 2 ? 0.105 : 0.12;
    }

    public static double entry(double[] start, double[] end, double[] low, double[] high, double radius) {
        // Holds at most two cuts per axis plus both endpoints, hence eight slots.
        double[] cuts = new double[8];
        int n = 0;
        cuts[n++] = 0.0;
        cuts[n++] = 1.0;
        double[] velocity = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            velocity[axis] = end[axis] - start[axis];
            if (Math.abs(velocity[axis]) < 1.0e-12) continue;
            for (double edge : new double[]{low[axis], high[axis]}) {
                double t = (edge - start[axis]) / velocity[axis];
                // Cutting where the centre crosses a face plane keeps the set of outside axes
                // fixed within each piece, so the squared distance to the box is one quadratic per
                // piece.
                if (t > 0.0 && t < 1.0) cuts[n++] = t;
            }
        }
        java.util.Arrays.sort(cuts, 0, n);
        for (int part = 0; part < n - 1; part++) {
            double l = cuts[part], r = cuts[part + 1], mid = (l + r) * 0.5;
            double quadA = 0.0, quadB = 0.0;
            double quadC = -radius * radius;
            for (int axis = 0; axis < 3; axis++) {
                double x = start[axis] + velocity[axis] * mid;
                if (x >= low[axis] && x <= high[axis]) continue;
                double offset = start[axis] - (x < low[axis] ? low[axis] : high[axis]);
                quadA += velocity[axis] * velocity[axis];
                quadB += 2.0 * offset * velocity[axis];
                quadC += offset * offset;
            }
            // A piece that already touches at its start returns that start.
            if ((quadA * l + quadB) * l + quadC <= 1.0e-12) return l;
            if (quadA < 1.0e-12) continue;
            double discriminant = quadB * quadB - 4.0 * quadA * quadC;
            if (discriminant < 0.0) continue;
            // The smaller root is the first contact: start x -1, end x 3, box x 0..1 and radius
            // 0.12 give 0.22 in piece [0, 0.25].
            double first = (-quadB - Math.sqrt(discriminant)) / (2.0 * quadA);
            if (first >= l - 1.0e-10 && first <= r + 1.0e-10) return Math.max(l, Math.min(r, first));
        }
        return Double.POSITIVE_INFINITY;
    }
}
