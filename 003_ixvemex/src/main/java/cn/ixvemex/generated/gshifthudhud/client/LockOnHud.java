/*
 * Draws the lock-on marker over the client's locked target each frame. render takes opacity and
 * size from the adjuster that matches the player's vehicle. It projects the target's bounding-box
 * centre onto the screen by hand, using the camera's basis vectors and field of view, then draws a
 * triangle, side brackets and a distance label. A target the down system reports as down is yellow
 * DOWN; otherwise it is red LOCK within 40 blocks and green SEARCH beyond.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import cn.ixvemex.generated.gshifthudhud.common.DownSystem;
import cn.ixvemex.generated.gshifthudhud.entity.PenelopeEntity;
import cn.ixvemex.generated.gshifthudhud.entity.UnicornGundamEntity;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** 将锁定目标的包围盒中心投影到屏幕并绘制锁定标记。 */
public final class LockOnHud {
    private static final int RED = 0xF4F02B20, GREEN = 0xF414B85C, YELLOW = 0xF4FFE02B, WHITE = 0xE8F4F6FF;
    public static void render(GuiGraphics graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        Entity entity = ClientLockState.lockedTarget();
        boolean penelope = minecraft.player != null
                && minecraft.player.getVehicle() instanceof PenelopeEntity;
        boolean unicorn = minecraft.player != null
                && minecraft.player.getVehicle() instanceof UnicornGundamEntity;
        float opacity = penelope ? PenelopeAdjuster.lockOpacity()
                : unicorn ? UnicornAdjuster.lockOpacity()
                : WeaponAdjuster.lockOpacity();
        // Nothing is drawn when there is no player, the GUI is hidden, opacity is at or below
        // 0.001, or the target is missing, dead or removed.
        if (minecraft.player == null || minecraft.options.hideGui
                || opacity <= 0.001f || entity == null
                || !entity.isAlive() || entity.isRemoved()) return;
        float scale = penelope ? PenelopeAdjuster.lockScale()
                : unicorn ? UnicornAdjuster.lockScale()
                : WeaponAdjuster.lockScale();
        ScreenPoint point = project(minecraft, entity, graphics.guiWidth(),
                graphics.guiHeight(), scale);
        // project returns null only when the target centre lies within 0.001 blocks of the camera.
        if (point == null) return;
        double distance = minecraft.player.distanceTo(entity);
        boolean down = DownSystem.isDown(entity);
        int colour = withOpacity(down ? YELLOW : distance <= 40.0 ? RED : GREEN);
        drawLockMark(graphics, point.x, point.y, colour, scale);
        String state = down ? "DOWN" : distance <= 40.0 ? "LOCK" : "SEARCH";
        String label = String.format("%s  %.0fm", state, distance);
        // The label sits 35 × scale to the right of and 17 × scale below the mark centre, and is
        // drawn with a shadow.
        graphics.drawString(minecraft.font, label,
                Math.round(point.x + 35.0f * scale),
                Math.round(point.y + 17.0f * scale), colour, true);
    }

    private static ScreenPoint project(Minecraft minecraft, Entity entity, int width, int height,
                                       float scale) {
        Camera camera = minecraft.gameRenderer.getMainCamera();
        Vec3 origin = camera.getPosition();
        Vec3 target = entity.getBoundingBox().getCenter();
        Vec3 delta = target.subtract(origin);
        Vector3f look = camera.getLookVector();
        Vector3f left = camera.getLeftVector();
        Vector3f up = camera.getUpVector();
        // Dot products with the camera's look, left and up vectors give the target offset as
        // depth, leftward distance and upward distance.
        double ahead = delta.x * look.x + delta.y * look.y + delta.z * look.z;
        double horizontal = delta.x * left.x + delta.y * left.y + delta.z * left.z;
        double vertical = delta.x * up.x + delta.y * up.y + delta.z * up.z;
        if (delta.lengthSqr() < 0.000001) return null;

        // 透视投影到屏幕坐标；身后的目标按深度的绝对值投影，留在它所在的一侧，再夹到边距以内。
        double fov = minecraft.options.fov().get();
        // Focal length in pixels, from the vertical field of view: height 480 at 70 degrees gives
        // 480 / (2 × tan 35°) ≈ 342.8.
        double focal = height / (2.0 * Math.tan(Math.toRadians(fov) * 0.5));
        // Depth is at least 0.1 so a target beside the camera plane doesn't divide by zero or fly
        // off to infinity. Its absolute value keeps a target behind the camera on its own side, so
        // the mark points toward it.
        double depth = Math.max(0.1, Math.abs(ahead));
        // Left is subtracted because screen x grows rightward. With width 854, a target 10 ahead
        // and 2 to the left lands at 427 - 2 / 10 × 342.8 ≈ 358.4.
        float x = (float) (width * 0.5 - horizontal / depth * focal);
        float y = (float) (height * 0.5 - vertical / depth * focal);
        // The point is kept at least 45 × scale pixels from each edge; at scale 1 the brackets
        // reach about 40.8 from the centre.
        float clampStart = 45.0f * scale;
        return new ScreenPoint(
                Mth.clamp(x, clampStart, width - clampStart),
                Mth.clamp(y, clampStart, height - clampStart));
    }

    private static void drawLockMark(GuiGraphics graphics, float cx, float cy, int colour, float scale) {
        // At scale 1, the triangle apex sits 27 above the centre and its base 19.44 below, 24.84
        // to either side, drawn with 3-pixel strokes.
        float r = 27.0f * scale, stroke = 3.0f * scale;
        float top = cy - r, bottom = cy + r * 0.72f, halfBase = r * 0.92f;
        line(graphics, cx, top, cx - halfBase, bottom, stroke, colour);
        line(graphics, cx - halfBase, bottom, cx + halfBase, bottom, stroke, colour);
        line(graphics, cx + halfBase, bottom, cx, top, stroke, colour);

        // The brackets stand 16 × scale beyond the triangle's base corners and run from 18 above
        // to 19 below the centre, with 6 × scale inward hooks.
        float bx = halfBase + 16.0f * scale;
        line(graphics, cx-bx, cy-18.0f*scale, cx-bx, cy+19.0f*scale, stroke, colour);
        line(graphics, cx-bx, cy-18.0f*scale, cx-bx+6.0f*scale, cy-18.0f*scale, stroke, colour);
        line(graphics, cx-bx, cy+19.0f*scale, cx-bx+6.0f*scale, cy+19.0f*scale, stroke, colour);
        line(graphics, cx+bx, cy-18.0f*scale, cx+bx, cy+19.0f*scale, stroke, colour);
        line(graphics, cx+bx-6.0f*scale, cy-18.0f*scale, cx+bx, cy-18.0f*scale, stroke, colour);
        line(graphics, cx+bx-6.0f*scale, cy+19.0f*scale, cx+bx, cy+19.0f*scale, stroke, colour);

        // The three short ticks are white and faded by the same opacity.
        int white = withOpacity(WHITE);
        line(graphics, cx-7.0f*scale, top-10.0f*scale, cx+2.0f*scale, top-23.0f*scale, stroke, white);
        line(graphics, cx-halfBase-18.0f*scale, bottom+7.0f*scale, cx-halfBase-5.0f*scale, bottom+6.0f*scale, stroke, white);
        line(graphics, cx+halfBase+5.0f*scale, bottom-3.0f*scale, cx+halfBase+14.0f*scale, bottom+9.0f*scale, stroke, white);
    }
    private static int withOpacity(int colour) {
        Minecraft minecraft = Minecraft.getInstance();
        float opacity = minecraft.player != null
                && minecraft.player.getVehicle() instanceof PenelopeEntity
                ? PenelopeAdjuster.lockOpacity()
                : minecraft.player != null
                && minecraft.player.getVehicle() instanceof UnicornGundamEntity
                ? UnicornAdjuster.lockOpacity()
                : WeaponAdjuster.lockOpacity();
        // Only the alpha byte is scaled and RGB is kept: RED's alpha 0xF4 (244) at opacity 0.5
        // becomes 122.
        return (Math.round((colour >>> 24) * opacity) << 24) | (colour & 0xFFFFFF);
    }
    /**
     * Draws a thick segment as a filled rectangle centred on the midpoint and rotated to the
     * segment's angle, because fill only takes axis-aligned integer bounds.
     */
    private static void line(GuiGraphics g, float x0, float y0, float x1, float y1, float stroke, int colour) {
        float dx = x1 - x0, dy = y1 - y0, len = Mth.sqrt(dx*dx + dy*dy);
        // Segments shorter than half a pixel are skipped.
        if (len < 0.5f) return;
        g.pose().pushPose(); g.pose().translate((x0 + x1) * 0.5f, (y0 + y1) * 0.5f, 0.0f);
        g.pose().mulPose(new Quaternionf().rotateZ((float) Math.atan2(dy, dx)));
        // The +1 on the far edges makes up for the int truncation of the half-length and
        // half-stroke.
        g.fill((int)(-len * 0.5f), (int)(-stroke * 0.5f), (int)(len * 0.5f) + 1, (int)(stroke * 0.5f) + 1, colour);
        g.pose().popPose();
    }

    private LockOnHud() {}

    private record ScreenPoint(float x, float y) {}
}
