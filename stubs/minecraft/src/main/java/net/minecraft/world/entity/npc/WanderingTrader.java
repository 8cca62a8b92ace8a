// Stand-in for Minecraft's WanderingTrader: a merchant whose offers are made on first asking
// (vanilla's random trades are the engine's), who opens its trades to a player using it, and who leaves when
// its despawn delay runs out.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public class WanderingTrader extends AbstractVillager {
    protected MerchantOffers offers;
    private int despawnDelay;

    public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) {
        super(type, level);
    }

    /** The trades, made by updateTrades when first asked for. */
    public MerchantOffers getOffers() {
        if (offers == null) {
            offers = new MerchantOffers();
            updateTrades();
        }
        return offers;
    }

    /** Fills the offers (vanilla's random trades are the engine's). */
    protected void updateTrades() {
    }

    /** Used, a grown trader trading with no one opens its trades to the player, if it has any. */
    @Override
    public net.minecraft.world.InteractionResult mobInteract(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        if (!isAlive() || isTrading() || isBaby()) {
            return super.mobInteract(player, hand);
        }
        if (!getOffers().isEmpty() && !level().isClientSide) {
            setTradingPlayer(player);
            openTradingScreen(player, getDisplayName(), 1);
        }
        return net.minecraft.world.InteractionResult.sidedSuccess(level().isClientSide);
    }

    public void setDespawnDelay(int delay) {
        despawnDelay = delay;
    }

    public int getDespawnDelay() {
        return despawnDelay;
    }

    /** On the server a set delay counts down, and the trader leaves when it runs out. */
    @Override
    public void tick() {
        super.tick();
        // The delay counts down even while a player trades in this stub; the game's
        // WanderingTrader holds it during a trade.
        if (!level().isClientSide && despawnDelay > 0 && --despawnDelay == 0) {
            discard();
        }
    }
}
