/*
 * Builds the full part tree and cube lists for one model layer and returns them from a single
 * static entry point, createLayer. createLayer makes a new MeshDefinition, takes its root part and
 * adds one part, body, to it. Every other part is nested under body through chained m_171599_
 * calls, each given a name, a CubeListBuilder from one of the private helper methods and a
 * PartPose. The helpers keep no state and only return literal chains of m_171514_ and m_171481_
 * calls, so the layer depends on nothing but the numbers written here. Right-side parts repeat the
 * left-side numbers with chosen signs flipped. The three wing pairs repeat one layout with their
 * offsets scaled by 1, 0.73 and 0.5.
 */
package cn.ixvemex.generated.mod4a201094;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The class has no fields and no instances. Its only public member is createLayer, and the private
 * helpers hold each part's cube list apart from the tree-building code. Nothing is cached, so each
 * createLayer call rebuilds the whole tree from the literals below, and a caller that wants one
 * shared definition has to keep the returned value itself.
 */
public final class LawEaterGeometry {
    /**
     * This private constructor is the only one, so code outside the class cannot make an instance
     * and every use goes through the static methods.
     */
    private LawEaterGeometry() {}

    /**
     * Builds the tree in one pass. Each nested brace block adds one part under the PartDefinition
     * of the block around it, so a block's indentation depth equals its depth in the part tree.
     * Siblings are added in the order their blocks appear. Poses are relative to the parent part,
     * as in the library's part model: moving body moves the neck, tail, wings and rift parts with
     * it, and a tail segment's offset is measured from the segment before it.
     */
    public static LayerDefinition createLayer() {
        // A new MeshDefinition is made on every call, so two calls never share parts. The mesh is
        // handed to LayerDefinition.m_171565_ only after every part has been added.
        MeshDefinition mesh = new MeshDefinition();
        // root receives only body. Every other part reaches the mesh through body's chain, so all
        // of them are placed relative to body's pose values 0, -4, 0.
        PartDefinition root = mesh.m_171576_();
        {
            // Only body's second float is non-zero, -4.0, and its three turn floats are zero.
            // bodyCubes supplies three overlapping torso sections. neck, tail_0, the six wing
            // roots and the six rift parts are added to body directly, fourteen children in all.
            // The brace scopes around each child keep their local names from reaching sibling
            // blocks and have no runtime effect.
            PartDefinition body = root.m_171599_("body", bodyCubes(), PartPose.m_171423_(0.0f, -4.0f, 0.0f, 0.0f, 0.0f, 0.0f));
            {
                // neck sits at 0, -2, -6 on body, and its fourth float of -0.31416 is its only
                // non-zero turn value, so head, jaw, eyelids and crown all carry that tilt. head
                // is then offset -18 along the third float. headCubes' first entry starts at -9
                // and runs 11, which covers -27 to -16 in neck terms, overlapping neckCubes' front
                // pair, which starts at -19, by 3 units.
                PartDefinition neck = body.m_171599_("neck", neckCubes(), PartPose.m_171423_(0.0f, -2.0f, -6.0f, -0.31416f, 0.0f, 0.0f));
                {
                    // head is neck's only child. Its own children are the jaw, six eyelids per
                    // side and five crown pieces per side, and all of them are added straight to
                    // head rather than to each other. Each child's pose is therefore measured from
                    // head, and moving one crown piece does not carry the next one along.
                    PartDefinition head = neck.m_171599_("head", headCubes(), PartPose.m_171423_(0.0f, -1.0f, -18.0f, 0.0f, 0.0f, 0.0f));
                    {
                        // jaw is offset 0, 2, -1 from head with zero turn floats. jawCubes' three
                        // entries start at third floats -9, -18.4 and -17, so the jaw runs forward
                        // under headCubes, whose front entries reach -22.
                        PartDefinition jaw = head.m_171599_("jaw", jawCubes(), PartPose.m_171423_(0.0f, 2.0f, -1.0f, 0.0f, 0.0f, 0.0f));
                    }
                    {
                        // Each eyelid pair shares one pose, and that pose is the middle of a
                        // 209,53 entry in headCubes: -4.58 + 0.4 / 2 = -4.38, -2.05 + 1.3 / 2 =
                        // -1.4, and -6.28 + 1.56 / 2 = -5.5. The upper and lower builders differ
                        // only in their second float, so moving an eye group in headCubes means
                        // moving both poses of its pair to the new middle.
                        PartDefinition eyelid_l_0_upper = head.m_171599_("eyelid_l_0_upper", eyelidL0UpperCubes(), PartPose.m_171423_(-4.38f, -1.4f, -5.5f, 0.0f, 0.0f, 0.0f));
                    }
                    {
                        PartDefinition eyelid_l_0_lower = head.m_171599_("eyelid_l_0_lower", eyelidL0LowerCubes(), PartPose.m_171423_(-4.38f, -1.4f, -5.5f, 0.0f, 0.0f, 0.0f));
                    }
                    {
                        // The three left pairs step by -0.04, -0.22 and +2.1 in their first three
                        // floats (-4.38 to -4.42, -1.4 to -1.62, -5.5 to -3.4). These are the same
                        // steps as the 209,53 entries in headCubes (-4.58, -4.62, -4.66), which
                        // keeps each pair on the middle of its group.
                        PartDefinition eyelid_l_1_upper = head.m_171599_("eyelid_l_1_upper", eyelidL1UpperCubes(), PartPose.m_171423_(-4.42f, -1.62f, -3.4f, 0.0f, 0.0f, 0.0f));
                    }
                    {
                        PartDefinition eyelid_l_1_lower = head.m_171599_("eyelid_l_1_lower", eyelidL1LowerCubes(), PartPose.m_171423_(-4.42f, -1.62f, -3.4f, 0.0f, 0.0f, 0.0f));
                    }
                    {
                        // The third pair, at -4.46, -1.84, -1.3, follows the same steps again and
                        // lines up with the 209,53 entry at -4.66, -2.49, -2.08.
                        PartDefinition eyelid_l_2_upper = head.m_171599_("eyelid_l_2_upper", eyelidL2UpperCubes(), PartPose.m_171423_(-4.46f, -1.84f, -1.3f, 0.0f, 0.0f, 0.0f));
                    }
                    {
                        PartDefinition eyelid_l_2_lower = head.m_171599_("eyelid_l_2_lower", eyelidL2LowerCubes(), PartPose.m_171423_(-4.46f, -1.84f, -1.3f, 0.0f, 0.0f, 0.0f));
                    }
                    {
                        // The crown pieces form a chain through their numbers alone: each is a
                        // direct child of head, but each piece's cube length is the distance to
                        // the next piece's offset plus 0.36, with the cube starting 0.18 before
                        // its pose. From crown_l_0 at -2.8, -3, -2 to crown_l_1 at -4.5, -7, 2 is
                        // sqrt(1.7² + 4² + 4²) = 5.90677, and crownL0Cubes uses 5.90677 + 0.36 =
                        // 6.26678. Moving one crown offset means recomputing the length of the
                        // piece before it.
                        PartDefinition crown_l_0 = head.m_171599_("crown_l_0", crownL0Cubes(), PartPose.m_171423_(-2.8f, -3.0f, -2.0f, 0.74393f, -0.40187f, 0.0f));
                    }
                    {
                        // crown_l_1 bridges to crown_l_2: from -4.5, -7, 2 to -6, -10, 7 is
                        // sqrt(1.5² + 3² + 5²) = 6.0208, and crownL1Cubes uses 6.0208 + 0.36 =
                        // 6.3808.
                        PartDefinition crown_l_1 = head.m_171599_("crown_l_1", crownL1Cubes(), PartPose.m_171423_(-4.5f, -7.0f, 2.0f, 0.52161f, -0.29146f, 0.0f));
                    }
                    {
                        PartDefinition crown_l_2 = head.m_171599_("crown_l_2", crownL2Cubes(), PartPose.m_171423_(-6.0f, -10.0f, 7.0f, 0.19236f, -0.22923f, 0.0f));
                    }
                    {
                        // crown_fork_l starts at the same offset as crown_l_1, -4.5, -7, 2, and
                        // differs only in its turn floats, so the two pieces branch from one
                        // point. Its length follows the same rule toward crown_fork_tip_l:
                        // sqrt(3.5² + 2.5² + 3²) = 5.24404, and 5.24404 + 0.36 = 5.60404.
                        PartDefinition crown_fork_l = head.m_171599_("crown_fork_l", crownForkLCubes(), PartPose.m_171423_(-4.5f, -7.0f, 2.0f, 0.49693f, -0.86217f, 0.0f));
                    }
                    {
                        // crown_fork_tip_l starts at -8, -9.5, 5, which is where the fork's length
                        // rule puts the fork's end. Moving this offset means updating
                        // crownForkLCubes' sixth float by the same formula.
                        PartDefinition crown_fork_tip_l = head.m_171599_("crown_fork_tip_l", crownForkTipLCubes(), PartPose.m_171423_(-8.0f, -9.5f, 5.0f, 0.21565f, -0.50284f, 0.0f));
                    }
                    {
                        // The right eyelid poses are the left ones with only the first float
                        // negated (4.38 against -4.38), because their turn floats are all zero.
                        // Their builders are reflected separately, starting with
                        // eyelidR0UpperCubes.
                        PartDefinition eyelid_r_0_upper = head.m_171599_("eyelid_r_0_upper", eyelidR0UpperCubes(), PartPose.m_171423_(4.38f, -1.4f, -5.5f, 0.0f, 0.0f, 0.0f));
                    }
                    {
                        PartDefinition eyelid_r_0_lower = head.m_171599_("eyelid_r_0_lower", eyelidR0LowerCubes(), PartPose.m_171423_(4.38f, -1.4f, -5.5f, 0.0f, 0.0f, 0.0f));
                    }
                    {
                        PartDefinition eyelid_r_1_upper = head.m_171599_("eyelid_r_1_upper", eyelidR1UpperCubes(), PartPose.m_171423_(4.42f, -1.62f, -3.4f, 0.0f, 0.0f, 0.0f));
                    }
                    {
                        PartDefinition eyelid_r_1_lower = head.m_171599_("eyelid_r_1_lower", eyelidR1LowerCubes(), PartPose.m_171423_(4.42f, -1.62f, -3.4f, 0.0f, 0.0f, 0.0f));
                    }
                    {
                        PartDefinition eyelid_r_2_upper = head.m_171599_("eyelid_r_2_upper", eyelidR2UpperCubes(), PartPose.m_171423_(4.46f, -1.84f, -1.3f, 0.0f, 0.0f, 0.0f));
                    }
                    {
                        PartDefinition eyelid_r_2_lower = head.m_171599_("eyelid_r_2_lower", eyelidR2LowerCubes(), PartPose.m_171423_(4.46f, -1.84f, -1.3f, 0.0f, 0.0f, 0.0f));
                    }
                    {
                        // Right crown poses negate both the first float and the fifth float of the
                        // matching left pose (2.8 and 0.40187 against -2.8 and -0.40187), while
                        // the fourth float stays the same. The crown builders need no reflecting,
                        // because each one's first float is minus half of its fourth and so is
                        // symmetric about zero.
                        PartDefinition crown_r_0 = head.m_171599_("crown_r_0", crownR0Cubes(), PartPose.m_171423_(2.8f, -3.0f, -2.0f, 0.74393f, 0.40187f, 0.0f));
                    }
                    {
                        PartDefinition crown_r_1 = head.m_171599_("crown_r_1", crownR1Cubes(), PartPose.m_171423_(4.5f, -7.0f, 2.0f, 0.52161f, 0.29146f, 0.0f));
                    }
                    {
                        PartDefinition crown_r_2 = head.m_171599_("crown_r_2", crownR2Cubes(), PartPose.m_171423_(6.0f, -10.0f, 7.0f, 0.19236f, 0.22923f, 0.0f));
                    }
                    {
                        PartDefinition crown_fork_r = head.m_171599_("crown_fork_r", crownForkRCubes(), PartPose.m_171423_(4.5f, -7.0f, 2.0f, 0.49693f, 0.86217f, 0.0f));
                    }
                    {
                        PartDefinition crown_fork_tip_r = head.m_171599_("crown_fork_tip_r", crownForkTipRCubes(), PartPose.m_171423_(8.0f, -9.5f, 5.0f, 0.21565f, 0.50284f, 0.0f));
                    }
                }
            }
            {
                // tail_0 hangs from body at third float 27 with a small fifth float, and each
                // later segment is added to the one before it, so the fifth floats add up along
                // the chain. bodyCubes' rear section reaches 16 + 13 = 29 on that axis. tail0Cubes
                // starts at -1.6, which is 25.4 in body terms, so the first tail segment overlaps
                // the torso by 3.6.
                PartDefinition tail_0 = body.m_171599_("tail_0", tail0Cubes(), PartPose.m_171423_(0.0f, 1.0f, 27.0f, 0.0f, 0.05236f, 0.0f));
                {
                    // tail_1 to tail_9 each sit at 0, 0.18, 6 from their parent, and their fifth
                    // floats grow by a fixed 0.01571 per step: 0.05236, 0.06807, 0.08378, up to
                    // 0.19373 at tail_9. A segment's cubes cover -1.6 to 7.2 and the next segment
                    // starts 6 further on, at 4.4, so consecutive segments overlap by 2.8.
                    // Changing one segment's offset or turn moves every segment after it.
                    PartDefinition tail_1 = tail_0.m_171599_("tail_1", tail1Cubes(), PartPose.m_171423_(0.0f, 0.18f, 6.0f, 0.0f, 0.06807f, 0.0f));
                    {
                        PartDefinition tail_2 = tail_1.m_171599_("tail_2", tail2Cubes(), PartPose.m_171423_(0.0f, 0.18f, 6.0f, 0.0f, 0.08378f, 0.0f));
                        {
                            PartDefinition tail_3 = tail_2.m_171599_("tail_3", tail3Cubes(), PartPose.m_171423_(0.0f, 0.18f, 6.0f, 0.0f, 0.09948f, 0.0f));
                            {
                                PartDefinition tail_4 = tail_3.m_171599_("tail_4", tail4Cubes(), PartPose.m_171423_(0.0f, 0.18f, 6.0f, 0.0f, 0.11519f, 0.0f));
                                {
                                    PartDefinition tail_5 = tail_4.m_171599_("tail_5", tail5Cubes(), PartPose.m_171423_(0.0f, 0.18f, 6.0f, 0.0f, 0.1309f, 0.0f));
                                    {
                                        PartDefinition tail_6 = tail_5.m_171599_("tail_6", tail6Cubes(), PartPose.m_171423_(0.0f, 0.18f, 6.0f, 0.0f, 0.14661f, 0.0f));
                                        {
                                            PartDefinition tail_7 = tail_6.m_171599_("tail_7", tail7Cubes(), PartPose.m_171423_(0.0f, 0.18f, 6.0f, 0.0f, 0.16232f, 0.0f));
                                            {
                                                // tail_8 and tail_9 keep the 0.18 and 6 offsets even
                                                // though their cubes are far smaller. The gap
                                                // between segments does not shrink with width, so
                                                // the tail's length depends only on the number of
                                                // segments.
                                                PartDefinition tail_8 = tail_7.m_171599_("tail_8", tail8Cubes(), PartPose.m_171423_(0.0f, 0.18f, 6.0f, 0.0f, 0.17802f, 0.0f));
                                                {
                                                    PartDefinition tail_9 = tail_8.m_171599_("tail_9", tail9Cubes(), PartPose.m_171423_(0.0f, 0.18f, 6.0f, 0.0f, 0.19373f, 0.0f));
                                                    {
                                                        // tail_fan sits 5 along the third float and -0.02 on
                                                        // the second from tail_9, and tailFanCubes gives it
                                                        // no cubes of its own. Its five blade children take
                                                        // their position from it, so moving or turning
                                                        // tail_fan moves the whole fan as one piece.
                                                        PartDefinition tail_fan = tail_9.m_171599_("tail_fan", tailFanCubes(), PartPose.m_171423_(0.0f, -0.02f, 5.0f, 0.0f, 0.0f, 0.0f));
                                                        {
                                                            // All five blades share the offset 0, 0, -1.5 and
                                                            // differ only in the fifth float, which runs
                                                            // -0.48869, -0.24435, 0, 0.24435, 0.48869. The outer
                                                            // pair and the inner pair each reuse one cube shape
                                                            // (blade 0 with blade 4, blade 1 with blade 3), so
                                                            // the fan stays symmetric only while those pairs are
                                                            // edited together.
                                                            PartDefinition tail_blade_0 = tail_fan.m_171599_("tail_blade_0", tailBlade0Cubes(), PartPose.m_171423_(0.0f, 0.0f, -1.5f, 0.0f, -0.48869f, 0.0f));
                                                        }
                                                        {
                                                            PartDefinition tail_blade_1 = tail_fan.m_171599_("tail_blade_1", tailBlade1Cubes(), PartPose.m_171423_(0.0f, 0.0f, -1.5f, 0.0f, -0.24435f, 0.0f));
                                                        }
                                                        {
                                                            PartDefinition tail_blade_2 = tail_fan.m_171599_("tail_blade_2", tailBlade2Cubes(), PartPose.m_171423_(0.0f, 0.0f, -1.5f, 0.0f, 0.0f, 0.0f));
                                                        }
                                                        {
                                                            PartDefinition tail_blade_3 = tail_fan.m_171599_("tail_blade_3", tailBlade3Cubes(), PartPose.m_171423_(0.0f, 0.0f, -1.5f, 0.0f, 0.24435f, 0.0f));
                                                        }
                                                        {
                                                            PartDefinition tail_blade_4 = tail_fan.m_171599_("tail_blade_4", tailBlade4Cubes(), PartPose.m_171423_(0.0f, 0.0f, -1.5f, 0.0f, 0.48869f, 0.0f));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            {
                // wing_l_0 sits at -5.1, -3, -7 on body with a small sixth float. Its nine
                // children, three leading pieces, three fingers and three floating pieces, are all
                // added to it directly rather than chained, so each child's offset is a point in
                // wing_l_0's own space. The leading pieces start at 0, 0, then at -10, -5, then at
                // -28, -12 on the first and third floats, tracing one edge in three straight
                // links.
                PartDefinition wing_l_0 = body.m_171599_("wing_l_0", wingL0Cubes(), PartPose.m_171423_(-5.1f, -3.0f, -7.0f, 0.0f, 0.0f, 0.06981f));
                {
                    // Each leading piece's cube length is the straight distance to the next
                    // leading offset plus 0.36, with 0.18 before the start (the -0.18 third float)
                    // and 0.18 past the end. From 0, 0 to -10, -5 is sqrt(10² + 5²) = 11.18034,
                    // giving 11.54034 in wingLeadingL0_0Cubes. Moving one leading offset means
                    // recomputing two lengths.
                    PartDefinition wing_leading_l_0_0 = wing_l_0.m_171599_("wing_leading_l_0_0", wingLeadingL0_0Cubes(), PartPose.m_171423_(0.0f, -0.2f, 0.0f, 0.0f, -2.03444f, 0.0f));
                }
                {
                    // From -10, -5 to -28, -12 is sqrt(18² + 7²) = 19.31321, and
                    // wingLeadingL0_1Cubes uses 19.31321 + 0.36 = 19.67321.
                    PartDefinition wing_leading_l_0_1 = wing_l_0.m_171599_("wing_leading_l_0_1", wingLeadingL0_1Cubes(), PartPose.m_171423_(-10.0f, -0.2f, -5.0f, 0.0f, -1.94169f, 0.0f));
                }
                {
                    // wingLeadingL0_2Cubes' length of 22.49594 minus 0.36 is 22.13594, which is
                    // sqrt(21² + 7²), the distance from -28, -12 to -49, -19. That end point lies
                    // just past the outermost membrane strip in wingL0Cubes, which starts at first
                    // float -49.025.
                    PartDefinition wing_leading_l_0_2 = wing_l_0.m_171599_("wing_leading_l_0_2", wingLeadingL0_2Cubes(), PartPose.m_171423_(-28.0f, -0.2f, -12.0f, 0.0f, -1.89255f, 0.0f));
                }
                {
                    // The three fingers share one offset, -10, -0.18, -4, which is 1 greater on
                    // the third float than leading_l_0_1. They fan out only through their fifth
                    // floats -1.44644, -1.08632 and -0.2268. Their lengths are 32.60903, 21.83091
                    // and 13.70166, so each finger has its own builder.
                    PartDefinition wing_finger_l_0_0 = wing_l_0.m_171599_("wing_finger_l_0_0", wingFingerL0_0Cubes(), PartPose.m_171423_(-10.0f, -0.18f, -4.0f, 0.0f, -1.44644f, 0.0f));
                }
                {
                    PartDefinition wing_finger_l_0_1 = wing_l_0.m_171599_("wing_finger_l_0_1", wingFingerL0_1Cubes(), PartPose.m_171423_(-10.0f, -0.18f, -4.0f, 0.0f, -1.08632f, 0.0f));
                }
                {
                    PartDefinition wing_finger_l_0_2 = wing_l_0.m_171599_("wing_finger_l_0_2", wingFingerL0_2Cubes(), PartPose.m_171423_(-10.0f, -0.18f, -4.0f, 0.0f, -0.2268f, 0.0f));
                }
                {
                    // The three floating pieces sit at separate offsets, -47, -16 then -40, -1
                    // then -28, 4 on the first and third floats, each at -0.5 on the second float.
                    // They share one cube shape, and their fifth floats 0.43633, 0.2618 and
                    // 0.08727 are positive, the opposite sign to the leading and finger pieces on
                    // this side.
                    PartDefinition floating_l_0_0 = wing_l_0.m_171599_("floating_l_0_0", floatingL0_0Cubes(), PartPose.m_171423_(-47.0f, -0.5f, -16.0f, 0.0f, 0.43633f, 0.0f));
                }
                {
                    PartDefinition floating_l_0_1 = wing_l_0.m_171599_("floating_l_0_1", floatingL0_1Cubes(), PartPose.m_171423_(-40.0f, -0.5f, -1.0f, 0.0f, 0.2618f, 0.0f));
                }
                {
                    PartDefinition floating_l_0_2 = wing_l_0.m_171599_("floating_l_0_2", floatingL0_2Cubes(), PartPose.m_171423_(-28.0f, -0.5f, 4.0f, 0.0f, 0.08727f, 0.0f));
                }
            }
            {
                // wing_l_1 repeats wing_l_0's layout with child offsets and piece thickness scaled
                // by 0.73. leading_l_1_1 sits at -7.3, -3.65 = 0.73 × (-10, -5), floating_l_1_0 at
                // -34.31, -11.68 = 0.73 × (-47, -16), and the first leading cube is 0.8395 = 0.73
                // × 1.15 thick. Turn floats are copied unchanged, and the 0.36 overhang in the
                // length rule is not scaled: 0.73 × 11.18034 + 0.36 = 8.52165.
                PartDefinition wing_l_1 = body.m_171599_("wing_l_1", wingL1Cubes(), PartPose.m_171423_(-4.7f, -0.6f, 14.2f, 0.0f, 0.0f, 0.06981f));
                {
                    PartDefinition wing_leading_l_1_0 = wing_l_1.m_171599_("wing_leading_l_1_0", wingLeadingL1_0Cubes(), PartPose.m_171423_(0.0f, -0.2f, 0.0f, 0.0f, -2.03444f, 0.0f));
                }
                {
                    PartDefinition wing_leading_l_1_1 = wing_l_1.m_171599_("wing_leading_l_1_1", wingLeadingL1_1Cubes(), PartPose.m_171423_(-7.3f, -0.2f, -3.65f, 0.0f, -1.94169f, 0.0f));
                }
                {
                    // leading_l_1_2 at -20.44, -8.76 is 0.73 × (-28, -12). The link from
                    // leading_l_1_1 is 0.73 × 19.31321 = 14.09864 long, so wingLeadingL1_1Cubes
                    // uses 14.45864.
                    PartDefinition wing_leading_l_1_2 = wing_l_1.m_171599_("wing_leading_l_1_2", wingLeadingL1_2Cubes(), PartPose.m_171423_(-20.44f, -0.2f, -8.76f, 0.0f, -1.89255f, 0.0f));
                }
                {
                    PartDefinition wing_finger_l_1_0 = wing_l_1.m_171599_("wing_finger_l_1_0", wingFingerL1_0Cubes(), PartPose.m_171423_(-7.3f, -0.18f, -2.92f, 0.0f, -1.44644f, 0.0f));
                }
                {
                    PartDefinition wing_finger_l_1_1 = wing_l_1.m_171599_("wing_finger_l_1_1", wingFingerL1_1Cubes(), PartPose.m_171423_(-7.3f, -0.18f, -2.92f, 0.0f, -1.08632f, 0.0f));
                }
                {
                    PartDefinition wing_finger_l_1_2 = wing_l_1.m_171599_("wing_finger_l_1_2", wingFingerL1_2Cubes(), PartPose.m_171423_(-7.3f, -0.18f, -2.92f, 0.0f, -0.2268f, 0.0f));
                }
                {
                    PartDefinition floating_l_1_0 = wing_l_1.m_171599_("floating_l_1_0", floatingL1_0Cubes(), PartPose.m_171423_(-34.31f, -0.5f, -11.68f, 0.0f, 0.43633f, 0.0f));
                }
                {
                    PartDefinition floating_l_1_1 = wing_l_1.m_171599_("floating_l_1_1", floatingL1_1Cubes(), PartPose.m_171423_(-29.2f, -0.5f, -0.73f, 0.0f, 0.2618f, 0.0f));
                }
                {
                    PartDefinition floating_l_1_2 = wing_l_1.m_171599_("floating_l_1_2", floatingL1_2Cubes(), PartPose.m_171423_(-20.44f, -0.5f, 2.92f, 0.0f, 0.08727f, 0.0f));
                }
            }
            {
                // wing_l_2 uses the same layout at 0.5 scale: -5, -2.5 for leading_l_2_1, -23.5,
                // -8 for floating_l_2_0, thickness 0.575, and length 0.5 × 11.18034 + 0.36 =
                // 5.95017. The three wing roots step back along body from third float -7 to 14.2
                // to 29, while their first floats move in from -5.1 to -4.7 to -3.7, as bodyCubes'
                // outer side pieces move in from -6.5 to -5.8 to -4.6.
                PartDefinition wing_l_2 = body.m_171599_("wing_l_2", wingL2Cubes(), PartPose.m_171423_(-3.7f, 1.3f, 29.0f, 0.0f, 0.0f, 0.06981f));
                {
                    PartDefinition wing_leading_l_2_0 = wing_l_2.m_171599_("wing_leading_l_2_0", wingLeadingL2_0Cubes(), PartPose.m_171423_(0.0f, -0.2f, 0.0f, 0.0f, -2.03444f, 0.0f));
                }
                {
                    PartDefinition wing_leading_l_2_1 = wing_l_2.m_171599_("wing_leading_l_2_1", wingLeadingL2_1Cubes(), PartPose.m_171423_(-5.0f, -0.2f, -2.5f, 0.0f, -1.94169f, 0.0f));
                }
                {
                    // leading_l_2_2 at -14, -6 is half of -28, -12. The scaled offsets stay on the
                    // same straight links as wing_l_0, so the leading pieces still meet end to
                    // end.
                    PartDefinition wing_leading_l_2_2 = wing_l_2.m_171599_("wing_leading_l_2_2", wingLeadingL2_2Cubes(), PartPose.m_171423_(-14.0f, -0.2f, -6.0f, 0.0f, -1.89255f, 0.0f));
                }
                {
                    PartDefinition wing_finger_l_2_0 = wing_l_2.m_171599_("wing_finger_l_2_0", wingFingerL2_0Cubes(), PartPose.m_171423_(-5.0f, -0.18f, -2.0f, 0.0f, -1.44644f, 0.0f));
                }
                {
                    PartDefinition wing_finger_l_2_1 = wing_l_2.m_171599_("wing_finger_l_2_1", wingFingerL2_1Cubes(), PartPose.m_171423_(-5.0f, -0.18f, -2.0f, 0.0f, -1.08632f, 0.0f));
                }
                {
                    PartDefinition wing_finger_l_2_2 = wing_l_2.m_171599_("wing_finger_l_2_2", wingFingerL2_2Cubes(), PartPose.m_171423_(-5.0f, -0.18f, -2.0f, 0.0f, -0.2268f, 0.0f));
                }
                {
                    PartDefinition floating_l_2_0 = wing_l_2.m_171599_("floating_l_2_0", floatingL2_0Cubes(), PartPose.m_171423_(-23.5f, -0.5f, -8.0f, 0.0f, 0.43633f, 0.0f));
                }
                {
                    PartDefinition floating_l_2_1 = wing_l_2.m_171599_("floating_l_2_1", floatingL2_1Cubes(), PartPose.m_171423_(-20.0f, -0.5f, -0.5f, 0.0f, 0.2618f, 0.0f));
                }
                {
                    PartDefinition floating_l_2_2 = wing_l_2.m_171599_("floating_l_2_2", floatingL2_2Cubes(), PartPose.m_171423_(-14.0f, -0.5f, 2.0f, 0.0f, 0.08727f, 0.0f));
                }
            }
            {
                // The right wing tree reflects wing_l_0. The root negates its first and sixth
                // floats (5.1 and -0.06981). Each child negates its first and fifth floats
                // (wing_leading_r_0_1 at 10 with 1.94169, against -10 with -1.94169), while the
                // second and third floats stay the same. Nothing here derives one side from the
                // other, so each pose edit needs the matching edit on the other side.
                PartDefinition wing_r_0 = body.m_171599_("wing_r_0", wingR0Cubes(), PartPose.m_171423_(5.1f, -3.0f, -7.0f, 0.0f, 0.0f, -0.06981f));
                {
                    PartDefinition wing_leading_r_0_0 = wing_r_0.m_171599_("wing_leading_r_0_0", wingLeadingR0_0Cubes(), PartPose.m_171423_(0.0f, -0.2f, 0.0f, 0.0f, 2.03444f, 0.0f));
                }
                {
                    PartDefinition wing_leading_r_0_1 = wing_r_0.m_171599_("wing_leading_r_0_1", wingLeadingR0_1Cubes(), PartPose.m_171423_(10.0f, -0.2f, -5.0f, 0.0f, 1.94169f, 0.0f));
                }
                {
                    // wing_leading_r_0_2 at 28, -12 keeps the left link length of 19.31321 from
                    // 10, -5, because flipping the first float on both ends leaves the distance
                    // unchanged. That is why the right leading builders can reuse the left
                    // lengths.
                    PartDefinition wing_leading_r_0_2 = wing_r_0.m_171599_("wing_leading_r_0_2", wingLeadingR0_2Cubes(), PartPose.m_171423_(28.0f, -0.2f, -12.0f, 0.0f, 1.89255f, 0.0f));
                }
                {
                    PartDefinition wing_finger_r_0_0 = wing_r_0.m_171599_("wing_finger_r_0_0", wingFingerR0_0Cubes(), PartPose.m_171423_(10.0f, -0.18f, -4.0f, 0.0f, 1.44644f, 0.0f));
                }
                {
                    PartDefinition wing_finger_r_0_1 = wing_r_0.m_171599_("wing_finger_r_0_1", wingFingerR0_1Cubes(), PartPose.m_171423_(10.0f, -0.18f, -4.0f, 0.0f, 1.08632f, 0.0f));
                }
                {
                    PartDefinition wing_finger_r_0_2 = wing_r_0.m_171599_("wing_finger_r_0_2", wingFingerR0_2Cubes(), PartPose.m_171423_(10.0f, -0.18f, -4.0f, 0.0f, 0.2268f, 0.0f));
                }
                {
                    // The floating pieces flip their fifth floats to negative on this side
                    // (-0.43633), so they turn against the right fingers just as the left ones
                    // turn against the left fingers.
                    PartDefinition floating_r_0_0 = wing_r_0.m_171599_("floating_r_0_0", floatingR0_0Cubes(), PartPose.m_171423_(47.0f, -0.5f, -16.0f, 0.0f, -0.43633f, 0.0f));
                }
                {
                    PartDefinition floating_r_0_1 = wing_r_0.m_171599_("floating_r_0_1", floatingR0_1Cubes(), PartPose.m_171423_(40.0f, -0.5f, -1.0f, 0.0f, -0.2618f, 0.0f));
                }
                {
                    PartDefinition floating_r_0_2 = wing_r_0.m_171599_("floating_r_0_2", floatingR0_2Cubes(), PartPose.m_171423_(28.0f, -0.5f, 4.0f, 0.0f, -0.08727f, 0.0f));
                }
            }
            {
                // wing_r_1 and its children use wing_l_1's 0.73-scaled numbers with the same sign
                // flips: root 4.7 and -0.06981, children with negated first and fifth floats.
                PartDefinition wing_r_1 = body.m_171599_("wing_r_1", wingR1Cubes(), PartPose.m_171423_(4.7f, -0.6f, 14.2f, 0.0f, 0.0f, -0.06981f));
                {
                    PartDefinition wing_leading_r_1_0 = wing_r_1.m_171599_("wing_leading_r_1_0", wingLeadingR1_0Cubes(), PartPose.m_171423_(0.0f, -0.2f, 0.0f, 0.0f, 2.03444f, 0.0f));
                }
                {
                    PartDefinition wing_leading_r_1_1 = wing_r_1.m_171599_("wing_leading_r_1_1", wingLeadingR1_1Cubes(), PartPose.m_171423_(7.3f, -0.2f, -3.65f, 0.0f, 1.94169f, 0.0f));
                }
                {
                    PartDefinition wing_leading_r_1_2 = wing_r_1.m_171599_("wing_leading_r_1_2", wingLeadingR1_2Cubes(), PartPose.m_171423_(20.44f, -0.2f, -8.76f, 0.0f, 1.89255f, 0.0f));
                }
                {
                    PartDefinition wing_finger_r_1_0 = wing_r_1.m_171599_("wing_finger_r_1_0", wingFingerR1_0Cubes(), PartPose.m_171423_(7.3f, -0.18f, -2.92f, 0.0f, 1.44644f, 0.0f));
                }
                {
                    PartDefinition wing_finger_r_1_1 = wing_r_1.m_171599_("wing_finger_r_1_1", wingFingerR1_1Cubes(), PartPose.m_171423_(7.3f, -0.18f, -2.92f, 0.0f, 1.08632f, 0.0f));
                }
                {
                    PartDefinition wing_finger_r_1_2 = wing_r_1.m_171599_("wing_finger_r_1_2", wingFingerR1_2Cubes(), PartPose.m_171423_(7.3f, -0.18f, -2.92f, 0.0f, 0.2268f, 0.0f));
                }
                {
                    // floating_r_1_0 at 34.31, -11.68 is the reflection of floating_l_1_0 and
                    // equals 0.73 × (47, -16).
                    PartDefinition floating_r_1_0 = wing_r_1.m_171599_("floating_r_1_0", floatingR1_0Cubes(), PartPose.m_171423_(34.31f, -0.5f, -11.68f, 0.0f, -0.43633f, 0.0f));
                }
                {
                    PartDefinition floating_r_1_1 = wing_r_1.m_171599_("floating_r_1_1", floatingR1_1Cubes(), PartPose.m_171423_(29.2f, -0.5f, -0.73f, 0.0f, -0.2618f, 0.0f));
                }
                {
                    PartDefinition floating_r_1_2 = wing_r_1.m_171599_("floating_r_1_2", floatingR1_2Cubes(), PartPose.m_171423_(20.44f, -0.5f, 2.92f, 0.0f, -0.08727f, 0.0f));
                }
            }
            {
                // wing_r_2 reflects wing_l_2 at 0.5 scale, with the root at first float 3.7 and
                // sixth float -0.06981, and children using half of wing_r_0's offsets.
                PartDefinition wing_r_2 = body.m_171599_("wing_r_2", wingR2Cubes(), PartPose.m_171423_(3.7f, 1.3f, 29.0f, 0.0f, 0.0f, -0.06981f));
                {
                    PartDefinition wing_leading_r_2_0 = wing_r_2.m_171599_("wing_leading_r_2_0", wingLeadingR2_0Cubes(), PartPose.m_171423_(0.0f, -0.2f, 0.0f, 0.0f, 2.03444f, 0.0f));
                }
                {
                    PartDefinition wing_leading_r_2_1 = wing_r_2.m_171599_("wing_leading_r_2_1", wingLeadingR2_1Cubes(), PartPose.m_171423_(5.0f, -0.2f, -2.5f, 0.0f, 1.94169f, 0.0f));
                }
                {
                    PartDefinition wing_leading_r_2_2 = wing_r_2.m_171599_("wing_leading_r_2_2", wingLeadingR2_2Cubes(), PartPose.m_171423_(14.0f, -0.2f, -6.0f, 0.0f, 1.89255f, 0.0f));
                }
                {
                    PartDefinition wing_finger_r_2_0 = wing_r_2.m_171599_("wing_finger_r_2_0", wingFingerR2_0Cubes(), PartPose.m_171423_(5.0f, -0.18f, -2.0f, 0.0f, 1.44644f, 0.0f));
                }
                {
                    PartDefinition wing_finger_r_2_1 = wing_r_2.m_171599_("wing_finger_r_2_1", wingFingerR2_1Cubes(), PartPose.m_171423_(5.0f, -0.18f, -2.0f, 0.0f, 1.08632f, 0.0f));
                }
                {
                    PartDefinition wing_finger_r_2_2 = wing_r_2.m_171599_("wing_finger_r_2_2", wingFingerR2_2Cubes(), PartPose.m_171423_(5.0f, -0.18f, -2.0f, 0.0f, 0.2268f, 0.0f));
                }
                {
                    // floating_r_2_0 at 23.5, -8 is half of floating_r_0_0's 47, -16, matching
                    // wing_l_2's -23.5, -8 with the first float flipped.
                    PartDefinition floating_r_2_0 = wing_r_2.m_171599_("floating_r_2_0", floatingR2_0Cubes(), PartPose.m_171423_(23.5f, -0.5f, -8.0f, 0.0f, -0.43633f, 0.0f));
                }
                {
                    PartDefinition floating_r_2_1 = wing_r_2.m_171599_("floating_r_2_1", floatingR2_1Cubes(), PartPose.m_171423_(20.0f, -0.5f, -0.5f, 0.0f, -0.2618f, 0.0f));
                }
                {
                    PartDefinition floating_r_2_2 = wing_r_2.m_171599_("floating_r_2_2", floatingR2_2Cubes(), PartPose.m_171423_(14.0f, -0.5f, 2.0f, 0.0f, -0.08727f, 0.0f));
                }
            }
            {
                // Three rift sites sit on alternating sides of body: site 0 on the positive
                // first-float side of the front section, site 1 on the negative side of the middle
                // section, and site 2 on the positive side of the rear section. Each sits over the
                // window that bodyCubes leaves in that section's split side piece. Each crack pose
                // is its stars pose moved 0.14 further out on the first float, +1.5 on the second
                // and -1.9 on the third: 6.55 + 0.14 = 6.69, 0 + 1.5 = 1.5, 0 - 1.9 = -1.9.
                PartDefinition rift_crack_0 = body.m_171599_("rift_crack_0", riftCrack0Cubes(), PartPose.m_171423_(6.69f, 1.5f, -1.9f, 0.71883f, 0.0f, 0.0f));
            }
            {
                // With its pose at 6.55, riftStars0Cubes' entries, which start at -0.93 and are
                // 0.18 thick, land at 5.62 to 5.8 in body space. That is between the 437,204 sheet
                // at 5.39 to 5.53 and the side pieces' outer face at 6.5.
                PartDefinition rift_stars_0 = body.m_171599_("rift_stars_0", riftStars0Cubes(), PartPose.m_171423_(6.55f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f));
            }
            {
                // Site 1 is on the negative side, so the crack's first float moves 0.14 the other
                // way: -5.95 - 0.14 = -6.09. Its second and third floats follow the same +1.5 and
                // -1.9 rule from the stars pose at 0.3 and 11.
                PartDefinition rift_crack_1 = body.m_171599_("rift_crack_1", riftCrack1Cubes(), PartPose.m_171423_(-6.09f, 1.8f, 9.1f, 0.71883f, 0.0f, 0.0f));
            }
            {
                // rift_stars_1 uses riftStars1Cubes, whose first float is 0.75 = -(-0.93 + 0.18),
                // the reflection of the other two stars builders. With the pose at -5.95, the
                // entries land at -5.2 to -5.02, inside the middle section's window, which runs
                // from 8.65 to 13.35 on the third float.
                PartDefinition rift_stars_1 = body.m_171599_("rift_stars_1", riftStars1Cubes(), PartPose.m_171423_(-5.95f, 0.3f, 11.0f, 0.0f, 0.0f, 0.0f));
            }
            {
                // Site 2 repeats site 0's layout further back: crack at 4.89 = 4.75 + 0.14, 2.5 =
                // 1 + 1.5 and 19.1 = 21 - 1.9.
                PartDefinition rift_crack_2 = body.m_171599_("rift_crack_2", riftCrack2Cubes(), PartPose.m_171423_(4.89f, 2.5f, 19.1f, 0.71883f, 0.0f, 0.0f));
            }
            {
                // rift_stars_2 reuses site 0's builder numbers at 4.75, 1, 21. With -0.93 the
                // entries land at 3.82 to 4.0, between the rear section's 437,204 sheet ending at
                // 3.73 and the side piece's outer face at 4.6.
                PartDefinition rift_stars_2 = body.m_171599_("rift_stars_2", riftStars2Cubes(), PartPose.m_171423_(4.75f, 1.0f, 21.0f, 0.0f, 0.0f, 0.0f));
            }
        }
        // Both 512 arguments are larger than every integer pair used in the m_171514_ calls below,
        // whose largest values are 496 and 204. The mesh has to be complete at this point, because
        // nothing is added to it after this call.
        return LayerDefinition.m_171565_(mesh, 512, 512);
    }

    /**
     * Lists three overlapping torso sections along the third float: the front from -9 (16 long, to
     * 7), the middle from 5 (13 long, to 18) and the rear from 16 (13 long, to 29), so each
     * overlaps the next by 2. Each section follows one recipe: a main block, then a second block
     * 0.7 times as wide and 1.613 times as tall that starts 0.08 later and is 0.16 shorter (8.97 ×
     * 0.7 = 6.279, 6.82 × 1.613 ≈ 11). After those come two side pieces, four thin strips on the
     * positive second-float side, and three plate-and-sliver pairs per side, each sliver starting
     * at its plate's third float plus 2.8.
     */
    private static CubeListBuilder bodyCubes() {
        // In the front section the negative side piece (-6.5, 16 long) is whole, but the positive
        // one is split into four. The first runs -9 + 6.65 = -2.35. Two 4.7-long pieces from -2.35
        // to 2.35 cover only -3.41 to -1.7 and 1.7 to 3.41 on the second float. The last runs 2.35
        // + 4.65 = 7. That leaves a window from -1.7 to 1.7 by -2.35 to 2.35, which the 437,204
        // sheet fills at its back and the 449,204 and 464,204 bars near the end of the chain
        // surround. The middle section repeats this on the negative side and the rear section on
        // the positive side.
        return CubeListBuilder.m_171558_()
            .m_171514_(1, 1).m_171481_(-4.485f, -3.41f, -9.0f, 8.97f, 6.82f, 16.0f)
            .m_171514_(53, 1).m_171481_(-3.1395f, -5.5f, -8.92f, 6.279f, 11.0f, 15.84f)
            .m_171514_(100, 1).m_171481_(-6.5f, -3.41f, -9.0f, 2.145f, 6.82f, 16.0f)
            .m_171514_(139, 1).m_171481_(4.355f, -3.41f, -9.0f, 2.145f, 6.82f, 6.65f)
            .m_171514_(159, 1).m_171481_(4.355f, -3.41f, 2.35f, 2.145f, 6.82f, 4.65f)
            .m_171514_(175, 1).m_171481_(4.355f, -3.41f, -2.35f, 2.145f, 1.71f, 4.7f)
            .m_171514_(175, 1).m_171481_(4.355f, 1.7f, -2.35f, 2.145f, 1.71f, 4.7f)
            .m_171514_(191, 1).m_171481_(-3.64f, 5.1f, -8.0f, 7.28f, 0.62f, 2.65f)
            .m_171514_(191, 1).m_171481_(-3.64f, 5.1f, -4.5f, 7.28f, 0.62f, 2.65f)
            .m_171514_(191, 1).m_171481_(-3.64f, 5.1f, -1.0f, 7.28f, 0.62f, 2.65f)
            .m_171514_(191, 1).m_171481_(-3.64f, 5.1f, 2.5f, 7.28f, 0.62f, 2.65f)
            .m_171514_(213, 1).m_171481_(-5.93f, -5.17f, -8.0f, 2.5f, 1.87f, 2.8f)
            .m_171514_(226, 1).m_171481_(-5.53f, -3.48f, -5.2f, 1.7f, 0.16f, 0.45f)
            .m_171514_(213, 1).m_171481_(-5.93f, -5.17f, -4.2f, 2.5f, 1.87f, 2.8f)
            .m_171514_(226, 1).m_171481_(-5.53f, -3.48f, -1.4f, 1.7f, 0.16f, 0.45f)
            .m_171514_(213, 1).m_171481_(-5.93f, -5.17f, -0.4f, 2.5f, 1.87f, 2.8f)
            .m_171514_(226, 1).m_171481_(-5.53f, -3.48f, 2.4f, 1.7f, 0.16f, 0.45f)
            .m_171514_(213, 1).m_171481_(3.43f, -5.17f, -8.0f, 2.5f, 1.87f, 2.8f)
            .m_171514_(226, 1).m_171481_(3.83f, -3.48f, -5.2f, 1.7f, 0.16f, 0.45f)
            .m_171514_(213, 1).m_171481_(3.43f, -5.17f, -4.2f, 2.5f, 1.87f, 2.8f)
            .m_171514_(226, 1).m_171481_(3.83f, -3.48f, -1.4f, 1.7f, 0.16f, 0.45f)
            .m_171514_(213, 1).m_171481_(3.43f, -5.17f, -0.4f, 2.5f, 1.87f, 2.8f)
            .m_171514_(226, 1).m_171481_(3.83f, -3.48f, 2.4f, 1.7f, 0.16f, 0.45f)
            .m_171514_(233, 1).m_171481_(-4.002f, -2.7f, 5.0f, 8.004f, 6.2f, 13.0f)
            .m_171514_(278, 1).m_171481_(-2.8014f, -4.6f, 5.08f, 5.6028f, 10.0f, 12.84f)
            .m_171514_(317, 1).m_171481_(3.886f, -2.7f, 5.0f, 1.914f, 6.2f, 13.0f)
            .m_171514_(349, 1).m_171481_(-5.8f, -2.7f, 5.0f, 1.914f, 6.2f, 3.65f)
            .m_171514_(363, 1).m_171481_(-5.8f, -2.7f, 13.35f, 1.914f, 6.2f, 4.65f)
            .m_171514_(379, 1).m_171481_(-5.8f, -2.7f, 8.65f, 1.914f, 1.4f, 4.7f)
            .m_171514_(379, 1).m_171481_(-5.8f, 2.1f, 8.65f, 1.914f, 1.4f, 4.7f)
            .m_171514_(395, 1).m_171481_(-3.248f, 5.0f, 6.0f, 6.496f, 0.62f, 2.65f)
            .m_171514_(395, 1).m_171481_(-3.248f, 5.0f, 8.75f, 6.496f, 0.62f, 2.65f)
            .m_171514_(395, 1).m_171481_(-3.248f, 5.0f, 11.5f, 6.496f, 0.62f, 2.65f)
            .m_171514_(395, 1).m_171481_(-3.248f, 5.0f, 14.25f, 6.496f, 0.62f, 2.65f)
            .m_171514_(416, 1).m_171481_(-5.426f, -4.3f, 6.0f, 2.5f, 1.7f, 2.8f)
            .m_171514_(226, 1).m_171481_(-5.026f, -2.78f, 8.8f, 1.7f, 0.16f, 0.45f)
            .m_171514_(416, 1).m_171481_(-5.426f, -4.3f, 9.8f, 2.5f, 1.7f, 2.8f)
            .m_171514_(226, 1).m_171481_(-5.026f, -2.78f, 12.6f, 1.7f, 0.16f, 0.45f)
            .m_171514_(416, 1).m_171481_(-5.426f, -4.3f, 13.6f, 2.5f, 1.7f, 2.8f)
            .m_171514_(226, 1).m_171481_(-5.026f, -2.78f, 16.4f, 1.7f, 0.16f, 0.45f)
            .m_171514_(416, 1).m_171481_(2.926f, -4.3f, 6.0f, 2.5f, 1.7f, 2.8f)
            .m_171514_(226, 1).m_171481_(3.326f, -2.78f, 8.8f, 1.7f, 0.16f, 0.45f)
            .m_171514_(416, 1).m_171481_(2.926f, -4.3f, 9.8f, 2.5f, 1.7f, 2.8f)
            .m_171514_(226, 1).m_171481_(3.326f, -2.78f, 12.6f, 1.7f, 0.16f, 0.45f)
            .m_171514_(416, 1).m_171481_(2.926f, -4.3f, 13.6f, 2.5f, 1.7f, 2.8f)
            .m_171514_(226, 1).m_171481_(3.326f, -2.78f, 16.4f, 1.7f, 0.16f, 0.45f)
            .m_171514_(429, 1).m_171481_(-3.174f, -1.604f, 16.0f, 6.348f, 5.208f, 13.0f)
            .m_171514_(470, 1).m_171481_(-2.2218f, -3.2f, 16.08f, 4.4436f, 8.4f, 12.84f)
            .m_171514_(1, 30).m_171481_(-4.6f, -1.604f, 16.0f, 1.518f, 5.208f, 13.0f)
            .m_171514_(33, 30).m_171481_(3.082f, -1.604f, 16.0f, 1.518f, 5.208f, 2.65f)
            .m_171514_(44, 30).m_171481_(3.082f, -1.604f, 23.35f, 1.518f, 5.208f, 5.65f)
            .m_171514_(61, 30).m_171481_(3.082f, -1.604f, 18.65f, 1.518f, 0.904f, 4.7f)
            .m_171514_(61, 30).m_171481_(3.082f, 2.7f, 18.65f, 1.518f, 0.904f, 4.7f)
            .m_171514_(76, 30).m_171481_(-2.576f, 4.8f, 17.0f, 5.152f, 0.62f, 2.65f)
            .m_171514_(76, 30).m_171481_(-2.576f, 4.8f, 19.75f, 5.152f, 0.62f, 2.65f)
            .m_171514_(76, 30).m_171481_(-2.576f, 4.8f, 22.5f, 5.152f, 0.62f, 2.65f)
            .m_171514_(76, 30).m_171481_(-2.576f, 4.8f, 25.25f, 5.152f, 0.62f, 2.65f)
            .m_171514_(94, 30).m_171481_(-4.562f, -2.948f, 17.0f, 2.5f, 1.428f, 2.8f)
            .m_171514_(226, 1).m_171481_(-4.162f, -1.7f, 19.8f, 1.7f, 0.16f, 0.45f)
            .m_171514_(94, 30).m_171481_(-4.562f, -2.948f, 20.8f, 2.5f, 1.428f, 2.8f)
            .m_171514_(226, 1).m_171481_(-4.162f, -1.7f, 23.6f, 1.7f, 0.16f, 0.45f)
            .m_171514_(94, 30).m_171481_(-4.562f, -2.948f, 24.6f, 2.5f, 1.428f, 2.8f)
            .m_171514_(226, 1).m_171481_(-4.162f, -1.7f, 27.4f, 1.7f, 0.16f, 0.45f)
            .m_171514_(94, 30).m_171481_(2.062f, -2.948f, 17.0f, 2.5f, 1.428f, 2.8f)
            .m_171514_(226, 1).m_171481_(2.462f, -1.7f, 19.8f, 1.7f, 0.16f, 0.45f)
            .m_171514_(94, 30).m_171481_(2.062f, -2.948f, 20.8f, 2.5f, 1.428f, 2.8f)
            .m_171514_(226, 1).m_171481_(2.462f, -1.7f, 23.6f, 1.7f, 0.16f, 0.45f)
            .m_171514_(94, 30).m_171481_(2.062f, -2.948f, 24.6f, 2.5f, 1.428f, 2.8f)
            .m_171514_(226, 1).m_171481_(2.462f, -1.7f, 27.4f, 1.7f, 0.16f, 0.45f)
            .m_171514_(437, 204).m_171481_(5.39f, -1.65f, -2.2f, 0.14f, 3.3f, 4.4f)
            .m_171514_(449, 204).m_171481_(6.07f, 1.65f, -2.65f, 0.96f, 0.6f, 5.3f)
            .m_171514_(449, 204).m_171481_(6.07f, -2.25f, -2.65f, 0.96f, 0.6f, 5.3f)
            .m_171514_(464, 204).m_171481_(6.09f, -1.6f, -2.85f, 0.92f, 3.2f, 0.6f)
            .m_171514_(464, 204).m_171481_(6.09f, -1.6f, 2.25f, 0.92f, 3.2f, 0.6f)
            .m_171514_(437, 204).m_171481_(-4.93f, -1.35f, 8.8f, 0.14f, 3.3f, 4.4f)
            .m_171514_(449, 204).m_171481_(-6.43f, 1.95f, 8.35f, 0.96f, 0.6f, 5.3f)
            .m_171514_(449, 204).m_171481_(-6.43f, -1.95f, 8.35f, 0.96f, 0.6f, 5.3f)
            .m_171514_(464, 204).m_171481_(-6.41f, -1.3f, 8.15f, 0.92f, 3.2f, 0.6f)
            .m_171514_(464, 204).m_171481_(-6.41f, -1.3f, 13.25f, 0.92f, 3.2f, 0.6f)
            .m_171514_(437, 204).m_171481_(3.59f, -0.65f, 18.8f, 0.14f, 3.3f, 4.4f)
            .m_171514_(449, 204).m_171481_(4.27f, 2.65f, 18.35f, 0.96f, 0.6f, 5.3f)
            .m_171514_(449, 204).m_171481_(4.27f, -1.25f, 18.35f, 0.96f, 0.6f, 5.3f)
            .m_171514_(464, 204).m_171481_(4.29f, -0.6f, 18.15f, 0.92f, 3.2f, 0.6f)
            .m_171514_(464, 204).m_171481_(4.29f, -0.6f, 23.25f, 0.92f, 3.2f, 0.6f);
    }

    /**
     * Uses the torso recipe twice. The rear pair is 9.7 wide, then 6.79 = 9.7 × 0.7, from -9 to 3.
     * The front pair is 7.9 wide, then 5.53 = 7.9 × 0.7, from -19 to -6, so the neck narrows
     * toward head. The tall-to-wide ratio again matches: 8.7 / 5.394 ≈ 1.613.
     */
    private static CubeListBuilder neckCubes() {
        // Six 276,30 strips on the positive second-float side and six 294,30 ridges on the
        // negative side repeat every 3 units on the third float, from -18 to -3, with the strip
        // and the ridge at each step listed together.
        return CubeListBuilder.m_171558_()
            .m_171514_(107, 30).m_171481_(-4.85f, -2.697f, -9.0f, 9.7f, 5.394f, 12.0f)
            .m_171514_(153, 30).m_171481_(-3.395f, -4.35f, -8.92f, 6.79f, 8.7f, 11.84f)
            .m_171514_(193, 30).m_171481_(-3.95f, -2.763f, -19.0f, 7.9f, 4.526f, 13.0f)
            .m_171514_(237, 30).m_171481_(-2.765f, -4.15f, -18.92f, 5.53f, 7.3f, 12.84f)
            .m_171514_(276, 30).m_171481_(-2.7f, 2.9f, -18.0f, 5.4f, 0.6f, 2.55f)
            .m_171514_(294, 30).m_171481_(-0.7f, -5.1f, -18.0f, 1.4f, 1.1f, 1.5f)
            .m_171514_(276, 30).m_171481_(-2.7f, 2.9f, -15.0f, 5.4f, 0.6f, 2.55f)
            .m_171514_(294, 30).m_171481_(-0.7f, -5.1f, -15.0f, 1.4f, 1.1f, 1.5f)
            .m_171514_(276, 30).m_171481_(-2.7f, 2.9f, -12.0f, 5.4f, 0.6f, 2.55f)
            .m_171514_(294, 30).m_171481_(-0.7f, -5.1f, -12.0f, 1.4f, 1.1f, 1.5f)
            .m_171514_(276, 30).m_171481_(-2.7f, 2.9f, -9.0f, 5.4f, 0.6f, 2.55f)
            .m_171514_(294, 30).m_171481_(-0.7f, -5.1f, -9.0f, 1.4f, 1.1f, 1.5f)
            .m_171514_(276, 30).m_171481_(-2.7f, 2.9f, -6.0f, 5.4f, 0.6f, 2.55f)
            .m_171514_(294, 30).m_171481_(-0.7f, -5.1f, -6.0f, 1.4f, 1.1f, 1.5f)
            .m_171514_(276, 30).m_171481_(-2.7f, 2.9f, -3.0f, 5.4f, 0.6f, 2.55f)
            .m_171514_(294, 30).m_171481_(-0.7f, -5.1f, -3.0f, 1.4f, 1.1f, 1.5f);
    }

    /**
     * Builds the skull in three stepped pairs, each reaching further forward along the third
     * float. The first two pairs keep the 0.7 width rule: 8.1 and 5.67 from -9, then 5.8 and 4.06
     * from -18. The 451,30 and 476,30 pieces then reach -22. Left and right detail entries are
     * reflections: each right entry's first float is minus the left one's first float plus fourth
     * float, for example -(-3.85 + 1.5) = 2.35 and -(-4.685 + 0.07) = 4.615.
     */
    private static CubeListBuilder headCubes() {
        // The left side's 141, 152 and 163 entries step by -0.27, -0.3 and +3 on their first three
        // floats. The 209, 215 and 221 groups that follow are the three groups whose middles the
        // eyelid poses repeat. Four 314,53 entries step -0.35 on the second float per 1.8 on the
        // third, and three 322,53 entries sit at -16, -13 and -10 on the positive second-float
        // side. The right side then repeats the whole list, reflected.
        return CubeListBuilder.m_171558_()
            .m_171514_(302, 30).m_171481_(-4.05f, -2.77f, -9.0f, 8.1f, 4.34f, 11.0f)
            .m_171514_(343, 30).m_171481_(-2.835f, -4.1f, -8.92f, 5.67f, 7.0f, 10.84f)
            .m_171514_(379, 30).m_171481_(-2.9f, -1.826f, -18.0f, 5.8f, 2.852f, 12.0f)
            .m_171514_(417, 30).m_171481_(-2.03f, -2.7f, -17.92f, 4.06f, 4.6f, 11.84f)
            .m_171514_(451, 30).m_171481_(-2.15f, -1.2f, -22.0f, 4.3f, 2.4f, 7.0f)
            .m_171514_(476, 30).m_171481_(-1.8f, -1.6f, -21.6f, 3.6f, 0.8f, 5.1f)
            .m_171514_(1, 53).m_171481_(-2.5f, 1.35f, -20.0f, 5.0f, 0.4f, 13.0f)
            .m_171514_(141, 53).m_171481_(-3.85f, -2.9f, -8.0f, 1.5f, 3.9f, 2.6f)
            .m_171514_(152, 53).m_171481_(-4.12f, -3.2f, -5.0f, 1.5f, 3.8f, 2.6f)
            .m_171514_(163, 53).m_171481_(-4.39f, -3.5f, -2.0f, 1.5f, 3.7f, 2.6f)
            .m_171514_(174, 53).m_171481_(-4.37f, -2.8f, -9.3f, 0.44f, 2.2f, 3.2f)
            .m_171514_(184, 53).m_171481_(-4.43f, -2.35f, -9.0f, 0.56f, 1.25f, 2.5f)
            .m_171514_(193, 53).m_171481_(-4.52f, -2.4f, -8.0f, 0.14f, 1.38f, 0.4f)
            .m_171514_(197, 53).m_171481_(-4.57f, -3.15f, -9.65f, 0.84f, 0.7f, 3.85f)
            .m_171514_(209, 53).m_171481_(-4.58f, -2.05f, -6.28f, 0.4f, 1.3f, 1.56f)
            .m_171514_(215, 53).m_171481_(-4.62f, -1.86f, -6.07f, 0.48f, 0.92f, 1.14f)
            .m_171514_(221, 53).m_171481_(-4.685f, -1.8f, -5.63f, 0.07f, 0.8f, 0.26f)
            .m_171514_(209, 53).m_171481_(-4.62f, -2.27f, -4.18f, 0.4f, 1.3f, 1.56f)
            .m_171514_(215, 53).m_171481_(-4.66f, -2.08f, -3.97f, 0.48f, 0.92f, 1.14f)
            .m_171514_(221, 53).m_171481_(-4.725f, -2.02f, -3.53f, 0.07f, 0.8f, 0.26f)
            .m_171514_(209, 53).m_171481_(-4.66f, -2.49f, -2.08f, 0.4f, 1.3f, 1.56f)
            .m_171514_(215, 53).m_171481_(-4.7f, -2.3f, -1.87f, 0.48f, 0.92f, 1.14f)
            .m_171514_(221, 53).m_171481_(-4.765f, -2.24f, -1.43f, 0.07f, 0.8f, 0.26f)
            .m_171514_(314, 53).m_171481_(-1.75f, -4.8f, -7.0f, 1.1f, 1.1f, 1.6f)
            .m_171514_(314, 53).m_171481_(-1.75f, -5.15f, -5.2f, 1.1f, 1.1f, 1.6f)
            .m_171514_(314, 53).m_171481_(-1.75f, -5.5f, -3.4f, 1.1f, 1.1f, 1.6f)
            .m_171514_(314, 53).m_171481_(-1.75f, -5.85f, -1.6f, 1.1f, 1.1f, 1.6f)
            .m_171514_(322, 53).m_171481_(-2.45f, 1.4f, -16.0f, 0.5f, 1.1f, 0.6f)
            .m_171514_(322, 53).m_171481_(-2.45f, 1.4f, -13.0f, 0.5f, 1.1f, 0.6f)
            .m_171514_(322, 53).m_171481_(-2.45f, 1.4f, -10.0f, 0.5f, 1.1f, 0.6f)
            .m_171514_(141, 53).m_171481_(2.35f, -2.9f, -8.0f, 1.5f, 3.9f, 2.6f)
            .m_171514_(152, 53).m_171481_(2.62f, -3.2f, -5.0f, 1.5f, 3.8f, 2.6f)
            .m_171514_(163, 53).m_171481_(2.89f, -3.5f, -2.0f, 1.5f, 3.7f, 2.6f)
            .m_171514_(174, 53).m_171481_(3.93f, -2.8f, -9.3f, 0.44f, 2.2f, 3.2f)
            .m_171514_(184, 53).m_171481_(3.87f, -2.35f, -9.0f, 0.56f, 1.25f, 2.5f)
            .m_171514_(193, 53).m_171481_(4.38f, -2.4f, -8.0f, 0.14f, 1.38f, 0.4f)
            .m_171514_(197, 53).m_171481_(3.73f, -3.15f, -9.65f, 0.84f, 0.7f, 3.85f)
            .m_171514_(209, 53).m_171481_(4.18f, -2.05f, -6.28f, 0.4f, 1.3f, 1.56f)
            .m_171514_(215, 53).m_171481_(4.14f, -1.86f, -6.07f, 0.48f, 0.92f, 1.14f)
            .m_171514_(221, 53).m_171481_(4.615f, -1.8f, -5.63f, 0.07f, 0.8f, 0.26f)
            .m_171514_(209, 53).m_171481_(4.22f, -2.27f, -4.18f, 0.4f, 1.3f, 1.56f)
            .m_171514_(215, 53).m_171481_(4.18f, -2.08f, -3.97f, 0.48f, 0.92f, 1.14f)
            .m_171514_(221, 53).m_171481_(4.655f, -2.02f, -3.53f, 0.07f, 0.8f, 0.26f)
            .m_171514_(209, 53).m_171481_(4.26f, -2.49f, -2.08f, 0.4f, 1.3f, 1.56f)
            .m_171514_(215, 53).m_171481_(4.22f, -2.3f, -1.87f, 0.48f, 0.92f, 1.14f)
            .m_171514_(221, 53).m_171481_(4.695f, -2.24f, -1.43f, 0.07f, 0.8f, 0.26f)
            .m_171514_(314, 53).m_171481_(0.65f, -4.8f, -7.0f, 1.1f, 1.1f, 1.6f)
            .m_171514_(314, 53).m_171481_(0.65f, -5.15f, -5.2f, 1.1f, 1.1f, 1.6f)
            .m_171514_(314, 53).m_171481_(0.65f, -5.5f, -3.4f, 1.1f, 1.1f, 1.6f)
            .m_171514_(314, 53).m_171481_(0.65f, -5.85f, -1.6f, 1.1f, 1.1f, 1.6f)
            .m_171514_(322, 53).m_171481_(1.95f, 1.4f, -16.0f, 0.5f, 1.1f, 0.6f)
            .m_171514_(322, 53).m_171481_(1.95f, 1.4f, -13.0f, 0.5f, 1.1f, 0.6f)
            .m_171514_(322, 53).m_171481_(1.95f, 1.4f, -10.0f, 0.5f, 1.1f, 0.6f);
    }

    /**
     * Three entries, each narrower than the one before (6.2, 4.2, 2.3 wide), placed in
     * head-relative space through jaw's pose. Each has a first float of minus half its fourth, so
     * the jaw is symmetric about zero and needs no separate right-side copy.
     */
    private static CubeListBuilder jawCubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(39, 53).m_171481_(-3.1f, -0.8f, -9.0f, 6.2f, 2.1f, 11.0f)
            .m_171514_(76, 53).m_171481_(-2.1f, -0.15f, -18.4f, 4.2f, 1.45f, 12.4f)
            .m_171514_(112, 53).m_171481_(-1.15f, 1.1f, -17.0f, 2.3f, 0.55f, 11.0f);
    }

    /**
     * Left upper lid: 0.18 thick on the first float, covering -0.36 to -0.18 from the pose, and
     * 0.655 tall ending at -0.025 on the second float. It is 1.6 long and centred on the pose
     * along the third float (-0.8 to 0.8). With the pose at -4.38, the lid covers -4.74 to -4.56
     * in head space, just outside the 209,53 entry's face at -4.58.
     */
    private static CubeListBuilder eyelidL0UpperCubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(224, 53).m_171481_(-0.36f, -0.68f, -0.8f, 0.18f, 0.655f, 1.6f);
    }

    /**
     * Identical to the upper lid except for the second float, which starts at 0.025 and reaches
     * 0.68. The upper and lower lids are therefore separated by a 0.05 band at the pose's centre.
     */
    private static CubeListBuilder eyelidL0LowerCubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(224, 53).m_171481_(-0.36f, 0.025f, -0.8f, 0.18f, 0.655f, 1.6f);
    }

    /**
     * eyelidL1UpperCubes and eyelidL2UpperCubes repeat eyelidL0UpperCubes exactly, and the L1 and
     * L2 lower builders repeat eyelidL0LowerCubes. Each eyelid part has its own method, so one
     * lid's shape can change without touching the others.
     */
    private static CubeListBuilder eyelidL1UpperCubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(224, 53).m_171481_(-0.36f, -0.68f, -0.8f, 0.18f, 0.655f, 1.6f);
    }

    private static CubeListBuilder eyelidL1LowerCubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(224, 53).m_171481_(-0.36f, 0.025f, -0.8f, 0.18f, 0.655f, 1.6f);
    }

    private static CubeListBuilder eyelidL2UpperCubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(224, 53).m_171481_(-0.36f, -0.68f, -0.8f, 0.18f, 0.655f, 1.6f);
    }

    private static CubeListBuilder eyelidL2LowerCubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(224, 53).m_171481_(-0.36f, 0.025f, -0.8f, 0.18f, 0.655f, 1.6f);
    }

    /**
     * A square cross-section 1.8 on each side, centred on the pose and starting 0.18 behind it on
     * the third float. The length 6.26678 is the distance to crown_l_1's offset plus 0.36.
     * crownR0Cubes copies these numbers, because the shape is symmetric about zero.
     */
    private static CubeListBuilder crownL0Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(230, 53).m_171481_(-0.9f, -0.9f, -0.18f, 1.8f, 1.8f, 6.26678f);
    }

    /**
     * Thinner at 1.33, with length 6.3808 = 6.0208 + 0.36, the distance from crown_l_1's offset to
     * crown_l_2's plus the overhang.
     */
    private static CubeListBuilder crownL1Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(249, 53).m_171481_(-0.665f, -0.665f, -0.18f, 1.33f, 1.33f, 6.3808f);
    }

    /**
     * The thinnest piece of the main chain, at 0.86. The cross-sections shrink 1.8, 1.33, 0.86 in
     * equal steps of 0.47.
     */
    private static CubeListBuilder crownL2Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(267, 53).m_171481_(-0.43f, -0.43f, -0.18f, 0.86f, 0.86f, 6.63694f);
    }

    /**
     * Side branch 1.0 thick, starting from the same point as crown_l_1, with length 5.60404 =
     * 5.24404 + 0.36, the distance to crown_fork_tip_l's offset plus the overhang.
     */
    private static CubeListBuilder crownForkLCubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(284, 53).m_171481_(-0.5f, -0.5f, -0.18f, 1.0f, 1.0f, 5.60404f);
    }

    /**
     * 0.55 thick and 5.03333 long. Like the other crown pieces, its first two floats are minus
     * half of its fourth and fifth, so it is centred on its pose in those two directions.
     */
    private static CubeListBuilder crownForkTipLCubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(300, 53).m_171481_(-0.275f, -0.275f, -0.18f, 0.55f, 0.55f, 5.03333f);
    }

    /**
     * The right lid is reflected from the left builder, not copied: its first float becomes 0.18 =
     * -(-0.36 + 0.18). The lid therefore sits on the positive side of its pose, just as the left
     * lid sits on the negative side of its own.
     */
    private static CubeListBuilder eyelidR0UpperCubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(224, 53).m_171481_(0.18f, -0.68f, -0.8f, 0.18f, 0.655f, 1.6f);
    }

    /**
     * Reflection of eyelidL0LowerCubes with the same 0.18 first float. The second and third floats
     * are unchanged, which keeps the 0.05 band between the upper and lower lids.
     */
    private static CubeListBuilder eyelidR0LowerCubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(224, 53).m_171481_(0.18f, 0.025f, -0.8f, 0.18f, 0.655f, 1.6f);
    }

    /**
     * The R1 and R2 builders repeat the R0 ones exactly. Changing a lid shape needs the same
     * change in all six right builders, and the reflected change in the six left ones for the
     * sides to match.
     */
    private static CubeListBuilder eyelidR1UpperCubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(224, 53).m_171481_(0.18f, -0.68f, -0.8f, 0.18f, 0.655f, 1.6f);
    }

    private static CubeListBuilder eyelidR1LowerCubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(224, 53).m_171481_(0.18f, 0.025f, -0.8f, 0.18f, 0.655f, 1.6f);
    }

    private static CubeListBuilder eyelidR2UpperCubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(224, 53).m_171481_(0.18f, -0.68f, -0.8f, 0.18f, 0.655f, 1.6f);
    }

    private static CubeListBuilder eyelidR2LowerCubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(224, 53).m_171481_(0.18f, 0.025f, -0.8f, 0.18f, 0.655f, 1.6f);
    }

    /**
     * Same numbers as crownL0Cubes; only the pose in createLayer differs. crownR1Cubes through
     * crownForkTipRCubes likewise repeat their left counterparts, so a change to a left crown
     * shape needs to be copied here for the two sides to stay alike.
     */
    private static CubeListBuilder crownR0Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(230, 53).m_171481_(-0.9f, -0.9f, -0.18f, 1.8f, 1.8f, 6.26678f);
    }

    private static CubeListBuilder crownR1Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(249, 53).m_171481_(-0.665f, -0.665f, -0.18f, 1.33f, 1.33f, 6.3808f);
    }

    private static CubeListBuilder crownR2Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(267, 53).m_171481_(-0.43f, -0.43f, -0.18f, 0.86f, 0.86f, 6.63694f);
    }

    private static CubeListBuilder crownForkRCubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(284, 53).m_171481_(-0.5f, -0.5f, -0.18f, 1.0f, 1.0f, 5.60404f);
    }

    private static CubeListBuilder crownForkTipRCubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(300, 53).m_171481_(-0.275f, -0.275f, -0.18f, 0.55f, 0.55f, 5.03333f);
    }

    /**
     * First tail segment. It has a main block 8.4 wide, a narrower and taller block 5.88 = 8.4 ×
     * 0.7 wide and 7.4 tall as in the torso recipe, a 0.35-thin keel on the positive second-float
     * side, two top plates at third floats 0 and 2.8, and one small 436,53 entry. The keel and
     * plates are 8.4 × 0.56 = 4.704 wide.
     */
    private static CubeListBuilder tail0Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(327, 53).m_171481_(-4.2f, -2.294f, -1.6f, 8.4f, 4.588f, 8.8f)
            .m_171514_(364, 53).m_171481_(-2.94f, -3.7f, -1.52f, 5.88f, 7.4f, 8.64f)
            .m_171514_(396, 53).m_171481_(-2.352f, 3.43f, -0.6f, 4.704f, 0.35f, 6.2f)
            .m_171514_(420, 53).m_171481_(-2.352f, -3.974f, 0.0f, 4.704f, 1.014f, 2.0f)
            .m_171514_(420, 53).m_171481_(-2.352f, -3.974f, 2.8f, 4.704f, 1.014f, 2.0f)
            .m_171514_(436, 53).m_171481_(-0.22f, -3.806f, 2.05f, 0.44f, 0.18f, 1.5f);
    }

    /**
     * Each later segment shrinks the main width by 0.78 (8.4, 7.62, 6.84, down to 1.38 at tail_9)
     * and keeps the 0.7 and 0.56 factors, so tail1's core is 7.62 × 0.7 = 5.334 wide and its
     * plates 7.62 × 0.56 = 4.2672. The lengths 8.8, 8.64, 6.2 and 2.0 and the starts -1.6 and
     * -1.52 stay the same in every segment.
     */
    private static CubeListBuilder tail1Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(442, 53).m_171481_(-3.81f, -2.0832f, -1.6f, 7.62f, 4.1664f, 8.8f)
            .m_171514_(477, 53).m_171481_(-2.667f, -3.36f, -1.52f, 5.334f, 6.72f, 8.64f)
            .m_171514_(1, 72).m_171481_(-2.1336f, 3.09f, -0.6f, 4.2672f, 0.35f, 6.2f)
            .m_171514_(24, 72).m_171481_(-2.1336f, -3.6272f, 0.0f, 4.2672f, 0.9392f, 2.0f)
            .m_171514_(24, 72).m_171481_(-2.1336f, -3.6272f, 2.8f, 4.2672f, 0.9392f, 2.0f)
            .m_171514_(436, 53).m_171481_(-0.22f, -3.4728f, 2.05f, 0.44f, 0.18f, 1.5f);
    }

    /**
     * The main block's second float is minus half its fifth, so the block stays centred as it
     * shrinks: -3.7448 / 2 = -1.8724. Its height drops by 0.4216 per segment: 4.588, 4.1664,
     * 3.7448.
     */
    private static CubeListBuilder tail2Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(39, 72).m_171481_(-3.42f, -1.8724f, -1.6f, 6.84f, 3.7448f, 8.8f)
            .m_171514_(73, 72).m_171481_(-2.394f, -3.02f, -1.52f, 4.788f, 6.04f, 8.64f)
            .m_171514_(102, 72).m_171481_(-1.9152f, 2.75f, -0.6f, 3.8304f, 0.35f, 6.2f)
            .m_171514_(125, 72).m_171481_(-1.9152f, -3.2804f, 0.0f, 3.8304f, 0.8644f, 2.0f)
            .m_171514_(125, 72).m_171481_(-1.9152f, -3.2804f, 2.8f, 3.8304f, 0.8644f, 2.0f)
            .m_171514_(436, 53).m_171481_(-0.22f, -3.1396f, 2.05f, 0.44f, 0.18f, 1.5f);
    }

    /**
     * The keel's second float drops by 0.34 per segment (3.43, 3.09, 2.75, 2.41), while its 0.35
     * thickness, 6.2 length and -0.6 start stay fixed.
     */
    private static CubeListBuilder tail3Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(139, 72).m_171481_(-3.03f, -1.6616f, -1.6f, 6.06f, 3.3232f, 8.8f)
            .m_171514_(171, 72).m_171481_(-2.121f, -2.68f, -1.52f, 4.242f, 5.36f, 8.64f)
            .m_171514_(199, 72).m_171481_(-1.6968f, 2.41f, -0.6f, 3.3936f, 0.35f, 6.2f)
            .m_171514_(221, 72).m_171481_(-1.6968f, -2.9336f, 0.0f, 3.3936f, 0.7896f, 2.0f)
            .m_171514_(221, 72).m_171481_(-1.6968f, -2.9336f, 2.8f, 3.3936f, 0.7896f, 2.0f)
            .m_171514_(436, 53).m_171481_(-0.22f, -2.8064f, 2.05f, 0.44f, 0.18f, 1.5f);
    }

    /**
     * The top plates thin by 0.0748 per segment (1.014, 0.9392, 0.8644, 0.7896, 0.7148), and their
     * second float rises by 0.3468 per segment (-3.974, -3.6272, -3.2804, -2.9336, -2.5868),
     * following the shrinking core.
     */
    private static CubeListBuilder tail4Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(234, 72).m_171481_(-2.64f, -1.4508f, -1.6f, 5.28f, 2.9016f, 8.8f)
            .m_171514_(265, 72).m_171481_(-1.848f, -2.34f, -1.52f, 3.696f, 4.68f, 8.64f)
            .m_171514_(292, 72).m_171481_(-1.4784f, 2.07f, -0.6f, 2.9568f, 0.35f, 6.2f)
            .m_171514_(313, 72).m_171481_(-1.4784f, -2.5868f, 0.0f, 2.9568f, 0.7148f, 2.0f)
            .m_171514_(313, 72).m_171481_(-1.4784f, -2.5868f, 2.8f, 2.9568f, 0.7148f, 2.0f)
            .m_171514_(436, 53).m_171481_(-0.22f, -2.4732f, 2.05f, 0.44f, 0.18f, 1.5f);
    }

    /**
     * The 436,53 entry keeps its 0.44 by 0.18 by 1.5 size in every segment from tail0 to tail6.
     * Only its second float moves, by 0.3332 per segment: -3.806, -3.4728, -3.1396, and so on to
     * -1.8068 in tail6.
     */
    private static CubeListBuilder tail5Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(325, 72).m_171481_(-2.25f, -1.24f, -1.6f, 4.5f, 2.48f, 8.8f)
            .m_171514_(354, 72).m_171481_(-1.575f, -2.0f, -1.52f, 3.15f, 4.0f, 8.64f)
            .m_171514_(380, 72).m_171481_(-1.26f, 1.73f, -0.6f, 2.52f, 0.35f, 6.2f)
            .m_171514_(400, 72).m_171481_(-1.26f, -2.24f, 0.0f, 2.52f, 0.64f, 2.0f)
            .m_171514_(400, 72).m_171481_(-1.26f, -2.24f, 2.8f, 2.52f, 0.64f, 2.0f)
            .m_171514_(436, 53).m_171481_(-0.22f, -2.14f, 2.05f, 0.44f, 0.18f, 1.5f);
    }

    /**
     * This is the last segment with the 436,53 entry. tail7Cubes to tail9Cubes list only the other
     * five entries.
     */
    private static CubeListBuilder tail6Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(412, 72).m_171481_(-1.86f, -1.0292f, -1.6f, 3.72f, 2.0584f, 8.8f)
            .m_171514_(440, 72).m_171481_(-1.302f, -1.66f, -1.52f, 2.604f, 3.32f, 8.64f)
            .m_171514_(465, 72).m_171481_(-1.0416f, 1.39f, -0.6f, 2.0832f, 0.35f, 6.2f)
            .m_171514_(484, 72).m_171481_(-1.0416f, -1.8932f, 0.0f, 2.0832f, 0.5652f, 2.0f)
            .m_171514_(484, 72).m_171481_(-1.0416f, -1.8932f, 2.8f, 2.0832f, 0.5652f, 2.0f)
            .m_171514_(436, 53).m_171481_(-0.22f, -1.8068f, 2.05f, 0.44f, 0.18f, 1.5f);
    }

    /**
     * From tail7 on, the main width is 2.94 and below, and the same recipe applies without the
     * 436,53 entry. The integer pairs move to the row whose second value is 89.
     */
    private static CubeListBuilder tail7Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(1, 89).m_171481_(-1.47f, -0.8184f, -1.6f, 2.94f, 1.6368f, 8.8f)
            .m_171514_(27, 89).m_171481_(-1.029f, -1.32f, -1.52f, 2.058f, 2.64f, 8.64f)
            .m_171514_(51, 89).m_171481_(-0.8232f, 1.05f, -0.6f, 1.6464f, 0.35f, 6.2f)
            .m_171514_(69, 89).m_171481_(-0.8232f, -1.5464f, 0.0f, 1.6464f, 0.4904f, 2.0f)
            .m_171514_(69, 89).m_171481_(-0.8232f, -1.5464f, 2.8f, 1.6464f, 0.4904f, 2.0f);
    }

    private static CubeListBuilder tail8Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(79, 89).m_171481_(-1.08f, -0.6076f, -1.6f, 2.16f, 1.2152f, 8.8f)
            .m_171514_(103, 89).m_171481_(-0.756f, -0.98f, -1.52f, 1.512f, 1.96f, 8.64f)
            .m_171514_(126, 89).m_171481_(-0.6048f, 0.71f, -0.6f, 1.2096f, 0.35f, 6.2f)
            .m_171514_(143, 89).m_171481_(-0.6048f, -1.1996f, 0.0f, 1.2096f, 0.4156f, 2.0f)
            .m_171514_(143, 89).m_171481_(-0.6048f, -1.1996f, 2.8f, 1.2096f, 0.4156f, 2.0f);
    }

    /**
     * The smallest segment, with main width 1.38 = 8.4 - 9 × 0.78. tail_fan is attached 5 along
     * its third float, inside this segment's reach of -1.6 + 8.8 = 7.2.
     */
    private static CubeListBuilder tail9Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(152, 89).m_171481_(-0.69f, -0.3968f, -1.6f, 1.38f, 0.7936f, 8.8f)
            .m_171514_(175, 89).m_171481_(-0.483f, -0.64f, -1.52f, 0.966f, 1.28f, 8.64f)
            .m_171514_(197, 89).m_171481_(-0.3864f, 0.37f, -0.6f, 0.7728f, 0.35f, 6.2f)
            .m_171514_(213, 89).m_171481_(-0.3864f, -0.8528f, 0.0f, 0.7728f, 0.3408f, 2.0f)
            .m_171514_(213, 89).m_171481_(-0.3864f, -0.8528f, 2.8f, 0.7728f, 0.3408f, 2.0f);
    }

    /**
     * Returns a builder with no entries, so tail_fan adds no cubes and serves only as the parent
     * that places the blades.
     */
    private static CubeListBuilder tailFanCubes() {
        return CubeListBuilder.m_171558_();
    }

    /**
     * Each blade is four entries that step forward by their length minus 0.2 (2.45 - 0.2 = 2.25,
     * giving starts -0.5, 1.75, 4.0, 6.25), so neighbouring entries overlap by 0.2. The widths
     * narrow by 0.23 of the first width each time (1.8, 1.386, 0.972, 0.558), and the second float
     * rises by 0.04 per entry.
     */
    private static CubeListBuilder tailBlade0Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(221, 89).m_171481_(-0.9f, -0.55f, -0.5f, 1.8f, 0.8f, 2.45f)
            .m_171514_(232, 89).m_171481_(-0.693f, -0.51f, 1.75f, 1.386f, 0.8f, 2.45f)
            .m_171514_(242, 89).m_171481_(-0.486f, -0.47f, 4.0f, 0.972f, 0.8f, 2.45f)
            .m_171514_(251, 89).m_171481_(-0.279f, -0.43f, 6.25f, 0.558f, 0.8f, 2.45f);
    }

    /**
     * The same recipe one size up: length 2.95, step 2.75, width 2.0 narrowing by 0.46.
     * tailBlade3Cubes is an exact copy of this builder.
     */
    private static CubeListBuilder tailBlade1Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(260, 89).m_171481_(-1.0f, -0.55f, -0.5f, 2.0f, 0.8f, 2.95f)
            .m_171514_(272, 89).m_171481_(-0.77f, -0.51f, 2.25f, 1.54f, 0.8f, 2.95f)
            .m_171514_(283, 89).m_171481_(-0.54f, -0.47f, 5.0f, 1.08f, 0.8f, 2.95f)
            .m_171514_(294, 89).m_171481_(-0.31f, -0.43f, 7.75f, 0.62f, 0.8f, 2.95f);
    }

    /**
     * The centre blade and the largest: length 3.45, step 3.25, width 2.2 narrowing by 0.506. Its
     * tip reaches 9.25 + 3.45 = 12.7, against 10.7 for blades 1 and 3 and 8.7 for blades 0 and 4.
     */
    private static CubeListBuilder tailBlade2Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(304, 89).m_171481_(-1.1f, -0.55f, -0.5f, 2.2f, 0.8f, 3.45f)
            .m_171514_(318, 89).m_171481_(-0.847f, -0.51f, 2.75f, 1.694f, 0.8f, 3.45f)
            .m_171514_(331, 89).m_171481_(-0.594f, -0.47f, 6.0f, 1.188f, 0.8f, 3.45f)
            .m_171514_(343, 89).m_171481_(-0.341f, -0.43f, 9.25f, 0.682f, 0.8f, 3.45f);
    }

    /**
     * An exact copy of tailBlade1Cubes for the blade at the opposite fifth float. The two have to
     * stay identical for the fan to stay symmetric.
     */
    private static CubeListBuilder tailBlade3Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(260, 89).m_171481_(-1.0f, -0.55f, -0.5f, 2.0f, 0.8f, 2.95f)
            .m_171514_(272, 89).m_171481_(-0.77f, -0.51f, 2.25f, 1.54f, 0.8f, 2.95f)
            .m_171514_(283, 89).m_171481_(-0.54f, -0.47f, 5.0f, 1.08f, 0.8f, 2.95f)
            .m_171514_(294, 89).m_171481_(-0.31f, -0.43f, 7.75f, 0.62f, 0.8f, 2.95f);
    }

    /**
     * An exact copy of tailBlade0Cubes, for the outermost blade on the positive fifth-float side.
     */
    private static CubeListBuilder tailBlade4Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(221, 89).m_171481_(-0.9f, -0.55f, -0.5f, 1.8f, 0.8f, 2.45f)
            .m_171514_(232, 89).m_171481_(-0.693f, -0.51f, 1.75f, 1.386f, 0.8f, 2.45f)
            .m_171514_(242, 89).m_171481_(-0.486f, -0.47f, 4.0f, 0.972f, 0.8f, 2.45f)
            .m_171514_(251, 89).m_171481_(-0.279f, -0.43f, 6.25f, 0.558f, 0.8f, 2.45f);
    }

    /**
     * The membrane is 25 strips, each 2.01 wide, stepping -1.96 on the first float from -1.985 to
     * -49.025, so neighbouring strips overlap by 0.05. Each strip has its own third and sixth
     * floats, which set the outline's front and back edges. After each strip comes a connector
     * 2.012 wide and 1.18 long, whose third float is the strip's end minus 1.1: -0.49 + 2.12333 -
     * 1.1 = 0.53333.
     */
    private static CubeListBuilder wingL0Cubes() {
        // Connectors use either the 365,89 or the 416,89 integer pair without changing size. The
        // last three entries, all 477,125 at 1.7 by 1.0 by 2.2, step -1.5 on the first float and
        // -1 on the third (-1.85, -3.35, -4.85 and -2.1, -3.1, -4.1). Those three entries keep
        // this same size in all six wing builders.
        return CubeListBuilder.m_171558_()
            .m_171514_(354, 89).m_171481_(-1.985f, -0.12f, -0.49f, 2.01f, 0.48f, 2.12333f)
            .m_171514_(365, 89).m_171481_(-1.986f, -0.15f, 0.53333f, 2.012f, 0.54f, 1.18f)
            .m_171514_(374, 89).m_171481_(-3.945f, -0.12f, -1.47f, 2.01f, 0.48f, 6.37f)
            .m_171514_(365, 89).m_171481_(-3.946f, -0.15f, 3.8f, 2.012f, 0.54f, 1.18f)
            .m_171514_(393, 89).m_171481_(-5.905f, -0.12f, -2.45f, 2.01f, 0.48f, 8.21f)
            .m_171514_(416, 89).m_171481_(-5.906f, -0.15f, 4.66f, 2.012f, 0.54f, 1.18f)
            .m_171514_(425, 89).m_171481_(-7.865f, -0.12f, -3.43f, 2.01f, 0.48f, 9.974f)
            .m_171514_(416, 89).m_171481_(-7.866f, -0.15f, 5.444f, 2.012f, 0.54f, 1.18f)
            .m_171514_(451, 89).m_171481_(-9.825f, -0.12f, -4.41f, 2.01f, 0.48f, 11.738f)
            .m_171514_(416, 89).m_171481_(-9.826f, -0.15f, 6.228f, 2.012f, 0.54f, 1.18f)
            .m_171514_(1, 104).m_171481_(-11.785f, -0.12f, -5.30333f, 2.01f, 0.48f, 13.41533f)
            .m_171514_(365, 89).m_171481_(-11.786f, -0.15f, 7.012f, 2.012f, 0.54f, 1.18f)
            .m_171514_(34, 104).m_171481_(-13.745f, -0.12f, -6.06556f, 2.01f, 0.48f, 14.96156f)
            .m_171514_(365, 89).m_171481_(-13.746f, -0.15f, 7.796f, 2.012f, 0.54f, 1.18f)
            .m_171514_(70, 104).m_171481_(-15.705f, -0.12f, -6.82778f, 2.01f, 0.48f, 14.61349f)
            .m_171514_(416, 89).m_171481_(-15.706f, -0.15f, 6.68571f, 2.012f, 0.54f, 1.18f)
            .m_171514_(106, 104).m_171481_(-17.665f, -0.12f, -7.59f, 2.01f, 0.48f, 13.97571f)
            .m_171514_(416, 89).m_171481_(-17.666f, -0.15f, 5.28571f, 2.012f, 0.54f, 1.18f)
            .m_171514_(140, 104).m_171481_(-19.625f, -0.12f, -8.35222f, 2.01f, 0.48f, 13.33794f)
            .m_171514_(416, 89).m_171481_(-19.626f, -0.15f, 3.88571f, 2.012f, 0.54f, 1.18f)
            .m_171514_(173, 104).m_171481_(-21.585f, -0.12f, -9.11444f, 2.01f, 0.48f, 13.24333f)
            .m_171514_(365, 89).m_171481_(-21.586f, -0.15f, 3.02889f, 2.012f, 0.54f, 1.18f)
            .m_171514_(206, 104).m_171481_(-23.545f, -0.12f, -9.87667f, 2.01f, 0.48f, 14.44111f)
            .m_171514_(365, 89).m_171481_(-23.546f, -0.15f, 3.46444f, 2.012f, 0.54f, 1.18f)
            .m_171514_(241, 104).m_171481_(-25.505f, -0.12f, -10.63889f, 2.01f, 0.48f, 15.63889f)
            .m_171514_(416, 89).m_171481_(-25.506f, -0.15f, 3.9f, 2.012f, 0.54f, 1.18f)
            .m_171514_(279, 104).m_171481_(-27.465f, -0.12f, -11.40111f, 2.01f, 0.48f, 16.83667f)
            .m_171514_(416, 89).m_171481_(-27.466f, -0.15f, 4.33556f, 2.012f, 0.54f, 1.18f)
            .m_171514_(319, 104).m_171481_(-29.425f, -0.12f, -12.14f, 2.01f, 0.48f, 18.01111f)
            .m_171514_(416, 89).m_171481_(-29.426f, -0.15f, 4.77111f, 2.012f, 0.54f, 1.18f)
            .m_171514_(362, 104).m_171481_(-31.385f, -0.12f, -12.79333f, 2.01f, 0.48f, 16.86133f)
            .m_171514_(365, 89).m_171481_(-31.386f, -0.15f, 2.968f, 2.012f, 0.54f, 1.18f)
            .m_171514_(402, 104).m_171481_(-33.345f, -0.12f, -13.44667f, 2.01f, 0.48f, 14.77067f)
            .m_171514_(365, 89).m_171481_(-33.346f, -0.15f, 0.224f, 2.012f, 0.54f, 1.18f)
            .m_171514_(438, 104).m_171481_(-35.305f, -0.12f, -14.1f, 2.01f, 0.48f, 13.1375f)
            .m_171514_(416, 89).m_171481_(-35.306f, -0.15f, -2.0625f, 2.012f, 0.54f, 1.18f)
            .m_171514_(471, 104).m_171481_(-37.265f, -0.12f, -14.75333f, 2.01f, 0.48f, 14.03583f)
            .m_171514_(416, 89).m_171481_(-37.266f, -0.15f, -1.8175f, 2.012f, 0.54f, 1.18f)
            .m_171514_(1, 125).m_171481_(-39.225f, -0.12f, -15.40667f, 2.01f, 0.48f, 14.93417f)
            .m_171514_(416, 89).m_171481_(-39.226f, -0.15f, -1.5725f, 2.012f, 0.54f, 1.18f)
            .m_171514_(37, 125).m_171481_(-41.185f, -0.12f, -16.06f, 2.01f, 0.48f, 15.8325f)
            .m_171514_(365, 89).m_171481_(-41.186f, -0.15f, -1.3275f, 2.012f, 0.54f, 1.18f)
            .m_171514_(75, 125).m_171481_(-43.145f, -0.12f, -16.71333f, 2.01f, 0.48f, 16.43333f)
            .m_171514_(365, 89).m_171481_(-43.146f, -0.15f, -1.38f, 2.012f, 0.54f, 1.18f)
            .m_171514_(114, 125).m_171481_(-45.105f, -0.12f, -17.36667f, 2.01f, 0.48f, 13.16667f)
            .m_171514_(416, 89).m_171481_(-45.106f, -0.15f, -5.3f, 2.012f, 0.54f, 1.18f)
            .m_171514_(147, 125).m_171481_(-47.065f, -0.12f, -18.02f, 2.01f, 0.48f, 9.8f)
            .m_171514_(416, 89).m_171481_(-47.066f, -0.15f, -9.32f, 2.012f, 0.54f, 1.18f)
            .m_171514_(173, 125).m_171481_(-49.025f, -0.12f, -18.67333f, 2.01f, 0.48f, 3.26667f)
            .m_171514_(416, 89).m_171481_(-49.026f, -0.15f, -16.50667f, 2.012f, 0.54f, 1.18f)
            .m_171514_(477, 125).m_171481_(-1.85f, -1.3f, -2.1f, 1.7f, 1.0f, 2.2f)
            .m_171514_(477, 125).m_171481_(-3.35f, -1.3f, -3.1f, 1.7f, 1.0f, 2.2f)
            .m_171514_(477, 125).m_171481_(-4.85f, -1.3f, -4.1f, 1.7f, 1.0f, 2.2f);
    }

    /**
     * A leading piece 1.15 thick, centred on its pose, covering -0.18 to 11.36034 on the third
     * float. The 11.54034 length follows from the next leading offset, as worked out in
     * createLayer. wingLeadingR0_0Cubes uses the same numbers.
     */
    private static CubeListBuilder wingLeadingL0_0Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(186, 125).m_171481_(-0.575f, -0.575f, -0.18f, 1.15f, 1.15f, 11.54034f);
    }

    /**
     * 0.92 thick and 19.67321 long. Thickness tapers 1.15, 0.92, 0.69 along the edge in steps of
     * 0.23.
     */
    private static CubeListBuilder wingLeadingL0_1Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(214, 125).m_171481_(-0.46f, -0.46f, -0.18f, 0.92f, 0.92f, 19.67321f);
    }

    private static CubeListBuilder wingLeadingL0_2Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(258, 125).m_171481_(-0.345f, -0.345f, -0.18f, 0.69f, 0.69f, 22.49594f);
    }

    /**
     * The fingers share one thickness, 0.62, and differ only in length: 32.60903 here, then
     * 21.83091 and 13.70166. All three start at the shared finger offset, so these lengths alone
     * set how far each finger reaches.
     */
    private static CubeListBuilder wingFingerL0_0Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(307, 125).m_171481_(-0.31f, -0.31f, -0.18f, 0.62f, 0.62f, 32.60903f);
    }

    private static CubeListBuilder wingFingerL0_1Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(376, 125).m_171481_(-0.31f, -0.31f, -0.18f, 0.62f, 0.62f, 21.83091f);
    }

    private static CubeListBuilder wingFingerL0_2Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(423, 125).m_171481_(-0.31f, -0.31f, -0.18f, 0.62f, 0.62f, 13.70166f);
    }

    /**
     * Three pieces stepping 1.4 along the third float with length 1.5, so each overlaps the next
     * by 0.1, and narrowing by 0.36 (1.4, 1.04, 0.68). The other two left floating builders and
     * the three right floating builders at this scale repeat these numbers exactly.
     */
    private static CubeListBuilder floatingL0_0Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(454, 125).m_171481_(-0.7f, -0.25f, 0.0f, 1.4f, 0.5f, 1.5f)
            .m_171514_(462, 125).m_171481_(-0.52f, -0.25f, 1.4f, 1.04f, 0.5f, 1.5f)
            .m_171514_(470, 125).m_171481_(-0.34f, -0.25f, 2.8f, 0.68f, 0.5f, 1.5f);
    }

    private static CubeListBuilder floatingL0_1Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(454, 125).m_171481_(-0.7f, -0.25f, 0.0f, 1.4f, 0.5f, 1.5f)
            .m_171514_(462, 125).m_171481_(-0.52f, -0.25f, 1.4f, 1.04f, 0.5f, 1.5f)
            .m_171514_(470, 125).m_171481_(-0.34f, -0.25f, 2.8f, 0.68f, 0.5f, 1.5f);
    }

    private static CubeListBuilder floatingL0_2Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(454, 125).m_171481_(-0.7f, -0.25f, 0.0f, 1.4f, 0.5f, 1.5f)
            .m_171514_(462, 125).m_171481_(-0.52f, -0.25f, 1.4f, 1.04f, 0.5f, 1.5f)
            .m_171514_(470, 125).m_171481_(-0.34f, -0.25f, 2.8f, 0.68f, 0.5f, 1.5f);
    }

    /**
     * The same membrane as wingL0Cubes at 0.73 scale. The step is 1.96 × 0.73 = 1.4308, and the
     * width is 1.4308 + 0.05 = 1.4808, which keeps the 0.05 overlap unscaled. Connectors are 1.18
     * × 0.73 = 0.8614 long and start 1.1 × 0.73 = 0.803 before each strip's end: -0.3577 + 1.55003
     * - 0.803 = 0.38933.
     */
    private static CubeListBuilder wingL1Cubes() {
        // The 477,125 entries keep their full size and only their spacing is scaled, with steps of
        // 1.095 = 1.5 × 0.73 on the first float and 0.73 on the third.
        return CubeListBuilder.m_171558_()
            .m_171514_(487, 125).m_171481_(-1.4558f, -0.12f, -0.3577f, 1.4808f, 0.48f, 1.55003f)
            .m_171514_(496, 125).m_171481_(-1.4568f, -0.15f, 0.38933f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(1, 161).m_171481_(-2.8866f, -0.12f, -1.0731f, 1.4808f, 0.48f, 4.6501f)
            .m_171514_(496, 125).m_171481_(-2.8876f, -0.15f, 2.774f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(16, 161).m_171481_(-4.3174f, -0.12f, -1.7885f, 1.4808f, 0.48f, 5.9933f)
            .m_171514_(33, 161).m_171481_(-4.3184f, -0.15f, 3.4018f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(40, 161).m_171481_(-5.7482f, -0.12f, -2.5039f, 1.4808f, 0.48f, 7.28102f)
            .m_171514_(33, 161).m_171481_(-5.7492f, -0.15f, 3.97412f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(60, 161).m_171481_(-7.179f, -0.12f, -3.2193f, 1.4808f, 0.48f, 8.56874f)
            .m_171514_(33, 161).m_171481_(-7.18f, -0.15f, 4.54644f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(83, 161).m_171481_(-8.6098f, -0.12f, -3.87143f, 1.4808f, 0.48f, 9.79319f)
            .m_171514_(496, 125).m_171481_(-8.6108f, -0.15f, 5.11876f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(108, 161).m_171481_(-10.0406f, -0.12f, -4.42786f, 1.4808f, 0.48f, 10.92194f)
            .m_171514_(496, 125).m_171481_(-10.0416f, -0.15f, 5.69108f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(135, 161).m_171481_(-11.4714f, -0.12f, -4.98428f, 1.4808f, 0.48f, 10.66785f)
            .m_171514_(33, 161).m_171481_(-11.4724f, -0.15f, 4.88057f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(162, 161).m_171481_(-12.9022f, -0.12f, -5.5407f, 1.4808f, 0.48f, 10.20227f)
            .m_171514_(33, 161).m_171481_(-12.9032f, -0.15f, 3.85857f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(188, 161).m_171481_(-14.333f, -0.12f, -6.09712f, 1.4808f, 0.48f, 9.73669f)
            .m_171514_(33, 161).m_171481_(-14.334f, -0.15f, 2.83657f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(213, 161).m_171481_(-15.7638f, -0.12f, -6.65354f, 1.4808f, 0.48f, 9.66763f)
            .m_171514_(496, 125).m_171481_(-15.7648f, -0.15f, 2.21109f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(238, 161).m_171481_(-17.1946f, -0.12f, -7.20997f, 1.4808f, 0.48f, 10.54201f)
            .m_171514_(496, 125).m_171481_(-17.1956f, -0.15f, 2.52904f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(265, 161).m_171481_(-18.6254f, -0.12f, -7.76639f, 1.4808f, 0.48f, 11.41639f)
            .m_171514_(33, 161).m_171481_(-18.6264f, -0.15f, 2.847f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(293, 161).m_171481_(-20.0562f, -0.12f, -8.32281f, 1.4808f, 0.48f, 12.29077f)
            .m_171514_(33, 161).m_171481_(-20.0572f, -0.15f, 3.16496f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(323, 161).m_171481_(-21.487f, -0.12f, -8.8622f, 1.4808f, 0.48f, 13.14811f)
            .m_171514_(33, 161).m_171481_(-21.488f, -0.15f, 3.48291f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(355, 161).m_171481_(-22.9178f, -0.12f, -9.33913f, 1.4808f, 0.48f, 12.30877f)
            .m_171514_(496, 125).m_171481_(-22.9188f, -0.15f, 2.16664f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(385, 161).m_171481_(-24.3486f, -0.12f, -9.81607f, 1.4808f, 0.48f, 10.78259f)
            .m_171514_(496, 125).m_171481_(-24.3496f, -0.15f, 0.16352f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(412, 161).m_171481_(-25.7794f, -0.12f, -10.293f, 1.4808f, 0.48f, 9.59037f)
            .m_171514_(33, 161).m_171481_(-25.7804f, -0.15f, -1.50563f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(437, 161).m_171481_(-27.2102f, -0.12f, -10.76993f, 1.4808f, 0.48f, 10.24616f)
            .m_171514_(33, 161).m_171481_(-27.2112f, -0.15f, -1.32677f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(463, 161).m_171481_(-28.641f, -0.12f, -11.24687f, 1.4808f, 0.48f, 10.90194f)
            .m_171514_(33, 161).m_171481_(-28.642f, -0.15f, -1.14793f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(1, 177).m_171481_(-30.0718f, -0.12f, -11.7238f, 1.4808f, 0.48f, 11.55772f)
            .m_171514_(496, 125).m_171481_(-30.0728f, -0.15f, -0.96908f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(30, 177).m_171481_(-31.5026f, -0.12f, -12.20073f, 1.4808f, 0.48f, 11.99633f)
            .m_171514_(496, 125).m_171481_(-31.5036f, -0.15f, -1.0074f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(59, 177).m_171481_(-32.9334f, -0.12f, -12.67767f, 1.4808f, 0.48f, 9.61167f)
            .m_171514_(33, 161).m_171481_(-32.9344f, -0.15f, -3.869f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(84, 177).m_171481_(-34.3642f, -0.12f, -13.1546f, 1.4808f, 0.48f, 7.154f)
            .m_171514_(33, 161).m_171481_(-34.3652f, -0.15f, -6.8036f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(104, 177).m_171481_(-35.795f, -0.12f, -13.63153f, 1.4808f, 0.48f, 2.38467f)
            .m_171514_(33, 161).m_171481_(-35.796f, -0.15f, -12.04987f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(477, 125).m_171481_(-1.58f, -1.3f, -1.83f, 1.7f, 1.0f, 2.2f)
            .m_171514_(477, 125).m_171481_(-2.675f, -1.3f, -2.56f, 1.7f, 1.0f, 2.2f)
            .m_171514_(477, 125).m_171481_(-3.77f, -1.3f, -3.29f, 1.7f, 1.0f, 2.2f);
    }

    /**
     * 0.8395 = 1.15 × 0.73 thick and 0.73 × 11.18034 + 0.36 = 8.52165 long. The 0.18 overhang at
     * each end stays full size on every wing.
     */
    private static CubeListBuilder wingLeadingL1_0Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(114, 177).m_171481_(-0.41975f, -0.41975f, -0.18f, 0.8395f, 0.8395f, 8.52165f);
    }

    /**
     * Length 14.45864 = 0.73 × 19.31321 + 0.36, covering the scaled link from leading_l_1_1 to
     * leading_l_1_2 at -20.44, -8.76.
     */
    private static CubeListBuilder wingLeadingL1_1Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(135, 177).m_171481_(-0.3358f, -0.3358f, -0.18f, 0.6716f, 0.6716f, 14.45864f);
    }

    private static CubeListBuilder wingLeadingL1_2Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(168, 177).m_171481_(-0.25185f, -0.25185f, -0.18f, 0.5037f, 0.5037f, 16.51924f);
    }

    /**
     * Finger thickness is 0.4526 = 0.62 × 0.73. The lengths follow the leading rule, scaling only
     * the part without the overhang: 0.73 × (32.60903 - 0.36) + 0.36 = 23.90179.
     */
    private static CubeListBuilder wingFingerL1_0Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(205, 177).m_171481_(-0.2263f, -0.2263f, -0.18f, 0.4526f, 0.4526f, 23.90179f);
    }

    private static CubeListBuilder wingFingerL1_1Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(256, 177).m_171481_(-0.2263f, -0.2263f, -0.18f, 0.4526f, 0.4526f, 16.03376f);
    }

    private static CubeListBuilder wingFingerL1_2Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(291, 177).m_171481_(-0.2263f, -0.2263f, -0.18f, 0.4526f, 0.4526f, 10.09941f);
    }

    /**
     * Floating pieces at 0.73 scale: width and step are 1.4 × 0.73 = 1.022, but the length is
     * 1.122 = 1.022 + 0.1, again keeping the 0.1 overlap unscaled. The second float and the 0.5
     * thickness stay as on wing_l_0.
     */
    private static CubeListBuilder floatingL1_0Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(315, 177).m_171481_(-0.511f, -0.25f, 0.0f, 1.022f, 0.5f, 1.122f)
            .m_171514_(322, 177).m_171481_(-0.3796f, -0.25f, 1.022f, 0.7592f, 0.5f, 1.122f)
            .m_171514_(328, 177).m_171481_(-0.2482f, -0.25f, 2.044f, 0.4964f, 0.5f, 1.122f);
    }

    private static CubeListBuilder floatingL1_1Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(315, 177).m_171481_(-0.511f, -0.25f, 0.0f, 1.022f, 0.5f, 1.122f)
            .m_171514_(322, 177).m_171481_(-0.3796f, -0.25f, 1.022f, 0.7592f, 0.5f, 1.122f)
            .m_171514_(328, 177).m_171481_(-0.2482f, -0.25f, 2.044f, 0.4964f, 0.5f, 1.122f);
    }

    private static CubeListBuilder floatingL1_2Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(315, 177).m_171481_(-0.511f, -0.25f, 0.0f, 1.022f, 0.5f, 1.122f)
            .m_171514_(322, 177).m_171481_(-0.3796f, -0.25f, 1.022f, 0.7592f, 0.5f, 1.122f)
            .m_171514_(328, 177).m_171481_(-0.2482f, -0.25f, 2.044f, 0.4964f, 0.5f, 1.122f);
    }

    /**
     * Half-scale membrane: step 0.98 = 1.96 × 0.5 and width 1.03 = 0.98 + 0.05. Connectors are
     * 0.59 long and start 0.55 before each strip's end: -0.245 + 1.06167 - 0.55 = 0.26667. The
     * 477,125 entries step 0.75 and 0.5.
     */
    private static CubeListBuilder wingL2Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(334, 177).m_171481_(-1.005f, -0.12f, -0.245f, 1.03f, 0.48f, 1.06167f)
            .m_171514_(341, 177).m_171481_(-1.006f, -0.15f, 0.26667f, 1.032f, 0.54f, 0.59f)
            .m_171514_(347, 177).m_171481_(-1.985f, -0.12f, -0.735f, 1.03f, 0.48f, 3.185f)
            .m_171514_(341, 177).m_171481_(-1.986f, -0.15f, 1.9f, 1.032f, 0.54f, 0.59f)
            .m_171514_(358, 177).m_171481_(-2.965f, -0.12f, -1.225f, 1.03f, 0.48f, 4.105f)
            .m_171514_(371, 177).m_171481_(-2.966f, -0.15f, 2.33f, 1.032f, 0.54f, 0.59f)
            .m_171514_(377, 177).m_171481_(-3.945f, -0.12f, -1.715f, 1.03f, 0.48f, 4.987f)
            .m_171514_(371, 177).m_171481_(-3.946f, -0.15f, 2.722f, 1.032f, 0.54f, 0.59f)
            .m_171514_(392, 177).m_171481_(-4.925f, -0.12f, -2.205f, 1.03f, 0.48f, 5.869f)
            .m_171514_(371, 177).m_171481_(-4.926f, -0.15f, 3.114f, 1.032f, 0.54f, 0.59f)
            .m_171514_(408, 177).m_171481_(-5.905f, -0.12f, -2.65167f, 1.03f, 0.48f, 6.70767f)
            .m_171514_(341, 177).m_171481_(-5.906f, -0.15f, 3.506f, 1.032f, 0.54f, 0.59f)
            .m_171514_(426, 177).m_171481_(-6.885f, -0.12f, -3.03278f, 1.03f, 0.48f, 7.48078f)
            .m_171514_(341, 177).m_171481_(-6.886f, -0.15f, 3.898f, 1.032f, 0.54f, 0.59f)
            .m_171514_(446, 177).m_171481_(-7.865f, -0.12f, -3.41389f, 1.03f, 0.48f, 7.30675f)
            .m_171514_(371, 177).m_171481_(-7.866f, -0.15f, 3.34286f, 1.032f, 0.54f, 0.59f)
            .m_171514_(465, 177).m_171481_(-8.845f, -0.12f, -3.795f, 1.03f, 0.48f, 6.98786f)
            .m_171514_(371, 177).m_171481_(-8.846f, -0.15f, 2.64286f, 1.032f, 0.54f, 0.59f)
            .m_171514_(484, 177).m_171481_(-9.825f, -0.12f, -4.17611f, 1.03f, 0.48f, 6.66897f)
            .m_171514_(371, 177).m_171481_(-9.826f, -0.15f, 1.94286f, 1.032f, 0.54f, 0.59f)
            .m_171514_(1, 204).m_171481_(-10.805f, -0.12f, -4.55722f, 1.03f, 0.48f, 6.62167f)
            .m_171514_(341, 177).m_171481_(-10.806f, -0.15f, 1.51444f, 1.032f, 0.54f, 0.59f)
            .m_171514_(19, 204).m_171481_(-11.785f, -0.12f, -4.93833f, 1.03f, 0.48f, 7.22056f)
            .m_171514_(341, 177).m_171481_(-11.786f, -0.15f, 1.73222f, 1.032f, 0.54f, 0.59f)
            .m_171514_(38, 204).m_171481_(-12.765f, -0.12f, -5.31944f, 1.03f, 0.48f, 7.81944f)
            .m_171514_(371, 177).m_171481_(-12.766f, -0.15f, 1.95f, 1.032f, 0.54f, 0.59f)
            .m_171514_(58, 204).m_171481_(-13.745f, -0.12f, -5.70056f, 1.03f, 0.48f, 8.41833f)
            .m_171514_(371, 177).m_171481_(-13.746f, -0.15f, 2.16778f, 1.032f, 0.54f, 0.59f)
            .m_171514_(79, 204).m_171481_(-14.725f, -0.12f, -6.07f, 1.03f, 0.48f, 9.00556f)
            .m_171514_(371, 177).m_171481_(-14.726f, -0.15f, 2.38556f, 1.032f, 0.54f, 0.59f)
            .m_171514_(102, 204).m_171481_(-15.705f, -0.12f, -6.39667f, 1.03f, 0.48f, 8.43067f)
            .m_171514_(341, 177).m_171481_(-15.706f, -0.15f, 1.484f, 1.032f, 0.54f, 0.59f)
            .m_171514_(123, 204).m_171481_(-16.685f, -0.12f, -6.72333f, 1.03f, 0.48f, 7.38533f)
            .m_171514_(341, 177).m_171481_(-16.686f, -0.15f, 0.112f, 1.032f, 0.54f, 0.59f)
            .m_171514_(142, 204).m_171481_(-17.665f, -0.12f, -7.05f, 1.03f, 0.48f, 6.56875f)
            .m_171514_(371, 177).m_171481_(-17.666f, -0.15f, -1.03125f, 1.032f, 0.54f, 0.59f)
            .m_171514_(160, 204).m_171481_(-18.645f, -0.12f, -7.37667f, 1.03f, 0.48f, 7.01792f)
            .m_171514_(371, 177).m_171481_(-18.646f, -0.15f, -0.90875f, 1.032f, 0.54f, 0.59f)
            .m_171514_(179, 204).m_171481_(-19.625f, -0.12f, -7.70333f, 1.03f, 0.48f, 7.46708f)
            .m_171514_(371, 177).m_171481_(-19.626f, -0.15f, -0.78625f, 1.032f, 0.54f, 0.59f)
            .m_171514_(198, 204).m_171481_(-20.605f, -0.12f, -8.03f, 1.03f, 0.48f, 7.91625f)
            .m_171514_(341, 177).m_171481_(-20.606f, -0.15f, -0.66375f, 1.032f, 0.54f, 0.59f)
            .m_171514_(218, 204).m_171481_(-21.585f, -0.12f, -8.35667f, 1.03f, 0.48f, 8.21667f)
            .m_171514_(341, 177).m_171481_(-21.586f, -0.15f, -0.69f, 1.032f, 0.54f, 0.59f)
            .m_171514_(239, 204).m_171481_(-22.565f, -0.12f, -8.68333f, 1.03f, 0.48f, 6.58333f)
            .m_171514_(371, 177).m_171481_(-22.566f, -0.15f, -2.65f, 1.032f, 0.54f, 0.59f)
            .m_171514_(257, 204).m_171481_(-23.545f, -0.12f, -9.01f, 1.03f, 0.48f, 4.9f)
            .m_171514_(371, 177).m_171481_(-23.546f, -0.15f, -4.66f, 1.032f, 0.54f, 0.59f)
            .m_171514_(271, 204).m_171481_(-24.525f, -0.12f, -9.33667f, 1.03f, 0.48f, 1.63333f)
            .m_171514_(371, 177).m_171481_(-24.526f, -0.15f, -8.25333f, 1.032f, 0.54f, 0.59f)
            .m_171514_(477, 125).m_171481_(-1.35f, -1.3f, -1.6f, 1.7f, 1.0f, 2.2f)
            .m_171514_(477, 125).m_171481_(-2.1f, -1.3f, -2.1f, 1.7f, 1.0f, 2.2f)
            .m_171514_(477, 125).m_171481_(-2.85f, -1.3f, -2.6f, 1.7f, 1.0f, 2.2f);
    }

    /**
     * 0.575 thick and 0.5 × 11.18034 + 0.36 = 5.95017 long, using the same rule as the larger
     * wings.
     */
    private static CubeListBuilder wingLeadingL2_0Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(279, 204).m_171481_(-0.2875f, -0.2875f, -0.18f, 0.575f, 0.575f, 5.95017f);
    }

    private static CubeListBuilder wingLeadingL2_1Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(295, 204).m_171481_(-0.23f, -0.23f, -0.18f, 0.46f, 0.46f, 10.0166f);
    }

    private static CubeListBuilder wingLeadingL2_2Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(318, 204).m_171481_(-0.1725f, -0.1725f, -0.18f, 0.345f, 0.345f, 11.42797f);
    }

    /**
     * 0.31 = 0.62 × 0.5 thick, with length 0.5 × (32.60903 - 0.36) + 0.36 = 16.48452.
     */
    private static CubeListBuilder wingFingerL2_0Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(344, 204).m_171481_(-0.155f, -0.155f, -0.18f, 0.31f, 0.31f, 16.48452f);
    }

    private static CubeListBuilder wingFingerL2_1Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(380, 204).m_171481_(-0.155f, -0.155f, -0.18f, 0.31f, 0.31f, 11.09546f);
    }

    private static CubeListBuilder wingFingerL2_2Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(405, 204).m_171481_(-0.155f, -0.155f, -0.18f, 0.31f, 0.31f, 7.03083f);
    }

    /**
     * Step 0.7 with length 0.8, so neighbours overlap by 0.1. The widths 0.7, 0.52, 0.34 narrow by
     * 0.18 = 0.36 × 0.5.
     */
    private static CubeListBuilder floatingL2_0Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(422, 204).m_171481_(-0.35f, -0.25f, 0.0f, 0.7f, 0.5f, 0.8f)
            .m_171514_(427, 204).m_171481_(-0.26f, -0.25f, 0.7f, 0.52f, 0.5f, 0.8f)
            .m_171514_(432, 204).m_171481_(-0.17f, -0.25f, 1.4f, 0.34f, 0.5f, 0.8f);
    }

    private static CubeListBuilder floatingL2_1Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(422, 204).m_171481_(-0.35f, -0.25f, 0.0f, 0.7f, 0.5f, 0.8f)
            .m_171514_(427, 204).m_171481_(-0.26f, -0.25f, 0.7f, 0.52f, 0.5f, 0.8f)
            .m_171514_(432, 204).m_171481_(-0.17f, -0.25f, 1.4f, 0.34f, 0.5f, 0.8f);
    }

    private static CubeListBuilder floatingL2_2Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(422, 204).m_171481_(-0.35f, -0.25f, 0.0f, 0.7f, 0.5f, 0.8f)
            .m_171514_(427, 204).m_171481_(-0.26f, -0.25f, 0.7f, 0.52f, 0.5f, 0.8f)
            .m_171514_(432, 204).m_171481_(-0.17f, -0.25f, 1.4f, 0.34f, 0.5f, 0.8f);
    }

    /**
     * The right membrane reflects each wingL0Cubes entry: the first float becomes -(first +
     * fourth), so -1.985 with width 2.01 becomes -0.025, and -49.025 becomes 47.015. The other
     * floats and the integer pairs are kept, in the same order. Editing one of these two wing
     * builders needs the reflected edit in the other.
     */
    private static CubeListBuilder wingR0Cubes() {
        // The 477,125 entries follow the same rule: -(-1.85 + 1.7) = 0.15 for the first, then 1.65
        // and 3.15.
        return CubeListBuilder.m_171558_()
            .m_171514_(354, 89).m_171481_(-0.025f, -0.12f, -0.49f, 2.01f, 0.48f, 2.12333f)
            .m_171514_(365, 89).m_171481_(-0.026f, -0.15f, 0.53333f, 2.012f, 0.54f, 1.18f)
            .m_171514_(374, 89).m_171481_(1.935f, -0.12f, -1.47f, 2.01f, 0.48f, 6.37f)
            .m_171514_(365, 89).m_171481_(1.934f, -0.15f, 3.8f, 2.012f, 0.54f, 1.18f)
            .m_171514_(393, 89).m_171481_(3.895f, -0.12f, -2.45f, 2.01f, 0.48f, 8.21f)
            .m_171514_(416, 89).m_171481_(3.894f, -0.15f, 4.66f, 2.012f, 0.54f, 1.18f)
            .m_171514_(425, 89).m_171481_(5.855f, -0.12f, -3.43f, 2.01f, 0.48f, 9.974f)
            .m_171514_(416, 89).m_171481_(5.854f, -0.15f, 5.444f, 2.012f, 0.54f, 1.18f)
            .m_171514_(451, 89).m_171481_(7.815f, -0.12f, -4.41f, 2.01f, 0.48f, 11.738f)
            .m_171514_(416, 89).m_171481_(7.814f, -0.15f, 6.228f, 2.012f, 0.54f, 1.18f)
            .m_171514_(1, 104).m_171481_(9.775f, -0.12f, -5.30333f, 2.01f, 0.48f, 13.41533f)
            .m_171514_(365, 89).m_171481_(9.774f, -0.15f, 7.012f, 2.012f, 0.54f, 1.18f)
            .m_171514_(34, 104).m_171481_(11.735f, -0.12f, -6.06556f, 2.01f, 0.48f, 14.96156f)
            .m_171514_(365, 89).m_171481_(11.734f, -0.15f, 7.796f, 2.012f, 0.54f, 1.18f)
            .m_171514_(70, 104).m_171481_(13.695f, -0.12f, -6.82778f, 2.01f, 0.48f, 14.61349f)
            .m_171514_(416, 89).m_171481_(13.694f, -0.15f, 6.68571f, 2.012f, 0.54f, 1.18f)
            .m_171514_(106, 104).m_171481_(15.655f, -0.12f, -7.59f, 2.01f, 0.48f, 13.97571f)
            .m_171514_(416, 89).m_171481_(15.654f, -0.15f, 5.28571f, 2.012f, 0.54f, 1.18f)
            .m_171514_(140, 104).m_171481_(17.615f, -0.12f, -8.35222f, 2.01f, 0.48f, 13.33794f)
            .m_171514_(416, 89).m_171481_(17.614f, -0.15f, 3.88571f, 2.012f, 0.54f, 1.18f)
            .m_171514_(173, 104).m_171481_(19.575f, -0.12f, -9.11444f, 2.01f, 0.48f, 13.24333f)
            .m_171514_(365, 89).m_171481_(19.574f, -0.15f, 3.02889f, 2.012f, 0.54f, 1.18f)
            .m_171514_(206, 104).m_171481_(21.535f, -0.12f, -9.87667f, 2.01f, 0.48f, 14.44111f)
            .m_171514_(365, 89).m_171481_(21.534f, -0.15f, 3.46444f, 2.012f, 0.54f, 1.18f)
            .m_171514_(241, 104).m_171481_(23.495f, -0.12f, -10.63889f, 2.01f, 0.48f, 15.63889f)
            .m_171514_(416, 89).m_171481_(23.494f, -0.15f, 3.9f, 2.012f, 0.54f, 1.18f)
            .m_171514_(279, 104).m_171481_(25.455f, -0.12f, -11.40111f, 2.01f, 0.48f, 16.83667f)
            .m_171514_(416, 89).m_171481_(25.454f, -0.15f, 4.33556f, 2.012f, 0.54f, 1.18f)
            .m_171514_(319, 104).m_171481_(27.415f, -0.12f, -12.14f, 2.01f, 0.48f, 18.01111f)
            .m_171514_(416, 89).m_171481_(27.414f, -0.15f, 4.77111f, 2.012f, 0.54f, 1.18f)
            .m_171514_(362, 104).m_171481_(29.375f, -0.12f, -12.79333f, 2.01f, 0.48f, 16.86133f)
            .m_171514_(365, 89).m_171481_(29.374f, -0.15f, 2.968f, 2.012f, 0.54f, 1.18f)
            .m_171514_(402, 104).m_171481_(31.335f, -0.12f, -13.44667f, 2.01f, 0.48f, 14.77067f)
            .m_171514_(365, 89).m_171481_(31.334f, -0.15f, 0.224f, 2.012f, 0.54f, 1.18f)
            .m_171514_(438, 104).m_171481_(33.295f, -0.12f, -14.1f, 2.01f, 0.48f, 13.1375f)
            .m_171514_(416, 89).m_171481_(33.294f, -0.15f, -2.0625f, 2.012f, 0.54f, 1.18f)
            .m_171514_(471, 104).m_171481_(35.255f, -0.12f, -14.75333f, 2.01f, 0.48f, 14.03583f)
            .m_171514_(416, 89).m_171481_(35.254f, -0.15f, -1.8175f, 2.012f, 0.54f, 1.18f)
            .m_171514_(1, 125).m_171481_(37.215f, -0.12f, -15.40667f, 2.01f, 0.48f, 14.93417f)
            .m_171514_(416, 89).m_171481_(37.214f, -0.15f, -1.5725f, 2.012f, 0.54f, 1.18f)
            .m_171514_(37, 125).m_171481_(39.175f, -0.12f, -16.06f, 2.01f, 0.48f, 15.8325f)
            .m_171514_(365, 89).m_171481_(39.174f, -0.15f, -1.3275f, 2.012f, 0.54f, 1.18f)
            .m_171514_(75, 125).m_171481_(41.135f, -0.12f, -16.71333f, 2.01f, 0.48f, 16.43333f)
            .m_171514_(365, 89).m_171481_(41.134f, -0.15f, -1.38f, 2.012f, 0.54f, 1.18f)
            .m_171514_(114, 125).m_171481_(43.095f, -0.12f, -17.36667f, 2.01f, 0.48f, 13.16667f)
            .m_171514_(416, 89).m_171481_(43.094f, -0.15f, -5.3f, 2.012f, 0.54f, 1.18f)
            .m_171514_(147, 125).m_171481_(45.055f, -0.12f, -18.02f, 2.01f, 0.48f, 9.8f)
            .m_171514_(416, 89).m_171481_(45.054f, -0.15f, -9.32f, 2.012f, 0.54f, 1.18f)
            .m_171514_(173, 125).m_171481_(47.015f, -0.12f, -18.67333f, 2.01f, 0.48f, 3.26667f)
            .m_171514_(416, 89).m_171481_(47.014f, -0.15f, -16.50667f, 2.012f, 0.54f, 1.18f)
            .m_171514_(477, 125).m_171481_(0.15f, -1.3f, -2.1f, 1.7f, 1.0f, 2.2f)
            .m_171514_(477, 125).m_171481_(1.65f, -1.3f, -3.1f, 1.7f, 1.0f, 2.2f)
            .m_171514_(477, 125).m_171481_(3.15f, -1.3f, -4.1f, 1.7f, 1.0f, 2.2f);
    }

    /**
     * Same numbers as wingLeadingL0_0Cubes. The entry is centred on zero in its first float, so
     * reflecting it changes nothing, and only the pose's signs flip in createLayer. The other
     * right leading, finger and floating builders are likewise copies of their left counterparts.
     */
    private static CubeListBuilder wingLeadingR0_0Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(186, 125).m_171481_(-0.575f, -0.575f, -0.18f, 1.15f, 1.15f, 11.54034f);
    }

    private static CubeListBuilder wingLeadingR0_1Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(214, 125).m_171481_(-0.46f, -0.46f, -0.18f, 0.92f, 0.92f, 19.67321f);
    }

    private static CubeListBuilder wingLeadingR0_2Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(258, 125).m_171481_(-0.345f, -0.345f, -0.18f, 0.69f, 0.69f, 22.49594f);
    }

    private static CubeListBuilder wingFingerR0_0Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(307, 125).m_171481_(-0.31f, -0.31f, -0.18f, 0.62f, 0.62f, 32.60903f);
    }

    private static CubeListBuilder wingFingerR0_1Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(376, 125).m_171481_(-0.31f, -0.31f, -0.18f, 0.62f, 0.62f, 21.83091f);
    }

    private static CubeListBuilder wingFingerR0_2Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(423, 125).m_171481_(-0.31f, -0.31f, -0.18f, 0.62f, 0.62f, 13.70166f);
    }

    private static CubeListBuilder floatingR0_0Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(454, 125).m_171481_(-0.7f, -0.25f, 0.0f, 1.4f, 0.5f, 1.5f)
            .m_171514_(462, 125).m_171481_(-0.52f, -0.25f, 1.4f, 1.04f, 0.5f, 1.5f)
            .m_171514_(470, 125).m_171481_(-0.34f, -0.25f, 2.8f, 0.68f, 0.5f, 1.5f);
    }

    private static CubeListBuilder floatingR0_1Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(454, 125).m_171481_(-0.7f, -0.25f, 0.0f, 1.4f, 0.5f, 1.5f)
            .m_171514_(462, 125).m_171481_(-0.52f, -0.25f, 1.4f, 1.04f, 0.5f, 1.5f)
            .m_171514_(470, 125).m_171481_(-0.34f, -0.25f, 2.8f, 0.68f, 0.5f, 1.5f);
    }

    private static CubeListBuilder floatingR0_2Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(454, 125).m_171481_(-0.7f, -0.25f, 0.0f, 1.4f, 0.5f, 1.5f)
            .m_171514_(462, 125).m_171481_(-0.52f, -0.25f, 1.4f, 1.04f, 0.5f, 1.5f)
            .m_171514_(470, 125).m_171481_(-0.34f, -0.25f, 2.8f, 0.68f, 0.5f, 1.5f);
    }

    /**
     * Reflection of wingL1Cubes by the same rule: -(-1.4558 + 1.4808) = -0.025 for the first
     * strip, and the outermost strip at -35.795 moves to 34.3142.
     */
    private static CubeListBuilder wingR1Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(487, 125).m_171481_(-0.025f, -0.12f, -0.3577f, 1.4808f, 0.48f, 1.55003f)
            .m_171514_(496, 125).m_171481_(-0.026f, -0.15f, 0.38933f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(1, 161).m_171481_(1.4058f, -0.12f, -1.0731f, 1.4808f, 0.48f, 4.6501f)
            .m_171514_(496, 125).m_171481_(1.4048f, -0.15f, 2.774f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(16, 161).m_171481_(2.8366f, -0.12f, -1.7885f, 1.4808f, 0.48f, 5.9933f)
            .m_171514_(33, 161).m_171481_(2.8356f, -0.15f, 3.4018f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(40, 161).m_171481_(4.2674f, -0.12f, -2.5039f, 1.4808f, 0.48f, 7.28102f)
            .m_171514_(33, 161).m_171481_(4.2664f, -0.15f, 3.97412f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(60, 161).m_171481_(5.6982f, -0.12f, -3.2193f, 1.4808f, 0.48f, 8.56874f)
            .m_171514_(33, 161).m_171481_(5.6972f, -0.15f, 4.54644f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(83, 161).m_171481_(7.129f, -0.12f, -3.87143f, 1.4808f, 0.48f, 9.79319f)
            .m_171514_(496, 125).m_171481_(7.128f, -0.15f, 5.11876f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(108, 161).m_171481_(8.5598f, -0.12f, -4.42786f, 1.4808f, 0.48f, 10.92194f)
            .m_171514_(496, 125).m_171481_(8.5588f, -0.15f, 5.69108f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(135, 161).m_171481_(9.9906f, -0.12f, -4.98428f, 1.4808f, 0.48f, 10.66785f)
            .m_171514_(33, 161).m_171481_(9.9896f, -0.15f, 4.88057f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(162, 161).m_171481_(11.4214f, -0.12f, -5.5407f, 1.4808f, 0.48f, 10.20227f)
            .m_171514_(33, 161).m_171481_(11.4204f, -0.15f, 3.85857f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(188, 161).m_171481_(12.8522f, -0.12f, -6.09712f, 1.4808f, 0.48f, 9.73669f)
            .m_171514_(33, 161).m_171481_(12.8512f, -0.15f, 2.83657f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(213, 161).m_171481_(14.283f, -0.12f, -6.65354f, 1.4808f, 0.48f, 9.66763f)
            .m_171514_(496, 125).m_171481_(14.282f, -0.15f, 2.21109f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(238, 161).m_171481_(15.7138f, -0.12f, -7.20997f, 1.4808f, 0.48f, 10.54201f)
            .m_171514_(496, 125).m_171481_(15.7128f, -0.15f, 2.52904f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(265, 161).m_171481_(17.1446f, -0.12f, -7.76639f, 1.4808f, 0.48f, 11.41639f)
            .m_171514_(33, 161).m_171481_(17.1436f, -0.15f, 2.847f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(293, 161).m_171481_(18.5754f, -0.12f, -8.32281f, 1.4808f, 0.48f, 12.29077f)
            .m_171514_(33, 161).m_171481_(18.5744f, -0.15f, 3.16496f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(323, 161).m_171481_(20.0062f, -0.12f, -8.8622f, 1.4808f, 0.48f, 13.14811f)
            .m_171514_(33, 161).m_171481_(20.0052f, -0.15f, 3.48291f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(355, 161).m_171481_(21.437f, -0.12f, -9.33913f, 1.4808f, 0.48f, 12.30877f)
            .m_171514_(496, 125).m_171481_(21.436f, -0.15f, 2.16664f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(385, 161).m_171481_(22.8678f, -0.12f, -9.81607f, 1.4808f, 0.48f, 10.78259f)
            .m_171514_(496, 125).m_171481_(22.8668f, -0.15f, 0.16352f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(412, 161).m_171481_(24.2986f, -0.12f, -10.293f, 1.4808f, 0.48f, 9.59037f)
            .m_171514_(33, 161).m_171481_(24.2976f, -0.15f, -1.50563f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(437, 161).m_171481_(25.7294f, -0.12f, -10.76993f, 1.4808f, 0.48f, 10.24616f)
            .m_171514_(33, 161).m_171481_(25.7284f, -0.15f, -1.32677f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(463, 161).m_171481_(27.1602f, -0.12f, -11.24687f, 1.4808f, 0.48f, 10.90194f)
            .m_171514_(33, 161).m_171481_(27.1592f, -0.15f, -1.14793f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(1, 177).m_171481_(28.591f, -0.12f, -11.7238f, 1.4808f, 0.48f, 11.55772f)
            .m_171514_(496, 125).m_171481_(28.59f, -0.15f, -0.96908f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(30, 177).m_171481_(30.0218f, -0.12f, -12.20073f, 1.4808f, 0.48f, 11.99633f)
            .m_171514_(496, 125).m_171481_(30.0208f, -0.15f, -1.0074f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(59, 177).m_171481_(31.4526f, -0.12f, -12.67767f, 1.4808f, 0.48f, 9.61167f)
            .m_171514_(33, 161).m_171481_(31.4516f, -0.15f, -3.869f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(84, 177).m_171481_(32.8834f, -0.12f, -13.1546f, 1.4808f, 0.48f, 7.154f)
            .m_171514_(33, 161).m_171481_(32.8824f, -0.15f, -6.8036f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(104, 177).m_171481_(34.3142f, -0.12f, -13.63153f, 1.4808f, 0.48f, 2.38467f)
            .m_171514_(33, 161).m_171481_(34.3132f, -0.15f, -12.04987f, 1.4828f, 0.54f, 0.8614f)
            .m_171514_(477, 125).m_171481_(-0.12f, -1.3f, -1.83f, 1.7f, 1.0f, 2.2f)
            .m_171514_(477, 125).m_171481_(0.975f, -1.3f, -2.56f, 1.7f, 1.0f, 2.2f)
            .m_171514_(477, 125).m_171481_(2.07f, -1.3f, -3.29f, 1.7f, 1.0f, 2.2f);
    }

    /**
     * A copy of wingLeadingL1_0Cubes. The 0.73-scaled values here have to stay equal to the left
     * ones for the pair to match.
     */
    private static CubeListBuilder wingLeadingR1_0Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(114, 177).m_171481_(-0.41975f, -0.41975f, -0.18f, 0.8395f, 0.8395f, 8.52165f);
    }

    private static CubeListBuilder wingLeadingR1_1Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(135, 177).m_171481_(-0.3358f, -0.3358f, -0.18f, 0.6716f, 0.6716f, 14.45864f);
    }

    private static CubeListBuilder wingLeadingR1_2Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(168, 177).m_171481_(-0.25185f, -0.25185f, -0.18f, 0.5037f, 0.5037f, 16.51924f);
    }

    private static CubeListBuilder wingFingerR1_0Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(205, 177).m_171481_(-0.2263f, -0.2263f, -0.18f, 0.4526f, 0.4526f, 23.90179f);
    }

    private static CubeListBuilder wingFingerR1_1Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(256, 177).m_171481_(-0.2263f, -0.2263f, -0.18f, 0.4526f, 0.4526f, 16.03376f);
    }

    private static CubeListBuilder wingFingerR1_2Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(291, 177).m_171481_(-0.2263f, -0.2263f, -0.18f, 0.4526f, 0.4526f, 10.09941f);
    }

    private static CubeListBuilder floatingR1_0Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(315, 177).m_171481_(-0.511f, -0.25f, 0.0f, 1.022f, 0.5f, 1.122f)
            .m_171514_(322, 177).m_171481_(-0.3796f, -0.25f, 1.022f, 0.7592f, 0.5f, 1.122f)
            .m_171514_(328, 177).m_171481_(-0.2482f, -0.25f, 2.044f, 0.4964f, 0.5f, 1.122f);
    }

    private static CubeListBuilder floatingR1_1Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(315, 177).m_171481_(-0.511f, -0.25f, 0.0f, 1.022f, 0.5f, 1.122f)
            .m_171514_(322, 177).m_171481_(-0.3796f, -0.25f, 1.022f, 0.7592f, 0.5f, 1.122f)
            .m_171514_(328, 177).m_171481_(-0.2482f, -0.25f, 2.044f, 0.4964f, 0.5f, 1.122f);
    }

    private static CubeListBuilder floatingR1_2Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(315, 177).m_171481_(-0.511f, -0.25f, 0.0f, 1.022f, 0.5f, 1.122f)
            .m_171514_(322, 177).m_171481_(-0.3796f, -0.25f, 1.022f, 0.7592f, 0.5f, 1.122f)
            .m_171514_(328, 177).m_171481_(-0.2482f, -0.25f, 2.044f, 0.4964f, 0.5f, 1.122f);
    }

    /**
     * Reflection of wingL2Cubes: -(-1.005 + 1.03) = -0.025 for the first strip, and -(-24.525 +
     * 1.03) = 23.495 for the last.
     */
    private static CubeListBuilder wingR2Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(334, 177).m_171481_(-0.025f, -0.12f, -0.245f, 1.03f, 0.48f, 1.06167f)
            .m_171514_(341, 177).m_171481_(-0.026f, -0.15f, 0.26667f, 1.032f, 0.54f, 0.59f)
            .m_171514_(347, 177).m_171481_(0.955f, -0.12f, -0.735f, 1.03f, 0.48f, 3.185f)
            .m_171514_(341, 177).m_171481_(0.954f, -0.15f, 1.9f, 1.032f, 0.54f, 0.59f)
            .m_171514_(358, 177).m_171481_(1.935f, -0.12f, -1.225f, 1.03f, 0.48f, 4.105f)
            .m_171514_(371, 177).m_171481_(1.934f, -0.15f, 2.33f, 1.032f, 0.54f, 0.59f)
            .m_171514_(377, 177).m_171481_(2.915f, -0.12f, -1.715f, 1.03f, 0.48f, 4.987f)
            .m_171514_(371, 177).m_171481_(2.914f, -0.15f, 2.722f, 1.032f, 0.54f, 0.59f)
            .m_171514_(392, 177).m_171481_(3.895f, -0.12f, -2.205f, 1.03f, 0.48f, 5.869f)
            .m_171514_(371, 177).m_171481_(3.894f, -0.15f, 3.114f, 1.032f, 0.54f, 0.59f)
            .m_171514_(408, 177).m_171481_(4.875f, -0.12f, -2.65167f, 1.03f, 0.48f, 6.70767f)
            .m_171514_(341, 177).m_171481_(4.874f, -0.15f, 3.506f, 1.032f, 0.54f, 0.59f)
            .m_171514_(426, 177).m_171481_(5.855f, -0.12f, -3.03278f, 1.03f, 0.48f, 7.48078f)
            .m_171514_(341, 177).m_171481_(5.854f, -0.15f, 3.898f, 1.032f, 0.54f, 0.59f)
            .m_171514_(446, 177).m_171481_(6.835f, -0.12f, -3.41389f, 1.03f, 0.48f, 7.30675f)
            .m_171514_(371, 177).m_171481_(6.834f, -0.15f, 3.34286f, 1.032f, 0.54f, 0.59f)
            .m_171514_(465, 177).m_171481_(7.815f, -0.12f, -3.795f, 1.03f, 0.48f, 6.98786f)
            .m_171514_(371, 177).m_171481_(7.814f, -0.15f, 2.64286f, 1.032f, 0.54f, 0.59f)
            .m_171514_(484, 177).m_171481_(8.795f, -0.12f, -4.17611f, 1.03f, 0.48f, 6.66897f)
            .m_171514_(371, 177).m_171481_(8.794f, -0.15f, 1.94286f, 1.032f, 0.54f, 0.59f)
            .m_171514_(1, 204).m_171481_(9.775f, -0.12f, -4.55722f, 1.03f, 0.48f, 6.62167f)
            .m_171514_(341, 177).m_171481_(9.774f, -0.15f, 1.51444f, 1.032f, 0.54f, 0.59f)
            .m_171514_(19, 204).m_171481_(10.755f, -0.12f, -4.93833f, 1.03f, 0.48f, 7.22056f)
            .m_171514_(341, 177).m_171481_(10.754f, -0.15f, 1.73222f, 1.032f, 0.54f, 0.59f)
            .m_171514_(38, 204).m_171481_(11.735f, -0.12f, -5.31944f, 1.03f, 0.48f, 7.81944f)
            .m_171514_(371, 177).m_171481_(11.734f, -0.15f, 1.95f, 1.032f, 0.54f, 0.59f)
            .m_171514_(58, 204).m_171481_(12.715f, -0.12f, -5.70056f, 1.03f, 0.48f, 8.41833f)
            .m_171514_(371, 177).m_171481_(12.714f, -0.15f, 2.16778f, 1.032f, 0.54f, 0.59f)
            .m_171514_(79, 204).m_171481_(13.695f, -0.12f, -6.07f, 1.03f, 0.48f, 9.00556f)
            .m_171514_(371, 177).m_171481_(13.694f, -0.15f, 2.38556f, 1.032f, 0.54f, 0.59f)
            .m_171514_(102, 204).m_171481_(14.675f, -0.12f, -6.39667f, 1.03f, 0.48f, 8.43067f)
            .m_171514_(341, 177).m_171481_(14.674f, -0.15f, 1.484f, 1.032f, 0.54f, 0.59f)
            .m_171514_(123, 204).m_171481_(15.655f, -0.12f, -6.72333f, 1.03f, 0.48f, 7.38533f)
            .m_171514_(341, 177).m_171481_(15.654f, -0.15f, 0.112f, 1.032f, 0.54f, 0.59f)
            .m_171514_(142, 204).m_171481_(16.635f, -0.12f, -7.05f, 1.03f, 0.48f, 6.56875f)
            .m_171514_(371, 177).m_171481_(16.634f, -0.15f, -1.03125f, 1.032f, 0.54f, 0.59f)
            .m_171514_(160, 204).m_171481_(17.615f, -0.12f, -7.37667f, 1.03f, 0.48f, 7.01792f)
            .m_171514_(371, 177).m_171481_(17.614f, -0.15f, -0.90875f, 1.032f, 0.54f, 0.59f)
            .m_171514_(179, 204).m_171481_(18.595f, -0.12f, -7.70333f, 1.03f, 0.48f, 7.46708f)
            .m_171514_(371, 177).m_171481_(18.594f, -0.15f, -0.78625f, 1.032f, 0.54f, 0.59f)
            .m_171514_(198, 204).m_171481_(19.575f, -0.12f, -8.03f, 1.03f, 0.48f, 7.91625f)
            .m_171514_(341, 177).m_171481_(19.574f, -0.15f, -0.66375f, 1.032f, 0.54f, 0.59f)
            .m_171514_(218, 204).m_171481_(20.555f, -0.12f, -8.35667f, 1.03f, 0.48f, 8.21667f)
            .m_171514_(341, 177).m_171481_(20.554f, -0.15f, -0.69f, 1.032f, 0.54f, 0.59f)
            .m_171514_(239, 204).m_171481_(21.535f, -0.12f, -8.68333f, 1.03f, 0.48f, 6.58333f)
            .m_171514_(371, 177).m_171481_(21.534f, -0.15f, -2.65f, 1.032f, 0.54f, 0.59f)
            .m_171514_(257, 204).m_171481_(22.515f, -0.12f, -9.01f, 1.03f, 0.48f, 4.9f)
            .m_171514_(371, 177).m_171481_(22.514f, -0.15f, -4.66f, 1.032f, 0.54f, 0.59f)
            .m_171514_(271, 204).m_171481_(23.495f, -0.12f, -9.33667f, 1.03f, 0.48f, 1.63333f)
            .m_171514_(371, 177).m_171481_(23.494f, -0.15f, -8.25333f, 1.032f, 0.54f, 0.59f)
            .m_171514_(477, 125).m_171481_(-0.35f, -1.3f, -1.6f, 1.7f, 1.0f, 2.2f)
            .m_171514_(477, 125).m_171481_(0.4f, -1.3f, -2.1f, 1.7f, 1.0f, 2.2f)
            .m_171514_(477, 125).m_171481_(1.15f, -1.3f, -2.6f, 1.7f, 1.0f, 2.2f);
    }

    /**
     * A copy of wingLeadingL2_0Cubes, 0.575 thick and 5.95017 long.
     */
    private static CubeListBuilder wingLeadingR2_0Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(279, 204).m_171481_(-0.2875f, -0.2875f, -0.18f, 0.575f, 0.575f, 5.95017f);
    }

    private static CubeListBuilder wingLeadingR2_1Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(295, 204).m_171481_(-0.23f, -0.23f, -0.18f, 0.46f, 0.46f, 10.0166f);
    }

    private static CubeListBuilder wingLeadingR2_2Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(318, 204).m_171481_(-0.1725f, -0.1725f, -0.18f, 0.345f, 0.345f, 11.42797f);
    }

    /**
     * A copy of wingFingerL2_0Cubes, 0.31 thick and 16.48452 long.
     */
    private static CubeListBuilder wingFingerR2_0Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(344, 204).m_171481_(-0.155f, -0.155f, -0.18f, 0.31f, 0.31f, 16.48452f);
    }

    private static CubeListBuilder wingFingerR2_1Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(380, 204).m_171481_(-0.155f, -0.155f, -0.18f, 0.31f, 0.31f, 11.09546f);
    }

    private static CubeListBuilder wingFingerR2_2Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(405, 204).m_171481_(-0.155f, -0.155f, -0.18f, 0.31f, 0.31f, 7.03083f);
    }

    /**
     * A copy of floatingL2_0Cubes. All six half-scale floating builders share these numbers.
     */
    private static CubeListBuilder floatingR2_0Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(422, 204).m_171481_(-0.35f, -0.25f, 0.0f, 0.7f, 0.5f, 0.8f)
            .m_171514_(427, 204).m_171481_(-0.26f, -0.25f, 0.7f, 0.52f, 0.5f, 0.8f)
            .m_171514_(432, 204).m_171481_(-0.17f, -0.25f, 1.4f, 0.34f, 0.5f, 0.8f);
    }

    private static CubeListBuilder floatingR2_1Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(422, 204).m_171481_(-0.35f, -0.25f, 0.0f, 0.7f, 0.5f, 0.8f)
            .m_171514_(427, 204).m_171481_(-0.26f, -0.25f, 0.7f, 0.52f, 0.5f, 0.8f)
            .m_171514_(432, 204).m_171481_(-0.17f, -0.25f, 1.4f, 0.34f, 0.5f, 0.8f);
    }

    private static CubeListBuilder floatingR2_2Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(422, 204).m_171481_(-0.35f, -0.25f, 0.0f, 0.7f, 0.5f, 0.8f)
            .m_171514_(427, 204).m_171481_(-0.26f, -0.25f, 0.7f, 0.52f, 0.5f, 0.8f)
            .m_171514_(432, 204).m_171481_(-0.17f, -0.25f, 1.4f, 0.34f, 0.5f, 0.8f);
    }

    /**
     * One thin entry, 0.22 square, covering -0.18 to 4.43206 along the third float. The three
     * crack builders are identical, and their different poses in createLayer place them at the
     * three sites.
     */
    private static CubeListBuilder riftCrack0Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(470, 204).m_171481_(-0.11f, -0.11f, -0.18f, 0.22f, 0.22f, 4.61206f);
    }

    /**
     * Five 0.26 entries in a single sheet at first float -0.93, placed in a zigzag: second floats
     * 0.97, 0.19, -0.59, 0.97, 0.19, and third floats from -1.63 to 0.93 in steps of 0.64. With
     * the pose at 6.55, they fill the front section's window.
     */
    private static CubeListBuilder riftStars0Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(482, 204).m_171481_(-0.93f, 0.97f, -1.63f, 0.18f, 0.26f, 0.26f)
            .m_171514_(482, 204).m_171481_(-0.93f, 0.19f, -0.99f, 0.18f, 0.26f, 0.26f)
            .m_171514_(482, 204).m_171481_(-0.93f, -0.59f, -0.35f, 0.18f, 0.26f, 0.26f)
            .m_171514_(482, 204).m_171481_(-0.93f, 0.97f, 0.29f, 0.18f, 0.26f, 0.26f)
            .m_171514_(482, 204).m_171481_(-0.93f, 0.19f, 0.93f, 0.18f, 0.26f, 0.26f);
    }

    /**
     * The same entry as riftCrack0Cubes; only rift_crack_1's pose on the negative side differs.
     */
    private static CubeListBuilder riftCrack1Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(470, 204).m_171481_(-0.11f, -0.11f, -0.18f, 0.22f, 0.22f, 4.61206f);
    }

    /**
     * Reflection of riftStars0Cubes for the negative-side site: the first float is 0.75 = -(-0.93
     * + 0.18), and every other number is unchanged.
     */
    private static CubeListBuilder riftStars1Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(482, 204).m_171481_(0.75f, 0.97f, -1.63f, 0.18f, 0.26f, 0.26f)
            .m_171514_(482, 204).m_171481_(0.75f, 0.19f, -0.99f, 0.18f, 0.26f, 0.26f)
            .m_171514_(482, 204).m_171481_(0.75f, -0.59f, -0.35f, 0.18f, 0.26f, 0.26f)
            .m_171514_(482, 204).m_171481_(0.75f, 0.97f, 0.29f, 0.18f, 0.26f, 0.26f)
            .m_171514_(482, 204).m_171481_(0.75f, 0.19f, 0.93f, 0.18f, 0.26f, 0.26f);
    }

    /**
     * The same entry as riftCrack0Cubes, placed at the rear site by rift_crack_2's pose.
     */
    private static CubeListBuilder riftCrack2Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(470, 204).m_171481_(-0.11f, -0.11f, -0.18f, 0.22f, 0.22f, 4.61206f);
    }

    /**
     * The same numbers as riftStars0Cubes, because site 2 is on the same positive side as site 0.
     * With the pose offset at 4.75, the entries land at 3.82 to 4.0, inside the rear window.
     */
    private static CubeListBuilder riftStars2Cubes() {
        return CubeListBuilder.m_171558_()
            .m_171514_(482, 204).m_171481_(-0.93f, 0.97f, -1.63f, 0.18f, 0.26f, 0.26f)
            .m_171514_(482, 204).m_171481_(-0.93f, 0.19f, -0.99f, 0.18f, 0.26f, 0.26f)
            .m_171514_(482, 204).m_171481_(-0.93f, -0.59f, -0.35f, 0.18f, 0.26f, 0.26f)
            .m_171514_(482, 204).m_171481_(-0.93f, 0.97f, 0.29f, 0.18f, 0.26f, 0.26f)
            .m_171514_(482, 204).m_171481_(-0.93f, 0.19f, 0.93f, 0.18f, 0.26f, 0.26f);
    }
}
