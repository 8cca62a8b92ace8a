/*
 * Villager model that exposes the inherited nose part so it can be hidden.
 */
package cn.ixvemex.generated.wasd323232.client;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class CryingFaceVillagerModel extends VillagerModel<Entity> {
    public CryingFaceVillagerModel(ModelPart root) {
        super(root);
    }

    /**
     * The flag stays on the model part, so it carries into later renders until set again.
     */
    public void noseVisible(boolean visible) {
        this.nose.visible = visible;
    }
}
