// Stand-in for Minecraft's VillagerTrades: a trade a villager may offer (ItemListing makes the offer), and
// each job's trades by level (1 to 5), which a villager picks its offers from. The stand-in has none of
// vanilla's lists: its jobs with trades (librarian, cleric) start with none, and the loaders add the mods'.
package net.minecraft.world.entity.npc;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.MerchantOffer;

public class VillagerTrades {
    public static final Map<VillagerProfession, Int2ObjectMap<ItemListing[]>> TRADES = new HashMap<>(Map.of(
        VillagerProfession.LIBRARIAN, new Int2ObjectOpenHashMap<>(), VillagerProfession.CLERIC, new Int2ObjectOpenHashMap<>()));

    public interface ItemListing {
        MerchantOffer getOffer(Entity trader, RandomSource random);
    }
}
