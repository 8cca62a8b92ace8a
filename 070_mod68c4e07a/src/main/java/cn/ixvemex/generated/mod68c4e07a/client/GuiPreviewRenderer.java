/*
 * Draws a living entity in a GUI at a chosen yaw and pitch, plus a pixel compass whose needle
 * follows a yaw angle. draw saves eight rotation values, points body, head and facing along FRONT
 * plus the yaw offset, and calls the inventory-screen entity renderer with camera and light
 * quaternions. It restores every value in finally, so the entity's real rotation is kept even if
 * rendering throws.
 */
package cn.ixvemex.generated.mod68c4e07a.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

/**
 * 开发者 GUI 内的实体预览渲染与指南针绘制。
 *
 * 预览朝向为「前方 + 相机拖拽偏移」，不依赖鼠标指针位置。
 */
public final class GuiPreviewRenderer {

    private GuiPreviewRenderer() {}

    /** 预览「前」的朝向角，相机拖拽偏移加在这里。 */
    private static final float FRONT = 180.0f;

    /** 绘制预览实体；结束后恢复实体原朝向。 */
    public static void draw(GuiGraphics g, int centerX, int feetY, int zoom,
                            float yawDeg, float pitchDeg, LivingEntity entity) {
        float body0 = entity.f_20883_;
        float bodyO0 = entity.f_20884_;
        float head0 = entity.f_20885_;
        float headO0 = entity.f_20886_;
        float rot0 = entity.m_146908_();
        float rotO0 = entity.f_19859_;
        float xRot0 = entity.m_146909_();
        float xRotO0 = entity.f_19860_;
        // 渲染期间把身体、头与朝向都钉到预览方向，finally 中恢复
        try {
            // Current and previous values are both set so there is nothing to interpolate between;
            // e.g. yaw 30 gives a facing of 210 degrees.
            float face = FRONT + yawDeg;
            entity.f_20883_ = face;
            entity.f_20884_ = face;
            entity.f_20885_ = face;
            entity.f_20886_ = face;
            entity.m_146922_(face);
            entity.f_19859_ = face;
            // xRot 钉死为 0：实体自身的 pitch 不影响预览
            entity.m_146926_(0.0f);
            entity.f_19860_ = 0.0f;
            // Degrees to radians; the camera is flipped 180 degrees about Z and then tilted by
            // pitch, while the light gets only the tilt.
            float pitchRad = pitchDeg * 0.017453292f;
            Quaternionf camera = new Quaternionf().rotateZ((float) Math.PI);
            camera.mul(new Quaternionf().rotateX(pitchRad));
            Quaternionf light = new Quaternionf().rotateX(pitchRad);
            InventoryScreen.m_280432_(g, centerX, feetY, zoom, camera, light, entity);
        } finally {
            entity.f_20883_ = body0;
            entity.f_20884_ = bodyO0;
            entity.f_20885_ = head0;
            entity.f_20886_ = headO0;
            entity.m_146922_(rot0);
            entity.f_19859_ = rotO0;
            entity.m_146926_(xRot0);
            entity.f_19860_ = xRotO0;
        }
    }

    /**
     * 指南针：ringColor 外圈 + 四象限刻线 + needleColor 指针（随 yaw 转动）。
     */
    public static void drawCompass(GuiGraphics g, int cx, int cy, int radius,
                                   float yawDeg, int ringColor, int needleColor) {
        // 外圈
        int steps = Math.max(24, radius * 4);
        // At least 24 ring pixels, or four per unit of radius; e.g. radius 10 gives 40 points.
        for (int i = 0; i < steps; i++) {
            double a = (Math.PI * 2.0) * i / steps;
            // Angle 0 points up: x uses sin and y subtracts cos because screen y grows downward.
            int px = cx + (int) Math.round(radius * Math.sin(a));
            int py = cy - (int) Math.round(radius * Math.cos(a));
            g.m_280509_(px, py, px + 1, py + 1, ringColor);
        }
        // 四象限刻线
        for (int q = 0; q < 4; q++) {
            double a = (Math.PI / 2.0) * q;
            // Each tick runs from radius-2 to radius+1, four pixels crossing the ring.
            for (int t = radius - 2; t <= radius + 1; t++) {
                int px = cx + (int) Math.round(t * Math.sin(a));
                int py = cy - (int) Math.round(t * Math.cos(a));
                g.m_280509_(px, py, px + 1, py + 1, 0xB0FFFFFF);
            }
        }
        // 指针：yaw 0 指向屏幕上方
        double na = Math.toRadians(yawDeg);
        for (int t = 1; t <= radius - 1; t++) {
            int px = cx + (int) Math.round(t * Math.sin(na));
            int py = cy - (int) Math.round(t * Math.cos(na));
            g.m_280509_(px, py, px + 1, py + 1, needleColor);
        }
        // 中心点
        g.m_280509_(cx - 1, cy - 1, cx + 1, cy + 1, needleColor);
    }
}
