// Stand-in for Minecraft's ResultSlot: a crafting grid's result; taking it uses up one of each grid item.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ResultSlot extends Slot {
    private final CraftingContainer craftSlots;
    private final Player player;

    public ResultSlot(Player player, CraftingContainer craftSlots, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.player = player;
        this.craftSlots = craftSlots;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    /** The result is taken: each grid slot gives up one item (craft remainders are the engine's: none). */
    @Override
    public void onTake(Player player, ItemStack stack) {
        standin.GameEvents.fire(l -> l.itemCrafted(player, stack, craftSlots));
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            if (!craftSlots.getItem(i).isEmpty()) {
                craftSlots.removeItem(i, 1);
            }
        }
        super.onTake(player, stack);
    }
}
