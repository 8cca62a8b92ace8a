/*
 * Builds a large wheeled model with a body, nine wheels, two long bars and seven seated humanoid
 * figures, and animates the wheels and bars from two values read off the entity. createBodyLayer
 * lays out the part tree under a single "frame" part and sets an 800 by 800 texture size. The
 * constructor then looks up the animated children by those same names in the baked root. Each
 * setupAnim call first resets every part under frame to its initial pose. It then folds the
 * entity's roll progress into [0,1), turns all wheels by that fraction of a full turn, and moves
 * both bars along keyframed loops scaled by the pump blend. renderToBuffer draws frame, which
 * carries every part.
 */
package cn.ixvemex.generated.netherarmy;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Client model for NetherCarrier entities. The only per-frame inputs are the entity's roll
 * progress and pump blend, both read in setupAnim.
 */
public final class NetherCarrierModel extends EntityModel<NetherCarrier>
{
    /**
     * Layer key with namespace netherarmy, path nether_carrier and layer main. The definition from
     * createBodyLayer has to be registered under this key so that the baked root handed to the
     * constructor contains the part names it looks up.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("netherarmy", "nether_carrier"), "main");
    public static final double ROLL_CYCLE_BLOCKS = 4.908739d;

    /**
     * Key times for the first bar's track, ascending from 0 to 2 in steps of 0.5. setupAnim feeds
     * times in [0,2) by doubling the folded roll. applyKeys relies on this ascending order and on
     * this array having as many entries as STICK_POS has rows.
     */
    private static final float[] STICK_TIME = {0.0F, 0.5F, 1.0F, 1.5F, 2.0F};
    /**
     * Offsets in model units added to the bar's initial x, y and z, one row per key time. The
     * first and last rows are equal, so the track closes on itself when the roll wraps from just
     * under 1 back to 0. Every z entry is 0, so the bar only moves within the x-y plane of the
     * frame.
     */
    private static final double[][] STICK_POS = {
            {16.0D, 0.0D, 0.0D}, {6.0D, -6.0D, 0.0D}, {0.0D, 1.0D, 0.0D},
            {6.0D, 8.0D, 0.0D},  {16.0D, 0.0D, 0.0D}
    };
    /**
     * Key times for the second bar, equal in value to STICK_TIME; applyKeys reads them paired with
     * STICK2_POS.
     */
    private static final float[] STICK2_TIME = {0.0F, 0.5F, 1.0F, 1.5F, 2.0F};
    /**
     * From the key at 0.5 onward, each row equals the first track's row 1.0 later in time,
     * wrapping at 2.0. The row at 0.5 matches STICK_POS at 1.5, and the row at 1.0 matches it at
     * 2.0, so the two bars trace the same loop half a roll cycle apart. Z is 0 throughout here as
     * well.
     */
    private static final double[][] STICK2_POS = {
            {0.0D, 0.0D, 0.0D},  {6.0D, 8.0D, 0.0D}, {16.0D, 0.0D, 0.0D},
            {6.0D, -6.0D, 0.0D}, {0.0D, 1.0D, 0.0D}
    };

    /**
     * Top-level part holding every other part; both the pose reset in setupAnim and rendering
     * start from it.
     */
    private final ModelPart frame;
    /**
     * Front wheel, made of six flat 19 by 19 planes centred on its pivot in x and y, so setting
     * zRot spins it in place.
     */
    private final ModelPart wheel_front;
    /**
     * Back wheels share one shape and all get the same zRot as the front wheel. Their numbering
     * does not follow their order along the frame: wheel_back2 sits at x 67 and wheel_back3 at x
     * 37.
     */
    private final ModelPart wheel_back;
    /**
     * Bar on the positive-z side of the frame; applyKeys moves it with STICK_TIME and STICK_POS.
     */
    private final ModelPart stick;
    private final ModelPart wheel_back4;
    private final ModelPart wheel_back2;
    private final ModelPart wheel_back3;
    private final ModelPart wheel_back5;
    private final ModelPart wheel_back6;
    private final ModelPart wheel_back7;
    private final ModelPart wheel_back8;
    /**
     * Bar on the negative-z side, driven by the second key track.
     */
    private final ModelPart stick2;

    /**
     * Looks up parts by the names createBodyLayer gives them: frame from the root, and the rest
     * directly under frame. ModelPart.getChild throws when a name is absent, so renaming a part in
     * one place but not the other fails here at construction. The body and the seven rider parts
     * are not kept in fields, but they are still drawn and reset as descendants of frame.
     */
    public NetherCarrierModel(ModelPart root)
    {
        this.frame = root.getChild("frame");
        this.wheel_front = frame.getChild("wheel_front");
        this.wheel_back = frame.getChild("wheel_back");
        this.stick = frame.getChild("stick");
        this.wheel_back4 = frame.getChild("wheel_back4");
        this.wheel_back2 = frame.getChild("wheel_back2");
        this.wheel_back3 = frame.getChild("wheel_back3");
        this.wheel_back5 = frame.getChild("wheel_back5");
        this.wheel_back6 = frame.getChild("wheel_back6");
        this.wheel_back7 = frame.getChild("wheel_back7");
        this.wheel_back8 = frame.getChild("wheel_back8");
        this.stick2 = frame.getChild("stick2");
    }

    /**
     * Uses only the entity's roll progress and pump blend. limbSwing, age, head yaw and pitch are
     * ignored, so the seated figures always keep the pose built in createBodyLayer.
     */
    @Override
    public void setupAnim(NetherCarrier entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch)
    {
        // Restores every part under frame, frame included, to its initial pose before new values
        // are written, so no value from an earlier call carries over into this one.
        frame.getAllParts().forEach(ModelPart::resetPose);
        // Keeps only the fractional part of the roll progress, so each whole unit of progress is
        // one full wheel turn and one full pass of both key tracks. For example, 3.25 gives 0.25.
        float roll = (float) (entity.getRollProgress() % 1.0D);
        // Java's remainder keeps the dividend's sign, so negative progress gives a value in
        // (-1,0). Adding 1 moves it into [0,1): for example, -0.25 becomes 0.75, so the animation
        // keeps its phase when progress runs below zero.
        if (roll < 0.0F) roll += 1.0F;
        // Scales the bar offsets in applyKeys. At 0 both bars stay at their initial positions
        // whatever the roll; at 1 they follow the keyed offsets in full.
        float pump = entity.getPumpBlend();
        // Angle in radians for one full turn per unit of roll: 0.25 gives about 1.571, a quarter
        // turn, and 0.5 gives pi.
        float wheel = roll * (float) Math.PI * 2.0F;
        // All nine wheels get the same negated angle about their own z axis, relative to the
        // frame, so they turn in step; the sign sets the spin direction.
        wheel_front.zRot = -wheel;
        wheel_back.zRot = -wheel;
        wheel_back4.zRot = -wheel;
        wheel_back2.zRot = -wheel;
        wheel_back3.zRot = -wheel;
        wheel_back5.zRot = -wheel;
        wheel_back6.zRot = -wheel;
        wheel_back7.zRot = -wheel;
        wheel_back8.zRot = -wheel;

        // Maps the folded roll from [0,1) onto the key time range 0 to 2, so one wheel turn plays
        // each track once; a roll of 0.6 gives 1.2.
        double cycle = roll * 2.0D;
        // With cycle 1.2, the first bar sits between the keys at 1.0 and 1.5, 40 percent of the
        // way along. At pump 1 that gives offsets of x 2.4 and y 3.8 from rows {0,1,0} and
        // {6,8,0}.
        applyKeys(stick, STICK_TIME, STICK_POS, cycle, pump);
        // The second bar is evaluated at the same time on its shifted track. At cycle 1.2 it
        // interpolates between rows {16,0,0} and {6,-6,0}, giving x 12.0 and y -2.4 at pump 1.
        applyKeys(stick2, STICK2_TIME, STICK2_POS, cycle, pump);
    }

    // Offsets the part from its initial pose by the keyframe position at time t, scaled by amplitude.
    private static void applyKeys(ModelPart part, float[] times, double[][] pos, double t, float amplitude)
    {
        // Reads the pose baked from createBodyLayer, not the current position, so the result is
        // absolute: repeated calls with the same inputs give the same position whether or not
        // resetPose ran first.
        PartPose base = part.getInitialPose();
        // Segment search: i ends as the index of the key that starts the segment containing t. The
        // loop stops at times.length - 2 at most, so i + 1 is always a valid index. Times past the
        // last key stay in the final segment, and a t equal to a key time stays on the earlier
        // segment. Needs at least two ascending times and a pos row for each. For t 1.2, i steps
        // from 0 to 1 to 2 and stops because 1.2 is not above 1.5.
        int i = 0;
        while (i + 2 < times.length && t > times[i + 1]) i++;
        // Length of the chosen segment, which is 0.5 for both tracks used here.
        double span = times[i + 1] - times[i];
        // Fraction of the way through the segment. A zero or negative span, from repeated or
        // descending key times, gives 0 instead of a division by zero, so the segment's first row
        // is used. For example, t 1.2 on the segment from 1.0 to 1.5 gives 0.4.
        double k = span <= 0.0D ? 0.0D : (t - times[i]) / span;
        // Pins t outside the keyed range to the nearest end key: a t below the first time gives a
        // negative fraction, and a t past the last gives a fraction above 1, and both are clamped
        // here.
        k = Mth.clamp(k, 0.0D, 1.0D);
        // Interpolates each axis between the two rows, scales the offset by amplitude and adds the
        // initial position; rotation is left as it was. With base x 14.5, row x values 0 and 6,
        // fraction 0.4 and amplitude 0.5, x becomes 14.5 + 2.4 * 0.5 = 15.7.
        part.setPos(
                (float) (base.x + lerp(pos[i][0], pos[i + 1][0], k) * amplitude),
                (float) (base.y + lerp(pos[i][1], pos[i + 1][1], k) * amplitude),
                (float) (base.z + lerp(pos[i][2], pos[i + 1][2], k) * amplitude));
    }

    /**
     * Linear blend of a and b by k, with no clamping here; applyKeys clamps k to [0,1] before
     * calling. For example, a 6, b 16 and k 0.4 give 10.
     */
    private static double lerp(double a, double b, double k)
    {
        return a + (b - a) * k;
    }

    /**
     * Draws the whole tree through frame, which createBodyLayer makes the root's only child, so
     * the body and riders are drawn with it. Light, overlay and the packed colour go straight to
     * frame.render.
     */
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int colour)
    {
        frame.render(poseStack, buffer, packedLight, packedOverlay, colour);
    }

    /**
     * Builds the mesh the layer key points at. Positions are pivots in model units relative to the
     * parent part. Rotations are in radians, where 1.5708 and 3.1416 are quarter and half turns
     * and 0.7854 is an eighth of a turn. Part names here must match the getChild calls in the
     * constructor.
     */
    public static LayerDefinition createBodyLayer()
    {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Frame has no boxes of its own. It moves its pivot -32 along z and turns a quarter turn
        // about y, so the wheel rows laid out along frame x run along the entity's z axis.
        PartDefinition frame = root.addOrReplaceChild("frame", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, 0.0F, -32.0F, 0.0F, -1.5708F, 0.0F));
        // Body boxes are static. A negative CubeDeformation shrinks a box by that amount on every
        // side while the texture layout keeps the listed size, so the 30-unit cube with -4 renders
        // 22 units wide. Boxes with a 0 dimension are flat planes, and repeated texOffs values
        // make several boxes sample the same texture area.
        PartDefinition body = frame.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(119, 98).addBox(-108.0F, -54.0F, -1.0F, 109.0F, 54.0F, 47.0F, new CubeDeformation(-2.0F))
                        .texOffs(118, 240).addBox(-107.0F, -3.0F, -1.0F, 107.0F, 14.0F, 47.0F)
                        .texOffs(324, 333).addBox(-122.0F, -6.0F, -1.0F, 16.0F, 17.0F, 47.0F, new CubeDeformation(-1.0F))
                        .texOffs(324, 335).addBox(-137.0F, -5.0F, 0.0F, 18.0F, 17.0F, 45.0F, new CubeDeformation(-2.0F))
                        .texOffs(324, 333).addBox(-120.0F, -11.0F, -1.0F, 16.0F, 17.0F, 47.0F, new CubeDeformation(-1.0F))
                        .texOffs(332, 341).addBox(-134.0F, -12.0F, 3.0F, 16.0F, 17.0F, 39.0F, new CubeDeformation(-2.0F))
                        .texOffs(133, 310).addBox(-132.0F, -35.0F, -4.0F, 30.0F, 30.0F, 30.0F, new CubeDeformation(-4.0F))
                        .texOffs(94, 30).addBox(-154.0F, -30.0F, 38.0F, 28.0F, 17.0F, 0.0F)
                        .texOffs(94, 30).addBox(-154.0F, -30.0F, 30.0F, 28.0F, 17.0F, 0.0F)
                        .texOffs(94, 30).addBox(-154.0F, -30.0F, 8.0F, 28.0F, 17.0F, 0.0F)
                        .texOffs(94, 30).addBox(-154.0F, -30.0F, 16.0F, 28.0F, 17.0F, 0.0F)
                        .texOffs(371, 372).addBox(-122.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F)
                        .texOffs(357, 366).addBox(-122.0F, -1.0F, -7.0F, 16.0F, 8.0F, 14.0F, new CubeDeformation(-2.0F))
                        .texOffs(371, 372).addBox(-114.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F)
                        .texOffs(363, 367).addBox(-120.0F, -8.0F, -7.0F, 11.0F, 8.0F, 13.0F)
                        .texOffs(363, 367).addBox(-120.0F, -8.0F, 38.0F, 11.0F, 8.0F, 13.0F)
                        .texOffs(371, 372).addBox(-122.0F, -8.0F, 41.0F, 8.0F, 8.0F, 8.0F)
                        .texOffs(371, 372).addBox(-114.0F, -8.0F, 41.0F, 8.0F, 8.0F, 8.0F)
                        .texOffs(357, 366).addBox(-122.0F, -1.0F, 38.0F, 16.0F, 8.0F, 14.0F, new CubeDeformation(-2.0F)),
                PartPose.offsetAndRotation(74.5F, 5.0F, -23.0F, 0.0F, 0.0F, 0.0F));
        // Children of body inherit its offset (74.5, 5, -23) in frame space. c0 repeats the
        // 30-unit cube on a different texture area, centred on its own pivot and turned a quarter
        // turn about y.
        body.addOrReplaceChild("c0", CubeListBuilder.create()
                        .texOffs(133, 378).addBox(-15.0F, -15.0F, -15.0F, 30.0F, 30.0F, 30.0F, new CubeDeformation(-4.0F)),
                PartPose.offsetAndRotation(-117.0F, -20.0F, 33.0F, 0.0F, -1.5708F, 0.0F));
        // c1 to c4 are the same 28 by 17 flat plane. Each is tipped a quarter turn about x, so it
        // lies in the x-z plane instead of x-y. They differ only in pivot, at y -27 or -19 and z
        // 42 or 20.
        body.addOrReplaceChild("c1", CubeListBuilder.create()
                        .texOffs(94, 30).addBox(-27.0F, -17.0F, -1.0F, 28.0F, 17.0F, 0.0F),
                PartPose.offsetAndRotation(-127.0F, -27.0F, 42.0F, 1.5708F, 0.0F, 0.0F));
        body.addOrReplaceChild("c2", CubeListBuilder.create()
                        .texOffs(94, 30).addBox(-27.0F, -17.0F, -1.0F, 28.0F, 17.0F, 0.0F),
                PartPose.offsetAndRotation(-127.0F, -19.0F, 42.0F, 1.5708F, 0.0F, 0.0F));
        body.addOrReplaceChild("c3", CubeListBuilder.create()
                        .texOffs(94, 30).addBox(-27.0F, -17.0F, -1.0F, 28.0F, 17.0F, 0.0F),
                PartPose.offsetAndRotation(-127.0F, -19.0F, 20.0F, 1.5708F, 0.0F, 0.0F));
        body.addOrReplaceChild("c4", CubeListBuilder.create()
                        .texOffs(94, 30).addBox(-27.0F, -17.0F, -1.0F, 28.0F, 17.0F, 0.0F),
                PartPose.offsetAndRotation(-127.0F, -27.0F, 20.0F, 1.5708F, 0.0F, 0.0F));
        // c5 is a 2 by 26 by 40 slab shrunk by 1 on every side and tilted 0.2618 radians, about 15
        // degrees, about z.
        body.addOrReplaceChild("c5", CubeListBuilder.create()
                        .texOffs(534, 9).addBox(-1.0F, -13.0F, -20.0F, 2.0F, 26.0F, 40.0F, new CubeDeformation(-1.0F)),
                PartPose.offsetAndRotation(-134.0F, -4.0F, 22.0F, 0.0F, 0.0F, 0.2618F));
        // Three planes sit on each side of the pivot, at z 20.5 to 22.5 either way. Because they
        // form one part, a single zRot turns both sides.
        frame.addOrReplaceChild("wheel_front", CubeListBuilder.create()
                        .texOffs(482, 190).addBox(-9.5F, -9.5F, -20.5F, 19.0F, 19.0F, 0.0F)
                        .texOffs(482, 190).addBox(-9.5F, -9.5F, -21.5F, 19.0F, 19.0F, 0.0F)
                        .texOffs(482, 190).addBox(-9.5F, -9.5F, -22.5F, 19.0F, 19.0F, 0.0F)
                        .texOffs(482, 190).addBox(-9.5F, -9.5F, 22.5F, 19.0F, 19.0F, 0.0F)
                        .texOffs(482, 190).addBox(-9.5F, -9.5F, 21.5F, 19.0F, 19.0F, 0.0F)
                        .texOffs(482, 190).addBox(-9.5F, -9.5F, 20.5F, 19.0F, 19.0F, 0.0F),
                PartPose.offsetAndRotation(-53.0F, 14.5F, -1.5F, 0.0F, 0.0F, 0.0F));
        // Each back wheel is three 25 by 25 planes 2 units apart, centred on the pivot. The pivots
        // form two rows, at z 26 and -26, and each row uses the same four x positions: -23, 8, 37
        // and 67.
        frame.addOrReplaceChild("wheel_back", CubeListBuilder.create()
                        .texOffs(565, 188).addBox(-12.5F, -12.5F, -2.0F, 25.0F, 25.0F, 0.0F)
                        .texOffs(565, 188).addBox(-12.5F, -12.5F, 0.0F, 25.0F, 25.0F, 0.0F)
                        .texOffs(565, 188).addBox(-12.5F, -12.5F, 2.0F, 25.0F, 25.0F, 0.0F),
                PartPose.offsetAndRotation(-23.0F, 11.5F, 26.0F, 0.0F, 0.0F, 0.0F));
        // A 90 by 3 by 2 bar whose centre pivot is at x 14.5, so when not animated it spans x
        // -30.5 to 59.5 at z 29, just outside the wheel row at z 26. setupAnim only moves this
        // pivot, never its rotation.
        frame.addOrReplaceChild("stick", CubeListBuilder.create()
                        .texOffs(490, 155).addBox(-45.0F, -1.5F, -1.0F, 90.0F, 3.0F, 2.0F),
                PartPose.offsetAndRotation(14.5F, 10.5F, 29.0F, 0.0F, 0.0F, 0.0F));
        frame.addOrReplaceChild("wheel_back4", CubeListBuilder.create()
                        .texOffs(565, 188).addBox(-12.5F, -12.5F, -2.0F, 25.0F, 25.0F, 0.0F)
                        .texOffs(565, 188).addBox(-12.5F, -12.5F, 0.0F, 25.0F, 25.0F, 0.0F)
                        .texOffs(565, 188).addBox(-12.5F, -12.5F, 2.0F, 25.0F, 25.0F, 0.0F),
                PartPose.offsetAndRotation(8.0F, 11.5F, 26.0F, 0.0F, 0.0F, 0.0F));
        frame.addOrReplaceChild("wheel_back2", CubeListBuilder.create()
                        .texOffs(565, 188).addBox(-12.5F, -12.5F, -2.0F, 25.0F, 25.0F, 0.0F)
                        .texOffs(565, 188).addBox(-12.5F, -12.5F, 0.0F, 25.0F, 25.0F, 0.0F)
                        .texOffs(565, 188).addBox(-12.5F, -12.5F, 2.0F, 25.0F, 25.0F, 0.0F),
                PartPose.offsetAndRotation(67.0F, 11.5F, 26.0F, 0.0F, 0.0F, 0.0F));
        frame.addOrReplaceChild("wheel_back3", CubeListBuilder.create()
                        .texOffs(565, 188).addBox(-12.5F, -12.5F, -2.0F, 25.0F, 25.0F, 0.0F)
                        .texOffs(565, 188).addBox(-12.5F, -12.5F, 0.0F, 25.0F, 25.0F, 0.0F)
                        .texOffs(565, 188).addBox(-12.5F, -12.5F, 2.0F, 25.0F, 25.0F, 0.0F),
                PartPose.offsetAndRotation(37.0F, 11.5F, 26.0F, 0.0F, 0.0F, 0.0F));
        frame.addOrReplaceChild("wheel_back5", CubeListBuilder.create()
                        .texOffs(565, 188).addBox(-12.5F, -12.5F, -2.0F, 25.0F, 25.0F, 0.0F)
                        .texOffs(565, 188).addBox(-12.5F, -12.5F, 0.0F, 25.0F, 25.0F, 0.0F)
                        .texOffs(565, 188).addBox(-12.5F, -12.5F, 2.0F, 25.0F, 25.0F, 0.0F),
                PartPose.offsetAndRotation(37.0F, 11.5F, -26.0F, 0.0F, 0.0F, 0.0F));
        frame.addOrReplaceChild("wheel_back6", CubeListBuilder.create()
                        .texOffs(565, 188).addBox(-12.5F, -12.5F, -2.0F, 25.0F, 25.0F, 0.0F)
                        .texOffs(565, 188).addBox(-12.5F, -12.5F, 0.0F, 25.0F, 25.0F, 0.0F)
                        .texOffs(565, 188).addBox(-12.5F, -12.5F, 2.0F, 25.0F, 25.0F, 0.0F),
                PartPose.offsetAndRotation(67.0F, 11.5F, -26.0F, 0.0F, 0.0F, 0.0F));
        frame.addOrReplaceChild("wheel_back7", CubeListBuilder.create()
                        .texOffs(565, 188).addBox(-12.5F, -12.5F, -2.0F, 25.0F, 25.0F, 0.0F)
                        .texOffs(565, 188).addBox(-12.5F, -12.5F, 0.0F, 25.0F, 25.0F, 0.0F)
                        .texOffs(565, 188).addBox(-12.5F, -12.5F, 2.0F, 25.0F, 25.0F, 0.0F),
                PartPose.offsetAndRotation(8.0F, 11.5F, -26.0F, 0.0F, 0.0F, 0.0F));
        frame.addOrReplaceChild("wheel_back8", CubeListBuilder.create()
                        .texOffs(565, 188).addBox(-12.5F, -12.5F, -2.0F, 25.0F, 25.0F, 0.0F)
                        .texOffs(565, 188).addBox(-12.5F, -12.5F, 0.0F, 25.0F, 25.0F, 0.0F)
                        .texOffs(565, 188).addBox(-12.5F, -12.5F, 2.0F, 25.0F, 25.0F, 0.0F),
                PartPose.offsetAndRotation(-23.0F, 11.5F, -26.0F, 0.0F, 0.0F, 0.0F));
        // Mirror of stick at z -29, beside the wheel row at z -26.
        frame.addOrReplaceChild("stick2", CubeListBuilder.create()
                        .texOffs(490, 155).addBox(-45.0F, -1.5F, -1.0F, 90.0F, 3.0F, 2.0F),
                PartPose.offsetAndRotation(14.5F, 10.5F, -29.0F, 0.0F, 0.0F, 0.0F));
        // Seven seated figures follow. Each is an empty pivot part holding a body, a head, and two
        // arm pivots and two leg pivots. None is stored in a field or posed in setupAnim, so the
        // poses set here are the ones drawn.
        PartDefinition rider1 = frame.addOrReplaceChild("rider1", CubeListBuilder.create(),
                PartPose.offsetAndRotation(58.5F, -9.0F, 16.0F, 0.0F, 0.0F, 0.0F));
        // Body box spans y -12 to 0 from the rider pivot, grown by 0.2 on every side; the head
        // pivot sits at y -12, the body's edge.
        rider1.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(172, 484).addBox(-4.0F, -12.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider1.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(156, 468).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(0.0F, -12.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Arm pivot parts carry no boxes; the cube lives in child c0. Its offset (-5, 4, -3)
        // cancels the arm's x and puts the rotation point at (0, -6, -3) relative to the rider,
        // where the -0.7854 x rotation tilts the arm an eighth of a turn.
        PartDefinition rider1_right_arm = rider1.addOrReplaceChild("right_arm", CubeListBuilder.create(),
                PartPose.offsetAndRotation(5.0F, -10.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider1_right_arm.addOrReplaceChild("c0", CubeListBuilder.create()
                        .texOffs(196, 484).addBox(4.0F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(-5.0F, 4.0F, -3.0F, -0.7854F, 0.0F, 0.0F));
        PartDefinition rider1_left_arm = rider1.addOrReplaceChild("left_arm", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-5.0F, -10.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider1_left_arm.addOrReplaceChild("c0", CubeListBuilder.create()
                        .texOffs(196, 484).addBox(-6.0F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(5.0F, 4.0F, -3.0F, -0.7854F, 0.0F, 0.0F));
        // Leg pivots work the same way. The child offset (-1.9, 6, -4) added to (1.9, 0, 0) puts
        // the rotation point at (0, 6, -4), and the y and z angles flip sign between the right and
        // left legs, so the pair is mirror-symmetric.
        PartDefinition rider1_right_leg = rider1.addOrReplaceChild("right_leg", CubeListBuilder.create(),
                PartPose.offsetAndRotation(1.9F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider1_right_leg.addOrReplaceChild("c0", CubeListBuilder.create()
                        .texOffs(156, 484).addBox(2.9F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(-1.9F, 6.0F, -4.0F, -0.6811F, -0.1671F, -0.2024F));
        PartDefinition rider1_left_leg = rider1.addOrReplaceChild("left_leg", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-1.9F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider1_left_leg.addOrReplaceChild("c0", CubeListBuilder.create()
                        .texOffs(156, 484).addBox(-4.9F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(1.9F, 6.0F, -4.0F, -0.6811F, 0.1671F, 0.2024F));
        // rider2 to rider4 sit on the z -16 side, turned a half turn about y, so they face
        // opposite to rider1, rider5 and rider6 on the z 16 side. Their x positions are 58.5, 39.5
        // and 20.5, against 58.5, 38.5 and 16.5 on the other side.
        PartDefinition rider2 = frame.addOrReplaceChild("rider2", CubeListBuilder.create(),
                PartPose.offsetAndRotation(58.5F, -9.0F, -16.0F, 0.0F, 3.1416F, 0.0F));
        rider2.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(172, 484).addBox(-4.0F, -12.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider2.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(156, 468).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(0.0F, -12.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition rider2_right_arm = rider2.addOrReplaceChild("right_arm", CubeListBuilder.create(),
                PartPose.offsetAndRotation(5.0F, -10.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider2_right_arm.addOrReplaceChild("c0", CubeListBuilder.create()
                        .texOffs(196, 484).addBox(4.0F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(-5.0F, 4.0F, -3.0F, -0.7854F, 0.0F, 0.0F));
        PartDefinition rider2_left_arm = rider2.addOrReplaceChild("left_arm", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-5.0F, -10.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider2_left_arm.addOrReplaceChild("c0", CubeListBuilder.create()
                        .texOffs(196, 484).addBox(-6.0F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(5.0F, 4.0F, -3.0F, -0.7854F, 0.0F, 0.0F));
        PartDefinition rider2_right_leg = rider2.addOrReplaceChild("right_leg", CubeListBuilder.create(),
                PartPose.offsetAndRotation(1.9F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider2_right_leg.addOrReplaceChild("c0", CubeListBuilder.create()
                        .texOffs(156, 484).addBox(2.9F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(-1.9F, 6.0F, -4.0F, -0.6811F, -0.1671F, -0.2024F));
        PartDefinition rider2_left_leg = rider2.addOrReplaceChild("left_leg", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-1.9F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider2_left_leg.addOrReplaceChild("c0", CubeListBuilder.create()
                        .texOffs(156, 484).addBox(-4.9F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(1.9F, 6.0F, -4.0F, -0.6811F, 0.1671F, 0.2024F));
        // rider3 uses the texture areas at u 222 to 262 instead of 156 to 196. rider4 and rider7
        // share this second set, while rider1, rider2 and rider6 share the first.
        PartDefinition rider3 = frame.addOrReplaceChild("rider3", CubeListBuilder.create(),
                PartPose.offsetAndRotation(39.5F, -9.0F, -16.0F, 0.0F, 3.1416F, 0.0F));
        rider3.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(238, 484).addBox(-4.0F, -12.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider3.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(222, 468).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(0.0F, -12.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition rider3_right_arm = rider3.addOrReplaceChild("right_arm", CubeListBuilder.create(),
                PartPose.offsetAndRotation(5.0F, -10.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider3_right_arm.addOrReplaceChild("c0", CubeListBuilder.create()
                        .texOffs(262, 484).addBox(4.0F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(-5.0F, 4.0F, -3.0F, -0.7854F, 0.0F, 0.0F));
        PartDefinition rider3_left_arm = rider3.addOrReplaceChild("left_arm", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-5.0F, -10.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider3_left_arm.addOrReplaceChild("c0", CubeListBuilder.create()
                        .texOffs(262, 484).addBox(-6.0F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(5.0F, 4.0F, -3.0F, -0.7854F, 0.0F, 0.0F));
        PartDefinition rider3_right_leg = rider3.addOrReplaceChild("right_leg", CubeListBuilder.create(),
                PartPose.offsetAndRotation(1.9F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider3_right_leg.addOrReplaceChild("c0", CubeListBuilder.create()
                        .texOffs(222, 484).addBox(2.9F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(-1.9F, 6.0F, -4.0F, -0.6811F, -0.1671F, -0.2024F));
        PartDefinition rider3_left_leg = rider3.addOrReplaceChild("left_leg", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-1.9F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider3_left_leg.addOrReplaceChild("c0", CubeListBuilder.create()
                        .texOffs(222, 484).addBox(-4.9F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(1.9F, 6.0F, -4.0F, -0.6811F, 0.1671F, 0.2024F));
        PartDefinition rider4 = frame.addOrReplaceChild("rider4", CubeListBuilder.create(),
                PartPose.offsetAndRotation(20.5F, -9.0F, -16.0F, 0.0F, 3.1416F, 0.0F));
        rider4.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(238, 484).addBox(-4.0F, -12.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider4.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(222, 468).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(0.0F, -12.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition rider4_right_arm = rider4.addOrReplaceChild("right_arm", CubeListBuilder.create(),
                PartPose.offsetAndRotation(5.0F, -10.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider4_right_arm.addOrReplaceChild("c0", CubeListBuilder.create()
                        .texOffs(262, 484).addBox(4.0F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(-5.0F, 4.0F, -3.0F, -0.7854F, 0.0F, 0.0F));
        PartDefinition rider4_left_arm = rider4.addOrReplaceChild("left_arm", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-5.0F, -10.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider4_left_arm.addOrReplaceChild("c0", CubeListBuilder.create()
                        .texOffs(262, 484).addBox(-6.0F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(5.0F, 4.0F, -3.0F, -0.7854F, 0.0F, 0.0F));
        PartDefinition rider4_right_leg = rider4.addOrReplaceChild("right_leg", CubeListBuilder.create(),
                PartPose.offsetAndRotation(1.9F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider4_right_leg.addOrReplaceChild("c0", CubeListBuilder.create()
                        .texOffs(222, 484).addBox(2.9F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(-1.9F, 6.0F, -4.0F, -0.6811F, -0.1671F, -0.2024F));
        PartDefinition rider4_left_leg = rider4.addOrReplaceChild("left_leg", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-1.9F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider4_left_leg.addOrReplaceChild("c0", CubeListBuilder.create()
                        .texOffs(222, 484).addBox(-4.9F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(1.9F, 6.0F, -4.0F, -0.6811F, 0.1671F, 0.2024F));
        // rider5 alone uses the third set of texture areas, at u 278 to 318.
        PartDefinition rider5 = frame.addOrReplaceChild("rider5", CubeListBuilder.create(),
                PartPose.offsetAndRotation(38.5F, -9.0F, 16.0F, 0.0F, 0.0F, 0.0F));
        rider5.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(294, 484).addBox(-4.0F, -12.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider5.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(278, 468).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(0.0F, -12.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition rider5_right_arm = rider5.addOrReplaceChild("right_arm", CubeListBuilder.create(),
                PartPose.offsetAndRotation(5.0F, -10.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider5_right_arm.addOrReplaceChild("c0", CubeListBuilder.create()
                        .texOffs(318, 484).addBox(4.0F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(-5.0F, 4.0F, -3.0F, -0.7854F, 0.0F, 0.0F));
        PartDefinition rider5_left_arm = rider5.addOrReplaceChild("left_arm", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-5.0F, -10.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider5_left_arm.addOrReplaceChild("c0", CubeListBuilder.create()
                        .texOffs(318, 484).addBox(-6.0F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(5.0F, 4.0F, -3.0F, -0.7854F, 0.0F, 0.0F));
        PartDefinition rider5_right_leg = rider5.addOrReplaceChild("right_leg", CubeListBuilder.create(),
                PartPose.offsetAndRotation(1.9F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider5_right_leg.addOrReplaceChild("c0", CubeListBuilder.create()
                        .texOffs(278, 484).addBox(2.9F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(-1.9F, 6.0F, -4.0F, -0.6811F, -0.1671F, -0.2024F));
        PartDefinition rider5_left_leg = rider5.addOrReplaceChild("left_leg", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-1.9F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider5_left_leg.addOrReplaceChild("c0", CubeListBuilder.create()
                        .texOffs(278, 484).addBox(-4.9F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(1.9F, 6.0F, -4.0F, -0.6811F, 0.1671F, 0.2024F));
        PartDefinition rider6 = frame.addOrReplaceChild("rider6", CubeListBuilder.create(),
                PartPose.offsetAndRotation(16.5F, -9.0F, 16.0F, 0.0F, 0.0F, 0.0F));
        rider6.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(172, 484).addBox(-4.0F, -12.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider6.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(156, 468).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(0.0F, -12.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition rider6_right_arm = rider6.addOrReplaceChild("right_arm", CubeListBuilder.create(),
                PartPose.offsetAndRotation(5.0F, -10.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider6_right_arm.addOrReplaceChild("c0", CubeListBuilder.create()
                        .texOffs(196, 484).addBox(4.0F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(-5.0F, 4.0F, -3.0F, -0.7854F, 0.0F, 0.0F));
        PartDefinition rider6_left_arm = rider6.addOrReplaceChild("left_arm", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-5.0F, -10.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider6_left_arm.addOrReplaceChild("c0", CubeListBuilder.create()
                        .texOffs(196, 484).addBox(-6.0F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(5.0F, 4.0F, -3.0F, -0.7854F, 0.0F, 0.0F));
        PartDefinition rider6_right_leg = rider6.addOrReplaceChild("right_leg", CubeListBuilder.create(),
                PartPose.offsetAndRotation(1.9F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider6_right_leg.addOrReplaceChild("c0", CubeListBuilder.create()
                        .texOffs(156, 484).addBox(2.9F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(-1.9F, 6.0F, -4.0F, -0.6811F, -0.1671F, -0.2024F));
        PartDefinition rider6_left_leg = rider6.addOrReplaceChild("left_leg", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-1.9F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider6_left_leg.addOrReplaceChild("c0", CubeListBuilder.create()
                        .texOffs(156, 484).addBox(-4.9F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(1.9F, 6.0F, -4.0F, -0.6811F, 0.1671F, 0.2024F));
        // rider7 stands apart from the two rows, near frame x -20.5 and z -1, at y -19 where the
        // others use -9, and turned a quarter turn about y.
        PartDefinition rider7 = frame.addOrReplaceChild("rider7", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-20.5F, -19.0F, -1.0F, 0.0F, 1.5708F, 0.0F));
        rider7.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(238, 484).addBox(-4.0F, -12.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider7.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(222, 468).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(0.0F, -12.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition rider7_right_arm = rider7.addOrReplaceChild("right_arm", CubeListBuilder.create(),
                PartPose.offsetAndRotation(5.0F, -10.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider7_right_arm.addOrReplaceChild("c0", CubeListBuilder.create()
                        .texOffs(262, 484).addBox(4.0F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(-5.0F, 4.0F, -3.0F, -0.7854F, 0.0F, 0.0F));
        PartDefinition rider7_left_arm = rider7.addOrReplaceChild("left_arm", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-5.0F, -10.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider7_left_arm.addOrReplaceChild("c0", CubeListBuilder.create()
                        .texOffs(262, 484).addBox(-6.0F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(5.0F, 4.0F, -3.0F, -0.7854F, 0.0F, 0.0F));
        PartDefinition rider7_right_leg = rider7.addOrReplaceChild("right_leg", CubeListBuilder.create(),
                PartPose.offsetAndRotation(1.9F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider7_right_leg.addOrReplaceChild("c0", CubeListBuilder.create()
                        .texOffs(222, 484).addBox(2.9F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(-1.9F, 6.0F, -4.0F, -0.6811F, -0.1671F, -0.2024F));
        PartDefinition rider7_left_leg = rider7.addOrReplaceChild("left_leg", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-1.9F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        rider7_left_leg.addOrReplaceChild("c0", CubeListBuilder.create()
                        .texOffs(222, 484).addBox(-4.9F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(1.9F, 6.0F, -4.0F, -0.6811F, 0.1671F, 0.2024F));
        // Texture size of 800 by 800 pixels. Texture coordinates are computed against this size,
        // so it has to match the texture the renderer binds.
        return LayerDefinition.create(mesh, 800, 800);
    }
}
