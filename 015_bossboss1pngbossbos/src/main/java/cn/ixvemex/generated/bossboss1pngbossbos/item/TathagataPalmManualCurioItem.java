/*
 * Manual item that also implements ICurioItem without adding members; create builds it only when
 * Curios is loaded.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.item;

import net.minecraft.world.item.Item;

import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class TathagataPalmManualCurioItem extends TathagataPalmManualItem implements ICurioItem {
    public TathagataPalmManualCurioItem(Item.Properties properties) {
        super(properties);
    }
}
