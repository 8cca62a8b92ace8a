// Stand-in for Minecraft's VillagerModel: the villager's model parts (its animation is the engine's).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class VillagerModel<T extends Entity> extends HierarchicalModel<T> {
    private final ModelPart root;

    public VillagerModel(ModelPart root) {
        this.root = root;
    }

    @Override
    public ModelPart root() {
        return root;
    }
}
