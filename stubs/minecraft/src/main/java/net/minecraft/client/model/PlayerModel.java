// Stand-in for Minecraft's PlayerModel: the player's model, with its head and hat layer (drawing is the engine's).
package net.minecraft.client.model;

import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head = new ModelPart(Map.of());
    public final ModelPart hat = new ModelPart(Map.of());

    public ModelPart getHead() {
        return head;
    }
}
