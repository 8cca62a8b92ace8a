// Stand-in for Forge's ItemStackedOnOtherEvent: a carried stack is clicked onto a slot's stack in a menu;
// cancelling it stops vanilla's handling.
package net.minecraftforge.event;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class ItemStackedOnOtherEvent extends Event {
    private final ItemStack carriedItem;
    private final ItemStack stackedOnItem;
    private final Slot slot;
    private final ClickAction clickAction;
    private final Player player;

    public ItemStackedOnOtherEvent(ItemStack carriedItem, ItemStack stackedOnItem, Slot slot, ClickAction clickAction, Player player) {
        this.carriedItem = carriedItem;
        this.stackedOnItem = stackedOnItem;
        this.slot = slot;
        this.clickAction = clickAction;
        this.player = player;
    }

    public ItemStack getCarriedItem() {
        return carriedItem;
    }

    public ItemStack getStackedOnItem() {
        return stackedOnItem;
    }

    public Slot getSlot() {
        return slot;
    }

    public ClickAction getClickAction() {
        return clickAction;
    }

    public Player getPlayer() {
        return player;
    }
}
