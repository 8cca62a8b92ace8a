// Stand-in for Minecraft's WitchRenderer: witches drawn with the witch texture (the model is the engine's).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Witch;

public class WitchRenderer extends MobRenderer<Witch, EntityModel<Witch>> {
    private static final ResourceLocation WITCH_LOCATION = ResourceLocation.withDefaultNamespace("textures/entity/witch.png");

    public WitchRenderer(EntityRendererProvider.Context context) {
        // No held-item layer, unlike the game's.
        super(context, new EntityModel<>() { }, 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(Witch entity) {
        return WITCH_LOCATION;
    }
}
