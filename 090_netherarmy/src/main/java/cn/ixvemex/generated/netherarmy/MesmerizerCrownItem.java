package cn.ixvemex.generated.netherarmy;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;

/** The mesmerizer crown: a helmet; what it guards against lives in the handlers that look for it. */
public final class MesmerizerCrownItem extends ArmorItem {
    public MesmerizerCrownItem(Holder<ArmorMaterial> material, Properties properties) {
        // Fixed to the helmet slot. The material sets defence and texture.
        super(material, ArmorItem.Type.HELMET, properties);
    }
}
