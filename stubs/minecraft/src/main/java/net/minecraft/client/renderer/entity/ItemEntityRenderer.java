// Stand-in for Minecraft's ItemEntityRenderer: draws an item lying in the world (nothing here).
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;

public class ItemEntityRenderer extends EntityRenderer<ItemEntity> {
    public ItemEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /** Drawn as its item, from the block atlas. */
    @Override
    public ResourceLocation getTextureLocation(ItemEntity entity) {
        return ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    }
}
