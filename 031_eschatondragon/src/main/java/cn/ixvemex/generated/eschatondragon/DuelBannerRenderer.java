/*
 * Renders DuelBannerEntity with one fixed texture for every banner and no ground shadow. Neither
 * the texture nor the shadow depends on the entity's state, so all banners look alike.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/** Draws the duel banner. */
public class DuelBannerRenderer extends EntityRenderer<DuelBannerEntity> {

    /**
     * Built once and shared by every banner, under the eschaton_dragon namespace.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "textures/entity/duel_banner.png");

    public DuelBannerRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A zero radius means no shadow is drawn under the banner. The superclass constructor sets
        // its own value, so this must come after super.
        this.shadowRadius = 0.0F;
    }

    @Override
    public ResourceLocation getTextureLocation(DuelBannerEntity entity) {
        return TEXTURE;
    }
}
