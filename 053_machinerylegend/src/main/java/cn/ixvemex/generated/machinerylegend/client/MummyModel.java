package cn.ixvemex.generated.machinerylegend.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * The mummy's layer definition; MummyRenderer bakes it into a vanilla ZombieModel, so it holds the
 * humanoid parts that model looks up (64×64 texture).
 */
public final class MummyModel {
    private MummyModel() {
    }

    public static LayerDefinition createBodyLayer() {
        // Plain, undeformed humanoid parts; ZombieModel finds the head, body, arms and legs by
        // these names.
        return LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64);
    }
}
