// Stand-in for Minecraft's AbstractVillager: villagers and wandering traders.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends net.minecraft.world.entity.AgeableMob {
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

    /** Fills its trades (a plain villager's come from its job's lists, the engine's). */
    protected void updateTrades() {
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

    /**
     * Opens the trade screen for the player, titled so, showing that level: the stand-in keeps the
     * trade open with that player (the screen itself is the engine's).
     */
    public void openTradingScreen(net.minecraft.world.entity.player.Player player, net.minecraft.network.chat.Component title, int level) {
        setTradingPlayer(player);
    }


    /** A trade was made: the trader's own reward (experience) for it. */
    protected void rewardTradeXp(net.minecraft.world.item.trading.MerchantOffer offer) {
    }
}
