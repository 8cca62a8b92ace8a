// Stand-in for Minecraft's MerchantResultSlot: a trading menu's result slot; taking the result pays for the trade
// out of the payment slots, and the merchant hears of it (the trade's use and experience).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;

public class MerchantResultSlot extends Slot {
    private final MerchantContainer slots;
    private final Merchant merchant;

    public MerchantResultSlot(Player player, Merchant merchant, MerchantContainer slots, int slot, int x, int y) {
        super(slots, slot, x, y);
        this.slots = slots;
        this.merchant = merchant;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        MerchantOffer offer = slots.getActiveOffer();
        if (offer != null) {
            ItemStack paymentA = slots.getItem(0);
            ItemStack paymentB = slots.getItem(1);
            if (offer.take(paymentA, paymentB) || offer.take(paymentB, paymentA)) {
                // Minecraft also awards the traded-with-villager stat here; this stub awards none.
                merchant.notifyTrade(offer);
                slots.setItem(0, paymentA);
                slots.setItem(1, paymentB);
            }
            merchant.overrideXp(merchant.getVillagerXp() + offer.getXp());
        }
    }
}
