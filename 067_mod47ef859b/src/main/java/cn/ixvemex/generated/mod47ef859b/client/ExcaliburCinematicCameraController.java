/*
 * Computes the camera position and yaw/pitch for a cinematic cast from its elapsed seconds,
 * clamped to 0–44.14. The timeline is split into fixed segments. In each one, smoother turns time
 * into an eased 0..1 fraction, and lerp blends keyframe values with it. Early segments orbit the
 * caster through local() in the caster's horizontal frame; later ones place the camera along the
 * beam direction relative to beamLength. A shake offset is added in three time windows, and the
 * view angles are then derived from the vector to the look target. The result depends only on the
 * cast and its elapsed time.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

/**
 * 電影化长镜头相机（约 44.1s），按施放开始后的秒数分段计算机位与朝向。
 */
public class ExcaliburCinematicCameraController {

    public static RhongomyniadCameraController.CameraTransform computeCamera(
            ClientExcaliburCinematicState.CastInstance cast,
            BlockGetter level
    ) {
        // Clamping holds the final frame once the timeline ends, because the last segment's eased
        // fraction stays at 1.
        double t = Mth.clamp(cast.getElapsedSeconds(), 0.0, 44.14);

        Vec3 o = cast.origin;
        Vec3 fwd = cast.getHorizontalForward();
        Vec3 right = cast.getHorizontalRight();
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        Vec3 beamDir = cast.getBeamDirection();
        double impactDist = cast.beamLength;

        Vec3 camPos;
        Vec3 lookAt;

        // Segment boundaries are not all continuous. At 7.8 s the radius jumps from 24.5 to 3.2,
        // so such boundaries act as cuts, while 18.0 → 21.5 → 26.8 join smoothly.
        if (t < 7.8) {
            // ── 环绕施放者，随后拉远并抬高视线 ───────────────────────────────
            double u;
            double camAngDeg;
            double camRadius;
            double camY;
            double lookY;
            if (t < 3.85) {
                u = smoother(t, 0.0, 3.85);
                camAngDeg = lerp(-24.0, 48.0, u);
                camRadius = lerp(2.2, 3.4, u);
                camY = lerp(1.32, 1.65, u);
                lookY = lerp(1.32, 1.62, u);
            } else {
                u = smoother(t, 3.85, 7.8);
                camAngDeg = lerp(48.0, 6.0, u);
                camRadius = lerp(3.4, 24.5, u);
                camY = lerp(1.65, 2.6, u);
                lookY = lerp(1.62, 10.8, u);
            }
            // The angle is measured from forward toward right: cos scales the forward offset and
            // sin the right offset. At t=0 (−24°, radius 2.2) the camera sits about 2.01 forward
            // and 0.89 to the left.
            double ang = Math.toRadians(camAngDeg);
            camPos = local(o, fwd, right, up,
                    Math.cos(ang) * camRadius,
                    Math.sin(ang) * camRadius,
                    camY);
            lookAt = local(o, fwd, right, up, 0.0, 0.0, lookY);
        } else if (t < 11.8) {
            // ── 第二段环绕拉远 ───────────────────────────────────────────────
            double u = smoother(t, 7.8, 11.8);
            double ang = Math.toRadians(lerp(-28.0, 34.0, u));
            double camRadius = lerp(3.2, 14.5, u);
            camPos = local(o, fwd, right, up,
                    Math.cos(ang) * camRadius,
                    Math.sin(ang) * camRadius,
                    lerp(1.6, 4.8, u));
            lookAt = local(o, fwd, right, up, 0.0, 0.0, lerp(2.6, 15.0, u));
        } else if (t < 15.8) {
            // ── 沿光束方向低空横移 ───────────────────────────────────────────
            double u = smoother(t, 11.8, 15.8);
            // The camera travels 7 to 22 blocks along the beam while crossing from 3.5 right to
            // 3.5 left, always aiming at a fixed point 74 blocks down the beam.
            camPos = o.add(beamDir.scale(lerp(7.0, 22.0, u)))
                    .add(right.scale(lerp(3.5, -3.5, u)))
                    .add(0.0, lerp(2.8, 4.2, u), 0.0);
            lookAt = o.add(beamDir.scale(74.0)).add(0.0, 2.2, 0.0);
        } else if (t < 18.0) {
            // ── 贴近施放者的短环绕 ───────────────────────────────────────────
            double u = smoother(t, 15.8, 18.0);
            double ang = Math.toRadians(lerp(18.0, -34.0, u));
            double camRadius = lerp(2.5, 4.0, u);
            camPos = local(o, fwd, right, up,
                    Math.cos(ang) * camRadius,
                    Math.sin(ang) * camRadius,
                    lerp(1.72, 1.98, u));
            lookAt = local(o, fwd, right, up, 0.15, 0.0, 1.65);
        } else if (t < 26.8) {
            // ── 侧方跟随光束推进至落点 ───────────────────────────────────────
            double fwdOff;
            double rightOff;
            double upOff;
            double lookDist;
            double lookY;
            if (t < 21.5) {
                double u = smoother(t, 18.0, 21.5);
                fwdOff = lerp(-15.0, 24.0, u);
                rightOff = lerp(34.0, 56.0, u);
                upOff = lerp(9.0, 18.0, u);
                lookDist = lerp(24.0, impactDist * 0.72, u);
                lookY = lerp(3.5, 5.5, u);
            } else {
                double u = smoother(t, 21.5, 26.8);
                // For example, with beamLength 200 the camera advances to 104 blocks along the
                // beam, and the aim point moves from 144 to the impact at 200.
                fwdOff = lerp(24.0, impactDist - 96.0, u);
                rightOff = lerp(56.0, 84.0, u);
                upOff = lerp(18.0, 26.0, u);
                lookDist = lerp(impactDist * 0.72, impactDist, u);
                lookY = lerp(5.5, 26.0, u);
            }
            camPos = o.add(beamDir.scale(fwdOff))
                    .add(right.scale(rightOff))
                    .add(0.0, upOff, 0.0);
            lookAt = o.add(beamDir.scale(lookDist)).add(0.0, lookY, 0.0);
        } else if (t < 33.6) {
            // ── 落点侧上方升高并仰望 ─────────────────────────────────────────
            double u = smoother(t, 26.8, 33.6);
            // Stays near the impact, lifting the aim from 26 to 72 blocks above it.
            camPos = o.add(beamDir.scale(impactDist - lerp(96.0, 100.0, u)))
                    .add(right.scale(lerp(84.0, 90.0, u)))
                    .add(0.0, lerp(26.0, 42.0, u), 0.0);
            lookAt = o.add(beamDir.scale(impactDist)).add(0.0, lerp(26.0, 72.0, u), 0.0);
        } else {
            // ── 尾段：回拉并升高 ─────────────────────────────────────────────
            double u = smoother(t, 33.6, 44.14);
            camPos = o.add(beamDir.scale(impactDist - lerp(102.0, 126.0, u)))
                    .add(right.scale(lerp(90.0, 112.0, u)))
                    .add(0.0, lerp(38.0, 48.0, u), 0.0);
            lookAt = o.add(beamDir.scale(impactDist))
                    .add(0.0, lerp(68.0, 74.0, u), 0.0);
        }

        // 关键时段的镜头震动
        double rumble = 0.0;
        // Each window sums exponentially decaying bursts. At 18.0 s the rumble is 0.07 + 0.28 =
        // 0.35, and a second burst joins at 21.8. From 33.35 s a 0.72 burst starts, and a 0.92
        // burst is added at 34.92, overlapping the start of the final segment.
        if (t >= 3.95 && t < 7.8) {
            rumble = Math.exp(-(t - 3.95) * 1.1) * 0.18;
        } else if (t >= 18.0 && t < 26.8) {
            double launchBurst = Math.exp(-(t - 18.0) * 1.70) * 0.28;
            double craterBurst = t >= 21.8 ? Math.exp(-(t - 21.8) * 1.60) * 0.24 : 0.0;
            rumble = 0.07 + launchBurst + craterBurst;
        } else if (t >= 33.35 && t < 40.50) {
            double novaShock = Math.exp(-(t - 33.35) * 1.25) * 0.72;
            double crossShock = t >= 34.92 ? Math.exp(-(t - 34.92) * 1.15) * 0.92 : 0.0;
            rumble = novaShock + crossShock;
        }
        if (rumble > 0.001) {
            // The offset is built from fixed-frequency sines of t, so it is the same for a given
            // time. The look target moves by 0.85 of it, so the aim shakes a little less than the
            // position.
            Vec3 offset = new Vec3(
                    (Math.sin(t * 14.0) * 0.65 + Math.cos(t * 22.0) * 0.35) * rumble,
                    (Math.cos(t * 17.0) * 0.65 + Math.sin(t * 26.0) * 0.35) * rumble,
                    (Math.sin(t * 12.0 + 1.2) * 0.65 + Math.cos(t * 20.0) * 0.35) * rumble
            );
            camPos = camPos.add(offset);
            lookAt = lookAt.add(offset.scale(0.85));
        }

        Vec3 delta = lookAt.subtract(camPos);
        double horizDist = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
        // 57.2957… converts radians to degrees. Subtracting 90 makes a target straight along +Z
        // give atan2 = 90° and yaw 0. Pitch is negative when the target is above the camera.
        float yaw = (float) (Mth.atan2(delta.z, delta.x) * 57.2957763671875) - 90.0f;
        float pitch = (float) -(Mth.atan2(delta.y, horizDist) * 57.2957763671875);

        return new RhongomyniadCameraController.CameraTransform(camPos, yaw, pitch);
    }

    private static Vec3 local(
            Vec3 origin,
            Vec3 fwd,
            Vec3 right,
            Vec3 up,
            double f,
            double r,
            double u
    ) {
        // Returns origin + f·fwd + r·right + u·up.
        return origin.add(fwd.scale(f)).add(right.scale(r)).add(up.scale(u));
    }

    private static double lerp(double a, double b, double t) {
        // Unclamped, so the fraction must already be in 0..1 for the result to stay between a and
        // b.
        return a + (b - a) * t;
    }

    private static double smoother(double t, double start, double end) {
        // A zero-length or reversed span counts as already finished.
        if (end <= start) return 1.0;
        double x = Mth.clamp((t - start) / (end - start), 0.0, 1.0);
        // Quintic smootherstep 6x⁵−15x⁴+10x³, flat in both slope and acceleration at 0 and 1, so
        // segments start and stop without a jolt. For example, x=0.5 gives 0.5 and x=0.25 gives
        // about 0.104.
        return x * x * x * (x * (x * 6.0 - 15.0) + 10.0);
    }
}
