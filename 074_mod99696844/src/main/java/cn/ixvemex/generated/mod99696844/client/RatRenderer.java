/*
 * Draws rats with RatModel at 1.5 scale and a 0.25 shadow radius, then renders any mouth item on
 * top with its own pose transform. The item is placed after the super call inside a separate push
 * and pop, so the model scale does not reach it and the caller's stack is left as it was.
 */
package cn.ixvemex.generated.mod99696844.client;

import cn.ixvemex.generated.mod99696844.entity.Rat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class RatRenderer extends MobRenderer<Rat, RatModel> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "mod_99696844", "textures/entity/rat.png");
    /** Uniform model-space scale (only the rat; not the item). */
    private static final float MODEL_SCALE = 1.5F;

    public RatRenderer(EntityRendererProvider.Context context) {
        super(context, new RatModel(context.m_174023_(RatModel.LAYER_LOCATION)), 0.25f);
    }

    @Override
    protected void m_7546_(Rat entity, PoseStack poseStack, float partialTick) {
        poseStack.m_85841_(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
    }

    @Override
    public ResourceLocation m_5478_(Rat entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(Rat entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        ItemStack carried = entity.getMouthItem();
        if (!carried.m_41619_()) {
            poseStack.m_85836_();
            // Interpolates between f_20884_ and f_20883_ by partialTick, so the item turns
            // smoothly with the body between ticks.
            float yaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
            // Turning by 180 minus yaw aligns the stack with the rat's body before the forward
            // offset.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180f - yaw));
            // Moves the item slightly up and toward negative z, out to the mouth.
            poseStack.m_85837_(0.0, 0.046875, -0.171875);
            // While eating or searching, the item tilts 22 degrees and drops 0.02.
            if (entity.isEating() || entity.isSearching()) {
                poseStack.m_252781_(Axis.f_252529_.m_252977_(22f));
                poseStack.m_85837_(0.0, -0.02, 0.0);
            }
            // Eating adds a 45 degree turn about the same vertical axis used for the yaw.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(entity.isEating() ? 45f : 0f));
            poseStack.m_85841_(0.4F, 0.4F, 0.4F);
            // Uses the GROUND display context with the rat's packed light and no overlay; the 0.4
            // scale above keeps the stack small.
            Minecraft.m_91087_().m_91291_().m_269128_(carried, ItemDisplayContext.GROUND, packedLight,
                OverlayTexture.f_118083_, poseStack, buffer, entity.m_9236_(), 0);
            // Pops the push above so later rendering sees the original pose.
            poseStack.m_85849_();
        }
    }
}
