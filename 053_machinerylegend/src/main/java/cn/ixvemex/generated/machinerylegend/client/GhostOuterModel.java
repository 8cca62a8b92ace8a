package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.entity.GhostEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * Model of the ghost's outer shell, a humanoid grown by 0.25 and drawn over the body (64×64 texture).
 */
public class GhostOuterModel extends HumanoidModel<GhostEntity> {
    public GhostOuterModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        // Grown by 0.25 on every face so it draws just outside the body; both layers share the
        // 64×64 UV layout.
        return LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(0.25F), 0.0F), 64, 64);
    }
}
