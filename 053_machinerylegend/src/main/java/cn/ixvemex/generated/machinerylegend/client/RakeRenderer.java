package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.entity.RakeEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * The placed rake; a sprung rake shows its activated texture.
 */
public class RakeRenderer extends EntityRenderer<RakeEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "machinery_legend", "textures/entity/rake.png");
    private static final ResourceLocation ACTIVATED_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "machinery_legend", "textures/entity/rake_activated.png");

    public RakeRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(RakeEntity entity) {
        // Read on every frame, so the texture follows isActivated as the client currently sees it.
        return entity.isActivated() ? ACTIVATED_TEXTURE : TEXTURE;
    }
}
