// Stand-in for Minecraft's MerchantOffer: one trade, its costs, result, uses, experience and price
// multiplier, with the demand and special price that move the first cost's count; payments that pay for it.
package net.minecraft.world.item.trading;

import java.util.Optional;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemCost baseCostA;
    private final Optional<ItemCost> costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;
    private int specialPriceDiff;
    private int demand;

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, costB, result, 0, maxUses, xp, priceMultiplier, 0);
    }

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int uses, int maxUses, int xp, float priceMultiplier, int demand) {
        this.baseCostA = baseCostA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
        this.demand = demand;
    }

    public ItemStack getBaseCostA() {
        return baseCostA.itemStack();
    }

    /** The first cost as asked now: its count moved by demand and special price, between 1 and the stack size. */
    public ItemStack getCostA() {
        ItemStack cost = baseCostA.itemStack();
        int count = cost.getCount();
        int demandDiff = Math.max(0, Mth.floor(count * getDemand() * getPriceMultiplier()));
        cost.setCount(Mth.clamp(count + demandDiff + getSpecialPriceDiff(), 1, cost.getMaxStackSize()));
        return cost;
    }

    public ItemStack getCostB() {
        return costB.map(ItemCost::itemStack).orElse(ItemStack.EMPTY);
    }

    public ItemCost getItemCostA() {
        return baseCostA;
    }

    public Optional<ItemCost> getItemCostB() {
        return costB;
    }

    /** One cost only (part 003). */
    public MerchantOffer(ItemCost baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, Optional.empty(), result, maxUses, xp, priceMultiplier);
    }

    public int getXp() {
        return xp;
    }

    public ItemStack getResult() {
        return result;
    }

    public int getUses() {
        return uses;
    }

    public void increaseUses() {
        uses++;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public boolean isOutOfStock() {
        return uses >= maxUses;
    }

    public void setToOutOfStock() {
        uses = maxUses;
    }

    public float getPriceMultiplier() {
        return priceMultiplier;
    }

    /** Demand rises with uses beyond half the stock and falls when little was traded. */
    public void updateDemand() {
        demand = demand + uses - (maxUses - uses);
    }

    public int getDemand() {
        return demand;
    }

    public void addToSpecialPriceDiff(int amount) {
        specialPriceDiff += amount;
    }

    public void resetSpecialPriceDiff() {
        specialPriceDiff = 0;
    }

    public void setSpecialPriceDiff(int specialPriceDiff) {
        this.specialPriceDiff = specialPriceDiff;
    }

    public int getSpecialPriceDiff() {
        return specialPriceDiff;
    }

    /** Whether the two payments pay for the trade: the first cost as asked now, the second (or no stack where none is asked). */
    public boolean satisfiedBy(ItemStack paymentA, ItemStack paymentB) {
        // Both costs check the item only, unlike Minecraft, whose ItemCost also tests the stack's
        // components.
        if (!paymentA.is(baseCostA.item().asItem()) || paymentA.getCount() < getCostA().getCount()) {
            return false;
        }
        return costB.map(cost -> paymentB.is(cost.item().asItem()) && paymentB.getCount() >= cost.count()).orElse(paymentB.isEmpty());
    }

    /** Takes the costs out of the payments, if they pay for the trade. */
    public boolean take(ItemStack paymentA, ItemStack paymentB) {
        if (!satisfiedBy(paymentA, paymentB)) {
            return false;
        }
        paymentA.shrink(getCostA().getCount());
        if (!getCostB().isEmpty()) {
            paymentB.shrink(getCostB().getCount());
        }
        return true;
    }

    /** What the trade gives (a copy of its result). */
    public ItemStack assemble() {
        return result.copy();
    }

    public MerchantOffer copy() {
        return new MerchantOffer(baseCostA, costB, result.copy(), uses, maxUses, xp, priceMultiplier, demand);
    }

    @Override
    public String toString() {
        return baseCostA.itemStack() + costB.map(b -> " + " + b.itemStack()).orElse("") + " -> " + result + " (" + maxUses + " uses, " + xp + " xp, x" + priceMultiplier + ")";
    }

    /** 1.20's: a trade of the first stack for the result. */
    public MerchantOffer(ItemStack baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(new ItemCost(baseCostA.getItem(), baseCostA.getCount()), result, maxUses, xp, priceMultiplier);
    }

    /** The trade may be used again as often as at first. */
    public void resetUses() {
        uses = 0;
    }
}
