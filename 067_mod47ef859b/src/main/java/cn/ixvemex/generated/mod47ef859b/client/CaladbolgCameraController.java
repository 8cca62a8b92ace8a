/*
 * Computes the cinematic camera for one cast purely from its elapsed time: the time selects one of
 * nine fixed phases, each placing the camera and a focus point relative to the caster, the bow,
 * the projectile or the target. Most phases ease between start and end offsets with the smoothstep
 * in smooth. Each phase also picks a shake amplitude, which becomes a sine-based offset of the
 * position once it passes a small threshold. Yaw and pitch are then solved so the camera faces the
 * focus point, and the result is returned in the shared CameraTransform record.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

/**
 * 偽·螺旋剣 — 过场的专用摄像机轨道
 *
 * 复用 {@link RhongomyniadCameraController.CameraTransform} 作为返回载体。
 * 按过场时间分段计算机位与焦点，再叠加震动并解算朝向。
 */
public final class CaladbolgCameraController {
    private CaladbolgCameraController() {}

    /**
     * The shake depends only on t and has no random source. Phase bounds are tested in ascending
     * order, so each branch only needs its upper limit.
     */
    public static RhongomyniadCameraController.CameraTransform computeCamera(
            ClientCaladbolgState.CastInstance cast, BlockGetter level) {
        double t = cast.getElapsedSeconds();
        Vec3 o = cast.origin;
        Vec3 chest = o.add(0, 1.4, 0);
        Vec3 bowOrigin = cast.getBowOrigin();
        Vec3 fwd = cast.getHorizontalForward();
        Vec3 right = cast.getHorizontalRight();
        Vec3 target = cast.targetCenter;
        Vec3 fireDir = cast.getFireDirection();

        Vec3 camPos;
        Vec3 lookAt;
        double shakeAmp = 0.0;

        // Example: at t = 1.42, smooth returns 0.5, so the camera sits 1.985 forward, 0.98 right
        // and 0 up from chest height.
        if (t < 2.84) {
            // === Phase 1: 贴近施法者，从低位缓慢抬升 ===
            float u = smooth(t, 0.0, 2.84);
            camPos = chest.add(fwd.scale(Mth.lerp(u, 2.25f, 1.72f)))
                .add(right.scale(Mth.lerp(u, 1.12f, 0.84f)))
                .add(0, Mth.lerp(u, -0.14f, 0.14f), 0);  // 起于仰拍
            lookAt = cast.getRightPalmOrigin().add(0, 0.1 * u, 0);  // 镜头始终落在掌心
            if (t >= 2.0 && t < 2.38) {
                shakeAmp = 0.018;
            }
        } else if (t < 5.34) {
            // === Phase 2: 开弓瞄准 ===
            float u = smooth(t, 2.84, 5.34);
            camPos = chest.add(fwd.scale(Mth.lerp(u, 1.55f, 1.85f)))
                .add(right.scale(Mth.lerp(u, 2.35f, 2.05f)))
                .add(0, 0.16, 0);
            lookAt = bowOrigin.add(fireDir.scale(0.35));
            if (t >= 4.42 && t < 5.25) {
                shakeAmp = 0.016;
            }
        } else if (t < 8.55) {
            // === Phase 3: 沿射击方向靠近弓，回望施法者 ===
            float u = smooth(t, 5.34, 8.55);
            camPos = bowOrigin.add(fireDir.scale(Mth.lerp(u, 1.25f, 1.48f)))
                .add(right.scale(Mth.lerp(u, 0.92f, 0.78f)))
                .add(0, Mth.lerp(u, 0.04f, 0.12f), 0);
            lookAt = chest.add(fireDir.scale(0.45)).add(0, 0.04, 0);
            // Outside the 7.85–8.28 window, the 0.005 base still exceeds the 0.002 threshold
            // below, so a faint tremor runs through this whole phase.
            shakeAmp = (t >= 7.85 && t < 8.28) ? 0.022 : 0.005;
        } else if (t < 10.68) {
            // === Phase 4: 向侧后拉开 ===
            float u = smooth(t, 8.55, 10.68);
            camPos = o.add(fwd.scale(Mth.lerp(u, 1.8f, 2.8f)))
                .add(right.scale(Mth.lerp(u, 4.4f, 4.8f)))
                .add(0, Mth.lerp(u, 0.78f, 1.18f), 0);
            lookAt = chest.add(fwd.scale(0.25));
            // 两段衰减震动 + 持续微抖
            double burst1 = 0.10 * Math.exp(-Math.max(0, t - 8.58) * 3.5);
            double burst2 = (t >= 9.78) ? 0.08 * Math.exp(-(t - 9.78) * 3.2) : 0;
            shakeAmp = Math.max(burst1, burst2) + 0.022;
        } else if (t < 12.62) {
            // === Phase 5: 从弓前斜侧缓慢贴近 ===
            float u = smooth(t, 10.68, 12.62);
            camPos = bowOrigin.add(fireDir.scale(Mth.lerp(u, 2.65f, 2.05f)))
                .add(right.scale(Mth.lerp(u, -0.68f, -0.34f)))
                .add(0, Mth.lerp(u, -0.18f, 0.06f), 0);
            lookAt = bowOrigin.add(fireDir.scale(-0.35));
            shakeAmp = 0.018 + 0.032 * u;  // 逐渐增强的张力
        } else if (t < 13.68) {
            // === Phase 6: 侧后方远拉，焦点沿射线前移 ===
            float u = smooth(t, 12.62, 13.68);
            camPos = o.add(fwd.scale(Mth.lerp(u, 3.2f, 5.6f)))
                .add(right.scale(Mth.lerp(u, 5.2f, 6.8f)))
                .add(0, Mth.lerp(u, 1.45f, 1.85f), 0);
            lookAt = bowOrigin.add(fireDir.scale(Mth.lerp(u, 3.5f, 13.0f)));
            // 发射瞬间的衰减震动
            shakeAmp = 0.28 * Math.exp(-(t - 12.62) * 4.5);
        } else if (t < 14.85) {
            // === Phase 7: 并排跟拍飞行中的投射物 ===
            Vec3 proj = cast.getProjectilePos();
            // Crossing the shot direction with world up gives a horizontal axis perpendicular to
            // the shot. When the shot is nearly vertical that product has length under 0.01, so
            // the caster's right vector is used rather than normalising a degenerate vector.
            Vec3 side = fireDir.cross(new Vec3(0, 1, 0));
            side = side.lengthSqr() < 1.0e-4 ? right : side.normalize();
            camPos = proj.add(fireDir.scale(-7.2))
                .add(side.scale(4.4))
                .add(0, -1.0, 0);
            lookAt = proj.add(fireDir.scale(4.5));
            shakeAmp = 0.048;
        } else if (t < 15.65) {
            // === Phase 8: 击中 — 从高处斜看目标 ===
            camPos = target.add(fwd.scale(-18.5))
                .add(right.scale(11.5))
                .add(0, 9.5, 0);
            lookAt = target.add(0, 7.0, 0);
            // 击中后的短震
            shakeAmp = 0.34 * Math.exp(-(t - 14.85) * 4.2);
        } else {
            // === Phase 9: 爆炸远景，最后拉回施法者身后 ===
            float u = smooth(t, 15.65, 21.8);
            Vec3 vistaPos = target.add(fwd.scale(-34.0 - 10.0 * u))
                .add(right.scale(22.0 - 6.0 * u))
                .add(0, 16.0 + 4.5 * u, 0);
            Vec3 vistaLook = target.add(0, 11.0, 0);
            if (t >= 21.4) {
                float ret = smooth(t, 21.4, 23.0);
                Vec3 backPos = chest.add(fwd.scale(-3.8)).add(0, 0.9, 0);
                camPos = vistaPos.lerp(backPos, ret);
                lookAt = vistaLook.lerp(chest.add(fwd.scale(4.0)), ret);
            } else {
                camPos = vistaPos;
                lookAt = vistaLook;
            }
            // 爆炸震动逐渐衰减，避免一帧猝断产生"卡顿感"。
            if (t >= 16.01 && t < 21.4) {
                double burst = 0.54 * Math.exp(-(t - 16.01) * 2.4);
                double wave = 0.15 * (1.0 - smooth(t, 19.6, 21.4));  // 冲击波余震
                shakeAmp = Math.max(burst, wave);
            }
        }

        // 共用摄像机微抖
        if (shakeAmp > 0.002) {
            double sx = (Math.sin(t * 73.0) + Math.cos(t * 117.0) * 0.5) * shakeAmp;
            double sy = (Math.cos(t * 89.0) + Math.sin(t * 131.0) * 0.5) * shakeAmp;
            double sz = Math.sin(t * 61.0) * shakeAmp * 0.6;
            camPos = camPos.add(sx, sy, sz);
        }

        // 朝向焦点解算
        Vec3 diff = lookAt.subtract(camPos);
        double horiz = Math.hypot(diff.x, diff.z);
        float camYaw = (float) (Mth.atan2(-diff.x, diff.z) * Mth.RAD_TO_DEG);
        float camPitch = (float) (Mth.atan2(-diff.y, Math.max(1.0e-3, horiz)) * Mth.RAD_TO_DEG);

        return new RhongomyniadCameraController.CameraTransform(camPos, camYaw, camPitch);
    }

    /**
     * Smoothstep: maps t within [a, b] to 0..1 with zero slope at both ends and clamps outside the
     * range. For example, a quarter of the way through gives 0.15625.
     */
    private static float smooth(double t, double a, double b) {
        double x = Mth.clamp((t - a) / (b - a), 0.0, 1.0);
        return (float) (x * x * (3 - 2 * x));
    }
}
