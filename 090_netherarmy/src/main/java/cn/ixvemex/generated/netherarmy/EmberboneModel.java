/*
 * Defines the model layer for Emberbone, a humanoid on a 64×32 texture. Its head, body, arms and
 * legs are cuboids whose six faces are each added as a separate single-face box with its own
 * texture offset, so every face can be mapped to its own spot on the texture. The hat part is
 * present but empty, and the constructor only passes the baked root to HumanoidModel, which poses
 * the parts.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.EnumSet;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

/**
 * 炙骨兵的人形模型：四肢为细长的骨架式方块，贴图尺寸 64×32。
 */
public class EmberboneModel extends HumanoidModel<Emberbone> {

    /**
     * Layer key under which the renderer registration looks up this definition.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("netherarmy", "emberbone"), "main");

    public EmberboneModel(ModelPart root) {
        super(root);
    }

    /** 各部件逐面指定贴图偏移，帽子层为空。 */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        root.addOrReplaceChild("head", facesUv4Controlled(-4.0F, -8.0F, -4.0F, 8, 8, 8, 8, 8, 24, 8, 0, 8, 16, 8, 8, 0, 16, 0), PartPose.offset(0, 0, 0));
        // HumanoidModel looks up a "hat" child, so an empty part must still exist.
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);

        root.addOrReplaceChild("body", facesUv4Controlled(-4.0F, 0.0F, -2.0F, 8, 12, 4, 20, 20, 32, 20, 16, 20, 28, 20, 20, 16, 28, 16), PartPose.offset(0, 0, 0));
        root.addOrReplaceChild("right_arm", facesUv4Controlled(-1.0F, -2.0F, -1.0F, 2, 12, 2, 42, 18, 46, 18, 44, 18, 40, 18, 42, 16, 44, 16), PartPose.offset(-5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("left_arm", facesUv4Controlled(-1.0F, -2.0F, -1.0F, 2, 12, 2, 42, 18, 46, 18, 40, 18, 44, 18, 42, 16, 44, 16), PartPose.offset(5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("right_leg", facesUv4Controlled(-1.0F, 0.0F, -1.0F, 2, 12, 2, 2, 18, 6, 18, 4, 18, 0, 18, 2, 16, 4, 16), PartPose.offset(-2.0F, 12.0F, 0.0F));
        root.addOrReplaceChild("left_leg", facesUv4Controlled(-1.0F, 0.0F, -1.0F, 2, 12, 2, 2, 18, 6, 18, 0, 18, 4, 18, 2, 16, 4, 16), PartPose.offset(2.0F, 12.0F, 0.0F));

        return LayerDefinition.create(mesh, 64, 32);
    }

    /**
     * Takes the top-left texture coordinate wanted for each face and subtracts the offset at which
     * the vanilla box layout places that face, so that texOffs puts the face exactly there.
     * Example for the right arm's north face: 42 minus depth 2 gives texOffs u 40, and 18 minus 2
     * gives v 16; the layout then draws north at (40 + 2, 16 + 2) = (42, 18).
     */
    private static CubeListBuilder facesUv4Controlled(
            float x, float y, float z, float w, float h, float d,
            int northU, int northV, int southU, int southV,
            int eastU, int eastV, int westU, int westV,
            int upU, int upV, int downU, int downV
    ) {
        // Sizes are cast to int for the offset math; a fractional size would be truncated here,
        // though the box keeps its float size.
        int depth = (int) d;
        int width = (int) w;
        CubeListBuilder cube = CubeListBuilder.create();
        // 每个面单独成盒，按传入的贴图坐标换算出该盒的 texOffs
        face(cube, Direction.NORTH, northU - depth, northV - depth, x, y, z, w, h, d);
        face(cube, Direction.SOUTH, southU - depth * 2 - width, southV - depth, x, y, z, w, h, d);
        face(cube, Direction.WEST, westU, westV - depth, x, y, z, w, h, d);
        face(cube, Direction.EAST, eastU - depth - width, eastV - depth, x, y, z, w, h, d);
        // In the vanilla layout the DOWN face is drawn from the region at (u + d, v), so it takes
        // the up coordinates and UP takes the down ones.
        face(cube, Direction.DOWN, upU - depth, upV, x, y, z, w, h, d);
        face(cube, Direction.UP, downU - depth - width, downV, x, y, z, w, h, d);
        return cube;
    }

    private static void face(
            CubeListBuilder cube,
            Direction face,
            int texU,
            int texV,
            float x,
            float y,
            float z,
            float w,
            float h,
            float d
    ) {
        // Every call adds a full-size box at the same place, but only the given face is built, so
        // the six boxes make one cube.
        cube.texOffs(texU, texV).addBox(x, y, z, w, h, d, EnumSet.of(face));
    }
}
