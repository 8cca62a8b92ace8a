// Stand-in for Minecraft's ArrowRenderer: draws an arrow with its texture (draws nothing beyond the entity renderer's line).
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.projectile.AbstractArrow;

public abstract class ArrowRenderer<T extends AbstractArrow> extends EntityRenderer<T> {
    protected ArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
