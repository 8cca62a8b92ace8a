package cn.ixvemex.generated.idxianidxianaquapir.item;

import net.minecraft.world.item.Item;

/** The xian crystal: a plain crafting material. */
public class XianCrystalItem extends Item {
    /**
     * Everything comes from the given properties; no Item behaviour is overridden.
     */
    public XianCrystalItem(Item.Properties properties) {
        super(properties);
    }
}
