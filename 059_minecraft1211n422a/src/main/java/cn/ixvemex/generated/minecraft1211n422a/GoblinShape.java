/*
 * Maps each goblin body shape to the id that names its model layer and its armour textures. For
 * example, CHIEF gives the layer dimensional_mana:goblin_chief with layer name main, and for the
 * material iron it gives textures/models/armor/goblin_chief_iron.png.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;

public enum GoblinShape {
    YOUNG("young"), ADULT("adult"), CHIEF("chief");

    private final String id;

    GoblinShape(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public ModelLayerLocation layer() {
        return new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("dimensional_mana", "goblin_" + id), "main");
    }

    /**
     * The material is placed into the path unchanged, so it must be a valid resource path or
     * ResourceLocation throws.
     */
    public ResourceLocation armorTexture(String material) {
        return ResourceLocation.fromNamespaceAndPath("dimensional_mana", "textures/models/armor/goblin_" + id + "_" + material + ".png");
    }
}
