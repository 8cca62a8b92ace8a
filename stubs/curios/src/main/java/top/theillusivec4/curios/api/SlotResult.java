// Stand-in for the Curios API's SlotResult: a worn stack and the slot it is in.
package top.theillusivec4.curios.api;

import net.minecraft.world.item.ItemStack;

public record SlotResult(SlotContext slotContext, ItemStack stack) {
}
