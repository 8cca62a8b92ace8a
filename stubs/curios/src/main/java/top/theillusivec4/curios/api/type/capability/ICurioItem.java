// Stand-in for the Curios API's ICurioItem: an item that is a curio by itself.
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;

public interface ICurioItem {
    /** Whether using the item (right click) puts it into a free curio slot. */
    default boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) {
        return false;
    }
}
