// Stand-in for the renderers of Cataclysm's bosses: a living entity drawn with its model (drawing is the engine's).
package com.github.L_Ender.cataclysm.client;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class Boss_Renderer<T extends LivingEntity, M extends EntityModel<T>> extends LivingEntityRenderer<T, M> {
    private final ResourceLocation texture;

    public Boss_Renderer(EntityRendererProvider.Context context, M model, String name) {
        super(context, model, 1.0F);
        texture = new ResourceLocation("cataclysm", "textures/entity/" + name + ".png");
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return texture;
    }
}
