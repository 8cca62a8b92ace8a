/*
 * Draws the field's visuals on the client from synced phase plus partialTicks. A line lattice
 * brightens from WIREFRAME_START up to windup and vanishes at unfold, and camera-facing subtitles
 * float around the field. Subtitles come from a fixed number of slots whose cycles are staggered
 * across an 80-tick period. Each slot's position and starting hue come from a RandomSource seeded
 * by the entity UUID, the period index and the slot, so every frame within a period computes the
 * same layout. Each subtitle is drawn twice: first a see-through ghost, then a normal pass.
 */
package cn.ixvemex.generated.eschatondragon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * 领域客户端渲染——实体本身没有模型，全部表现靠这里：
 *
 * <ul>
 *   <li><b>场域线框点阵</b>（读条末段）——领域内每 {@value #LATTICE_STEP} 格一层的三维网格线，
 *       强度随读条进度升高，展开后消失。</li>
 *   <li><b>符文字幕</b>（周期浮现）——永远面向玩家；100% 展开后切换为逐字符彩虹着色的字幕。</li>
 * </ul>
 *
 * 仅在 {@code RE_GENESIS} 特效设为华丽档时渲染。
 */
public final class ReGenesisFieldRenderer extends EntityRenderer<ReGenesisFieldEntity> {

    /** 线框起始读条进度——与 {@link ReGenesisFieldEntity} 粒子逻辑取值一致。 */
    private static final int WIREFRAME_START = 133;
    /** 领域半径（格）。 */
    private static final double DOMAIN_HALF = ReGenesisFieldEntity.DOMAIN_HALF;
    /** 线框网格步长（格）。 */
    private static final int LATTICE_STEP = 16;

    /** 字幕浮现周期（tick）。 */
    private static final int APPEAR_PERIOD = 80;
    /** 读条阶段字幕槽位数。 */
    private static final int WINDUP_SUBTITLE_SLOTS = 6;
    /** 展开后字幕槽位数。 */
    private static final int ACTIVE_SUBTITLE_SLOTS = 8;
    /** 字幕散布半径（格）。 */
    private static final double SUBTITLE_MIN_RADIUS = 8;
    /**
     * Subtitles sit between 8 and 20 blocks from the centre horizontally.
     */
    private static final double SUBTITLE_MAX_RADIUS = 20;
    /** 字幕垂直散布区间（相对阵位）。 */
    private static final double SUBTITLE_MIN_HEIGHT = -3;
    /**
     * Lift ranges from 3 below to 8 above the entity's position.
     */
    private static final double SUBTITLE_MAX_HEIGHT = 8;

    private static final ResourceLocation END_SKY =
            ResourceLocation.withDefaultNamespace("textures/environment/end_sky.png");
    /** 字幕缩放系数——按散布半径线性放大，保持视角大小近似一致。 */
    private static final float TEXT_ANGULAR_SCALE = 0.006f;
    /**
     * The top byte (0xB3 = 179) is the ghost's alpha at full subtitle opacity; drawBillboard
     * scales it by the subtitle's alpha.
     */
    private static final int SUBTITLE_GHOST_COLOR = 0xB3FFFFFF;
    /** 读条阶段字幕颜色（浅蓝）。 */
    private static final int WINDUP_SUBTITLE_RGB = 0x00CFE9FF;
    /** 100% 展开后的彩虹字幕——逐字符的 hue 步进。 */
    private static final float RAINBOW_HUE_STEP = 0.13f;

    /** 读条阶段字幕。 */
    private static final String[] WINDUP_LINES = {
            "eschaton_dragon.re_genesis.subtitle.windup.1",
            "eschaton_dragon.re_genesis.subtitle.windup.2",
            "eschaton_dragon.re_genesis.subtitle.windup.3",
            "eschaton_dragon.re_genesis.subtitle.windup.4",
            "eschaton_dragon.re_genesis.subtitle.windup.5",
            "eschaton_dragon.re_genesis.subtitle.windup.6",
            "eschaton_dragon.re_genesis.subtitle.windup.7",
            "eschaton_dragon.re_genesis.subtitle.windup.8",
    };
    /** 100% 展开后字幕——彩虹渲染。 */
    private static final String[] ACTIVE_LINES = {
            "eschaton_dragon.re_genesis.subtitle.active.1",
            "eschaton_dragon.re_genesis.subtitle.active.2",
            "eschaton_dragon.re_genesis.subtitle.active.3",
            "eschaton_dragon.re_genesis.subtitle.active.4",
            "eschaton_dragon.re_genesis.subtitle.active.5",
            "eschaton_dragon.re_genesis.subtitle.active.6",
            "eschaton_dragon.re_genesis.subtitle.active.7",
    };

    public ReGenesisFieldRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A zero radius draws no shadow under the modelless entity.
        this.shadowRadius = 0;
    }

    @Override
    public void render(ReGenesisFieldEntity entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        if (!EschatonRenderSettings.isFancy(EschatonRenderSettings.Effect.RE_GENESIS)) {
            return;
        }
        // Because partialTicks is below 1, phase + partialTicks >= windup matches
        // entity.isUnfolded exactly.
        float phase = entity.getPhase() + partialTicks;
        int windup = entity.getWindup();
        boolean unfolded = phase >= windup;

        // 线框强度：WIREFRAME_START 起缓升，100% 瞬间降为 0。
        float wireframe = unfolded
                ? 0f
                : Mth.clamp((phase - WIREFRAME_START) / Math.max(1f, windup - WIREFRAME_START), 0f, 1f);

        poseStack.pushPose();

        // 场域线框点阵（读条末段）
        if (wireframe > 0.001f) {
            // Skips the lattice entirely while it would be invisible.
            renderLattice(poseStack, bufferSource, wireframe);
        }

        // 周期浮现的字幕：seed(UUID, 周期索引, 槽位) 决定位置；100% 瞬间切换为彩虹字幕。
        renderGlyphs(entity, poseStack, bufferSource, phase, unfolded);

        // Restores the pose pushed above; drawBillboard pushes and pops its own.
        poseStack.popPose();
    }

    /** 场域三维网格线——三个轴向各一组平行线。 */
    private static void renderLattice(PoseStack poseStack, MultiBufferSource bufferSource, float wireframe) {
        // The lines render type needs a normal per vertex, which addLine fills with the line
        // direction.
        VertexConsumer buffer = bufferSource.getBuffer(RenderType.lines());
        Matrix4f mat = poseStack.last().pose();
        // Grid 4 with step 16 gives nine offsets, -64 to 64, matching DOMAIN_HALF; coordinates are
        // relative to the entity's render origin.
        int grid = 4;
        float half = (float) DOMAIN_HALF;
        // Alpha tops out at 110 of 255 when wireframe reaches 1.
        int alpha = (int) (Mth.clamp(wireframe, 0f, 1f) * 110f);
        for (int i = -grid; i <= grid; i++) {
            float layer = i * (float) LATTICE_STEP;
            for (int s = -grid; s <= grid; s++) {
                float t = s * (float) LATTICE_STEP;
                // Each call spans the full 128-block width along one axis, with the other two
                // coordinates fixed at layer and t.
                addLine(buffer, mat, layer, -half, t, layer, half, t, alpha);
                addLine(buffer, mat, layer, t, -half, layer, t, half, alpha);
                addLine(buffer, mat, -half, layer, t, half, layer, t, alpha);
                addLine(buffer, mat, t, layer, -half, t, layer, half, alpha);
                addLine(buffer, mat, -half, t, layer, half, t, layer, alpha);
                addLine(buffer, mat, t, -half, layer, t, half, layer, alpha);
            }
        }
    }

    private static void addLine(VertexConsumer buffer, Matrix4f mat, float x1, float y1, float z1,
                                float x2, float y2, float z2, int alpha) {
        float dx = x2 - x1, dy = y2 - y1, dz = z2 - z1;
        float len = Mth.sqrt(dx * dx + dy * dy + dz * dz);
        // A zero-length line gets a zero normal instead of dividing by zero.
        float inv = len > 0f ? 1f / len : 0f;
        dx *= inv;
        dy *= inv;
        dz *= inv;
        // Fixed pale green; only alpha varies with progress.
        buffer.addVertex(mat, x1, y1, z1).setColor(150, 255, 200, alpha).setNormal(dx, dy, dz);
        buffer.addVertex(mat, x2, y2, z2).setColor(150, 255, 200, alpha).setNormal(dx, dy, dz);
    }

    private static void renderGlyphs(ReGenesisFieldEntity entity, PoseStack poseStack,
                                     MultiBufferSource bufferSource, float phase, boolean unfolded) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        if (font == null) return;
        // The UUID is part of the seed, so each field gets its own layout.
        long uuidBits = entity.getUUID().getLeastSignificantBits();

        // The slot count switches from 6 to 8 at the unfold frame.
        int slots = unfolded ? ACTIVE_SUBTITLE_SLOTS : WINDUP_SUBTITLE_SLOTS;
        for (int i = 0; i < slots; i++) {
            // Example: with 6 slots, slot 2 is offset 80 × 2 / 6 ≈ 26.67, so at phase 10 its age
            // is 36.67 / 80 ≈ 0.46 and fade returns 1.
            float age = cycle(phase, i, slots);
            float a = fade(age);
            // Nearly invisible slots are skipped, saving text layout.
            if (a <= 0.02f) continue;

            // 哈希种子按周期索引给——每个浮现周期换一次位置。
            int keyPeriod = (int) ((phase + stagger(i, slots)) / APPEAR_PERIOD);

            // The period index uses the same stagger as cycle, so it changes exactly when the
            // slot's age wraps to 0 and alpha is 0. Example: slot 0 goes from period 0 at phase
            // 79.9 to period 1 at 80. The jump to a new position is therefore never visible.
            RandomSource fr = RandomSource.create(seed(uuidBits, keyPeriod, i));
            // 方位、半径、高度均由种子随机决定。
            double ang = fr.nextDouble() * Math.PI * 2.0;
            // The draw order is fixed: angle, radius, lift, then rainbowText's nextFloat;
            // reordering changes every layout.
            double radius = SUBTITLE_MIN_RADIUS + fr.nextDouble() * (SUBTITLE_MAX_RADIUS - SUBTITLE_MIN_RADIUS);
            double lift = SUBTITLE_MIN_HEIGHT + fr.nextDouble() * (SUBTITLE_MAX_HEIGHT - SUBTITLE_MIN_HEIGHT);

            Component text;
            int baseRgb;
            if (unfolded) {
                // 100% 展开：每个字符按序 hue 推进。
                text = rainbowText(lineAt(i, true), fr);
                // The per-character styles carry the colours; this white base supplies only the
                // alpha.
                baseRgb = 0x00FFFFFF;
            } else {
                text = Component.translatable(lineAt(i, false));
                baseRgb = WINDUP_SUBTITLE_RGB;
            }
            // Scale grows with distance: radius 8 gives 0.048 and radius 20 gives 0.12.
            drawBillboard(poseStack, bufferSource, font, text,
                    Math.cos(ang) * radius, lift, Math.sin(ang) * radius,
                    (float) (radius * TEXT_ANGULAR_SCALE), withAlpha(baseRgb, a));
        }
    }

    /** 彩虹字幕：字幕文本逐字符按色相推进，起始色相随机。 */
    private static Component rainbowText(String translationKey, RandomSource fr) {
        // The key is resolved to plain text first so each UTF-16 char can get its own style.
        String plain = Component.translatable(translationKey).getString();
        float hueMin = fr.nextFloat();
        MutableComponent composed = Component.empty();
        for (int i = 0; i < plain.length(); i++) {
            // Example: with hueMin 0.9, the second char gets (0.9 + 0.13) % 1 = 0.03, wrapping
            // back to red.
            float hue = (hueMin + i * RAINBOW_HUE_STEP) % 1f;
            int rgb = Mth.hsvToRgb(hue, 0.55f, 1f);
            composed.append(Component.literal(String.valueOf(plain.charAt(i)))
                    .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(rgb))));
        }
        return composed;
    }

    /** 显形周期：字幕周期相位（0~1）。*/
    private static float cycle(float phase, int slot, int slots) {
        // Slots are spread evenly over the period; with 8 slots they start 10 ticks apart.
        float phaseOffset = slots <= 1 ? 0 : slot * (float) APPEAR_PERIOD / slots;
        return ((phase + phaseOffset) % APPEAR_PERIOD) / APPEAR_PERIOD;
    }

    /** 轮流显形：槽位相位错开量（与 cycle 同一 phaseOffset）。*/
    private static float stagger(int slot, int slots) {
        // Must stay equal to the offset in cycle, or position changes would fall inside a visible
        // stretch.
        return slots <= 1 ? 0 : slot * (float) APPEAR_PERIOD / slots;
    }

    /**
     * 显形淡入停顿淡出——周期内三段式：显形→停顿→淡去。
     *
     * @param age 周期相位（0~1）
     * @return alpha（0~1）
     */
    private static float fade(float age) {
        // Example: age 0.075 gives alpha 0.5 while fading in, and age 0.875 gives 0.5 while fading
        // out.
        if (age < 0.15f) return age / 0.15f;     // 0-15%：显形（淡入）
        if (age > 0.75f) return (1f - age) / 0.25f; // 75-100%：淡去（淡出）
        return 1f;                                // 15-75%：停顿
    }

    /** 给字幕底色盖 alpha：0x00RRGGBB -> 0xAARRGGBB。*/
    private static int withAlpha(int rgb, float a) {
        int alpha = (int) (Mth.clamp(a, 0f, 1f) * 255);
        // Example: a = 0.5 gives alpha 127 (0x7F) in the top byte.
        return (alpha << 24) | (rgb & 0x00FFFFFF);
    }

    private static String lineAt(int index, boolean unfolded) {
        String[] bank = unfolded ? ACTIVE_LINES : WINDUP_LINES;
        return bank[Math.floorMod(index, bank.length)];
    }

    /**
     * A pure xor-shift-multiply mix, so neighbouring periods or slots give unrelated seeds while
     * the same inputs always give the same seed.
     */
    private static long seed(long uuidBits, int period, int slot) {
        long value = uuidBits;
        value ^= period * -7046029254386353131L;
        value ^= slot * -4658895280553007687L;
        value ^= value >>> 31;
        value *= -7723592293110705685L;
        value ^= value >>> 29;
        return value;
    }

    /** 朝向镜头的 billboard 字幕：先画一层透视虚影，再画正常层。 */
    private static void drawBillboard(PoseStack poseStack, MultiBufferSource bufferSource, Font font,
                                      Component text, double wx, double wy, double wz, float scale, int color) {
        poseStack.pushPose();
        poseStack.translate(wx, wy, wz);
        // The camera rotation turns the text toward the viewer; the negative Y scale flips it,
        // because font coordinates grow downward.
        poseStack.mulPose(entityRenderDispatcherCameraRotation());
        poseStack.scale(scale, -scale, scale);
        Matrix4f mat = poseStack.last().pose();
        // Offsetting by half the width centres the text on its anchor point.
        float halfW = font.width(text) / 2f;
        // A see-through pass drawn first lets the text show through terrain, then a normal pass
        // with the real color is drawn on top.
        // Font treats alpha below 4 as opaque, so the scaled ghost alpha stays at 4 or above.
        int ghostAlpha = Math.max(4, ((SUBTITLE_GHOST_COLOR >>> 24) * (color >>> 24)) / 255);
        // Example: subtitle alpha 128 gives a ghost alpha of 179 × 128 / 255 = 89.
        int ghostColor = (ghostAlpha << 24) | (SUBTITLE_GHOST_COLOR & 0x00FFFFFF);
        font.drawInBatch(text, -halfW, 0, ghostColor, false, mat, bufferSource,
                Font.DisplayMode.SEE_THROUGH, 0, LightTexture.FULL_BRIGHT);
        // The normal pass comes after the ghost so it covers it wherever the text is in direct
        // view; both use full brightness.
        font.drawInBatch(text, -halfW, 0, color, false, mat, bufferSource,
                Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
        poseStack.popPose();
    }

    private static org.joml.Quaternionf entityRenderDispatcherCameraRotation() {
        // The main camera's rotation, so the billboard follows the player's view.
        return Minecraft.getInstance().gameRenderer.getMainCamera().rotation();
    }

    @Override
    public ResourceLocation getTextureLocation(ReGenesisFieldEntity entity) {
        return END_SKY;
    }
}
