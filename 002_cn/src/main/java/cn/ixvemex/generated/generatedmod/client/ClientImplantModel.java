/*
 * Gives GeckoLib one fixed model, texture and animation for every ClientImplantAnimatable, through
 * a single shared instance.
 */
package cn.ixvemex.generated.generatedmod.client;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** 植入体客户端模型。 */
public final class ClientImplantModel extends GeoModel<ClientImplantAnimatable> {
    /**
     * Only instance, because the constructor is private.
     */
    public static final ClientImplantModel INSTANCE = new ClientImplantModel();

    /**
     * All three paths sit in the generated_mod namespace.
     */
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("generated_mod", "geo/importbody-2.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("generated_mod", "textures/entity/importbody.png");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("generated_mod", "animations/attack-7.json");

    private ClientImplantModel() {
    }

    /**
     * Each getter ignores its animatable argument, so every implant renders with the same
     * geometry, texture and animation file.
     */
    @Override
    public ResourceLocation getModelResource(ClientImplantAnimatable animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ClientImplantAnimatable animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ClientImplantAnimatable animatable) {
        return ANIMATION;
    }
}
