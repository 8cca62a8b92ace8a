// Stand-in for Minecraft's HumanoidArmorModel: the armour's humanoid model (drawing is the engine's).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidArmorModel<T extends LivingEntity> extends HumanoidModel<T> {
    public HumanoidArmorModel(ModelPart root) {
        super(root);
    }

    /** The humanoid parts grown by the armour's deformation. */
    public static MeshDefinition createBodyLayer(CubeDeformation deformation) {
        // The game's version also thins both legs by 0.1.
        return HumanoidModel.createMesh(deformation, 0.0F);
    }
}
