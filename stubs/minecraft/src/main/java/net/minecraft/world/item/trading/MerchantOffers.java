// Stand-in for Minecraft's MerchantOffers: a merchant's list of trades.
package net.minecraft.world.item.trading;

import java.util.ArrayList;
import net.minecraft.world.item.ItemStack;

public class MerchantOffers extends ArrayList<MerchantOffer> {
    /** The trade the payments pay for: the picked one (an index above 0, as the game's), else the first they pay for; null for none. */
    public MerchantOffer getRecipeFor(ItemStack paymentA, ItemStack paymentB, int picked) {
        if (picked > 0 && picked < size()) {
            MerchantOffer offer = get(picked);
            return offer.satisfiedBy(paymentA, paymentB) ? offer : null;
        }
        return stream().filter(offer -> offer.satisfiedBy(paymentA, paymentB)).findFirst().orElse(null);
    }
}
