// Stand-in for Minecraft's HorseModel: the horse-like animals' model (drawing is the engine's).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.animal.horse.AbstractHorse;

/**
 * Draws its root whole and, unlike Minecraft, setupAnim poses nothing.
 */
public class HorseModel<T extends AbstractHorse> extends EntityModel<T> {
    private final ModelPart root;

    public HorseModel(ModelPart root) {
        this.root = root;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    @Override
    public void renderToBuffer(com.mojang.blaze3d.vertex.PoseStack poseStack, com.mojang.blaze3d.vertex.VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        root.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
