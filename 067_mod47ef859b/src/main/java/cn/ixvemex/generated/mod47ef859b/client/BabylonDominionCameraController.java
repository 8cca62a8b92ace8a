/*
 * Places the camera for a Babylon Dominion cast from its elapsed seconds alone, keeping no state
 * between calls. It works in three phases. First the camera swings out and up around the caster's
 * chest, then it cuts over to a wide shot looking at the target with a constant small shake and a
 * decaying burst at the zenith, and last it glides to a view behind the caster. Yaw and pitch are
 * then aimed from the final position at the look point.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

/**
 * Babylon Dominion camera, returned as a {@link RhongomyniadCameraController.CameraTransform} like
 * CaladbolgCameraController: close on the rising caster while the vault opens (to 8.1 s), a wide
 * view of the target while the shots land, shaking at the zenith pulse (12.68 s), and back behind
 * the caster by the end (18 s).
 */
public final class BabylonDominionCameraController {
    private BabylonDominionCameraController() {}

    public static RhongomyniadCameraController.CameraTransform computeCamera(
            ClientBabylonDominionState.CastInstance cast, BlockGetter level) {
        double t = cast.getElapsedSeconds();
        // All offsets are measured from a point 1.4 above the caster's feet.
        Vec3 chest = cast.getCasterWorldPos().add(0, 1.4, 0);
        Vec3 fwd = cast.getHorizontalForward();
        Vec3 right = cast.getHorizontalRight();
        Vec3 target = cast.targetCenter;

        Vec3 camPos;
        Vec3 lookAt;
        double shakeAmp = 0.0;
        // Over 8.1 s the camera slides from 2.4 ahead, 1.2 right and 0.2 below the chest to 4.2
        // ahead, 2.6 right and 1.6 above, while the look point rises 2 blocks.
        if (t < 8.1) {
            float u = smooth(t, 0.0, 8.1);
            camPos = chest.add(fwd.scale(Mth.lerp(u, 2.4f, 4.2f)))
                    .add(right.scale(Mth.lerp(u, 1.2f, 2.6f)))
                    .add(0, Mth.lerp(u, -0.2f, 1.6f), 0);
            lookAt = chest.add(0, 2.0 * u, 0);
        } else if (t < 15.6) {
            float u = smooth(t, 8.1, 9.2);
            Vec3 wide = chest.add(fwd.scale(-9.0)).add(right.scale(6.0)).add(0, 7.0, 0);
            // The start point equals the first phase's end point, so nothing jumps at 8.1 s; u
            // reaches 1 at 9.2 s, so the move to the wide view takes 1.1 s.
            camPos = chest.add(fwd.scale(4.2)).add(right.scale(2.6)).add(0, 1.6, 0).lerp(wide, u);
            lookAt = chest.lerp(target, u);
            shakeAmp = 0.03;
            if (t >= 12.68) {
                // The burst is 0.45 at 12.68 s; after one second it is 0.45 * e^-2.4 ≈ 0.041.
                // Math.max keeps the 0.03 floor.
                shakeAmp = Math.max(shakeAmp, 0.45 * Math.exp(-(t - 12.68) * 2.4));
            }
        } else {
            float u = smooth(t, 15.6, 18.0);
            Vec3 wide = chest.add(fwd.scale(-9.0)).add(right.scale(6.0)).add(0, 7.0, 0);
            // This starts at the same wide point used before 15.6 s and ends 3.8 behind the chest,
            // looking 4 ahead.
            camPos = wide.lerp(chest.add(fwd.scale(-3.8)).add(0, 0.9, 0), u);
            lookAt = target.lerp(chest.add(fwd.scale(4.0)), u);
        }

        // The last phase leaves shakeAmp at 0, so the jitter is skipped there.
        if (shakeAmp > 0.002) {
            camPos = camPos.add((Math.sin(t * 73.0) + Math.cos(t * 117.0) * 0.5) * shakeAmp,
                    (Math.cos(t * 89.0) + Math.sin(t * 131.0) * 0.5) * shakeAmp,
                    Math.sin(t * 61.0) * shakeAmp * 0.6);
        }

        Vec3 diff = lookAt.subtract(camPos);
        double horiz = Math.hypot(diff.x, diff.z);
        // Yaw 0 faces +z; a look point due +x gives atan2(-1, 0) = -90°.
        float camYaw = (float) (Mth.atan2(-diff.x, diff.z) * Mth.RAD_TO_DEG);
        // Pitch is positive when the look point is below the camera, because diff.y is negated.
        float camPitch = (float) (Mth.atan2(-diff.y, Math.max(1.0e-3, horiz)) * Mth.RAD_TO_DEG);
        return new RhongomyniadCameraController.CameraTransform(camPos, camYaw, camPitch);
    }

    /**
     * Smoothstep 3x² - 2x³ over [a, b], clamped; for example a quarter of the way gives 0.15625.
     */
    private static float smooth(double t, double a, double b) {
        double x = Mth.clamp((t - a) / (b - a), 0.0, 1.0);
        return (float) (x * x * (3 - 2 * x));
    }
}
