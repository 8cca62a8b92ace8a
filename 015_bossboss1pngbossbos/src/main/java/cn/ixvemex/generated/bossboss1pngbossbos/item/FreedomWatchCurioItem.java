/*
 * Curios variant of the freedom watch, built by FreedomWatchItem.create when curios is loaded. It
 * keeps the parent's tooltip and lets Curios equip the watch straight from use.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class FreedomWatchCurioItem extends FreedomWatchItem implements ICurioItem {
    public FreedomWatchCurioItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) {
        return true;
    }
}
