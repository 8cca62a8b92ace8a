// Stand-in for Modular Golems' HumanoidGolemModel: the humanoid golem's model; at rest, the arm that holds
// an item is raised to -1.8 radians (the limbs' other motion and the drawing are the engine's).
package dev.xkmc.modulargolems.content.entity.humanoid;

import java.util.Map;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;

public class HumanoidGolemModel extends HumanoidModel<HumanoidGolemEntity> {
    public HumanoidGolemModel() {
        super(new ModelPart(Map.of("right_arm", new ModelPart(Map.of()), "left_arm", new ModelPart(Map.of()))));
    }

    @Override
    public void setupAnim(HumanoidGolemEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        rightArm.xRot = 0.0F;
        leftArm.xRot = 0.0F;
        if (!entity.getMainHandItem().isEmpty() && !entity.swinging) {
            (entity.getMainArm() == HumanoidArm.RIGHT ? rightArm : leftArm).xRot = -1.8F;
        }
    }
}
