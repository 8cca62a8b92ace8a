package cn.ixvemex.generated.swarmdrones.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 小组编号徽章的配色与圆盘渲染原语。
 *
 * <ul>
 * <li>配色 / 形状 / 常量:纯 int + 纯算术。
 * <li>{@link #drawDisc}:只用 {@code fill} 原语逐行填充。
 * <li>{@link #downedPulse()}:倒地成员徽章的脉动色。
 * </ul>
 */
@OnlyIn(Dist.CLIENT)
public final class TeamBadges {

    /** 徽章编号上限,与调色板颜色数一致。 */
    public static final int MAX = 12;

    /** 1~{@link #MAX} 号徽章的底色(ARGB 完全不透明);更大的编号按取模循环。 */
    private static final int[] COLORS = {
            0xFF2E7FE0, // 1 海蓝
            0xFF2F9A4A, // 2 翠绿
            0xFF8E5BD9, // 3 薰紫
            0xFFA87C18, // 4 赭黄
            0xFF138C96, // 5 青蓝
            0xFF3D4FC4, // 6 靛蓝
            0xFF5F8220, // 7 橄榄绿
            0xFF3F96BE, // 8 天蓝
            0xFF7A5C34, // 9 棕
            0xFF1F8F7A, // 10 青绿
            0xFF4A6A8A, // 11 石板蓝
            0xFF6A4BC4, // 12 紫罗兰
    };

    /** 失效成员徽章的灰色。 */
    public static final int GRAY = 0xFF6E6E6E;

    /** 倒地脉动色的周期(ms)。 */
    public static final long DOWNED_PULSE_MS = 900L;

    private TeamBadges() {
    }

    /** 由编号查底色 ARGB,{@code index <= 0} 表示没编号,返回 0。 */
    public static int color(int index) {
        if (index <= 0)
            return 0;
        // Index 13 wraps to the first color: (13 - 1) % 12 = 0.
        return COLORS[(index - 1) % COLORS.length];
    }

    /**
     * 倒地脉动色(ARGB):在暗红 {@code 0x86100E} 与亮红 {@code 0xFF3B30} 之间按正弦脉动,不透明。
     */
    public static int downedPulse() {
        // Phase runs from 0 to 1 once every 900 ms, driven by wall-clock time so the pulse is
        // independent of frame rate.
        float phase = (System.currentTimeMillis() % DOWNED_PULSE_MS) / (float) DOWNED_PULSE_MS;
        // k stays within 0..1; each channel is then interpolated linearly between the dark and
        // bright values.
        float k = 0.5f + 0.5f * (float) Math.sin(phase * (float) Math.PI * 2f);
        int r = Math.round(0x86 + (0xFF - 0x86) * k);
        int gr = Math.round(0x10 + (0x3B - 0x10) * k);
        int b = Math.round(0x0E + (0x30 - 0x0E) * k);
        return 0xFF000000 | (r << 16) | (gr << 8) | b;
    }

    /**
     * 从 {@code (x0,y0)} 起画直径 {@code d} 的圆盘(实心圆)。逐行填充:第 {@code dy} 行的半截面 = sqrt(r^2 -
     * (dy+0.5-cx)^2)。
     */
    public static void drawDisc(GuiGraphics g, int x0, int y0, int d, int argb) {
        if (d <= 0)
            return;
        double cx = d / 2.0;
        double rr = cx * cx;
        for (int dy = 0; dy < d; dy++) {
            double c = dy + 0.5 - cx;
            // Uses the row centre (dy + 0.5) so the top and bottom rows are symmetric; for d = 9,
            // row 0 gives c = -4 and half = round(sqrt(20.25 - 16)) = 2.
            int half = (int) Math.round(Math.sqrt(Math.max(0, rr - c * c)));
            int limit = (int) Math.floor(cx); // 半截面不超过半径
            if (half > limit)
                half = limit;
            if (half <= 0)
                continue;
            // Spans cx - half to cx + half; for d = 9, cx = 4.5 and half 2 covers columns 3 to 7.
            int left = (int) Math.round(cx - half);
            int right = (int) Math.round(cx + half);
            g.m_280509_(x0 + left, y0 + dy, x0 + right, y0 + dy + 1, argb);
        }
    }
}
