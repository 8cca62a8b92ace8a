// Stand-in for Modular Golems' ItemInGolemHandLayer: draws the items in a humanoid golem's hands. For each
// arm it posts GolemRenderItemInHandEvent; unless a listener cancels it, the item is drawn at the hand
// (moved as the game's ItemInHandLayer moves it: 1/16 sideways, 0.125 up, 0.625 forward).
package dev.xkmc.modulargolems.content.entity.humanoid;

import com.mojang.blaze3d.vertex.PoseStack;
import dev.xkmc.modulargolems.events.event.GolemRenderItemInHandEvent;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;

public class ItemInGolemHandLayer extends RenderLayer<HumanoidGolemEntity, HumanoidGolemModel> {
    public ItemInGolemHandLayer(RenderLayerParent<HumanoidGolemEntity, HumanoidGolemModel> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int light, HumanoidGolemEntity entity, float limbSwing, float limbSwingAmount,
            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        HumanoidArm main = entity.getMainArm();
        renderArmWithItem(entity, entity.getMainHandItem(), main == HumanoidArm.RIGHT ? ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                : ItemDisplayContext.THIRD_PERSON_LEFT_HAND, main, poseStack, buffers, light);
        HumanoidArm off = main.getOpposite();
        renderArmWithItem(entity, entity.getOffhandItem(), off == HumanoidArm.RIGHT ? ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                : ItemDisplayContext.THIRD_PERSON_LEFT_HAND, off, poseStack, buffers, light);
    }

    protected void renderArmWithItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, HumanoidArm arm, PoseStack pose,
            MultiBufferSource buffers, int light) {
        if (stack.isEmpty()) {
            return;
        }
        pose.pushPose();
        if (!MinecraftForge.EVENT_BUS.post(new GolemRenderItemInHandEvent(entity, stack, arm, pose))) {
            boolean left = arm == HumanoidArm.LEFT;
            // Unlike the game's ItemInHandLayer, this stub applies only this shift. The game's
            // layer first moves the pose to the model's hand with translateToHand, then turns it
            // -90 degrees about X and 180 degrees about Y, so there the item follows the arm's
            // pose.
            pose.translate((left ? -1.0F : 1.0F) / 16.0F, 0.125F, -0.625F);
            Minecraft.getInstance().getItemRenderer().renderStatic(entity, stack, context, left, pose, buffers, entity.level(), light, 0, entity.getId());
        }
        pose.popPose();
    }
}
