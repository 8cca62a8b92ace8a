/*
 * Points GeckoLib at three fixed asset locations for the portal gun item. Each getter ignores its
 * item argument and returns the same constant, so every instance of the item uses one geometry,
 * texture and animation set.
 */
package cn.lanvovik.portal_gun_mod_1785071291.client.model;

import cn.lanvovik.portal_gun_mod_1785071291.item.custom.PortalGunC137Item;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model of the portal gun: supplies its geometry, texture and animation.
 */
public class PortalGunC137Model extends GeoModel<PortalGunC137Item> {

    /**
     * All three locations use the mod's namespace and are built once, when the class loads.
     */
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath(
            "portal_gun_mod_1785071291", "geo/portal_gun_c137.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "portal_gun_mod_1785071291", "textures/item/portal_gun_c137.png");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath(
            "portal_gun_mod_1785071291", "animations/portal_gun_c137.animation.json");

    @Override
    public ResourceLocation getModelResource(PortalGunC137Item item) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(PortalGunC137Item item) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(PortalGunC137Item item) {
        return ANIMATION;
    }
}
