/*
 * Defines and animates the client model of a mob that walks, raises its arms to cast and floats an
 * open book in front of it. createBodyLayer builds a bone tree of empty cube lists that carries
 * only offsets and rotations. The visible geometry is per-part quad arrays from
 * WitherArchmageQuads, bound to the parts in the constructor. Each frame, setupAnim writes
 * rotations and the book height from the entity's cast and book-open amounts plus a 3-second
 * keyframe loop. renderToBuffer then walks the tree by name through childNames, pushing each
 * parent's pose before its children and handing each part's quads to HackerQuads.emit.
 */
package cn.ixvemex.generated.netherarmy;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class WitherArchmageModel extends EntityModel<WitherArchmage> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("netherarmy", "wither_archmage"), "main");

    /**
     * Passed both to LayerDefinition.create and to every HackerQuads.emit call, so the two must be
     * kept in step.
     */
    private static final int TEX_WIDTH = 64;
    private static final int TEX_HEIGHT = 64;

    // Rest rotation of the arms about X (pointing forward); casting raises them from here.
    private static final float ARM_BASE_X = -1.5707964F;

    // Casting-pose amounts (radians), scaled by the entity's cast amount so they vanish at rest.
    private static final float CAST_LIFT = 1.0F;   // lift arms up off the ARM_BASE_X rest angle
    /**
     * At full cast (1.0) the left arm's zRot becomes -0.3 and the right arm's +0.3.
     */
    private static final float CAST_SPREAD = 0.3F; // splay outward
    /**
     * At cast 1 the arms sway ±0.2 rad around their lifted angle; at cast 0.5 only ±0.1.
     */
    private static final float CAST_WAVE = 0.2F;   // up-down sway while casting

    // Rest height of the book root; the float keyframes are subtracted from it.
    private static final float BOOK_BASE_Y = 1.0F;

    // Float/spin keyframe loop period (seconds).
    private static final float FLOAT_LOOP_SECONDS = 3.0F;

    // Z angle (degrees) of each book half when the book is fully closed.
    private static final float HALF_CLOSED_Z = 90.0F;

    // ---- Keyframe tables: times in seconds, positions in model px, rotations in degrees. ----

    // Book float: vertical bob plus a slight yaw/roll.
    private static final float[] FLOAT_TIMES_BOOK = {0.0F, 0.75F, 1.5F, 2.25F, 3.0F};
    /**
     * Every table starts and ends on 0 at times 0 and 3.0, so the loop wraps without a jump. These
     * values are subtracted from BOOK_BASE_Y, so the 0.75 s key (value 1) puts bookRoot.y at 0,
     * one model pixel higher since model Y grows downward.
     */
    private static final float[] FLOAT_POS_BOOK = {0.0F, 1.0F, 0.0F, -1.0F, 0.0F};
    /**
     * Degrees, converted for bookRoot.yRot; 3 degrees is about 0.0524 rad.
     */
    private static final float[] FLOAT_ROT_Y_BOOK = {0.0F, 3.0F, 0.0F, -3.0F, 0.0F};
    /**
     * Negated before use, so the 0.75 s peak gives a zRot of about -0.0175 rad.
     */
    private static final float[] FLOAT_ROT_Z_BOOK = {0.0F, 1.0F, 0.0F, -1.0F, 0.0F};
    // Book halves: composed with HALF_CLOSED_Z in setupAnim (the two halves move in anti-phase).
    private static final float[] FLOAT_TIMES_HALF = {0.0F, 1.0F, 2.0F, 3.0F};
    /**
     * Both half tables are subtracted from the base angle, so at 1.0 s left = 90*openness + 3
     * degrees and right = -90*openness - 3 degrees: the halves tilt outward together by 3 degrees.
     */
    private static final float[] FLOAT_HALF_LEFT = {0.0F, -3.0F, 2.0F, 0.0F};
    private static final float[] FLOAT_HALF_RIGHT = {0.0F, 3.0F, -2.0F, 0.0F};
    // Pages: nested inside half_left/half_right, so they add on top of the half Z roll.
    private static final float[] FLOAT_TIMES_PAGE = {0.0F, 1.2083F, 2.4167F, 3.0F};
    /**
     * Negated when applied, and added on top of the parent half's roll because each page is nested
     * under its half.
     */
    private static final float[] FLOAT_PAGE_LEFT = {0.0F, 2.0F, -2.0F, 0.0F};
    private static final float[] FLOAT_PAGE_RIGHT = {0.0F, -2.0F, 2.0F, 0.0F};

    // Parts, cached in the constructor.
    private final ModelPart head;
    /**
     * Only parts whose pose setupAnim changes are cached; body, hat, cloak, robe, sleeves, cuffs
     * and boots keep the pose from createBodyLayer.
     */
    private final ModelPart leftArm;
    private final ModelPart rightArm;
    private final ModelPart leftLeg;
    private final ModelPart rightLeg;
    private final ModelPart bookRoot;
    private final ModelPart halfLeft;
    private final ModelPart pageLeft;
    private final ModelPart halfRight;
    private final ModelPart pageRight;
    /**
     * Kept for renderToBuffer, which applies its pose and then looks its children up by name.
     */
    private final ModelPart root;
    // Quad data per part - parts without an entry draw nothing themselves.
    private final Map<ModelPart, float[]> quads = new IdentityHashMap<>();

    /**
     * Every name used here must match one built in createBodyLayer. The quads map is keyed by
     * object identity; this works because getChild returns the same stored ModelPart instance that
     * renderPart later looks up.
     */
    public WitherArchmageModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("head");
        this.leftArm = root.getChild("left_arm");
        this.rightArm = root.getChild("right_arm");
        this.leftLeg = root.getChild("left_leg");
        this.rightLeg = root.getChild("right_leg");
        this.bookRoot = root.getChild("book_root");
        this.halfLeft = root.getChild("book_root").getChild("half_left");
        this.pageLeft = root.getChild("book_root").getChild("half_left").getChild("page_left");
        this.halfRight = root.getChild("book_root").getChild("half_right");
        this.pageRight = root.getChild("book_root").getChild("half_right").getChild("page_right");
        quads.put(root.getChild("head"), WitherArchmageQuads.QUADS_HEAD);
        quads.put(root.getChild("head").getChild("hat"), WitherArchmageQuads.QUADS_HAT);
        quads.put(root.getChild("body"), WitherArchmageQuads.QUADS_BODY);
        quads.put(root.getChild("body").getChild("cloak"), WitherArchmageQuads.QUADS_CLOAK);
        quads.put(root.getChild("body").getChild("robe"), WitherArchmageQuads.QUADS_ROBE);
        quads.put(root.getChild("left_arm"), WitherArchmageQuads.QUADS_LEFT_ARM);
        quads.put(root.getChild("left_arm").getChild("left_sleeve"), WitherArchmageQuads.QUADS_LEFT_SLEEVE);
        quads.put(root.getChild("left_arm").getChild("left_sleeve").getChild("left_cuff"), WitherArchmageQuads.QUADS_LEFT_CUFF);
        quads.put(root.getChild("right_arm"), WitherArchmageQuads.QUADS_RIGHT_ARM);
        quads.put(root.getChild("right_arm").getChild("right_sleeve"), WitherArchmageQuads.QUADS_RIGHT_SLEEVE);
        quads.put(root.getChild("right_arm").getChild("right_sleeve").getChild("right_cuff"), WitherArchmageQuads.QUADS_RIGHT_CUFF);
        quads.put(root.getChild("left_leg"), WitherArchmageQuads.QUADS_LEFT_LEG);
        quads.put(root.getChild("left_leg").getChild("left_boot_b"), WitherArchmageQuads.QUADS_LEFT_BOOT_B);
        quads.put(root.getChild("left_leg").getChild("left_boot_a"), WitherArchmageQuads.QUADS_LEFT_BOOT_A);
        quads.put(root.getChild("right_leg"), WitherArchmageQuads.QUADS_RIGHT_LEG);
        quads.put(root.getChild("right_leg").getChild("right_boot_a"), WitherArchmageQuads.QUADS_RIGHT_BOOT_A);
        quads.put(root.getChild("right_leg").getChild("right_boot_b"), WitherArchmageQuads.QUADS_RIGHT_BOOT_B);
        // half_left and half_right get no entry, so they only carry a pose that rotates their
        // pages; root has none either.
        quads.put(root.getChild("book_root"), WitherArchmageQuads.QUADS_BOOK_ROOT);
        quads.put(root.getChild("book_root").getChild("half_left").getChild("page_left"), WitherArchmageQuads.QUADS_PAGE_LEFT);
        quads.put(root.getChild("book_root").getChild("half_right").getChild("page_right"), WitherArchmageQuads.QUADS_PAGE_RIGHT);
    }

    /**
     * The rotations written here replace the layer-definition pose every frame, so the arms' rest
     * xRot effectively comes from ARM_BASE_X.
     */
    @Override
    public void setupAnim(WitherArchmage entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Head follows the look direction; legs use the standard walking swing.
        this.head.yRot = netHeadYaw * (float) (Math.PI / 180.0);
        // Degrees to radians: a netHeadYaw of 90 gives a yRot of about 1.5708.
        this.head.xRot = headPitch * (float) (Math.PI / 180.0);
        // The right leg uses the same cosine shifted by π, so one leg swings forward as the other
        // swings back. At limbSwingAmount 1 the swing peaks at ±1.4 rad; at 0 the legs hang
        // straight.
        this.leftLeg.xRot = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        this.rightLeg.xRot = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 1.4F * limbSwingAmount;

        // Spell-casting pose: both arms raise and splay outward with a sway, scaled by the cast amount.
        float cast = Mth.clamp(entity.getCastAmount(), 0.0F, 1.0F);
        // The sway runs on ageInTicks, so it continues while the mob stands still, but it is
        // multiplied by cast and disappears at rest.
        float wave = Mth.cos(ageInTicks * 0.6662F) * CAST_WAVE * cast;
        // Worked: cast 0 gives -1.5708 (arms forward). Cast 1 gives -2.5708 plus the ±0.2 wave, so
        // the arms range from about -2.77 to -2.37 rad. Both arms get the same value and rise
        // together.
        this.leftArm.xRot = ARM_BASE_X - CAST_LIFT * cast + wave;
        this.rightArm.xRot = ARM_BASE_X - CAST_LIFT * cast + wave;
        // Spread outward: left arm negative Z, right arm positive Z.
        this.leftArm.yRot = 0.0F;
        this.rightArm.yRot = 0.0F;
        this.leftArm.zRot = -CAST_SPREAD * cast;
        this.rightArm.zRot = CAST_SPREAD * cast;

        // Book keyframe loop on the entity's own age.
        float floatTime = (ageInTicks / 20.0F) % FLOAT_LOOP_SECONDS;
        float bookBob = sample(floatTime, FLOAT_TIMES_BOOK, FLOAT_POS_BOOK);
        float bookYaw = sample(floatTime, FLOAT_TIMES_BOOK, FLOAT_ROT_Y_BOOK);
        float bookRoll = sample(floatTime, FLOAT_TIMES_BOOK, FLOAT_ROT_Z_BOOK);
        // At 0.75 s bookBob is 1, so y = 0; at 2.25 s it is -1, so y = 2. The x and z offsets (0
        // and -13) are never touched here.
        this.bookRoot.y = BOOK_BASE_Y - bookBob;
        this.bookRoot.yRot = bookYaw * (float) (Math.PI / 180.0);
        // The Z keyframe is negated, so the positive roll at 0.75 s becomes a negative zRot.
        this.bookRoot.zRot = -bookRoll * (float) (Math.PI / 180.0);

        // Book halves: folded to ±HALF_CLOSED_Z when closed, opening with the book open amount,
        // modulated by the keyframes.
        float openness = 1.0F - Mth.clamp(entity.getBookOpenAmount(), 0.0F, 1.0F);
        // Example at floatTime 1.0 and openness 0.5: left = 45 - (-3) = 48 degrees (about 0.838
        // rad), right = -45 - 3 = -48 degrees.
        this.halfLeft.zRot = (HALF_CLOSED_Z * openness - sample(floatTime, FLOAT_TIMES_HALF, FLOAT_HALF_LEFT)) * (float) (Math.PI / 180.0);
        this.halfRight.zRot = (-HALF_CLOSED_Z * openness - sample(floatTime, FLOAT_TIMES_HALF, FLOAT_HALF_RIGHT)) * (float) (Math.PI / 180.0);

        // Pages flutter on their own keyframes.
        this.pageLeft.zRot = -sample(floatTime, FLOAT_TIMES_PAGE, FLOAT_PAGE_LEFT) * (float) (Math.PI / 180.0);
        this.pageRight.zRot = -sample(floatTime, FLOAT_TIMES_PAGE, FLOAT_PAGE_RIGHT) * (float) (Math.PI / 180.0);
    }

    // Piecewise-linear sample of a keyframe table at `time` (clamped at both ends).
    private static float sample(float time, float[] times, float[] values) {
        // Requires times ascending and values the same length as times; a time at or before the
        // first key returns the first value.
        if (time <= times[0]) {
            return values[0];
        }
        // Finds the first key at or after time and interpolates from the one before it. Time 0.375
        // on FLOAT_TIMES_BOOK stops at i = 1 with span 0.75 and ratio 0.5, so FLOAT_POS_BOOK
        // yields 0.5.
        for (int i = 1; i < times.length; i++) {
            if (time <= times[i]) {
                float span = times[i] - times[i - 1];
                // A zero-length span from duplicate times would divide by zero, so the earlier
                // value is returned instead.
                float ratio = span <= 0.0F ? 0.0F : (time - times[i - 1]) / span;
                return Mth.lerp(ratio, values[i - 1], values[i]);
            }
        }
        // Past the last key the last value holds.
        return values[values.length - 1];
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // The outer push/pop keeps the root pose from leaking into whatever is rendered after the
        // model. Root has no quads, so only its pose is applied before each top-level child is
        // drawn.
        poseStack.pushPose();
        this.root.translateAndRotate(poseStack);
        for (String childName : childNames("root")) {
            renderPart(poseStack, buffer, this.root.getChild(childName), childName, packedLight, packedOverlay, color);
        }
        poseStack.popPose();
    }

    private void renderPart(PoseStack poseStack, VertexConsumer buffer, ModelPart part, String name,
                            int packedLight, int packedOverlay, int color) {
        // Faces are emitted before this part's own pose is pushed, so HackerQuads.emit gets the
        // part itself together with a stack holding only its ancestors' transforms.
        float[] faces = this.quads.get(part);
        if (faces != null) {
            HackerQuads.emit(poseStack, buffer, part, faces, TEX_WIDTH, TEX_HEIGHT, packedLight, packedOverlay, color);
        }
        // Leaves return without touching the stack. A parent pushes its own pose so it applies to
        // every child, and pops it before its siblings are drawn.
        String[] children = childNames(name);
        if (children.length == 0) {
            return;
        }
        poseStack.pushPose();
        part.translateAndRotate(poseStack); // applies the part's pose before drawing its children
        for (String childName : children) {
            renderPart(poseStack, buffer, part.getChild(childName), childName, packedLight, packedOverlay, color);
        }
        poseStack.popPose();
    }

    /**
     * These two arrays are shared constants; the other cases in childNames build a new array on
     * each call.
     */
    private static final String[] ROOT_CHILDREN = {"head", "body", "left_arm", "right_arm", "left_leg", "right_leg", "book_root"};
    private static final String[] NO_CHILDREN = new String[0];

    // The model tree's children by part name.
    private static String[] childNames(String name) {
        // Must mirror the tree built in createBodyLayer. A part left out here is never drawn, nor
        // are its descendants, even if it has quads. Any unknown name counts as a leaf.
        return switch (name) {
            case "root" -> ROOT_CHILDREN;
            case "head" -> new String[]{"hat"};
            case "body" -> new String[]{"cloak", "robe"};
            case "left_arm" -> new String[]{"left_sleeve"};
            case "left_sleeve" -> new String[]{"left_cuff"};
            case "right_arm" -> new String[]{"right_sleeve"};
            case "right_sleeve" -> new String[]{"right_cuff"};
            case "left_leg" -> new String[]{"left_boot_b", "left_boot_a"};
            case "right_leg" -> new String[]{"right_boot_a", "right_boot_b"};
            case "book_root" -> new String[]{"half_left", "half_right"};
            case "half_left" -> new String[]{"page_left"};
            case "half_right" -> new String[]{"page_right"};
            default -> NO_CHILDREN;
        };
    }

    /**
     * Only poses are defined: every cube list is empty, so the baked parts hold transforms while
     * the geometry comes from the quad tables used in renderPart.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition part_head = root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.0F));
        part_head.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.0F));

        PartDefinition part_body = root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.0F));
        part_body.addOrReplaceChild("cloak", CubeListBuilder.create(), PartPose.offsetAndRotation(0.0F, 9.5F, 3.5F, 0.0873F, 0.0F, 0.0F));
        part_body.addOrReplaceChild("robe", CubeListBuilder.create(), PartPose.offset(0.0F, 27.0F, 0.0F));

        // This rest X rotation equals ARM_BASE_X, and setupAnim overwrites it each frame anyway.
        PartDefinition part_left_arm = root.addOrReplaceChild("left_arm", CubeListBuilder.create(), PartPose.offsetAndRotation(-5.25F, 2.5F, 1.5F, -1.5708F, 0.0F, 0.0F));
        PartDefinition part_left_sleeve = part_left_arm.addOrReplaceChild("left_sleeve", CubeListBuilder.create(), PartPose.offset(0.25F, 5.0F, 0.0F));
        part_left_sleeve.addOrReplaceChild("left_cuff", CubeListBuilder.create(), PartPose.offsetAndRotation(0.0F, 0.0F, 0.5F, -0.2618F, -3.1416F, 0.0F));

        PartDefinition part_right_arm = root.addOrReplaceChild("right_arm", CubeListBuilder.create(), PartPose.offsetAndRotation(5.25F, 2.5F, 1.5F, -1.5708F, 0.0F, 0.0F));
        PartDefinition part_right_sleeve = part_right_arm.addOrReplaceChild("right_sleeve", CubeListBuilder.create(), PartPose.offset(-0.25F, 5.0F, 0.0F));
        part_right_sleeve.addOrReplaceChild("right_cuff", CubeListBuilder.create(), PartPose.offsetAndRotation(0.0F, 0.0F, 0.5F, -0.2618F, -3.1416F, 0.0F));

        PartDefinition part_left_leg = root.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.offset(-2.0F, 12.0F, 0.0F));
        part_left_leg.addOrReplaceChild("left_boot_b", CubeListBuilder.create(), PartPose.offsetAndRotation(0.5F, -0.6F, 1.5F, -0.0873F, -3.098F, 0.0F));
        part_left_leg.addOrReplaceChild("left_boot_a", CubeListBuilder.create(), PartPose.offsetAndRotation(0.5F, -0.5F, 0.5F, -0.0873F, 0.0436F, 0.0F));

        PartDefinition part_right_leg = root.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.offset(2.0F, 12.0F, 0.0F));
        part_right_leg.addOrReplaceChild("right_boot_a", CubeListBuilder.create(), PartPose.offsetAndRotation(0.5F, -0.5F, 0.5F, -0.0873F, 0.0436F, 0.0F));
        part_right_leg.addOrReplaceChild("right_boot_b", CubeListBuilder.create(), PartPose.offsetAndRotation(0.5F, -0.6F, 1.5F, -0.0873F, -3.098F, 0.0F));

        // The y offset of 1.0 matches BOOK_BASE_Y and is replaced every frame; z -13 is left as is
        // by setupAnim.
        PartDefinition part_book_root = root.addOrReplaceChild("book_root", CubeListBuilder.create(), PartPose.offset(0.0F, 1.0F, -13.0F));
        PartDefinition part_half_left = part_book_root.addOrReplaceChild("half_left", CubeListBuilder.create(), PartPose.offset(-1.0F, 0.0F, 0.0F));
        part_half_left.addOrReplaceChild("page_left", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.0F));
        PartDefinition part_half_right = part_book_root.addOrReplaceChild("half_right", CubeListBuilder.create(), PartPose.offset(1.0F, 0.0F, 0.0F));
        part_half_right.addOrReplaceChild("page_right", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.0F));

        return LayerDefinition.create(mesh, TEX_WIDTH, TEX_HEIGHT);
    }
}
