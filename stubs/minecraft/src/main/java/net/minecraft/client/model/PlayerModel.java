// Stand-in for Minecraft's PlayerModel: the player's model, with its head and hat layer (drawing is the engine's).
package net.minecraft.client.model;

import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    /** The outer layers over the body, arms and legs; the sleeves part 002's. */
    public final ModelPart jacket = new ModelPart(Map.of());
    public final ModelPart leftSleeve = new ModelPart(Map.of());
    public final ModelPart rightSleeve = new ModelPart(Map.of());
    public final ModelPart leftPants = new ModelPart(Map.of());
    public final ModelPart rightPants = new ModelPart(Map.of());

    /** A model with no parts of its own baked (each part empty; the head and the hat layer over it, part 003). */
    public PlayerModel() {
        this(new ModelPart(Map.of()), false);
    }

    /** A player model baked from its layer; slim: the thinner arms (drawing is the engine's). */
    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
    }

    /** The player's geometry: a mesh to bake into a layer. */
    public static net.minecraft.client.model.geom.builders.MeshDefinition createMesh(net.minecraft.client.model.geom.builders.CubeDeformation deformation, boolean slim) {
        // Empty here; the game's mesh holds the humanoid parts plus the jacket, sleeves and pants.
        return new net.minecraft.client.model.geom.builders.MeshDefinition();
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
    }
}
