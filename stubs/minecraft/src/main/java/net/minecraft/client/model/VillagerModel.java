// Stand-in for Minecraft's VillagerModel: the model of villagers and wandering traders (its cubes and
// animation are the engine's).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class VillagerModel<T extends Entity> extends EntityModel<T> {
    private final ModelPart root;

    public VillagerModel(ModelPart root) {
        this.root = root;
    }

    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }
}
