// Stand-in for Minecraft's WardenModel: the warden's bones, looked up by name from its root (its
// animations are drawing, the engine's).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.monster.warden.Warden;

/**
 * Looks up a bone tree by name: body and legs under bone, head, arms and ribcages under body,
 * tendrils under head. createBodyLayer builds that tree on a 128 by 128 texture, but, unlike
 * Minecraft, each part has no cubes and a zero pose, and nothing animates.
 */
public class WardenModel<T extends Warden> extends HierarchicalModel<T> {
    private final ModelPart root;
    protected final ModelPart bone;
    protected final ModelPart body;
    protected final ModelPart head;
    protected final ModelPart rightTendril;
    protected final ModelPart leftTendril;
    protected final ModelPart leftLeg;
    protected final ModelPart leftArm;
    protected final ModelPart leftRibcage;
    protected final ModelPart rightArm;
    protected final ModelPart rightLeg;
    protected final ModelPart rightRibcage;

    public WardenModel(ModelPart root) {
        this.root = root;
        bone = root.getChild("bone");
        body = bone.getChild("body");
        head = body.getChild("head");
        rightLeg = bone.getChild("right_leg");
        leftLeg = bone.getChild("left_leg");
        rightArm = body.getChild("right_arm");
        leftArm = body.getChild("left_arm");
        rightTendril = head.getChild("right_tendril");
        leftTendril = head.getChild("left_tendril");
        rightRibcage = body.getChild("right_ribcage");
        leftRibcage = body.getChild("left_ribcage");
    }

    /** Its bones, by the names the constructor looks up (their cubes are drawing, the engine's). */
    public static net.minecraft.client.model.geom.builders.LayerDefinition createBodyLayer() {
        net.minecraft.client.model.geom.builders.MeshDefinition mesh = new net.minecraft.client.model.geom.builders.MeshDefinition();
        net.minecraft.client.model.geom.builders.CubeListBuilder none = net.minecraft.client.model.geom.builders.CubeListBuilder.create();
        net.minecraft.client.model.geom.PartPose zero = net.minecraft.client.model.geom.PartPose.ZERO;
        net.minecraft.client.model.geom.builders.PartDefinition bone = mesh.getRoot().addOrReplaceChild("bone", none, zero);
        net.minecraft.client.model.geom.builders.PartDefinition body = bone.addOrReplaceChild("body", none, zero);
        net.minecraft.client.model.geom.builders.PartDefinition head = body.addOrReplaceChild("head", none, zero);
        head.addOrReplaceChild("right_tendril", none, zero);
        head.addOrReplaceChild("left_tendril", none, zero);
        for (String name : new String[] {"right_arm", "left_arm", "right_ribcage", "left_ribcage"}) {
            body.addOrReplaceChild(name, none, zero);
        }
        bone.addOrReplaceChild("right_leg", none, zero);
        bone.addOrReplaceChild("left_leg", none, zero);
        return net.minecraft.client.model.geom.builders.LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    public ModelPart root() {
        return root;
    }
}
