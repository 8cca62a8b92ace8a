// Stand-in for Minecraft's MerchantMenu: the trading screen's menu over a merchant's offers: two payment slots,
// the result slot (MerchantResultSlot: taking it makes the trade), then the player's inventory. Picking an offer
// on the screen moves its costs from the inventory into the payment slots.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    private final Merchant trader;
    private final MerchantContainer tradeContainer;

    /** The client's side, whose offers arrive from the server (none in the stand-in). */
    public MerchantMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new net.minecraft.world.item.trading.ClientSideMerchant(inventory.player));
    }

    public MerchantMenu(int containerId, Inventory inventory, Merchant trader) {
        super(MenuType.MERCHANT, containerId);
        this.trader = trader;
        this.tradeContainer = new MerchantContainer(trader);
        addSlot(new Slot(tradeContainer, 0, 136, 37));
        addSlot(new Slot(tradeContainer, 1, 162, 37));
        addSlot(new MerchantResultSlot(inventory.player, trader, tradeContainer, 2, 220, 37));
        for (int slot = 0; slot < 36; slot++) {
            addSlot(new Slot(inventory, (slot + 9) % 36, 108 + slot % 9 * 18, slot < 27 ? 84 + slot / 9 * 18 : 142));
        }
    }

    public MerchantOffers getOffers() {
        return trader.getOffers();
    }

    /** The offer picked on the screen: the result slot shows that trade first. */
    public void setSelectionHint(int offer) {
        tradeContainer.setSelectionHint(offer);
    }

    /** The screen's pick of an offer: the payments go back to the inventory, then its costs come out of the inventory into them. */
    public void tryMoveItems(int offer) {
        if (offer < 0 || offer >= getOffers().size()) {
            return;
        }
        for (int payment = 0; payment < 2; payment++) {
            ItemStack paid = tradeContainer.getItem(payment);
            if (!paid.isEmpty()) {
                if (!moveItemStackTo(paid, 3, 39, true)) {
                    return;
                }
                tradeContainer.setItem(payment, paid);
            }
        }
        if (tradeContainer.getItem(0).isEmpty() && tradeContainer.getItem(1).isEmpty()) {
            MerchantOffer picked = getOffers().get(offer);
            moveFromInventoryToPaymentSlot(0, picked.getItemCostA());
            picked.getItemCostB().ifPresent(cost -> moveFromInventoryToPaymentSlot(1, cost));
        }
    }

    /** Gathers stacks of the cost's item from the inventory into the payment slot, up to a full stack. */
    private void moveFromInventoryToPaymentSlot(int payment, ItemCost cost) {
        for (int i = 3; i < 39; i++) {
            ItemStack stack = slots.get(i).getItem();
            ItemStack paid = tradeContainer.getItem(payment);
            // This stub matches the cost by item alone; Minecraft's ItemCost test also checks the
            // components it asks for.
            if (!stack.isEmpty() && stack.is(cost.item().asItem()) && (paid.isEmpty() || ItemStack.isSameItemSameTags(stack, paid))) {
                int max = stack.getMaxStackSize();
                int moved = Math.min(max - paid.getCount(), stack.getCount());
                ItemStack filled = stack.copyWithCount(paid.getCount() + moved);
                stack.shrink(moved);
                tradeContainer.setItem(payment, filled);
                if (filled.getCount() >= max) {
                    break;
                }
            }
        }
    }

    /** A shift-click: the result goes into the inventory (the hotbar's end first) and is paid for; a payment goes back; the inventory and hotbar trade places. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        // Unlike Minecraft, taking the result this way plays no trade sound.
        if (index == 2 ? !moveItemStackTo(stack, 3, 39, true)
                : index < 2 ? !moveItemStackTo(stack, 3, 39, false)
                : index < 30 ? !moveItemStackTo(stack, 30, 39, false) : !moveItemStackTo(stack, 3, 30, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        if (stack.getCount() == moved.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return moved;
    }

    @Override
    public boolean stillValid(Player player) {
        return trader.getTradingPlayer() == player;
    }

    /** Closed: the merchant trades with no one, and the server's menu gives the payments back to the inventory. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        trader.setTradingPlayer(null);
        // This stub always puts the payments back; Minecraft drops them when the player is dead or
        // disconnected.
        if (!trader.isClientSide()) {
            player.getInventory().placeItemBackInInventory(tradeContainer.removeItemNoUpdate(0));
            player.getInventory().placeItemBackInInventory(tradeContainer.removeItemNoUpdate(1));
        }
    }
}
