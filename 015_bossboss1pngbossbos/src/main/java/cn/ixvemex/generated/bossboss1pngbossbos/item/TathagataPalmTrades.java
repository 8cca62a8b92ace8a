/*
 * Both the trade-pool registration and the per-interaction top-up hand out the same
 * PalmManualOffer listing, whose offer ignores the trader and random source and always yields the
 * same fixed price. Registration edits only the Librarian level-1 entry of the event's trade map,
 * coping with whatever container shape it holds. The interaction path runs on the server for
 * main-hand clicks and appends an offer only after scanning the villager's current offers for one
 * whose result item is the manual, so repeated clicks add it at most once.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.item;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Offers 如来神掌之书籍 for 10 emeralds at Librarians.
 *
 * <ul>
 *   <li>{@link #onRegisterTrades(VillagerTradesEvent)} adds the trade to the
 *       Librarian level-1 trade pool.</li>
 *   <li>{@link #forceManualOnEveryLibrarian(PlayerInteractEvent.EntityInteract)}
 *       adds the trade to any Librarian a player interacts with that does not
 *       already offer the manual.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos")
public final class TathagataPalmTrades {
    private TathagataPalmTrades() {
    }

    @SubscribeEvent
    public static void forceManualOnEveryLibrarian(PlayerInteractEvent.EntityInteract event) {
        // 防双触发：onInteract 在主/副手各触发一次，仅处理主手。
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (!(event.getTarget() instanceof Villager villager)) {
            return;
        }
        if (villager.m_7141_().m_35571_() != VillagerProfession.f_35594_) {
            return;
        }
        MerchantOffers offers = villager.m_6616_();
        for (MerchantOffer offer : offers) {
            // Null entries are skipped rather than ending the scan.
            if (offer == null) {
                continue;
            }
            if (offer.m_45368_().m_41720_() == GeneratedMod.TATHAGATA_PALM_MANUAL.get()) {
                return;
            }
        }
        // The offer is built at once from this villager's random source and appended after the
        // existing offers, not tied to any trade level.
        offers.add(new PalmManualOffer().m_213663_(villager, villager.m_217043_()));
    }

    @SubscribeEvent
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void onRegisterTrades(VillagerTradesEvent event) {
        if (event.getType() != VillagerProfession.f_35594_) {
            return;
        }
        // Raw map: the level-1 slot may hold either a list or an array of listings.
        Int2ObjectMap trades = event.getTrades();
        PalmManualOffer offer = new PalmManualOffer();

        Object entry = trades.get(1);
        if (entry instanceof List) {
            List<VillagerTrades.ItemListing> list = (List<VillagerTrades.ItemListing>) entry;
            try {
                list.add(offer);
            } catch (UnsupportedOperationException immutable) {
                List<VillagerTrades.ItemListing> replacement = new ArrayList<>(list);
                replacement.add(offer);
                trades.put(1, replacement);
            }
        } else if (entry instanceof VillagerTrades.ItemListing[]) {
            VillagerTrades.ItemListing[] arr = (VillagerTrades.ItemListing[]) entry;
            // Arrays are grown by one: a 5-listing array becomes a 6-slot copy with the offer at
            // index 5.
            VillagerTrades.ItemListing[] next = Arrays.copyOf(arr, arr.length + 1);
            next[arr.length] = offer;
            trades.put(1, next);
        } else {
            // A missing entry or any other type is replaced by a new list holding just this offer.
            List<VillagerTrades.ItemListing> created = new ArrayList<>();
            created.add(offer);
            trades.put(1, created);
        }
    }

    private static final class PalmManualOffer implements VillagerTrades.ItemListing {
        @Override
        public MerchantOffer m_213663_(Entity trader, RandomSource random) {
            // Arguments are the cost stack, the result stack, 12 max uses, 5 villager experience
            // and a 0.05 price multiplier.
            return new MerchantOffer(
                new ItemStack(Items.f_42616_, 10),
                new ItemStack(GeneratedMod.TATHAGATA_PALM_MANUAL.get(), 1),
                12,
                5,
                0.05F
            );
        }
    }
}
