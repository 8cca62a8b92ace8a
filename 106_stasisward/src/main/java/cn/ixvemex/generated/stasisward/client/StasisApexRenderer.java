/*
 * Draws the apex effect at a given point: a two-layer spinning crystal model, then a set of
 * textured quads drawn in a rotated frame. These are a back glow, an optional shard ring, a rune
 * circle with optional satellite runes, an eye, and a core glow. render is the entry point. It
 * translates to the apex with a vertical bob and pushes the rotation that every helper's quads
 * rely on. All quads go through flat or emit with the same packed light, and they share the render
 * type from StasisRenderTypes.fx through layer.
 */
package cn.ixvemex.generated.stasisward.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

final class StasisApexRenderer {
    private static final ResourceLocation SIMPLE_RUNE_TEXTURE = new ResourceLocation("stasis_ward", "textures/entity/stasis_simple_rune.png");
    private static final ResourceLocation APEX_RUNE_TEXTURE = new ResourceLocation("stasis_ward", "textures/entity/stasis_mega_rune_b.png");
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("stasis_ward", "textures/entity/stasis_glow.png");
    private static final ResourceLocation SHARD_TEXTURE = new ResourceLocation("stasis_ward", "textures/entity/stasis_shard.png");
    private static final ResourceLocation CRYSTAL_TEXTURE = new ResourceLocation("minecraft", "textures/entity/end_crystal/end_crystal.png");
    private static final ResourceLocation ENDER_EYE_TEXTURE = new ResourceLocation("stasis_ward", "textures/entity/stasis_purple_eye.png");
    /** 原版 Galactic Alphabet 字体（minecraft:alt）。 */
    private static final net.minecraft.resources.ResourceLocation GALACTIC_FONT = new net.minecraft.resources.ResourceLocation("minecraft", "alt");
    /**
     * Used as the x and z parts of a rotation axis; sin 45° squared twice sums to 1, so (SIN_45,
     * 0, SIN_45) is a unit diagonal axis.
     */
    private static final float SIN_45 = (float)Math.sin(Math.PI / 4.0D);
    /** 环绕核心绘制的字形文本（drawApexGlyphs 使用）。 */
    private static final String[] APEX_GLYPHS = {"eye", "void", "bind", "ward", "lock", "seal"};

    /**
     * The outer and inner crystal model parts, supplied by the caller and drawn in
     * drawApexCrystal.
     */
    private final ModelPart crystalGlass;
    private final ModelPart crystalInner;
    private final Font font;

    StasisApexRenderer(ModelPart crystalGlass, ModelPart crystalInner, Font font) {
        this.crystalGlass = crystalGlass;
        this.crystalInner = crystalInner;
        this.font = font;
    }

    /**
     * 以 apex 为中心渲染核心水晶与面向相机的光辉、符文圈和魔眼。
     * dense=true 时额外绘制碎片环与环绕的小符文。
     */
    void render(PoseStack poseStack, MultiBufferSource bufferSource, Vec3 apex, float[] col, float time,
                boolean active, float unit, float crystalScale, float fxScale, boolean dense) {
        Minecraft mc = Minecraft.m_91087_();
        // The rotation applied below is read from f_91063_, so rendering stops while it is null.
        if (mc.f_91063_ == null) {
            return;
        }
        // When both the crystal scale and the effect scale are at or below 0.01, nothing would be
        // visible, so the pose stack is left untouched.
        if (crystalScale <= 0.01f && fxScale <= 0.01f) {
            return;
        }

        // The vertical bob swings within ±0.12 * unit and repeats every 2π / 0.08 ≈ 78.5 time
        // units.
        float bob = Mth.m_14031_(time * 0.08F) * 0.12F * unit;
        poseStack.m_85836_();
        poseStack.m_85837_(apex.f_82479_, apex.f_82480_ + bob, apex.f_82481_);

        // The crystal is drawn before the rotation below is pushed, so its spin stays tied to the
        // translated frame rather than the rotated one.
        if (crystalScale > 0.01f) {
            drawApexCrystal(poseStack, bufferSource, time, unit * crystalScale, active);
        }

        poseStack.m_85836_();
        // This second push holds the rotation on top of the apex translation; the two pops at the
        // end of the method undo both.
        poseStack.m_252781_(mc.f_91063_.m_109153_().m_253121_());

        float ringY = 1.35F * unit;
        float circleR = 1.05F * unit;
        float shardR = 1.28F * unit;

        if (active && fxScale > 0.01F) {
            // Scaling here also scales the ringY, radius and depth offsets passed to the helpers,
            // so the whole effect grows or shrinks as one.
            poseStack.m_85841_(fxScale, fxScale, fxScale);

            // pulse ranges from 0.27 to 0.63, which gives the back glow an alpha between about
            // 0.283 and 0.341.
            float pulse = 0.45F + 0.18F * Mth.m_14031_(time * 0.16F);
            // The large back glow is pushed 0.60 * unit along -z. The other layers sit at -0.30,
            // -0.28, -0.24, -0.18 and -0.05, which keeps them stacked in depth.
            flat(poseStack, bufferSource, GLOW_TEXTURE, col, 0.24F + 0.16F * pulse, 0.0F, ringY, -0.60F * unit, 3.65F * unit, 3.65F * unit);

            if (dense) {
                drawShardRing(poseStack, bufferSource, col, time, unit, shardR, ringY);
            }

            drawApexCircle(poseStack, bufferSource, col, time, unit, circleR, ringY, dense);
            drawApexEye(poseStack, bufferSource, col, time, unit, ringY);

            // 水晶核心光辉。
            flat(poseStack, bufferSource, GLOW_TEXTURE, col, pulse * 0.48F, 0.0F, 0.0F, -0.05F * unit, 1.70F * unit, 1.70F * unit);
        }

        poseStack.m_85849_();
        poseStack.m_85849_();
    }

    private void drawApexCrystal(PoseStack poseStack, MultiBufferSource bufferSource, float time, float unit, boolean active) {
        // The glass and inner parts share one consumer for the crystal texture.
        VertexConsumer consumer = bufferSource.m_6299_(layer(CRYSTAL_TEXTURE));
        float spin = time * 3.0F;
        float scale = 0.72F * unit;
        // An inactive crystal is drawn dimmer: glass at 0.65 instead of 0.85, and inner at 0.8
        // instead of 1.0.
        float glassAlpha = active ? 0.85F : 0.65F;
        float innerAlpha = active ? 1.0F : 0.8F;

        poseStack.m_85836_();
        poseStack.m_85841_(scale, scale, scale);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(spin));
        // Tilts the model by π/3 about the diagonal axis after the spin.
        poseStack.m_252781_(new Quaternionf().setAngleAxis(((float)Math.PI / 3.0F), SIN_45, 0.0F, SIN_45));
        this.crystalGlass.m_104306_(poseStack, consumer, 15728880, OverlayTexture.f_118083_, 0.82F, 0.88F, 0.95F, glassAlpha);
        // The inner part is shrunk to 0.62 of the glass size and gets the tilt and spin again in
        // reverse order, so it turns relative to the glass around it.
        poseStack.m_85841_(0.62F, 0.62F, 0.62F);
        poseStack.m_252781_(new Quaternionf().setAngleAxis(((float)Math.PI / 3.0F), SIN_45, 0.0F, SIN_45));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(spin));
        this.crystalInner.m_104306_(poseStack, consumer, 15728880, OverlayTexture.f_118083_, 0.78F, 0.62F, 1.0F, innerAlpha);
        poseStack.m_85849_();
    }

    private void drawApexEye(PoseStack poseStack, MultiBufferSource bufferSource, float[] col, float time, float unit, float overheadY) {
        // The eye pulse runs from 0.37 to 0.73, and the glow behind it fades with it at 0.72 *
        // pulse.
        float pulse = 0.55F + 0.18F * Mth.m_14031_(time * 0.22F);
        float size = 0.72F * unit;
        poseStack.m_85836_();
        poseStack.m_252880_(0.0F, overheadY, -0.18F * unit);
        // Rocks the eye within ±6 using sin(time * 0.07), rather than turning it continuously.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(time * 0.07F) * 6.0F));
        // The eye uses its own fixed purple rather than the caller's colour.
        float[] purple = new float[]{0.78F, 0.52F, 1.0F};
        // The glow quad is 1.9 times the eye's size and offset 0.02 along z from it.
        flat(poseStack, bufferSource, GLOW_TEXTURE, purple, 0.72F * pulse, 0.0F, 0.0F, 0.02F, size * 1.90F, size * 1.90F);
        flat(poseStack, bufferSource, ENDER_EYE_TEXTURE, purple, 1.0F, 0.0F, 0.0F, 0.0F, size, size);
        poseStack.m_85849_();
    }

    private void drawApexCircle(PoseStack poseStack, MultiBufferSource bufferSource, float[] col, float time, float unit, float radius, float overheadY, boolean dense) {
        poseStack.m_85836_();
        poseStack.m_252880_(0.0F, overheadY, -0.30F * unit);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(time * 1.60F));
        // With unit = 1 the circle radius is 1.05, so the rune quad is 1.05 * 2.05 ≈ 2.15 wide.
        float side = radius * 2.05F;
        flat(poseStack, bufferSource, APEX_RUNE_TEXTURE, col, 0.95F, 0.0F, 0.0F, 0.0F, side, side);
        poseStack.m_85849_();
        // Only the dense mode adds the satellite runes.
        if (!dense) {
            return;
        }
        float[] bright = new float[]{1.0F, 0.91F, 0.68F};
        poseStack.m_85836_();
        poseStack.m_252880_(0.0F, overheadY, -0.28F * unit);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(time * 0.42F));
        int count = 4;
        float orbit = 1.38F * unit;
        float satelliteSide = 0.42F * unit;
        for (int i = 0; i < count; i++) {
            // Four satellites sit at 0, 90, 180 and 270 degrees on an orbit of 1.38 * unit. The
            // whole group turns at time * 0.42.
            float angle = (float)((Math.PI * 2D * i) / count);
            poseStack.m_85836_();
            poseStack.m_252880_(Mth.m_14089_(angle) * orbit, Mth.m_14031_(angle) * orbit, 0.0F);
            // Each satellite counter-spins at -time * 1.80, offset by i * 45 so no two show the
            // same orientation.
            poseStack.m_252781_(Axis.f_252403_.m_252977_(-time * 1.80F + i * 45.0F));
            flat(poseStack, bufferSource, SIMPLE_RUNE_TEXTURE, bright, 0.85F, 0.0F, 0.0F, 0.0F, satelliteSide, satelliteSide);
            poseStack.m_85849_();
        }
        poseStack.m_85849_();
    }

    private void drawShardRing(PoseStack poseStack, MultiBufferSource bufferSource, float[] col, float time, float unit, float radius, float overheadY) {
        int count = 12;
        // One consumer serves all 12 shards, since they share a texture.
        VertexConsumer consumer = bufferSource.m_6299_(layer(SHARD_TEXTURE));
        poseStack.m_85836_();
        poseStack.m_252880_(0.0F, overheadY, -0.24F * unit);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(time * 1.15F));
        for (int i = 0; i < count; i++) {
            // 12 shards are spaced 2π/12 apart, which is 30 degrees.
            float ang = (float)((Math.PI * 2D * i) / count);
            poseStack.m_85836_();
            poseStack.m_252880_(Mth.m_14089_(ang) * radius, Mth.m_14031_(ang) * radius, 0.0F);
            // The radial angle is converted to degrees (57.29… per radian) plus 90. A ±8 sway uses
            // i as a phase offset, so the shards do not sway in unison.
            poseStack.m_252781_(Axis.f_252403_.m_252977_(ang * 57.29577951308232F + 90.0F + Mth.m_14031_(time * 0.08F + i) * 8.0F));
            PoseStack.Pose pose = poseStack.m_85850_();
            Matrix4f matrix = pose.m_252922_();
            Matrix3f normals = pose.m_252943_();
            // Each shard is a 0.18 * unit by 0.52 * unit quad, written directly here instead of
            // through flat.
            float halfWidth = 0.09F * unit;
            float halfHeight = 0.26F * unit;
            emit(consumer, matrix, normals, col, 0.95F, -halfWidth, -halfHeight, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F);
            emit(consumer, matrix, normals, col, 0.95F, -halfWidth, halfHeight, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F);
            emit(consumer, matrix, normals, col, 0.95F, halfWidth, halfHeight, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F);
            emit(consumer, matrix, normals, col, 0.95F, halfWidth, -halfHeight, 0.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F);
            poseStack.m_85849_();
        }
        poseStack.m_85849_();
    }

    private void drawApexGlyphs(PoseStack poseStack, MultiBufferSource bufferSource, float[] col, float time, float unit) {
        int argb = packColor(col, 0.95F);
        // Applies the GALACTIC_FONT font to an empty base style.
        Style style = Style.f_131099_.m_131150_(GALACTIC_FONT);
        float radius = 1.48F * unit;
        float glyphY = 1.35F * unit;
        for (int i = 0; i < APEX_GLYPHS.length; i++) {
            // Six glyphs are spaced 60 degrees apart and all drift together at 0.035 radians per
            // time unit.
            float ang = time * 0.035F + (float)((Math.PI * 2D * i) / APEX_GLYPHS.length);
            poseStack.m_85836_();
            poseStack.m_252880_(Mth.m_14089_(ang) * radius, Mth.m_14031_(ang) * radius + glyphY, 0.06F * unit);
            // Negative x and y scales flip font space for drawing in the world. The 0.026
            // magnitude sets the glyph size relative to unit.
            poseStack.m_85841_(-0.026F * unit, -0.026F * unit, 0.026F * unit);
            Component text = Component.m_237113_(APEX_GLYPHS[i]).m_130948_(style);
            float width = this.font.m_92852_(text);
            // Shifting left by half the measured width centres each word on its orbit point.
            this.font.m_272077_(text, -width * 0.5F, 0.0F, argb, false, poseStack.m_85850_().m_252922_(), bufferSource, Font.DisplayMode.SEE_THROUGH, 0, 15728880);
            poseStack.m_85849_();
        }
    }

    /**
     * Builds one quad centred on (x, y, z) in the current pose, with UVs covering the whole
     * texture and a +z normal. The extra push keeps the offset from leaking into the caller's
     * pose.
     */
    private static void flat(PoseStack poseStack, MultiBufferSource bufferSource, ResourceLocation texture, float[] col, float alpha, float x, float y, float z, float width, float height) {
        VertexConsumer consumer = bufferSource.m_6299_(layer(texture));
        poseStack.m_85836_();
        poseStack.m_252880_(x, y, z);
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normals = pose.m_252943_();
        float halfWidth = width * 0.5F;
        float halfHeight = height * 0.5F;
        emit(consumer, matrix, normals, col, alpha, -halfWidth, halfHeight, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F);
        emit(consumer, matrix, normals, col, alpha, -halfWidth, -halfHeight, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F);
        emit(consumer, matrix, normals, col, alpha, halfWidth, -halfHeight, 0.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F);
        emit(consumer, matrix, normals, col, alpha, halfWidth, halfHeight, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F);
        poseStack.m_85849_();
    }

    private static RenderType layer(ResourceLocation texture) {
        return StasisRenderTypes.fx(texture);
    }

    private static void emit(VertexConsumer consumer, Matrix4f matrix, Matrix3f normals, float[] col, float alpha, float x, float y, float z, float u, float v, float nx, float ny, float nz) {
        // Alpha is clamped to 0..1 here, so callers can pass pulse-derived values without range
        // checks; colour channels go through unclamped.
        consumer.m_252986_(matrix, x, y, z).m_85950_(col[0], col[1], col[2], Mth.m_14036_(alpha, 0.0F, 1.0F)).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(normals, nx, ny, nz).m_5752_();
    }

    private static int packColor(float[] col, float alpha) {
        // Each channel is clamped, then scaled to 0..255 and truncated. For example, col {0.78,
        // 0.55, 1.0} with alpha 0.95 gives a = 242, r = 198, g = 140 and b = 255, packed as ARGB.
        int a = (int)(Mth.m_14036_(alpha, 0.0F, 1.0F) * 255.0F);
        int r = (int)(Mth.m_14036_(col[0], 0.0F, 1.0F) * 255.0F);
        int g = (int)(Mth.m_14036_(col[1], 0.0F, 1.0F) * 255.0F);
        int b = (int)(Mth.m_14036_(col[2], 0.0F, 1.0F) * 255.0F);
        return a << 24 | r << 16 | g << 8 | b;
    }
}
