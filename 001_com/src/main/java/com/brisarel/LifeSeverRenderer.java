package com.brisarel;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/** Life-Sever's wave has no model of its own: the spell's particles draw it (SpellVfx.lifeSever). */
public class LifeSeverRenderer extends EntityRenderer<LifeSeverProjectile> {
    /**
     * The entity still needs a texture to return. The class adds no drawing of its own.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("eternity", "textures/entity/life_sever.png");

    public LifeSeverRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(LifeSeverProjectile entity) {
        return TEXTURE;
    }
}
