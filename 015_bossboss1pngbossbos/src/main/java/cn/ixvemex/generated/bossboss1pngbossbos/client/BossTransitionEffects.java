/*
 * Drives client-only visuals while a MoonRainbowWarden changes form. At the end of each client
 * tick it scans the level's entities, records each boss's transition ticks by entity id, and picks
 * the in-range boss with the highest progress-times-distance intensity; that boss gets particles
 * and sets charge. A boss whose count drops from positive to zero starts the flash and shake
 * countdowns and fixes boomStrength. The camera-angle, FOV and GUI handlers only read this shared
 * static state, easing it with partial ticks, so nothing shows until the tick handler has run.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.MoonRainbowWarden;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * 形态转变的客户端视觉效果（纯视觉，不改任何实体逻辑）：
 * <ul>
 *   <li><b>屏幕震动</b>：转变进行中震感随阶段推进增强；
 *       <b>转变结束瞬间追加一次强烈震动 + FOV 放大后回落</b>。</li>
 *   <li><b>紫色暗角</b>：转变中 Boss 越近、阶段越深，屏幕上下边缘的
 *       紫色暗角越浓；爆发闪光期间不画。</li>
 *   <li><b>彩虹粒子螺旋</b>：整个转变期间持续向 Boss 身体周围洒彩色尘埃，
 *       随阶段推进加密、半径加大；粒子画质为最低时跳过。</li>
 *   <li><b>爆点闪光</b>：转变结束（transitionTicks 变零）时全屏彩虹闪光，
 *       强度按距离衰减。</li>
 * </ul>
 * 全部以客户端玩家到 Boss 的距离做衰减，超出 {@link #EFFECT_RANGE} 的 Boss 转变不惊动本地玩家。
 */
@Mod.EventBusSubscriber(
        modid = "boss_boss_1_png_boss_bos",
        bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT
)
public final class BossTransitionEffects {

    // 爆发闪光持续 tick
    private static final int FLASH_TICKS = 46;

    // 爆发镜头持续 tick
    private static final int SHAKE_TICKS = 55;

    // 效果最大作用距离（格），超出完全不作用
    private static final float EFFECT_RANGE = 64.0F;

    /**
     * Used only to jitter the positions of the loose particles near the boss's feet and body.
     */
    private static final RandomSource RANDOM = RandomSource.m_216327_();

    // 上一 tick 各 Boss 的转变 tick，用于侦测"刚结束"（爆发瞬间）
    private static final Map<Integer, Integer> PREV_TRANSITION = new HashMap<>();

    /**
     * Ids found during the current scan; afterwards it prunes PREV_TRANSITION so entries for
     * bosses no longer in the level are dropped.
     */
    private static final Set<Integer> SEEN = new HashSet<>();

    // 每 tick 采样：当前"震动强度 0~1"，渲染时取插值给摄像机抖动
    private static float charge;
    /**
     * Holds the previous tick's charge, so render code can interpolate between the two samples
     * instead of stepping once per tick.
     */
    private static float chargeOld;

    // 爆发闪光 / 镜头剩余 tick；强度为触发爆发时的距离因子
    private static int flashTicks;
    private static int shakeTicks;
    /**
     * reset never clears this; triggerBoom overwrites it, and it is read only while a countdown is
     * positive.
     */
    private static float boomStrength = 1.0F;

    private BossTransitionEffects() {
    }

    // ===== 每 tick：粒子 + 强度采样 + 爆发侦测 =====

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Handling only the END phase keeps decrements and sampling to once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // Copied before any early return, so interpolation always starts from last tick's value.
        chargeOld = charge;

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null || mc.f_91074_ == null) {
            // Clearing PREV_TRANSITION here means a boss seen after rejoining has no history, so a
            // stale positive count cannot fire a boom.
            reset();
            return;
        }

        // Countdowns drop before the scan, so a boom triggered in this tick keeps its full 46/55
        // until the next tick.
        if (flashTicks > 0) {
            flashTicks--;
        }
        if (shakeTicks > 0) {
            shakeTicks--;
        }

        float strongest = 0.0F;
        MoonRainbowWarden spotlight = null;
        float spotlightFactor = 0.0F;
        SEEN.clear();

        for (Entity entity : level.m_104735_()) {
            if (!(entity instanceof MoonRainbowWarden boss)) {
                continue;
            }

            int current = boss.getTransitionTicks();
            // put returns the previous value, null for a boss first seen this tick, so a boss that
            // appears with 0 never booms.
            Integer before = PREV_TRANSITION.put(boss.m_19879_(), current);
            // Recorded before the range check, so bosses out of range still keep an up-to-date
            // history.
            SEEN.add(boss.m_19879_());

            float factor = distanceFactor(mc.f_91074_, boss);
            // Only 64 blocks or more gives 0; inside range the factor is at least 0.15.
            if (factor <= 0.0F) {
                continue;
            }

            // 爆发：自身转变刚结束（上一 tick >0，这一 tick =0）
            if (before != null && before > 0 && current == 0) {
                // If several bosses finish on the same tick, the last one scanned sets
                // boomStrength.
                triggerBoom(boss, factor);
            }

            if (current > 0) {
                // 强度 = 阶段推进度 * 距离因子
                float intensity = boss.getTransitionProgress() * factor;
                // Strict comparison: on a tie the earlier boss stays, and only one boss ever gets
                // particles.
                if (intensity > strongest) {
                    strongest = intensity;
                    spotlight = boss;
                    spotlightFactor = factor;
                }
            }
        }

        // 清理已消失 Boss 的状态
        PREV_TRANSITION.keySet().retainAll(SEEN);

        // Stays 0 when no in-range boss is transitioning, which switches off the rumble and
        // vignette.
        charge = strongest;
        if (spotlight != null) {
            spawnChargeParticles(mc, spotlight, spotlightFactor);
        }
    }

    /** 1 = 贴身，0 = 超出 {@link #EFFECT_RANGE}。 */
    private static float distanceFactor(Player player, Entity boss) {
        double distance = player.m_20270_(boss);
        if (distance >= EFFECT_RANGE) {
            return 0.0F;
        }
        // 8 格内满强度，之后线性衰减（最低 0.15）
        float raw = 1.0F - (float) Math.max(0.0, distance - 8.0) / 46.0F;
        // Example: 20 blocks gives 1 - 12/46 ≈ 0.74; the raw value reaches 0.15 near 47.1 blocks,
        // and the clamp holds that floor out to 64.
        return Mth.m_14036_(raw, 0.15F, 1.0F);
    }

    private static void triggerBoom(MoonRainbowWarden boss, float factor) {
        // A new boom restarts both countdowns at full length.
        flashTicks = FLASH_TICKS;
        shakeTicks = SHAKE_TICKS;
        boomStrength = factor;
    }

    private static void reset() {
        charge = 0.0F;
        chargeOld = 0.0F;
        flashTicks = 0;
        shakeTicks = 0;
        PREV_TRANSITION.clear();
    }

    // ===== 粒子：转变中的彩虹螺旋 =====

    private static void spawnChargeParticles(Minecraft mc, MoonRainbowWarden boss, float factor) {
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            return;
        }
        // 粒子画质为最低时跳过整套粒子
        if (mc.f_91066_.m_231929_().m_231551_() == ParticleStatus.MINIMAL) {
            return;
        }

        float progress = boss.getTransitionProgress();
        double x = boss.m_20185_();
        double y = boss.m_20186_();
        double z = boss.m_20189_();
        double height = boss.m_20206_();

        Vector3f[] colors = rainbowColors();
        // Ring size grows with progress and nearness. Progress 0.5 at factor 1 gives (4+3)*1 = 7
        // points; progress 0 at factor 0.15 gives 4*0.49 = 1.96, truncated to 1.
        int points = (int) ((4.0F + progress * 6.0F) * (0.4F + 0.6F * factor));

        for (int i = 0; i < points; i++) {
            // Points are evenly spaced around the circle, and the whole ring turns 0.22 radians
            // per tick of the boss's tick count.
            double angle = boss.f_19797_ * 0.22 + i * (Math.PI * 2 / points);
            double radius = 0.9 + progress * 1.2;
            // Each point sits 0.13 of the body height above the previous one, and the pattern
            // climbs and wraps to the feet about every 18 ticks (1/0.055).
            double py = y + ((boss.f_19797_ * 0.055 + i * 0.13) % 1.0) * height;
            // floorMod walks the seven colours, shifted by one each tick so colours travel around
            // the ring.
            Vector3f color = colors[Math.floorMod(boss.f_19797_ + i, colors.length)];
            ((Level) level).m_7106_(
                    new DustParticleOptions(color, 1.1F + progress * 1.3F),
                    x + Math.cos(angle) * radius,
                    py,
                    z + Math.sin(angle) * radius,
                    0.0, 0.05 + progress * 0.06, 0.0
            );
        }

        // 每 2 tick 在 Boss 脚边散落一颗粒子
        if (boss.f_19797_ % 2 == 0) {
            ((Level) level).m_7106_(
                    ParticleTypes.f_235898_,
                    x + (RANDOM.m_188500_() - 0.5) * 1.8,
                    y + 0.15,
                    z + (RANDOM.m_188500_() - 0.5) * 1.8,
                    0.0, 0.04, 0.0
            );
        }

        // 进度过半后每 3 tick 在身体周围额外冒一颗粒子，为爆发预热
        if (progress > 0.55F && boss.f_19797_ % 3 == 0) {
            ((Level) level).m_7106_(
                    ParticleTypes.f_123810_,
                    x + (RANDOM.m_188500_() - 0.5) * 1.6,
                    y + RANDOM.m_188500_() * height,
                    z + (RANDOM.m_188500_() - 0.5) * 1.6,
                    (RANDOM.m_188500_() - 0.5) * 0.08, 0.06, (RANDOM.m_188500_() - 0.5) * 0.08
            );
        }
    }

    // ===== 渲染：屏幕震动 =====

    // 以系统时钟（毫秒）做时间基，每 100 秒循环一次
    private static float frameSeconds() {
        // The modulo keeps the value under 100 seconds, so float sine arguments stay precise.
        return (System.nanoTime() / 1_000_000L) % 100_000L / 1000.0F;
    }

    /**
     * 在视角角度事件里施加屏幕震动：转变中根据阶段做微小的正弦抖动，
     * 爆发时在 {@link #SHAKE_TICKS} 内额外追加一段震荡，衰减按 (1-t)^2。
     * 无转变时 {@code charge == 0} 、{@link #shakeTicks} == 0，直接跳过，
     * 完全不影响原版相机。
     */
    @SubscribeEvent
    public static void onCameraAngles(final ViewportEvent.ComputeCameraAngles event) {
        float shake = shakeDegrees((float) event.getPartialTick());
        if (shake <= 0.0005F) {
            return;
        }
        float t = frameSeconds();
        // Two sines with unrelated frequencies per axis keep the wobble from looking periodic; yaw
        // and pitch peak at 1.6×shake, roll at 1.2×shake.
        float sx = (Mth.m_14031_(t * 27.0F) + 0.6F * Mth.m_14031_(t * 61.0F + 1.7F)) * shake;
        float sy = (Mth.m_14031_(t * 33.0F + 0.9F) + 0.6F * Mth.m_14031_(t * 71.0F)) * shake;
        float roll = Mth.m_14031_(t * 19.0F + 2.3F) * shake * 1.2F;
        event.setYaw(event.getYaw() + sx);
        event.setPitch(event.getPitch() + sy);
        event.setRoll(event.getRoll() + roll);
    }

    /**
     * 爆发后 FOV 先放大再随 {@link #boomCurve} 回落——配合闪光像被冲击波顶了一下的感觉。
     */
    @SubscribeEvent
    public static void onComputeFov(final ViewportEvent.ComputeFov event) {
        // The FOV pulse exists only during the shake countdown.
        if (shakeTicks <= 0) {
            return;
        }
        float k = boomCurve((float) event.getPartialTick());
        // Example: just after a full-strength boom k≈1, so FOV×1.24; at shakeTicks 27.5, k=0.25,
        // so ×1.06.
        event.setFOV(event.getFOV() * (1.0 + 0.24 * k * boomStrength));
    }

    /** 总摄像机抖动幅度（度）：蓄力基底 + 爆发脉冲。 */
    private static float shakeDegrees(float partialTick) {
        float rumble = charge(partialTick);
        // 0~1 → 0°~0.5°
        float result = rumble * rumble * 0.5F;
        // 爆发脉冲：最大 2.4°，再按 boomStrength 随距离衰减
        if (shakeTicks > 0) {
            // Example: charge 1 plus a fresh full-strength boom gives 0.5 + 2.4 = 2.9 degrees.
            result += 2.4F * boomCurve(partialTick) * boomStrength;
        }
        return result;
    }

    /** 爆发时间曲线：起炸 1 → 退 0，(1-t)^2 衰减。 */
    private static float boomCurve(float partialTick) {
        // Subtracting partialTick makes the curve smooth between ticks: 55 at partial 0 gives 1,
        // and 1 at partial 1 gives 0.
        float k = Mth.m_14036_((shakeTicks - partialTick) / (float) SHAKE_TICKS, 0.0F, 1.0F);
        return k * k;
    }

    private static float charge(float partialTick) {
        // Linear blend from chargeOld to charge; the clamp keeps out-of-range partial ticks from
        // extrapolating.
        return Mth.m_14179_(Mth.m_14036_(partialTick, 0.0F, 1.0F), chargeOld, charge);
    }

    // ===== HUD：蓄力暗角 + 爆发闪光 =====

    @SubscribeEvent
    public static void onRenderGui(final RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        int w = graphics.m_280182_();
        int h = graphics.m_280206_();
        // A zero-sized GUI would only produce empty fills and gradients, so drawing stops.
        if (w <= 0 || h <= 0) {
            return;
        }

        float partialTick = event.getPartialTick();

        // 转变蓄力氛围：紫色暗角，阶段越深越明显，距离因子已乘入 charge；
        // 爆发闪光期间不画
        float ch = charge(partialTick);
        // Skipped below 0.02 and while the flash runs, so the purple tint never muddies the flash.
        if (ch > 0.02F && flashTicks <= 0) {
            float k = ch * ch;
            // Alpha is 58×ch² in the top byte over RGB 0x5a20a0; ch 1 gives 58, ch 0.5 gives 14.
            int a = Mth.m_14045_((int) (58.0F * k), 0, 255) << 24 | 0x5a20a0;
            drawVignette(graphics, w, h, a);
        }

        if (flashTicks <= 0) {
            return;
        }

        // 爆发闪光：近白底色 + 横向彩虹光带 + 缓慢旋转的彩虹射线，
        // 强度按 (1-t)^2 收束；选项开启时整体降到 30%
        boolean sensitive = mc.f_91066_.m_231935_().m_231551_();
        // Same eased countdown as boomCurve, but over FLASH_TICKS.
        float k = Mth.m_14036_((flashTicks - partialTick) / (float) FLASH_TICKS, 0.0F, 1.0F);
        float alpha = k * k * boomStrength * (sensitive ? 0.3F : 1.0F);
        drawFullscreenLight(graphics, w, h, alpha);
    }

    /**
     * 满屏幕彩虹闪光：近白底色 + 横向彩虹光带 + 旋转彩虹射线，整体 alpha 控制亮度。
     * 光带在屏幕中部最亮，向上下两端淡出；射线沿半径渐淡。
     */
    private static void drawFullscreenLight(GuiGraphics graphics, int w, int h, float alpha) {
        // Near-invisible flashes are skipped, which also cuts the loops of fills at the flash's
        // end.
        if (alpha <= 0.01F) {
            return;
        }
        float t = frameSeconds();
        // The full diagonal is twice the centre-to-corner distance, so rays leave the screen at
        // any angle.
        float radius = Mth.m_14116_(w * w + h * h);

        // 整屏近白底色（不用纯白，避免过曝），随 alpha 增强
        float coreAlpha = Mth.m_14036_(alpha * 1.5F - 0.45F, 0.0F, 1.0F) * 0.45F;
        // Example: alpha 1 gives min(1.05, 1)×0.45 = 0.45; alpha 0.3 or less gives 0, so the white
        // base only shows early in the flash.
        if (coreAlpha > 0.01F) {
            graphics.m_280509_(0, 0, w, h, argb(255, 247, 255, (int) (coreAlpha * 255.0F)));
        }

        // 横向彩虹光带：从上到下逐条铺满，颜色随序号和时间轮转
        int rings = 36;
        float hueShift = t * 0.16F;
        for (int i = 0; i < rings; i++) {
            // u is each band's centre, from 1/72 to 71/72.
            float u = (i + 0.5F) / rings;
            // 屏幕中部最亮，两端衰减
            float distance = Math.abs(u - 0.5F) * 2.0F;
            // distance is 0 mid-screen and near 1 at the edges; the outermost bands get about
            // 0.025×alpha and are usually skipped.
            float ringAlpha = alpha * 0.45F * (1.0F - distance * distance);
            if (ringAlpha <= 0.01F) {
                continue;
            }
            int y0 = h * i / rings;
            // The extra pixel overlaps the next band, hiding gaps that integer division would
            // leave.
            int y1 = h * (i + 1) / rings + 1;
            graphics.m_280509_(0, y0, w, y1, rainbow(i / (float) rings + hueShift, ringAlpha));
        }

        // 彩虹射线（旋转）：从中心向外的狭长彩色条，alpha 沿半径衰减
        PoseStack pose = graphics.m_280168_();
        // Outer push moves the origin to the screen centre; each ray pushes and pops its own
        // rotation, and the pop at the end restores the caller's pose.
        pose.m_85836_();
        pose.m_252880_(w / 2.0F, h / 2.0F, 0.0F);
        float spin = t * 24.0F;
        int rays = 14;
        for (int r = 0; r < rays; r++) {
            float hue = r / (float) rays + hueShift;
            pose.m_85836_();
            // Rays are 360/14 degrees apart, and the whole fan turns 24 degrees per second.
            pose.m_252781_(Axis.f_252403_.m_252977_(spin + (360.0F / rays) * r));
            // 用一条竖条（宽 12px）分段沿半径渐淡实现射线效果
            int segments = 5;
            for (int s = 0; s < segments; s++) {
                // Segments run from 0.06 to 1.01 of radius in five steps of 0.19.
                float seg0 = radius * (0.06F + 0.19F * s);
                float seg1 = seg0 + radius * 0.19F;
                float fade = 1.0F - s / (float) segments;
                // fade steps 1, 0.8, 0.6, 0.4 and 0.2 outward; at alpha 1 that is 78 down to 15.
                int a = Mth.m_14045_((int) (alpha * 78.0F * fade), 0, 255);
                if (a > 2) {
                    int col = a << 24 | rainbowRgb(hue);
                    // 矩形条：竖向，从中心到边缘
                    graphics.m_280509_(-6, (int) -seg1, 6, (int) -seg0, col);
                }
            }
            pose.m_85849_();
        }
        pose.m_85849_();
    }

    /** 上下边缘渐变暗角 + 整屏淡色遮罩。 */
    private static void drawVignette(GuiGraphics graphics, int w, int h, int color) {
        // Same RGB with zero alpha, so each gradient fades to nothing, not to black.
        int clear = color & 0x00FFFFFF;
        // Bands take a quarter of the height but never less than 20 pixels on short screens.
        int edge = Math.max(20, h / 4);
        graphics.m_280024_(0, 0, w, edge, color, clear);
        graphics.m_280024_(0, h - edge, w, h, clear, color);
        // 整屏再叠一层低透明度底色
        graphics.m_280509_(0, 0, w, h, (color & 0x40FFFFFF));
    }

    private static int argb(int r, int g, int b, int a) {
        // Each channel is clamped to 0–255 before packing, so out-of-range inputs cannot spill
        // into neighbouring bytes.
        return (Mth.m_14045_(a, 0, 255) << 24)
                | (Mth.m_14045_(r, 0, 255) << 16)
                | (Mth.m_14045_(g, 0, 255) << 8)
                | Mth.m_14045_(b, 0, 255);
    }

    /** 纯彩虹色（不带 alpha），t 按 1 为周期循环。 */
    private static int rainbowRgb(float t) {
        // The last stop repeats the first, so hue wraps from violet back to red without a jump.
        int[][] stops = {
                {255, 60, 60},
                {255, 158, 40},
                {255, 224, 80},
                {106, 224, 90},
                {60, 220, 200},
                {60, 120, 255},
                {150, 60, 230},
                {255, 60, 60},
        };
        // Fractional part via floor, which also maps negative t into 0–1.
        float x = t - (float) Math.floor(t);
        float scaled = x * (stops.length - 1);
        // Example: t = 0.5 gives scaled 3.5, index 3 and local 0.5, blending to RGB (83, 222,
        // 145).
        int index = Math.min((int) scaled, stops.length - 2);
        float local = scaled - index;
        int r = (int) (stops[index][0] + (stops[index + 1][0] - stops[index][0]) * local);
        int g = (int) (stops[index][1] + (stops[index + 1][1] - stops[index][1]) * local);
        int b = (int) (stops[index][2] + (stops[index + 1][2] - stops[index][2]) * local);
        return (r << 16) | (g << 8) | b;
    }

    private static int rainbow(float t, float alpha) {
        // The alpha is clamped to a byte before it is placed above the RGB.
        int a = Mth.m_14045_((int) (alpha * 255.0F), 0, 255) << 24;
        return a | rainbowRgb(t);
    }

    private static Vector3f[] rainbowColors() {
        // A new array each call; the channels are 0–1 floats for dust particles.
        return new Vector3f[]{
                new Vector3f(1.0F, 0.25F, 0.25F),
                new Vector3f(1.0F, 0.6F, 0.25F),
                new Vector3f(1.0F, 1.0F, 0.35F),
                new Vector3f(0.45F, 1.0F, 0.45F),
                new Vector3f(0.3F, 0.9F, 1.0F),
                new Vector3f(0.3F, 0.55F, 1.0F),
                new Vector3f(0.7F, 0.4F, 1.0F)
        };
    }
}
