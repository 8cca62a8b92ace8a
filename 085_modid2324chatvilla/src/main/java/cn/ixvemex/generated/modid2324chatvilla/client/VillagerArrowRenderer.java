/*
 * Draws VillagerArrow entities through the stock ArrowRenderer. It overrides only the method that
 * maps an arrow to a ResourceLocation, and that method returns the vanilla arrow texture for every
 * arrow.
 */
package cn.ixvemex.generated.modid2324chatvilla.client;

import cn.ixvemex.generated.modid2324chatvilla.entity.VillagerArrow;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/** 客户端渲染箭 = 原版箭的箭纹。 */
public final class VillagerArrowRenderer extends ArrowRenderer<VillagerArrow> {

    /**
     * This texture is built once and shared; the override ignores the arrow passed in.
     */
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("minecraft", "textures/entity/projectiles/arrow.png");

    public VillagerArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(VillagerArrow arrow) {
        return TEXTURE;
    }
}
