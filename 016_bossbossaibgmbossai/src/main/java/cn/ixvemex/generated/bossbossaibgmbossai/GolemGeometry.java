/*
 * Builds the golem's renderable stone geometry as one of three flat Minecraft models (body, head
 * or hand), chosen by an integer mode. The create method fills a fresh mesh root with named boxes
 * through the box helper, then bakes it against a 256 by 256 texture. Every box hangs directly off
 * the root with no pose, so all coordinates are absolute model space and no box moves relative to
 * another. Each call builds and bakes a new ModelPart, and nothing is cached or shared between
 * calls.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Package-private holder for the static builder; it keeps no fields and no instance state.
 */
final class GolemGeometry {
	// mode: 0 = body, 1 = head, 2 = hand; any other value yields an empty model
	static ModelPart create(int mode) {
		// A new mesh per call means models for different modes never share parts, even though
		// their box names and texture offsets overlap, such as torso, head_stone and palm all at
		// u=1, v=1.
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		// Larger y is lower on screen. The body puts its feet at y 20 to 24 and its shoulder caps
		// at -13, while thin one-deep plates step forward along negative z: breastplate at -8, gem
		// socket at -9 and chest gem at -10.
		if (mode == 0) {
			// Texture offsets are packed left to right. A box's unwrap is 2*(depth+width) wide and
			// depth+height tall, so the torso spans 2*(16+28)=88 pixels from u=1 and 16+23=39 rows
			// from v=1. That is why the waist starts at u=91 and the next row starts at v=42.
			box(root, "torso", 1, 1, -14.0F, -10.0F, -7.0F, 28.0F, 23.0F, 16.0F);
			box(root, "waist", 91, 1, -13.0F, 13.0F, -7.0F, 26.0F, 3.0F, 16.0F);
			box(root, "neck_pedestal", 177, 1, -8.0F, -12.0F, -5.0F, 16.0F, 2.0F, 12.0F);
			box(root, "shoulder_left", 1, 42, -16.0F, -11.0F, -9.0F, 4.0F, 8.0F, 19.0F);
			box(root, "shoulder_right", 49, 42, 12.0F, -11.0F, -9.0F, 4.0F, 8.0F, 19.0F);
			box(root, "leg_left", 97, 42, -13.0F, 16.0F, -4.0F, 9.0F, 6.0F, 12.0F);
			box(root, "leg_right", 141, 42, 4.0F, 16.0F, -4.0F, 9.0F, 6.0F, 12.0F);
			box(root, "foot_left", 185, 42, -15.0F, 20.0F, -10.0F, 12.0F, 4.0F, 20.0F);
			box(root, "foot_right", 1, 71, 3.0F, 20.0F, -10.0F, 12.0F, 4.0F, 20.0F);
			box(root, "breastplate", 67, 71, -10.0F, -9.0F, -8.0F, 20.0F, 12.0F, 1.0F);
			box(root, "abdomen_tablet", 111, 71, -9.0F, 4.0F, -8.0F, 18.0F, 8.0F, 1.0F);
			box(root, "gem_socket_middle", 151, 71, -7.0F, -7.0F, -9.0F, 14.0F, 10.0F, 1.0F);
			box(root, "gem_socket_top", 183, 71, -5.0F, -9.0F, -9.0F, 10.0F, 2.0F, 1.0F);
			box(root, "gem_socket_bottom", 207, 71, -5.0F, 3.0F, -9.0F, 10.0F, 2.0F, 1.0F);
			box(root, "chest_gem_middle", 231, 71, -4.0F, -6.0F, -10.0F, 8.0F, 8.0F, 1.0F);
			box(root, "chest_gem_top", 1, 97, -2.0F, -8.0F, -10.0F, 4.0F, 2.0F, 1.0F);
			box(root, "chest_gem_bottom", 13, 97, -2.0F, 2.0F, -10.0F, 4.0F, 2.0F, 1.0F);
			box(root, "shoulder_cap_left", 25, 97, -17.0F, -13.0F, -8.0F, 5.0F, 2.0F, 17.0F);
			box(root, "shoulder_plate_left", 71, 97, -17.0F, -8.0F, -10.0F, 5.0F, 8.0F, 2.0F);
			box(root, "knee_left", 87, 97, -12.0F, 15.0F, -6.5F, 7.0F, 6.0F, 3.0F);
			box(root, "knee_inlay_left", 109, 97, -10.0F, 16.0F, -7.2F, 3.0F, 3.0F, 1.0F);
			box(root, "shoulder_cap_right", 119, 97, 12.0F, -13.0F, -8.0F, 5.0F, 2.0F, 17.0F);
			box(root, "shoulder_plate_right", 165, 97, 12.0F, -8.0F, -10.0F, 5.0F, 8.0F, 2.0F);
			box(root, "knee_right", 181, 97, 5.0F, 15.0F, -6.5F, 7.0F, 6.0F, 3.0F);
			box(root, "knee_inlay_right", 203, 97, 7.0F, 16.0F, -7.2F, 3.0F, 3.0F, 1.0F);
			// Toe names carry each toe's x origin. Three toes sit under each foot, spaced four
			// units apart.
			box(root, "toe_-14", 213, 97, -14.0F, 21.0F, -11.0F, 2.0F, 3.0F, 2.0F);
			box(root, "toe_-10", 223, 97, -10.0F, 21.0F, -11.0F, 2.0F, 3.0F, 2.0F);
			box(root, "toe_-6", 233, 97, -6.0F, 21.0F, -11.0F, 2.0F, 3.0F, 2.0F);
			box(root, "toe_4", 243, 97, 4.0F, 21.0F, -11.0F, 2.0F, 3.0F, 2.0F);
			box(root, "toe_8", 1, 118, 8.0F, 21.0F, -11.0F, 2.0F, 3.0F, 2.0F);
			box(root, "toe_12", 11, 118, 12.0F, 21.0F, -11.0F, 2.0F, 3.0F, 2.0F);
			box(root, "backplate", 21, 118, -10.0F, -8.0F, 8.0F, 20.0F, 15.0F, 2.0F);
			box(root, "back_seal", 67, 118, -4.0F, -4.0F, 10.0F, 8.0F, 8.0F, 1.0F);
			box(root, "belt_tab_-12", 87, 118, -12.0F, 12.0F, -9.0F, 3.0F, 5.0F, 2.0F);
			box(root, "belt_tab_9", 99, 118, 9.0F, 12.0F, -9.0F, 3.0F, 5.0F, 2.0F);
		} else if (mode == 1) {
			// Head boxes sit at positive y, with the crown tiers at the top: step at 2, plinth at
			// 0 and tablet at -2. The jaw bottom ends at y=24, like the body's feet.
			box(root, "head_stone", 1, 1, -10.0F, 7.0F, -7.0F, 20.0F, 14.0F, 17.0F);
			box(root, "crown", 77, 1, -12.0F, 4.0F, -9.0F, 24.0F, 3.0F, 19.0F);
			box(root, "jaw", 165, 1, -11.0F, 19.0F, -9.0F, 22.0F, 5.0F, 18.0F);
			box(root, "chin", 1, 34, -8.0F, 21.0F, -10.0F, 16.0F, 3.0F, 1.0F);
			box(root, "temple_left", 37, 34, -12.0F, 7.0F, -8.0F, 3.0F, 12.0F, 16.0F);
			box(root, "temple_right", 77, 34, 9.0F, 7.0F, -8.0F, 3.0F, 12.0F, 16.0F);
			box(root, "eye_recess", 117, 34, -9.0F, 9.0F, -8.0F, 18.0F, 7.0F, 1.0F);
			box(root, "brow_left", 157, 34, -10.0F, 8.0F, -10.0F, 8.0F, 3.0F, 2.0F);
			box(root, "brow_right", 179, 34, 2.0F, 8.0F, -10.0F, 8.0F, 3.0F, 2.0F);
			box(root, "eye_left", 201, 34, -8.0F, 11.0F, -9.0F, 5.0F, 3.0F, 1.0F);
			box(root, "eye_right", 215, 34, 3.0F, 11.0F, -9.0F, 5.0F, 3.0F, 1.0F);
			box(root, "nose", 229, 34, -2.0F, 10.0F, -10.0F, 4.0F, 7.0F, 3.0F);
			box(root, "mouth", 1, 64, -7.0F, 17.0F, -10.0F, 14.0F, 3.0F, 1.0F);
			box(root, "forehead_gem", 33, 64, -2.0F, 5.0F, -10.0F, 4.0F, 2.0F, 1.0F);
			box(root, "forehead_setting_top", 45, 64, -3.0F, 4.0F, -10.0F, 6.0F, 1.0F, 1.0F);
			box(root, "forehead_setting_bottom", 61, 64, -3.0F, 7.0F, -10.0F, 6.0F, 1.0F, 1.0F);
			box(root, "forehead_setting_left", 77, 64, -3.0F, 5.0F, -10.0F, 1.0F, 2.0F, 1.0F);
			box(root, "forehead_setting_right", 83, 64, 2.0F, 5.0F, -10.0F, 1.0F, 2.0F, 1.0F);
			box(root, "crown_step", 89, 64, -9.0F, 2.0F, -6.0F, 18.0F, 2.0F, 14.0F);
			box(root, "crown_sun_plinth", 155, 64, -5.0F, 0.0F, -4.0F, 10.0F, 2.0F, 10.0F);
			box(root, "crown_sun_tablet", 197, 64, -3.0F, -2.0F, -2.0F, 6.0F, 2.0F, 6.0F);
			box(root, "ear_left", 223, 64, -13.0F, 10.0F, -3.0F, 3.0F, 8.0F, 7.0F);
			box(root, "cheek_left", 245, 64, -10.0F, 15.0F, -10.5F, 3.0F, 5.0F, 2.0F);
			box(root, "ear_right", 1, 82, 10.0F, 10.0F, -3.0F, 3.0F, 8.0F, 7.0F);
			box(root, "cheek_right", 23, 82, 7.0F, 15.0F, -10.5F, 3.0F, 5.0F, 2.0F);
			// Teeth sit at z=-10.6, just ahead of the mouth at -10, so their front faces are not
			// coplanar with it.
			box(root, "tooth_-6", 35, 82, -7.0F, 18.0F, -10.6F, 2.0F, 2.0F, 1.0F);
			box(root, "tooth_-2", 43, 82, -3.0F, 18.0F, -10.6F, 2.0F, 2.0F, 1.0F);
			box(root, "tooth_2", 51, 82, 1.0F, 18.0F, -10.6F, 2.0F, 2.0F, 1.0F);
			box(root, "tooth_6", 59, 82, 5.0F, 18.0F, -10.6F, 2.0F, 2.0F, 1.0F);
		} else if (mode == 2) {
			// The hand has its own small layout, which fits within the first two texture rows (v=1
			// and v=20).
			box(root, "palm", 1, 1, -6.0F, 11.0F, -4.0F, 12.0F, 10.0F, 7.0F);
			box(root, "wrist_band", 41, 1, -6.0F, 11.0F, 3.0F, 12.0F, 12.0F, 4.0F);
			box(root, "heel", 75, 1, -6.0F, 21.0F, -4.0F, 12.0F, 3.0F, 7.0F);
			box(root, "knuckle_outer_left", 115, 1, -7.0F, 10.0F, -7.0F, 3.0F, 6.0F, 3.0F);
			box(root, "knuckle_inner_left", 129, 1, -3.0F, 10.0F, -7.0F, 2.0F, 6.0F, 3.0F);
			box(root, "knuckle_inner_right", 141, 1, 1.0F, 10.0F, -7.0F, 2.0F, 6.0F, 3.0F);
			box(root, "knuckle_outer_right", 153, 1, 4.0F, 10.0F, -7.0F, 3.0F, 6.0F, 3.0F);
			box(root, "folded_fingers", 167, 1, -7.0F, 16.0F, -6.0F, 14.0F, 5.0F, 2.0F);
			box(root, "thumb_bar", 201, 1, -5.0F, 20.0F, -7.0F, 10.0F, 2.0F, 1.0F);
			box(root, "hand_seal", 225, 1, -2.0F, 17.0F, -7.0F, 4.0F, 2.0F, 1.0F);
			box(root, "hand_seal_frame_top", 237, 1, -3.0F, 16.0F, -7.0F, 6.0F, 1.0F, 1.0F);
			box(root, "hand_seal_frame_bottom", 1, 20, -3.0F, 19.0F, -7.0F, 6.0F, 1.0F, 1.0F);
			box(root, "hand_seal_frame_left", 17, 20, -3.0F, 17.0F, -7.0F, 1.0F, 2.0F, 1.0F);
			box(root, "hand_seal_frame_right", 23, 20, 2.0F, 17.0F, -7.0F, 1.0F, 2.0F, 1.0F);
			box(root, "side_guard_-7", 29, 20, -7.0F, 12.0F, -4.0F, 3.0F, 9.0F, 9.0F);
			box(root, "side_guard_4", 55, 20, 4.0F, 12.0F, -4.0F, 3.0F, 9.0F, 9.0F);
			box(root, "wrist_collar", 81, 20, -5.0F, 12.0F, 7.0F, 10.0F, 10.0F, 2.0F);
			box(root, "dorsal_plate", 107, 20, -5.0F, 9.0F, -3.0F, 10.0F, 2.0F, 7.0F);
		}
		// An unmatched mode reaches here with an empty root and still bakes to a valid part with
		// no cubes. The 256 by 256 size must match the texture the offsets above were laid out
		// for.
		return LayerDefinition.create(mesh, 256, 256).bakeRoot();
	}

	/**
	 * Here u and v are the texture offset, x, y and z are the box's minimum corner, and sx, sy and
	 * sz are its size along each axis.
	 */
	private static void box(PartDefinition root, String name, int u, int v, float x, float y, float z, float sx, float sy, float sz) {
		// Names within one mode are all distinct, so each call adds a new child. A repeated name
		// would replace the earlier box. Because the pose is zero, any rotation applied later to a
		// child would pivot about the model origin rather than about the box.
		root.addOrReplaceChild(name, CubeListBuilder.create().texOffs(u, v).addBox(x, y, z, sx, sy, sz), PartPose.ZERO);
	}
}
