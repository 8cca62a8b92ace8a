// Stand-in for Minecraft's MerchantContainer: a trading menu's two payment slots and its result slot; a change of
// the payments puts the result of the trade they pay for (the picked one first) in the result slot.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;

public class MerchantContainer extends SimpleContainer {
    private final Merchant merchant;
    private MerchantOffer activeOffer;
    private int selectionHint;

    public MerchantContainer(Merchant merchant) {
        super(3);
        this.merchant = merchant;
    }

    /** The result is taken whole; a payment taken from changes the result. */
    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack removed = super.removeItem(slot, slot == 2 ? getItem(2).getCount() : amount);
        if (slot != 2 && !removed.isEmpty()) {
            updateSellItem();
        }
        return removed;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        super.setItem(slot, stack);
        if (slot != 2) {
            updateSellItem();
        }
    }

    /** Finds the trade the payments pay for (either way round) and shows its result, or none. */
    public void updateSellItem() {
        activeOffer = null;
        ItemStack paymentA = getItem(0).isEmpty() ? getItem(1) : getItem(0);
        ItemStack paymentB = getItem(0).isEmpty() ? ItemStack.EMPTY : getItem(1);
        if (paymentA.isEmpty()) {
            super.setItem(2, ItemStack.EMPTY);
            return;
        }
        if (!merchant.getOffers().isEmpty()) {
            MerchantOffer offer = merchant.getOffers().getRecipeFor(paymentA, paymentB, selectionHint);
            if (offer == null || offer.isOutOfStock()) {
                activeOffer = offer;
                offer = merchant.getOffers().getRecipeFor(paymentB, paymentA, selectionHint);
            }
            if (offer != null && !offer.isOutOfStock()) {
                activeOffer = offer;
            }
            // Minecraft also records the trade's XP here as future XP; this stub keeps none.
            super.setItem(2, offer != null && !offer.isOutOfStock() ? offer.assemble() : ItemStack.EMPTY);
        }
        merchant.notifyTradeUpdated(getItem(2));
    }

    public MerchantOffer getActiveOffer() {
        return activeOffer;
    }

    public void setSelectionHint(int selectionHint) {
        this.selectionHint = selectionHint;
        updateSellItem();
    }
}
