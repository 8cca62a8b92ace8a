/*
 * Computes the camera position and orientation for the remote-victory cinematic from the cast's
 * elapsed time, origin, horizontal axes, beam direction and length, and effect scale.
 * computeCamera splits 0–46.4 s into six phases of orbiting, pulling back and following the beam,
 * each eased by smoother and blended by lerp, with extra heights and distances where camNorm is
 * larger. It then adds a time-based shake in two windows and converts the final look vector into
 * yaw and pitch. local, lerp and smoother are pure helpers, so the result depends only on the cast
 * and time.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

/**
 * Camera keyframes for the cinematic, expressed relative to the cast origin and beam direction.
 */
public class RemoteVictoryCinematicCameraController {

    /**
     * The level parameter is not read, so the camera is not tested against terrain.
     */
    public static RhongomyniadCameraController.CameraTransform computeCamera(ClientRemoteVictoryCinematicState.CastInstance cast, BlockGetter level) {
        // Clamping the time holds the final frame after 46.4 s and the first frame for negative
        // time.
        double t = Mth.clamp(cast.getElapsedSeconds(), 0.0D, 46.4D);
        Vec3 origin = cast.origin;
        Vec3 forward = cast.getHorizontalForward();
        Vec3 right = cast.getHorizontalRight();
        Vec3 up = new Vec3(0, 1, 0);
        Vec3 beamDir = cast.getBeamDirection();
        double beamLen = cast.beamLength;

        // Beam visual scale normalised to [0, 1]
        double camNorm = Mth.clamp((cast.vfxScale - 0.32D) / 0.50D, 0.0D, 1.0D);

        // For example, vfxScale 0.57 gives camNorm (0.57−0.32)/0.5=0.5, so each lerp(a, b,
        // camNorm) below lands halfway between a and b.
        Vec3 camPos;
        Vec3 lookAt;

        if (t < 7.2D) {
            // Close orbit around the caster, then widen
            double p;
            double radius, camH, lookH, angle;
            if (t < 2.6D) {
                p = smoother(t, 0.0D, 2.6D);
                angle  = lerp(-28.0D, 24.0D, p);
                radius = lerp(2.2D, 3.1D, p);
                camH   = lerp(1.36D, 1.56D, p);
                lookH  = lerp(1.38D, 1.62D, p);
            } else {
                p = smoother(t, 2.6D, 7.2D);
                angle  = lerp(24.0D, -24.0D, p);
                // The end values here equal the start values of the next phase, so the camera
                // moves on without a jump at 7.2 s.
                radius = lerp(3.1D, lerp(9.5D, 16.5D, camNorm), p);
                camH   = lerp(1.56D, lerp(1.4D, 2.1D, camNorm), p);
                lookH  = lerp(1.62D, lerp(2.4D, 4.4D, camNorm), p);
            }
            double ang = Math.toRadians(angle);
            // Angle 0 places the camera straight along forward, and positive angles swing it
            // toward right; the same layout is used for every orbit phase.
            camPos = local(origin, forward, right, up, Math.cos(ang) * radius, Math.sin(ang) * radius, camH);
            lookAt = local(origin, forward, right, up, 0.0D, 0.0D, lookH);
        } else if (t < 16.0D) {
            // Pull back and rise
            double p = smoother(t, 7.2D, 16.0D);
            double angle = Math.toRadians(lerp(-24.0D, 48.0D, p));
            double start = lerp(9.5D, 16.5D, camNorm);
            double end   = lerp(12.5D, 20.5D, camNorm);
            double radius = lerp(start, end, p);
            double camH  = lerp(lerp(1.4D, 2.1D, camNorm), lerp(4.2D, 7.6D, camNorm), p);
            double lookH = lerp(2.4D, 3.6D + 1.8D * camNorm, p);
            camPos = local(origin, forward, right, up, Math.cos(angle) * radius, Math.sin(angle) * radius, camH);
            lookAt = local(origin, forward, right, up, 0.0D, 0.0D, lookH);
        } else if (t < 24.5D) {
            // Tighten the orbit while the look target rises
            double p = smoother(t, 16.0D, 24.5D);
            // The angle finishes its sweep at 21 s, while the radius and height keep easing until
            // 24.5 s.
            double angle = Math.toRadians(lerp(48.0D, 4.0D, smoother(t, 16.0D, 21.0D)));
            double start = lerp(12.5D, 20.5D, camNorm);
            double end   = lerp(9.5D, 15.8D, camNorm);
            double radius = lerp(start, end, p);
            double camH  = lerp(lerp(4.2D, 7.6D, camNorm), lerp(3.4D, 5.4D, camNorm), p);
            // The look height rises only between 18.8 s and 22.8 s and holds flat outside that
            // span.
            double lookH = lerp(3.6D + 1.8D * camNorm, lerp(4.6D, 7.8D, camNorm), smoother(t, 18.8D, 22.8D));
            camPos = local(origin, forward, right, up, Math.cos(angle) * radius, Math.sin(angle) * radius, camH);
            lookAt = local(origin, forward, right, up, 0.0D, 0.0D, lookH);
        } else if (t < 30.5D) {
            // Pull back and tilt up to watch the pillar
            double p = smoother(t, 24.5D, 30.5D);
            // These starting values differ from the end of the previous phase (angle 4°, radius
            // 9.5–15.8), so the view cuts at 24.5 s rather than gliding.
            double angle = Math.toRadians(lerp(8.0D, -26.0D, p));
            double rStart = lerp(13.0D, 22.0D, camNorm);
            double rEnd   = lerp(18.0D, 32.0D, camNorm);
            double radius = lerp(rStart, rEnd, p);
            double camH   = lerp(2.2D, 4.2D + 3.2D * camNorm, p);
            double lookH  = lerp(lerp(6.0D, 10.0D, camNorm), lerp(24.0D, 56.0D, camNorm), smoother(t, 25.0D, 29.8D));
            camPos = local(origin, forward, right, up, Math.cos(angle) * radius, Math.sin(angle) * radius, camH);
            lookAt = local(origin, forward, right, up, 0.0D, 0.0D, lookH);
        } else if (t < 33.55D) {
            // Close orbit around the caster
            double p = smoother(t, 30.5D, 33.55D);
            double angle = Math.toRadians(lerp(32.0D, -38.0D, p));
            double radius = lerp(2.8D, 4.4D, p);
            camPos = local(origin, forward, right, up, Math.cos(angle) * radius, Math.sin(angle) * radius, lerp(1.68D, 2.08D, p));
            // The target sits 0.25 blocks ahead of the caster at about head height.
            lookAt = local(origin, forward, right, up, 0.25D, 0.0D, 1.65D);
        } else if (t < 36.35D) {
            // Follow the beam out along its direction
            double p = smoother(t, 33.55D, 36.35D);
            double maxSide = lerp(13.0D, 34.0D, camNorm);
            // The camera starts 3.8 blocks behind the origin along the beam and travels to 48% of
            // the beam length.
            double back  = lerp(-3.8D, beamLen * 0.48D, p);
            // Raising p to the power 0.85 makes the sideways drift lead the other offsets early in
            // this phase.
            double side  = lerp(2.2D, maxSide, Math.pow(p, 0.85D));
            double height = lerp(2.3D, 12.0D + 10.0D * camNorm, p);
            camPos = origin.add(beamDir.scale(back)).add(right.scale(side)).add(0.0D, height, 0.0D);
            lookAt = origin.add(beamDir.scale(lerp(18.0D, beamLen * 0.94D, p)))
                    .add(0.0D, lerp(2.0D, 4.5D + 3.5D * camNorm, p), 0.0D);
        } else {
            // View the impact point from a distance
            double p = smoother(t, 36.35D, 46.4D);
            double backDist = lerp(28.0D, 62.0D, camNorm);
            double side    = lerp(22.0D, 56.0D, camNorm);
            double impactH = lerp(8.5D, 22.0D, camNorm);
            double lookH;
            // The look height climbs from 36.5 s to 40.2 s, holds at its peak until 42.2 s, then
            // drops by 45.4 s.
            if (t < 42.2D) {
                lookH = lerp(8.0D + 6.0D * camNorm, lerp(26.0D, 58.0D, camNorm), smoother(t, 36.5D, 40.2D));
            } else {
                lookH = lerp(lerp(26.0D, 58.0D, camNorm), 6.0D + 4.0D * camNorm, smoother(t, 42.2D, 45.4D));
            }
            // The camera stays short of the impact point along the beam, off to the side and
            // raised, and drifts slightly farther out as p rises.
            camPos = origin.add(beamDir.scale(beamLen - lerp(backDist * 0.82D, backDist * 1.18D, p)))
                    .add(right.scale(lerp(side * 0.88D, side * 1.14D, p)))
                    .add(0.0D, lerp(impactH * 0.85D, impactH * 1.08D, p), 0.0D);
            lookAt = origin.add(beamDir.scale(beamLen)).add(0.0D, lookH, 0.0D);
        }

        // Camera shake scaled by camNorm
        double shake = 0.0D;
        if (t >= 23.15D && t < 24.9D) {
            // Shake starts at its peak and decays; at t=23.15 with camNorm 0.5, shake=0.15.
            shake = Math.exp(-(t - 23.15D) * 1.7D) * (0.10D + 0.10D * camNorm);
        } else if (t >= 33.5D && t < 41.4D) {
            double liftPeak = Math.exp(-(t - 33.5D) * 1.8D) * (0.12D + 0.14D * camNorm);
            double detonation = t >= 36.35D ? Math.exp(-(t - 36.35D) * 1.15D) * (0.15D + 0.20D * camNorm) : 0.0D;
            // This window layers a constant floor, a decaying peak from 33.5 s, and a second
            // decaying burst from 36.35 s.
            shake = 0.03D * camNorm + liftPeak + detonation;
        }
        if (shake > 0.001D) {
            // The sines on each axis have weights 0.65 and 0.35 at different frequencies, so the
            // offset on any axis stays within ±shake.
            Vec3 offset = new Vec3(
                    (Math.sin(t * 15.0D) * 0.65D + Math.cos(t * 23.0D) * 0.35D) * shake,
                    (Math.cos(t * 18.0D) * 0.65D + Math.sin(t * 27.0D) * 0.35D) * shake,
                    (Math.sin(t * 13.0D + 1.1D) * 0.65D + Math.cos(t * 21.0D) * 0.35D) * shake
            );
            camPos = camPos.add(offset);
            // The target moves by only 85% of the offset, so the view direction jitters a little
            // as well as the position.
            lookAt = lookAt.add(offset.scale(0.85D));
        }

        Vec3 toTarget = lookAt.subtract(camPos);
        double horizontalDist = Math.sqrt(toTarget.x * toTarget.x + toTarget.z * toTarget.z);
        // The constant converts radians to degrees; subtracting 90 turns an angle measured from +X
        // into Minecraft yaw, where 0 faces +Z.
        float yaw   = (float)(Mth.atan2(toTarget.z, toTarget.x) * 57.2957763671875D) - 90.0F;
        // The sign is negated because Minecraft pitch is positive when looking down.
        float pitch = (float)(-(Mth.atan2(toTarget.y, horizontalDist) * 57.2957763671875D));
        return new RhongomyniadCameraController.CameraTransform(camPos, yaw, pitch);
    }

    /**
     * This converts offsets along forward, right and up into a world position relative to origin.
     */
    private static Vec3 local(Vec3 origin, Vec3 forward, Vec3 right, Vec3 up, double forwardOffset, double rightOffset, double upOffset) {
        return origin.add(forward.scale(forwardOffset)).add(right.scale(rightOffset)).add(up.scale(upOffset));
    }

    /**
     * The result is not clamped, so t outside 0–1 extrapolates past a or b.
     */
    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    /**
     * This quintic smootherstep (6p⁵−15p⁴+10p³) has zero slope and zero curvature at both ends. An
     * empty or reversed range returns 1, which means the phase is treated as complete. The clamped
     * fraction passes through float, so the easing carries float precision.
     */
    private static double smoother(double t, double start, double end) {
        if (end <= start) return 1.0D;
        float p = (float) Mth.clamp((t - start) / (end - start), 0.0D, 1.0D);
        return p * p * p * (p * (p * 6.0D - 15.0D) + 10.0D);
    }
}
