// Stand-in for Minecraft 1.21's AnimalArmorItem: body armor for a horse (equestrian) or a wolf (canine).
package net.minecraft.world.item;

import net.minecraft.core.Holder;

public class AnimalArmorItem extends ArmorItem {
    private final BodyType bodyType;
    private final boolean hasOverlay;

    public AnimalArmorItem(Holder<ArmorMaterial> material, BodyType bodyType, boolean hasOverlay, Properties properties) {
        super(material, ArmorItem.Type.BODY, properties);
        this.bodyType = bodyType;
        this.hasOverlay = hasOverlay;
    }

    public BodyType getBodyType() {
        return bodyType;
    }

    public boolean hasOverlay() {
        return hasOverlay;
    }

    public enum BodyType {
        EQUESTRIAN, CANINE
    }
    // part 090 (nether army)
    /** The texture the body armour is drawn with (textures/entity/horse/armor/horse_armor_<material>.png for a horse). */
    public net.minecraft.resources.ResourceLocation getTexture() {
        net.minecraft.resources.ResourceLocation asset = getMaterial().layers().get(0).assetName();
        return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(asset.getNamespace(),
            bodyType == BodyType.EQUESTRIAN ? "textures/entity/horse/armor/horse_armor_" + asset.getPath() + ".png"
                : "textures/entity/wolf/wolf_armor.png");
    }
}
