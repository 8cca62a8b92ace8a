/*
 * Draws elemental slimes with the vanilla slime model and chooses the texture from the variant id.
 * A saddled earth variant also gets a saddle item drawn on its back. render lets the superclass
 * draw the body first, then places the saddle using the interpolated squish so it follows the
 * body's squash and stretch, and restores the pose stack afterwards.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.SlimeRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * 元素史莱姆渲染器：沿用原版 {@link SlimeRenderer}，纹理按元素切换。
 * 装鞍的大地元素史莱姆会在背上额外渲染一个原版鞍物品模型。
 */
public final class ElementalSlimeRenderer extends SlimeRenderer {
    private final ItemRenderer itemRenderer;

    public ElementalSlimeRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(Slime entity, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        super.render(entity, entityYaw, partialTick, pose, buffers, packedLight);
        if (!(entity instanceof ElementalSlime slime)
                || !(slime.variant() == ElementalSlimeVariant.EARTH && slime.isSaddled())) {
            return;
        }
        float size = slime.getSize();
        float squish = Mth.lerp(partialTick, slime.oSquish, slime.squish);
        // 按当前挤压程度估算身体顶部高度
        float squash = squish / (size * 0.5F + 1.0F);
        // Example: size 4 with squish 1 gives squash 1/3 and a top of 0.5 x 4 x 4/3 ≈ 2.67; with
        // squish 0 the top is 0.5 x size.
        float bodyTop = 0.5F * size * (squash + 1.0F);
        // pushPose and popPose keep these transforms from leaking into anything drawn after the
        // slime.
        pose.pushPose();
        pose.translate(0.0D, (double) bodyTop + 0.02D, 0.0D);
        // Rotating by the body yaw first lines the saddle up with the slime's facing before it is
        // laid flat.
        pose.mulPose(Axis.YP.rotationDegrees(-entityYaw));
        pose.mulPose(Axis.XP.rotationDegrees(90.0F)); // 旋转物品模型使其贴在背上
        // Scaling by the bounding-box width keeps the saddle in proportion across slime sizes.
        float scale = slime.getBbWidth() * 0.92F;
        pose.scale(scale, scale, scale);
        this.itemRenderer.renderStatic(slime, new ItemStack(Items.SADDLE), ItemDisplayContext.FIXED,
                false, pose, buffers, slime.level(), packedLight,
                LivingEntityRenderer.getOverlayCoords(slime, 0.0F), slime.getId());
        pose.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(Slime entity) {
        if (entity instanceof ElementalSlime slime) {
            // The path is built from the variant id under textures/entity/elemental_slime/ in the
            // dimensional_mana namespace; any other slime keeps the vanilla texture.
            return ResourceLocation.fromNamespaceAndPath("dimensional_mana",
                    "textures/entity/elemental_slime/" + slime.variant().id() + ".png");
        }
        return super.getTextureLocation(entity);
    }
}
