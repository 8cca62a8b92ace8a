// Stand-in for Minecraft's MerchantOffer: one trade, its costs, result, uses, experience and price multiplier.
package net.minecraft.world.item.trading;

import java.util.Optional;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemCost baseCostA;
    private final Optional<ItemCost> costB;
    private final ItemStack result;
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = baseCostA;
        this.costB = costB;
        this.result = result;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    public int getXp() {
        return xp;
    }

    public ItemStack getResult() {
        return result;
    }

    @Override
    public String toString() {
        return baseCostA.itemStack() + costB.map(b -> " + " + b.itemStack()).orElse("") + " -> " + result + " (" + maxUses + " uses, " + xp + " xp, x" + priceMultiplier + ")";
    }
}
