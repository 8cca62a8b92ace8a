// Stand-in for Minecraft's WitherBossModel: the wither's parts, looked up by name from its root.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.boss.wither.WitherBoss;

/**
 * Each part here has no cubes and a zero pose, unlike Minecraft's wither, whose parts have boxes
 * and offsets.
 */
public class WitherBossModel<T extends WitherBoss> extends HierarchicalModel<T> {
    private final ModelPart root;
    private final ModelPart centerHead;
    private final ModelPart rightHead;
    private final ModelPart leftHead;
    private final ModelPart ribcage;
    private final ModelPart tail;

    public WitherBossModel(ModelPart root) {
        this.root = root;
        ribcage = root.getChild("ribcage");
        tail = root.getChild("tail");
        centerHead = root.getChild("center_head");
        rightHead = root.getChild("right_head");
        leftHead = root.getChild("left_head");
    }

    /** Its parts, by the names the constructor looks up (their cubes are drawing, the engine's). */
    public static net.minecraft.client.model.geom.builders.LayerDefinition createBodyLayer() {
        net.minecraft.client.model.geom.builders.MeshDefinition mesh = new net.minecraft.client.model.geom.builders.MeshDefinition();
        for (String name : new String[] {"shoulders", "ribcage", "tail", "center_head", "right_head", "left_head"}) {
            mesh.getRoot().addOrReplaceChild(name, net.minecraft.client.model.geom.builders.CubeListBuilder.create(),
                net.minecraft.client.model.geom.PartPose.ZERO);
        }
        return net.minecraft.client.model.geom.builders.LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public ModelPart root() {
        return root;
    }
}
