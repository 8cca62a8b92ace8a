/*
 * Maps a flash's age in ticks to one of seven frames in a vertical texture strip, gives each
 * frame's V range, and sizes the square quad.
 */
package cn.ixvemex.generated.mod0694cbb6;

/** 统一保持 30fps 的七帧刀光动画。 */
public final class SlashOneAnimation {
    public static final int FRAME_COUNT = 7;
    public static final int FPS = 30;
    /**
     * Seven frames at 30 fps last 7/30 s, which at 20 ticks per second is 140/30 ≈ 4.667 ticks.
     */
    public static final double DURATION_TICKS = 4.666666666666667;

    /** 未完成返回 0 至 6，播放结束或未到起始时间返回 -1。 */
    public static int frame(double ageTicks) {
        if (!Double.isFinite(ageTicks) || ageTicks < 0 || ageTicks >= DURATION_TICKS) return -1;
        // Ticks are converted to frames by multiplying by 30/20; for example, age 3.0 gives
        // floor(4.5) = 4.
        return Math.min(FRAME_COUNT - 1, (int) Math.floor(ageTicks * FPS / 20.0));
    }

    /** 贴图是 512x3584，每帧高 512；上下各内缩半个像素。 */
    public static float v0(int frame) {
        return (frame * 512 + 0.5F) / 3584F;
    }

    public static float v1(int frame) {
        return ((frame + 1) * 512 - 0.5F) / 3584F;
    }

    /** 按目标宽高中较大者计算方形刀光尺寸，先限制在 1 到 8 之间再放大。 */
    public static float size(double width, double height, double scale) {
        // For example, width 0.6, height 1.8 and scale 1 give 1.8 × 1.35 = 2.43, which is within
        // [1, 8]; times 5 that is 12.15.
        return (float) (Math.max(1, Math.min(8, Math.max(width, height) * 1.35)) * 5 * scale);
    }

    private SlashOneAnimation() {}
}
