/*
 * Animates and draws an entity model whose geometry comes from per-part quad tables, not from
 * cubes. createBodyLayer builds a tree of empty parts, and the constructor looks those parts up
 * and pairs the ones that carry geometry with quad arrays. Each setupAnim call snaps every part
 * back to its rest pose, lays a looping walk cycle driven by limb swing onto the legs, then, by
 * the entity's attack kind, overwrites the hammer, arms and some bones from keyframe tracks
 * sampled at the attack's elapsed time. renderToBuffer walks the tree by name and emits each
 * part's quads under the pose stack it has built up. setPartialTick has to be called before
 * setupAnim so the attack time uses the current frame's partial tick.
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

public final class WitherHammerSoldierModel extends EntityModel<WitherHammerSoldier> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("netherarmy", "wither_hammer_soldier"), "main");
	/**
	 * Texture size passed to every quad emit call; it repeats the 64x64 given to
	 * LayerDefinition.create in createBodyLayer, so keep the two in step.
	 */
	private static final int TEX_WIDTH = 64;
	private static final int TEX_HEIGHT = 64;
	/**
	 * One full turn in radians; dividing limbSwing*WALK_SPEED by it turns swing into a fraction of
	 * one walk cycle.
	 */
	private static final float WALK_RADIANS = (float) Math.PI * 2.0F;
	private static final float WALK_SPEED = 0.6662F;
	/**
	 * Scales limbSwingAmount before it is clamped to 0..1, so any amount of 0.5 or more already
	 * plays the walk at full strength.
	 */
	private static final float WALK_AMPLITUDE_GAIN = 2.0F;
	/**
	 * Last value handed to setPartialTick, read only while an attack is playing; it is 0 until
	 * first set.
	 */
	private float partialTick;

	/**
	 * Tracks come in pairs: a _T array of ascending key times in the unit of the time passed to
	 * sample, and a _V array with three values (x, y, z) per key, so a track with n times needs 3n
	 * values. Rotation values are degrees. Left leg x goes 25, -25, 25 across one cycle.
	 */
	private static final float[] WALK_LEFT_LEG_ROT_T = {
		0.0f, 0.5f, 1.0f
	};
	private static final float[] WALK_LEFT_LEG_ROT_V = {
		25.0f, 0.0f, 0.0f, -25.0f, 0.0f, 0.0f, 25.0f, 0.0f, 0.0f
	};

	/**
	 * The right leg holds the left leg's values negated, so at any walkTime the two legs swing
	 * opposite ways.
	 */
	private static final float[] WALK_RIGHT_LEG_ROT_T = {
		0.0f, 0.5f, 1.0f
	};
	private static final float[] WALK_RIGHT_LEG_ROT_V = {
		-25.0f, 0.0f, 0.0f, 25.0f, 0.0f, 0.0f, -25.0f, 0.0f, 0.0f
	};

	/**
	 * Two equal keys make a constant tilt. rotWith still scales it by walkAmount, so these bones
	 * lean further as the walk gets stronger but never oscillate.
	 */
	private static final float[] WALK_BONE5_ROT_T = {
		0.0f, 1.0f
	};
	private static final float[] WALK_BONE5_ROT_V = {
		-12.5f, 0.0f, 0.0f, -12.5f, 0.0f, 0.0f
	};

	private static final float[] WALK_BONE6_ROT_T = {
		0.0f, 1.0f
	};
	private static final float[] WALK_BONE6_ROT_V = {
		12.5f, 0.0f, 0.0f, 12.5f, 0.0f, 0.0f
	};

	private static final float[] WALK_BONE7_ROT_T = {
		0.0f, 1.0f
	};
	private static final float[] WALK_BONE7_ROT_V = {
		-12.5f, 0.0f, 0.0f, -12.5f, 0.0f, 0.0f
	};

	private static final float[] WALK_BONE8_ROT_T = {
		0.0f, 1.0f
	};
	private static final float[] WALK_BONE8_ROT_V = {
		12.5f, 0.0f, 0.0f, 12.5f, 0.0f, 0.0f
	};
	/**
	 * Matches the last walk key time; walkTime is wrapped into 0..1 so the cycle repeats.
	 */
	static final float WALK_LENGTH = 1.0f;

	/**
	 * Every attack-1 track ends at time 1.5 on an all-zero key, so once attackTime passes 1.5
	 * sample holds zero and each driven part sits at its rest pose.
	 */
	private static final float[] ATTACK1_HAMMER_ROT_T = {
		0.0f, 0.0833f, 0.25f, 0.2917f, 0.3333f, 0.4583f, 0.75f, 1.0f, 1.5f
	};
	private static final float[] ATTACK1_HAMMER_ROT_V = {
		0.0f, 0.0f, 0.0f, 6.5172f, -6.2427f, 42.1846f, -10.4484f, -18.7282f, 126.5537f, -8.8564f, -21.8495f, 147.6459f, -12.2645f, -24.9709f, 168.7382f, -12.2645f, -24.9709f, 168.7382f, 167.5734f, -27.5729f, 170.1544f, 167.5734f, -27.5729f, 170.1544f, 0.0f, 0.0f, 0.0f
	};

	private static final float[] ATTACK1_HAMMER_POS_T = {
		0.0f, 0.0417f, 0.0833f, 0.125f, 0.1667f, 0.2083f, 0.25f, 0.2917f, 0.3333f, 0.4583f, 0.5f, 0.75f, 1.0f, 1.5f
	};
	private static final float[] ATTACK1_HAMMER_POS_V = {
		0.0f, 0.0f, 0.0f, 2.17f, 3.17f, 0.0f, 3.74f, 6.34f, 0.0f, 4.56f, 9.5f, 0.0f, 3.71f, 12.67f, 0.0f, 2.35f, 15.84f, 0.0f, 1.9f, 17.89f, 0.0f, -0.55f, 19.95f, 0.0f, -4.0f, 21.0f, 0.0f, -4.0f, 21.0f, 0.0f, -4.25f, 12.75f, -4.75f, -5.0f, 0.0f, -11.0f, -5.0f, 0.0f, -11.0f, 0.0f, 0.0f, 0.0f
	};

	private static final float[] ATTACK1_LEFT_ARM_ROT_T = {
		0.0f, 0.0417f, 0.0833f, 0.125f, 0.1667f, 0.2083f, 0.25f, 0.2917f, 0.3333f, 0.375f, 0.4167f, 0.4583f, 0.5f, 0.75f, 1.0f, 1.2917f, 1.375f, 1.4167f, 1.5f
	};
	private static final float[] ATTACK1_LEFT_ARM_ROT_V = {
		0.0f, 0.0f, 0.0f, 5.1993f, 1.8267f, 15.7815f, 3.5563f, -6.429f, 25.3178f, 2.9483f, -8.3026f, 41.0146f, -1.5162f, -17.4852f, 53.6969f, -0.7332f, -23.6851f, 62.6063f, -6.3907f, -29.1884f, 72.6918f, -14.3094f, -9.6252f, 101.7465f, -3.5348f, -10.2226f, 110.7637f, -3.5348f, -10.2226f, 110.7637f, -3.5348f, -10.2226f, 110.7637f, -3.5348f, -10.2226f, 110.7637f, 35.0733f, 12.9051f, 96.2603f, 71.5464f, 40.665f, 108.3722f, 71.5464f, 40.665f, 108.3722f, 79.0731f, 62.0344f, 104.4184f, 46.4628f, 49.6484f, 60.9864f, 40.543f, 32.8385f, 39.7382f, 0.0f, 0.0f, 0.0f
	};

	private static final float[] ATTACK1_LEFT_ARM_POS_T = {
		0.0f, 0.0417f, 0.125f, 0.2083f, 0.25f, 0.2917f, 0.3333f, 0.375f, 0.4167f, 0.4583f, 0.5f, 0.75f, 1.0f, 1.5f
	};
	private static final float[] ATTACK1_LEFT_ARM_POS_V = {
		0.0f, 0.0f, 0.0f, 1.0f, 0.0f, -1.0f, 2.0f, 0.0f, -1.0f, 2.0f, 1.0f, -2.0f, 2.0f, 1.0f, -2.0f, 2.0f, 1.0f, -2.0f, 2.0f, 1.0f, -2.0f, 2.0f, 1.0f, -2.0f, 2.0f, 1.0f, -2.0f, 2.0f, 1.0f, -2.0f, 2.0f, 2.0f, -1.0f, 1.5f, 1.5f, -0.75f, 1.5f, 1.5f, -0.75f, 0.0f, 0.0f, 0.0f
	};

	private static final float[] ATTACK1_RIGHT_ARM_ROT_T = {
		0.0f, 0.0417f, 0.0833f, 0.125f, 0.1667f, 0.2083f, 0.25f, 0.2917f, 0.3333f, 0.375f, 0.4167f, 0.4583f, 0.5f, 0.5417f, 0.5833f, 0.625f, 0.6667f, 0.7083f, 0.75f, 1.0f, 1.2917f, 1.3333f, 1.375f, 1.4167f, 1.4583f, 1.5f
	};
	private static final float[] ATTACK1_RIGHT_ARM_ROT_V = {
		0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 20.0f, -17.432f, -1.6756f, 50.448f, -14.9905f, 9.1545f, 86.4843f, -13.9702f, 8.9955f, 87.9734f, -6.3271f, 16.3603f, 124.2811f, 1.3941f, 17.456f, 150.4056f, 1.3502f, 9.9581f, 150.2209f, 1.3502f, 9.9581f, 150.2209f, 1.3502f, 9.9581f, 150.2209f, 1.3502f, 9.9581f, 150.2209f, 1.3502f, 9.9581f, 150.2209f, 36.3502f, 9.9581f, 150.2209f, 45.2005f, 25.6183f, 152.9988f, 64.045f, 33.7458f, 185.3565f, 67.8176f, 15.4442f, 194.2906f, 95.2593f, 12.9548f, 194.0529f, 112.4202f, 8.2983f, 192.2026f, 131.9633f, 0.3247f, 186.1455f, 131.9633f, 0.3247f, 186.1455f, 157.1865f, 10.7614f, 166.6863f, 159.9103f, 36.3053f, 150.5222f, 135.3325f, 51.4014f, 136.4645f, 98.3004f, 76.7667f, 91.6306f, 25.7285f, 48.5298f, 16.1949f, 0.0f, 0.0f, 0.0f
	};

	private static final float[] ATTACK1_RIGHT_ARM_POS_T = {
		0.0f, 0.3333f, 0.375f, 0.4167f, 0.4583f, 0.6667f, 0.75f, 1.0f, 1.5f
	};
	private static final float[] ATTACK1_RIGHT_ARM_POS_V = {
		0.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, -2.0f, 0.0f, 0.0f, -1.8f, 0.0f, 0.0f, -1.8f, 0.0f, 0.0f, 0.0f
	};

	private static final float[] ATTACK1_BONE_ROT_T = {
		0.0f, 0.0417f, 0.1667f, 0.2917f, 0.3333f, 0.375f, 0.4167f, 0.4583f, 0.5f, 0.5833f, 0.625f, 0.75f, 1.0f, 1.5f
	};
	private static final float[] ATTACK1_BONE_ROT_V = {
		0.0f, 0.0f, 0.0f, -20.0f, 0.0f, 0.0f, -17.1849f, -18.1548f, -17.4861f, 15.0f, 0.0f, 0.0f, 16.6318f, 6.2128f, 29.4082f, 16.6318f, 6.2128f, 29.4082f, 16.6318f, 6.2128f, 29.4082f, 16.6318f, 6.2128f, 29.4082f, 15.7321f, 4.2454f, 19.5621f, 23.2321f, 4.2454f, 19.5621f, 28.7808f, 4.1135f, 27.081f, 24.67f, 3.53f, 23.21f, 24.67f, 3.53f, 23.21f, 0.0f, 0.0f, 0.0f
	};

	private static final float[] ATTACK1_BONE2_ROT_T = {
		0.0f, 0.0417f, 0.0833f, 0.1667f, 0.25f, 0.2917f, 0.3333f, 0.375f, 0.4167f, 0.4583f, 0.5f, 0.5833f, 0.625f, 0.6667f, 0.7083f, 0.75f, 1.0f, 1.3333f, 1.4167f, 1.5f
	};
	private static final float[] ATTACK1_BONE2_ROT_V = {
		0.0f, 0.0f, 0.0f, 32.5f, 0.0f, 0.0f, 50.0f, 0.0f, 0.0f, 9.1365f, -39.5689f, 59.4427f, -0.3001f, -40.7946f, 43.1364f, -20.167f, -37.4858f, 58.7036f, -45.7945f, 36.064f, 33.9215f, -45.7945f, 36.064f, 33.9215f, -45.7945f, 36.064f, 33.9215f, -45.7945f, 36.064f, 33.9215f, -36.0147f, 58.7467f, 79.8717f, -37.8346f, 74.4195f, 59.0467f, -7.804f, 84.386f, 54.0103f, -6.94f, 75.01f, 48.01f, -6.07f, 65.63f, 42.01f, -83.1169f, 78.9971f, -30.4252f, -83.1169f, 78.9971f, -30.4252f, -75.4524f, 49.6469f, -13.9213f, -43.7542f, -1.8128f, 12.2433f, 0.0f, 0.0f, 0.0f
	};

	private static final float[] ATTACK1_BONE2_POS_T = {
		0.0f, 0.0417f, 0.1667f, 0.25f, 0.2917f, 0.3333f, 0.375f, 0.4167f, 0.4583f, 0.5f, 0.5833f, 0.625f, 0.6667f, 0.7083f, 0.75f, 1.0f, 1.3333f, 1.4167f, 1.5f
	};
	private static final float[] ATTACK1_BONE2_POS_V = {
		0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 3.0f, -4.0f, -2.0f, 1.0f, -3.0f, -1.0f, 0.0f, -1.0f, -1.0f, -3.0f, 2.0f, -1.0f, -2.0f, 2.0f, -1.0f, -2.0f, 2.0f, -1.0f, -2.0f, 2.0f, -1.0f, -2.0f, 2.0f, -4.0f, -1.0f, 2.0f, -3.0f, -1.0f, 3.0f, -2.0f, -1.0f, 2.67f, -1.78f, -0.89f, 2.34f, -1.56f, -0.78f, 2.01f, -1.34f, -0.67f, 2.01f, -1.34f, -0.67f, 0.34f, -1.89f, -1.45f, 0.17f, -0.95f, -2.73f, 0.0f, 0.0f, 0.0f
	};
	/**
	 * Equals the last key time of every attack-1 track.
	 */
	static final float ATTACK1_LENGTH = 1.5f;

	/**
	 * Attack-2 tracks use the same layout; each finishes at time 1.0 on an all-zero key.
	 */
	private static final float[] ATTACK2_HAMMER_ROT_T = {
		0.0f, 0.25f, 0.75f, 0.7917f, 0.8333f, 0.875f, 0.9583f, 1.0f
	};
	private static final float[] ATTACK2_HAMMER_ROT_V = {
		0.0f, 0.0f, 0.0f, 4.9961f, -40.7772f, 68.4933f, 234.3206f, -26.8602f, 80.6451f, 234.3206f, -26.8602f, 80.6451f, 234.3206f, -26.8602f, 80.6451f, 234.3206f, -26.8602f, 80.6451f, 4.9961f, -40.7772f, 68.4933f, 0.0f, 0.0f, 0.0f
	};

	private static final float[] ATTACK2_HAMMER_POS_T = {
		0.0f, 0.75f, 0.7917f, 0.8333f, 0.875f, 1.0f
	};
	private static final float[] ATTACK2_HAMMER_POS_V = {
		0.0f, 0.0f, 0.0f, -4.0f, 0.0f, -7.0f, -4.0f, 0.0f, -7.0f, -4.0f, 0.0f, -7.0f, -4.0f, 0.0f, -7.0f, 0.0f, 0.0f, 0.0f
	};

	private static final float[] ATTACK2_LEFT_ARM_ROT_T = {
		0.0f, 0.0417f, 0.0833f, 0.125f, 0.1667f, 0.2083f, 0.25f, 0.2917f, 0.4167f, 0.5417f, 0.625f, 0.6667f, 0.7083f, 0.75f, 0.7917f, 0.8333f, 0.9167f, 0.9583f, 1.0f
	};
	private static final float[] ATTACK2_LEFT_ARM_ROT_V = {
		0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 2.5f, 2.7294f, 1.5888f, 3.0561f, 5.2196f, 1.6713f, 3.1278f, 7.7196f, 1.6713f, 3.1278f, 10.2196f, 1.6713f, 3.1278f, 7.7196f, 1.6713f, 3.1278f, 8.6339f, 20.967f, 13.0554f, 17.1411f, 42.0636f, 42.8692f, 13.3038f, 44.9549f, 41.5898f, 13.2456f, 46.8825f, 40.7368f, 8.0401f, 51.4216f, 44.1198f, 10.3969f, 43.1229f, 39.5833f, 12.6006f, 38.7801f, 38.9514f, 12.6006f, 38.7801f, 38.9514f, 12.6006f, 38.7801f, 38.9514f, 13.3038f, 44.9549f, 41.5898f, 5.2196f, 1.6713f, 3.1278f, 0.0f, 0.0f, 0.0f
	};

	private static final float[] ATTACK2_LEFT_ARM_POS_T = {
		0.0f, 0.125f, 0.2917f, 0.6667f, 0.9583f, 1.0f
	};
	private static final float[] ATTACK2_LEFT_ARM_POS_V = {
		0.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f, 1.0f, -1.0f, 0.0f, 2.0f, -1.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f
	};

	private static final float[] ATTACK2_RIGHT_ARM_ROT_T = {
		0.0f, 0.25f, 0.2917f, 0.3333f, 0.375f, 0.4167f, 0.4583f, 0.5f, 0.5417f, 0.5833f, 0.625f, 0.6667f, 0.75f, 0.7917f, 0.9167f, 0.9583f, 1.0f
	};
	private static final float[] ATTACK2_RIGHT_ARM_ROT_V = {
		0.0f, 0.0f, 0.0f, 10.0f, 0.0f, 0.0f, 22.1132f, -6.3958f, 3.0113f, 38.0986f, -10.8036f, -6.3253f, 44.1818f, -15.0981f, -0.0141f, 56.6818f, -15.0981f, -0.0141f, 67.9207f, -10.0461f, -5.6957f, 58.6653f, 5.3788f, -18.2017f, 60.8815f, 7.1974f, -23.8719f, 60.6238f, 8.9106f, -25.7108f, 61.083f, 5.4769f, -22.0468f, 61.1106f, 13.1717f, -14.6995f, 73.6659f, 28.5612f, -0.005f, 73.6659f, 28.5612f, -0.005f, 58.6653f, 5.3788f, -18.2017f, 10.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f
	};

	private static final float[] ATTACK2_RIGHT_ARM_POS_T = {
		0.0f, 0.7083f, 1.0f
	};
	private static final float[] ATTACK2_RIGHT_ARM_POS_V = {
		0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f, 0.0f
	};

	private static final float[] ATTACK2_BONE2_ROT_T = {
		0.0f, 0.75f, 0.7917f, 1.0f
	};
	private static final float[] ATTACK2_BONE2_ROT_V = {
		0.0f, 0.0f, 0.0f, -40.0f, 0.0f, 0.0f, -40.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f
	};

	private static final float[] ATTACK2_BONE2_POS_T = {
		0.0f, 0.75f, 0.7917f, 1.0f
	};
	private static final float[] ATTACK2_BONE2_POS_V = {
		0.0f, 0.0f, 0.0f, 0.0f, -1.0f, -2.0f, 0.0f, -1.0f, -2.0f, 0.0f, 0.0f, 0.0f
	};

	private static final float[] ATTACK2_BONE3_ROT_T = {
		0.0f, 0.2917f, 0.3333f, 0.4583f, 0.5833f, 0.625f, 0.75f, 0.7917f, 0.9583f, 1.0f
	};
	private static final float[] ATTACK2_BONE3_ROT_V = {
		0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 14.4085f, 6.2127f, -10.8681f, -0.5915f, 6.2127f, -10.8681f, -18.1642f, -13.7581f, -9.7799f, -25.6642f, -13.7581f, -9.7799f, -8.1642f, -13.7581f, -9.7799f, -8.1642f, -13.7581f, -9.7799f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f
	};

	private static final float[] ATTACK2_BONE3_POS_T = {
		0.0f, 0.2917f, 0.625f, 0.75f, 0.7917f, 0.9583f, 1.0f
	};
	private static final float[] ATTACK2_BONE3_POS_V = {
		0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, -1.0f, 0.0f, 1.0f, -2.0f, 1.0f, 1.0f, -2.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f
	};

	private static final float[] ATTACK2_BONE4_ROT_T = {
		0.0f, 0.2917f, 0.5f, 0.5833f, 0.625f, 0.75f, 0.7917f, 0.8333f, 0.9583f, 1.0f
	};
	private static final float[] ATTACK2_BONE4_ROT_V = {
		0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, -7.7086f, -14.2182f, 6.9472f, 2.2914f, -14.2182f, 6.9472f, 9.7697f, -13.6007f, -3.3361f, 5.9197f, -12.7022f, -8.3874f, 5.9197f, -12.7022f, -8.3874f, 5.9197f, -12.7022f, -8.3874f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f
	};

	private static final float[] ATTACK2_BONE4_POS_T = {
		0.0f, 0.2917f, 0.3333f, 0.4583f, 0.5f, 0.5833f, 0.625f, 0.75f, 0.7917f, 0.8333f, 0.9583f, 1.0f
	};
	private static final float[] ATTACK2_BONE4_POS_V = {
		0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 0.0f, -2.0f, 1.0f, 0.0f, -2.0f, 0.0f, 2.0f, -2.0f, -1.0f, 3.0f, -1.0f, -2.0f, 2.0f, -1.0f, -2.0f, 2.0f, -1.0f, -2.0f, 2.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f
	};
	/**
	 * Equals the last key time of every attack-2 track.
	 */
	static final float ATTACK2_LENGTH = 1.0f;


    /**
     * Cached handles so setupAnim can write pose fields without lookups; bone and bone2 hang under
     * right_arm, bone3 and bone4 under left_arm, bone5 and bone6 under left_leg, bone7 and bone8
     * under right_leg.
     */
    private final ModelPart hammer;
    private final ModelPart head;
    private final ModelPart body;
    private final ModelPart left_arm;
    private final ModelPart right_arm;
    private final ModelPart left_leg;
    private final ModelPart right_leg;
    private final ModelPart bone;
    private final ModelPart bone2;
    private final ModelPart bone3;
    private final ModelPart bone4;
    private final ModelPart bone5;
    private final ModelPart bone6;
    private final ModelPart bone7;
    private final ModelPart bone8;
    /**
     * Top of the baked tree; renderToBuffer applies its transform once before any child.
     */
    private final ModelPart root;
	/**
	 * Shared empty answer for leaf names in childNames, so leaves allocate nothing.
	 */
	private static final String[] NO_CHILDREN = new String[0];
	/**
	 * Each value is a set of chunks passed one by one to HackerQuads.emit. Lookups compare by
	 * identity, so they only hit for the exact ModelPart instances stored in the constructor;
	 * parts with no entry draw nothing of their own.
	 */
	private final Map<ModelPart, float[][]> quads = new IdentityHashMap<>();
	/**
	 * Rest poses as {x, y, z, xRot, yRot, zRot} with rotations in radians. Each repeats the
	 * PartPose of the same part in createBodyLayer; reset, rotWith and posWith read them by these
	 * indices.
	 */
	private static final float[] BASE_HAMMER = { -4.0f, 8.9646f, -3.6013f, -1.9996f, -0.4048f, 0.1659f };
	private static final float[] BASE_HEAD = { 0.0f, 2.0f, 0.0f, 0.0f, 0.0f, 0.0f };
	private static final float[] BASE_BODY = { 0.0f, 2.0f, 0.0f, 0.0f, 0.0f, 0.0f };
	private static final float[] BASE_LEFT_ARM = { 5.0f, 2.0f, 2.0f, -0.6429f, 0.1321f, 0.6977f };
	private static final float[] BASE_RIGHT_ARM = { -5.3943f, -0.4764f, 0.4521f, 0.0f, 0.0f, 0.0f };
	private static final float[] BASE_LEFT_LEG = { 2.0f, 11.0f, 0.0f, 0.0f, 0.0f, 0.0f };
	private static final float[] BASE_RIGHT_LEG = { -2.0f, 11.0f, 0.0f, 0.0f, 0.0f, 0.0f };
	private static final float[] BASE_BONE = { -0.6807f, 0.3576f, -0.4895f, 0.48f, 0.0f, 0.0f };
	private static final float[] BASE_BONE2 = { 1.5586f, 3.5146f, 2.4442f, 0.0f, 0.0f, 0.0f };
	private static final float[] BASE_BONE3 = { -0.2f, 0.0312f, -3.0375f, -0.2618f, 0.0f, 0.0f };
	private static final float[] BASE_BONE4 = { -0.5f, 7.0f, -3.0f, 0.0f, 0.0f, 0.0f };
	private static final float[] BASE_BONE5 = { 0.0f, 10.0f, 1.0f, 0.0f, 0.0f, 0.0f };
	private static final float[] BASE_BONE6 = { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f };
	private static final float[] BASE_BONE7 = { 0.0f, 10.0f, 0.0f, 0.0f, 0.0f, 0.0f };
	private static final float[] BASE_BONE8 = { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f };

	/**
	 * Looks parts up by the names used in createBodyLayer. The four limb parents get no quads and
	 * only group their two child bones.
	 */
	public WitherHammerSoldierModel(ModelPart root) {
		this.root = root;
	   this.hammer = root.getChild("hammer");
		this.head = root.getChild("head");
		this.body = root.getChild("body");
		this.left_arm = root.getChild("left_arm");
		this.right_arm = root.getChild("right_arm");
		this.left_leg = root.getChild("left_leg");
		this.right_leg = root.getChild("right_leg");
		this.bone = right_arm.getChild("bone");
	   this.bone2 = right_arm.getChild("bone2");
	   this.bone3 = left_arm.getChild("bone3");
	   this.bone4 = left_arm.getChild("bone4");
	   this.bone5 = left_leg.getChild("bone5");
	   this.bone6 = left_leg.getChild("bone6");
	   this.bone7 = right_leg.getChild("bone7");
	   this.bone8 = right_leg.getChild("bone8");
		// Quad tables go to hammer, head, body and the eight child bones only; calling getChild
		// again yields the same instances cached above, which is what lets the identity map match
		// them during rendering.
		this.quads.put(root.getChild("hammer"), WitherHammerQuads.HAMMER);
		this.quads.put(root.getChild("head"), WitherHammerQuads.HEAD);
		this.quads.put(root.getChild("body"), WitherHammerQuads.BODY);
		this.quads.put(left_arm.getChild("bone3"), WitherHammerQuads.BONE3);
		this.quads.put(left_arm.getChild("bone4"), WitherHammerQuads.BONE4);
		this.quads.put(right_arm.getChild("bone"), WitherHammerQuads.BONE);
		this.quads.put(right_arm.getChild("bone2"), WitherHammerQuads.BONE2);
		this.quads.put(left_leg.getChild("bone5"), WitherHammerQuads.BONE5);
		this.quads.put(left_leg.getChild("bone6"), WitherHammerQuads.BONE6);
		this.quads.put(right_leg.getChild("bone7"), WitherHammerQuads.BONE7);
		this.quads.put(right_leg.getChild("bone8"), WitherHammerQuads.BONE8);
	}

	/**
	 * setupAnim receives no partial tick, so this must be called before it for the attack pose to
	 * use the current frame's value instead of a stale one.
	 */
	public void setPartialTick(float partialTick) {
		this.partialTick = partialTick;
	}

	/**
	 * Rebuilds the pose from scratch in three layers: rest pose, walk, then attack. A later layer
	 * overwrites, not adds to, the fields it touches on a part.
	 */
	@Override
	public void setupAnim(WitherHammerSoldier entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		// ModelPart fields keep whatever the previous call wrote, so without this reset a bone
		// moved by an attack would stay moved after the attack or when the attack kind changes.
		reset(this.hammer, BASE_HAMMER);
		reset(this.head, BASE_HEAD);
		reset(this.body, BASE_BODY);
		reset(this.left_arm, BASE_LEFT_ARM);
		reset(this.right_arm, BASE_RIGHT_ARM);
		reset(this.left_leg, BASE_LEFT_LEG);
		reset(this.right_leg, BASE_RIGHT_LEG);
		reset(this.bone, BASE_BONE);
		reset(this.bone2, BASE_BONE2);
		reset(this.bone3, BASE_BONE3);
		reset(this.bone4, BASE_BONE4);
		reset(this.bone5, BASE_BONE5);
		reset(this.bone6, BASE_BONE6);
		reset(this.bone7, BASE_BONE7);
		reset(this.bone8, BASE_BONE8);
		// Head follows look pitch and yaw, converted from degrees to radians; no attack track
		// drives the head, so this survives both attacks.
		this.head.xRot = headPitch * ((float)Math.PI / 180F);
		this.head.yRot = netHeadYaw * ((float)Math.PI / 180F);

		// With limbSwing 10: 10*0.6662/2π ≈ 1.0603, and subtracting the floor leaves about 0.0603.
		// Using floor keeps the result in 0..1 for negative input too: -0.3 becomes 0.7.
		float walkTime = limbSwing * WALK_SPEED / WALK_RADIANS;
		walkTime -= Mth.floor(walkTime);
		// limbSwingAmount 0.3 gives 0.6, and 0.7 gives 1.4, clamped to 1; at 0 every walk rotation
		// falls back to the rest pose.
		float walkAmount = Mth.clamp(limbSwingAmount * WALK_AMPLITUDE_GAIN, 0.0F, 1.0F);
		// Walk keys are eased. Left leg at walkTime 0.125: ratio 0.25 eases to 0.15625, x =
		// lerp(0.15625, 25, -25) = 17.1875 degrees, so with walkAmount 1 xRot = 0 - 17.1875·π/180
		// ≈ -0.300 rad.
		rotWith(this.left_leg, WALK_LEFT_LEG_ROT_T, WALK_LEFT_LEG_ROT_V, BASE_LEFT_LEG, walkTime, walkAmount, true);
		rotWith(this.right_leg, WALK_RIGHT_LEG_ROT_T, WALK_RIGHT_LEG_ROT_V, BASE_RIGHT_LEG, walkTime, walkAmount, true);
		rotWith(this.bone5, WALK_BONE5_ROT_T, WALK_BONE5_ROT_V, BASE_BONE5, walkTime, walkAmount, true);
		rotWith(this.bone6, WALK_BONE6_ROT_T, WALK_BONE6_ROT_V, BASE_BONE6, walkTime, walkAmount, true);
		rotWith(this.bone7, WALK_BONE7_ROT_T, WALK_BONE7_ROT_V, BASE_BONE7, walkTime, walkAmount, true);
		rotWith(this.bone8, WALK_BONE8_ROT_T, WALK_BONE8_ROT_V, BASE_BONE8, walkTime, walkAmount, true);

		// With kind 0 the method stops after the walk and never asks for the attack time; a kind
		// other than 0, 1 or 2 gets the time but changes nothing.
		int kind = entity.getAttackKind();
		if (kind == 0) {
			return;
		}
		// Read once and shared by every track of the chosen attack, so all parts stay in step.
		float attackTime = entity.getAttackSeconds(this.partialTick);
		if (kind == 1) {
			// Attack tracks run at amplitude 1 with linear interpolation and overwrite all three
			// rotation or position fields of each driven part, replacing rest pose and walk alike;
			// the legs keep their walk pose. bone has only a rotation track here, so its offset
			// stays at rest.
			rotWith(this.hammer, ATTACK1_HAMMER_ROT_T, ATTACK1_HAMMER_ROT_V, BASE_HAMMER, attackTime, 1.0f, false);
			posWith(this.hammer, ATTACK1_HAMMER_POS_T, ATTACK1_HAMMER_POS_V, BASE_HAMMER, attackTime, 1.0f, false);
			rotWith(this.left_arm, ATTACK1_LEFT_ARM_ROT_T, ATTACK1_LEFT_ARM_ROT_V, BASE_LEFT_ARM, attackTime, 1.0f, false);
			posWith(this.left_arm, ATTACK1_LEFT_ARM_POS_T, ATTACK1_LEFT_ARM_POS_V, BASE_LEFT_ARM, attackTime, 1.0f, false);
			rotWith(this.right_arm, ATTACK1_RIGHT_ARM_ROT_T, ATTACK1_RIGHT_ARM_ROT_V, BASE_RIGHT_ARM, attackTime, 1.0f, false);
			posWith(this.right_arm, ATTACK1_RIGHT_ARM_POS_T, ATTACK1_RIGHT_ARM_POS_V, BASE_RIGHT_ARM, attackTime, 1.0f, false);
			rotWith(this.bone, ATTACK1_BONE_ROT_T, ATTACK1_BONE_ROT_V, BASE_BONE, attackTime, 1.0f, false);
			rotWith(this.bone2, ATTACK1_BONE2_ROT_T, ATTACK1_BONE2_ROT_V, BASE_BONE2, attackTime, 1.0f, false);
			posWith(this.bone2, ATTACK1_BONE2_POS_T, ATTACK1_BONE2_POS_V, BASE_BONE2, attackTime, 1.0f, false);
		}

		// Attack 2 drives bone3 and bone4 but leaves bone at its rest pose, unlike attack 1.
		if (kind == 2) {
			rotWith(this.hammer, ATTACK2_HAMMER_ROT_T, ATTACK2_HAMMER_ROT_V, BASE_HAMMER, attackTime, 1.0f, false);
			posWith(this.hammer, ATTACK2_HAMMER_POS_T, ATTACK2_HAMMER_POS_V, BASE_HAMMER, attackTime, 1.0f, false);
			rotWith(this.left_arm, ATTACK2_LEFT_ARM_ROT_T, ATTACK2_LEFT_ARM_ROT_V, BASE_LEFT_ARM, attackTime, 1.0f, false);
			posWith(this.left_arm, ATTACK2_LEFT_ARM_POS_T, ATTACK2_LEFT_ARM_POS_V, BASE_LEFT_ARM, attackTime, 1.0f, false);
			rotWith(this.right_arm, ATTACK2_RIGHT_ARM_ROT_T, ATTACK2_RIGHT_ARM_ROT_V, BASE_RIGHT_ARM, attackTime, 1.0f, false);
			posWith(this.right_arm, ATTACK2_RIGHT_ARM_POS_T, ATTACK2_RIGHT_ARM_POS_V, BASE_RIGHT_ARM, attackTime, 1.0f, false);
			rotWith(this.bone2, ATTACK2_BONE2_ROT_T, ATTACK2_BONE2_ROT_V, BASE_BONE2, attackTime, 1.0f, false);
			posWith(this.bone2, ATTACK2_BONE2_POS_T, ATTACK2_BONE2_POS_V, BASE_BONE2, attackTime, 1.0f, false);
			rotWith(this.bone3, ATTACK2_BONE3_ROT_T, ATTACK2_BONE3_ROT_V, BASE_BONE3, attackTime, 1.0f, false);
			posWith(this.bone3, ATTACK2_BONE3_POS_T, ATTACK2_BONE3_POS_V, BASE_BONE3, attackTime, 1.0f, false);
			rotWith(this.bone4, ATTACK2_BONE4_ROT_T, ATTACK2_BONE4_ROT_V, BASE_BONE4, attackTime, 1.0f, false);
			posWith(this.bone4, ATTACK2_BONE4_POS_T, ATTACK2_BONE4_POS_V, BASE_BONE4, attackTime, 1.0f, false);
		}
	}

	/**
	 * Writes all six pose fields from a BASE_ array, undoing every change from the previous call.
	 */
	private static void reset(ModelPart part, float[] base) {
		part.x = base[0];
		part.y = base[1];
		part.z = base[2];
		part.xRot = base[3];
		part.yRot = base[4];
		part.zRot = base[5];
	}

	/**
	 * Linear form of the five-argument sample.
	 */
	static float sample(float[] times, float[] values, float time, int axis) {
		return sample(times, values, time, axis, false);
	}

	// Interpolates one axis of xyz keyframe values; smooth applies a smoothstep ease.
	static float sample(float[] times, float[] values, float time, int axis, boolean smooth) {
		// Needs at least one time (an empty array throws on times[0]), times in ascending order,
		// and three values per time.
		int last = times.length - 1;
		// Before the first key the first key is held, so a negative time returns the first key's
		// value for this axis.
		if (time <= times[0]) {
			return values[axis];
		}
		// Linear scan for the first key at or after time; cost grows with the number of keys in
		// the track.
		for (int i = 1; i <= last; i++) {
			if (time <= times[i]) {
				float span = times[i] - times[i - 1];
				// Avoids dividing by zero if two neighbouring keys share a time.
				float ratio = span <= 0.0F ? 0.0F : (time - times[i - 1]) / span;
				if (smooth) {
					// Smoothstep 3r²−2r³ keeps 0, 0.5 and 1 fixed but flattens both ends so motion
					// slows near each key: r = 0.25 becomes 0.15625.
					ratio = ratio * ratio * (3.0F - 2.0F * ratio);
				}
				// Key i starts at index i*3, so axis 0, 1, 2 picks x, y, z. Attack-1 hammer
				// rotation at time 0.04 lies between keys 0 and 0.0833 with ratio ≈ 0.48, so z ≈
				// 0.48·42.1846 ≈ 20.3 degrees.
				return Mth.lerp(ratio, values[(i - 1) * 3 + axis], values[i * 3 + axis]);
			}
		}
		// Past the last key the last key is held; for the attack tracks that is all zeros, which
		// returns the parts to rest.
		return values[last * 3 + axis];
	}

	/**
	 * Adds a sampled rotation in degrees, converted to radians and scaled by amplitude, to the
	 * rest pose. x and y are subtracted and z added, so positive x or y keys turn the part against
	 * ModelPart's own axis while positive z follows it; posWith uses the same sign rule, and new
	 * tracks must match it.
	 */
	private static void rotWith(ModelPart part, float[] times, float[] values, float[] base, float time, float amplitude, boolean smooth) {
		part.xRot = base[3] - sample(times, values, time, 0, smooth) * amplitude * ((float)Math.PI / 180F);
		part.yRot = base[4] - sample(times, values, time, 1, smooth) * amplitude * ((float)Math.PI / 180F);
		part.zRot = base[5] + sample(times, values, time, 2, smooth) * amplitude * ((float)Math.PI / 180F);
	}

	/**
	 * Same signs as rotWith, no unit change. Attack-1 hammer at time 0.3333 hits key (-4, 21, 0)
	 * exactly: x = -4 - (-4) = 0, y = 8.9646 - 21 = -12.0354, z = -3.6013.
	 */
	private static void posWith(ModelPart part, float[] times, float[] values, float[] base, float time, float amplitude, boolean smooth) {
		part.x = base[0] - sample(times, values, time, 0, smooth) * amplitude;
		part.y = base[1] - sample(times, values, time, 1, smooth) * amplitude;
		part.z = base[2] + sample(times, values, time, 2, smooth) * amplitude;
	}

	/**
	 * Applies the root transform once, then draws the top-level parts in ROOT_CHILDREN order
	 * inside one push/pop, leaving the caller's pose stack as it found it.
	 */
	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
	   poseStack.pushPose();
	   this.root.translateAndRotate(poseStack);
	   for (String childName : childNames("root")) {
		   renderPart(poseStack, buffer, this.root.getChild(childName), childName, packedLight, packedOverlay, color);
	   }
	   poseStack.popPose();
	}

	/**
	 * Emits the part's own chunks first, then, only if it has children, pushes the part's
	 * transform and recurses so the children inherit it. A leaf never pushes a transform here; the
	 * part is handed to emit with its parent's pose on the stack.
	 */
	private void renderPart(PoseStack poseStack, VertexConsumer buffer, ModelPart part, String name, int packedLight, int packedOverlay, int color) {
	   float[][] chunks = this.quads.get(part);
	   if (chunks != null) {
		   for (float[] chunk : chunks) {
			   // Texture size, light, overlay and color go to every chunk unchanged.
			   HackerQuads.emit(poseStack, buffer, part, chunk, TEX_WIDTH, TEX_HEIGHT, packedLight, packedOverlay, color);
		   }
	   }
	   String[] children = childNames(name);
	   if (children.length == 0) {
		   return;
	   }
	   // Pushing before translateAndRotate and popping after the children keeps this part's
	   // transform out of its siblings.
	   poseStack.pushPose();
	   part.translateAndRotate(poseStack);
	   for (String childName : children) {
		   renderPart(poseStack, buffer, part.getChild(childName), childName, packedLight, packedOverlay, color);
	   }
	   poseStack.popPose();
	}

	/**
	 * Draw order for the root's direct children.
	 */
	private static final String[] ROOT_CHILDREN = { "hammer", "head", "body", "left_arm", "right_arm", "left_leg", "right_leg" };
	/**
	 * Mirrors by name the tree built in createBodyLayer: a part added there but not listed here is
	 * never drawn, and an unknown name falls to the default and is treated as a leaf. Parent cases
	 * build a new array on every call.
	 */
	private static String[] childNames(String name) {
		return switch (name) {
		case "root" -> ROOT_CHILDREN;
		case "hammer" -> NO_CHILDREN;
		case "head" -> NO_CHILDREN;
		case "body" -> NO_CHILDREN;
		case "left_arm" -> new String[] { "bone3", "bone4" };
		case "bone3" -> NO_CHILDREN;
		case "bone4" -> NO_CHILDREN;
		case "right_arm" -> new String[] { "bone", "bone2" };
		case "bone" -> NO_CHILDREN;
		case "bone2" -> NO_CHILDREN;
		case "left_leg" -> new String[] { "bone5", "bone6" };
		case "bone5" -> NO_CHILDREN;
		case "bone6" -> NO_CHILDREN;
		case "right_leg" -> new String[] { "bone7", "bone8" };
		case "bone7" -> NO_CHILDREN;
		case "bone8" -> NO_CHILDREN;
		default -> NO_CHILDREN;
		};
	}

    /**
     * Declares the bone tree with empty cube lists, so every vertex drawn comes from the quads
     * map. Each pose here must match the same part's BASE_ array, the tree must match childNames,
     * and 64x64 repeats TEX_WIDTH and TEX_HEIGHT.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("hammer", CubeListBuilder.create(), PartPose.offsetAndRotation(-4.0f, 8.9646f, -3.6013f, -1.9996f, -0.4048f, 0.1659f));
        root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.offset(0.0f, 2.0f, 0.0f));
        root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.offset(0.0f, 2.0f, 0.0f));
        PartDefinition left_arm = root.addOrReplaceChild("left_arm", CubeListBuilder.create(), PartPose.offsetAndRotation(5.0f, 2.0f, 2.0f, -0.6429f, 0.1321f, 0.6977f));
        left_arm.addOrReplaceChild("bone3", CubeListBuilder.create(), PartPose.offsetAndRotation(-0.2f, 0.0312f, -3.0375f, -0.2618f, 0.0f, 0.0f));
        left_arm.addOrReplaceChild("bone4", CubeListBuilder.create(), PartPose.offset(-0.5f, 7.0f, -3.0f));
        PartDefinition right_arm = root.addOrReplaceChild("right_arm", CubeListBuilder.create(), PartPose.offset(-5.3943f, -0.4764f, 0.4521f));
        right_arm.addOrReplaceChild("bone", CubeListBuilder.create(), PartPose.offsetAndRotation(-0.6807f, 0.3576f, -0.4895f, 0.48f, 0.0f, 0.0f));
        right_arm.addOrReplaceChild("bone2", CubeListBuilder.create(), PartPose.offset(1.5586f, 3.5146f, 2.4442f));
        PartDefinition left_leg = root.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.offset(2.0f, 11.0f, 0.0f));
        left_leg.addOrReplaceChild("bone5", CubeListBuilder.create(), PartPose.offset(0.0f, 10.0f, 1.0f));
        left_leg.addOrReplaceChild("bone6", CubeListBuilder.create(), PartPose.offset(0.0f, 0.0f, 0.0f));
        PartDefinition right_leg = root.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.offset(-2.0f, 11.0f, 0.0f));
        right_leg.addOrReplaceChild("bone7", CubeListBuilder.create(), PartPose.offset(0.0f, 10.0f, 0.0f));
        right_leg.addOrReplaceChild("bone8", CubeListBuilder.create(), PartPose.offset(0.0f, 0.0f, 0.0f));
        return LayerDefinition.create(mesh, 64, 64);
    }
}
