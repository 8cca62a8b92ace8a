/*
 * Draws a crown on gecko-rendered maids. render reads the head slot and returns unless
 * KingsCrownItem.isCrown accepts the stack. It then takes the model's head locator bones and draws
 * the stack there as a static item. The pose changes sit between a push and a pop, so the
 * renderer's matrix is the same afterwards.
 */
package cn.ixvemex.generated.touhoumaidbell.client;

import cn.ixvemex.generated.touhoumaidbell.KingsCrownItem;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.GeoLayerRenderer;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.IGeoEntityRenderer;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.ILocationModel;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.util.RenderUtils;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * GeckoLib 渲染下的王冠佩戴层：头部槽位是王冠时，把它渲染在模型的头部骨骼上。
 */
public final class GeckoLayerMaidCrown<T extends Mob, R extends IGeoEntityRenderer<T>> extends GeoLayerRenderer<T, R> {
    /** 王冠渲染尺寸。 */
    private static final float CROWN_SIZE = 0.9F;
    /** 王冠的竖直偏移。 */
    private static final float CROWN_LIFT = -0.06F;

    public GeckoLayerMaidCrown(R renderer) {
        super(renderer);
    }

    /**
     * Builds a fresh layer for another renderer; the layer holds no state apart from that
     * renderer.
     */
    public GeoLayerRenderer<T, R> copy(R renderer) {
        return new GeckoLayerMaidCrown<>(renderer);
    }

    /** 只渲染王冠，其他头部物品不管。 */
    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, T entity,
                       float limbSwing, float limbSwingAmount, float partialTicks,
                       float ageInTicks, float netHeadYaw, float headPitch) {
        final ItemStack stack = entity.getItemBySlot(EquipmentSlot.HEAD);
        if (!KingsCrownItem.isCrown(stack)) {
            return;
        }
        final ILocationModel model = getLocationModel(entity);
        // Without head bones there is nowhere to anchor the crown, so nothing is drawn.
        if (model == null || model.headBones().isEmpty()) {
            return;
        }
        poseStack.pushPose();
        // 移到头部骨骼
        RenderUtils.prepMatrixForLocator(poseStack, model.headBones());
        // The negative X and Z scale turn the item 180° about the vertical axis and shrink it to
        // 0.9. The translate then runs in those scaled units: -0.5 centres the one-unit item model
        // on the bone, and CROWN_LIFT moves it 0.06 × 0.9 = 0.054 units.
        poseStack.scale(-CROWN_SIZE, CROWN_SIZE, -CROWN_SIZE);
        poseStack.translate(-0.5, CROWN_LIFT, -0.5);
        // The NONE display context applies no per-context display transform from the item model,
        // so only the pose set above places the crown.
        Minecraft.getInstance().getItemRenderer().renderStatic(stack, ItemDisplayContext.NONE,
                packedLight, OverlayTexture.NO_OVERLAY, poseStack, bufferSource, entity.level(), 0);
        poseStack.popPose();
    }
}
