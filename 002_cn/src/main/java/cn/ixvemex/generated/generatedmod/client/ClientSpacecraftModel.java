/*
 * Gives GeckoLib fixed geometry, texture and animation locations for the spacecraft entity. One
 * shared INSTANCE serves every entity, and each lookup ignores the entity argument.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.SpacecraftEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class ClientSpacecraftModel extends GeoModel<SpacecraftEntity> {
    public static final ClientSpacecraftModel INSTANCE = new ClientSpacecraftModel();
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("generated_mod", "geo/model.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("generated_mod", "textures/entity/spaceship.png");

    private ClientSpacecraftModel() {
    }

    @Override
    public ResourceLocation getModelResource(SpacecraftEntity object) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(SpacecraftEntity object) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(SpacecraftEntity object) {
        // Builds a new location on every call, unlike the two cached constants, but always returns
        // the same path.
        return ResourceLocation.fromNamespaceAndPath("generated_mod", "animations/model.animation.json");
    }
}
