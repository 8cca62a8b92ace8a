/*
 * Draws each stalker variant as one or more flat textured quads turned toward the camera, chosen
 * by a switch on the entity's variant in renderBoard. Most variant methods work out a yaw from the
 * camera's horizontal offset, rotate the shared pose stack and emit the board through board, quad
 * and vertex. They then call drawGlow, which uses pushEyeOffset to nudge a second eyes quad
 * slightly toward the camera. DOOR2 also gets an arm quad whose root, direction and visible length
 * come from the door block, nearby solid blocks and the camera. Light is sampled at a raised
 * position for boards drawn above the origin, and all drawing runs inside m_7392_'s catch so that
 * a failure is reported instead of thrown.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix.client;

import cn.ixvemex.generated.twixxelsstalkerltwix.GeneratedMod;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.BlockFilters;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Draws every stalker variant as flat textured boards turned toward the
 * camera, most of them with a second, additive eyes quad drawn over the face.
 */
public class StalkerRenderer extends EntityRenderer<StalkerEntity> {

    /**
     * Base tree board texture, used by renderTree with the horizontal crop U0..U1 and returned by
     * m_5478_ for TREE.
     */
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("what_is_that", "textures/entity/stalker.png");
    private static final ResourceLocation EYES_TEXTURE =
            new ResourceLocation("what_is_that", "textures/entity/stalker_eyes.png");
    private static final ResourceLocation WINDOW_TEXTURE =
            new ResourceLocation("what_is_that", "textures/entity/stalker_window.png");
    private static final ResourceLocation WINDOW_EYES_TEXTURE =
            new ResourceLocation("what_is_that", "textures/entity/stalker_window_eyes.png");
    private static final ResourceLocation WINDOW2_TEXTURE =
            new ResourceLocation("what_is_that", "textures/entity/stalker_window_2.png");
    private static final ResourceLocation WINDOW2_EYES_TEXTURE =
            new ResourceLocation("what_is_that", "textures/entity/stalker_window_2_eyes.png");
    // Window 2's eye crop.
    private static final float WINDOW2_GLOW_U0 = 0.3305664f;
    /**
     * These four values reach renderStandingBoard as the glow range for WINDOW2; when the mirror
     * flag is set, U0 and U1 are swapped so the range follows the flipped board.
     */
    private static final float WINDOW2_GLOW_U1 = 0.75683594f;
    private static final float WINDOW2_GLOW_V_TOP = 0.08395062f;
    private static final float WINDOW2_GLOW_V_BOTTOM = 0.9259259f;
    private static final ResourceLocation WINDOW3_TEXTURE =
            new ResourceLocation("what_is_that", "textures/entity/stalker_window_3.png");
    private static final ResourceLocation WINDOW5_TEXTURE =
            new ResourceLocation("what_is_that", "textures/entity/stalker_window_5.png");
    private static final ResourceLocation WINDOW5_EYES_TEXTURE =
            new ResourceLocation("what_is_that", "textures/entity/stalker_window_5_eyes.png");
    // Window 5 uses its whole image.
    private static final float WINDOW5_U0 = 0.0f;
    private static final float WINDOW5_U1 = 1.0f;
    private static final float WINDOW5_V_TOP = 0.0f;
    private static final float WINDOW5_V_BOTTOM = 1.0f;
    private static final ResourceLocation TORMENTOR_TEXTURE =
            new ResourceLocation("what_is_that", "textures/entity/stalker_tormentor.png");
    private static final ResourceLocation TORMENTOR_EYES_TEXTURE =
            new ResourceLocation("what_is_that", "textures/entity/stalker_tormentor_eyes.png");
    private static final ResourceLocation DESPAIR_TEXTURE =
            new ResourceLocation("what_is_that", "textures/entity/stalker_despair.png");
    private static final ResourceLocation DESPAIR_EYES_TEXTURE =
            new ResourceLocation("what_is_that", "textures/entity/stalker_despair_eyes.png");
    private static final ResourceLocation TREE2_TEXTURE =
            new ResourceLocation("what_is_that", "textures/entity/stalker_jumpscare_2.png");
    private static final ResourceLocation TREE3_TEXTURE =
            new ResourceLocation("what_is_that", "textures/entity/stalker_tree_3.png");
    private static final ResourceLocation TREE3_EYES_TEXTURE =
            new ResourceLocation("what_is_that", "textures/entity/stalker_tree_3_eyes.png");
    private static final ResourceLocation CHASER_TEXTURE =
            new ResourceLocation("what_is_that", "textures/entity/stalker_chaser.png");
    private static final ResourceLocation CHASER_EYES_TEXTURE =
            new ResourceLocation("what_is_that", "textures/entity/stalker_chaser_eyes.png");
    // Every jumpscare skin currently uses the same texture.
    private static ResourceLocation jumpscareTexture(int skin) {
        return JUMPSCARE_TEXTURE;
    }
    private static final ResourceLocation JUMPSCARE_TEXTURE =
            new ResourceLocation("what_is_that", "textures/entity/stalker_jumpscare_fixed.png");
    private static final ResourceLocation CAVE_TEXTURE =
            new ResourceLocation("what_is_that", "textures/entity/stalker_cave_mine.png");
    private static final ResourceLocation CAVE_EYES_TEXTURE =
            new ResourceLocation("what_is_that", "textures/entity/stalker_cave_mine_eyes.png");
    private static final ResourceLocation DOOR_TEXTURE =
            new ResourceLocation("what_is_that", "textures/entity/stalker_door.png");
    private static final ResourceLocation DOOR_EYES_TEXTURE =
            new ResourceLocation("what_is_that", "textures/entity/stalker_door_eyes.png");
    // The four STANDING skins (0 = chaser.png, 1-3 = extras, each with its own
    // eyes overlay). Indexed by getStandingSkin().
    private static final ResourceLocation[] STANDING_TEXTURES = {
            CHASER_TEXTURE,
            new ResourceLocation("what_is_that", "textures/entity/stalker_standing_b.png"),
            new ResourceLocation("what_is_that", "textures/entity/stalker_standing_c.png"),
            new ResourceLocation("what_is_that", "textures/entity/stalker_standing_d.png")};
    /**
     * Parallel to STANDING_TEXTURES, so the same index picks a board and its matching eyes. Both
     * arrays must keep exactly four entries, because the lookups mask the skin with 3 rather than
     * checking bounds.
     */
    private static final ResourceLocation[] STANDING_EYES_TEXTURES = {
            CHASER_EYES_TEXTURE,
            new ResourceLocation("what_is_that", "textures/entity/stalker_standing_b_eyes.png"),
            new ResourceLocation("what_is_that", "textures/entity/stalker_standing_c_eyes.png"),
            new ResourceLocation("what_is_that", "textures/entity/stalker_standing_d_eyes.png")};
    // Arm sprite for DOOR2.
    private static final ResourceLocation DOOR2_ARM_TEXTURE =
            new ResourceLocation("what_is_that", "textures/entity/stalker_door2_arm.png");
    /**
     * Arm width in blocks is length * ARM_TEX_ASPECT * ARM_WIDTH_SCALE. With the fixed length of
     * 3.4 this gives 3.4 * 0.24419233 * 1.22 ≈ 1.013.
     */
    private static final float ARM_TEX_ASPECT = 0.24419233f;
    // Horizontal thickness of the arm relative to the texture's own aspect.
    private static final float ARM_WIDTH_SCALE = 1.22f;
    /**
     * Top edge is ARM_SHAFT_V * armWidth above the arm's centre line, and the bottom edge is
     * 0.68805313 * armWidth below it. The two fractions add up to 1, so the quad's full cross span
     * equals armWidth, with the shaft line about 31% down from the top.
     */
    private static final float ARM_SHAFT_V = 0.3119469f;
    /**
     * Root offsets measured from the door block's centre: ARM_ROOT_SIDE sideways (opposite
     * `side`), ARM_ROOT_DEPTH against the door's outward vector, and ARM_ROOT_HEIGHT above the
     * door's y.
     */
    private static final double ARM_ROOT_SIDE = 0.9;
    private static final double ARM_ROOT_DEPTH = 0.42;
    private static final float ARM_ROOT_HEIGHT = 1.64f;
    /**
     * Un-normalized arm direction as (side, outward, down) weights. (1, 0.72, -0.46) has length ≈
     * 1.315, so after normalizing the arm runs about 0.760 sideways, 0.547 outward and 0.350
     * downward per block.
     */
    private static final double ARM_SIDEWAYS = 1.0;
    private static final double ARM_OUTWARD = 0.72;
    private static final double ARM_DROOP = 0.46;
    private static final double ARM_DEPTH_CUT = -0.35;
    // Horizontal crop of the tree texture.
    private static final float U0 = 0.076171875f;
    /**
     * renderTree is the only caller of this crop; TREE2 and TREE3 pass the full 0..1 range
     * instead. The cropped span is 0.921875 - 0.076171875 = 0.845703125 of the texture width.
     */
    private static final float U1 = 0.921875f;

    // Crop of the window texture.
    private static final float WINDOW_U0 = 59 / 256.0f;
    /**
     * 59/256 ≈ 0.2305 to 199/256 ≈ 0.7773 keeps 140 of 256 columns, and 28/1152 to 1151/1152 keeps
     * rows 28 through 1151. Window and Behind use this crop for the board; the STAIR constants
     * repeat the same values for their eyes sampling.
     */
    private static final float WINDOW_U1 = 199 / 256.0f;
    private static final float WINDOW_V_TOP = 28 / 1152.0f;
    private static final float WINDOW_V_BOTTOM = 1151 / 1152.0f;
    // How far the eyes overlay is pushed toward the camera.
    private static final float EYES_FORWARD = 0.02f;
    private static final ResourceLocation DOOR2_FACE_TEXTURE =
            new ResourceLocation("what_is_that", "textures/entity/stalker_window_tight.png");
    private static final ResourceLocation DOOR2_FACE_EYES_TEXTURE =
            new ResourceLocation("what_is_that", "textures/entity/stalker_window_tight_eyes.png");
    // Door 2's face maps the whole image.
    private static final float DOOR2_FACE_U0 = 0.0f;
    private static final float DOOR2_FACE_U1 = 1.0f;
    private static final float DOOR2_FACE_V_TOP = 0.0f;
    private static final float DOOR2_FACE_V_BOTTOM = 1.0f;
    /**
     * Width-to-height ratio fed to renderFaceBoard: halfWidth = 0.95 * 0.8422175 * 0.5 ≈ 0.400
     * blocks.
     */
    private static final float DOOR2_FACE_ASPECT = 0.8422175f;
    private static final float DOOR2_FACE_HEIGHT = 0.95f;
    /**
     * Eye height for the face glow: origin + 0.06 lift + 0.95 * 0.5985 ≈ 0.629 blocks above the
     * entity origin.
     */
    private static final float DOOR2_FACE_EYE_RATIO = 0.59850746f;
    // Door 2's face sits slightly above the entity origin.
    private static final float DOOR2_FACE_LIFT = 0.06f;
    // Height of the eyes as a fraction of each board.
    private static final float TREE_EYE_RATIO = 0.9394531f;
    private static final float TREE3_EYE_RATIO = 0.87158203f;
    private static final float WINDOW_EYE_RATIO = 0.6286732f;
    private static final float WATCHER_EYE_RATIO = 0.695f;
    private static final float WINDOW2_EYE_RATIO = 0.93847656f;
    private static final float CHASER_EYE_RATIO = 0.9589844f;
    private static final float DOOR_EYE_RATIO = 0.78808594f;
    /**
     * Watcher board and eyes both map the whole image; renderWatcher passes these four values to
     * board and drawGlow alike.
     */
    private static final float WATCHER_U0 = 0.0f;
    private static final float WATCHER_U1 = 1.0f;
    private static final float WATCHER_V_TOP = 0.0f;
    private static final float WATCHER_V_BOTTOM = 1.0f;
    // The stair board uses the window crop.
    private static final float STAIR_U0 = 59 / 256.0f;
    private static final float STAIR_U1 = 199 / 256.0f;
    private static final float STAIR_V_TOP = 28 / 1152.0f;
    private static final float STAIR_V_BOTTOM = 1151 / 1152.0f;
    /**
     * Measured from the sunk board's base (yBase), not from the entity origin, so the eye point
     * moves with the peek.
     */
    private static final float STAIR_EYE_RATIO = 0.6277827f;
    // How far a hidden watcher/stair board sinks below its rim.
    private static final float WATCHER_SINK_MARGIN = 0.05f;

    public StalkerRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The boards cast no shadow.
        this.f_114477_ = 0f;
        this.f_114478_ = 0f;
    }

    // Sample light where the board is drawn rather than at the entity origin.
    @Override
    protected int m_6086_(StalkerEntity entity, BlockPos pos) {
        // Both light lookups receive the position from lightSamplePos, so a board drawn high above
        // the origin is lit by the block at its visible height and not by a possibly dark block at
        // its feet.
        return super.m_6086_(entity, lightSamplePos(entity, pos));
    }

    /**
     * Same redirected sample position as the override above, applied to the second light lookup so
     * the two stay consistent.
     */
    @Override
    protected int m_114508_(StalkerEntity entity, BlockPos pos) {
        return super.m_114508_(entity, lightSamplePos(entity, pos));
    }

    /**
     * Picks the block to sample light from; `fallback` is the position the base renderer would
     * have used.
     */
    private static BlockPos lightSamplePos(StalkerEntity entity, BlockPos fallback) {
        if (entity.getVariant() == StalkerEntity.Variant.CAVE) {
            // CAVE ignores the passed position and always rebuilds it from the entity's m_20185_,
            // m_20186_ and m_20189_ values with no lift.
            return BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
        }
        // Raised variants sample above the origin. For example, a WINDOW entity with m_20186_ at
        // 64.0 samples the block holding y ≈ 64.55, while DOOR and DOOR3 sample at +1.4.
        double lift = switch (entity.getVariant()) {
            case WINDOW -> 0.5545859f;
            case WINDOW5 -> 1.444f;
            case DOOR3, DOOR -> 1.4f;
            case DOOR2 -> 0.5545859f;
            case BEHIND -> 0.525f;
            default -> 0.0;
        };
        // Any variant not listed above gets lift 0.0 and keeps the caller's position unchanged.
        if (lift <= 0.0) return fallback;
        // Raised boards sample the block at their visible height.
        return BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_() + lift, entity.m_20189_());
    }

    @Override
    public ResourceLocation m_5478_(StalkerEntity entity) {
        // The switch names every variant except UNDERBED, which shares WINDOW_TEXTURE. It is
        // separate from the drawing dispatch, so for example DOOR2 reports WINDOW_TEXTURE here
        // even though its face board is drawn with DOOR2_FACE_TEXTURE.
        return switch (entity.getVariant()) {
            case WINDOW, DOOR2, BEHIND, STAIR, UNDERBED -> WINDOW_TEXTURE;
            case WINDOW5 -> WINDOW5_TEXTURE;
            case DOOR -> DOOR_TEXTURE;
            case DOOR3 -> DOOR3_TEXTURE;
            case WATCHER -> CAVE_TEXTURE;
            case TORMENTOR -> TORMENTOR_TEXTURE;
            case DESPAIR -> DESPAIR_TEXTURE;
            case JUMPSCARE -> jumpscareTexture(entity.getJumpscareSkin());
            case WINDOW2 -> WINDOW2_TEXTURE;
            case WINDOW3 -> WINDOW3_TEXTURE;
            case WINDOW4 -> QUAD_SKIN_TEXTURE;
            // A quad-arm chaser reports the wider quad skin so the texture matches what
            // renderChaser draws for it.
            case CHASER -> entity.isQuadChaser() ? QUAD_SKIN_TEXTURE : CHASER_TEXTURE;
            case TREE2 -> TREE2_TEXTURE;
            case TREE3 -> TREE3_TEXTURE;
            case STANDING -> standingTexture(entity.getStandingSkin());
            case CAVE -> CAVE_TEXTURE;
            case TREE -> TEXTURE;
        };
    }

    private static ResourceLocation standingTexture(int skin) {
        // Masking with 3 maps every int onto 0..3: skin 5 gives 1, and skin -1 gives 3, so the
        // lookup never goes out of bounds.
        return STANDING_TEXTURES[skin & 3];
    }

    private static ResourceLocation standingEyesTexture(int skin) {
        return STANDING_EYES_TEXTURES[skin & 3];
    }

    // The quad-arm skin reuses the second standing skin.
    private static final ResourceLocation QUAD_SKIN_TEXTURE = STANDING_TEXTURES[1];
    /**
     * These fields must stay below the STANDING arrays, because static initializers run in textual
     * order and the arrays must already be filled when element 1 is read.
     */
    private static final ResourceLocation QUAD_SKIN_EYES_TEXTURE = STANDING_EYES_TEXTURES[1];

    /**
     * The whole draw is wrapped so that any failure, including an Error, is reported instead of
     * reaching the caller.
     */
    @Override
    public void m_7392_(StalkerEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        try {
            renderBoard(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        } catch (Throwable t) {
            // The throwable is handed to GeneratedMod.reportError with a fixed label and not
            // rethrown, so this entity simply draws nothing for that frame.
            GeneratedMod.reportError("跟踪者渲染", t);
        }
    }

    private static final ResourceLocation DOOR3_TEXTURE =
            new ResourceLocation("what_is_that", "textures/entity/stalker_door3.png");
    private static final ResourceLocation DOOR3_EYES_TEXTURE =
            new ResourceLocation("what_is_that", "textures/entity/stalker_door3_eyes.png");
    // Crop of the Door 3 sheet.
    private static final float DOOR3_U0 = 0.33447266f;
    /**
     * The Door 3 board samples a window of about 0.183 of the sheet's width and 0.296 of its
     * height; drawGlow gets the same crop, so the eyes line up with the board.
     */
    private static final float DOOR3_U1 = 0.5175781f;
    private static final float DOOR3_V_TOP = 0.21259418f;
    private static final float DOOR3_V_BOTTOM = 0.5086114f;

    private void renderBoard(StalkerEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                             MultiBufferSource buffer, int packedLight) {
        // Hidden stalkers draw no board.
        if (!entity.isModelVisible()) return;

        // Without a camera there is no position to turn toward, so nothing is drawn, and the base
        // render call below is skipped as well.
        Camera camera = this.f_114476_.f_114358_;
        if (camera == null) {
            return;
        }

        // Each variant method saves and restores the pose stack it changes, so the transform given
        // to the super call below is unchanged whichever branch runs.
        switch (entity.getVariant()) {
            case WINDOW -> renderWindow(entity, poseStack, buffer, packedLight, camera);
            case WINDOW5 -> renderWindow5(entity, poseStack, buffer, packedLight, camera);
            case DOOR -> renderDoor(entity, poseStack, buffer, packedLight, camera);
            case DOOR3 -> renderDoor3(entity, poseStack, buffer, packedLight, camera);
            case DOOR2 -> renderDoor2(entity, poseStack, buffer, packedLight, camera);
            case BEHIND -> renderBehind(entity, poseStack, buffer, packedLight, camera);
            case STAIR -> renderStair(entity, poseStack, buffer, packedLight, camera);
            case WATCHER -> renderWatcher(entity, poseStack, buffer, packedLight, camera);
            // Monster board arguments are height, width and eye ratio. Tormentor is 3.8 tall and ≈
            // 3.731 wide (halfWidth ≈ 1.866), with eyes at 3.8 * 0.8028 ≈ 3.05 above the origin;
            // Despair is 3.3 tall and ≈ 1.362 wide.
            case TORMENTOR -> renderMonsterBoard(entity, poseStack, buffer, packedLight, camera,
                    TORMENTOR_TEXTURE, TORMENTOR_EYES_TEXTURE, 3.8f, 3.730979f, 0.8028f);
            case DESPAIR -> renderMonsterBoard(entity, poseStack, buffer, packedLight, camera,
                    DESPAIR_TEXTURE, DESPAIR_EYES_TEXTURE, 3.3f, 1.3618637f, 0.7352f);
            case JUMPSCARE -> renderJumpscare(entity, poseStack, buffer, packedLight, camera);
            case WINDOW2 -> renderWindow2(entity, poseStack, buffer, packedLight, camera);
            case WINDOW3 -> renderWindow3(entity, poseStack, buffer, packedLight, camera);
            case WINDOW4 -> renderWindow4(entity, poseStack, buffer, packedLight, camera);
            case CHASER -> renderChaser(entity, poseStack, buffer, packedLight, camera);
            case TREE2 -> renderTree2(entity, poseStack, buffer, packedLight, camera);
            case TREE3 -> renderTree3(entity, poseStack, buffer, packedLight, camera);
            case STANDING -> renderStanding(entity, poseStack, buffer, packedLight, camera);
            case CAVE -> renderCaveMine(entity, poseStack, buffer, packedLight, camera);
            case TREE -> renderTree(entity, poseStack, buffer, packedLight, camera);
            // UNDERBED draws no quad but still reaches the base render call below.
            case UNDERBED -> { } // UNDERBED draws no board
        }
        // Reached only after a visible entity with a camera has had its variant's quads emitted.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    private void renderWindow(StalkerEntity entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight, Camera camera) {
        // Height 0.9 with aspect 0.9973286 gives halfWidth ≈ 0.449. The eyes are sampled with the
        // STAIR crop, whose values equal the window crop, so the eyes line up with the board.
        renderFaceBoard(entity, poseStack, buffer, packedLight, camera,
                0.9f, 0f, WINDOW_TEXTURE, WINDOW_EYES_TEXTURE,
                0.9973286f, WINDOW_EYE_RATIO,
                WINDOW_U0, WINDOW_U1, WINDOW_V_TOP, WINDOW_V_BOTTOM,
                STAIR_U0, STAIR_U1, STAIR_V_TOP, STAIR_V_BOTTOM, false);
    }

    // Window 5 is a complete face board drawn through the ordinary
    // camera-facing face-board path.
    private void renderWindow5(StalkerEntity entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight, Camera camera) {
        // 2.2 tall with aspect 0.7652883 gives halfWidth ≈ 0.842. The eyes sit at 2.2 * 0.679 ≈
        // 1.49 above the origin, and board and eyes both use the full image.
        renderFaceBoard(entity, poseStack, buffer, packedLight, camera,
                2.2f, 0f, WINDOW5_TEXTURE, WINDOW5_EYES_TEXTURE,
                // Width/height ratio of Window 5's cutout.
                0.7652883f, 0.679f,
                WINDOW5_U0, WINDOW5_U1, WINDOW5_V_TOP, WINDOW5_V_BOTTOM,
                WINDOW5_U0, WINDOW5_U1, WINDOW5_V_TOP, WINDOW5_V_BOTTOM, false);
    }

    private void renderFaceBoard(StalkerEntity entity, PoseStack poseStack, MultiBufferSource buffer,
                                 int packedLight, Camera camera, float height, float yLift, ResourceLocation texture,
                                 ResourceLocation eyesTexture, float aspect, float eyeRatio,
                                 float u0, float u1, float vTop, float vBottom,
                                 float eyeU0, float eyeU1, float eyeVTop, float eyeVBottom, boolean pounceLean) {
        // halfWidth comes from height times the width/height ratio. For DOOR2, 0.95 * 0.8422175 *
        // 0.5 ≈ 0.400.
        float halfWidth = height * aspect * 0.5f;
        Vec3 camPos = camera.m_90583_();
        double boardCenterY = entity.m_20186_() + yLift + height * 0.5;
        double face = camPos.f_82479_ - entity.m_20185_();
        double faceUp = camPos.f_82480_ - boardCenterY;
        double faceBack = camPos.f_82481_ - entity.m_20189_();
        // atan2 of the horizontal offsets, minus 90, gives the turn that keeps the board's face on
        // the camera. With the camera straight along +z (face 0, faceBack 1), atan2 is 90 and yaw
        // is 0, so no turn is applied.
        float yaw = (float) Math.toDegrees(Math.atan2(faceBack, face)) - 90f;

        // Optionally also pitch the board toward the camera.
        float pitch = 0f;
        // The pitch uses the vertical offset from the board's centre. A camera 1 block above the
        // centre and 1 block away horizontally gives atan2(1, 1) = 45 degrees.
        if (pounceLean) {
            double horiz = Math.sqrt(face * face + faceBack * faceBack);
            pitch = (float) Math.toDegrees(Math.atan2(faceUp, horiz));
        }

        poseStack.m_85836_();
        // The rotations are applied at the board's vertical centre and then shifted back down by
        // half the height, so a pitched board tips about its middle and its bottom edge ends up at
        // yLift.
        poseStack.m_252880_(0f, yLift + height * 0.5f, 0f);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        if (pounceLean) poseStack.m_252781_(Axis.f_252529_.m_252977_(-pitch));
        poseStack.m_252880_(0f, -height * 0.5f, 0f);

        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        // Board and eyes share this transform; drawGlow adds its own small offset on top and
        // restores the stack before the m_85849_ below.
        board(buffer, texture, matrix, normal, packedLight, halfWidth, height, u0, u1, vTop, vBottom);
        // Eye height in world terms is origin y + yLift + height * eyeRatio. For WINDOW this is
        // 0.9 * 0.6287 ≈ 0.566 above the origin, and pushEyeOffset uses it to aim the nudge.
        drawGlow(entity, poseStack, buffer, camera, packedLight, eyesTexture, yaw,
                entity.m_20186_() + yLift + height * eyeRatio, halfWidth, height, u0, u1, vTop, vBottom,
                eyeU0, eyeU1, eyeVTop, eyeVBottom);
        poseStack.m_85849_();
    }

    /**
     * Height 1.05 gives halfWidth = 1.05 * 0.9973286 * 0.5 ≈ 0.524; the negative yLift puts the
     * bottom edge about 0.025 below the origin.
     */
    private void renderBehind(StalkerEntity entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight, Camera camera) {
        // Behind is the window board, a little larger and sunk slightly lower.
        renderFaceBoard(entity, poseStack, buffer, packedLight, camera,
                1.05f, -0.024999976f, WINDOW_TEXTURE, WINDOW_EYES_TEXTURE,
                0.9973286f, WINDOW_EYE_RATIO,
                WINDOW_U0, WINDOW_U1, WINDOW_V_TOP, WINDOW_V_BOTTOM,
                STAIR_U0, STAIR_U1, STAIR_V_TOP, STAIR_V_BOTTOM, false);
    }

    // DOOR2 — the door face board plus an arm reaching out of the wall beside the door.
    private void renderDoor2(StalkerEntity entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight, Camera camera) {
        // DOOR2 is the only caller that passes true for pounceLean, so only this face also pitches
        // toward the camera.
        renderFaceBoard(entity, poseStack, buffer, packedLight, camera,
                DOOR2_FACE_HEIGHT, DOOR2_FACE_LIFT, DOOR2_FACE_TEXTURE, DOOR2_FACE_EYES_TEXTURE,
                DOOR2_FACE_ASPECT, DOOR2_FACE_EYE_RATIO,
                DOOR2_FACE_U0, DOOR2_FACE_U1, DOOR2_FACE_V_TOP, DOOR2_FACE_V_BOTTOM,
                DOOR2_FACE_U0, DOOR2_FACE_U1, DOOR2_FACE_V_TOP, DOOR2_FACE_V_BOTTOM, true);
        // The arm is drawn after the face and manages its own pose entries, so it does not inherit
        // the face's yaw or pitch.
        renderDoor2Arms(entity, poseStack, buffer, packedLight, camera);
    }

    private void renderDoor2Arms(StalkerEntity entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight, Camera camera) {
        BlockPos door = entity.getDoor2Door();
        // Without a door position, or when it equals BlockPos.f_121853_, there is nothing to
        // anchor the arm to.
        if (door == null || door.equals(BlockPos.f_121853_)) return;
        // Arm progress is clamped to 0..1, so out-of-range values from the entity cannot stretch
        // the arm past its full length.
        float arm = Mth.m_14036_(entity.getDoor2Arm(), 0f, 1f);
        float length = Math.max(0.1f, 3.4f);
        // Visible length grows linearly with progress: arm 0.5 gives 1.7 of the 3.4 blocks. Below
        // 0.05 visible blocks (arm under about 0.015) nothing is drawn.
        float visibleLength = arm * length;
        if (visibleLength < 0.05f) return;

        // The opening direction comes from the door's facing, with the camera
        // side used as a fallback.
        Vec3 cameraPos = camera.m_90583_();
        // Points out of the door toward the camera side; null only when there is no facing
        // property and the camera is straight above the door centre.
        Vec3 door2Out = doorInward(entity, door, cameraPos);
        if (door2Out == null) return;
        // Turning (x, z) into (-z, x) gives a horizontal vector at right angles to door2Out.
        Vec3 side = new Vec3(-door2Out.f_82481_, 0, door2Out.f_82479_);
        double aroundX = door.m_123341_() + 0.5 - entity.m_20185_();
        double aroundZ = door.m_123343_() + 0.5 - entity.m_20189_();
        // The side vector is flipped when needed so it points from the entity toward the door
        // centre, which puts the root computed below on the door's far side from the entity.
        if (aroundX * side.f_82479_ + aroundZ * side.f_82481_ < 0) side = side.m_82548_();
        // The arm is rooted inside the wall beside the door, opposite `side`.
        double rootY = door.m_123342_() + ARM_ROOT_HEIGHT;
        double sidewaysX = -side.f_82479_ * ARM_ROOT_SIDE;
        double sidewaysZ = -side.f_82481_ * ARM_ROOT_SIDE;
        // Root = door centre, pulled ARM_ROOT_DEPTH back along -door2Out and ARM_ROOT_SIDE toward
        // -side, raised ARM_ROOT_HEIGHT above the door's y.
        double rootX = door.m_123341_() + 0.5 + door2Out.f_82479_ * -ARM_ROOT_DEPTH + sidewaysX;
        double rootZ = door.m_123343_() + 0.5 + door2Out.f_82481_ * -ARM_ROOT_DEPTH + sidewaysZ;
        // If the first root is not inside a solid block, the mirrored spot on the other side of
        // the door is tried. When neither is solid, the first root is kept anyway.
        if (!isSolidWallAt(entity, rootX, rootY, rootZ)) {
            double altX = door.m_123341_() + 0.5 + door2Out.f_82479_ * -ARM_ROOT_DEPTH - sidewaysX;
            double altZ = door.m_123343_() + 0.5 + door2Out.f_82481_ * -ARM_ROOT_DEPTH - sidewaysZ;
            if (isSolidWallAt(entity, altX, rootY, altZ)) {
                // No wall on the first side: root the arm on the other side.
                side = side.m_82548_();
                rootX = altX;
                rootZ = altZ;
            }
        }
        // Normalized so that distances along `direction` are in blocks; this lets visibleLength,
        // distance and clipStart be compared directly.
        Vec3 direction = new Vec3(
                side.f_82479_ * ARM_SIDEWAYS + door2Out.f_82479_ * ARM_OUTWARD,
                -ARM_DROOP,
                side.f_82481_ * ARM_SIDEWAYS + door2Out.f_82481_ * ARM_OUTWARD).m_82541_();
        // The cross axis is worked out at the visible arm's midpoint, so the quad is turned toward
        // the camera where it shows most.
        Vec3 up = armBillboardAxis(direction, door2Out, cameraPos, rootX, rootY, rootZ, visibleLength);
        // With the fixed 3.4 length, armWidth ≈ 1.013, so top ≈ 0.316 and bottom ≈ -0.697.
        float armWidth = length * ARM_TEX_ASPECT * ARM_WIDTH_SCALE;
        float top = ARM_SHAFT_V * armWidth;
        float bottom = -0.68805313f * armWidth;
        // Distance along the arm before which some part of its width would still lie within 0.07
        // of the root's depth; see clipToVisibleDepth.
        float clipStart = clipToVisibleDepth(direction, up, door2Out, length, top, bottom);
        // visibleLength - length is zero or negative (the hidden part of the arm), so the start is
        // the later of that and the clip point. For arm 0.5, max(-1.7, clipStart) is just
        // clipStart.
        float distance = Math.max(visibleLength - length, clipStart);
        // Skips the draw when clipping leaves less than 0.01 blocks of arm.
        if (visibleLength - distance < 0.01f) return;
        // U is 0 at the tip and 1 at the far end; a clipped start trims it.
        float u0 = 1.0f - (distance - (visibleLength - length)) / length;
        // Worked u0: arm 0.5 with no clip gives distance 0, so u0 = 1 - (0 + 1.7) / 3.4 = 0.5 and
        // the visible half shows the tip half of the texture. At full arm with no clip, u0 = 1 - 0
        // / 3.4 = 1.
        poseStack.m_85836_();
        // The root is in world coordinates, so the entity's m_20185_, m_20186_ and m_20189_ values
        // are subtracted to move it into the entity-relative frame the pose stack starts from.
        poseStack.m_85837_(rootX - entity.m_20185_(), rootY - entity.m_20186_(), rootZ - entity.m_20189_());
        PoseStack.Pose armPose = poseStack.m_85850_();
        // Same render type that board uses for the main boards, not the eyes type.
        VertexConsumer armVc = buffer.m_6299_(RenderType.m_110458_(DOOR2_ARM_TEXTURE));
        armQuad(armVc, armPose, direction, up, distance, visibleLength, top, bottom, u0);
        poseStack.m_85849_();
    }

    // Axis across the arm, chosen so the arm quad faces the camera at its middle.
    private static Vec3 armBillboardAxis(Vec3 direction, Vec3 inward,
                                         Vec3 cameraPos, double x, double y, double z, double visibleLength) {
        // Midpoint of the visible arm, starting at the root (x, y, z) and running along the unit
        // direction.
        double mid = visibleLength * 0.5;
        Vec3 midpoint = new Vec3(x + direction.f_82479_ * mid,
                y + direction.f_82480_ * mid,
                z + direction.f_82481_ * mid);
        Vec3 view = cameraPos.m_82546_(midpoint);
        // A vector at right angles to both the arm and the line toward the camera lies across the
        // arm within the camera-facing plane.
        Vec3 right = direction.m_82537_(view);
        // When the camera looks almost straight along the arm the cross product vanishes, so the
        // door's outward vector is used instead; if that is also degenerate, plain +y is returned.
        if (right.m_82556_() < 0.0001) right = inward.m_82537_(direction);
        if (right.m_82556_() < 1.0e-6) return new Vec3(0, 1, 0);
        right = right.m_82541_();
        // Keep the axis pointing upward so the texture is never flipped.
        return right.f_82480_ < 0 ? right.m_82548_() : right;
    }

    /**
     * Reports whether the block holding the point (x, y, z) has a non-empty shape, as judged by
     * m_83281_ on its m_60812_ shape.
     */
    private static boolean isSolidWallAt(StalkerEntity entity, double x, double y, double z) {
        try {
            BlockPos pos = BlockPos.m_274561_(x, y, z);
            Level level = entity.m_9236_();
            // A position that level.m_46805_ rejects counts as no wall, so the caller falls back
            // to the other side or keeps its first root.
            if (!level.m_46805_(pos)) return false;
            return !level.m_8055_(pos).m_60812_(level, pos).m_83281_();
        } catch (Throwable ignored) {
            return false;
        }
    }

    // First distance along the arm at which its whole width lies at least 0.07
    // blocks further out than the root, so the part still inside the wall is
    // not drawn.
    private static float clipToVisibleDepth(Vec3 direction, Vec3 up, Vec3 inward,
                                            float length, float top, float bottom) {
        // How far one block along the arm moves outward from the wall. Zero or negative means the
        // arm never leaves the wall along its length, so no clip is applied.
        double depthDir = direction.m_82526_(inward);
        if (depthDir <= 1e-6) return 0f;
        double depthSide = up.m_82526_(inward);
        // Picks the cross edge whose offset reduces depth the most: the top edge when `up` leans
        // inward, otherwise the bottom edge.
        double worst = depthSide < 0.0 ? (double) top : bottom;
        // Solves along * depthDir + worst * depthSide = 0.07. With depthDir ≈ 0.547 and depthSide
        // 0, along = 0.07 / 0.547 ≈ 0.128; the result is clamped to 0..length.
        double along = (0.07 - worst * depthSide) / depthDir;
        return (float) Mth.m_14008_(along, 0.0, length);
    }

    private static void armQuad(VertexConsumer vc, PoseStack.Pose pose, Vec3 direction, Vec3 up,
                                double base, double tip, double top, double bottom, float v1) {
        // Corners go base-top, tip-top, tip-bottom, base-bottom. The parameter named v1 is used as
        // U at the base, and U is 0 at the tip.
        armVertex(vc, pose.m_252922_(), pose.m_252943_(), direction, up, base, top, v1, 0f);
        armVertex(vc, pose.m_252922_(), pose.m_252943_(), direction, up, tip, top, 0f, 0f);
        armVertex(vc, pose.m_252922_(), pose.m_252943_(), direction, up, tip, bottom, 0f, 1f);
        armVertex(vc, pose.m_252922_(), pose.m_252943_(), direction, up, base, bottom, v1, 1f);
    }

    private static void armVertex(VertexConsumer vc, Matrix4f matrix, Matrix3f normal,
                                  Vec3 direction, Vec3 up, double a, double b, float u, float v) {
        // Each corner is `a` blocks along the arm plus `b` blocks across it, in the root-relative
        // frame set up by the caller.
        float x = (float)(direction.f_82479_ * a + up.f_82479_ * b);
        float y = (float)(direction.f_82480_ * a + up.f_82480_ * b);
        float z = (float)(direction.f_82481_ * a + up.f_82481_ * b);
        // The arm is always drawn full-bright.
        vertex(vc, matrix, normal, 0x00F000F0, x, y, u, v, z, 255);
    }

    /**
     * Returns a horizontal unit vector pointing out of the door toward the camera's side, or null
     * when no direction can be found.
     */
    private static Vec3 doorInward(StalkerEntity entity, BlockPos door, Vec3 camera) {
        double x = camera.f_82479_ - (door.m_123341_() + 0.5);
        double z = camera.f_82481_ - (door.m_123343_() + 0.5);
        try {
            BlockState state = entity.m_9236_().m_8055_(door);
            // Uses the door's HorizontalDirectionalBlock.f_54117_ value when the state has one,
            // taking its x and z steps as a unit vector.
            if (state.m_61138_(HorizontalDirectionalBlock.f_54117_)) {
                Direction facing = state.m_61143_(HorizontalDirectionalBlock.f_54117_);
                Vec3 out = new Vec3(facing.m_122429_(), 0, facing.m_122431_());
                // The facing is flipped when it points away from the camera. For example, step (1,
                // 0, 0) with the camera at a lower x becomes (-1, 0, 0).
                if (out.m_82526_(new Vec3(x, 0, z)) < 0) out = out.m_82548_();
                return out;
            }
        } catch (Throwable ignored) { }
        // Without the property, or if the lookup throws, the normalized horizontal offset from the
        // door centre to the camera is used instead.
        Vec3 fallback = new Vec3(x, 0, z);
        return fallback.m_82556_() < 1.0e-6 ? null : fallback.m_82541_();
    }

    private void renderWindow2(StalkerEntity entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight, Camera camera) {
        // Window 2 is 3.05 tall and ≈ 1.302 wide. Its eyes sample the full image but are placed
        // with the WINDOW2_GLOW crop, and the mirror flag comes from the entity.
        renderStandingBoard(entity, poseStack, buffer, packedLight, camera,
                WINDOW2_TEXTURE, WINDOW2_EYES_TEXTURE, 3.05f, 1.3016113f, WINDOW2_EYE_RATIO, entity.isWindow2Mirror(),
                WINDOW2_GLOW_U0, WINDOW2_GLOW_U1, WINDOW2_GLOW_V_TOP, WINDOW2_GLOW_V_BOTTOM);
    }

    private void renderWindow3(StalkerEntity entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight, Camera camera) {
        poseStack.m_85836_();
        // Window 3 is shifted up by 1.01 before the shared standing board is drawn, and it has no
        // eyes texture, so only the board appears.
        poseStack.m_252880_(0f, 1.01f, 0f);
        renderStandingBoard(entity, poseStack, buffer, packedLight, camera,
                WINDOW3_TEXTURE, null, 2.15f, 1.725879f, WINDOW2_EYE_RATIO, entity.isWindow2Mirror());
        poseStack.m_85849_();
    }

    private void renderWindow4(StalkerEntity entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight, Camera camera) {
        // Window 4 uses the quad-arm skin, 3.05 tall and ≈ 3.452 wide, with eyes at 0.8716 of its
        // height.
        renderStandingBoard(entity, poseStack, buffer, packedLight, camera,
                QUAD_SKIN_TEXTURE, QUAD_SKIN_EYES_TEXTURE, 3.05f, 3.4520996f, 0.8716f, entity.isWindow2Mirror());
    }

    private void renderStanding(StalkerEntity entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight, Camera camera) {
        // The skin index drives both textures (masked to 0..3) and the size values from
        // StalkerEntity, so the board and its measurements come from the same skin.
        int skin = entity.getStandingSkin();
        renderStandingBoard(entity, poseStack, buffer, packedLight, camera,
                standingTexture(skin), standingEyesTexture(skin),
                StalkerEntity.standingHeight(skin), StalkerEntity.standingWidth(skin),
                StalkerEntity.standingEyeRatio(skin), false);
    }

    private void renderDoor(StalkerEntity entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight, Camera camera) {
        // The door board is 1.9 tall with halfWidth ≈ 0.793, sits about 0.097 below the origin,
        // and is shifted left by about 0.164.
        float height = 1.9f;
        float halfWidth = 0.7932129f;
        float shiftX = -0.16420898f;
        float lift = -0.09736335f;
        Vec3 camPos = camera.m_90583_();
        double dx = camPos.f_82479_ - entity.m_20185_();
        double dz = camPos.f_82481_ - entity.m_20189_();
        // Same camera yaw as the other upright boards; with the camera at +x (dx 1, dz 0) atan2 is
        // 0 and yaw is -90.
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f;

        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        // The shift is applied after the rotation, so it moves along the board's own axes and
        // stays on the same side of the face from every viewing angle.
        poseStack.m_252880_(shiftX, lift, 0f);
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        board(buffer, DOOR_TEXTURE, matrix, normal, packedLight, halfWidth, height, 0f, 1f, 0f, 1f);
        // Eye height is origin - 0.097 + 1.9 * 0.788 ≈ 1.40 above the origin.
        drawGlow(entity, poseStack, buffer, camera, packedLight, DOOR_EYES_TEXTURE, yaw,
                entity.m_20186_() + lift + height * DOOR_EYE_RATIO, halfWidth, height, 0f, 1f, 0f, 1f);
        poseStack.m_85849_();
    }

    // DOOR3 faces the door cluster it is attached to and uses its own crop of
    // the Door 3 sheet.
    private void renderDoor3(StalkerEntity entity, PoseStack poseStack,
                             MultiBufferSource buffer, int packedLight, Camera camera) {
        // The Door 3 board is 1.54 tall and 1.05 wide and sits about 0.467 above the origin.
        float height = 1.54f;
        float halfWidth = 0.525f;
        float lift = 0.46730006f;
        Vec3 facing = door3Facing(entity, camera);
        // Yaw comes from the snapped facing, not straight from the camera. For facing (0, 0, 1),
        // atan2(0, 1) = 0 gives yaw 0; for (-1, 0, 0), atan2(-1, 0) = -90 gives yaw 90.
        float yaw = (float) -Math.toDegrees(Math.atan2(facing.f_82479_, facing.f_82481_));

        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        // Applied after the rotation, so the 0.4 depth shift follows the board's facing rather
        // than a fixed world axis.
        poseStack.m_252880_(0.045885008f, lift, 0.4f);

        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        board(buffer, DOOR3_TEXTURE, matrix, normal, packedLight, halfWidth, height,
                DOOR3_U0, DOOR3_U1, DOOR3_V_TOP, DOOR3_V_BOTTOM);
        // The eyes sit at 0.63 of the 1.54 height, about 0.97 above the lift, and use the same
        // crop as the board.
        drawGlow(entity, poseStack, buffer, camera, packedLight, DOOR3_EYES_TEXTURE, yaw,
                entity.m_20186_() + lift + height * 0.63f, halfWidth, height,
                DOOR3_U0, DOOR3_U1, DOOR3_V_TOP, DOOR3_V_BOTTOM);

        poseStack.m_85849_();
    }

    // Face the centre of the attached door cluster, snapped to an axis; with
    // no door, face the camera horizontally.
    private static Vec3 door3Facing(StalkerEntity entity, Camera camera) {
        // Uses the same door position that the DOOR2 arm reads, via getDoor2Door.
        BlockPos attach = entity.getDoor2Door();
        if (attach != null) {
            Vec3 center = doorClusterCenter(entity.m_9236_(), attach);
            if (center != null) {
                double dx = entity.m_20185_() - center.f_82479_;
                double dz = entity.m_20189_() - center.f_82481_;
                // Ignored when the entity is within 0.01 blocks of the cluster centre, where the
                // sign of the offset would be meaningless.
                if (dx * dx + dz * dz > 1e-4) {
                    // Snap to the dominant cardinal axis.
                    return Math.abs(dx) >= Math.abs(dz)
                            ? new Vec3(-Math.signum(dx), 0, 0)
                            : new Vec3(0, 0, -Math.signum(dz));
                }
            }
        }
        // Camera-facing fallback. If the camera is straight above or below, horizontal returns
        // null and +z is used.
        Vec3 view = horizontal(camera.m_90583_().m_82546_(entity.m_20182_()));
        return view != null ? view : new Vec3(0, 0, 1);
    }

    // Centre of the attach door and the lower door halves directly beside it.
    private static Vec3 doorClusterCenter(Level level, BlockPos attach) {
        // Starts the average with the attach block's centre; count begins at 1 for it.
        double sumX = attach.m_123341_() + 0.5;
        double sumZ = attach.m_123343_() + 0.5;
        int count = 1;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos neighbor = attach.m_121945_(side);
            // Neighbours that level.m_46805_ rejects are skipped, as are any that are not lower
            // halves of doors by BlockFilters.
            if (!level.m_46805_(neighbor)) continue;
            BlockState state = level.m_8055_(neighbor);
            if (BlockFilters.isDoor(state) && BlockFilters.isDoorLower(state)) {
                sumX += neighbor.m_123341_() + 0.5;
                sumZ += neighbor.m_123343_() + 0.5;
                count++;
            }
        }
        // Averages x and z over the counted blocks; y is the attach block's own y. Attach at x 10
        // with one door at x 11 gives a centre x of (10.5 + 11.5) / 2 = 11.0.
        return new Vec3(sumX / count, attach.m_123342_(), sumZ / count);
    }

    /**
     * Drops the vertical part and normalizes what is left; returns null when the horizontal length
     * is under 0.001.
     */
    private static Vec3 horizontal(Vec3 vector) {
        Vec3 flat = new Vec3(vector.f_82479_, 0, vector.f_82481_);
        if (flat.m_82556_() < 1.0e-6) return null;
        return flat.m_82541_();
    }

    private void renderWatcher(StalkerEntity entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight, Camera camera) {
        // Only the top part of the board rises above the rim when fully peeking.
        float visibleHeight = 0.46f;
        float height = 1.2f;
        float halfWidth = 0.49453127f;
        // Peek moves the board's top from -0.05 (hidden) to 0.46 (full). Peek 0.5 gives 0.5 * 0.46
        // - 0.5 * 0.05 = 0.205.
        float yTop = entity.getPeek() * visibleHeight - (1f - entity.getPeek()) * WATCHER_SINK_MARGIN;
        // The 1.2-tall board hangs down from yTop, so at full peek its base is at 0.46 - 1.2 =
        // -0.74 and most of it stays below the rim.
        float yBase = yTop - height;
        Vec3 camPos = camera.m_90583_();
        double dx = camPos.f_82479_ - entity.m_20185_();
        double dz = camPos.f_82481_ - entity.m_20189_();
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f;

        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        poseStack.m_252880_(0f, yBase, 0f);

        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        board(buffer, CAVE_TEXTURE, matrix, normal, packedLight, halfWidth, height, WATCHER_U0, WATCHER_U1, WATCHER_V_TOP, WATCHER_V_BOTTOM);
        // The watcher's eyes use the same full-bright light value as the DOOR2 arm instead of the
        // sampled packedLight, so they show even in the dark.
        drawGlow(entity, poseStack, buffer, camera, 0x00F000F0, CAVE_EYES_TEXTURE, yaw, entity.m_20186_() + yBase + height * WATCHER_EYE_RATIO,
                halfWidth, height, WATCHER_U0, WATCHER_U1, WATCHER_V_TOP, WATCHER_V_BOTTOM);

        poseStack.m_85849_();
    }

    private void renderStair(StalkerEntity entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight, Camera camera) {
        // Only the top part of the board rises above the rim when fully peeking.
        float visibleHeight = 0.95f;
        float height = 1f;
        float halfWidth = 0.4986643f;
        // Stair peek runs from -0.05 to 0.95. At full peek the 1.0-tall board spans -0.05 to 0.95,
        // so nearly all of it shows.
        float yTop = entity.getPeek() * visibleHeight - (1f - entity.getPeek()) * WATCHER_SINK_MARGIN;
        float yBase = yTop - height;
        Vec3 camPos = camera.m_90583_();
        double dx = camPos.f_82479_ - entity.m_20185_();
        double dz = camPos.f_82481_ - entity.m_20189_();
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f;

        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        poseStack.m_252880_(0f, yBase, 0f);
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        board(buffer, WINDOW_TEXTURE, matrix, normal, packedLight, halfWidth, height, STAIR_U0, STAIR_U1, STAIR_V_TOP, STAIR_V_BOTTOM);
        // Like the watcher, the stair eyes use full-bright light, and the eye point follows yBase
        // as the board rises.
        drawGlow(entity, poseStack, buffer, camera, 0x00F000F0, WINDOW_EYES_TEXTURE, yaw, entity.m_20186_() + yBase + height * STAIR_EYE_RATIO,
                halfWidth, height, STAIR_U0, STAIR_U1, STAIR_V_TOP, STAIR_V_BOTTOM);
        poseStack.m_85849_();
    }

    private void renderJumpscare(StalkerEntity entity, PoseStack poseStack,
                                 MultiBufferSource buffer, int packedLight, Camera camera) {
        // Jumpscare passes no eyes texture, so the eye ratio of 0 is never used; its size comes
        // from StalkerEntity by skin.
        int skin = entity.getJumpscareSkin();
        renderStandingBoard(entity, poseStack, buffer, packedLight, camera,
                jumpscareTexture(skin), null,
                StalkerEntity.jumpscareHeight(skin),
                StalkerEntity.jumpscareWidth(skin), 0f, false);
    }

    // CAVE — the cave board centred on the entity origin, with full-bright eyes.
    private void renderCaveMine(StalkerEntity entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight, Camera camera) {
        float height = 1.2f;
        float halfWidth = 0.49453127f;
        Vec3 camPos = camera.m_90583_();
        double dx = camPos.f_82479_ - entity.m_20185_();
        double dz = camPos.f_82481_ - entity.m_20189_();
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f;
        // The cave board is centred on the origin, so its eyes sit at 1.2 * 0.195 = 0.234 above
        // the origin, inside the board's upper half.
        double eyeY = entity.m_20186_() + height * (double) 0.195f;

        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        // Shifting down by half the height makes the 1.2-tall board span -0.6 to +0.6 around the
        // origin.
        poseStack.m_252880_(0f, -height * 0.5f, 0f);
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        board(buffer, CAVE_TEXTURE, matrix, normal, packedLight, halfWidth, height, 0f, 1f, 0f, 1f);
        drawGlow(entity, poseStack, buffer, camera, 0x00F000F0, CAVE_EYES_TEXTURE, yaw, eyeY,
                halfWidth, height, 0f, 1f, 0f, 1f);
        poseStack.m_85849_();
    }

    private void renderChaser(StalkerEntity entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight, Camera camera) {
        // The quad chaser is 3.2 tall and ≈ 3.622 wide, against ≈ 1.944 for the plain chaser of
        // the same height.
        if (entity.isQuadChaser()) {
            // The quad-arm skin is much wider than the plain chaser.
            renderStandingBoard(entity, poseStack, buffer, packedLight, camera,
                    QUAD_SKIN_TEXTURE, QUAD_SKIN_EYES_TEXTURE, 3.2f, 3.621875f, 0.8716f, false);
            return;
        }
        renderStandingBoard(entity, poseStack, buffer, packedLight, camera,
                CHASER_TEXTURE, CHASER_EYES_TEXTURE, 3.2f, 1.94375f, CHASER_EYE_RATIO, false);
    }

    private void renderTree(StalkerEntity entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight, Camera camera) {
        // The tree is 3.0 tall and ≈ 1.459 wide, drawn with the horizontal U0..U1 crop; the eyes
        // sit at 3.0 * 0.939 ≈ 2.82 above the origin.
        renderTreeBoard(entity, poseStack, buffer, packedLight, camera, TEXTURE, EYES_TEXTURE, 3.0f, 1.4589844f,
                U0, U1, TREE_EYE_RATIO);
    }

    private void renderTree2(StalkerEntity entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight, Camera camera) {
        // Same upright tree board, without an eyes overlay.
        renderTreeBoard(entity, poseStack, buffer, packedLight, camera, TREE2_TEXTURE, null, 3.0f, 2.9036546f,
                0f, 1f, TREE_EYE_RATIO);
    }

    private void renderTree3(StalkerEntity entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight, Camera camera) {
        // Same yaw-only board as Tree.
        renderTreeBoard(entity, poseStack, buffer, packedLight, camera, TREE3_TEXTURE, TREE3_EYES_TEXTURE, 3.0f, 1.6669922f,
                0f, 1f, TREE3_EYE_RATIO);
    }

    private void renderTreeBoard(StalkerEntity entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                 Camera camera, ResourceLocation texture, ResourceLocation eyesTexture,
                                 float height, float width, float u0, float u1, float eyeRatio) {
        Vec3 camPos = camera.m_90583_();
        double dx = camPos.f_82479_ - entity.m_20185_();
        double dz = camPos.f_82481_ - entity.m_20189_();
        // The lean turns the board about the vertical axis only.
        float lean = entity.getLean();
        // Lean is subtracted in degrees: lean 10 turns the board 10 degrees further than plain
        // camera facing.
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f - lean;

        renderTreeBoardFacing(entity, poseStack, buffer, packedLight, camera,
                texture, eyesTexture, height, width, u0, u1, eyeRatio, yaw);
    }

    private void renderTreeBoardFacing(StalkerEntity entity, PoseStack poseStack, MultiBufferSource buffer,
                                       int packedLight, Camera camera, ResourceLocation texture,
                                       ResourceLocation eyesTexture, float height, float width,
                                       float u0, float u1, float eyeRatio, float yaw) {
        float halfWidth = width * 0.5f;

        // A negative lean mirrors the image.
        float lean = entity.getLean();
        // The lean is read again here; a negative value swaps the U ends, so lean -10 both adds 10
        // degrees of yaw and flips the image.
        boolean mirror = lean < 0f;
        float leanU0 = mirror ? u1 : u0;
        float leanU1 = mirror ? u0 : u1;

        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        board(buffer, texture, matrix, normal, packedLight, halfWidth, height,
                leanU0, leanU1, 0f, 1f);
        // Without an eyes texture (TREE2) only the board is drawn.
        if (eyesTexture != null) {
            drawGlow(entity, poseStack, buffer, camera, packedLight, eyesTexture, yaw,
                    entity.m_20186_() + height * eyeRatio, halfWidth, height,
                    leanU0, leanU1, 0f, 1f);
        }
        poseStack.m_85849_();
    }

    // Draws the eyes overlay over the board, nudged slightly toward the camera.
    private static void drawGlow(StalkerEntity entity, PoseStack poseStack, MultiBufferSource buffer, Camera camera, int viewLight,
                                 ResourceLocation eyesTexture, float yaw, double eyeY, float halfWidth, float height,
                                 float u0, float u1, float v0, float v1) {
        // Both the placement and the sample ranges get the same UVs, which suits callers whose
        // eyes image covers the same area as the board.
        drawGlow(entity, poseStack, buffer, camera, viewLight, eyesTexture, yaw, eyeY,
                halfWidth, height, u0, u1, v0, v1, u0, u1, v0, v1);
    }

    private static void drawGlow(StalkerEntity entity, PoseStack poseStack, MultiBufferSource buffer, Camera camera, int viewLight,
                                 ResourceLocation eyesTexture, float yaw, double eyeY, float halfWidth, float height,
                                 float glowU0, float glowU1, float glowV0, float glowV1,
                                 float sampleU0, float sampleU1, float sampleV0, float sampleV1) {
        // The nudge is applied on top of the caller's rotated transform, and the stack is restored
        // before returning.
        poseStack.m_85836_();
        pushEyeOffset(poseStack, camera.m_90583_(), entity, yaw, eyeY);
        PoseStack.Pose eyePose = poseStack.m_85850_();
        quad(buffer.m_6299_(RenderType.m_110488_(eyesTexture)), eyePose.m_252922_(), eyePose.m_252943_(),
                viewLight, halfWidth, height, sampleU0, sampleU1, sampleV0, sampleV1, 0f, 1f);
        poseStack.m_85849_();
    }

    private static void pushEyeOffset(PoseStack poseStack, Vec3 camPos, StalkerEntity entity, float yaw, double eyeY) {
        // Direction from the eye point (entity x and z, eyeY) toward the camera, normalized below.
        double dx = camPos.f_82479_ - entity.m_20185_();
        double dy = camPos.f_82480_ - eyeY;
        double dz = camPos.f_82481_ - entity.m_20189_();
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // With the camera within 0.0001 blocks of the eye point there is no usable direction, so
        // the quad is drawn with no nudge.
        if (len < 1.0e-4) return;
        dx /= len;
        dy /= len;
        dz /= len;
        float rad = (float) Math.toRadians(yaw);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        // The world direction is turned by the same yaw the caller applied, so the offset is
        // expressed in the already rotated frame.
        float fromStalkerX = (float) (dx * cos + dz * sin);
        float fromStalkerZ = (float) (-dx * sin + dz * cos);
        // Worked example: yaw 0 and the camera level and straight along +z gives a unit direction
        // (0, 0, 1) and a shift of (0, 0, 0.02).
        poseStack.m_252880_(fromStalkerX * EYES_FORWARD, (float) dy * EYES_FORWARD, fromStalkerZ * EYES_FORWARD);
    }

    // Camera-facing upright board standing on the entity origin, with an
    // optional eyes overlay. `mirror` flips the U range.
    private void renderStandingBoard(StalkerEntity entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                     Camera camera, ResourceLocation texture, ResourceLocation eyesTexture,
                                     float height, float width, float eyeRatio, boolean mirror) {
        // Full 0..1 glow range; callers needing a sub-rectangle of the eyes image use the longer
        // overload.
        renderStandingBoard(entity, poseStack, buffer, packedLight, camera, texture, eyesTexture, height, width,
                eyeRatio, mirror, 0f, 1f, 0f, 1f);
    }

    private void renderStandingBoard(StalkerEntity entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                     Camera camera, ResourceLocation texture, ResourceLocation eyesTexture,
                                     float height, float width, float eyeRatio, boolean mirror,
                                     float glowU0, float glowU1, float glowV0, float glowV1) {
        // Unlike renderFaceBoard, this board stands on the origin and only turns about the
        // vertical, with no pitch.
        float halfWidth = width * 0.5f;
        Vec3 camPos = camera.m_90583_();
        double dx = camPos.f_82479_ - entity.m_20185_();
        double dz = camPos.f_82481_ - entity.m_20189_();
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f;

        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        // Mirroring swaps the U ends of the whole board, so the image flips left-to-right while
        // still facing the camera.
        float u0 = mirror ? 1f : 0f;
        float u1 = mirror ? 0f : 1f;
        board(buffer, texture, matrix, normal, packedLight, halfWidth, height, u0, u1, 0f, 1f);
        if (eyesTexture != null) {
            // The mirror flip applies to the texture, so the eye range follows.
            float eu0 = mirror ? glowU1 : glowU0;
            float eu1 = mirror ? glowU0 : glowU1;
            drawGlow(entity, poseStack, buffer, camera, packedLight, eyesTexture, yaw, entity.m_20186_() + height * eyeRatio,
                    halfWidth, height, eu0, eu1, glowV0, glowV1, u0, u1, 0f, 1f);
        }
        poseStack.m_85849_();
    }

    private void renderMonsterBoard(StalkerEntity entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                    Camera camera, ResourceLocation texture, ResourceLocation eyesTexture,
                                    float height, float width, float eyeRatio) {
        // The monster board stands on the origin and draws its eyes inline with the sampled
        // packedLight rather than through drawGlow.
        float halfWidth = width * 0.5f;
        Vec3 camPos = camera.m_90583_();
        double dx = camPos.f_82479_ - entity.m_20185_();
        double dz = camPos.f_82481_ - entity.m_20189_();
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f;
        double boardBottom = entity.m_20186_();

        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        board(buffer, texture, matrix, normal, packedLight, halfWidth, height, 0f, 1f, 0f, 1f);
        // Both callers pass an eyes texture, so this branch always runs for TORMENTOR and DESPAIR.
        if (eyesTexture != null) {
            poseStack.m_85836_();
            // The eyes are aimed from boardBottom + height * eyeRatio, for Despair 3.3 * 0.7352 ≈
            // 2.43 above the origin.
            pushEyeOffset(poseStack, camPos, entity, yaw, boardBottom + height * eyeRatio);
            PoseStack.Pose eyePose = poseStack.m_85850_();
            quad(buffer.m_6299_(RenderType.m_110488_(eyesTexture)), eyePose.m_252922_(), eyePose.m_252943_(),
                    packedLight, halfWidth, height, 0f, 1f, 0f, 1f, 0f, 1f);
            poseStack.m_85849_();
        }
        poseStack.m_85849_();
    }

    private static void board(MultiBufferSource buffer, ResourceLocation texture, Matrix4f matrix, Matrix3f normal,
                              int light, float halfWidth, float height, float u0, float u1, float v0, float v1) {
        // Opaque board at depth 0: opacity 1 becomes alpha 255 in quad.
        quad(buffer.m_6299_(RenderType.m_110458_(texture)), matrix, normal, light, halfWidth, height, u0, u1, v0, v1, 0f, 1f);
    }

    // Board drawn from its local origin to +X/+Y instead of centred on X.
    private static void boardFromRoot(MultiBufferSource buffer, ResourceLocation texture, Matrix4f matrix, Matrix3f normal,
                                      int light, float width, float height, float u0, float u1, float v0, float v1) {
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(texture));
        vertex(vc, matrix, normal, light, 0f, 0f, u0, v1, 0f, 255);
        vertex(vc, matrix, normal, light, width, 0f, u1, v1, 0f, 255);
        vertex(vc, matrix, normal, light, width, height, u1, v0, 0f, 255);
        vertex(vc, matrix, normal, light, 0f, height, u0, v0, 0f, 255);
    }

    private static void quad(VertexConsumer vc, Matrix4f matrix, Matrix3f normal, int light,
                             float halfWidth, float height, float u0, float u1, float v0, float v1, float depth, float opacity) {
        // Opacity is turned into an alpha of 0..255, so 0.5 becomes Math.round(127.5) = 128 and
        // values outside 0..1 are clamped.
        int alpha = Math.max(0, Math.min(255, Math.round(opacity * 255f)));
        // Corners go bottom-left, bottom-right, top-right, top-left in the local XY plane. v1 is
        // on the bottom edge and v0 on the top edge, so the image stands upright, and the quad
        // spans -halfWidth..halfWidth across and 0..height up.
        vertex(vc, matrix, normal, light, -halfWidth, 0f, u0, v1, depth, alpha);
        vertex(vc, matrix, normal, light, halfWidth, 0f, u1, v1, depth, alpha);
        vertex(vc, matrix, normal, light, halfWidth, height, u1, v0, depth, alpha);
        vertex(vc, matrix, normal, light, -halfWidth, height, u0, v0, depth, alpha);
    }

    private static void vertex(VertexConsumer vc, Matrix4f matrix, Matrix3f normal, int light, float x, float y, float u, float v, float z, int alpha) {
        // Each vertex is white with the given alpha, the OverlayTexture.f_118083_ overlay, the
        // given light and a normal of (0, 1, 0) passed through the normal matrix.
        vc.m_252986_(matrix, x, y, z)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(normal, 0f, 1f, 0f)
                .m_5752_();
    }
}
