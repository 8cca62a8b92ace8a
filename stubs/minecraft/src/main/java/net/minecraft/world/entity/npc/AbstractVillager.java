// Stand-in for Minecraft's AbstractVillager: villagers and wandering traders, merchants whose trade
// screen opens a MerchantMenu on the player (Merchant's openTradingScreen).
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends net.minecraft.world.entity.AgeableMob implements net.minecraft.world.item.trading.Merchant {
    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    /** Its trades, made (updateTrades) when first asked for. */
    protected net.minecraft.world.item.trading.MerchantOffers offers;
    private net.minecraft.world.entity.player.Player tradingPlayer;

    public net.minecraft.world.item.trading.MerchantOffers getOffers() {
        if (offers == null) {
            offers = new net.minecraft.world.item.trading.MerchantOffers();
            updateTrades();
        }
        return offers;
    }

    /** Fills its trades (a villager's come from its job's lists). */
    protected void updateTrades() {
    }

    /** Adds up to that many offers, made by listings picked at random, each once. */
    protected void addOffersFromItemListings(net.minecraft.world.item.trading.MerchantOffers offers, VillagerTrades.ItemListing[] listings, int count) {
        java.util.List<VillagerTrades.ItemListing> left = new java.util.ArrayList<>(java.util.List.of(listings));
        for (int added = 0; added < count && !left.isEmpty(); ) {
            net.minecraft.world.item.trading.MerchantOffer offer = left.remove(random.nextInt(left.size())).getOffer(this, random);
            if (offer != null) {
                offers.add(offer);
                added++;
            }
        }
    }

    public void setTradingPlayer(net.minecraft.world.entity.player.Player player) {
        this.tradingPlayer = player;
    }

    public net.minecraft.world.entity.player.Player getTradingPlayer() {
        return tradingPlayer;
    }

    /** Whether a player is trading with it. */
    public boolean isTrading() {
        return tradingPlayer != null;
    }

    /** No experience of its own (a villager keeps some); none is set from outside. */
    public int getVillagerXp() {
        return 0;
    }

    public void overrideXp(int xp) {
    }

    /** The client's copy takes the offers it is sent; a server's trader keeps its own. */
    public void overrideOffers(net.minecraft.world.item.trading.MerchantOffers offers) {
    }

    public boolean showProgressBar() {
        return true;
    }

    /** A trade was made: the offer is used once more and the trader rewarded. */
    public void notifyTrade(net.minecraft.world.item.trading.MerchantOffer offer) {
        offer.increaseUses();
        rewardTradeXp(offer);
    }

    public void notifyTradeUpdated(net.minecraft.world.item.ItemStack stack) {
    }

    public net.minecraft.sounds.SoundEvent getNotifyTradeSound() {
        return net.minecraft.sounds.SoundEvents.VILLAGER_YES;
    }

    public boolean isClientSide() {
        return level().isClientSide;
    }

    /** A trade was made: the trader's own reward (experience) for it. */
    protected void rewardTradeXp(net.minecraft.world.item.trading.MerchantOffer offer) {
    }
}
