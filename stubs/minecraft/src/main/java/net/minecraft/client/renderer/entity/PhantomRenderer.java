// Stand-in for Minecraft's PhantomRenderer: phantoms, with their glowing eyes.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.layers.PhantomEyesLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Phantom;

/**
 * With no scale override, a phantom's size never changes the pose; Minecraft's grows it with size.
 */
public class PhantomRenderer extends MobRenderer<Phantom, EntityModel<Phantom>> {
    private static final ResourceLocation PHANTOM_LOCATION = ResourceLocation.withDefaultNamespace("textures/entity/phantom.png");

    public PhantomRenderer(EntityRendererProvider.Context context) {
        super(context, new PlainModel(context.bakeLayer(ModelLayers.PHANTOM)), 0.75F);
        this.addLayer(new PhantomEyesLayer<>(this));
    }

    @Override
    public ResourceLocation getTextureLocation(Phantom entity) {
        return PHANTOM_LOCATION;
    }

    /** The phantom's model: its parts as baked (drawing is the engine's). */
    private static final class PlainModel extends EntityModel<Phantom> {
        private final net.minecraft.client.model.geom.ModelPart root;

        private PlainModel(net.minecraft.client.model.geom.ModelPart root) {
            this.root = root;
        }

        /**
         * Leaves every part still, where Minecraft's phantom model flaps the wings.
         */
        @Override
        public void setupAnim(Phantom entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        }

        @Override
        public void renderToBuffer(com.mojang.blaze3d.vertex.PoseStack poseStack, com.mojang.blaze3d.vertex.VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
            root.render(poseStack, buffer, packedLight, packedOverlay, color);
        }
    }
}
