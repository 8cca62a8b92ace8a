// Stand-in for Minecraft's RenderLayerParent: a renderer that holds layers drawn over its model.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Entity;

/**
 * Lacks the game's getTextureLocation.
 */
public interface RenderLayerParent<T extends Entity, M extends EntityModel<T>> {
    M getModel();
}
