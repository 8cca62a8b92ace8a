/*
 * Item subclass that only passes its properties on to Item.
 */
package cn.ixvemex.generated.touhoumaidbell;

import net.minecraft.world.item.Item;

/** 女仆皮鞭：普通物品，抽打逻辑在 WhipEvents。 */
public class MaidWhipItem extends Item {

    public MaidWhipItem(Item.Properties properties) {
        super(properties);
    }
}
