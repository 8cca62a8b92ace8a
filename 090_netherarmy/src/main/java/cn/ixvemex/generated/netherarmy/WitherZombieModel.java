/*
 * Client model for the wither zombie, built on the stock zombie model with its own mesh and an
 * extra swimming pose. createBodyLayer lays out a 64×64 texture and builds each body part out of
 * six one-face boxes, each with its own texture offset, so every face can point at its own spot on
 * the texture. setupAnim runs the zombie animation first and then, while the entity is swimming,
 * blends the arms, legs and head toward the swim pose.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.EnumSet;

import net.minecraft.client.model.ZombieModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class WitherZombieModel extends ZombieModel<WitherZombie> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("netherarmy", "wither_zombie"), "main");

    public WitherZombieModel(ModelPart root) {
        super(root);
    }

    @Override
    public void setupAnim(WitherZombie entity, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        // The swim pose is applied only while swimming, and it is blended by swimAmount so it
        // fades in and out with it.
        if (swimAmount > 0.0F) {
            // The arms are blended toward a raised target angle and then given a sine wobble of
            // 0.1 radians per tick, with opposite signs so they move out of step.
            rightArm.xRot = rotlerpRad(swimAmount, rightArm.xRot, -2.5132742F)
                    + swimAmount * 0.35F * Mth.sin(0.1F * ageInTicks);
            leftArm.xRot = rotlerpRad(swimAmount, leftArm.xRot, -2.5132742F)
                    - swimAmount * 0.35F * Mth.sin(0.1F * ageInTicks);
            rightArm.zRot = rotlerpRad(swimAmount, rightArm.zRot, -0.15F);
            leftArm.zRot = rotlerpRad(swimAmount, leftArm.zRot, 0.15F);
            // The legs kick in opposite directions, with a larger swing than the arms.
            leftLeg.xRot -= swimAmount * 0.55F * Mth.sin(0.1F * ageInTicks);
            rightLeg.xRot += swimAmount * 0.55F * Mth.sin(0.1F * ageInTicks);
            head.xRot = 0.0F;
        }
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", faces(-4f, -8f, -4f, 8f, 8f, 8f, 8, 8, 24, 8, 0, 8, 16, 8, 8, 0, 16, 0),
                PartPose.offset(0f, 0f, 0f));
        // Keeps a part named hat in the tree, but gives it no cubes.
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("body", faces(-4f, 0f, -2f, 8f, 12f, 4f, 20, 20, 32, 20, 16, 20, 28, 20, 20, 16, 28, 16),
                PartPose.offset(0f, 0f, 0f));
        root.addOrReplaceChild("right_arm",
                faces(-3f, -2f, -2f, 4f, 12f, 4f, 7, 52, 15, 52, 3, 52, 11, 52, 7, 48, 11, 48),
                PartPose.offset(-5f, 2f, 0f));
        root.addOrReplaceChild("left_arm",
                faces(-1f, -2f, -2f, 4f, 12f, 4f, 44, 20, 52, 20, 40, 20, 48, 20, 44, 16, 48, 16),
                PartPose.offset(5f, 2f, 0f));
        root.addOrReplaceChild("right_leg",
                faces(-2f, 0f, -2f, 4f, 12f, 4f, 35, 52, 27, 52, 31, 52, 23, 52, 27, 48, 31, 48),
                PartPose.offset(-1.9f, 12f, 0f));
        root.addOrReplaceChild("left_leg",
                faces(-2f, 0f, -2f, 4f, 12f, 4f, 4, 20, 12, 20, 8, 20, 0, 20, 4, 16, 8, 16),
                PartPose.offset(1.9f, 12f, 0f));
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * Takes the texture corner of each face and subtracts the box depth and width, so that the
     * box's usual UV layout puts that face at that corner. For the head (w = d = 8), north (8,8)
     * gives texOffs (0,0), and south (24,8) gives 24 - 16 - 8 = 0, which is also (0,0).
     */
    private static CubeListBuilder faces(float x, float y, float z, float w, float h, float d,
            int nU, int nV, int sU, int sV, int eU, int eV, int wU, int wV, int uU, int uV, int dU,
            int dV) {
        int di = (int) d;
        int wi = (int) w;
        CubeListBuilder builder = CubeListBuilder.create();
        face(builder, Direction.NORTH, nU - di, nV - di, x, y, z, w, h, d);
        // South sits past two depths and one width in the layout, so all three are taken off its
        // U.
        face(builder, Direction.SOUTH, sU - 2 * di - wi, sV - di, x, y, z, w, h, d);
        face(builder, Direction.WEST, wU, wV - di, x, y, z, w, h, d);
        face(builder, Direction.EAST, eU - di - wi, eV - di, x, y, z, w, h, d);
        face(builder, Direction.DOWN, uU - di, uV, x, y, z, w, h, d);
        face(builder, Direction.UP, dU - di - wi, dV, x, y, z, w, h, d);
        return builder;
    }

    private static void face(CubeListBuilder builder, Direction dir, int texU, int texV,
            float x, float y, float z, float w, float h, float d) {
        // Limiting the box to one direction makes it emit only that face, so six calls together
        // build one full cuboid.
        builder.texOffs(texU, texV).addBox(x, y, z, w, h, d, EnumSet.of(dir));
    }
}
