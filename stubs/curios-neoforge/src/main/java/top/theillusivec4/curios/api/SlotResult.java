// Stand-in for the Curios API's SlotResult (NeoForge form): a stack found in a curio slot, and the slot.
package top.theillusivec4.curios.api;

import net.minecraft.world.item.ItemStack;

public record SlotResult(SlotContext slotContext, ItemStack stack) {
}
