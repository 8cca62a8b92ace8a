/*
 * A merchant offer whose price stays at its base cost: demand, special price difference and price
 * multiplier all read as zero, and their setters do nothing. Copies go through from(), so they
 * stay fixed-price too.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;

final class FixedPriceMerchantOffer extends MerchantOffer {
    FixedPriceMerchantOffer(final ItemCost costA, final Optional<ItemCost> costB, final ItemStack result, final int maxUses, final int xp, final float priceMultiplier, final int uses) {
        super(costA, costB, result, maxUses, xp, priceMultiplier);
        // The six-argument super constructor starts at zero uses, so the wanted count is replayed
        // one use at a time.
        for (var index = 0; index < uses; index++)
            this.increaseUses();
    }

    static FixedPriceMerchantOffer from(final MerchantOffer offer) {
        // The result stack is copied so the two offers never share one stack.
        final var fixedOffer = new FixedPriceMerchantOffer(
                offer.getItemCostA(),
                offer.getItemCostB(),
                offer.getResult().copy(),
                offer.getMaxUses(),
                offer.getXp(),
                offer.getPriceMultiplier(),
                offer.getUses());
        if (offer.isOutOfStock())
            fixedOffer.setToOutOfStock();
        return fixedOffer;
    }

    @Override
    public ItemStack getCostA() {
        return this.getBaseCostA().copy();
    }

    @Override
    public void updateDemand() {
    }

    @Override
    public int getDemand() {
        return 0;
    }

    @Override
    public void addToSpecialPriceDiff(final int amount) {
    }

    @Override
    public void resetSpecialPriceDiff() {
    }

    @Override
    public void setSpecialPriceDiff(final int specialPriceDiff) {
    }

    @Override
    public int getSpecialPriceDiff() {
        return 0;
    }

    @Override
    public float getPriceMultiplier() {
        // from() reads this value, so copies of a fixed offer store a multiplier of 0.
        return 0.0F;
    }

    @Override
    public MerchantOffer copy() {
        return from(this);
    }
}
