// Stand-in for Minecraft's ClientSideMerchant: the client's copy of a merchant, holding the offers it is sent.
package net.minecraft.world.item.trading;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ClientSideMerchant implements Merchant {
    private final Player source;
    private MerchantOffers offers = new MerchantOffers();
    private int xp;

    public ClientSideMerchant(Player source) {
        this.source = source;
    }

    @Override public void setTradingPlayer(Player player) { }
    @Override public Player getTradingPlayer() { return source; }
    @Override public MerchantOffers getOffers() { return offers; }
    @Override public void overrideOffers(MerchantOffers offers) { this.offers = offers; }
    /**
     * Counts no use in this stub, unlike Minecraft's, which raises the offer's uses.
     */
    @Override public void notifyTrade(MerchantOffer offer) { }
    @Override public void notifyTradeUpdated(ItemStack stack) { }
    @Override public int getVillagerXp() { return xp; }
    @Override public void overrideXp(int xp) { this.xp = xp; }
    @Override public boolean showProgressBar() { return true; }
    @Override public SoundEvent getNotifyTradeSound() { return SoundEvents.VILLAGER_YES; }
    @Override public boolean isClientSide() { return true; }
}
