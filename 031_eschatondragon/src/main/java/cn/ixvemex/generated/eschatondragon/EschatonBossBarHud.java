/*
 * Client HUD overlay for the divine descent boss bar, drawn after the vanilla GUI each frame.
 * render reads visibility, fill ratio and name from DivineDescentOwnerSync and layout offsets from
 * EschatonHudLayout. It advances a shared fade value by wall-clock time and derives the slide and
 * alpha passed to renderBar. renderBar draws the frame texture at half size, a dark track, the
 * scrolling star texture clipped to the filled width, and the name below. ensureStars builds the
 * star texture once; fade, lastAnimMillis and the star flags are static state kept across frames.
 */
package cn.ixvemex.generated.eschatondragon;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * 神威降世 BOSS 血条 HUD：外框贴图 {@code textures/gui/divine_boss_bar.png}（640×130，按半尺寸 320×65 显示），
 * 液槽内按比例填充滚动的星空纹理，下方居中显示名字。
 *
 * <p>星空纹理首次需要时由 {@link NativeImage} 程序化生成（256×64），之后每帧只做滚动 blit；
 * 生成失败则只保留底色填充。
 *
 * <p>显示与否、比例和名字来自 {@link DivineDescentOwnerSync}；出现/离场分别用 0.42s/0.62s 淡入淡出并滑动。
 */
@EventBusSubscriber(modid = "eschaton_dragon", value = Dist.CLIENT)
public final class EschatonBossBarHud {
    private static final ResourceLocation FRAME_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "textures/gui/divine_boss_bar.png");
    private static final int SRC_W = 640;
    private static final int SRC_H = 130;
    private static final int ART_W = 320;
    private static final int ART_H = 65;
    /** 液槽内框在显示尺寸（320×65）中的相对位置与大小。 */
    private static final float INNER_X = 43F / ART_W;
    private static final float INNER_Y = 41F / ART_H;
    private static final float INNER_W = 235F / ART_W;
    private static final float INNER_H = 9F / ART_H;
    private static final int TOP_MARGIN = 12;
    private static final int NAME_HEIGHT = 10;
    /** 贴图像素到逻辑像素的缩小倍数。 */
    private static final int PUV_DIV = 2;
    private static final int SLOT_BG = 0xFF05060C;
    private static final int NAME_COLOR = 0xFFE8D9FF;

    // 出现/离场：非对称淡入淡出时长。
    private static final float FADE_IN_MS = 420F;
    private static final float FADE_OUT_MS = 620F;
    private static final int MAX_SLIDE = 96;
    /**
     * Visibility from 0 to 1, carried between frames; lastAnimMillis is -1 until the first frame.
     */
    private static float fade;
    private static long lastAnimMillis = -1L;

    // 液槽星空纹理：256×64 平铺贴图，运行时程序化生成。
    private static final ResourceLocation STAR_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "boss_stars");
    private static final int STAR_W = 256;
    private static final int STAR_H = 64;
    private static boolean starsReady;
    private static boolean starsFailed;

    private EschatonBossBarHud() {
    }

    public static int defaultLeft(int screenWidth) {
        // Centres the 320-wide bar: on a 480-wide scaled screen left is 240 − 160 = 80.
        return screenWidth / 2 - SRC_W / PUV_DIV / 2;
    }

    public static int defaultTop(int screenHeight) {
        return TOP_MARGIN;
    }

    public static int[] bounds(int left, int top) {
        // Width 320 and height 65 + NAME_HEIGHT = 75, covering the frame plus the name line.
        return new int[] { left, top, SRC_W / PUV_DIV, SRC_H / PUV_DIV + NAME_HEIGHT };
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        long now = System.currentTimeMillis();
        // Elapsed time is capped at 100 ms so a long pause does not jump the fade; the first frame
        // uses 0.
        long dt = lastAnimMillis < 0L ? 0L : Math.min(now - lastAnimMillis, 100L);
        // Stamped before the early returns, so frames skipped for a hidden GUI or an open screen
        // do not build up elapsed time.
        lastAnimMillis = now;

        if (mc.player == null || mc.options.hideGui || mc.screen != null) {
            return;
        }
        boolean show = DivineDescentOwnerSync.active()
                && !EschatonHudLayout.hidden(EschatonHudLayout.Element.DIVINE_BOSS_BAR);
        float targetAlpha = show ? 1F : 0F;
        // Fading in takes 420 ms and fading out 620 ms; a 100 ms frame moves fade by about 0.24 in
        // and 0.16 out.
        fade = approach(fade, targetAlpha, dt, targetAlpha > 0F ? FADE_IN_MS : FADE_OUT_MS);
        if (fade <= 0.001F) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();
        int left = defaultLeft(screenW) + EschatonHudLayout.offsetX(EschatonHudLayout.Element.DIVINE_BOSS_BAR);
        int top = defaultTop(screenH) + EschatonHudLayout.offsetY(EschatonHudLayout.Element.DIVINE_BOSS_BAR);

        // Cubic ease-out: fade 0.5 gives 1 − 0.125 = 0.875, so the bar moves fast at first and
        // slowly near the end; the eased value is also the alpha.
        float eased = 1F - (1F - fade) * (1F - fade) * (1F - fade);
        // 向上滑出的距离：足以让整条（含名字）移出屏幕顶端，最多 MAX_SLIDE。
        int totalH = top + SRC_H / PUV_DIV + NAME_HEIGHT + 6;
        // With top 12, totalH = 12 + 65 + 10 + 6 = 93, and at eased 0.875 the bar sits round(93 ×
        // 0.125) = 12 pixels higher.
        int slide = -Math.round(Math.min(totalH, MAX_SLIDE) * (1F - eased));
        renderBar(graphics, mc.font, left, top + slide, DivineDescentOwnerSync.ratio(),
                DivineDescentOwnerSync.name(), eased);
    }

    public static void renderBar(GuiGraphics graphics, Font font, int left, int top, float ratio,
            String name, float alpha) {
        if (alpha <= 0.01F) {
            return;
        }
        // Pending draws are flushed before the tint so it applies only to this bar; the tint is
        // reset to opaque after the final flush so later HUD drawing is not faded.
        graphics.flush();
        RenderSystem.setShaderColor(1F, 1F, 1F, Mth.clamp(alpha, 0F, 1F));

        // --- 外框：整张贴图按 1/PUV_DIV 缩放绘制 ---
        graphics.pose().pushPose();
        graphics.pose().translate(left, top, 0F);
        graphics.pose().scale(1F / PUV_DIV, 1F / PUV_DIV, 1F);
        // Drawn at the full 640×130 source size under a half scale, so it covers 320×65 GUI
        // pixels.
        graphics.blit(FRAME_TEXTURE, 0, 0, 0, 0F, 0F, SRC_W, SRC_H, SRC_W, SRC_H);
        graphics.pose().popPose();

        // --- 液槽：先铺底色，再按 ratio 裁剪填充星空纹理 ---
        int trackX = left + Math.round(INNER_X * SRC_W / PUV_DIV);
        int trackY = top + Math.round(INNER_Y * SRC_H / PUV_DIV);
        int trackW = Math.round(INNER_W * SRC_W / PUV_DIV);
        int trackH = Math.round(INNER_H * SRC_H / PUV_DIV);
        graphics.fill(trackX, trackY, trackX + trackW, trackY + trackH, SLOT_BG);
        // Track width is 235: ratio 0.5 fills round(117.5) = 118 pixels; the clamp keeps the fill
        // between 0 and the full width.
        int filled = Math.round(trackW * Mth.clamp(ratio, 0F, 1F));
        if (filled > 0 && ensureStars()) {
            // 平铺贴图随时间滚动，scissor 裁到填充段。
            graphics.enableScissor(trackX, trackY, trackX + filled, trackY + trackH);
            long nowMs = System.currentTimeMillis();
            // Scroll offsets move 14 pixels per second across and 9 down, wrapped to the tile
            // size.
            int sx = (int) ((nowMs * 0.014D) % STAR_W);
            int sy = (int) ((nowMs * 0.009D) % STAR_H);
            // Tiles start one tile left of and above the track and run one tile past it, so any
            // offset from 0 to 255 still covers the scissor area.
            for (int dx = -STAR_W; dx < trackW + STAR_W; dx += STAR_W) {
                for (int dy = -STAR_H; dy < trackH + STAR_H; dy += STAR_H) {
                    graphics.blit(STAR_TEXTURE, trackX + sx + dx, trackY + sy + dy, 0, 0F, 0F,
                            STAR_W, STAR_H, STAR_W, STAR_H);
                }
            }
            graphics.disableScissor();
            // 液槽左缘一条半透明亮线。
            graphics.fill(trackX, trackY, trackX + 1, trackY + trackH, 0x66E8D9FF);
        }

        // --- 名字：框下方居中，缩放 0.9，带阴影 ---
        if (name != null && !name.isEmpty()) {
            float nameScale = 0.9F;
            graphics.pose().pushPose();
            // 160 is half the displayed width, and the scale is applied after the translate so the
            // name stays centred on that point.
            graphics.pose().translate(left + 160F, top + totalBarH() + 1F, 0F);
            graphics.pose().scale(nameScale, nameScale, 1F);
            graphics.drawString(font, name, -font.width(name) / 2, 0, NAME_COLOR, true);
            graphics.pose().popPose();
        }

        graphics.flush();
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
    }

    private static int totalBarH() {
        return SRC_H / PUV_DIV;
    }

    /**
     * 首次调用时生成并注册星空纹理。失败后不再重试，返回 false。
     */
    private static boolean ensureStars() {
        if (starsReady) {
            return true;
        }
        if (starsFailed) {
            return false;
        }
        try {
            NativeImage img = new NativeImage(STAR_W, STAR_H, false);
            // 不透明深色底，每 16 行略微变亮。
            for (int y = 0; y < STAR_H; y++) {
                // Rows 0–15 get shade 6 and rows 48–63 shade 9; blue is 12 higher, giving a dark
                // blue base.
                int shade = 6 + y / 16;
                for (int x = 0; x < STAR_W; x++) {
                    img.setPixelRGBA(x, y, argb(255, shade, shade + 2, shade + 12));
                }
            }
            // 固定种子散布星点，三种颜色；白色星点右侧附一个淡像素。
            java.util.Random rng = new java.util.Random(240953317L);
            for (int i = 0; i < 430; i++) {
                // Coordinates keep a 2-pixel border, and the companion-pixel test below keeps the
                // extra pixel inside it too.
                int x = 2 + rng.nextInt(STAR_W - 4);
                int y = 2 + rng.nextInt(STAR_H - 4);
                int a = 110 + rng.nextInt(146);
                int r;
                int gg;
                int b;
                int roll = rng.nextInt(3);
                if (roll == 0) { r = 0xFF; gg = 0xFF; b = 0xFF; }
                else if (roll == 1) { r = 0xD0; gg = 0xBE; b = 0xFF; }
                else { r = 0xA8; gg = 0xA8; b = 0xFF; }
                img.setPixelRGBA(x, y, argb(a, r, gg, b));
                // Only white stars, roll 0, get the companion pixel, at one third of their alpha.
                if (roll == 0 && x + 1 < STAR_W - 2) {
                    img.setPixelRGBA(x + 1, y, argb(a / 3, r, gg, b));
                }
            }
            DynamicTexture dyn = new DynamicTexture(img);
            // Nearest filtering without mipmaps keeps single-pixel stars sharp.
            dyn.setFilter(false, false);
            Minecraft.getInstance().getTextureManager().register(STAR_TEXTURE, dyn);
            starsReady = true;
            return true;
        } catch (Throwable ignored) {
            // Any failure, including during registration, turns stars off for the session; the
            // track then shows only its background colour.
            starsFailed = true;
            return false;
        }
    }

    /** 按 NativeImage 所需的 a、b、g、r 顺序从高到低打包为一个 int。 */
    private static int argb(int a, int r, int g, int b) {
        return (a << 24) | (b << 16) | (g << 8) | r;
    }


    /** 以 {@code delta / durationMs} 为步长，把 alpha 线性推向 target。 */
    private static float approach(float alpha, float target, long delta, float durationMs) {
        // Linear step: 210 ms with a 420 ms duration moves 0.5, and the min or max stops it from
        // overshooting the target.
        float step = delta / durationMs;
        return alpha < target ? Math.min(target, alpha + step) : Math.max(target, alpha - step);
    }
}
