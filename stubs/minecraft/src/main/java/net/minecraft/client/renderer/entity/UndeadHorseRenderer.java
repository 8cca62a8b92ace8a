// Stand-in for Minecraft's UndeadHorseRenderer: skeleton and zombie horses.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HorseModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.horse.AbstractHorse;

public class UndeadHorseRenderer extends MobRenderer<AbstractHorse, HorseModel<AbstractHorse>> {
    private static final ResourceLocation SKELETON_HORSE_LOCATION = ResourceLocation.withDefaultNamespace("textures/entity/horse/horse_skeleton.png");

    public UndeadHorseRenderer(EntityRendererProvider.Context context, ModelLayerLocation layer) {
        super(context, new HorseModel<>(context.bakeLayer(layer)), 0.75F);
    }

    /**
     * Zombie horses get the skeleton horse texture too; Minecraft's gives them the zombie horse
     * one.
     */
    @Override
    public ResourceLocation getTextureLocation(AbstractHorse entity) {
        return SKELETON_HORSE_LOCATION;
    }
}
