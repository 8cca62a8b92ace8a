// Stand-in for Minecraft's VillagerTrades: a trade a villager may offer (ItemListing makes the offer).
package net.minecraft.world.entity.npc;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.MerchantOffer;

public class VillagerTrades {
    public interface ItemListing {
        MerchantOffer getOffer(Entity trader, RandomSource random);
    }
}
