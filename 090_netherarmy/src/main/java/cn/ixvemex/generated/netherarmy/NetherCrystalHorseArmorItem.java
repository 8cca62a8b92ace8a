package cn.ixvemex.generated.netherarmy;

import net.minecraft.core.Holder;
import net.minecraft.world.item.AnimalArmorItem;
import net.minecraft.world.item.ArmorMaterial;

/** Nether crystal horse armor: equestrian body armor; the boolean is vanilla's overlay flag. */
public final class NetherCrystalHorseArmorItem extends AnimalArmorItem {
    public NetherCrystalHorseArmorItem(Holder<ArmorMaterial> material, boolean hasOverlay, Properties properties) {
        // The body type is fixed to EQUESTRIAN, so this armor fits horse-type mounts and never the
        // canine slot.
        super(material, AnimalArmorItem.BodyType.EQUESTRIAN, hasOverlay, properties);
    }
}
