/*
 * A GeckoLib model for the drone entity that returns fixed geometry, texture and animation
 * resources under the generated_mod namespace, whatever drone it is asked about. A private
 * constructor limits it to the single INSTANCE, which the drone renderer uses.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.DroneEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class ClientDroneModel extends GeoModel<DroneEntity> {
    public static final ClientDroneModel INSTANCE = new ClientDroneModel();
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("generated_mod", "geo/wurenji.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("generated_mod", "textures/entity/texture.png");

    private ClientDroneModel() {}

    @Override public ResourceLocation getModelResource(DroneEntity entity) { return MODEL; }
    @Override public ResourceLocation getTextureResource(DroneEntity entity) { return TEXTURE; }
    @Override public ResourceLocation getAnimationResource(DroneEntity entity) {
        // Unlike the model and texture paths, which are cached in fields, the animation path is
        // built fresh on each call.
        return ResourceLocation.fromNamespaceAndPath("generated_mod", "animations/drone.animation.json");
    }
}
