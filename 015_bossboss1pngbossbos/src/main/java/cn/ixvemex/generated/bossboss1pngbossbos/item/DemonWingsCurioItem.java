package cn.ixvemex.generated.bossboss1pngbossbos.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Only used when Curios is loaded; lets the wings be equipped into a curio slot by right-clicking
 * them.
 */
public class DemonWingsCurioItem extends DemonWingsItem implements ICurioItem {
    public DemonWingsCurioItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Always true: equipping from use is allowed whatever the slot context.
     */
    @Override
    public boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) {
        return true;
    }
}
