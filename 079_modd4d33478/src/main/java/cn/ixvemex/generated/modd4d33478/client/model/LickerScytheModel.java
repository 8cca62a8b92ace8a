/*
 * Builds and animates the cube model for LickerScytheEntity. createBodyLayer describes a tree of
 * cubes that all hang under a single body part, the constructor picks twelve named parts out of
 * the baked tree, and m_6973_ rewrites their angles and offsets on each call. The animation runs
 * in a fixed order: looping keyframe tracks read by sampleLoop at a time derived from ageInTicks,
 * then head look and limb shuffle added on top, then a tongue wag and lash driven by
 * getTongueExtend, and last a scythe arc driven by getScytheSwing. Each value that a later step
 * adds to or scales is first assigned earlier in the same call, so nothing builds up across calls.
 * The keyframe arrays are static and shared by every instance, and the only per-instance state is
 * the part handles.
 */
package cn.ixvemex.generated.modd4d33478.client.model;

import cn.ixvemex.generated.modd4d33478.entity.LickerScytheEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * Final, so the pose logic can't be overridden. The only per-instance state is the thirteen part
 * handles, and every value m_6973_ touches on them is assigned again on each call, so the pose
 * they hold reflects only the latest call.
 */
public final class LickerScytheModel extends HierarchicalModel<LickerScytheEntity> {
    /**
     * Layer key made from the namespace mod_d4d33478, the path licker_scythe and the layer name
     * main. Because it is static and final, one key serves the whole class.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("mod_d4d33478", "licker_scythe"), "main");

    /**
     * These handles are resolved once in the constructor, so m_6973_ can write to them on each
     * call without repeating the name lookups. Only these twelve parts and root are ever animated,
     * and every other pivot built in createBodyLayer keeps its built pose.
     */
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart tongue1;
    private final ModelPart tongue2;
    private final ModelPart tongue3;
    private final ModelPart arm_l;
    private final ModelPart arm_r;
    private final ModelPart scythe;
    private final ModelPart cape;
    private final ModelPart leg_l;
    private final ModelPart leg_r;
    /**
     * Top of the tree passed to the constructor. Its only child used here is body. m_6973_ sets
     * its offset and its three scale-style fields, and m_142109_ hands it back.
     */
    private final ModelPart root;

    /**
     * Each chain of m_171324_ calls follows the nesting built in createBodyLayer, using the same
     * name strings. head, jaw, tongue1, arm_l, arm_r, scythe, cape, leg_l and leg_r were all added
     * directly under body, so each is one hop below it, and head and jaw are siblings rather than
     * parent and child.
     */
    public LickerScytheModel(ModelPart root) {
        this.root = root;
        this.head = root.m_171324_("body").m_171324_("head");
        this.jaw = root.m_171324_("body").m_171324_("jaw");
        this.tongue1 = root.m_171324_("body").m_171324_("tongue1");
        // Two hops below body, because tongue2 was added under tongue1 rather than under body.
        this.tongue2 = root.m_171324_("body").m_171324_("tongue1").m_171324_("tongue2");
        // Three hops, because tongue3 was added under tongue2. The rotations of tongue1, tongue2
        // and tongue3 therefore compound down the chain.
        this.tongue3 = root.m_171324_("body").m_171324_("tongue1").m_171324_("tongue2").m_171324_("tongue3");
        this.arm_l = root.m_171324_("body").m_171324_("arm_l");
        this.arm_r = root.m_171324_("body").m_171324_("arm_r");
        this.scythe = root.m_171324_("body").m_171324_("scythe");
        this.cape = root.m_171324_("body").m_171324_("cape");
        this.leg_l = root.m_171324_("body").m_171324_("leg_l");
        this.leg_r = root.m_171324_("body").m_171324_("leg_r");
        // body is resolved last, but the order of these lines does not matter, because each chain
        // starts again from root.
        this.body = root.m_171324_("body");
    }

    /**
     * Loop period for every track whose times end at 3.200. It equals the last time value, so the
     * final key lands exactly on the point where the wrapped time returns to 0.
     */
    private static final float IDLE_LEN = 3.2f;
    /**
     * Period of the three W time arrays, half of IDLE_LEN. Those arrays end at 1.600, so the wag
     * repeats twice in each idle cycle.
     */
    private static final float WAG_LEN = 1.6f;

    // body_it
    private static final float[] KF_BODY_IT = {
            0.000f, 0.400f, 0.800f, 1.200f, 1.600f, 2.000f, 2.400f, 2.800f, 3.200f
    };
    /**
     * Nine keys spaced 0.4 apart, with the last value equal to the first so the curve meets itself
     * at the wrap. The peak is 0.0237 at 0.8 and the trough is -0.0237 at 2.4, in radians like the
     * angles used in createBodyLayer.
     */
    private static final float[] KF_BODY_IX = {
            0.006f, 0.021f, 0.0237f, 0.0125f, -0.006f, -0.021f, -0.0237f, -0.0125f, 0.006f
    };
    /**
     * All zeros, so this channel samples to 0 at any t. Body's f_104204_ only moves when the
     * scythe swing adds to it later in m_6973_.
     */
    private static final float[] KF_BODY_IY = {
            0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f
    };
    /**
     * These are negative zeros, which compare equal to 0 in float arithmetic, so the sampled
     * result is zero.
     */
    private static final float[] KF_BODY_IZ = {
            -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f
    };
    // body_pt
    private static final float[] KF_BODY_PT = {
            0.000f, 0.400f, 0.800f, 1.200f, 1.600f, 2.000f, 2.400f, 2.800f, 3.200f
    };
    /**
     * Added to a base of 0.0 in m_6973_. All its keys are zero, so on the offsets only PY moves
     * the body.
     */
    private static final float[] KF_BODY_PX = {
            0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f
    };
    /**
     * Added to the base 4.0 that is restored on each call. At t = 0.2 the sampler sits between
     * keys 0 and 1 with u = 0.5, before = 0, start = 0, end = -0.2475 and after = -0.35. That
     * gives about -0.117, so body's offset becomes roughly 3.883. The extremes are ±0.35, at 0.8
     * and 2.4.
     */
    private static final float[] KF_BODY_PY = {
            -0.000f, -0.2475f, -0.350f, -0.2475f, -0.000f, 0.2475f, 0.350f, 0.2475f, 0.000f
    };
    /**
     * Zero track for the third offset, so the body never slides along that axis from the loop.
     */
    private static final float[] KF_BODY_PZ = {
            0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f
    };
    // head_it
    private static final float[] KF_HEAD_IT = {
            0.000f, 0.400f, 0.800f, 1.200f, 1.600f, 2.000f, 2.400f, 2.800f, 3.200f
    };
    /**
     * Peaks at 0.0404 at time 0 and falls to -0.0404 at 1.6, a quarter cycle ahead of body's IX,
     * which peaks at 0.8. head is a child of body, so this nod stacks on top of the body sway.
     */
    private static final float[] KF_HEAD_IX = {
            0.0404f, 0.0365f, 0.0112f, -0.0206f, -0.0404f, -0.0365f, -0.0112f, 0.0206f, 0.0404f
    };
    /**
     * Zero channel. head's f_104204_ still varies, because netHeadYaw is added to it after
     * sampling.
     */
    private static final float[] KF_HEAD_IY = {
            0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f
    };
    private static final float[] KF_HEAD_IZ = {
            -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f
    };
    // jaw_it
    private static final float[] KF_JAW_IT = {
            0.000f, 0.200f, 0.400f, 0.600f, 0.800f, 1.000f, 1.200f, 1.400f, 1.600f, 1.800f, 2.000f, 2.200f, 2.400f, 2.600f, 2.800f, 3.000f, 3.200f
    };
    /**
     * Seventeen keys spaced 0.2 apart, holding the same eight values twice: index 8 and index 16
     * both equal index 0. The jaw therefore makes two full cycles in each 3.2 loop, reaching
     * ±0.0518.
     */
    private static final float[] KF_JAW_IX = {
            0.0217f, 0.0518f, 0.0514f, 0.0210f, -0.0217f, -0.0518f, -0.0514f, -0.0210f, 0.0217f, 0.0518f, 0.0514f, 0.0210f, -0.0217f, -0.0518f, -0.0514f, -0.0210f, 0.0217f
    };
    /**
     * The jaw only rocks on its first angle field. This channel and the next are zero at every
     * key.
     */
    private static final float[] KF_JAW_IY = {
            0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f
    };
    private static final float[] KF_JAW_IZ = {
            -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f
    };
    // tongue1_it
    private static final float[] KF_TONGUE1_IT = {
            0.000f, 0.200f, 0.400f, 0.600f, 0.800f, 1.000f, 1.200f, 1.400f, 1.600f, 1.800f, 2.000f, 2.200f, 2.400f, 2.600f, 2.800f, 3.000f, 3.200f
    };
    /**
     * Zero X track. tongue1's idle motion is all in its f_104204_ channel.
     */
    private static final float[] KF_TONGUE1_IX = {
            -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f
    };
    /**
     * Like the jaw, two cycles per loop, swinging between -0.1571 at 0.4 and 0.1571 at 1.2, with
     * zeros at every multiple of 0.8.
     */
    private static final float[] KF_TONGUE1_IY = {
            0.000f, -0.1111f, -0.1571f, -0.1111f, 0.000f, 0.1111f, 0.1571f, 0.1111f, 0.000f, -0.1111f, -0.1571f, -0.1111f, 0.000f, 0.1111f, 0.1571f, 0.1111f, 0.000f
    };
    private static final float[] KF_TONGUE1_IZ = {
            -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f
    };
    // tongue1_wt
    private static final float[] KF_TONGUE1_WT = {
            0.000f, 0.200f, 0.400f, 0.600f, 0.800f, 1.000f, 1.200f, 1.400f, 1.600f
    };
    /**
     * Time and value arrays for the wag, sampled with WAG_LEN. This X track is zero, so the wag
     * adds nothing to tongue1's f_104203_.
     */
    private static final float[] KF_TONGUE1_WX = {
            -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f
    };
    /**
     * The same nine values as the first half of KF_TONGUE1_IY, on a 1.6 period, so this wag runs
     * in phase with the idle track. At t = 0.4 both give -0.1571, and with getTongueExtend at 0
     * the f_104204_ channel reaches about -0.3142.
     */
    private static final float[] KF_TONGUE1_WY = {
            0.000f, -0.1111f, -0.1571f, -0.1111f, 0.000f, 0.1111f, 0.1571f, 0.1111f, 0.000f
    };
    /**
     * Zero Z wag. Together with the zero X wag, tongue1 only wags on one channel.
     */
    private static final float[] KF_TONGUE1_WZ = {
            -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f
    };
    // tongue2_it
    private static final float[] KF_TONGUE2_IT = {
            0.000f, 0.200f, 0.400f, 0.600f, 0.800f, 1.000f, 1.200f, 1.400f, 1.600f, 1.800f, 2.000f, 2.200f, 2.400f, 2.600f, 2.800f, 3.000f, 3.200f
    };
    /**
     * tongue2 has no X motion from the idle loop.
     */
    private static final float[] KF_TONGUE2_IX = {
            -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f
    };
    /**
     * Its trough of -0.1628 falls at time 0, where tongue1's IY is still 0, so the two segments
     * are a quarter of their 1.6 cycle apart and bend at different moments.
     */
    private static final float[] KF_TONGUE2_IY = {
            -0.1628f, -0.1158f, -0.001f, 0.1144f, 0.1628f, 0.1158f, 0.001f, -0.1144f, -0.1628f, -0.1158f, -0.001f, 0.1144f, 0.1628f, 0.1158f, 0.001f, -0.1144f, -0.1628f
    };
    private static final float[] KF_TONGUE2_IZ = {
            -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f
    };
    // tongue2_wt
    private static final float[] KF_TONGUE2_WT = {
            0.000f, 0.200f, 0.400f, 0.600f, 0.800f, 1.000f, 1.200f, 1.400f, 1.600f
    };
    private static final float[] KF_TONGUE2_WX = {
            -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f
    };
    /**
     * Close to KF_TONGUE2_IY in shape but with a larger reach, 0.1753 against 0.1628. The idle
     * plus wag sum for this segment is therefore a little more than double the idle track.
     */
    private static final float[] KF_TONGUE2_WY = {
            -0.1753f, -0.1332f, -0.0131f, 0.1147f, 0.1753f, 0.1332f, 0.0131f, -0.1147f, -0.1753f
    };
    private static final float[] KF_TONGUE2_WZ = {
            -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f
    };
    // tongue3_it
    private static final float[] KF_TONGUE3_IT = {
            0.000f, 0.200f, 0.400f, 0.600f, 0.800f, 1.000f, 1.200f, 1.400f, 1.600f, 1.800f, 2.000f, 2.200f, 2.400f, 2.600f, 2.800f, 3.000f, 3.200f
    };
    /**
     * The only tongue idle track with nonzero X keys. It peaks at 0.097 at 0.2, while the Y track
     * below peaks at 0.1683 at 0.6, a quarter cycle later, so the tip moves on two channels at
     * different times instead of along one line.
     */
    private static final float[] KF_TONGUE3_IX = {
            0.0408f, 0.097f, 0.0965f, 0.0394f, -0.0408f, -0.097f, -0.0965f, -0.0394f, 0.0408f, 0.097f, 0.0965f, 0.0394f, -0.0408f, -0.097f, -0.0965f, -0.0394f, 0.0408f
    };
    /**
     * Y track for the tip, also two cycles per loop, offset from tongue1 and tongue2 as well.
     */
    private static final float[] KF_TONGUE3_IY = {
            -0.0983f, 0.0291f, 0.1396f, 0.1683f, 0.0983f, -0.0291f, -0.1396f, -0.1683f, -0.0983f, 0.0291f, 0.1396f, 0.1683f, 0.0983f, -0.0291f, -0.1396f, -0.1683f, -0.0983f
    };
    private static final float[] KF_TONGUE3_IZ = {
            -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f
    };
    // tongue3_wt
    private static final float[] KF_TONGUE3_WT = {
            0.000f, 0.200f, 0.400f, 0.600f, 0.800f, 1.000f, 1.200f, 1.400f, 1.600f
    };
    /**
     * Wag X for the tip, slightly larger than the idle X track, reaching 0.1132 against 0.097.
     * tongue3 is the only segment whose wag changes its f_104203_.
     */
    private static final float[] KF_TONGUE3_WX = {
            0.0476f, 0.1132f, 0.1125f, 0.0459f, -0.0476f, -0.1132f, -0.1125f, -0.0459f, 0.0476f
    };
    /**
     * Wag Y for the tip, reaching 0.1794 against the idle 0.1683, with the same timing as
     * KF_TONGUE3_IY.
     */
    private static final float[] KF_TONGUE3_WY = {
            -0.1033f, 0.0334f, 0.1504f, 0.1794f, 0.1033f, -0.0334f, -0.1504f, -0.1794f, -0.1033f
    };
    private static final float[] KF_TONGUE3_WZ = {
            -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f
    };
    // arm_l_it
    private static final float[] KF_ARM_L_IT = {
            0.000f, 0.400f, 0.800f, 1.200f, 1.600f, 2.000f, 2.400f, 2.800f, 3.200f
    };
    /**
     * arm_l has no idle motion on its first two channels. Its f_104203_ still changes through the
     * shuffle.
     */
    private static final float[] KF_ARM_L_IX = {
            -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f
    };
    private static final float[] KF_ARM_L_IY = {
            0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f
    };
    /**
     * Left arm rolls between -0.0313 at 0.4 and 0.0313 at 2.0. The right arm's track also has its
     * negative peak at 0.4 and its positive peak at 2.0, so the arms roll the same way, with the
     * right one at about half the reach.
     */
    private static final float[] KF_ARM_L_IZ = {
            -0.0202f, -0.0313f, -0.024f, -0.0027f, 0.0202f, 0.0313f, 0.024f, 0.0027f, -0.0202f
    };
    // arm_r_it
    private static final float[] KF_ARM_R_IT = {
            0.000f, 0.400f, 0.800f, 1.200f, 1.600f, 2.000f, 2.400f, 2.800f, 3.200f
    };
    private static final float[] KF_ARM_R_IX = {
            -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f
    };
    private static final float[] KF_ARM_R_IY = {
            0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f
    };
    /**
     * Right arm roll, peaking at ±0.0171. It crosses zero at slightly different times than arm_l
     * because its keys are not a scaled copy of the left ones.
     */
    private static final float[] KF_ARM_R_IZ = {
            -0.0147f, -0.0171f, -0.0094f, 0.0037f, 0.0147f, 0.0171f, 0.0094f, -0.0037f, -0.0147f
    };
    // scythe_it
    private static final float[] KF_SCYTHE_IT = {
            0.000f, 0.400f, 0.800f, 1.200f, 1.600f, 2.000f, 2.400f, 2.800f, 3.200f
    };
    /**
     * Added to the base -0.2443 in m_6973_, so the scythe tilts within ±0.0138 of that angle, with
     * its trough at 1.6.
     */
    private static final float[] KF_SCYTHE_IX = {
            0.0138f, 0.0085f, -0.0018f, -0.0111f, -0.0138f, -0.0085f, 0.0018f, 0.0111f, 0.0138f
    };
    private static final float[] KF_SCYTHE_IY = {
            0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f
    };
    private static final float[] KF_SCYTHE_IZ = {
            -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f
    };
    // cape_it
    private static final float[] KF_CAPE_IT = {
            0.000f, 0.400f, 0.800f, 1.200f, 1.600f, 2.000f, 2.400f, 2.800f, 3.200f
    };
    /**
     * Cape sway of ±0.0429 on the first channel. Every torn piece and the edge are children of
     * cape, so they swing together about cape's pivot.
     */
    private static final float[] KF_CAPE_IX = {
            0.0429f, 0.020f, -0.0147f, -0.0407f, -0.0429f, -0.020f, 0.0147f, 0.0407f, 0.0429f
    };
    private static final float[] KF_CAPE_IY = {
            0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f
    };
    private static final float[] KF_CAPE_IZ = {
            -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f, -0.000f
    };

    /**
     * Samples a closed loop of keyframes with a uniform Catmull-Rom spline. It wraps t into the
     * range 0 to len, finds the key segment holding that time, and blends four neighbouring values
     * whose indices wrap modulo n, so the key before index 0 is the last one. The curve passes
     * through each key value and is smooth across keys. Times must ascend, and vals must be at
     * least as long as times.
     */
    private static float sampleLoop(float[] times, float[] vals, float len, float t) {
        int n = times.length;
        // With no keys the result is a flat 0, and with one key it is that key's value. Both
        // return before any division or neighbour lookup.
        if (n == 0) return 0.0f;
        if (n == 1) return vals[0];
        // Java's % keeps the sign of t, so a negative t gives a negative remainder, and the next
        // line shifts it back into range. For t = -0.5 and len = 3.2, the remainder is -0.5 and tt
        // becomes 2.7. For t = 7.0, tt is 0.6.
        float tt = t % len;
        if (tt < 0.0f) tt += len;
        // Starts at the last index. The scan then replaces it with the last key whose time is not
        // after tt and stops at the first key that is past tt, which relies on the times being in
        // ascending order.
        int i = n - 1;
        for (int k = 0; k < n; k++) {
            if (times[k] <= tt) i = k; else break;
        }
        float t0 = times[i];
        // The segment ends at the next key. When starting from the last key, the end is len +
        // times[0], the first key of the next cycle, which applies when the last time is below
        // len.
        float t1 = (i + 1 < n) ? times[i + 1] : (len + times[0]);
        // u is the fraction of the segment already elapsed: 0 at t0, approaching 1 at t1. Two
        // equal adjacent times would make the divisor zero, so times are expected to increase
        // strictly. For example, tt = 0.3 in the 0.2 to 0.4 segment gives u = 0.5.
        float u = (tt - t0) / (t1 - t0);
        // Neighbour indices wrap modulo n, and adding n keeps the index non-negative when i is 0.
        // With n = 9 and i = 0, before is vals[8]. With i = 7, after is vals[0]. Because these
        // arrays repeat their first value at the end, the wrapped neighbours see that value twice
        // near the seam.
        float before = vals[(i - 1 + n) % n];
        float start = vals[i];
        float end = vals[(i + 1) % n];
        float after = vals[(i + 2) % n];
        // This cubic in u equals start at u = 0 and end at u = 1. Its slopes there are half of end
        // - before and half of after - start, so neighbouring segments join without a kink. For
        // body PY at u = 0.5, between 0 and -0.2475 with before 0 and after -0.35, the result is
        // about -0.117.
        return 0.5f * ((2f * start)
                + (-before + end) * u
                + (2f * before - 5f * start + 4f * end - after) * u * u
                + (-before + 3f * start - 3f * end + after) * u * u * u);
    }

    /**
     * Builds the mesh tree that the constructor later walks by name. Most details follow one
     * pattern: an empty pivot made with a six-value m_171423_ pose, then a child with the same
     * name that carries the cubes at PartPose.f_171404_. Several details are built from three
     * pivots with identical poses, one cube each, whose offsets step along the second axis and
     * shrink in cross-section.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        // Only body is added to this root. Every other part below goes under body or one of its
        // descendants, so body is the single child of the mesh root.
        PartDefinition partdefinition = meshdefinition.m_171576_();

        // body carries twelve cubes of its own. Its three-value pose puts the pivot at 4 on the
        // second axis, which is the same 4.0 that m_6973_ writes back as the base before adding
        // the PY track.
        PartDefinition body = partdefinition.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(111, 1).m_171481_(-3.4f, -2.8f, -2f, 7f, 5f, 4f)
                .m_171514_(153, 1).m_171481_(-4.4f, -2.2f, -1.8f, 3f, 4f, 4f)
                .m_171514_(169, 1).m_171481_(1.2f, -2.2f, -1.8f, 3f, 4f, 4f)
                .m_171514_(85, 71).m_171481_(-3.7f, -0.8f, -2.4f, 7f, 2f, 1f)
                .m_171514_(105, 20).m_171481_(-2.7f, -4.8f, -1.6f, 5f, 3f, 3f)
                .m_171514_(1, 1).m_171481_(-4.6f, -11f, -2.6f, 9f, 7f, 5f)
                .m_171514_(153, 44).m_171481_(-0.3f, -10.6f, -3.7f, 1f, 5f, 1f)
                .m_171514_(153, 71).m_171481_(-2.6f, -4f, -2.9f, 5f, 1f, 1f)
                .m_171514_(167, 71).m_171481_(-2.6f, -5.6f, -2.9f, 5f, 1f, 1f)
                .m_171514_(183, 33).m_171481_(-0.5f, -11f, 3.5f, 1f, 6f, 1f)
                .m_171514_(1, 54).m_171481_(-1.4f, -13.8f, -0.6f, 3f, 3f, 2f)
                .m_171514_(25, 78).m_171481_(-1.6f, -12f, -0.9f, 3f, 1f, 1f),
                PartPose.m_171419_(0f, 4f, 0f));

        // The four waist bands form two pairs with opposite last angles of ±0.4538. waist_x1 and
        // waist_x2_28 mirror each other at ±2 across the first axis at -7.2. waist_x2 and
        // waist_x1_27 share the offset (0, 0.8, -2.2) and cross each other.
        PartDefinition body_waist_x1 = body.m_171599_("waist_x1", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(2f, -7.2f, -3.2f, 0f, 0f, -0.4538f));
        // The inner child takes the same name as its pivot. The constructor looks up none of these
        // inner parts, only the pivots' ancestors that it keeps as fields.
        body_waist_x1.m_171599_("waist_x1", CubeListBuilder.m_171558_()
                .m_171514_(113, 71).m_171481_(-4f, -0.6f, -0.3f, 8f, 1f, 1f), PartPose.f_171404_);

        // Second band of the lower pair. Its partner waist_x1_27 has the same offset with the
        // angle negated.
        PartDefinition body_waist_x2 = body.m_171599_("waist_x2", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, 0.8f, -2.2f, 0f, 0f, 0.4538f));
        body_waist_x2.m_171599_("waist_x2", CubeListBuilder.m_171558_()
                .m_171514_(133, 71).m_171481_(-4f, -0.6f, -0.3f, 8f, 1f, 1f), PartPose.f_171404_);

        // pec_l and pec_r share the second and third offsets and the first angle of 0.1396, and
        // differ only in the sign of the first offset. An edit to one side has to be copied,
        // negated, to the other to keep them symmetric.
        PartDefinition body_pec_l = body.m_171599_("pec_l", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-2.4f, -10.4f, -2.9f, 0.1396f, 0f, 0f));
        body_pec_l.m_171599_("pec_l", CubeListBuilder.m_171558_()
                .m_171514_(147, 54).m_171481_(-2f, 0f, -0.7f, 4f, 4f, 1f), PartPose.f_171404_);

        PartDefinition body_pec_r = body.m_171599_("pec_r", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(2.4f, -10.4f, -2.9f, 0.1396f, 0f, 0f));
        body_pec_r.m_171599_("pec_r", CubeListBuilder.m_171558_()
                .m_171514_(159, 54).m_171481_(-2.1f, 0f, -0.7f, 4f, 4f, 1f), PartPose.f_171404_);

        // Ribs come in left and right pairs at ±5.2, and the size of their last angle shrinks
        // going up: ∓0.2793 at -5.45, ∓0.192 at -7.45, ∓0.1047 at -9.25 and ∓0.0175 at -10.65.
        // Left cubes start at -0.7 on the first axis and right cubes at -0.8.
        PartDefinition body_rib_l0 = body.m_171599_("rib_l0", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-5.2f, -5.45f, 0f, 0f, 0f, -0.2793f));
        body_rib_l0.m_171599_("rib_l0", CubeListBuilder.m_171558_()
                .m_171514_(123, 20).m_171481_(-0.7f, -0.45f, -2f, 2f, 1f, 4f), PartPose.f_171404_);

        PartDefinition body_rib_r0 = body.m_171599_("rib_r0", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(5.2f, -5.45f, 0f, 0f, 0f, 0.2793f));
        body_rib_r0.m_171599_("rib_r0", CubeListBuilder.m_171558_()
                .m_171514_(137, 20).m_171481_(-0.8f, -0.45f, -2f, 2f, 1f, 4f), PartPose.f_171404_);

        // Second rib pair, two units above the first, with a smaller tilt.
        PartDefinition body_rib_l1 = body.m_171599_("rib_l1", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-5.2f, -7.45f, 0f, 0f, 0f, -0.192f));
        body_rib_l1.m_171599_("rib_l1", CubeListBuilder.m_171558_()
                .m_171514_(151, 20).m_171481_(-0.7f, -0.45f, -2f, 2f, 1f, 4f), PartPose.f_171404_);

        PartDefinition body_rib_r1 = body.m_171599_("rib_r1", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(5.2f, -7.45f, 0f, 0f, 0f, 0.192f));
        body_rib_r1.m_171599_("rib_r1", CubeListBuilder.m_171558_()
                .m_171514_(165, 20).m_171481_(-0.8f, -0.45f, -2f, 2f, 1f, 4f), PartPose.f_171404_);

        PartDefinition body_rib_l2 = body.m_171599_("rib_l2", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-5.2f, -9.25f, 0f, 0f, 0f, -0.1047f));
        body_rib_l2.m_171599_("rib_l2", CubeListBuilder.m_171558_()
                .m_171514_(179, 20).m_171481_(-0.7f, -0.45f, -2f, 2f, 1f, 4f), PartPose.f_171404_);

        PartDefinition body_rib_r2 = body.m_171599_("rib_r2", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(5.2f, -9.25f, 0f, 0f, 0f, 0.1047f));
        body_rib_r2.m_171599_("rib_r2", CubeListBuilder.m_171558_()
                .m_171514_(1, 33).m_171481_(-0.8f, -0.45f, -2f, 2f, 1f, 4f), PartPose.f_171404_);

        PartDefinition body_rib_l3 = body.m_171599_("rib_l3", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-5.2f, -10.65f, 0f, 0f, 0f, -0.0175f));
        body_rib_l3.m_171599_("rib_l3", CubeListBuilder.m_171558_()
                .m_171514_(15, 33).m_171481_(-0.7f, -0.45f, -2f, 2f, 1f, 4f), PartPose.f_171404_);

        PartDefinition body_rib_r3 = body.m_171599_("rib_r3", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(5.2f, -10.65f, 0f, 0f, 0f, 0.0175f));
        body_rib_r3.m_171599_("rib_r3", CubeListBuilder.m_171558_()
                .m_171514_(29, 33).m_171481_(-0.8f, -0.45f, -2f, 2f, 1f, 4f), PartPose.f_171404_);

        // trap_l and trap_r mirror each other at ±4 with last angle ∓0.2094. They use the same
        // cube box with different texture origins.
        PartDefinition body_trap_l = body.m_171599_("trap_l", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-4f, -10.4f, 0.6f, 0f, 0f, -0.2094f));
        body_trap_l.m_171599_("trap_l", CubeListBuilder.m_171558_()
                .m_171514_(29, 20).m_171481_(-1.6f, -1.8f, -1.6f, 3f, 4f, 3f), PartPose.f_171404_);

        PartDefinition body_trap_r = body.m_171599_("trap_r", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(4f, -10.4f, 0.6f, 0f, 0f, 0.2094f));
        body_trap_r.m_171599_("trap_r", CubeListBuilder.m_171558_()
                .m_171514_(43, 20).m_171481_(-1.6f, -1.8f, -1.6f, 3f, 4f, 3f), PartPose.f_171404_);

        // Each spine spike is three pivots with identical poses, one cube each, climbing along the
        // second axis: spine00 is 2 by 1 by 2 at -0.3433, then two 1 by 1 by 1 cubes at -0.6267
        // and -0.91. Four spikes step up at -5.5, -8, -10.2 and -11.8, all at 3.5 on the third
        // axis and tilted -0.7217.
        PartDefinition body_spine00 = body.m_171599_("spine00", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, -5.5f, 3.5f, -0.7217f, 0f, 0f));
        body_spine00.m_171599_("spine00", CubeListBuilder.m_171558_()
                .m_171514_(173, 63).m_171481_(-0.9557f, -0.3433f, -0.9557f, 2f, 1f, 2f), PartPose.f_171404_);

        PartDefinition body_spine01 = body.m_171599_("spine01", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, -5.5f, 3.5f, -0.7217f, 0f, 0f));
        body_spine01.m_171599_("spine01", CubeListBuilder.m_171558_()
                .m_171514_(181, 71).m_171481_(-0.6272f, -0.6267f, -0.6272f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition body_spine02 = body.m_171599_("spine02", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, -5.5f, 3.5f, -0.7217f, 0f, 0f));
        body_spine02.m_171599_("spine02", CubeListBuilder.m_171558_()
                .m_171514_(187, 71).m_171481_(-0.2987f, -0.91f, -0.2987f, 1f, 1f, 1f), PartPose.f_171404_);

        // Second spike. Its base cube is 3 by 1 by 3, wider than spine00's, with the two cubes
        // above it at -0.5733 and -0.83.
        PartDefinition body_spine10 = body.m_171599_("spine10", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, -8f, 3.5f, -0.7217f, 0f, 0f));
        body_spine10.m_171599_("spine10", CubeListBuilder.m_171558_()
                .m_171514_(159, 44).m_171481_(-1.3653f, -0.3167f, -1.3653f, 3f, 1f, 3f), PartPose.f_171404_);

        PartDefinition body_spine11 = body.m_171599_("spine11", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, -8f, 3.5f, -0.7217f, 0f, 0f));
        body_spine11.m_171599_("spine11", CubeListBuilder.m_171558_()
                .m_171514_(183, 63).m_171481_(-0.896f, -0.5733f, -0.896f, 2f, 1f, 2f), PartPose.f_171404_);

        PartDefinition body_spine12 = body.m_171599_("spine12", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, -8f, 3.5f, -0.7217f, 0f, 0f));
        body_spine12.m_171599_("spine12", CubeListBuilder.m_171558_()
                .m_171514_(1, 78).m_171481_(-0.4267f, -0.83f, -0.4267f, 1f, 1f, 1f), PartPose.f_171404_);

        // Third spike. It has the widest base offset, -1.6384, and its top cube sits at -0.75.
        PartDefinition body_spine20 = body.m_171599_("spine20", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, -10.2f, 3.5f, -0.7217f, 0f, 0f));
        body_spine20.m_171599_("spine20", CubeListBuilder.m_171558_()
                .m_171514_(173, 44).m_171481_(-1.6384f, -0.29f, -1.6384f, 3f, 1f, 3f), PartPose.f_171404_);

        PartDefinition body_spine21 = body.m_171599_("spine21", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, -10.2f, 3.5f, -0.7217f, 0f, 0f));
        body_spine21.m_171599_("spine21", CubeListBuilder.m_171558_()
                .m_171514_(1, 71).m_171481_(-1.0752f, -0.52f, -1.0752f, 2f, 1f, 2f), PartPose.f_171404_);

        PartDefinition body_spine22 = body.m_171599_("spine22", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, -10.2f, 3.5f, -0.7217f, 0f, 0f));
        body_spine22.m_171599_("spine22", CubeListBuilder.m_171558_()
                .m_171514_(7, 78).m_171481_(-0.512f, -0.75f, -0.512f, 1f, 1f, 1f), PartPose.f_171404_);

        // Fourth and highest spike. It returns to a 2 by 2 base like the first one.
        PartDefinition body_spine30 = body.m_171599_("spine30", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, -11.8f, 3.5f, -0.7217f, 0f, 0f));
        body_spine30.m_171599_("spine30", CubeListBuilder.m_171558_()
                .m_171514_(11, 71).m_171481_(-1.0923f, -0.2633f, -1.0923f, 2f, 1f, 2f), PartPose.f_171404_);

        PartDefinition body_spine31 = body.m_171599_("spine31", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, -11.8f, 3.5f, -0.7217f, 0f, 0f));
        body_spine31.m_171599_("spine31", CubeListBuilder.m_171558_()
                .m_171514_(13, 78).m_171481_(-0.7168f, -0.4667f, -0.7168f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition body_spine32 = body.m_171599_("spine32", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, -11.8f, 3.5f, -0.7217f, 0f, 0f));
        body_spine32.m_171599_("spine32", CubeListBuilder.m_171558_()
                .m_171514_(19, 78).m_171481_(-0.3413f, -0.67f, -0.3413f, 1f, 1f, 1f), PartPose.f_171404_);

        // Crosses waist_x2 at the same offset with the opposite angle, -0.4538 against 0.4538.
        PartDefinition body_waist_x1_27 = body.m_171599_("waist_x1_27", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, 0.8f, -2.2f, 0f, 0f, -0.4538f));
        body_waist_x1_27.m_171599_("waist_x1_27", CubeListBuilder.m_171558_()
                .m_171514_(43, 93).m_171481_(-4f, -0.6f, -0.3f, 8f, 1f, 1f), PartPose.f_171404_);

        // Mirror of waist_x1 across the first axis: -2 instead of 2, with the angle sign flipped.
        PartDefinition body_waist_x2_28 = body.m_171599_("waist_x2_28", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-2f, -7.2f, -3.2f, 0f, 0f, 0.4538f));
        body_waist_x2_28.m_171599_("waist_x2_28", CubeListBuilder.m_171558_()
                .m_171514_(63, 93).m_171481_(-4f, -0.6f, -0.3f, 8f, 1f, 1f), PartPose.f_171404_);

        // head is a child of body, so body's sway and the body turn from the scythe swing carry it
        // along. Its pivot sits at -13.2 on the second axis. Of its fourteen cubes, the last
        // shares the first one's origin and is 7 wide instead of 1, so it encloses the first.
        PartDefinition head = body.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(31, 1).m_171481_(-3.4f, -5.6f, -2.7f, 1f, 5f, 5f)
                .m_171514_(65, 20).m_171481_(-2.8f, -7.1f, -2.3f, 2f, 2f, 4f)
                .m_171514_(79, 20).m_171481_(0.3f, -7.1f, -2.3f, 2f, 2f, 4f)
                .m_171514_(93, 20).m_171481_(-0.3f, -7.2f, -2.1f, 1f, 2f, 4f)
                .m_171514_(43, 33).m_171481_(-3.55f, -2.35f, -2.1f, 1f, 1f, 4f)
                .m_171514_(55, 33).m_171481_(3.25f, -2.35f, -2.1f, 1f, 1f, 4f)
                .m_171514_(67, 33).m_171481_(-3.55f, -3.95f, -2.1f, 1f, 1f, 4f)
                .m_171514_(79, 33).m_171481_(3.25f, -3.95f, -2.1f, 1f, 1f, 4f)
                .m_171514_(91, 33).m_171481_(-3.55f, -5.35f, -2.1f, 1f, 1f, 4f)
                .m_171514_(103, 33).m_171481_(3.25f, -5.35f, -2.1f, 1f, 1f, 4f)
                .m_171514_(61, 78).m_171481_(-3f, -4f, -3.7f, 6f, 1f, 1f)
                .m_171514_(1, 63).m_171481_(-2.5f, -3.2f, -4.7f, 5f, 2f, 2f)
                .m_171514_(13, 54).m_171481_(-2.2f, -1.2f, -4.4f, 4f, 3f, 2f)
                .m_171514_(45, 1).m_171481_(-3.4f, -5.6f, -2.7f, 7f, 5f, 5f),
                PartPose.m_171419_(0f, -13.2f, 0.5f));

        // Temples mirror each other at ±3.7 with last angle ∓0.2094, both tilted on that single
        // angle.
        PartDefinition head_temple_l = head.m_171599_("temple_l", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-3.7f, -2.7f, -0.5f, 0f, 0f, -0.2094f));
        head_temple_l.m_171599_("temple_l", CubeListBuilder.m_171558_()
                .m_171514_(115, 33).m_171481_(-0.5f, -1.5f, -1.4f, 1f, 3f, 3f), PartPose.f_171404_);

        PartDefinition head_temple_r = head.m_171599_("temple_r", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(3.7f, -2.7f, -0.5f, 0f, 0f, 0.2094f));
        head_temple_r.m_171599_("temple_r", CubeListBuilder.m_171558_()
                .m_171514_(125, 33).m_171481_(-0.5f, -1.5f, -1.4f, 1f, 3f, 3f), PartPose.f_171404_);

        // Upper fangs come in five columns at -2, -1, 0, 1 and 2 on the first axis. Each column is
        // three pivots sharing one pose whose last angle of 3.1416 is half a turn, so cubes built
        // toward negative second-axis values end up pointing the other way. The outer columns
        // reach -1.66, the next ones -2.36, and the centre -2.66.
        PartDefinition head_fang_u00 = head.m_171599_("fang_u00", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-2f, -1.2f, -4.4f, -0.1781f, 0f, 3.1416f));
        head_fang_u00.m_171599_("fang_u00", CubeListBuilder.m_171558_()
                .m_171514_(77, 78).m_171481_(-0.3413f, -0.5933f, -0.3413f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition head_fang_u01 = head.m_171599_("fang_u01", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-2f, -1.2f, -4.4f, -0.1781f, 0f, 3.1416f));
        head_fang_u01.m_171599_("fang_u01", CubeListBuilder.m_171558_()
                .m_171514_(83, 78).m_171481_(-0.224f, -1.1267f, -0.224f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition head_fang_u02 = head.m_171599_("fang_u02", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-2f, -1.2f, -4.4f, -0.1781f, 0f, 3.1416f));
        head_fang_u02.m_171599_("fang_u02", CubeListBuilder.m_171558_()
                .m_171514_(89, 78).m_171481_(-0.1067f, -1.66f, -0.1067f, 1f, 1f, 1f), PartPose.f_171404_);

        // Second column, one unit in from the edge. Its three cubes reach -2.36.
        PartDefinition head_fang_u10 = head.m_171599_("fang_u10", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-1f, -1.2f, -4.4f, -0.1781f, 0f, 3.1416f));
        head_fang_u10.m_171599_("fang_u10", CubeListBuilder.m_171558_()
                .m_171514_(95, 78).m_171481_(-0.3413f, -0.8267f, -0.3413f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition head_fang_u11 = head.m_171599_("fang_u11", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-1f, -1.2f, -4.4f, -0.1781f, 0f, 3.1416f));
        head_fang_u11.m_171599_("fang_u11", CubeListBuilder.m_171558_()
                .m_171514_(101, 78).m_171481_(-0.224f, -1.5933f, -0.224f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition head_fang_u12 = head.m_171599_("fang_u12", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-1f, -1.2f, -4.4f, -0.1781f, 0f, 3.1416f));
        head_fang_u12.m_171599_("fang_u12", CubeListBuilder.m_171558_()
                .m_171514_(107, 78).m_171481_(-0.1067f, -2.36f, -0.1067f, 1f, 1f, 1f), PartPose.f_171404_);

        // Centre column, the longest of the five, at -2.66.
        PartDefinition head_fang_u20 = head.m_171599_("fang_u20", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, -1.2f, -4.4f, -0.1781f, 0f, 3.1416f));
        head_fang_u20.m_171599_("fang_u20", CubeListBuilder.m_171558_()
                .m_171514_(113, 78).m_171481_(-0.3413f, -0.9267f, -0.3413f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition head_fang_u21 = head.m_171599_("fang_u21", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, -1.2f, -4.4f, -0.1781f, 0f, 3.1416f));
        head_fang_u21.m_171599_("fang_u21", CubeListBuilder.m_171558_()
                .m_171514_(119, 78).m_171481_(-0.224f, -1.7933f, -0.224f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition head_fang_u22 = head.m_171599_("fang_u22", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, -1.2f, -4.4f, -0.1781f, 0f, 3.1416f));
        head_fang_u22.m_171599_("fang_u22", CubeListBuilder.m_171558_()
                .m_171514_(125, 78).m_171481_(-0.1067f, -2.66f, -0.1067f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition head_fang_u30 = head.m_171599_("fang_u30", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(1f, -1.2f, -4.4f, -0.1781f, 0f, 3.1416f));
        head_fang_u30.m_171599_("fang_u30", CubeListBuilder.m_171558_()
                .m_171514_(131, 78).m_171481_(-0.3413f, -0.8267f, -0.3413f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition head_fang_u31 = head.m_171599_("fang_u31", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(1f, -1.2f, -4.4f, -0.1781f, 0f, 3.1416f));
        head_fang_u31.m_171599_("fang_u31", CubeListBuilder.m_171558_()
                .m_171514_(137, 78).m_171481_(-0.224f, -1.5933f, -0.224f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition head_fang_u32 = head.m_171599_("fang_u32", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(1f, -1.2f, -4.4f, -0.1781f, 0f, 3.1416f));
        head_fang_u32.m_171599_("fang_u32", CubeListBuilder.m_171558_()
                .m_171514_(143, 78).m_171481_(-0.1067f, -2.36f, -0.1067f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition head_fang_u40 = head.m_171599_("fang_u40", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(2f, -1.2f, -4.4f, -0.1781f, 0f, 3.1416f));
        head_fang_u40.m_171599_("fang_u40", CubeListBuilder.m_171558_()
                .m_171514_(149, 78).m_171481_(-0.3413f, -0.5933f, -0.3413f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition head_fang_u41 = head.m_171599_("fang_u41", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(2f, -1.2f, -4.4f, -0.1781f, 0f, 3.1416f));
        head_fang_u41.m_171599_("fang_u41", CubeListBuilder.m_171558_()
                .m_171514_(155, 78).m_171481_(-0.224f, -1.1267f, -0.224f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition head_fang_u42 = head.m_171599_("fang_u42", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(2f, -1.2f, -4.4f, -0.1781f, 0f, 3.1416f));
        head_fang_u42.m_171599_("fang_u42", CubeListBuilder.m_171558_()
                .m_171514_(161, 78).m_171481_(-0.1067f, -1.66f, -0.1067f, 1f, 1f, 1f), PartPose.f_171404_);

        // Horns mirror at ±3.9 with last angle ∓0.6947 and a shared first angle of 0.2102. Each
        // horn's three cubes step out to -3.86, further than any fang.
        PartDefinition head_horn_l0 = head.m_171599_("horn_l0", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-3.9f, -3f, -0.3f, 0.2102f, 0f, -0.6947f));
        head_horn_l0.m_171599_("horn_l0", CubeListBuilder.m_171558_()
                .m_171514_(61, 83).m_171481_(-0.4053f, -1.3267f, -0.4053f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition head_horn_l1 = head.m_171599_("horn_l1", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-3.9f, -3f, -0.3f, 0.2102f, 0f, -0.6947f));
        head_horn_l1.m_171599_("horn_l1", CubeListBuilder.m_171558_()
                .m_171514_(67, 83).m_171481_(-0.266f, -2.5933f, -0.266f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition head_horn_l2 = head.m_171599_("horn_l2", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-3.9f, -3f, -0.3f, 0.2102f, 0f, -0.6947f));
        head_horn_l2.m_171599_("horn_l2", CubeListBuilder.m_171558_()
                .m_171514_(73, 83).m_171481_(-0.1267f, -3.86f, -0.1267f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition head_horn_r0 = head.m_171599_("horn_r0", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(3.9f, -3f, -0.3f, 0.2102f, 0f, 0.6947f));
        head_horn_r0.m_171599_("horn_r0", CubeListBuilder.m_171558_()
                .m_171514_(79, 83).m_171481_(-0.4053f, -1.3267f, -0.4053f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition head_horn_r1 = head.m_171599_("horn_r1", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(3.9f, -3f, -0.3f, 0.2102f, 0f, 0.6947f));
        head_horn_r1.m_171599_("horn_r1", CubeListBuilder.m_171558_()
                .m_171514_(85, 83).m_171481_(-0.266f, -2.5933f, -0.266f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition head_horn_r2 = head.m_171599_("horn_r2", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(3.9f, -3f, -0.3f, 0.2102f, 0f, 0.6947f));
        head_horn_r2.m_171599_("horn_r2", CubeListBuilder.m_171558_()
                .m_171514_(91, 83).m_171481_(-0.1267f, -3.86f, -0.1267f, 1f, 1f, 1f), PartPose.f_171404_);

        // jaw hangs from body, not head, so head's look rotation does not move it. m_6973_ gives
        // it its own track and the same 1.06 values as head, so keep the two in step when changing
        // either. Its pivot at (0, -13.6, -1.9) is close to head's (0, -13.2, 0.5).
        PartDefinition jaw = body.m_171599_("jaw", CubeListBuilder.m_171558_()
                .m_171514_(49, 83).m_171481_(-2.7f, -0.4f, -0.4f, 1f, 1f, 1f)
                .m_171514_(55, 83).m_171481_(2.2f, -0.4f, -0.4f, 1f, 1f, 1f),
                PartPose.m_171419_(0f, -13.6f, -1.9f));

        // Pivot tilted -1.1956 on the first angle. lowjaw, lowjaw_tip and the lower fangs all sit
        // under jaw, so jaw's track swings all of them.
        PartDefinition jaw_lowjaw = jaw.m_171599_("lowjaw", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, 2f, 1f, -1.1956f, 0f, 0f));
        jaw_lowjaw.m_171599_("lowjaw", CubeListBuilder.m_171558_()
                .m_171514_(27, 54).m_171481_(-2.3f, -0.2f, -2.1f, 5f, 3f, 2f), PartPose.f_171404_);

        PartDefinition jaw_lowjaw_tip = jaw.m_171599_("lowjaw_tip", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, -5f, 2f, -0.4538f, 0f, 0f));
        jaw_lowjaw_tip.m_171599_("lowjaw_tip", CubeListBuilder.m_171558_()
                .m_171514_(103, 71).m_171481_(-1.4f, 1.6f, -2.4f, 3f, 2f, 1f), PartPose.f_171404_);

        // Lower fangs come in four columns at -1.7, -0.6, 0.6 and 1.7, each with three cubes
        // tilted 0.1194 and without the half turn used by the upper fangs. The inner columns reach
        // -2.46 and the outer ones -1.76.
        PartDefinition jaw_fang_l00 = jaw.m_171599_("fang_l00", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-1.7f, 1f, -1.9f, 0.1194f, 0f, 0f));
        jaw_fang_l00.m_171599_("fang_l00", CubeListBuilder.m_171558_()
                .m_171514_(167, 78).m_171481_(-0.32f, -0.6267f, -0.32f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition jaw_fang_l01 = jaw.m_171599_("fang_l01", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-1.7f, 1f, -1.9f, 0.1194f, 0f, 0f));
        jaw_fang_l01.m_171599_("fang_l01", CubeListBuilder.m_171558_()
                .m_171514_(173, 78).m_171481_(-0.21f, -1.1933f, -0.21f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition jaw_fang_l02 = jaw.m_171599_("fang_l02", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-1.7f, 1f, -1.9f, 0.1194f, 0f, 0f));
        jaw_fang_l02.m_171599_("fang_l02", CubeListBuilder.m_171558_()
                .m_171514_(179, 78).m_171481_(-0.1f, -1.76f, -0.1f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition jaw_fang_l10 = jaw.m_171599_("fang_l10", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-0.6f, 1f, -1.9f, 0.1194f, 0f, 0f));
        jaw_fang_l10.m_171599_("fang_l10", CubeListBuilder.m_171558_()
                .m_171514_(185, 78).m_171481_(-0.32f, -0.86f, -0.32f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition jaw_fang_l11 = jaw.m_171599_("fang_l11", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-0.6f, 1f, -1.9f, 0.1194f, 0f, 0f));
        jaw_fang_l11.m_171599_("fang_l11", CubeListBuilder.m_171558_()
                .m_171514_(1, 83).m_171481_(-0.21f, -1.66f, -0.21f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition jaw_fang_l12 = jaw.m_171599_("fang_l12", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-0.6f, 1f, -1.9f, 0.1194f, 0f, 0f));
        jaw_fang_l12.m_171599_("fang_l12", CubeListBuilder.m_171558_()
                .m_171514_(7, 83).m_171481_(-0.1f, -2.46f, -0.1f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition jaw_fang_l20 = jaw.m_171599_("fang_l20", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0.6f, 1f, -1.9f, 0.1194f, 0f, 0f));
        jaw_fang_l20.m_171599_("fang_l20", CubeListBuilder.m_171558_()
                .m_171514_(13, 83).m_171481_(-0.32f, -0.86f, -0.32f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition jaw_fang_l21 = jaw.m_171599_("fang_l21", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0.6f, 1f, -1.9f, 0.1194f, 0f, 0f));
        jaw_fang_l21.m_171599_("fang_l21", CubeListBuilder.m_171558_()
                .m_171514_(19, 83).m_171481_(-0.21f, -1.66f, -0.21f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition jaw_fang_l22 = jaw.m_171599_("fang_l22", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0.6f, 1f, -1.9f, 0.1194f, 0f, 0f));
        jaw_fang_l22.m_171599_("fang_l22", CubeListBuilder.m_171558_()
                .m_171514_(25, 83).m_171481_(-0.1f, -2.46f, -0.1f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition jaw_fang_l30 = jaw.m_171599_("fang_l30", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(1.7f, 1f, -1.9f, 0.1194f, 0f, 0f));
        jaw_fang_l30.m_171599_("fang_l30", CubeListBuilder.m_171558_()
                .m_171514_(31, 83).m_171481_(-0.32f, -0.6267f, -0.32f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition jaw_fang_l31 = jaw.m_171599_("fang_l31", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(1.7f, 1f, -1.9f, 0.1194f, 0f, 0f));
        jaw_fang_l31.m_171599_("fang_l31", CubeListBuilder.m_171558_()
                .m_171514_(37, 83).m_171481_(-0.21f, -1.1933f, -0.21f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition jaw_fang_l32 = jaw.m_171599_("fang_l32", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(1.7f, 1f, -1.9f, 0.1194f, 0f, 0f));
        jaw_fang_l32.m_171599_("fang_l32", CubeListBuilder.m_171558_()
                .m_171514_(43, 83).m_171481_(-0.1f, -1.76f, -0.1f, 1f, 1f, 1f), PartPose.f_171404_);

        // tongue1 has no cubes of its own, and its children tongue_a and tongue_a_groove carry the
        // visible ones. Its third offset of -3.9 is the value m_6973_ restores on each call before
        // the lash pushes it further.
        PartDefinition tongue1 = body.m_171599_("tongue1", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0f, -12.7f, -3.9f));

        PartDefinition tongue1_tongue_a = tongue1.m_171599_("tongue_a", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, 0f, 0f, 0.5323f, 0f, 0f));
        tongue1_tongue_a.m_171599_("tongue_a", CubeListBuilder.m_171558_()
                .m_171514_(135, 1).m_171481_(-0.85f, -0.7f, -5.5f, 2f, 1f, 6f), PartPose.f_171404_);

        PartDefinition tongue1_tongue_a_groove = tongue1.m_171599_("tongue_a_groove", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, 0f, 0f, 0.4887f, 0f, 0f));
        tongue1_tongue_a_groove.m_171599_("tongue_a_groove", CubeListBuilder.m_171558_()
                .m_171514_(1, 20).m_171481_(-0.22f, -0.8f, -5.1f, 1f, 1f, 5f), PartPose.f_171404_);

        // tongue2 hangs from tongue1 at (0, 2.62, -4.84), so tongue1's rotation and lash push
        // carry it and tongue3 along.
        PartDefinition tongue2 = tongue1.m_171599_("tongue2", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0f, 2.62f, -4.84f));

        PartDefinition tongue2_tongue_b = tongue2.m_171599_("tongue_b", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, 0f, 0f, 0.8988f, 0f, 0f));
        tongue2_tongue_b.m_171599_("tongue_b", CubeListBuilder.m_171558_()
                .m_171514_(15, 20).m_171481_(-0.7f, -0.6f, -4.8f, 1f, 1f, 5f), PartPose.f_171404_);

        // tongue3 is the last link. It carries one cube itself plus the tongue_c pivot, and its
        // rotation is applied on top of tongue1's and tongue2's.
        PartDefinition tongue3 = tongue2.m_171599_("tongue3", CubeListBuilder.m_171558_()
                .m_171514_(53, 54).m_171481_(-0.3f, 1.4f, -4.6f, 1f, 1f, 3f),
                PartPose.m_171419_(0f, 3.69f, -3.07f));

        // The only tongue pivot with a nonzero inner offset, 0.15 on the third axis, tilted
        // 0.7854.
        PartDefinition tongue3_tongue_c = tongue3.m_171599_("tongue_c", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, 0f, 0.15f, 0.7854f, 0f, 0f));
        tongue3_tongue_c.m_171599_("tongue_c", CubeListBuilder.m_171558_()
                .m_171514_(43, 54).m_171481_(-0.55f, -0.6f, -2.8f, 1f, 1f, 3f), PartPose.f_171404_);

        // arm_l rotates about its pivot at (-5.4, -10.4, 0) by its idle track and the shuffle.
        // Every spur, bicep, forearm, palm, claw and thumb pivot below is its child and moves with
        // it.
        PartDefinition arm_l = body.m_171599_("arm_l", CubeListBuilder.m_171558_()
                .m_171514_(135, 33).m_171481_(-2.2f, -1.2f, -1.5f, 3f, 3f, 3f)
                .m_171514_(21, 71).m_171481_(-2.5f, 5.4f, -1.3f, 2f, 1f, 2f),
                PartPose.m_171419_(-5.4f, -10.4f, 0f));

        PartDefinition arm_l_spur_l0 = arm_l.m_171599_("spur_l0", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-1.8f, -0.6f, 0f, 0.2622f, 0f, -0.4636f));
        arm_l_spur_l0.m_171599_("spur_l0", CubeListBuilder.m_171558_()
                .m_171514_(97, 83).m_171481_(-0.32f, -0.7933f, -0.32f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition arm_l_spur_l1 = arm_l.m_171599_("spur_l1", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-1.8f, -0.6f, 0f, 0.2622f, 0f, -0.4636f));
        arm_l_spur_l1.m_171599_("spur_l1", CubeListBuilder.m_171558_()
                .m_171514_(103, 83).m_171481_(-0.21f, -1.5267f, -0.21f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition arm_l_spur_l2 = arm_l.m_171599_("spur_l2", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-1.8f, -0.6f, 0f, 0.2622f, 0f, -0.4636f));
        arm_l_spur_l2.m_171599_("spur_l2", CubeListBuilder.m_171558_()
                .m_171514_(109, 83).m_171481_(-0.1f, -2.26f, -0.1f, 1f, 1f, 1f), PartPose.f_171404_);

        // Three bicep segments share one pose with last angle -2.9135, close to a half turn. Their
        // cubes step along the second axis by about 1.92 per segment: -1.9809, -3.9019, -5.8228.
        PartDefinition arm_l_bicep_l0 = arm_l.m_171599_("bicep_l0", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-0.2f, 0.4f, 0f, 0.0695f, 0f, -2.9135f));
        arm_l_bicep_l0.m_171599_("bicep_l0", CubeListBuilder.m_171558_()
                .m_171514_(1, 44).m_171481_(-1.2667f, -1.9809f, -1.2667f, 3f, 2f, 3f), PartPose.f_171404_);

        PartDefinition arm_l_bicep_l1 = arm_l.m_171599_("bicep_l1", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-0.2f, 0.4f, 0f, 0.0695f, 0f, -2.9135f));
        arm_l_bicep_l1.m_171599_("bicep_l1", CubeListBuilder.m_171558_()
                .m_171514_(17, 63).m_171481_(-1.2f, -3.9019f, -1.2f, 2f, 2f, 2f), PartPose.f_171404_);

        PartDefinition arm_l_bicep_l2 = arm_l.m_171599_("bicep_l2", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-0.2f, 0.4f, 0f, 0.0695f, 0f, -2.9135f));
        arm_l_bicep_l2.m_171599_("bicep_l2", CubeListBuilder.m_171558_()
                .m_171514_(27, 63).m_171481_(-1.1333f, -5.8228f, -1.1333f, 2f, 2f, 2f), PartPose.f_171404_);

        // The forearm segments step by about 2.139 (-2.199, -4.3381, -6.4772) from a pivot at 6,
        // under a last angle of 3.0292.
        PartDefinition arm_l_fore_l0 = arm_l.m_171599_("fore_l0", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-1.5f, 6f, -0.4f, 0.2359f, 0f, 3.0292f));
        arm_l_fore_l0.m_171599_("fore_l0", CubeListBuilder.m_171558_()
                .m_171514_(37, 63).m_171481_(-1.0583f, -2.199f, -1.0583f, 2f, 2f, 2f), PartPose.f_171404_);

        PartDefinition arm_l_fore_l1 = arm_l.m_171599_("fore_l1", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-1.5f, 6f, -0.4f, 0.2359f, 0f, 3.0292f));
        arm_l_fore_l1.m_171599_("fore_l1", CubeListBuilder.m_171558_()
                .m_171514_(47, 63).m_171481_(-0.975f, -4.3381f, -0.975f, 2f, 2f, 2f), PartPose.f_171404_);

        PartDefinition arm_l_fore_l2 = arm_l.m_171599_("fore_l2", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-1.5f, 6f, -0.4f, 0.2359f, 0f, 3.0292f));
        arm_l_fore_l2.m_171599_("fore_l2", CubeListBuilder.m_171558_()
                .m_171514_(57, 63).m_171481_(-0.8917f, -6.4772f, -0.8917f, 2f, 2f, 2f), PartPose.f_171404_);

        // The palm sits at 12.2 on the second axis, near the ends of the forearm segments, and is
        // tilted 0.2094.
        PartDefinition arm_l_palm_l = arm_l.m_171599_("palm_l", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-0.8f, 12.2f, -2.2f, 0.2094f, 0f, 0f));
        arm_l_palm_l.m_171599_("palm_l", CubeListBuilder.m_171558_()
                .m_171514_(67, 63).m_171481_(-1f, -0.4f, -1.1f, 2f, 2f, 2f), PartPose.f_171404_);

        // Three claws at -1.5, -0.8 and -0.1 share the offset 13.8. The outer two have last angles
        // 3.0723 and -3.0723, and the middle one exactly 3.1416, so the outer claws lean away from
        // the middle one. Their first angles are 0.7556, 0.6716 and 0.7556.
        PartDefinition arm_l_claw_l00 = arm_l.m_171599_("claw_l00", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-1.5f, 13.8f, -3f, 0.7556f, 0f, 3.0723f));
        arm_l_claw_l00.m_171599_("claw_l00", CubeListBuilder.m_171558_()
                .m_171514_(115, 83).m_171481_(-0.3413f, -1.06f, -0.3413f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition arm_l_claw_l01 = arm_l.m_171599_("claw_l01", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-1.5f, 13.8f, -3f, 0.7556f, 0f, 3.0723f));
        arm_l_claw_l01.m_171599_("claw_l01", CubeListBuilder.m_171558_()
                .m_171514_(121, 83).m_171481_(-0.224f, -2.06f, -0.224f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition arm_l_claw_l02 = arm_l.m_171599_("claw_l02", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-1.5f, 13.8f, -3f, 0.7556f, 0f, 3.0723f));
        arm_l_claw_l02.m_171599_("claw_l02", CubeListBuilder.m_171558_()
                .m_171514_(127, 83).m_171481_(-0.1067f, -3.06f, -0.1067f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition arm_l_claw_l10 = arm_l.m_171599_("claw_l10", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-0.8f, 13.8f, -3f, 0.6716f, 0f, 3.1416f));
        arm_l_claw_l10.m_171599_("claw_l10", CubeListBuilder.m_171558_()
                .m_171514_(133, 83).m_171481_(-0.3413f, -1.06f, -0.3413f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition arm_l_claw_l11 = arm_l.m_171599_("claw_l11", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-0.8f, 13.8f, -3f, 0.6716f, 0f, 3.1416f));
        arm_l_claw_l11.m_171599_("claw_l11", CubeListBuilder.m_171558_()
                .m_171514_(139, 83).m_171481_(-0.224f, -2.06f, -0.224f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition arm_l_claw_l12 = arm_l.m_171599_("claw_l12", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-0.8f, 13.8f, -3f, 0.6716f, 0f, 3.1416f));
        arm_l_claw_l12.m_171599_("claw_l12", CubeListBuilder.m_171558_()
                .m_171514_(145, 83).m_171481_(-0.1067f, -3.06f, -0.1067f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition arm_l_claw_l20 = arm_l.m_171599_("claw_l20", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-0.1f, 13.8f, -3f, 0.7556f, 0f, -3.0723f));
        arm_l_claw_l20.m_171599_("claw_l20", CubeListBuilder.m_171558_()
                .m_171514_(151, 83).m_171481_(-0.3413f, -1.06f, -0.3413f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition arm_l_claw_l21 = arm_l.m_171599_("claw_l21", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-0.1f, 13.8f, -3f, 0.7556f, 0f, -3.0723f));
        arm_l_claw_l21.m_171599_("claw_l21", CubeListBuilder.m_171558_()
                .m_171514_(157, 83).m_171481_(-0.224f, -2.06f, -0.224f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition arm_l_claw_l22 = arm_l.m_171599_("claw_l22", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-0.1f, 13.8f, -3f, 0.7556f, 0f, -3.0723f));
        arm_l_claw_l22.m_171599_("claw_l22", CubeListBuilder.m_171558_()
                .m_171514_(163, 83).m_171481_(-0.1067f, -3.06f, -0.1067f, 1f, 1f, 1f), PartPose.f_171404_);

        // The thumb claw is set forward of the others at (0.4, 12.8, -2.4), with a steeper first
        // angle of 0.8941 and a last angle of 2.0701.
        PartDefinition arm_l_claw_l_thumb0 = arm_l.m_171599_("claw_l_thumb0", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0.4f, 12.8f, -2.4f, 0.8941f, 0f, 2.0701f));
        arm_l_claw_l_thumb0.m_171599_("claw_l_thumb0", CubeListBuilder.m_171558_()
                .m_171514_(169, 83).m_171481_(-0.32f, -0.7267f, -0.32f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition arm_l_claw_l_thumb1 = arm_l.m_171599_("claw_l_thumb1", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0.4f, 12.8f, -2.4f, 0.8941f, 0f, 2.0701f));
        arm_l_claw_l_thumb1.m_171599_("claw_l_thumb1", CubeListBuilder.m_171558_()
                .m_171514_(175, 83).m_171481_(-0.21f, -1.3933f, -0.21f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition arm_l_claw_l_thumb2 = arm_l.m_171599_("claw_l_thumb2", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0.4f, 12.8f, -2.4f, 0.8941f, 0f, 2.0701f));
        arm_l_claw_l_thumb2.m_171599_("claw_l_thumb2", CubeListBuilder.m_171558_()
                .m_171514_(181, 83).m_171481_(-0.1f, -2.06f, -0.1f, 1f, 1f, 1f), PartPose.f_171404_);

        // arm_r is not a mirror of arm_l. It carries six cubes of its own, has a shorter forearm,
        // and has a thumb but no claws. Its pivot at (5.4, -10.4, 0) also receives the scythe
        // swing in m_6973_.
        PartDefinition arm_r = body.m_171599_("arm_r", CubeListBuilder.m_171558_()
                .m_171514_(149, 33).m_171481_(-1.2f, -1.2f, -1.5f, 3f, 3f, 3f)
                .m_171514_(97, 63).m_171481_(2.2f, 3f, -0.9f, 2f, 2f, 2f)
                .m_171514_(107, 63).m_171481_(-0.4f, 0f, -1.5f, 2f, 2f, 2f)
                .m_171514_(13, 88).m_171481_(-0.9f, 0.4f, -1.7f, 2f, 1f, 1f)
                .m_171514_(21, 88).m_171481_(-0.9f, 1.2f, -1.8f, 2f, 1f, 1f)
                .m_171514_(29, 88).m_171481_(-0.9f, 2f, -1.7f, 2f, 1f, 1f),
                PartPose.m_171419_(5.4f, -10.4f, 0f));

        // Spurs mirror arm_l's: first offset 1.8 instead of -1.8, and last angle 0.4636 instead of
        // -0.4636.
        PartDefinition arm_r_spur_r0 = arm_r.m_171599_("spur_r0", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(1.8f, -0.6f, 0f, 0.2622f, 0f, 0.4636f));
        arm_r_spur_r0.m_171599_("spur_r0", CubeListBuilder.m_171558_()
                .m_171514_(187, 83).m_171481_(-0.32f, -0.7933f, -0.32f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition arm_r_spur_r1 = arm_r.m_171599_("spur_r1", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(1.8f, -0.6f, 0f, 0.2622f, 0f, 0.4636f));
        arm_r_spur_r1.m_171599_("spur_r1", CubeListBuilder.m_171558_()
                .m_171514_(1, 88).m_171481_(-0.21f, -1.5267f, -0.21f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition arm_r_spur_r2 = arm_r.m_171599_("spur_r2", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(1.8f, -0.6f, 0f, 0.2622f, 0f, 0.4636f));
        arm_r_spur_r2.m_171599_("spur_r2", CubeListBuilder.m_171558_()
                .m_171514_(7, 88).m_171481_(-0.1f, -2.26f, -0.1f, 1f, 1f, 1f), PartPose.f_171404_);

        // Unlike arm_l's biceps, these sit under a last angle of 2.4733 with zero first angle. The
        // segments step by about 1.614: -1.6738, -3.2877, -4.9015.
        PartDefinition arm_r_bicep_r0 = arm_r.m_171599_("bicep_r0", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0.2f, 0.2f, 0.2f, 0f, 0f, 2.4733f));
        arm_r_bicep_r0.m_171599_("bicep_r0", CubeListBuilder.m_171558_()
                .m_171514_(15, 44).m_171481_(-1.2667f, -1.6738f, -1.2667f, 3f, 2f, 3f), PartPose.f_171404_);

        PartDefinition arm_r_bicep_r1 = arm_r.m_171599_("bicep_r1", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0.2f, 0.2f, 0.2f, 0f, 0f, 2.4733f));
        arm_r_bicep_r1.m_171599_("bicep_r1", CubeListBuilder.m_171558_()
                .m_171514_(77, 63).m_171481_(-1.2f, -3.2877f, -1.2f, 2f, 2f, 2f), PartPose.f_171404_);

        PartDefinition arm_r_bicep_r2 = arm_r.m_171599_("bicep_r2", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0.2f, 0.2f, 0.2f, 0f, 0f, 2.4733f));
        arm_r_bicep_r2.m_171599_("bicep_r2", CubeListBuilder.m_171558_()
                .m_171514_(87, 63).m_171481_(-1.1333f, -4.9015f, -1.1333f, 2f, 2f, 2f), PartPose.f_171404_);

        // The forearm segments are only 1 unit tall along the second axis, stepping by about 1.22,
        // and are tilted -0.6877 on the last angle.
        PartDefinition arm_r_fore_r0 = arm_r.m_171599_("fore_r0", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(3.2f, 4f, 0.2f, 0.1371f, 0f, -0.6877f));
        arm_r_fore_r0.m_171599_("fore_r0", CubeListBuilder.m_171558_()
                .m_171514_(31, 71).m_171481_(-1.0583f, -1.2793f, -1.0583f, 2f, 1f, 2f), PartPose.f_171404_);

        PartDefinition arm_r_fore_r1 = arm_r.m_171599_("fore_r1", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(3.2f, 4f, 0.2f, 0.1371f, 0f, -0.6877f));
        arm_r_fore_r1.m_171599_("fore_r1", CubeListBuilder.m_171558_()
                .m_171514_(41, 71).m_171481_(-0.975f, -2.4986f, -0.975f, 2f, 1f, 2f), PartPose.f_171404_);

        PartDefinition arm_r_fore_r2 = arm_r.m_171599_("fore_r2", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(3.2f, 4f, 0.2f, 0.1371f, 0f, -0.6877f));
        arm_r_fore_r2.m_171599_("fore_r2", CubeListBuilder.m_171558_()
                .m_171514_(51, 71).m_171481_(-0.8917f, -3.7179f, -0.8917f, 2f, 1f, 2f), PartPose.f_171404_);

        // The thumb uses a negative first angle of -1.1898, tucking it the opposite way to arm_l's
        // thumb claw.
        PartDefinition arm_r_thumb_r0 = arm_r.m_171599_("thumb_r0", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(1.1f, 0.2f, 0.7f, -1.1898f, 0f, 0.9828f));
        arm_r_thumb_r0.m_171599_("thumb_r0", CubeListBuilder.m_171558_()
                .m_171514_(37, 88).m_171481_(-0.256f, -0.5933f, -0.256f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition arm_r_thumb_r1 = arm_r.m_171599_("thumb_r1", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(1.1f, 0.2f, 0.7f, -1.1898f, 0f, 0.9828f));
        arm_r_thumb_r1.m_171599_("thumb_r1", CubeListBuilder.m_171558_()
                .m_171514_(43, 88).m_171481_(-0.168f, -1.1267f, -0.168f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition arm_r_thumb_r2 = arm_r.m_171599_("thumb_r2", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(1.1f, 0.2f, 0.7f, -1.1898f, 0f, 0.9828f));
        arm_r_thumb_r2.m_171599_("thumb_r2", CubeListBuilder.m_171558_()
                .m_171514_(49, 88).m_171481_(-0.08f, -1.66f, -0.08f, 1f, 1f, 1f), PartPose.f_171404_);

        // scythe is a child of body, not of arm_r, so the two only move together because m_6973_
        // applies the same swing curve to both. Its pose sets the first angle to -0.2443 and the
        // last to -0.1396. m_6973_ overwrites those angles with its own constants plus the track,
        // so a change here has to be repeated there to take effect.
        PartDefinition scythe = body.m_171599_("scythe", CubeListBuilder.m_171558_()
                .m_171514_(63, 54).m_171481_(-0.7313f, 12.44f, -0.7312f, 1f, 5f, 1f)
                .m_171514_(69, 54).m_171481_(-0.6938f, 7.94f, -0.6937f, 1f, 5f, 1f)
                .m_171514_(75, 54).m_171481_(-0.6625f, 2.94f, -0.6625f, 1f, 5f, 1f)
                .m_171514_(81, 54).m_171481_(-0.6375f, -2.06f, -0.6375f, 1f, 5f, 1f)
                .m_171514_(117, 63).m_171481_(-0.65f, -5.81f, -0.65f, 1f, 4f, 1f)
                .m_171514_(123, 63).m_171481_(-0.7f, -9.56f, -0.7f, 1f, 4f, 1f)
                .m_171514_(163, 33).m_171481_(-0.95f, 1.2f, -0.95f, 2f, 5f, 2f)
                .m_171514_(129, 63).m_171481_(-0.85f, 16.2f, -0.85f, 2f, 2f, 2f)
                .m_171514_(29, 44).m_171481_(-1.1f, -9.9f, -1.3f, 2f, 2f, 3f),
                PartPose.m_171423_(5.4f, -12.8f, 0.6f, -0.2443f, 0f, -0.1396f));

        // The pommel pivots sit at 17.5 on the second axis, beyond the 2 by 2 by 2 cube at 16.2,
        // and are half-turned by 3.1416 like the fangs.
        PartDefinition scythe_pommel0 = scythe.m_171599_("pommel0", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, 17.5f, 0f, -0.1489f, 0f, 3.1416f));
        scythe_pommel0.m_171599_("pommel0", CubeListBuilder.m_171558_()
                .m_171514_(55, 88).m_171481_(-0.4267f, -0.9267f, -0.4267f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition scythe_pommel1 = scythe.m_171599_("pommel1", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, 17.5f, 0f, -0.1489f, 0f, 3.1416f));
        scythe_pommel1.m_171599_("pommel1", CubeListBuilder.m_171558_()
                .m_171514_(61, 88).m_171481_(-0.28f, -1.7933f, -0.28f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition scythe_pommel2 = scythe.m_171599_("pommel2", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, 17.5f, 0f, -0.1489f, 0f, 3.1416f));
        scythe_pommel2.m_171599_("pommel2", CubeListBuilder.m_171558_()
                .m_171514_(67, 88).m_171481_(-0.1333f, -2.66f, -0.1333f, 1f, 1f, 1f), PartPose.f_171404_);

        // The blade is four plates whose offsets step out along the third axis (-0.21, -1.94,
        // -4.39, -6.99) while their first angle grows (0.4887, 0.8727, 1.2566, 1.6057), bending
        // the edge around. blade_back shares blade1's pose exactly.
        PartDefinition scythe_blade1 = scythe.m_171599_("blade1", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, -9.53f, -0.21f, 0.4887f, 0f, 0f));
        scythe_blade1.m_171599_("blade1", CubeListBuilder.m_171558_()
                .m_171514_(139, 63).m_171481_(-0.9f, -3.8f, -0.6f, 2f, 4f, 1f), PartPose.f_171404_);

        PartDefinition scythe_blade2 = scythe.m_171599_("blade2", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, -12.58f, -1.94f, 0.8727f, 0f, 0f));
        scythe_blade2.m_171599_("blade2", CubeListBuilder.m_171558_()
                .m_171514_(61, 71).m_171481_(-0.9f, -3.4f, -0.6f, 2f, 3f, 1f), PartPose.f_171404_);

        PartDefinition scythe_blade3 = scythe.m_171599_("blade3", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, -14.48f, -4.39f, 1.2566f, 0f, 0f));
        scythe_blade3.m_171599_("blade3", CubeListBuilder.m_171558_()
                .m_171514_(69, 71).m_171481_(-0.85f, -3f, -0.6f, 2f, 3f, 1f), PartPose.f_171404_);

        PartDefinition scythe_blade4 = scythe.m_171599_("blade4", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, -15.22f, -6.99f, 1.6057f, 0f, 0f));
        scythe_blade4.m_171599_("blade4", CubeListBuilder.m_171558_()
                .m_171514_(77, 71).m_171481_(-0.8f, -2.6f, -0.6f, 2f, 3f, 1f), PartPose.f_171404_);

        // The tip pivots sit past blade4 at -9.35 on the third axis, half-turned on the last
        // angle, and their cubes reach -2.86.
        PartDefinition scythe_blade_tip0 = scythe.m_171599_("blade_tip0", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, -15.2f, -9.35f, 1.2341f, 0f, 3.1416f));
        scythe_blade_tip0.m_171599_("blade_tip0", CubeListBuilder.m_171558_()
                .m_171514_(73, 88).m_171481_(-0.384f, -0.9933f, -0.384f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition scythe_blade_tip1 = scythe.m_171599_("blade_tip1", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, -15.2f, -9.35f, 1.2341f, 0f, 3.1416f));
        scythe_blade_tip1.m_171599_("blade_tip1", CubeListBuilder.m_171558_()
                .m_171514_(79, 88).m_171481_(-0.252f, -1.9267f, -0.252f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition scythe_blade_tip2 = scythe.m_171599_("blade_tip2", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, -15.2f, -9.35f, 1.2341f, 0f, 3.1416f));
        scythe_blade_tip2.m_171599_("blade_tip2", CubeListBuilder.m_171558_()
                .m_171514_(85, 88).m_171481_(-0.12f, -2.86f, -0.12f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition scythe_blade_back = scythe.m_171599_("blade_back", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, -9.53f, -0.21f, 0.4887f, 0f, 0f));
        scythe_blade_back.m_171599_("blade_back", CubeListBuilder.m_171558_()
                .m_171514_(147, 63).m_171481_(-0.3f, -3.4f, 0.8f, 1f, 4f, 1f), PartPose.f_171404_);

        // cape's own pose has only three values, so its built angles are zero. m_6973_ sets all
        // three from the CAPE tracks.
        PartDefinition cape = body.m_171599_("cape", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0f, -10f, 3.4f));

        // The one pivot here that uses all three angles. It sits near half turns on both the first
        // angle (2.98) and the last (-3.1159), 20.5 below the cape pivot.
        PartDefinition cape_cape_tear_l = cape.m_171599_("cape_tear_l", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-4.1f, 20.5f, -5.1f, 2.98f, -0.0573f, -3.1159f));
        cape_cape_tear_l.m_171599_("cape_tear_l", CubeListBuilder.m_171558_()
                .m_171514_(171, 54).m_171481_(-0.9f, 3f, -0.1f, 2f, 4f, 1f), PartPose.f_171404_);

        // Sits beside cape_tear_l at -3.85 with only small angles, so its 8-tall cube keeps close
        // to its built orientation.
        PartDefinition cape_cape_tear_c = cape.m_171599_("cape_tear_c", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-3.85f, 18.5f, -5f, 0.1038f, -0.0136f, 0.0604f));
        cape_cape_tear_c.m_171599_("cape_tear_c", CubeListBuilder.m_171558_()
                .m_171514_(57, 20).m_171481_(-1.05f, 0f, -0.1f, 2f, 8f, 1f), PartPose.f_171404_);

        // An 11-wide strip 2.5 below the cape pivot, tilted -0.1745.
        PartDefinition cape_cape_edge = cape.m_171599_("cape_edge", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, 2.5f, 1f, -0.1745f, 0f, 0f));
        cape_cape_edge.m_171599_("cape_edge", CubeListBuilder.m_171558_()
                .m_171514_(35, 78).m_171481_(-5.6f, 0f, -0.3f, 11f, 1f, 1f), PartPose.f_171404_);

        // leg_l carries one cube at 16 on the second axis and pivots at (-3.6, 0.2, 0). m_6973_
        // resets all three of its angles to 0 before adding the shuffle.
        PartDefinition leg_l = body.m_171599_("leg_l", CubeListBuilder.m_171558_()
                .m_171514_(153, 63).m_171481_(-1.2f, 16f, -0.4f, 2f, 2f, 2f),
                PartPose.m_171419_(-3.6f, 0.2f, 0f));

        // Four thigh segments under a last angle of -3.0735, stepping by about 2.207 (-2.2674 to
        // -8.8895) from a pivot at 0.4.
        PartDefinition leg_l_thigh_l0 = leg_l.m_171599_("thigh_l0", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, 0.4f, 0f, 0.0453f, 0f, -3.0735f));
        leg_l_thigh_l0.m_171599_("thigh_l0", CubeListBuilder.m_171558_()
                .m_171514_(41, 44).m_171481_(-1.7375f, -2.2674f, -1.7375f, 3f, 2f, 3f), PartPose.f_171404_);

        PartDefinition leg_l_thigh_l1 = leg_l.m_171599_("thigh_l1", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, 0.4f, 0f, 0.0453f, 0f, -3.0735f));
        leg_l_thigh_l1.m_171599_("thigh_l1", CubeListBuilder.m_171558_()
                .m_171514_(55, 44).m_171481_(-1.6125f, -4.4748f, -1.6125f, 3f, 2f, 3f), PartPose.f_171404_);

        PartDefinition leg_l_thigh_l2 = leg_l.m_171599_("thigh_l2", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, 0.4f, 0f, 0.0453f, 0f, -3.0735f));
        leg_l_thigh_l2.m_171599_("thigh_l2", CubeListBuilder.m_171558_()
                .m_171514_(69, 44).m_171481_(-1.4875f, -6.6821f, -1.4875f, 3f, 2f, 3f), PartPose.f_171404_);

        PartDefinition leg_l_thigh_l3 = leg_l.m_171599_("thigh_l3", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, 0.4f, 0f, 0.0453f, 0f, -3.0735f));
        leg_l_thigh_l3.m_171599_("thigh_l3", CubeListBuilder.m_171558_()
                .m_171514_(83, 44).m_171481_(-1.3625f, -8.8895f, -1.3625f, 3f, 2f, 3f), PartPose.f_171404_);

        // The knee spur pivots sit at 8.8, just above the shin pivot at 9.2, and are tilted 1.2871
        // forward and -2.6012 on the last angle.
        PartDefinition leg_l_knee_spur_l0 = leg_l.m_171599_("knee_spur_l0", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-0.8f, 8.8f, -1.4f, 1.2871f, 0f, -2.6012f));
        leg_l_knee_spur_l0.m_171599_("knee_spur_l0", CubeListBuilder.m_171558_()
                .m_171514_(91, 88).m_171481_(-0.2987f, -0.5933f, -0.2987f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition leg_l_knee_spur_l1 = leg_l.m_171599_("knee_spur_l1", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-0.8f, 8.8f, -1.4f, 1.2871f, 0f, -2.6012f));
        leg_l_knee_spur_l1.m_171599_("knee_spur_l1", CubeListBuilder.m_171558_()
                .m_171514_(97, 88).m_171481_(-0.196f, -1.1267f, -0.196f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition leg_l_knee_spur_l2 = leg_l.m_171599_("knee_spur_l2", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-0.8f, 8.8f, -1.4f, 1.2871f, 0f, -2.6012f));
        leg_l_knee_spur_l2.m_171599_("knee_spur_l2", CubeListBuilder.m_171558_()
                .m_171514_(103, 88).m_171481_(-0.0933f, -1.66f, -0.0933f, 1f, 1f, 1f), PartPose.f_171404_);

        // Three shin segments stepping by about 2.548 from 9.2, under a last angle of 3.1153.
        PartDefinition leg_l_shin_l0 = leg_l.m_171599_("shin_l0", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-0.6f, 9.2f, -0.4f, -0.1048f, 0f, 3.1153f));
        leg_l_shin_l0.m_171599_("shin_l0", CubeListBuilder.m_171558_()
                .m_171514_(87, 54).m_171481_(-1.1583f, -2.6082f, -1.1583f, 2f, 3f, 2f), PartPose.f_171404_);

        PartDefinition leg_l_shin_l1 = leg_l.m_171599_("shin_l1", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-0.6f, 9.2f, -0.4f, -0.1048f, 0f, 3.1153f));
        leg_l_shin_l1.m_171599_("shin_l1", CubeListBuilder.m_171558_()
                .m_171514_(97, 54).m_171481_(-1.075f, -5.1564f, -1.075f, 2f, 3f, 2f), PartPose.f_171404_);

        PartDefinition leg_l_shin_l2 = leg_l.m_171599_("shin_l2", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-0.6f, 9.2f, -0.4f, -0.1048f, 0f, 3.1153f));
        leg_l_shin_l2.m_171599_("shin_l2", CubeListBuilder.m_171558_()
                .m_171514_(107, 54).m_171481_(-0.9917f, -7.7046f, -0.9917f, 2f, 3f, 2f), PartPose.f_171404_);

        // calf_l has a single cube, tilted 0.096 on the first angle only.
        PartDefinition leg_l_calf_l = leg_l.m_171599_("calf_l", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-0.5f, 12.7f, 0f, 0.096f, 0f, 0f));
        leg_l_calf_l.m_171599_("calf_l", CubeListBuilder.m_171558_()
                .m_171514_(173, 33).m_171481_(-1.1f, -2.5f, -1.2f, 2f, 5f, 2f), PartPose.f_171404_);

        // foot_l is the only leg pivot that uses the middle angle. foot_l and foot_r use ∓0.1396
        // there.
        PartDefinition leg_l_foot_l = leg_l.m_171599_("foot_l", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-0.5f, 18.8f, 0f, 0f, -0.1396f, 0f));
        leg_l_foot_l.m_171599_("foot_l", CubeListBuilder.m_171558_()
                .m_171514_(71, 1).m_171481_(-1.5f, -1f, -4.2f, 3f, 2f, 6f), PartPose.f_171404_);

        // Two toe groups at 1.1 and -0.7 on the first axis. The first is angled 2.2925 and the
        // second is a plain half turn of 3.1416, so the two groups spread apart.
        PartDefinition leg_l_toe_l00 = leg_l.m_171599_("toe_l00", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(1.1f, 18.9f, -4f, 1.2493f, 0f, 2.2925f));
        leg_l_toe_l00.m_171599_("toe_l00", CubeListBuilder.m_171558_()
                .m_171514_(109, 88).m_171481_(-0.3627f, -0.86f, -0.3627f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition leg_l_toe_l01 = leg_l.m_171599_("toe_l01", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(1.1f, 18.9f, -4f, 1.2493f, 0f, 2.2925f));
        leg_l_toe_l01.m_171599_("toe_l01", CubeListBuilder.m_171558_()
                .m_171514_(115, 88).m_171481_(-0.238f, -1.66f, -0.238f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition leg_l_toe_l02 = leg_l.m_171599_("toe_l02", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(1.1f, 18.9f, -4f, 1.2493f, 0f, 2.2925f));
        leg_l_toe_l02.m_171599_("toe_l02", CubeListBuilder.m_171558_()
                .m_171514_(121, 88).m_171481_(-0.1133f, -2.46f, -0.1133f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition leg_l_toe_l10 = leg_l.m_171599_("toe_l10", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-0.7f, 18.9f, -4f, 1.3542f, 0f, 3.1416f));
        leg_l_toe_l10.m_171599_("toe_l10", CubeListBuilder.m_171558_()
                .m_171514_(127, 88).m_171481_(-0.3627f, -0.86f, -0.3627f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition leg_l_toe_l11 = leg_l.m_171599_("toe_l11", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-0.7f, 18.9f, -4f, 1.3542f, 0f, 3.1416f));
        leg_l_toe_l11.m_171599_("toe_l11", CubeListBuilder.m_171558_()
                .m_171514_(133, 88).m_171481_(-0.238f, -1.66f, -0.238f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition leg_l_toe_l12 = leg_l.m_171599_("toe_l12", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-0.7f, 18.9f, -4f, 1.3542f, 0f, 3.1416f));
        leg_l_toe_l12.m_171599_("toe_l12", CubeListBuilder.m_171558_()
                .m_171514_(139, 88).m_171481_(-0.1133f, -2.46f, -0.1133f, 1f, 1f, 1f), PartPose.f_171404_);

        // The heel spurs sit behind the foot at 1.8 on the third axis, tilted -1.2472 back and
        // -2.6779 on the last angle.
        PartDefinition leg_l_heel_l0 = leg_l.m_171599_("heel_l0", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-0.5f, 19f, 1.8f, -1.2472f, 0f, -2.6779f));
        leg_l_heel_l0.m_171599_("heel_l0", CubeListBuilder.m_171558_()
                .m_171514_(145, 88).m_171481_(-0.2987f, -0.66f, -0.2987f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition leg_l_heel_l1 = leg_l.m_171599_("heel_l1", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-0.5f, 19f, 1.8f, -1.2472f, 0f, -2.6779f));
        leg_l_heel_l1.m_171599_("heel_l1", CubeListBuilder.m_171558_()
                .m_171514_(151, 88).m_171481_(-0.196f, -1.26f, -0.196f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition leg_l_heel_l2 = leg_l.m_171599_("heel_l2", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-0.5f, 19f, 1.8f, -1.2472f, 0f, -2.6779f));
        leg_l_heel_l2.m_171599_("heel_l2", CubeListBuilder.m_171558_()
                .m_171514_(157, 88).m_171481_(-0.0933f, -1.86f, -0.0933f, 1f, 1f, 1f), PartPose.f_171404_);

        // leg_r mirrors leg_l: pivot at 3.6, with first-axis offsets and last angles negated in
        // its pivots. The exceptions are toe_r10 to toe_r12, which keep 3.1416 as their left
        // counterparts do, and the leg's own cube, which starts at -0.4 against leg_l's -1.2.
        PartDefinition leg_r = body.m_171599_("leg_r", CubeListBuilder.m_171558_()
                .m_171514_(163, 63).m_171481_(-0.4f, 16f, -0.4f, 2f, 2f, 2f),
                PartPose.m_171419_(3.6f, 0.2f, 0f));

        PartDefinition leg_r_thigh_r0 = leg_r.m_171599_("thigh_r0", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, 0.4f, 0f, 0.0453f, 0f, 3.0735f));
        leg_r_thigh_r0.m_171599_("thigh_r0", CubeListBuilder.m_171558_()
                .m_171514_(97, 44).m_171481_(-1.7375f, -2.2674f, -1.7375f, 3f, 2f, 3f), PartPose.f_171404_);

        PartDefinition leg_r_thigh_r1 = leg_r.m_171599_("thigh_r1", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, 0.4f, 0f, 0.0453f, 0f, 3.0735f));
        leg_r_thigh_r1.m_171599_("thigh_r1", CubeListBuilder.m_171558_()
                .m_171514_(111, 44).m_171481_(-1.6125f, -4.4748f, -1.6125f, 3f, 2f, 3f), PartPose.f_171404_);

        PartDefinition leg_r_thigh_r2 = leg_r.m_171599_("thigh_r2", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, 0.4f, 0f, 0.0453f, 0f, 3.0735f));
        leg_r_thigh_r2.m_171599_("thigh_r2", CubeListBuilder.m_171558_()
                .m_171514_(125, 44).m_171481_(-1.4875f, -6.6821f, -1.4875f, 3f, 2f, 3f), PartPose.f_171404_);

        PartDefinition leg_r_thigh_r3 = leg_r.m_171599_("thigh_r3", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, 0.4f, 0f, 0.0453f, 0f, 3.0735f));
        leg_r_thigh_r3.m_171599_("thigh_r3", CubeListBuilder.m_171558_()
                .m_171514_(139, 44).m_171481_(-1.3625f, -8.8895f, -1.3625f, 3f, 2f, 3f), PartPose.f_171404_);

        PartDefinition leg_r_knee_spur_r0 = leg_r.m_171599_("knee_spur_r0", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0.8f, 8.8f, -1.4f, 1.2871f, 0f, 2.6012f));
        leg_r_knee_spur_r0.m_171599_("knee_spur_r0", CubeListBuilder.m_171558_()
                .m_171514_(163, 88).m_171481_(-0.2987f, -0.5933f, -0.2987f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition leg_r_knee_spur_r1 = leg_r.m_171599_("knee_spur_r1", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0.8f, 8.8f, -1.4f, 1.2871f, 0f, 2.6012f));
        leg_r_knee_spur_r1.m_171599_("knee_spur_r1", CubeListBuilder.m_171558_()
                .m_171514_(169, 88).m_171481_(-0.196f, -1.1267f, -0.196f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition leg_r_knee_spur_r2 = leg_r.m_171599_("knee_spur_r2", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0.8f, 8.8f, -1.4f, 1.2871f, 0f, 2.6012f));
        leg_r_knee_spur_r2.m_171599_("knee_spur_r2", CubeListBuilder.m_171558_()
                .m_171514_(175, 88).m_171481_(-0.0933f, -1.66f, -0.0933f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition leg_r_shin_r0 = leg_r.m_171599_("shin_r0", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0.6f, 9.2f, -0.4f, -0.1048f, 0f, -3.1153f));
        leg_r_shin_r0.m_171599_("shin_r0", CubeListBuilder.m_171558_()
                .m_171514_(117, 54).m_171481_(-1.1583f, -2.6082f, -1.1583f, 2f, 3f, 2f), PartPose.f_171404_);

        PartDefinition leg_r_shin_r1 = leg_r.m_171599_("shin_r1", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0.6f, 9.2f, -0.4f, -0.1048f, 0f, -3.1153f));
        leg_r_shin_r1.m_171599_("shin_r1", CubeListBuilder.m_171558_()
                .m_171514_(127, 54).m_171481_(-1.075f, -5.1564f, -1.075f, 2f, 3f, 2f), PartPose.f_171404_);

        PartDefinition leg_r_shin_r2 = leg_r.m_171599_("shin_r2", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0.6f, 9.2f, -0.4f, -0.1048f, 0f, -3.1153f));
        leg_r_shin_r2.m_171599_("shin_r2", CubeListBuilder.m_171558_()
                .m_171514_(137, 54).m_171481_(-0.9917f, -7.7046f, -0.9917f, 2f, 3f, 2f), PartPose.f_171404_);

        // foot_r uses +0.1396 in the middle slot, the negation of foot_l's -0.1396.
        PartDefinition leg_r_foot_r = leg_r.m_171599_("foot_r", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0.5f, 18.8f, 0f, 0f, 0.1396f, 0f));
        leg_r_foot_r.m_171599_("foot_r", CubeListBuilder.m_171558_()
                .m_171514_(91, 1).m_171481_(-1.5f, -1f, -4.2f, 3f, 2f, 6f), PartPose.f_171404_);

        PartDefinition leg_r_toe_r00 = leg_r.m_171599_("toe_r00", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-1.1f, 18.9f, -4f, 1.2493f, 0f, -2.2925f));
        leg_r_toe_r00.m_171599_("toe_r00", CubeListBuilder.m_171558_()
                .m_171514_(181, 88).m_171481_(-0.3627f, -0.86f, -0.3627f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition leg_r_toe_r01 = leg_r.m_171599_("toe_r01", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-1.1f, 18.9f, -4f, 1.2493f, 0f, -2.2925f));
        leg_r_toe_r01.m_171599_("toe_r01", CubeListBuilder.m_171558_()
                .m_171514_(187, 88).m_171481_(-0.238f, -1.66f, -0.238f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition leg_r_toe_r02 = leg_r.m_171599_("toe_r02", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-1.1f, 18.9f, -4f, 1.2493f, 0f, -2.2925f));
        leg_r_toe_r02.m_171599_("toe_r02", CubeListBuilder.m_171558_()
                .m_171514_(1, 93).m_171481_(-0.1133f, -2.46f, -0.1133f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition leg_r_toe_r10 = leg_r.m_171599_("toe_r10", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0.7f, 18.9f, -4f, 1.3542f, 0f, 3.1416f));
        leg_r_toe_r10.m_171599_("toe_r10", CubeListBuilder.m_171558_()
                .m_171514_(7, 93).m_171481_(-0.3627f, -0.86f, -0.3627f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition leg_r_toe_r11 = leg_r.m_171599_("toe_r11", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0.7f, 18.9f, -4f, 1.3542f, 0f, 3.1416f));
        leg_r_toe_r11.m_171599_("toe_r11", CubeListBuilder.m_171558_()
                .m_171514_(13, 93).m_171481_(-0.238f, -1.66f, -0.238f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition leg_r_toe_r12 = leg_r.m_171599_("toe_r12", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0.7f, 18.9f, -4f, 1.3542f, 0f, 3.1416f));
        leg_r_toe_r12.m_171599_("toe_r12", CubeListBuilder.m_171558_()
                .m_171514_(19, 93).m_171481_(-0.1133f, -2.46f, -0.1133f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition leg_r_heel_r0 = leg_r.m_171599_("heel_r0", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0.5f, 19f, 1.8f, -1.2472f, 0f, 2.6779f));
        leg_r_heel_r0.m_171599_("heel_r0", CubeListBuilder.m_171558_()
                .m_171514_(25, 93).m_171481_(-0.2987f, -0.66f, -0.2987f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition leg_r_heel_r1 = leg_r.m_171599_("heel_r1", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0.5f, 19f, 1.8f, -1.2472f, 0f, 2.6779f));
        leg_r_heel_r1.m_171599_("heel_r1", CubeListBuilder.m_171558_()
                .m_171514_(31, 93).m_171481_(-0.196f, -1.26f, -0.196f, 1f, 1f, 1f), PartPose.f_171404_);

        PartDefinition leg_r_heel_r2 = leg_r.m_171599_("heel_r2", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0.5f, 19f, 1.8f, -1.2472f, 0f, 2.6779f));
        leg_r_heel_r2.m_171599_("heel_r2", CubeListBuilder.m_171558_()
                .m_171514_(37, 93).m_171481_(-0.0933f, -1.86f, -0.0933f, 1f, 1f, 1f), PartPose.f_171404_);

        // The two 192s set the texture sheet size on which every m_171514_ pair above is laid out.
        return LayerDefinition.m_171565_(meshdefinition, 192, 192);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    /**
     * Rebuilds the pose from scratch on each call in five passes: fixed scales and base offsets,
     * looping tracks, head look and limb shuffle, tongue wag and lash, then the scythe arc. The
     * order matters: every value a later pass changes with += or *= was assigned with = earlier in
     * the same call, which keeps angles and offsets from growing across calls. ageInTicks drives
     * all the tracks, and the other four floats shape only the look and the shuffle.
     */
    @Override
    public void m_6973_(LickerScytheEntity entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {

        // fixed per-part scale and root offset
        root.f_233553_ = 1.25f; root.f_233554_ = 1.25f; root.f_233555_ = 1.25f;
        // Assigned rather than added, like everything in this pass, so the root offset stays -6.0
        // no matter how many times this runs.
        root.f_104201_ = -6.0f;
        // body, head and jaw set only the first and third of the three fields that root sets.
        // Their middle field keeps whatever value it already holds.
        body.f_233553_ = 1.12f; body.f_233555_ = 1.12f;
        head.f_233553_ = 1.06f; head.f_233555_ = 1.06f;
        jaw.f_233553_ = 1.06f; jaw.f_233555_ = 1.06f;
        // Only tongue1's first field is set here. tongue2 and tongue3 get no field of their own
        // from this pass.
        tongue1.f_233553_ = 1.2f;
        // At 0.05 per tick, and with Minecraft's 20 ticks per second, t counts seconds, so the 3.2
        // loop takes 64 ticks and the 1.6 wag takes 32. At ageInTicks = 70, t = 3.5, which
        // sampleLoop wraps to 0.3 of the idle loop and 0.3 of the wag.
        float t = ageInTicks * 0.05f;

        // ---- idle loop ----
        body.f_104203_ = sampleLoop(KF_BODY_IT, KF_BODY_IX, IDLE_LEN, t);
        // All three body channels are assigned, not added. This clears the scythe swing's turn on
        // f_104204_ from the previous call before the swing is applied again.
        body.f_104204_ = sampleLoop(KF_BODY_IT, KF_BODY_IY, IDLE_LEN, t);
        body.f_104205_ = sampleLoop(KF_BODY_IT, KF_BODY_IZ, IDLE_LEN, t);
        body.f_104200_ = 0.0f + sampleLoop(KF_BODY_PT, KF_BODY_PX, IDLE_LEN, t);
        // 4.0 is body's built offset from createBodyLayer. This line replaces the built value, so
        // the base has to be added back here or the body would sit at the bare track value.
        body.f_104201_ = 4.0f + sampleLoop(KF_BODY_PT, KF_BODY_PY, IDLE_LEN, t);
        body.f_104202_ = 0.0f + sampleLoop(KF_BODY_PT, KF_BODY_PZ, IDLE_LEN, t);
        // head is assigned here, and the look is added below. Assigning first keeps the look from
        // stacking up across calls.
        head.f_104203_ = sampleLoop(KF_HEAD_IT, KF_HEAD_IX, IDLE_LEN, t);
        head.f_104204_ = sampleLoop(KF_HEAD_IT, KF_HEAD_IY, IDLE_LEN, t);
        head.f_104205_ = sampleLoop(KF_HEAD_IT, KF_HEAD_IZ, IDLE_LEN, t);
        // jaw gets only its own tracks. Because it is not under head, the look added to head does
        // not reach it.
        jaw.f_104203_ = sampleLoop(KF_JAW_IT, KF_JAW_IX, IDLE_LEN, t);
        jaw.f_104204_ = sampleLoop(KF_JAW_IT, KF_JAW_IY, IDLE_LEN, t);
        jaw.f_104205_ = sampleLoop(KF_JAW_IT, KF_JAW_IZ, IDLE_LEN, t);
        // These assignments are the base that the wag adds to and the lash scales, so they must
        // come before both.
        tongue1.f_104203_ = sampleLoop(KF_TONGUE1_IT, KF_TONGUE1_IX, IDLE_LEN, t);
        tongue1.f_104204_ = sampleLoop(KF_TONGUE1_IT, KF_TONGUE1_IY, IDLE_LEN, t);
        tongue1.f_104205_ = sampleLoop(KF_TONGUE1_IT, KF_TONGUE1_IZ, IDLE_LEN, t);
        // -3.9 matches tongue1's built third offset. Resetting it on each call undoes the previous
        // call's lash push, which would otherwise add another lash * 6 every frame.
        tongue1.f_104202_ = -3.9f;
        // tongue2's idle angles, before the wag and lash passes modify them.
        tongue2.f_104203_ = sampleLoop(KF_TONGUE2_IT, KF_TONGUE2_IX, IDLE_LEN, t);
        tongue2.f_104204_ = sampleLoop(KF_TONGUE2_IT, KF_TONGUE2_IY, IDLE_LEN, t);
        tongue2.f_104205_ = sampleLoop(KF_TONGUE2_IT, KF_TONGUE2_IZ, IDLE_LEN, t);
        // tongue3's idle angles, including the nonzero X track that only this segment has.
        tongue3.f_104203_ = sampleLoop(KF_TONGUE3_IT, KF_TONGUE3_IX, IDLE_LEN, t);
        tongue3.f_104204_ = sampleLoop(KF_TONGUE3_IT, KF_TONGUE3_IY, IDLE_LEN, t);
        tongue3.f_104205_ = sampleLoop(KF_TONGUE3_IT, KF_TONGUE3_IZ, IDLE_LEN, t);
        // The arm tracks are assigned here. The shuffle below then adds or subtracts on f_104203_,
        // and the scythe swing subtracts on arm_r.
        arm_l.f_104203_ = sampleLoop(KF_ARM_L_IT, KF_ARM_L_IX, IDLE_LEN, t);
        arm_l.f_104204_ = sampleLoop(KF_ARM_L_IT, KF_ARM_L_IY, IDLE_LEN, t);
        arm_l.f_104205_ = sampleLoop(KF_ARM_L_IT, KF_ARM_L_IZ, IDLE_LEN, t);
        arm_r.f_104203_ = sampleLoop(KF_ARM_R_IT, KF_ARM_R_IX, IDLE_LEN, t);
        arm_r.f_104204_ = sampleLoop(KF_ARM_R_IT, KF_ARM_R_IY, IDLE_LEN, t);
        arm_r.f_104205_ = sampleLoop(KF_ARM_R_IT, KF_ARM_R_IZ, IDLE_LEN, t);
        // -0.2443 and -0.1396 repeat the scythe's built angles, because assignment replaces them.
        // Keep them equal to the pose in createBodyLayer.
        scythe.f_104203_ = -0.2443f + sampleLoop(KF_SCYTHE_IT, KF_SCYTHE_IX, IDLE_LEN, t);
        scythe.f_104204_ = sampleLoop(KF_SCYTHE_IT, KF_SCYTHE_IY, IDLE_LEN, t);
        scythe.f_104205_ = -0.1396f + sampleLoop(KF_SCYTHE_IT, KF_SCYTHE_IZ, IDLE_LEN, t);
        // Cape angles come only from its tracks, since later passes never touch cape.
        cape.f_104203_ = sampleLoop(KF_CAPE_IT, KF_CAPE_IX, IDLE_LEN, t);
        cape.f_104204_ = sampleLoop(KF_CAPE_IT, KF_CAPE_IY, IDLE_LEN, t);
        cape.f_104205_ = sampleLoop(KF_CAPE_IT, KF_CAPE_IZ, IDLE_LEN, t);
        // The legs have no tracks, but zeroing is still needed because the shuffle below adds to
        // these angles.
        leg_l.f_104203_ = 0.0f;  // no idle rotation
        leg_l.f_104204_ = 0.0f;
        leg_l.f_104205_ = 0.0f;
        leg_r.f_104203_ = 0.0f;
        leg_r.f_104204_ = 0.0f;
        leg_r.f_104205_ = 0.0f;

        // ---- head look + alternate arm/leg shuffle ----
        head.f_104204_ += netHeadYaw * 0.017453292f * 0.5f;
        // Degrees times 0.017453292 give radians, and the 0.5 halves them, so the head follows
        // only half the look. A netHeadYaw of 40 adds about 0.349 to f_104204_ on the line above,
        // and a headPitch of -20 adds about -0.175 to f_104203_ here.
        head.f_104203_ += headPitch * 0.017453292f * 0.5f;

        // The shuffle is the cosine of limbSwing times 0.6, scaled by 0.7 and by limbSwingAmount,
        // so an amount of 0 gives 0. With limbSwing 0 and amount 1 the swing is 0.7: leg_l gets
        // +0.7, leg_r -0.7, arm_l -0.42 and arm_r +0.42 on f_104203_.
        float swing = (float) Math.cos(limbSwing * 0.6f) * 0.7f * limbSwingAmount;
        leg_l.f_104203_ += swing;
        leg_r.f_104203_ -= swing;
        // The arms use 0.6 of the swing, each with the opposite sign to the leg on its own side.
        arm_l.f_104203_ -= swing * 0.6f;
        arm_r.f_104203_ += swing * 0.6f;

        // ---- tongue wag, fading out as the tongue extends ----
        tongue1.f_104203_ += sampleLoop(KF_TONGUE1_WT, KF_TONGUE1_WX, WAG_LEN, t) * (1.0f - entity.getTongueExtend());
        // Each wag value is weighted by 1 - getTongueExtend(), which is read again on every line.
        // At 0 the full wag adds on top of the idle track, and at 1 the wag adds nothing.
        // tongue1's WX and WZ tracks are zeros, so only its f_104204_ actually wags.
        tongue1.f_104204_ += sampleLoop(KF_TONGUE1_WT, KF_TONGUE1_WY, WAG_LEN, t) * (1.0f - entity.getTongueExtend());
        tongue1.f_104205_ += sampleLoop(KF_TONGUE1_WT, KF_TONGUE1_WZ, WAG_LEN, t) * (1.0f - entity.getTongueExtend());
        // tongue2 wags the same way, and because of the parent chain its angles are applied on top
        // of tongue1's.
        tongue2.f_104203_ += sampleLoop(KF_TONGUE2_WT, KF_TONGUE2_WX, WAG_LEN, t) * (1.0f - entity.getTongueExtend());
        tongue2.f_104204_ += sampleLoop(KF_TONGUE2_WT, KF_TONGUE2_WY, WAG_LEN, t) * (1.0f - entity.getTongueExtend());
        tongue2.f_104205_ += sampleLoop(KF_TONGUE2_WT, KF_TONGUE2_WZ, WAG_LEN, t) * (1.0f - entity.getTongueExtend());
        // tongue3 is the only segment whose WX track is nonzero, so only its f_104203_ gains an X
        // wag.
        tongue3.f_104203_ += sampleLoop(KF_TONGUE3_WT, KF_TONGUE3_WX, WAG_LEN, t) * (1.0f - entity.getTongueExtend());
        tongue3.f_104204_ += sampleLoop(KF_TONGUE3_WT, KF_TONGUE3_WY, WAG_LEN, t) * (1.0f - entity.getTongueExtend());
        tongue3.f_104205_ += sampleLoop(KF_TONGUE3_WT, KF_TONGUE3_WZ, WAG_LEN, t) * (1.0f - entity.getTongueExtend());

        // ---- tongue lash: straighten the tongue and thrust it forward ----
        float lash = entity.getTongueExtend();
        // Skipped at 0, where scaling by 1 would change nothing. With lash 0.5 every tongue angle
        // is halved, and since the wag was already halved above, the wag ends at a quarter and the
        // idle track at half. At 1 all three tongue parts lose their animated rotation.
        if (lash > 0.0f) {
            tongue1.f_104203_ *= 1.0f - lash;
            tongue1.f_104204_ *= 1.0f - lash;
            tongue1.f_104205_ *= 1.0f - lash;
            tongue2.f_104203_ *= 1.0f - lash;
            tongue2.f_104204_ *= 1.0f - lash;
            tongue2.f_104205_ *= 1.0f - lash;
            tongue3.f_104203_ *= 1.0f - lash;
            tongue3.f_104204_ *= 1.0f - lash;
            tongue3.f_104205_ *= 1.0f - lash;
            // Pushes tongue1 along its third offset from the -3.9 base, reaching -9.9 at lash 1
            // and carrying tongue2 and tongue3 with it as children. The reset earlier in the call
            // keeps this push from accumulating.
            tongue1.f_104202_ -= lash * 6.0f;
        }

        // ---- scythe swing (right arm arc) ----
        float slash = entity.getScytheSwing();
        // Skipped at 0, so the pose from the earlier passes is left exactly as computed.
        if (slash > 0.0f) {
            // A triangle envelope: s rises linearly from 0 to 1 as slash goes from 0 to 0.35, then
            // falls back to 0 at slash 1.0. Both slash 0.175 and slash 0.675 give s = 0.5, and
            // slash 0.35 gives the peak of 1.
            float s = slash < 0.35f ? slash / 0.35f : 1.0f - (slash - 0.35f) / 0.65f;
            // At s = 1, arm_r's f_104203_ drops by 1.35 and the scythe's by 1.1. The two parts sit
            // on separate branches under body, so each gets the same s in order to move together.
            arm_r.f_104203_ -= s * 1.35f;
            scythe.f_104203_ -= s * 1.1f;
            // Turns body's f_104204_ by up to 0.35. This carries every child along the arc,
            // including head, arms, scythe, cape and legs. The assignment from the BODY_IY track
            // at the top of the next call clears it again.
            body.f_104204_ += s * 0.35f;
        }
    }
}
