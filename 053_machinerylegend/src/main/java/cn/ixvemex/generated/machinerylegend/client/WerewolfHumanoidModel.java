/*
 * Gives the werewolf's humanoid form the standard humanoid model, baked from the mesh that
 * createBodyLayer builds.
 */
package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.entity.WerewolfEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * Model of the werewolf's humanoid form (64×64 texture).
 */
public class WerewolfHumanoidModel extends HumanoidModel<WerewolfEntity> {
    public WerewolfHumanoidModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        // Unscaled humanoid mesh with no y offset; 64 by 64 is the texture size its UVs assume.
        return LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64);
    }
}
