// Stand-in for NeoForge's BasicItemListing: a fixed trade (a price, what is sold, uses, XP).
package net.neoforged.neoforge.common;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;

/**
 * Takes only one cost, while NeoForge's BasicItemListing can also take a second.
 */
public class BasicItemListing implements VillagerTrades.ItemListing {
    private final ItemStack price;
    private final ItemStack forSale;
    private final int maxTrades;
    private final int xp;
    private final float priceMult;

    public BasicItemListing(ItemStack price, ItemStack forSale, int maxTrades, int xp, float priceMult) {
        this.price = price;
        this.forSale = forSale;
        this.maxTrades = maxTrades;
        this.xp = xp;
        this.priceMult = priceMult;
    }

    public BasicItemListing(int emeralds, ItemStack forSale, int maxTrades, int xp, float priceMult) {
        this(new ItemStack(Items.EMERALD, emeralds), forSale, maxTrades, xp, priceMult);
    }

    @Override
    public MerchantOffer getOffer(Entity trader, RandomSource random) {
        return new MerchantOffer(price.copy(), forSale.copy(), maxTrades, xp, priceMult);
    }
}
