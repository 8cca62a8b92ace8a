/*
 * Computes the camera position, yaw and pitch for a Lion King Rhongomyniad cast purely from its
 * elapsed seconds, keeping no state between calls. Keyframes are placed in the caster's forward,
 * right and up frame or as offsets from the cast's target center. Time falls into consecutive
 * segments, each easing between keyframes with smootherstep or quadratic Bezier paths. A
 * time-windowed rumble is then added to both camera and aim point. The final view direction is
 * converted into Minecraft yaw and pitch.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

/**
 * Camera path for the Lion King Rhongomyniad cast.
 * <p>
 * Driven by the cast's elapsed seconds; keyframes are placed relative to the
 * caster's horizontal frame and the cast's target center.
 */
public class LionKingRhongomyniadCameraController {

    public static RhongomyniadCameraController.CameraTransform computeCamera(
            ClientLionKingRhongomyniadState.CastInstance cast,
            BlockGetter level
    ) {
        // 36.88 is the same end time the animator's track uses, so camera and pose finish
        // together.
        double t = Mth.clamp(cast.getElapsedSeconds(), 0.0, 36.88);
        Vec3 o = cast.getCasterWorldPos();
        Vec3 target = cast.targetCenter;
        Vec3 fwd = cast.getHorizontalForward();
        Vec3 right = cast.getHorizontalRight();
        Vec3 up = new Vec3(0, 1, 0);

        // Each point is given as forward, right and up distances from the caster. For example, p0
        // is 2.35 ahead, 0.78 to the left and 1.56 up.
        Vec3 p0 = local(o, fwd, right, up, 2.35, -0.78, 1.56);
        Vec3 p1 = local(o, fwd, right, up, 3.20, 0.88, 1.62);
        Vec3 p2 = local(o, fwd, right, up, 12.60, -3.50, 2.40);
        Vec3 p3 = local(o, fwd, right, up, 9.80, 5.80, 21.50);
        Vec3 p4 = local(o, fwd, right, up, 2.20, 4.40, 35.00);
        Vec3 p5 = local(o, fwd, right, up, -8.80, 7.40, 4.20);
        Vec3 p6 = local(o, fwd, right, up, -4.15, 2.35, 2.05);

        // l0 to l4 are aim points straight above the caster at various heights, while l5 and l6
        // sit high above the target.
        Vec3 l0 = local(o, fwd, right, up, 0.00, 0.00, 1.50);
        Vec3 l1 = local(o, fwd, right, up, 0.00, 0.00, 1.48);
        Vec3 l2 = local(o, fwd, right, up, 0.00, 0.00, 5.40);
        Vec3 l3 = local(o, fwd, right, up, 0.00, 0.00, 1.60);
        Vec3 l4 = local(o, fwd, right, up, 0.00, 0.00, 0.25);
        Vec3 l5 = target.add(0, 126.0, 0);
        Vec3 l6 = target.add(0, 88.0, 0);

        Vec3 camPos;
        Vec3 lookAt;

        // The first threshold that t falls below picks the segment, and u runs from 0 to 1 within
        // it.
        if (t < 4.68) {
            double u = smoother(t, 0.0, 4.68);
            Vec3 mid = local(o, fwd, right, up, 2.95, 0.05, 1.56);
            camPos = quadBezier(p0, mid, p1, u);
            lookAt = l0.lerp(l1, u);
        } else if (t < 11.45) {
            double u = smoother(t, 4.68, 11.45);
            // 6.77 is the segment length, so the fraction reaches 1 at 11.45. Raising it to 0.62
            // front-loads it: at t = 5.36 the fraction 0.10 becomes 0.24. Blending 45 percent of
            // that with u moves the camera off p1 faster while still ending exactly on p2.
            double burstPull = Math.pow(Mth.clamp((t - 4.68) / 6.77, 0.0, 1.0), 0.62);
            Vec3 mid = local(o, fwd, right, up, 9.60, 1.80, 1.95);
            camPos = quadBezier(p1, mid, p2, 0.45 * burstPull + 0.55 * u);
            lookAt = l1.lerp(l2, u);
        } else if (t < 14.75) {
            double u = smoother(t, 11.45, 14.75);
            Vec3 mid = local(o, fwd, right, up, 14.20, 2.20, 10.50);
            camPos = quadBezier(p2, mid, p3, u);
            lookAt = l2.lerp(l3, u);
        } else if (t < 18.00) {
            double u = smoother(t, 14.75, 18.0);
            Vec3 mid = local(o, fwd, right, up, 6.20, 7.80, 28.00);
            camPos = quadBezier(p3, mid, p4, u);
            lookAt = l3.lerp(l4, u);
        } else if (t < 21.20) {
            double u = smoother(t, 18.0, 21.2);
            Vec3 mid = local(o, fwd, right, up, -5.50, 12.80, 19.00);
            camPos = quadBezier(p4, mid, p5, u);
            // The aim eases over 18.2 to 20.6, so it holds on l4 briefly and reaches l5 before the
            // segment ends.
            lookAt = l4.lerp(l5, smoother(t, 18.2, 20.6));
        } else if (t < 23.38) {
            // u completes at 22.95, so the camera rests on p6 until 23.38.
            double u = smoother(t, 21.2, 22.95);
            camPos = p5.lerp(p6, u);
            lookAt = l5.lerp(l6, u);
        } else if (t < 26.60) {
            double u = smoother(t, 23.38, 26.60);
            double recoil = smoother(t, 24.18, 25.85);
            // The camera orbits the target rather than the caster, starting from the caster's back
            // direction turned toward right by an angle that goes from -30 to -10 degrees.
            double orbitRad = Math.toRadians(lerp(-30.0, -10.0, u));
            Vec3 backDir = fwd.scale(-1.0);
            // At -30 degrees the direction is 0.866 back and -0.5 right, that is, toward the left.
            Vec3 sideVec = backDir.scale(Math.cos(orbitRad)).add(right.scale(Math.sin(orbitRad))).normalize();
            // The recoil window of 24.18 to 25.85 carries 65 percent of the weight, so the camera
            // pulls back mostly mid-segment.
            double dist = lerp(196.0, 248.0, 0.35 * u + 0.65 * recoil);
            double camY = lerp(42.0, 76.0, u);
            camPos = target.add(sideVec.scale(dist)).add(0, camY, 0);
            lookAt = target.add(0, lerp(86.0, 62.0, u), 0);
        } else if (t < 31.60) {
            double u = smoother(t, 26.60, 31.60);
            // At u = 0 the angle, distance, height and aim height (-10 degrees, 248, 76, 62) equal
            // the previous segment's values at its end, so the camera does not jump.
            double orbitRad = Math.toRadians(lerp(-10.0, 22.0, u));
            Vec3 backDir = fwd.scale(-1.0);
            Vec3 sideVec = backDir.scale(Math.cos(orbitRad)).add(right.scale(Math.sin(orbitRad))).normalize();
            double dist = lerp(248.0, 286.0, u);
            double camY = lerp(76.0, 122.0, u);
            camPos = target.add(sideVec.scale(dist)).add(0, camY, 0);
            lookAt = target.add(0, lerp(62.0, 28.0, u), 0);
        } else {
            // Rebuilds the previous segment's end point (22 degrees, 286 away, 122 up) so the next
            // move starts where that one stopped.
            Vec3 end7Pos = target.add(fwd.scale(-Math.cos(Math.toRadians(22.0)))
                    .add(right.scale(Math.sin(Math.toRadians(22.0))))
                    .normalize().scale(286.0)).add(0, 122.0, 0);
            Vec3 abyssRim = local(o, fwd, right, up, -8.00, 12.00, 14.00);
            Vec3 lanceClose = local(o, fwd, right, up, 3.60, -1.20, 1.95);
            Vec3 lanceFinal = local(o, fwd, right, up, 3.50, 0.90, 1.82);
            if (t < 33.40) {
                double u = smoother(t, 31.60, 33.40);
                camPos = end7Pos.lerp(abyssRim, u);
                lookAt = target.add(0, 28.0, 0).lerp(target.add(0, -14.0, 0), u);
            } else {
                double u = smoother(t, 33.40, 36.88);
                camPos = quadBezier(abyssRim, lanceClose, lanceFinal, u);
                Vec3 lanceLook = local(o, fwd, right, up, 0.12, 0.15, 1.85);
                // The aim swings from below the target onto the lance point within the first 0.75
                // s, while the camera keeps moving until 36.88.
                lookAt = target.add(0, -14.0, 0).lerp(lanceLook, smoother(t, 33.40, 34.15));
            }
        }

        double rumble = 0.0;
        if (t >= 4.72 && t < 8.50) {
            // Decays from 0.34 at 4.72 to about 0.005 by 8.5.
            rumble = Math.exp(-(t - 4.72) * 1.10) * 0.34;
        } else if (t >= 23.45 && t < 24.20) {
            // Ramps from 0.28 to 0.64.
            rumble = 0.28 + 0.36 * smoother(t, 23.45, 24.20);
        } else if (t >= 24.20 && t < 31.50) {
            // At 24.2 the shake sums to 2.25 plus the 0.42 grind, which is 2.67. Each later pulse
            // adds its peak when its time starts.
            double mainImpact = Math.exp(-(t - 24.20) * 0.85) * 2.25;
            double pulse2 = t >= 25.45 ? Math.exp(-(t - 25.45) * 1.25) * 1.15 : 0.0;
            double pulse3 = t >= 26.85 ? Math.exp(-(t - 26.85) * 1.25) * 0.95 : 0.0;
            double pulse4 = t >= 28.35 ? Math.exp(-(t - 28.35) * 1.25) * 0.78 : 0.0;
            double grindSustain = 0.42 * (1.0 - smoother(t, 29.20, 31.30));
            rumble = mainImpact + pulse2 + pulse3 + pulse4 + grindSustain;
        }

        // Below 0.001 the offset would not be visible, so it is skipped.
        if (rumble > 0.001) {
            // Each axis mixes two waves weighted 0.65 and 0.35 at different rates, so no axis ever
            // exceeds the rumble value.
            Vec3 offset = new Vec3(
                    (Math.sin(t * 16.0) * 0.65 + Math.cos(t * 25.0) * 0.35) * rumble,
                    (Math.cos(t * 19.0) * 0.65 + Math.sin(t * 29.0) * 0.35) * rumble,
                    (Math.sin(t * 14.0 + 1.1) * 0.65 + Math.cos(t * 22.0) * 0.35) * rumble
            );
            camPos = camPos.add(offset);
            // Shifting the aim by only 85 percent of the offset makes the view direction wobble
            // slightly as well as the position.
            lookAt = lookAt.add(offset.scale(0.85));
        }

        Vec3 delta = lookAt.subtract(camPos);
        double horizDist = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
        // The factor converts radians to degrees. Subtracting 90 turns an angle measured from +X
        // into Minecraft yaw, where a delta of (0, 0, 1) gives 0. Pitch is negated because
        // positive Minecraft pitch looks down.
        float yaw = (float) (Mth.atan2(delta.z, delta.x) * 57.2957763671875) - 90.0f;
        float pitch = (float) -(Mth.atan2(delta.y, horizDist) * 57.2957763671875);

        return new RhongomyniadCameraController.CameraTransform(camPos, yaw, pitch);
    }

    /**
     * Computes (1-t)^2 a + 2(1-t)t b + t^2 c. The path passes through a and c but only bends
     * toward b; at t = 0.5 the point is 0.25a + 0.5b + 0.25c.
     */
    private static Vec3 quadBezier(Vec3 a, Vec3 b, Vec3 c, double t) {
        double i = 1.0 - t;
        return a.scale(i * i).add(b.scale(2.0 * i * t)).add(c.scale(t * t));
    }

    /**
     * Returns o moved by the given distances along f, r and u in turn.
     */
    private static Vec3 local(Vec3 o, Vec3 f, Vec3 r, Vec3 u, double forward, double right, double up) {
        return o.add(f.scale(forward)).add(r.scale(right)).add(u.scale(up));
    }

    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    /**
     * Smootherstep 6x^5 - 15x^4 + 10x^3, with zero slope at both ends. For example, x = 0.25 gives
     * about 0.10 and x = 0.5 gives 0.5. An empty or reversed window returns 1, which counts as
     * already finished.
     */
    private static double smoother(double t, double start, double end) {
        if (end <= start) return 1.0;
        double x = Mth.clamp((t - start) / (end - start), 0.0, 1.0);
        return x * x * x * (x * (x * 6.0 - 15.0) + 10.0);
    }
}
