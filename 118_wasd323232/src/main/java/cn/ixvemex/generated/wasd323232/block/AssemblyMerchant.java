/*
 * Implements Merchant without a villager entity, so the vanilla trade screen can be used for
 * structure assembly. The constructor turns every AssemblyRecipes entry into a two-input offer;
 * the screen then reads the offers, may replace them through overrideOffers, and reports completed
 * trades through notifyTrade. Experience accumulates from trades, but no progress bar is shown and
 * the merchant reports itself as not client side.
 */
package cn.ixvemex.generated.wasd323232.block;

import cn.ixvemex.generated.wasd323232.inventory.AssemblyRecipes;

import java.util.Optional;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * 结构组装用的虚拟商人，把每条组装配方注册成一笔 2→1 交易。
 */
final class AssemblyMerchant implements Merchant {
    private final MerchantOffers offers = new MerchantOffers();
    private Player tradingPlayer;
    private int villagerXp;

    AssemblyMerchant() {
        // Each cost keeps the item and count of its recipe stack, and the result is copied so
        // offers never share the recipe's stack; 999999 max uses keeps offers from locking, with 0
        // xp and a 0.05 price multiplier.
        for (AssemblyRecipes.Entry entry : AssemblyRecipes.all()) {
            ItemCost first = new ItemCost(entry.first().getItem(), entry.first().getCount());
            ItemCost second = new ItemCost(entry.second().getItem(), entry.second().getCount());
            offers.add(new MerchantOffer(first, Optional.of(second), entry.result().copy(), 999999, 0, 0.05F));
        }
    }

    private void addCrafting(ItemCost firstCost, ItemCost secondCost, ItemStack result) {
        offers.add(new MerchantOffer(firstCost, Optional.of(secondCost), result, 999999, 0, 0.05F));
    }

    @Override
    public void setTradingPlayer(Player player) {
        tradingPlayer = player;
    }

    @Override
    public Player getTradingPlayer() {
        return tradingPlayer;
    }

    @Override
    public MerchantOffers getOffers() {
        return offers;
    }

    @Override
    public void overrideOffers(MerchantOffers offers) {
        // Clears and refills the existing list rather than reassigning it, so the instance
        // returned by getOffers stays the same.
        this.offers.clear();
        this.offers.addAll(offers);
    }

    @Override
    public void notifyTrade(MerchantOffer offer) {
        // Offers built in the constructor all give 0 xp, so with them this total stays at 0.
        villagerXp += offer.getXp();
    }

    @Override
    public void notifyTradeUpdated(ItemStack stack) {
    }

    @Override
    public int getVillagerXp() {
        return villagerXp;
    }

    @Override
    public void overrideXp(int xp) {
        villagerXp = xp;
    }

    @Override
    public boolean showProgressBar() {
        return false;
    }

    @Override
    public SoundEvent getNotifyTradeSound() {
        return SoundEvents.VILLAGER_YES;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }
}
