/*
 * Draws a pair of thin extruded wings behind a living entity, shaping their edge walls from the
 * alpha channel of the wing texture. render loads two cut-out masks once into static fields and
 * attaches to the humanoid model's part when there is one. It then computes one shared flap angle
 * and calls renderWing for each side. renderWing emits a textured front and back quad, then calls
 * renderSilhouetteSides. That method walks the mask and adds thin wall quads wherever an opaque
 * pixel borders a transparent or out-of-range one. Every quad goes through vertex, which applies
 * the current pose and normal matrices.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class DemonWingsRender {

    /**
     * Wing extent in model units: each wing spans 1.25 sideways from the centre line, and
     * vertically from -0.8125 to 1.0625, a height of 1.875.
     */
    private static final float WING_WIDTH = 1.25F;
    private static final float WING_TOP = -0.8125F;
    private static final float WING_BOTTOM = 34.0F / 32.0F;
    private static final float BACK_OFFSET = 7.2F / 32.0F;
    /**
     * Front and back faces sit at plus and minus this value, so each wing is 0.055 thick.
     */
    private static final float HALF_DEPTH = 0.0275F;
    private static final int TEXTURE_WIDTH = 1024;
    private static final int TEXTURE_HEIGHT = 512;
    /**
     * Each mask covers 160 by 240 texels from row 0, which gives square pixels: 1.25/160 and
     * 1.875/240 both equal 0.0078125.
     */
    private static final int MASK_WIDTH = 160;
    private static final int MASK_HEIGHT = 240;
    private static final int RIGHT_TEXTURE_X = 0;
    private static final int LEFT_TEXTURE_X = 320;
    /**
     * A texel counts as opaque only when its alpha is above 32 out of 255.
     */
    private static final int ALPHA_THRESHOLD = 32;
    private static final float REST_ANGLE = 0.035F;
    /**
     * Radians per tick of age; one full flap takes about 2π/0.1733 ≈ 36 ticks and swings up to
     * ±0.65 radians.
     */
    private static final float FLAP_SPEED = 0.17333333F;
    private static final float FLAP_AMPLITUDE = 0.65F;

    /**
     * Filled lazily by ensureMasksLoaded on the first render and kept for the life of the class.
     */
    private static WingMask rightMask;
    private static WingMask leftMask;

    private DemonWingsRender() {
    }

    /**
     * One push covers both wings and is popped at the end, so the part attachment and back offset
     * are shared without leaking transforms to the caller.
     */
    public static void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight, LivingEntity entity, EntityModel<?> parentModel, ItemStack stack, float ageInTicks) {
        ensureMasksLoaded();

        poseStack.m_85836_();

        // Only humanoid parent models get the part transform; with other models the wings start
        // from the caller's current pose.
        if (parentModel instanceof HumanoidModel<?> humanoidModel) {
            humanoidModel.f_102810_.m_104299_(poseStack);
        }

        poseStack.m_252880_(0.0F, 0.0F, BACK_OFFSET);

        VertexConsumer consumer = ItemRenderer.m_115184_(
                buffers,
                RenderType.m_110458_(DemonWingsLayer.TEXTURE),
                false,
                stack.m_41790_()
        );

        // Flap is non-zero only while entity.m_21255_() is true; the left wing gets +flap and the
        // right -flap, so they mirror each other, e.g. at ageInTicks 9 the angle is sin(1.56)·0.65
        // ≈ 0.65.
        float flap = entity.m_21255_() ? Mth.m_14031_(ageInTicks * FLAP_SPEED) * FLAP_AMPLITUDE : 0.0F;
        renderWing(poseStack, consumer, packedLight, true, REST_ANGLE, flap, leftMask);
        renderWing(poseStack, consumer, packedLight, false, -REST_ANGLE, -flap, rightMask);

        poseStack.m_85849_();
    }

    /**
     * The rest rotation is applied before the flap inside the wing's own push, so the flap turns
     * the already tilted wing; the inner edge lies at x = 0 and the outer edge at ±1.25.
     */
    private static void renderWing(
            PoseStack poseStack,
            VertexConsumer consumer,
            int packedLight,
            boolean leftWing,
            float restZ,
            float flapAngle,
            WingMask mask
    ) {
        poseStack.m_85836_();
        // Moves each wing 0.02 outward so the inner edges of the two wings do not overlap.
        poseStack.m_252880_(leftWing ? 0.02F : -0.02F, 0.0F, 0.0F);
        poseStack.m_252781_(Axis.f_252403_.m_252961_(restZ));
        poseStack.m_252781_(Axis.f_252436_.m_252961_(flapAngle));

        float x0 = leftWing ? 0.0F : -WING_WIDTH;
        float x1 = leftWing ? WING_WIDTH : 0.0F;

        // UVs point at the full original texture, not a local crop.
        float u0 = mask.textureX / (float) TEXTURE_WIDTH;
        // For the left mask u runs from 0.3125 to 0.46875, and v runs from 0 to 240/512 = 0.46875.
        float u1 = (mask.textureX + MASK_WIDTH) / (float) TEXTURE_WIDTH;
        float v0 = 0.0F;
        float v1 = MASK_HEIGHT / (float) TEXTURE_HEIGHT;

        PoseStack.Pose pose = poseStack.m_85850_();
        // Both faces map x0 to u1 and x1 to u0, so mask column 0 lands at x1; the back face lists
        // x in reverse and flips the normal, so it winds the other way but shows the same image.
        face(pose, consumer, packedLight, x0, x1, WING_TOP, WING_BOTTOM, HALF_DEPTH, u1, u0, v0, v1, 1.0F);
        face(pose, consumer, packedLight, x1, x0, WING_TOP, WING_BOTTOM, -HALF_DEPTH, u0, u1, v0, v1, -1.0F);
        renderSilhouetteSides(pose, consumer, packedLight, x0, x1, mask);

        poseStack.m_85849_();
    }

    /**
     * Merges neighbouring edge pixels into runs, so a straight edge becomes one quad instead of
     * one per pixel; each wall samples one texel, the first pixel of its run, at all four corners.
     */
    private static void renderSilhouetteSides(PoseStack.Pose pose, VertexConsumer consumer, int packedLight, float x0, float x1, WingMask mask) {
        // This is negative (-1.25/160) because column 0 starts at x1 and steps toward x0, the same
        // origin and step as the face UVs, which keeps the walls lined up with the picture.
        float pixelWidth = (x0 - x1) / MASK_WIDTH;
        float textureXOrigin = x1;
        float pixelHeight = (WING_BOTTOM - WING_TOP) / MASK_HEIGHT;

        // Top edges: a run continues while each pixel is opaque and the one above is not; rows
        // outside the mask read as transparent, so every opaque pixel in row 0 gets a top wall.
        for (int y = 0; y < MASK_HEIGHT; y++) {
            int x = 0;
            while (x < MASK_WIDTH) {
                if (mask.isOpaque(x, y) && !mask.isOpaque(x, y - 1)) {
                    int end = x + 1;
                    while (end < MASK_WIDTH && mask.isOpaque(end, y) && !mask.isOpaque(end, y - 1)) {
                        end++;
                    }
                    horizontalSide(pose, consumer, packedLight, textureXOrigin + x * pixelWidth, textureXOrigin + end * pixelWidth,
                            WING_TOP + y * pixelHeight, mask.u(x), mask.v(y), 0.0F, -1.0F);
                    x = end;
                } else {
                    x++;
                }
            }

            // Bottom edges repeat the top pass against row y + 1, placed on the pixel's lower
            // boundary, with x listed end-first and normal +Y so the quad faces the other way.
            x = 0;
            while (x < MASK_WIDTH) {
                if (mask.isOpaque(x, y) && !mask.isOpaque(x, y + 1)) {
                    int end = x + 1;
                    while (end < MASK_WIDTH && mask.isOpaque(end, y) && !mask.isOpaque(end, y + 1)) {
                        end++;
                    }
                    horizontalSide(pose, consumer, packedLight, textureXOrigin + end * pixelWidth, textureXOrigin + x * pixelWidth,
                            WING_TOP + (y + 1) * pixelHeight, mask.u(x), mask.v(y), 0.0F, 1.0F);
                    x = end;
                } else {
                    x++;
                }
            }
        }

        // Column passes do the same along y: the x - 1 neighbour puts a wall on the column's near
        // boundary and the x + 1 neighbour one on its far boundary; as pixelWidth is negative,
        // -signum gives +X toward column x - 1 and signum gives -X.
        for (int x = 0; x < MASK_WIDTH; x++) {
            int y = 0;
            while (y < MASK_HEIGHT) {
                if (mask.isOpaque(x, y) && !mask.isOpaque(x - 1, y)) {
                    int end = y + 1;
                    while (end < MASK_HEIGHT && mask.isOpaque(x, end) && !mask.isOpaque(x - 1, end)) {
                        end++;
                    }
                    verticalSide(pose, consumer, packedLight, textureXOrigin + x * pixelWidth, WING_TOP + end * pixelHeight,
                            WING_TOP + y * pixelHeight, mask.u(x), mask.v(y), -Math.signum(pixelWidth), 0.0F);
                    y = end;
                } else {
                    y++;
                }
            }

            y = 0;
            while (y < MASK_HEIGHT) {
                if (mask.isOpaque(x, y) && !mask.isOpaque(x + 1, y)) {
                    int end = y + 1;
                    while (end < MASK_HEIGHT && mask.isOpaque(x, end) && !mask.isOpaque(x + 1, end)) {
                        end++;
                    }
                    verticalSide(pose, consumer, packedLight, textureXOrigin + (x + 1) * pixelWidth, WING_TOP + y * pixelHeight,
                            WING_TOP + end * pixelHeight, mask.u(x), mask.v(y), Math.signum(pixelWidth), 0.0F);
                    y = end;
                } else {
                    y++;
                }
            }
        }
    }

    /**
     * Corners go in the order (x0,y0), (x0,y1), (x1,y1), (x1,y0) at depth z, so swapping x0 and x1
     * reverses the winding.
     */
    private static void face(PoseStack.Pose pose, VertexConsumer consumer, int packedLight, float x0, float x1, float y0, float y1, float z, float u0, float u1, float v0, float v1, float normalZ) {
        vertex(pose, consumer, packedLight, x0, y0, z, u0, v0, 0.0F, 0.0F, normalZ);
        vertex(pose, consumer, packedLight, x0, y1, z, u0, v1, 0.0F, 0.0F, normalZ);
        vertex(pose, consumer, packedLight, x1, y1, z, u1, v1, 0.0F, 0.0F, normalZ);
        vertex(pose, consumer, packedLight, x1, y0, z, u1, v0, 0.0F, 0.0F, normalZ);
    }

    /**
     * A wall along a horizontal boundary at height y that spans the full wing depth; the order of
     * x0 and x1 sets its winding, and verticalSide does the same at a fixed x.
     */
    private static void horizontalSide(PoseStack.Pose pose, VertexConsumer consumer, int packedLight, float x0, float x1, float y, float u, float v, float normalX, float normalY) {
        vertex(pose, consumer, packedLight, x0, y, -HALF_DEPTH, u, v, normalX, normalY, 0.0F);
        vertex(pose, consumer, packedLight, x1, y, -HALF_DEPTH, u, v, normalX, normalY, 0.0F);
        vertex(pose, consumer, packedLight, x1, y, HALF_DEPTH, u, v, normalX, normalY, 0.0F);
        vertex(pose, consumer, packedLight, x0, y, HALF_DEPTH, u, v, normalX, normalY, 0.0F);
    }

    private static void verticalSide(PoseStack.Pose pose, VertexConsumer consumer, int packedLight, float x, float y0, float y1, float u, float v, float normalX, float normalY) {
        vertex(pose, consumer, packedLight, x, y0, -HALF_DEPTH, u, v, normalX, normalY, 0.0F);
        vertex(pose, consumer, packedLight, x, y1, -HALF_DEPTH, u, v, normalX, normalY, 0.0F);
        vertex(pose, consumer, packedLight, x, y1, HALF_DEPTH, u, v, normalX, normalY, 0.0F);
        vertex(pose, consumer, packedLight, x, y0, HALF_DEPTH, u, v, normalX, normalY, 0.0F);
    }

    /**
     * Positions are transformed by the pose matrix and normals by its normal matrix, and the
     * colour is opaque white so the texture shows unchanged.
     */
    private static void vertex(PoseStack.Pose pose, VertexConsumer consumer, int packedLight, float x, float y, float z, float u, float v, float normalX, float normalY, float normalZ) {
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_252939_(normal, normalX, normalY, normalZ)
                .m_5752_();
    }

    /**
     * Returns early once both masks exist; the image is closed by try-with-resources after the
     * masks copy out their opaque flags, and only IOException falls back to filled masks.
     */
    private static void ensureMasksLoaded() {
        if (rightMask != null && leftMask != null) {
            return;
        }

        try (
                InputStream stream = Minecraft.m_91087_().m_91098_().m_215595_(DemonWingsLayer.TEXTURE);
                NativeImage image = NativeImage.m_85058_(stream)
        ) {
            rightMask = WingMask.from(image, RIGHT_TEXTURE_X);
            leftMask = WingMask.from(image, LEFT_TEXTURE_X);
        } catch (IOException exception) {
            // Fall back to solid masks when the texture cannot be read.
            rightMask = WingMask.filled(RIGHT_TEXTURE_X);
            // With every texel opaque, the walls trace only the outer rectangle of each wing.
            leftMask = WingMask.filled(LEFT_TEXTURE_X);
        }
    }

    /**
     * Stores the texture column where a wing starts and one opaque flag per mask texel in
     * row-major order, at index y * 160 + x.
     */
    private static final class WingMask {
        private final int textureX;
        private final boolean[] opaque;

        private WingMask(int textureX, boolean[] opaque) {
            this.textureX = textureX;
            this.opaque = opaque;
        }

        private static WingMask from(NativeImage image, int textureX) {
            boolean[] opaque = new boolean[MASK_WIDTH * MASK_HEIGHT];
            for (int y = 0; y < MASK_HEIGHT; y++) {
                for (int x = 0; x < MASK_WIDTH; x++) {
                    int rgba = image.m_84985_(textureX + x, y);
                    // Alpha is read from the top byte of the packed pixel; the image is read at
                    // columns textureX to textureX + 159 and rows 0 to 239.
                    opaque[y * MASK_WIDTH + x] = ((rgba >>> 24) & 0xFF) > ALPHA_THRESHOLD;
                }
            }
            return new WingMask(textureX, opaque);
        }

        private static WingMask filled(int textureX) {
            boolean[] opaque = new boolean[MASK_WIDTH * MASK_HEIGHT];
            Arrays.fill(opaque, true);
            return new WingMask(textureX, opaque);
        }

        /**
         * Coordinates outside 0..159 by 0..239 count as transparent, which makes the silhouette
         * passes put walls along the mask's outer border.
         */
        private boolean isOpaque(int x, int y) {
            return x >= 0
                    && x < MASK_WIDTH
                    && y >= 0
                    && y < MASK_HEIGHT
                    && opaque[y * MASK_WIDTH + x];
        }

        /**
         * Returns the centre of a texel, e.g. column 0 of the right mask gives 0.5/1024 ≈ 0.00049,
         * so walls sample inside a texel rather than on its border.
         */
        private float u(int x) {
            return (textureX + x + 0.5F) / TEXTURE_WIDTH;
        }

        private float v(int y) {
            return (y + 0.5F) / TEXTURE_HEIGHT;
        }
    }
}
