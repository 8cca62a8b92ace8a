/*
 * Builds the action-bar text on each tick call. A mining result set by showResult wins for 2.5
 * seconds; otherwise counts read from ChainOutlineRenderer are tried in the order plant, till,
 * then pending. The text is split into one component per character, each coloured by a hue that
 * moves with time and with position, so the colours flow. Static fields carry the result and a
 * showing flag between calls, and the overlay is blanked only when this class set the last one.
 */
package cn.ixvemex.generated.mod654b0a3c.client;

import cn.ixvemex.generated.mod654b0a3c.VeinConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

import org.joml.Vector3f;

/**
 * Action-bar：挖掘结果或待处理方块数（种植 / 耕地 / 连锁 / 区域）。
 * 走 overlay message，使用 RGB 流动渐变色（每字符一色，随时间平滑迁移）。
 */
public final class ChainHudRenderer {

    private ChainHudRenderer() {}

    private static int lastMinedBlocks;
    private static int lastGainedItems;
    /**
     * Deadline in System.nanoTime units.
     */
    private static long resultDeadlineNanos;
    private static final long RESULT_SHOW_NS = 2_500_000_000L; // 2.5s

    // RGB 流动渐变：色相循环一圈的周期（4 秒）
    private static final long RAINBOW_PERIOD_NS = 4_000_000_000L;

    private static boolean showing;

    public static void showResult(int minedBlocks, int gainedItems) {
        lastMinedBlocks = minedBlocks;
        lastGainedItems = gainedItems;
        resultDeadlineNanos = System.nanoTime() + RESULT_SHOW_NS;
    }

    private static boolean resultShowing() {
        // Checks the sign of the difference instead of comparing the two timestamps, which stays
        // correct even if nanoTime wraps past Long.MAX_VALUE.
        return System.nanoTime() - resultDeadlineNanos < 0;
    }

    public static void tick(Minecraft mc) {
        // An open screen, or a missing player or level, hides the text.
        if (mc.player == null || mc.level == null || mc.screen != null) {
            clear(mc);
            return;
        }
        Component text = buildComponent(mc);
        if (text == null) {
            clear(mc);
            return;
        }
        mc.gui.setOverlayMessage(text, false);
        showing = true;
    }

    private static void clear(Minecraft mc) {
        // The flag means clear sends one empty overlay after this class's own text, instead of
        // blanking the action bar on every call.
        if (showing) {
            showing = false;
            mc.gui.setOverlayMessage(Component.empty(), false);
        }
    }

    private static Component buildComponent(Minecraft mc) {
        // 挖矿结果优先
        String plain;
        if (resultShowing()) {
            plain = Component.translatable("hud.chainminer.result", lastMinedBlocks, lastGainedItems).getString();
        } else {
            int plant = ChainOutlineRenderer.plantCount();
            int till = ChainOutlineRenderer.tillCount();
            int pending = ChainOutlineRenderer.pendingCount();
            if (plant > 0) {
                plain = Component.translatable("hud.chainminer.plant_pending", plant).getString();
            } else if (till > 0) {
                plain = Component.translatable("hud.chainminer.till_pending", till).getString();
            } else if (pending > 0) {
                // 连锁待 / 区域待（按区域模式开关选键）
                String key = VeinConfig.AREA_ENABLE.get()
                        ? "hud.chainminer.area_pending"
                        : "hud.chainminer.pending";
                // With area mode on, the same pending count uses the area wording.
                plain = Component.translatable(key, pending).getString();
            } else {
                return null;
            }
        }

        if (plain.isEmpty()) {
            return null;
        }

        MutableComponent out = Component.empty();
        // Phase is the position within the 4-second cycle; at 1 s into a cycle phase = 0.25, and
        // character i gets hue 0.25 + 0.06i.
        long nanos = System.nanoTime();

        // RGB 流动渐变：每字符独立色相，随时间平滑迁移
        float phase = (nanos % RAINBOW_PERIOD_NS) / (float)RAINBOW_PERIOD_NS;
        float hBase = phase;

        for (int i = 0; i < plain.length(); i++) {
            String ch = String.valueOf(plain.charAt(i));
            float h = hBase;
            // hsv writes into the shared RGB vector, which the next three lines read before the
            // next character overwrites it.
            hsv(h, 0.85f, 1.0f, RGB);
            int rr = (int)(clamp01(RGB.x()) * 255.0f);
            int gg = (int)(clamp01(RGB.y()) * 255.0f);
            int bb = (int)(clamp01(RGB.z()) * 255.0f);
            int rgb = (rr << 16) | (gg << 8) | bb;
            out.append(Component.literal(ch).withStyle(Style.EMPTY.withColor(TextColor.fromRgb(rgb))));
            hBase += 0.06f; // 相邻字符色相偏移，渐变效果
        }
        return out;
    }

    private static float clamp01(float v) {
        return v < 0.0f ? 0.0f : (v > 1.0f ? 1.0f : v);
    }

    // HSV(h,s,v) → RGB，结果写入 out。
    private static final Vector3f RGB = new Vector3f();
    private static void hsv(float h, float s, float v, Vector3f out) {
        // Wraps any hue into [0,6), including values above 1 that hBase reaches. For h = 0.25, s =
        // 0.85, v = 1: hh = 1.5, sector 1, f = 0.5, so the output is (0.575, 1, 0.15), which
        // buildComponent turns into 146, 255, 38.
        float hh = (h % 1.0f + 1.0f) % 1.0f * 6.0f;
        int i = (int)Math.floor(hh);
        float f = hh - i;
        float p = v * (1.0f - s);
        float q = v * (1.0f - s * f);
        float t = v * (1.0f - s * (1.0f - f));
        switch (i % 6) {
            case 0 -> out.set(v, t, p);
            case 1 -> out.set(q, v, p);
            case 2 -> out.set(p, v, t);
            case 3 -> out.set(p, q, v);
            case 4 -> out.set(t, p, v);
            default -> out.set(v, p, q);
        }
    }
}
