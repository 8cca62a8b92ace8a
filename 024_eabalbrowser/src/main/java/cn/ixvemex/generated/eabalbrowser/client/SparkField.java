/*
 * Keeps one instance's list of short-lived two-pixel sparks. burst adds them, tick moves and
 * expires them, and render draws them with alpha tied to remaining life. Velocities are in pixels
 * per twentieth of a second and are scaled by elapsed seconds.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_332;

/**
 * 轻量粒子场：从爆发点按随机角度飞散 + 重力 + 随剩余寿命淡出。
 *
 * <p>tick(dt) 推进运动，render 绘制全部火花——调用者只管「位置 + 颜色」。
 */
public final class SparkField {

    /**
     * life counts down in seconds from max; life/max drives the fade.
     */
    private static final class Spark {
        float x;
        float y;
        float vx;
        float vy;
        float life;
        float max;
        int color;
    }

    private final List<Spark> sparks = new ArrayList<>();

    /**
     * (x, y) 是屏幕坐标，color = 0xRRGGBB，n = 火花数量。总数超过 400 时丢掉最早的。
     */
    public void burst(float x, float y, int color, int n) {
        for (int k = 0; k < n; k++) {
            Spark s = new Spark();
            double a = Math.random() * Math.PI * 2;
            // The speed is 0.4 to 1.6, and each spark lives for 0.4 to 0.9 seconds.
            double sp = 0.4 + Math.random() * 1.2;
            s.x = x;
            s.y = y;
            s.vx = (float) (Math.cos(a) * sp);
            // 爆发轻微偏上
            s.vy = (float) (Math.sin(a) * sp - 0.6);
            s.max = s.life = 0.4f + (float) Math.random() * 0.5f;
            s.color = color;
            sparks.add(s);
        }
        if (sparks.size() > 400) {
            // New sparks are appended, so clearing the front drops the oldest and leaves exactly
            // 400.
            sparks.subList(0, sparks.size() - 400).clear();
        }
    }

    /** 按经过的秒数推进，运动速度与帧率无关。 */
    public void tick(float deltaSeconds) {
        Iterator<Spark> it = sparks.iterator();
        while (it.hasNext()) {
            Spark s = it.next();
            s.life -= deltaSeconds;
            if (s.life <= 0f) {
                it.remove();
                continue;
            }
            // Multiplying by 20 converts per-twentieth velocities to elapsed seconds. Gravity (28
            // per second) is added after the position step.
            s.x += s.vx * deltaSeconds * 20f;
            s.y += s.vy * deltaSeconds * 20f;
            s.vy += deltaSeconds * 28f;
        }
    }

    public void render(class_332 ctx) {
        for (Spark s : sparks) {
            float t = s.life / s.max;
            // Alpha falls linearly from 200. At half life it is 100, and below about 2.5% of life
            // it drops to 4 or less and is skipped.
            int a = (int) (200f * t);
            if (a <= 4) {
                continue;
            }
            // Masking keeps only the caller's RGB, so any high byte in color is ignored.
            int c = (a << 24) | (s.color & 0xFFFFFF);
            int x = (int) s.x;
            int y = (int) s.y;
            ctx.method_25294(x, y, x + 2, y + 2, c);
        }
    }
}
