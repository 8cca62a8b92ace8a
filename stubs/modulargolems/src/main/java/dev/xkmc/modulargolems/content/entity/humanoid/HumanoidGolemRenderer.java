// Stand-in for Modular Golems' humanoid golem renderer: sets up the model's pose for the frame (as the
// game's LivingEntityRenderer does), then draws it with the hand layer.
package dev.xkmc.modulargolems.content.entity.humanoid;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

public class HumanoidGolemRenderer extends LivingEntityRenderer<HumanoidGolemEntity, HumanoidGolemModel> {
    public HumanoidGolemRenderer(EntityRendererProvider.Context context) {
        super(context, new HumanoidGolemModel(), 0.5F);
        addLayer(new ItemInGolemHandLayer(this));
    }

    @Override
    public void render(HumanoidGolemEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        model.setupAnim(entity, 0.0F, 0.0F, entity.tickCount + partialTick, 0.0F, entity.getXRot());
        super.render(entity, yaw, partialTick, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(HumanoidGolemEntity entity) {
        return new ResourceLocation("modulargolems", "textures/entity/humanoid_golem.png");
    }
}
