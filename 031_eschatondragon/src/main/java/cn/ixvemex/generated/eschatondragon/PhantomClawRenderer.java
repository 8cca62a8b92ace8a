/*
 * Draws the slash overlay entity as three side-by-side tilted marks, each drawn as three stacked
 * layers (wide glow, core, thin hot centre). render works out a shared progress and fade from the
 * entity's age. It then calls emitLine once for each layer of each mark. emitLine cuts a mark into
 * ribbon segments and sends them through quad and put as double-sided vertices.
 */
package cn.ixvemex.generated.eschatondragon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Renders the Phantom Claw slash as three tilted glowing marks that draw in
 * and then fade out over the entity's short lifetime.
 */
public final class PhantomClawRenderer extends EntityRenderer<PhantomClawSlashEntity> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "eschaton_dragon", "textures/entity/black_hole.png");
    private static final int MARKS = 3;
    private static final int SEGMENTS = 10;
    /** Tilt of the marks in their plane. */
    private static final float SLASH_TILT_DEG = 30.0F;
    /** Sideways spacing between the three marks, scaled by the entity scale. */
    private static final float MARK_SPACING = 0.19F;
    private static final float MARK_LENGTH = 1.34F;
    private static final float MARK_HALF_WIDTH = 0.026F;

    private static final float GLOW_R = 0.58F;
    private static final float GLOW_G = 0.28F;
    private static final float GLOW_B = 1.0F;
    private static final float CORE_R = 0.86F;
    private static final float CORE_G = 0.58F;
    private static final float CORE_B = 1.0F;
    private static final float HOT_R = 1.0F;
    private static final float HOT_G = 0.95F;
    private static final float HOT_B = 1.0F;

    private static final float CUT_FRACTION = 0.4F;

    public PhantomClawRenderer(EntityRendererProvider.Context context) {
        super(context);
        // No shadow, since the entity is purely a light effect.
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(PhantomClawSlashEntity entity, float yaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        // Skip unless the Phantom Claw effect is set to fancy.
        if (!EschatonRenderSettings.isFancy(EschatonRenderSettings.Effect.PHANTOM_CLAW)) {
            return;
        }
        // Fractional age gives smooth animation between server ticks; 8 ticks matches the entity's
        // own lifetime.
        float age = entity.tickCount + partialTick;
        float shownTicks = 8.0F;
        float progress = Mth.clamp(age / shownTicks, 0.0F, 1.0F);

        // Reaches full brightness at progress 0.08, about 0.64 ticks in.
        float fadeIn = Mth.clamp(progress / 0.08F, 0.0F, 1.0F);
        // Fade-out starts at progress 0.45; at 0.725 the smoothstep gives 0.5, so the overlay is
        // half as bright, and it reaches zero at progress 1.
        float fadeOut = 1.0F - smoothstep(0.45F, 1.0F, progress);
        float overlayFade = fadeIn * fadeOut;
        // Below this the marks would be invisible, so no geometry is sent.
        if (overlayFade <= 0.002F) return;

        float scale = entity.getScale();
        // A seed built from the UUID stays fixed for each entity, so its random length and width
        // jitter does not flicker from frame to frame.
        long seed = entity.getUUID().getMostSignificantBits()
                ^ entity.getUUID().getLeastSignificantBits();
        float tilt = (float) Math.toRadians(SLASH_TILT_DEG);

        poseStack.pushPose();
        // Yaw is negated so the plane turns to the facing that spawnClawSlash gave the entity.
        poseStack.mulPose(Axis.YP.rotationDegrees(-yaw));
        Matrix4f matrix = poseStack.last().pose();
        // Two-sided additive geometry: no culling flicker from either side.
        VertexConsumer vc = buffers.getBuffer(RenderType.lightning());

        for (int mark = 0; mark < MARKS; mark++) {
            // Separate salts give each mark and property its own hash value.
            int salt = mark * 5;
            // Marks 0, 1 and 2 sit at -0.19, 0 and +0.19 times scale, so mark 1 is centred.
            float side = (mark - 1.0F) * MARK_SPACING * scale;
            // The middle mark is full length and the outer ones are 0.72 of it. Each is then
            // scaled by 0.95 to 1.05 from the hash.
            float markLen = MARK_LENGTH * scale
                    * (mark == 1 ? 1.0F : 0.72F)
                    * (0.95F + hash01(seed, salt) * 0.10F);
            float width = MARK_HALF_WIDTH * scale
                    * (0.90F + hash01(seed, salt + 1) * 0.20F);
            // Outer marks stay a breath behind the middle one.
            float stagger = Math.abs(mark - 1) * 0.05F;
            // Each mark takes 0.4 of the progress to draw fully: the middle one is done at
            // progress 0.4 and the outer ones at 0.45.
            float markProgress = Mth.clamp((progress - stagger) / CUT_FRACTION, 0.0F, 1.0F);
            if (markProgress <= 0.0F) continue;

            // The glow layer goes first and widest (1.7x), so the core and hot layers land on top
            // of it under additive blending.
            emitLine(vc, matrix, side, tilt, markLen, width * 1.7F,
                    GLOW_R, GLOW_G, GLOW_B, 0.90F, overlayFade, markProgress);
            emitLine(vc, matrix, side, tilt, markLen, width,
                    CORE_R, CORE_G, CORE_B, 1.0F, overlayFade, markProgress);
            emitLine(vc, matrix, side, tilt, markLen, width * 0.45F,
                    HOT_R, HOT_G, HOT_B, 1.0F, overlayFade, markProgress);
        }

        poseStack.popPose();
    }

    /**
     * Emits one mark (revealed head-to-tail over {@code progress}) as a chain
     * of alpha-gradient ribbons in the XY plane. The line runs along Y (full
     * length {@code len}), offset sideways by {@code side}, and is rotated by
     * {@code tilt}.
     */
    private static void emitLine(VertexConsumer vc, Matrix4f m, float side, float tilt,
                                 float len, float width, float r, float g, float b,
                                 float intensity, float overlayFade, float progress) {
        // The loop applies a plain 2D rotation by tilt to the point (side, along).
        float ct = (float) Math.cos(tilt);
        float st = (float) Math.sin(tilt);
        float du = 1.0F / SEGMENTS;

        // Each segment covers a tenth of the length; the loop stops at the first segment past
        // progress, and the last drawn one is cut short at progress.
        for (int s = 0; s < SEGMENTS; s++) {
            float u0 = s * du;
            if (u0 >= progress) break;
            float u1 = Math.min(progress, u0 + du);

            // u=0 maps to +len/2 and u=1 to -len/2, so the mark is drawn from one end to the
            // other.
            float along0 = (0.5F - u0) * len;
            float along1 = (0.5F - u1) * len;
            float x0 = side * ct - along0 * st;
            float y0 = side * st + along0 * ct;
            float x1 = side * ct - along1 * st;
            float y1 = side * st + along1 * ct;

            // Ribbon normal: the in-plane perpendicular of the tilted line.
            float dx = x1 - x0;
            float dy = y1 - y0;
            float segLen = (float) Math.sqrt(dx * dx + dy * dy);
            // Skips segments too short to give a direction, which would divide by near zero.
            if (segLen < 0.0001F) continue;
            // Unit perpendicular to the segment, used to push the ribbon edges out sideways.
            float px = -dy / segLen;
            float py = dx / segLen;

            // Width follows the taper, so each mark is pointed at both ends.
            float wA = width * taper(u0);
            float wB = width * taper(u1);
            float aA = clamp01(alphaAt(u0, progress) * intensity * overlayFade);
            float aB = clamp01(alphaAt(u1, progress) * intensity * overlayFade);

            // Opaque along the centre line, fading to zero at both edges.
            quad(vc, m, r, g, b,
                    x0 - px * wA, y0 - py * wA, 0.0F,
                    x0, y0, aA,
                    x1, y1, aB,
                    x1 - px * wB, y1 - py * wB, 0.0F);
            // The second half-ribbon mirrors the first on the other side of the centre line.
            quad(vc, m, r, g, b,
                    x0, y0, aA,
                    x0 + px * wA, y0 + py * wA, 0.0F,
                    x1 + px * wB, y1 + py * wB, 0.0F,
                    x1, y1, aB);
        }
    }

    /**
     * Sends the four corners in order and then in reverse, giving 8 vertices for each call.
     */
    private static void quad(VertexConsumer vc, Matrix4f m, float r, float g, float b,
                             float x0, float y0, float a0,
                             float x1, float y1, float a1,
                             float x2, float y2, float a2,
                             float x3, float y3, float a3) {
        put(vc, m, r, g, b, x0, y0, a0);
        put(vc, m, r, g, b, x1, y1, a1);
        put(vc, m, r, g, b, x2, y2, a2);
        put(vc, m, r, g, b, x3, y3, a3);
        // Same quad with reversed winding so it shows from both sides.
        put(vc, m, r, g, b, x3, y3, a3);
        put(vc, m, r, g, b, x2, y2, a2);
        put(vc, m, r, g, b, x1, y1, a1);
        put(vc, m, r, g, b, x0, y0, a0);
    }

    private static void put(VertexConsumer vc, Matrix4f m, float r, float g, float b,
                            float x, float y, float a) {
        // All geometry lies in z=0; each alpha is clamped again here as a safeguard.
        vc.addVertex(m, x, y, 0.0F).setColor(r, g, b, clamp01(a));
    }

    private static float taper(float u) {
        // sin(u*pi) is 0 at both ends and 1 at u=0.5; the 0.6 power makes the middle fuller, so
        // u=0.1 gives about 0.49 instead of 0.31.
        return (float) Math.pow(Math.sin(u * Math.PI), 0.6D);
    }

    /** Tapered body plus a bright spot at the reveal head. */
    private static float alphaAt(float u, float progress) {
        float base = taper(u);
        // The head glow is 1 at the reveal point and falls to 0 within 0.2 of it. With progress
        // 0.1, u=0 gets 0.5*0.8=0.4 alpha even though its taper is 0.
        float head = Mth.clamp(1.0F - Math.abs(u - progress) * 5.0F, 0.0F, 1.0F);
        return Math.min(1.0F, base + head * 0.8F);
    }

    private static float clamp01(float value) {
        return Mth.clamp(value, 0.0F, 1.0F);
    }

    private static float smoothstep(float edge0, float edge1, float x) {
        // Callers must pass distinct edges, or the division is by zero.
        float t = Mth.clamp((x - edge0) / (edge1 - edge0), 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    private static float hash01(long seed, int salt) {
        // Mixes seed and salt with multiply and xor-shift steps into a well-spread 64-bit value.
        long value = seed + salt * -7046029254386353131L;
        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        value ^= value >>> 31;
        // The top 53 bits are scaled by 2^-53 into the range 0 to 1.
        return (value >>> 11) * 0x1.0p-53F;
    }

    @Override
    public ResourceLocation getTextureLocation(PhantomClawSlashEntity entity) {
        return TEXTURE;
    }
}
