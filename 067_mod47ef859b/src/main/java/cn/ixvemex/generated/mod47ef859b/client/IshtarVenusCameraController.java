/*
 * Places a cutscene camera for one cast based on elapsed time. computeCamera reads the cast's
 * caster position, facing vectors, fire direction and target, and builds anchor points around the
 * caster's head. It then picks one of thirteen time windows, each of which moves the camera
 * position and look-at point between those anchors using smoothstep, linear or quadratic-Bezier
 * blends. When a level is given, the raw position is lifted out of solid blocks. It is then
 * jittered by a sine-sum shake whose strength the active window sets, and finally turned into yaw
 * and pitch. The class keeps no state between frames, so any elapsed time can be passed, including
 * values past the end.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

/**
 * <h3>「山脈震撼す明星の薪（アンガルタ・キガルシュ）」 演出镜头调度</h3>
 *
 * 与 {@link RhongomyniadCameraController} 接口兼容，返回 {@link RhongomyniadCameraController.CameraTransform}。
 *
 * 阶段时间轴（秒）：
 * <pre>
 * 0–2.2 | 2.2–5.4 | 5.4–8.2 | 8.2–11.8 | 11.8–15.4 | 15.4–18.6 | 18.6–20.8
 * 20.8–23.22 | 23.22–25.4 | 25.4–26.75 | 26.75–28.45 | 28.45–32.2 | 32.2–34.16
 * </pre>
 */
public class IshtarVenusCameraController
{
    /** 计算当前帧镜头变换 */
    public static RhongomyniadCameraController.CameraTransform computeCamera(
            ClientIshtarVenusState.CastInstance cast, BlockGetter level)
    {
        double t = cast.getElapsedSeconds();
        Vec3 cPos = cast.getCasterWorldPos();
        // The head anchor sits 1.45 blocks above the caster position, and most keyframes are
        // offsets from it along fwd, right and world up.
        Vec3 head = cPos.add(0.0, 1.45, 0.0);
        Vec3 fwd = cast.getHorizontalForward();
        Vec3 right = cast.getHorizontalRight();
        Vec3 base = cast.targetCenter;
        Vec3 fireDir = cast.getFireDirection();
        Vec3 pyramidCenter = IshtarVenusWorldRenderer.computePortalCenter(cast);
        // The core point lies 5.6 blocks out along the fire direction from the head, and later
        // windows aim at it.
        Vec3 maannaCoreWorld = head.add(fireDir.scale(5.6));

        // Between 16.55 s and 18.45 s the focus slides from 48 blocks below the portal centre to
        // the core. Squaring the smoothstep makes it start slowly: halfway through, smooth is 0.5
        // but the focus has moved only 0.25 of the way.
        float plungeCam = smooth(t, 16.55, 18.45);
        Vec3 focusVenus = pyramidCenter.add(0.0, -48.0, 0.0).lerp(maannaCoreWorld, plungeCam * plungeCam);

        // This stays 0 unless the active window sets it, and in that case the jitter step below is
        // skipped.
        double shakeAmp = 0.0;
        // 各阶段的镜头关键点
        Vec3 p0 = head.add(fwd.scale(4.6)).add(right.scale(2.8)).add(0.0, -0.4, 0.0);
        Vec3 p0a = head.add(fwd.scale(-11.0)).add(right.scale(4.8)).add(0.0, -4.0, 0.0);
        Vec3 p1 = head.add(fwd.scale(-19.5)).add(right.scale(8.5)).add(0.0, -9.0, 0.0);
        Vec3 p2 = head.add(fwd.scale(5.0)).add(right.scale(1.6)).add(0.0, 0.3, 0.0);
        Vec3 p3 = head.add(fwd.scale(-5.5)).add(right.scale(-2.4)).add(0.0, -3.8, 0.0);

        Vec3 p4 = head.add(fwd.scale(-22.0)).add(right.scale(48.0)).add(0.0, 12.0, 0.0);

        Vec3 p6ListenOfEnemy = head.add(fireDir.scale(10.0)).add(right.scale(42.0)).add(0.0, -2.0, 0.0);

        Vec3 child = head.add(fwd.scale(7.4)).add(right.scale(-5.6)).add(0.0, 1.2, 0.0);

        // This is the flight length from the fire origin to the target. The windows between 23.22
        // s and 28.45 s scale their offsets by it, with fixed caps, so short flights shrink the
        // framing and long ones stop growing it.
        double spearFlightDistWorld = cast.getFireOrigin().distanceTo(base);

        // Example: with a 50-block flight, the side pan starts min(34, 21) = 21 blocks along the
        // fire direction and ends min(56, 36) = 36 blocks along it.
        Vec3 ringPreStart = head.add(fireDir.scale(Math.min(34.0, spearFlightDistWorld * 0.42))).add(right.scale(52.0)).add(0.0, -5.0, 0.0);
        Vec3 ringPreEnd = head.add(fireDir.scale(Math.min(56.0, spearFlightDistWorld * 0.72))).add(right.scale(58.0)).add(0.0, -10.0, 0.0);

        double arrowTipDist = IshtarVenusWorldRenderer.computeFlyingArrowTipDist(t, spearFlightDistWorld);

        Vec3 camPos;
        Vec3 lookAt;

        // The windows are tested in ascending order, so each branch covers the range from the
        // previous bound up to its own. Negative times land here with smooth at 0, and every time
        // from 32.2 s on falls to the last branch.
        if (t < 2.2)
        {
            float p = smooth(t, 0.0, 2.2);
            Vec3 prev = head.add(fwd.scale(-2.0)).add(right.scale(8.0)).add(0.0, -1.6, 0.0);
            // This is a quadratic Bezier from p0 to p0a that bends toward prev; at p = 0.5 the
            // point is 0.25·p0 + 0.5·prev + 0.25·p0a.
            camPos = bezier(p0, prev, p0a, p);
            // 镜头目标：角色头部 → 天空
            lookAt = head.lerp(head.add(fwd.scale(24.0)).add(0.0, 38.0, 0.0), smooth(t, 0.9, 2.2));
        }
        else if (t < 5.4)
        {
            float p = smooth(t, 2.2, 5.4);
            // The camera starts at p0a, where the previous curve ended, and the look-at starts
            // from the same sky point, so nothing jumps at 2.2 s.
            camPos = p0a.lerp(p1, p);
            lookAt = head.add(fwd.scale(24.0)).add(0.0, 38.0, 0.0).lerp(pyramidCenter.add(0.0, -24.0, 0.0), smooth(t, 2.2, 4.1));
            // The shake rises and falls once as a half sine over the window, peaking at 0.06
            // halfway through.
            shakeAmp = 0.06 * Math.sin(p * Math.PI);
        }
        else if (t < 8.2)
        {
            float p = smooth(t, 5.4, 8.2);
            Vec3 prev = head.add(fwd.scale(-7.0)).add(right.scale(14.0)).add(0.0, -4.0, 0.0);
            // The curve only starts moving at 6.85 s, so the camera holds at p1 for 1.45 s and
            // reaches p2 exactly at 8.2 s, which is where the next window starts.
            camPos = bezier(p1, prev, p2, smooth(t, 6.85, 8.2));
            lookAt = focusVenus.lerp(head.add(0.0, 0.4, 0.0), smooth(t, 6.85, 8.2));
            shakeAmp = 0.08 * (1.0 - p);
        }
        else if (t < 11.8)
        {
            float p = smooth(t, 8.2, 11.8);
            Vec3 to = head.add(fwd.scale(4.2)).add(right.scale(-1.2)).add(0.0, 0.1, 0.0);
            camPos = p2.lerp(to, p);
            lookAt = head.add(0.0, 0.35, 0.0);
        }
        else if (t < 15.4)
        {
            float p = smooth(t, 11.8, 15.4);
            Vec3 to = head.add(fwd.scale(-4.8)).add(right.scale(-1.8)).add(0.0, -4.2, 0.0);
            camPos = p3.lerp(to, p);
            lookAt = head.add(0.0, 2.4, 0.0).lerp(focusVenus, 0.52);
            // Shake applies only in the last 0.72 s of this window, decaying from 0.48 to 0.
            if (t >= 14.68)
            {
                shakeAmp = 0.48 * (1.0 - smooth(t, 14.68, 15.4));
            }
        }
        else if (t < 18.6)
        {
            float p = smooth(t, 15.4, 18.6);
            Vec3 prev = head.add(fwd.scale(-18.0)).add(right.scale(28.0)).add(0.0, 10.0, 0.0);
            // The Bezier finishes by 16.5 s, and the camera then stays at p4 for the rest of the
            // window.
            camPos = bezier(p3, prev, p4, smooth(t, 15.4, 16.5));
            // The look-at point moves at most 88 % of the way from the moving focus toward the
            // core.
            lookAt = focusVenus.lerp(maannaCoreWorld, smooth(t, 17.3, 18.45) * 0.88f);
            // 震感逐渐加强
            shakeAmp = 0.22 * p;
        }
        else if (t < 20.8)
        {
            float p = smooth(t, 18.6, 20.8);
            Vec3 to = head.add(fireDir.scale(15.0)).add(right.scale(42.0)).add(0.0, -1.5, 0.0);
            Vec3 enemyGaze = head.add(fireDir.scale(17.0)).add(right.scale(46.0)).add(0.0, -2.5, 0.0);
            camPos = to.lerp(enemyGaze, p);
            lookAt = head.add(fireDir.scale(14.0));
            shakeAmp = 0.14;
        }
        else if (t < 23.22)
        {
            float p = smooth(t, 20.8, 23.22);
            Vec3 childRest = head.add(fwd.scale(6.0)).add(right.scale(-4.2)).add(0.0, 0.8, 0.0);
            camPos = child.lerp(childRest, p);
            lookAt = head.add(fireDir.scale(3.4)).add(0.0, 0.2, 0.0);
            shakeAmp = 0.12 + 0.14 * p;
        }
        else if (t < 25.4)
        {
            // 侧面平移，焦点介于射线上的固定距离与箭尖之间
            float p = smooth(t, 23.22, 25.4);
            camPos = ringPreStart.lerp(ringPreEnd, p);
            // The ring focus distance along the fire ray moves from min(24, 0.28d) to min(48,
            // 0.65d).
            double ringFocus = Mth.lerp(p, Math.min(24.0, spearFlightDistWorld * 0.28), Math.min(48.0, spearFlightDistWorld * 0.65));
            // This trails the tip by min(14, 0.25d) but never comes closer to the origin than
            // min(18, 0.30d). Example with d = 100, the tip at 60 and p = 0.5: the ring focus is
            // 36, the arrow focus is 46, and the final look distance is 36 + 0.65·10 = 42.5.
            double arrowFocus = Math.max(Math.min(18.0, spearFlightDistWorld * 0.30),
                    arrowTipDist - Math.min(14.0, spearFlightDistWorld * 0.25));
            lookAt = cast.getFireOrigin().add(fireDir.scale(Mth.lerp(0.65, ringFocus, arrowFocus)));
            shakeAmp = 0.56 * (1.0 - 0.35 * p);
        }
        else if (t < 26.75)
        {
            // 跟随箭尖俯冲向目标
            float p = smooth(t, 25.4, 26.75);
            Vec3 from = head.add(fireDir.scale(Math.min(48.0, spearFlightDistWorld * 0.52))).add(right.scale(26.0)).add(0.0, 6.0, 0.0);
            Vec3 to = base.add(fwd.scale(-42.0)).add(right.scale(34.0)).add(0.0, 18.0, 0.0);
            camPos = from.lerp(to, p);
            // The look point trails the tip by min(12, 0.22d) and is clamped between 6 blocks and
            // the full flight length, so the aim never passes the target.
            double diveBack = Math.min(12.0, spearFlightDistWorld * 0.22);
            lookAt = cast.getFireOrigin().add(fireDir.scale(Math.min(spearFlightDistWorld, Math.max(6.0, arrowTipDist - diveBack))));
            shakeAmp = 0.44;
        }
        else if (t < 28.45)
        {
            float p = smooth(t, 26.75, 28.45);
            // The camera retreats from 98 to 126 blocks behind the target along fwd while rising,
            // and looks at a point 20 blocks above the target.
            Vec3 o1 = base.add(fwd.scale(-98.0)).add(right.scale(36.0)).add(0.0, 16.0, 0.0);
            Vec3 o2 = base.add(fwd.scale(-126.0)).add(right.scale(44.0)).add(0.0, 22.0, 0.0);
            camPos = o1.lerp(o2, p);
            lookAt = base.add(0.0, 20.0, 0.0);
            shakeAmp = 1.25 * (1.0 - 0.28 * p);
        }
        else if (t < 32.2)
        {
            float p = smooth(t, 28.45, 32.2);
            Vec3 o1 = base.add(fwd.scale(-182.0)).add(right.scale(54.0)).add(0.0, 28.0, 0.0);
            Vec3 o2 = base.add(fwd.scale(-226.0)).add(right.scale(68.0)).add(0.0, 48.0, 0.0);
            camPos = o1.lerp(o2, p);
            lookAt = base.add(0.0, Mth.lerp(p, 44.0f, 58.0f), 0.0);
            // The shake fades to zero by 31.85 s, before the window ends.
            shakeAmp = 1.35 * (1.0 - smooth(t, 28.45, 31.85));
        }
        else
        {
            // ─────────────── 落幕：镜头回到施法者身边 ───────────────
            float p = smooth(t, 32.2, 34.16);
            Vec3 s1 = head.add(fwd.scale(-12.0)).add(right.scale(8.5)).add(0.0, 6.0, 0.0);
            Vec3 s2 = head.add(fwd.scale(-4.8)).add(right.scale(1.6)).add(0.0, 1.2, 0.0);
            camPos = s1.lerp(s2, p);
            // The look point slides from 24 blocks ahead and 6 below the head to 2 ahead and 0.5
            // above. Because smooth clamps at 1, after 34.16 s the camera holds at s2.
            lookAt = head.add(fwd.scale(Mth.lerp(p, 24.0f, 2.0f))).add(0.0, Mth.lerp(p, -6.0f, 0.5f), 0.0);
        }

        // ── 防穿墙 ──
        if (level != null)
        {
            // The lift runs before the shake, so the jitter offsets the already-lifted position.
            camPos = liftAboveTerrain(level, camPos);
        }

        // ── 震感（简单正弦叠加）──
        if (shakeAmp > 0.001)
        {
            // Mixing unrelated frequencies gives an irregular wobble. Each horizontal axis peaks
            // at about 1.5·0.65 ≈ 0.98 times shakeAmp, which is roughly 1.2 blocks at an amplitude
            // of 1.25.
            double sx = (Math.sin(t * 53.0) + 0.5 * Math.cos(t * 97.0)) * shakeAmp * 0.65;
            double sy = (Math.cos(t * 67.0) + 0.5 * Math.sin(t * 113.0)) * shakeAmp * 0.65;
            double sz = Math.sin(t * 79.0) * shakeAmp * 0.45;
            camPos = camPos.add(sx, sy, sz);
        }

        // The look-at point is not jittered, so the shake also swings the view direction.
        Vec3 dir = lookAt.subtract(camPos);
        double horiz = Math.max(1.0e-5, Math.hypot(dir.x, dir.z));
        // A direction of +z gives a yaw of 0, and +x gives atan2(-1, 0) = -90 degrees.
        float yaw = (float) (Mth.atan2(-dir.x, dir.z) * Mth.RAD_TO_DEG);
        // A positive dir.y gives a negative pitch, meaning the camera looks up; the result is
        // clamped to ±89 degrees, so a straight-down view becomes 89.
        float pitch = (float) (-Mth.atan2(dir.y, horiz) * Mth.RAD_TO_DEG);
        return new RhongomyniadCameraController.CameraTransform(camPos, yaw, Mth.clamp(pitch, -89.0f, 89.0f));
    }

    /**
     * Returns pos unchanged when neither its block nor the one below is solid-rendering. Otherwise
     * it scans upward, up to 64 blocks, for two open cells ny and ny+1 stacked on each other, and
     * places the camera at ny + 2.5. Example: a position at y 64.3 inside a solid block, with 65
     * and 66 open, becomes y 67.5. If no such gap is found, the position is raised by a flat 48.
     */
    private static Vec3 liftAboveTerrain(BlockGetter level, Vec3 pos)
    {
        int bx = Mth.floor(pos.x);
        int bz = Mth.floor(pos.z);
        int by = Mth.floor(pos.y);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(bx, by, bz);
        // setY mutates the shared cursor, so the second isSolidRender reads the block below.
        // Short-circuit evaluation skips that read when the first block is already solid.
        if (!level.getBlockState(cursor).isSolidRender(level, cursor)
                && !level.getBlockState(cursor.setY(by - 1)).isSolidRender(level, cursor))
        {
            return pos;
        }
        int ny = by;
        for (int i = 0; i < 64; i++)
        {
            ny++;
            cursor.set(bx, ny, bz);
            if (!level.getBlockState(cursor).isSolidRender(level, cursor)
                    && !level.getBlockState(cursor.setY(ny + 1)).isSolidRender(level, cursor))
            {
                return new Vec3(pos.x, ny + 2.5, pos.z);
            }
        }
        return pos.add(0.0, 48.0, 0.0);
    }

    /**
     * This is a quadratic Bezier with p1 as the control point; t is used as given, and every
     * caller passes a smoothstep value in the range 0..1.
     */
    private static Vec3 bezier(Vec3 p0, Vec3 p1, Vec3 p2, float t)
    {
        float u = 1.0f - t;
        return p0.scale(u * u).add(p1.scale(2.0f * u * t)).add(p2.scale(t * t));
    }

    /**
     * Computes smoothstep of t over [a, b], clamped to 0..1. If b ≤ a it returns 1, so a
     * zero-length window counts as finished. Example: a quarter of the way gives x = 0.25 and a
     * result of 0.0625·2.5 = 0.15625.
     */
    private static float smooth(double t, double a, double b)
    {
        if (b <= a)
        {
            return 1.0f;
        }
        float x = (float) Mth.clamp((t - a) / (b - a), 0.0, 1.0);
        return x * x * (3.0f - 2.0f * x);
    }
}
