/*
 * Works out a scripted cinematic camera for a cast from its elapsed time. A chain of time windows
 * each eases the camera position and look target between keyframes, given either in the caster's
 * horizontal frame or along the beam direction. For windows that keep clipping on, the camera is
 * pulled in front of blocks lying between the caster's head and the camera. A time-based shake is
 * added next, and yaw and pitch are then derived from the final position toward the look target.
 * The controller keeps no state and returns a new CameraTransform on every call.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public class RhongomyniadCameraController {

    /**
     * Holds an immutable camera pose: a world position plus yaw and pitch in degrees, following
     * the game's rotation convention.
     */
    public static class CameraTransform {
        public final Vec3 pos;
        public final float yaw;
        public final float pitch;

        public CameraTransform(Vec3 pos, float yaw, float pitch) {
            this.pos = pos;
            this.yaw = yaw;
            this.pitch = pitch;
        }
    }

    public static CameraTransform computeCamera(ClientRhongomyniadState.CastInstance cast, BlockGetter level) {
        double t = cast.getElapsedSeconds();
        Vec3 o = cast.origin;
        Vec3 fwd = cast.getHorizontalForward();
        Vec3 right = cast.getHorizontalRight();
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 beamDir = cast.getBeamDirection();
        // impactDist is used only by the last two windows, where the camera looks toward the
        // beam's end.
        double impactDist = cast.beamLength;

        Vec3 camPos;
        Vec3 lookAt;
        // Defaults to clipping. Wide and aerial windows turn it off so their keyframes are used
        // exactly, even when blocks lie in between.
        boolean clipToWorld = true;

        // Windows are tested in ascending order, so each branch covers the span from the previous
        // bound up to its own bound. At t=5 in the next window, x=0.375 and u=0.3164, so the
        // forward offset is -2.9 - 0.6*0.3164 = -3.09.
        if (t < 3.5D) {
            // 0-3.5s: 低机位切入，拉开并侧移。
            double u = smooth(t, 0.0D, 3.5D);
            camPos = local(o, fwd, right, up, lerp(-3.10D, -2.50D, u), lerp(0.15D, 0.00D, u), lerp(0.45D, 1.45D, u));
            lookAt = local(o, fwd, right, up, 8.0D, 0.0D, lerp(0.75D, 1.70D, u));
        } else if (t < 7.5D) {
            // 3.5-7.5s: 过肩机位跟拍，缓慢拉远并抬高。
            double u = smooth(t, 3.5D, 7.5D);
            camPos = local(o, fwd, right, up, lerp(-2.90D, -3.50D, u), lerp(0.35D, -0.35D, u), lerp(1.05D, 1.30D, u));
            lookAt = local(o, fwd, right, up, 0.0D, 0.0D, lerp(2.15D, 2.55D, u));
        } else if (t < 10.5D) {
            // 7.5-10.5s: 正面近景。
            double u = smooth(t, 7.5D, 10.5D);
            camPos = local(o, fwd, right, up, lerp(1.85D, 1.65D, u), lerp(0.55D, -0.35D, u), lerp(1.52D, 1.62D, u));
            lookAt = local(o, fwd, right, up, 0.0D, 0.0D, 1.58D);
        } else if (t < 15.0D) {
            // 10.5-15s: 正面拉远，视线逐渐抬高。
            double u = smooth(t, 10.5D, 15.0D);
            camPos = local(o, fwd, right, up, lerp(3.80D, 4.80D, u), lerp(-0.25D, 0.25D, u), lerp(1.45D, 1.05D, u));
            lookAt = local(o, fwd, right, up, 0.0D, 0.0D, lerp(1.85D, 2.65D, u));
        } else if (t < 16.4D) {
            // 15-16.4s: 正面推近，仰视。
            double u = smooth(t, 15.0D, 16.4D);
            camPos = local(o, fwd, right, up, lerp(4.20D, 3.20D, u), 0.0D, lerp(1.15D, 1.45D, u));
            lookAt = local(o, fwd, right, up, 0.0D, 0.0D, 2.75D);
        } else if (t < 19.0D) {
            // 16.4-19s: 拉远并仰望高空。
            double u = smooth(t, 16.4D, 19.0D);
            camPos = local(o, fwd, right, up, lerp(6.00D, 10.50D, u), lerp(0.80D, 2.60D, u), lerp(0.90D, 1.50D, u));
            lookAt = local(o, fwd, right, up, 0.0D, 0.0D, lerp(6.0D, 42.0D, u));
            clipToWorld = false;
        } else if (t < 21.5D) {
            // 19-21.5s: 正面特写。
            double u = smooth(t, 19.0D, 21.5D);
            camPos = local(o, fwd, right, up, lerp(1.70D, 1.52D, u), lerp(-0.15D, 0.15D, u), 1.55D);
            lookAt = local(o, fwd, right, up, 0.0D, 0.0D, 1.56D);
        } else if (t < 27.0D) {
            // 21.5-27s: 环绕并拉开，受地形遮挡裁剪。
            double u = smooth(t, 21.5D, 27.0D);
            // The camera orbits in the forward/right plane. At 135° and radius 2.8 it sits 1.98
            // behind and 1.98 to the right; at 20° and radius 4.8 it sits 4.51 ahead and 1.64 to
            // the right.
            double angle = lerp(Math.toRadians(135.0D), Math.toRadians(20.0D), u);
            double rad = lerp(2.80D, 4.80D, u);
            camPos = local(o, fwd, right, up, Math.cos(angle) * rad, Math.sin(angle) * rad, lerp(0.75D, 1.00D, u));
            lookAt = local(o, fwd, right, up, 0.0D, 0.0D, lerp(1.70D, 3.20D, u));
        } else if (t < 31.0D) {
            // 27-31s: 自由机位，斜侧远距离环绕。
            double u = smooth(t, 27.0D, 31.0D);
            double angle = lerp(Math.toRadians(-18.0D), Math.toRadians(28.0D), u);
            double rad = lerp(11.0D, 14.5D, u);
            camPos = local(o, fwd, right, up, Math.cos(angle) * rad, Math.sin(angle) * rad, lerp(2.20D, 4.20D, u));
            lookAt = local(o, fwd, right, up, 0.0D, 0.0D, 2.20D);
            clipToWorld = false;
        } else if (t < 34.5D) {
            // 31-34.5s: 正面特写，轻微推近。
            double u = smooth(t, 31.0D, 34.5D);
            camPos = local(o, fwd, right, up, lerp(2.00D, 1.60D, u), lerp(-0.45D, 0.25D, u), 1.62D);
            lookAt = local(o, fwd, right, up, 0.0D, 0.0D, 1.62D);
        } else if (t < 36.4D) {
            // 34.5-36.4s: 正面稍高机位。
            double u = smooth(t, 34.5D, 36.4D);
            camPos = local(o, fwd, right, up, lerp(1.90D, 1.50D, u), lerp(-0.85D, -0.55D, u), lerp(2.05D, 2.35D, u));
            lookAt = local(o, fwd, right, up, 0.0D, -0.38D, 2.45D);
        } else if (t < 37.8D) {
            // 36.4-37.8s: 高空俯拍。
            double u = smooth(t, 36.4D, 37.8D);
            camPos = local(o, fwd, right, up, lerp(1.20D, 1.80D, u), lerp(-0.80D, 0.80D, u), lerp(13.5D, 17.5D, u));
            lookAt = local(o, fwd, right, up, 0.0D, 0.0D, 1.50D);
            clipToWorld = false;
        } else if (t < 40.0D) {
            // 37.8-40s: 侧上方远景。
            double u = smooth(t, 37.8D, 40.0D);
            camPos = local(o, fwd, right, up, lerp(12.0D, 18.0D, u), lerp(24.0D, 32.0D, u), lerp(8.0D, 16.0D, u));
            lookAt = local(o, fwd, right, up, lerp(-7.0D, -11.0D, u), 0.0D, lerp(12.0D, 18.0D, u));
            clipToWorld = false;
        } else if (t < 45.8D) {
            // 40-45.8s: 沿光束方向斜上方前推。
            double u = smooth(t, 40.0D, 45.8D);
            // Beam-relative shots step along beamDir instead of the horizontal forward axis, while
            // their height offset is still added on world Y.
            camPos = o.add(beamDir.scale(lerp(5.0D, 16.0D, u))).add(right.scale(lerp(2.5D, -2.5D, u))).add(0.0D, lerp(2.8D, 4.2D, u), 0.0D);
            lookAt = o.add(beamDir.scale(56.0D)).add(0.0D, 1.5D, 0.0D);
            clipToWorld = false;
        } else if (t < 48.5D) {
            // 45.8-48.5s: 另一侧上方远景。
            double u = smooth(t, 45.8D, 48.5D);
            camPos = local(o, fwd, right, up, lerp(15.0D, 12.0D, u), lerp(-25.0D, -21.0D, u), lerp(6.5D, 9.5D, u));
            lookAt = local(o, fwd, right, up, lerp(-9.0D, -7.0D, u), 0.0D, lerp(15.0D, 13.0D, u));
            clipToWorld = false;
        } else if (t < 49.45D) {
            // 48.5-49.45s: 侧前方近景。
            double u = smooth(t, 48.5D, 49.45D);
            camPos = local(o, fwd, right, up, lerp(2.5D, 3.2D, u), lerp(-1.5D, -2.2D, u), lerp(1.62D, 1.85D, u));
            lookAt = local(o, fwd, right, up, 0.3D, 0.0D, 1.65D);
        } else if (t < 51.5D) {
            // 49.45-51.5s: 从光束侧方俯拍。
            double u = smooth(t, 49.45D, 51.45D);
            camPos = o.add(beamDir.scale(lerp(13.0D, 22.0D, u))).add(right.scale(lerp(26.0D, 32.0D, u))).add(0.0D, lerp(6.5D, 9.5D, u), 0.0D);
            lookAt = o.add(beamDir.scale(lerp(15.0D, 21.0D, u))).add(0.0D, 2.2D, 0.0D);
            clipToWorld = false;
        } else if (t < 53.0D) {
            // 51.5-53s: 侧后方远拍，视线沿光束推进。
            double u = smooth(t, 51.5D, 53.0D);
            camPos = local(o, fwd, right, up, lerp(-12.0D, -16.0D, u), lerp(20.0D, 26.0D, u), lerp(4.5D, 7.0D, u));
            lookAt = o.add(beamDir.scale(lerp(18.0D, 34.0D, u))).add(0.0D, 2.5D, 0.0D);
            clipToWorld = false;
        } else if (t < 54.6D) {
            // 53-54.6s: 高空沿光束追随。
            double u = smooth(t, 53.0D, 54.6D);
            camPos = o.add(beamDir.scale(lerp(22.0D, 48.0D, u))).add(right.scale(lerp(22.0D, 28.0D, u))).add(0.0D, lerp(8.0D, 13.0D, u), 0.0D);
            lookAt = o.add(beamDir.scale(lerp(60.0D, 105.0D, u))).add(0.0D, 2.5D, 0.0D);
            clipToWorld = false;
        } else if (t < 57.3D) {
            // 54.6-57.3s: 高空推进，视线移向命中点。
            double u = smooth(t, 54.6D, 57.3D);
            camPos = o.add(beamDir.scale(lerp(30.0D, 50.0D, u))).add(right.scale(lerp(44.0D, 58.0D, u))).add(0.0D, lerp(24.0D, 34.0D, u), 0.0D);
            // The look target slides from 72% of the beam length to its end; for a beamLength of
            // 100 that is 72 to 100 blocks out.
            lookAt = o.add(beamDir.scale(lerp(impactDist * 0.72D, impactDist, u))).add(0.0D, 3.0D, 0.0D);
            clipToWorld = false;
        } else {
            double u = smooth(t, 57.3D, 59.07D);
            camPos = o.add(beamDir.scale(48.0D)).add(right.scale(62.0D)).add(0.0D, 32.0D + u * 10.0D, 0.0D);
            lookAt = o.add(beamDir.scale(impactDist)).add(0.0D, 8.0D + u * 6.0D, 0.0D);
            clipToWorld = false;
        }

        // Clipping is applied only when the getter is a full Level, because clip() is called on
        // Level. The ray starts 1.5 above the origin, tests visual block shapes and ignores
        // fluids.
        if (clipToWorld && level instanceof Level world) {
            Vec3 focus = o.add(0.0D, 1.5D, 0.0D);
            BlockHitResult hit = world.clip(new ClipContext(
                    focus,
                    camPos,
                    ClipContext.Block.VISUAL,
                    ClipContext.Fluid.NONE,
                    CollisionContext.empty()
            ));
            if (hit.getType() != HitResult.Type.MISS) {
                Vec3 hitPos = hit.getLocation();
                Vec3 dirToCam = camPos.subtract(focus);
                double len = dirToCam.length();
                // This guard avoids dividing by a near-zero length when the camera lies almost on
                // the focus point.
                if (len > 0.01D) {
                    // dirToCam scaled by 0.35/len is a 0.35-block vector. Subtracting it places
                    // the camera just in front of the blocking surface, on the focus side.
                    camPos = hitPos.subtract(dirToCam.scale(0.35D / len));
                }
            }
        }

        // Shake amplitude is set per time window. For example, it is a constant 0.36 from 51.45 to
        // 57.3 s, and from 57.3 to 58.8 s it eases from 0.62 down to 0.
        double shake = 0.0D;
        if (t >= 15.0D && t < 17.5D) {
            shake = 0.100D;
        } else if (t >= 27.0D && t < 34.5D) {
            shake = 0.100D + 0.050D * smooth(t, 27.0D, 34.5D);
        } else if (t >= 37.3D && t < 39.5D) {
            shake = 0.180D;
        } else if (t >= 50.0D && t < 51.45D) {
            shake = 0.120D * smooth(t, 50.0D, 51.45D);
        } else if (t >= 51.45D && t < 57.3D) {
            shake = 0.360D;
        } else if (t >= 57.3D && t < 58.8D) {
            shake = 0.620D * (1.0D - smooth(t, 57.3D, 58.8D));
        }
        if (shake > 0.0D) {
            // The three axes use different angular rates (73, 89 and 61 rad/s), so the motion does
            // not repeat in step. Each offset is bounded by ±shake, and shake is applied after
            // clipping.
            double sx = Math.sin(t * 73.0D) * shake;
            double sy = Math.cos(t * 89.0D) * shake;
            double sz = Math.sin(t * 61.0D + 1.3D) * shake;
            camPos = camPos.add(sx, sy, sz);
        }

        Vec3 delta = lookAt.subtract(camPos);
        double horizDist = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
        // 57.2957… converts radians to degrees. Subtracting 90 maps atan2 onto game yaw, where 0
        // faces +Z: a target straight along +Z gives atan2(1,0)=90°, which becomes 0. Pitch is
        // negated, so looking upward gives a negative pitch.
        float yaw = (float)(Mth.atan2(delta.z, delta.x) * 57.2957763671875D) - 90.0F;
        float pitch = (float)-(Mth.atan2(delta.y, horizDist) * 57.2957763671875D);
        return new CameraTransform(camPos, yaw, pitch);
    }

    /**
     * Returns origin + f·fwd + r·right + u·up, using the caster's horizontal axes with up as world
     * Y.
     */
    private static Vec3 local(Vec3 origin, Vec3 fwd, Vec3 right, Vec3 up, double f, double r, double u) {
        return origin.add(fwd.scale(f)).add(right.scale(r)).add(up.scale(u));
    }

    /**
     * This is an unclamped linear blend; t stays in [0,1] here only because callers pass smooth()
     * output.
     */
    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    /**
     * This is smoothstep: progress is clamped to [0,1] and mapped through 3x² − 2x³. It returns 0
     * before start and 1 after end, with zero slope at both ends so shots ease in and out.
     */
    private static double smooth(double t, double start, double end) {
        double x = Mth.clamp((t - start) / (end - start), 0.0D, 1.0D);
        return x * x * (3.0D - 2.0D * x);
    }
}
