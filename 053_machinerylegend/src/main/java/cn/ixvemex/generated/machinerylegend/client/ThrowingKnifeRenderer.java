/*
 * Renders the throwing knife with the vanilla arrow renderer's shape and flight orientation,
 * changing only the texture it reads.
 */
package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.entity.ThrowingKnifeEntity;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * A flying throwing knife, drawn like an arrow with the knife's texture.
 */
public class ThrowingKnifeRenderer extends ArrowRenderer<ThrowingKnifeEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "machinery_legend", "textures/entity/throwing_knife.png");

    public ThrowingKnifeRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(ThrowingKnifeEntity entity) {
        return TEXTURE;
    }
}
