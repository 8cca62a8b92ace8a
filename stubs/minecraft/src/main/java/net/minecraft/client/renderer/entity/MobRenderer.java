// Stand-in for Minecraft's MobRenderer: a mob drawn as a living entity (LivingEntityRenderer: the
// scale step on the pose, its layers, then the draw line).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Mob;

/**
 * Draws no leash, unlike the game's MobRenderer.
 */
public abstract class MobRenderer<T extends Mob, M extends EntityModel<T>> extends LivingEntityRenderer<T, M> {
    public MobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context, model, shadowRadius);
    }
}
