package cn.ixvemex.generated.minecraft262fabr2618;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Free camera: the view leaves the body. Mode 0 (stay) leaves the body where it is while the movement
 * keys fly the camera and the mouse turns only the camera; mode 1 (follow) moves the camera along with
 * the body and lets the mouse turn the player. The mixins on Camera and MouseHandler apply this state.
 */
public final class FreeCamera {

    public static boolean active = false;
    /** 0 = stay, 1 = follow. */
    public static int mode = 0;

    private static Vec3 position = Vec3.ZERO;
    private static Vec3 previousPosition = Vec3.ZERO;
    /** Where the body's eyes were at the last tick, so follow mode can move by the same amount. */
    private static Vec3 lastBody = Vec3.ZERO;
    private static float yaw;
    private static float pitch;

    private FreeCamera() {}

    /** Turns the free camera on (starting at the player's eyes, looking the player's way) or off. */
    public static void toggle(Minecraft mc) {
        if (mc.player == null) return;
        active = !active;
        if (active) {
            // All three start at the eyes, so the first tick neither moves follow mode nor lerps
            // from an old spot.
            position = previousPosition = lastBody = mc.player.getEyePosition();
            yaw = mc.player.getYRot();
            pitch = mc.player.getXRot();
        }
    }

    /** Stay ↔ follow; the config keeps the mode. */
    public static void cycleMode(Minecraft mc) {
        mode = mode == 0 ? 1 : 0;
        // Only the field is set; the caller saves the config.
        HelperConfig.INSTANCE.freeCamMode = mode;
    }

    /** Once per client tick: follow mode moves with the body, stay mode flies with the movement keys. */
    public static void tick(Minecraft mc) {
        if (!active || mc.player == null) return;
        // Taken before moving, so interpolatedPosition lerps from the last tick's position to this
        // one.
        previousPosition = position;
        Vec3 body = mc.player.getEyePosition();
        if (mode == 1) {
            // Moves by the body's change since last tick: if the body moves 5 along z, the camera
            // does too.
            position = position.add(body.subtract(lastBody));
        } else {
            Options o = mc.options;
            // x: strafe (left positive), y: up, z: forward, turned by the camera's yaw as the game
            // turns a player's movement input.
            Vec3 input = new Vec3(axis(o.keyLeft, o.keyRight), axis(o.keyJump, o.keyShift), axis(o.keyUp, o.keyDown));
            // Normalizing keeps diagonal flight at the same speed as flight along one axis. At yaw
            // 0, speed 2.5, forward held for 4 ticks moves +10 z.
            Vec3 move = input.normalize().scale(HelperConfig.INSTANCE.freeCamSpeed);
            float sin = Mth.sin(yaw * Mth.DEG_TO_RAD);
            float cos = Mth.cos(yaw * Mth.DEG_TO_RAD);
            position = position.add(move.x * cos - move.z * sin, move.y, move.z * cos + move.x * sin);
        }
        lastBody = body;
    }

    private static double axis(KeyMapping positive, KeyMapping negative) {
        return (positive.isDown() ? 1 : 0) - (negative.isDown() ? 1 : 0);
    }

    /** The camera's position between the last tick and this one. */
    public static Vec3 interpolatedPosition(float partialTicks) {
        return previousPosition.lerp(position, partialTicks);
    }

    public static float getYaw() {
        return yaw;
    }

    public static float getPitch() {
        return pitch;
    }

    /** The mouse turned the view by these degrees. */
    public static void applyLookDelta(float deltaYaw, float deltaPitch) {
        yaw += deltaYaw;
        // Clamped to ±90 so the view stops at straight up or down. Yaw is not clamped.
        pitch = Mth.clamp(pitch + deltaPitch, -90.0F, 90.0F);
    }

    /** How far the camera is from the player's eyes. */
    public static double getDistanceToBody(Minecraft mc) {
        return mc.player == null ? 0.0 : position.distanceTo(mc.player.getEyePosition());
    }
}
