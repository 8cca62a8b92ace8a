// Stand-in for Minecraft's PlayerModel: the player's model, with its head and hat layer (drawing is the engine's).
package net.minecraft.client.model;

import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart head = new ModelPart(Map.of());
    /** The hat layer over the head (part 003). */
    public final ModelPart hat = new ModelPart(Map.of());

    public PlayerModel() {
        super(new ModelPart(Map.of()));
    }

    /** A player model baked from its layer; slim: the thinner arms (drawing is the engine's). */
    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
    }

    /** The player's geometry: a mesh to bake into a layer. */
    public static net.minecraft.client.model.geom.builders.MeshDefinition createMesh(net.minecraft.client.model.geom.builders.CubeDeformation deformation, boolean slim) {
        return new net.minecraft.client.model.geom.builders.MeshDefinition();
    }

    public ModelPart getHead() {
        return head;
    }
}
