/*
 * Computes the camera position and view angles for each moment of a timed cutscene around the
 * instance origin. The elapsed time picks one segment from a chain of if/else ranges. Inside that
 * segment, a clamped smoothstep progress u moves the camera and its look-at point along offsets
 * built from the origin, the horizontal forward and right vectors, and height. Some segments set a
 * shake amplitude, which jitters the position on all three axes. The final look direction is
 * turned into yaw and pitch in degrees for a CameraTransform.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

/**
 * Camera path for the 39.6 second Unlimited Blade Works cutscene,
 * ending in a blend back to a rear gameplay-style view.
 */
public final class UbwCameraController {
    private UbwCameraController() {}

    /**
     * Segments are tested in order on upper bounds only, so any t from 38.25 up, including times
     * past 39.60, falls into the last branch, where u clamps to 1.
     */
    public static RhongomyniadCameraController.CameraTransform computeCamera(ClientUbwState.DomainInstance inst, BlockGetter level) {
        double t = inst.getElapsedSeconds();
        Vec3 o = inst.origin;
        Vec3 fwd = inst.getHorizontalForward();
        Vec3 right = inst.getHorizontalRight();

        Vec3 camPos;
        Vec3 lookAt;
        double shakeAmp = 0.0d;

        if (t < 6.60d) {
            float u = smooth(t, 0.0d, 6.60d);
            // Sweeps from -34° to +28° around the origin while the radius shrinks from 3.15 to
            // 2.55. At u=0 the camera is about 2.61 forward and 1.76 to the left of the origin.
            double ang = Math.toRadians(-34.0d + u * 62.0d);
            double r = Mth.lerp(u, 3.15f, 2.55f);
            camPos = o.add(fwd.scale(Math.cos(ang) * r))
                    .add(right.scale(Math.sin(ang) * r))
                    .add(0.0d, Mth.lerp(u, 1.38f, 1.52f), 0.0d);
            lookAt = o.add(0.0d, 1.44d, 0.0d);
        } else if (t < 9.58d) {
            float u = smooth(t, 6.60d, 9.58d);
            camPos = o.add(right.scale(Mth.lerp(u, 1.42f, 0.96f)))
                    .add(fwd.scale(Mth.lerp(u, 1.50f, 1.08f)))
                    .add(0.0d, Mth.lerp(u, 1.12f, 1.04f), 0.0d);
            lookAt = o.add(right.scale(0.32d)).add(0.0d, 1.02d, 0.0d);
        } else if (t < 11.20d) {
            float u = smooth(t, 9.58d, 11.20d);
            camPos = o.add(fwd.scale(2.55d)).add(right.scale(0.28d)).add(0.0d, 1.28d, 0.0d);
            lookAt = o.add(0.0d, Mth.lerp(u, 1.38f, 2.38f), 0.0d);
            if (t >= 9.60d && t < 10.40d) shakeAmp = 0.022d;
        } else if (t < 14.55d) {
            float u = smooth(t, 11.20d, 14.55d);
            double ang = Math.toRadians(-24.0d + u * 30.0d);
            // Places the camera behind the origin: at u=0 the angle is -24°, giving about -0.91
            // fwd and -0.41 right, scaled to 3.25.
            Vec3 backDir = fwd.scale(-Math.cos(ang)).add(right.scale(Math.sin(ang)));
            camPos = o.add(backDir.scale(3.25d)).add(0.0d, 0.45d, 0.0d);
            lookAt = o.add(fwd.scale(0.45d)).add(right.scale(0.35d)).add(0.0d, 1.48d, 0.0d);
            // The shake decays from 0.090 at 13.60 s to about 0.0025 at 14.15 s (0.090·e^-3.575),
            // just above the 0.002 cutoff below.
            if (t >= 13.60d && t < 14.15d) shakeAmp = 0.090d * Math.exp(-(t - 13.60d) * 6.5d);
        } else if (t < 17.65d) {
            float u = smooth(t, 14.55d, 17.65d);
            camPos = o.add(fwd.scale(Mth.lerp(u, 3.25f, 4.95f))).add(0.0d, 1.28d, 0.0d);
            lookAt = o.add(0.0d, 1.35d, 0.0d);
            shakeAmp = 0.024d;
        } else if (t < 20.17d) {
            float u = smooth(t, 17.65d, 20.17d);
            camPos = o.add(right.scale(-2.80d)).add(fwd.scale(4.50d)).add(0.0d, Mth.lerp(u, 13.5f, 18.8f), 0.0d);
            lookAt = o.add(0.0d, 0.20d, 0.0d);
        } else if (t < 24.40d) {
            float u = smooth(t, 20.17d, 24.40d);
            camPos = o.add(fwd.scale(Mth.lerp(u, 3.25f, 2.55f))).add(0.0d, 1.42d, 0.0d);
            lookAt = o.add(0.0d, 1.88d, 0.0d);
        } else if (t < 27.28d) {
            float u = smooth(t, 24.40d, 27.28d);
            camPos = o.add(fwd.scale(3.75d)).add(0.0d, 2.15d, 0.0d);
            // Looks at a point 12 blocks behind the origin that rises from 4.5 to 19.5, so the
            // view tilts upward.
            lookAt = o.add(fwd.scale(-12.0d)).add(0.0d, Mth.lerp(u, 4.5f, 19.5f), 0.0d);
        } else if (t < 29.85d) {
            if (t < 28.45d) {
                float u = smooth(t, 27.28d, 28.45d);
                camPos = o.add(fwd.scale(Mth.lerp(u, 1.50f, 1.18f))).add(right.scale(-0.32d)).add(0.0d, 1.36d, 0.0d);
                lookAt = o.add(0.0d, 1.30d, 0.0d);
            } else {
                float u = smooth(t, 28.45d, 29.85d);
                double ang = Math.toRadians(-68.0d + u * 136.0d);
                double r = Mth.lerp(u, 5.8f, 8.6f);
                camPos = o.add(fwd.scale(Math.cos(ang) * r)).add(right.scale(Math.sin(ang) * r)).add(0.0d, 0.72d, 0.0d);
                lookAt = o.add(0.0d, 1.35d, 0.0d);
                shakeAmp = 0.055d;
            }
        } else if (t < 34.25d) {
            // Orbit that closes in while the shake grows.
            float u = smooth(t, 29.85d, 34.25d);
            // The angle goes from 82° to 0°, so the orbit ends straight ahead along fwd at radius
            // 2.75. The shake grows from 0.032 to 0.090.
            double ang = Math.toRadians(82.0d * (1.0d - u));
            double r = Mth.lerp(u, 7.8f, 2.75f);
            camPos = o.add(fwd.scale(Math.cos(ang) * r)).add(right.scale(Math.sin(ang) * r)).add(0.0d, 1.45d, 0.0d);
            lookAt = o.add(0.0d, 1.48d, 0.0d);
            shakeAmp = 0.032d + 0.058d * u;
        } else if (t < 35.80d) {
            // Progress uses 34.25–34.92 rather than the branch's 35.80 end, so the push-in to 0.74
            // finishes early and the camera holds there until 35.80.
            float u = smooth(t, 34.25d, 34.92d);
            camPos = o.add(fwd.scale(Mth.lerp(u, 2.40f, 0.74f))).add(right.scale(0.08d)).add(0.0d, 1.62d, 0.0d);
            lookAt = o.add(0.0d, 1.62d, 0.0d);
            if (t >= 35.05d && t < 35.55d) shakeAmp = 0.160d;
        } else if (t < 38.25d) {
            float u = smooth(t, 35.80d, 38.25d);
            camPos = o.add(fwd.scale(Mth.lerp(u, 11.4f, 14.8f))).add(right.scale(Mth.lerp(u, -2.4f, 3.2f))).add(0.0d, 1.55d, 0.0d);
            lookAt = o.add(0.0d, 2.35d, 0.0d);
        } else {
            // Blend from the end of the panorama to a view behind the origin.
            float u = smooth(t, 38.25d, 39.60d);
            // These values equal the previous segment's u=1 pose (14.8 fwd, 3.2 right, 1.55 up,
            // look-at height 2.35), so the blend starts without a jump.
            Vec3 panoEnd = o.add(fwd.scale(14.8d)).add(right.scale(3.2d)).add(0.0d, 1.55d, 0.0d);
            Vec3 gameplayRear = o.add(fwd.scale(-3.80d)).add(0.0d, 2.25d, 0.0d);
            camPos = panoEnd.lerp(gameplayRear, u);
            lookAt = o.add(0.0d, 2.35d, 0.0d).lerp(o.add(fwd.scale(4.0d)).add(0.0d, 1.55d, 0.0d), u);
        }

        // Amplitudes at or below 0.002 are skipped. Different frequencies per axis keep the jitter
        // from tracing a simple line, and the z offset is halved.
        if (shakeAmp > 0.002d) {
            camPos = camPos.add(Math.sin(t * 78.0d) * shakeAmp,
                    Math.cos(t * 94.0d) * shakeAmp,
                    Math.sin(t * 63.0d) * shakeAmp * 0.5d);
        }

        Vec3 diff = lookAt.subtract(camPos);
        double horiz = Math.hypot(diff.x, diff.z);
        // The factor converts radians to degrees. Yaw comes from atan2(-dx, dz), which gives 0
        // when the target lies along +z.
        float camYaw = (float)(Mth.atan2(-diff.x, diff.z) * 57.295776f);
        // The flooring of the horizontal distance at 0.001 avoids a zero denominator when the
        // target is directly above or below. A positive pitch means looking down.
        float camPitch = (float)(Mth.atan2(-diff.y, Math.max(0.001d, horiz)) * 57.295776f);
        return new RhongomyniadCameraController.CameraTransform(camPos, camYaw, camPitch);
    }

    /**
     * This is a smoothstep of the clamped fraction x: x*x*(3-2x). For example x=0.25 gives 0.15625
     * and x=0.5 gives 0.5; times outside start..end clamp to 0 or 1.
     */
    private static float smooth(double t, double start, double end) {
        double x = Mth.clamp((t - start) / (end - start), 0.0d, 1.0d);
        return (float)(x * x * (3.0d - 2.0d * x));
    }
}
