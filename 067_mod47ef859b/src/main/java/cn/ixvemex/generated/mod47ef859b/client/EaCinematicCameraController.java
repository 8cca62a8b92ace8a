/*
 * Computes a scripted camera pose from a cast's elapsed time, using back-to-back timed segments
 * that each ease between fixed keyframes with a quintic curve. Positions are built from the cast
 * origin along its horizontal forward, right and beam directions. A sinusoidal shake is then
 * added, and the offset from camera to target is converted to yaw and pitch. The method is static
 * and keeps no state between calls.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

public class EaCinematicCameraController {

    public static RhongomyniadCameraController.CameraTransform computeCamera(ClientEaCinematicState.CastInstance cast, BlockGetter level) {
        // Clamping holds the final framing for any time past 41.6 seconds and treats negative
        // times as zero.
        double t = Mth.clamp(cast.getElapsedSeconds(), 0.0, 41.6);

        Vec3 o = cast.origin;
        Vec3 fwd = cast.getHorizontalForward();
        Vec3 right = cast.getHorizontalRight();
        Vec3 up = new Vec3(0, 1, 0);
        Vec3 beamDir = cast.getBeamDirection();
        double impactDist = cast.beamLength;

        Vec3 camPos;
        Vec3 lookAt;

        // Opening orbit: the angle is measured from forward toward right, so at t = 0 the camera
        // sits about 2.28 forward, 1.02 left and 1.45 up.
        if (t < 9.0) {
            double radius;
            double angleDeg;
            double height;
            double lookHeight;
            if (t < 5.8) {
                double u = smoother(t, 0.0, 5.8);
                radius = lerp(2.5, 7.6, u);
                angleDeg = lerp(-24.0, 26.0, u);
                height = lerp(1.45, 2.75, u);
                lookHeight = lerp(1.45, 1.85, u);
            } else {
                double u = smoother(t, 5.8, 9.0);
                radius = lerp(7.6, 3.1, u);
                angleDeg = lerp(26.0, -14.0, u);
                height = lerp(2.75, 2.15, u);
                lookHeight = lerp(1.85, 1.95, u);
            }

            double ang = Math.toRadians(angleDeg);
            camPos = local(o, fwd, right, up, Math.cos(ang) * radius, Math.sin(ang) * radius, height);
            lookAt = local(o, fwd, right, up, 0.15, -0.15, lookHeight);
        } else if (t < 11.4) {
            double u = smoother(t, 9.0, 11.4);
            camPos = o.add(beamDir.scale(lerp(5.5, 13.5, u)))
                    .add(right.scale(lerp(2.2, -2.2, u)))
                    .add(0.0, lerp(2.8, 3.8, u), 0.0);
            lookAt = o.add(beamDir.scale(56.0)).add(0.0, 1.6, 0.0);
        } else if (t < 22.0) {
            double angleDeg;
            double radius;
            double height;
            double lookHeight;
            if (t < 16.5) {
                double u = smoother(t, 11.4, 16.5);
                angleDeg = lerp(-32.0, 38.0, u);
                radius = lerp(14.5, 19.5, u);
                height = lerp(3.4, 5.8, u);
                lookHeight = lerp(3.4, 4.6, u);
            } else if (t < 20.0) {
                double u = smoother(t, 16.5, 20.0);
                angleDeg = lerp(38.0, 8.0, u);
                radius = lerp(19.5, 23.0, u);
                height = lerp(5.8, 6.2, u);
                lookHeight = lerp(4.6, 5.1, u);
            } else {
                double u = smoother(t, 20.0, 22.0);
                angleDeg = lerp(8.0, -4.0, u);
                radius = lerp(23.0, 34.5, u);
                height = lerp(6.2, 7.2, u);
                lookHeight = 5.2;
            }

            double ang = Math.toRadians(angleDeg);
            camPos = local(o, fwd, right, up, Math.cos(ang) * radius, Math.sin(ang) * radius, height);
            lookAt = local(o, fwd, right, up, 0.0, 0.0, lookHeight);
        } else if (t < 24.8) {
            double u = smoother(t, 22.0, 24.8);
            double ang = Math.toRadians(lerp(18.0, -34.0, u));
            double radius = lerp(3.2, 4.6, u);
            camPos = local(o, fwd, right, up, Math.cos(ang) * radius, Math.sin(ang) * radius, lerp(1.75, 2.05, u));
            lookAt = local(o, fwd, right, up, 0.25, -0.1, 1.65);
        } else if (t < 26.55) {
            double u = smoother(t, 24.8, 26.55);
            camPos = o.add(beamDir.scale(lerp(-5.0, -1.8, u)))
                    .add(right.scale(lerp(10.5, 14.5, u)))
                    .add(0.0, lerp(3.4, 4.6, u), 0.0);
            lookAt = o.add(beamDir.scale(7.2)).add(0.0, 2.3, 0.0);
        } else if (t < 37.8) {
            double fwdOff;
            double rightOff;
            double height;
            double lookDist;
            double lookHeight;
            if (t < 31.2) {
                double u = smoother(t, 26.55, 31.2);
                fwdOff = lerp(-16.0, 12.0, u);
                rightOff = lerp(36.0, 52.0, u);
                height = lerp(12.0, 19.0, u);
                lookDist = lerp(26.0, 64.0, u);
                lookHeight = lerp(3.8, 4.2, u);
            } else {
                double u = smoother(t, 31.2, 37.8);
                fwdOff = lerp(12.0, 38.0, u);
                rightOff = lerp(52.0, 68.0, u);
                height = lerp(19.0, 34.0, u);
                // The target distance ends at the beam length, so by 37.8 seconds the view has
                // followed the beam to its impact point.
                lookDist = lerp(64.0, impactDist, u);
                lookHeight = lerp(4.2, 5.5, u);
            }

            camPos = o.add(beamDir.scale(fwdOff)).add(right.scale(rightOff)).add(0.0, height, 0.0);
            lookAt = o.add(beamDir.scale(lookDist)).add(0.0, lookHeight, 0.0);
        } else {
            double u = smoother(t, 37.8, 41.6);
            // Final shot positioned relative to the impact point, backing off from 90 to 98 blocks
            // short of it while rising.
            camPos = o.add(beamDir.scale(impactDist - lerp(90.0, 98.0, u)))
                    .add(right.scale(lerp(76.0, 88.0, u)))
                    .add(0.0, lerp(36.0, 46.0, u), 0.0);
            lookAt = o.add(beamDir.scale(impactDist)).add(0.0, lerp(15.0, 22.0, u), 0.0);
        }

        // Camera shake strength for the charge, launch and impact phases
        double rumble = 0.0;
        // Charge shake eases in to 0.045 by 14 seconds, and there is no shake between 22 and 26.55
        // seconds.
        if (t >= 11.4 && t < 22.0) {
            rumble = 0.045 * smoother(t, 11.4, 14.0);
        } else if (t >= 26.55 && t < 37.8) {
            // At launch, rumble starts at 0.075 + 0.24 = 0.315 and decays toward 0.075 by a factor
            // of e^-2.2 per second.
            double launchBurst = Math.exp(-(t - 26.55) * 2.2) * 0.24;
            rumble = 0.075 + launchBurst;
        } else if (t >= 37.8 && t < 41.2) {
            // Impact shake starts at 0.34 and stops after 41.2 seconds.
            rumble = Math.exp(-(t - 37.8) * 1.4) * 0.34;
        }

        if (rumble > 0.001) {
            // Each axis mixes two waves weighted 0.65 and 0.35, so its offset never exceeds the
            // rumble value.
            Vec3 offset = new Vec3(
                    (Math.sin(t * 13.0) * 0.65 + Math.cos(t * 21.0) * 0.35) * rumble,
                    (Math.cos(t * 16.0) * 0.65 + Math.sin(t * 25.0) * 0.35) * rumble,
                    (Math.sin(t * 11.0 + 1.2) * 0.65 + Math.cos(t * 19.0) * 0.35) * rumble
            );
            camPos = camPos.add(offset);
            // The target moves only 85% as far as the camera, so the view direction jitters
            // slightly as well.
            lookAt = lookAt.add(offset.scale(0.85));
        }

        Vec3 delta = lookAt.subtract(camPos);
        double horizDist = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
        // The constant is degrees per radian; subtracting 90 maps a view along +Z to yaw 0, and
        // pitch is negated so that looking down gives a positive value.
        float yaw = (float) (Mth.atan2(delta.z, delta.x) * 57.2957763671875) - 90.0F;
        float pitch = (float) -(Mth.atan2(delta.y, horizDist) * 57.2957763671875);

        return new RhongomyniadCameraController.CameraTransform(camPos, yaw, pitch);
    }

    private static Vec3 local(Vec3 origin, Vec3 fwd, Vec3 right, Vec3 up, double f, double r, double u) {
        // f, r and u are distances along forward, right and up.
        return origin.add(fwd.scale(f)).add(right.scale(r)).add(up.scale(u));
    }

    private static double lerp(double a, double b, double t) {
        // The result is unclamped; callers pass eased values in [0, 1].
        return a + (b - a) * t;
    }

    // Quintic smootherstep of t over [start, end]
    private static double smoother(double t, double start, double end) {
        // An empty or inverted range counts as finished, which also avoids dividing by zero.
        if (end <= start) {
            return 1.0;
        }

        double x = Mth.clamp((t - start) / (end - start), 0.0, 1.0);
        // Worked example: x = 0.5 gives 0.125 × (0.5 × (3 − 15) + 10) = 0.5, and the slope is zero
        // at both ends.
        return x * x * x * (x * (x * 6.0 - 15.0) + 10.0);
    }
}
