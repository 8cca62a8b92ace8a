/*
 * Checks the market's timed price step and the trade payloads the server handles, by calling
 * TradeHandler.handle directly with the host's player and reading back its wallet attachment. All
 * tests share one host, one player and one wallet, so the cart test sets coins and redeemCoins
 * itself and zeroes redeemCoins before it ends.
 */
package cn.ixvemex.generated.emeraldfinance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.emeraldfinance.market.MarketData;
import cn.ixvemex.generated.emeraldfinance.market.ModAdvancements;
import cn.ixvemex.generated.emeraldfinance.market.ModAttachments;
import cn.ixvemex.generated.emeraldfinance.market.StockDefs;
import cn.ixvemex.generated.emeraldfinance.market.WalletData;
import cn.ixvemex.generated.emeraldfinance.net.TradeHandler;
import cn.ixvemex.generated.emeraldfinance.net.TradePayload;
import host.Host;
import java.nio.file.Path;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The market's price steps and the trade requests the server handles. */
class EmeraldFinanceTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path tmp) {
        host = Host.start(tmp, false);
    }

    @Test
    void pricesStepEveryTwentyTicksWithinBounds() {
        MarketData market = MarketData.get(host.server().overworld());
        int[] before = market.history(0);
        host.run("tick 20");
        int[] after = market.history(0);
        // After 20 ticks the history of stock 0 has shifted left by exactly one step: the newest
        // entry from before is now the second newest.
        assertEquals(before[StockDefs.HISTORY - 1], after[StockDefs.HISTORY - 2]);
        for (int i = 0; i < StockDefs.COUNT; i++) {
            int p = market.price(i);
            // Every price stays between 15% of its base, but never below 1, and ten times its
            // base; a base of 40 allows 6 to 400.
            assertTrue(p >= Math.max(1, StockDefs.BASE[i] * 15 / 100) && p <= StockDefs.BASE[i] * 10, "price " + p);
        }
    }

    @Test
    void emeraldsBecomeRedeemCoinsThatBuyAStock() {
        host.run("give emerald 5");
        TradeHandler.handle(host.player(), new TradePayload(TradePayload.EMERALD_TO_COINS, 0, 5));
        WalletData wallet = host.player().getData(ModAttachments.WALLET);
        // Each emerald gives 100 redeem coins, so 5 give 500, and every emerald is taken from the
        // inventory.
        assertEquals(500, wallet.redeemCoins);
        assertTrue(host.player().getInventory().items.stream().noneMatch(s -> s.is(Items.EMERALD)));
        int price = MarketData.get(host.server().overworld()).price(0);
        TradeHandler.handle(host.player(), new TradePayload(TradePayload.BUY, 0, 1));
        wallet = host.player().getData(ModAttachments.WALLET);
        assertEquals(1, wallet.holdings[0]);
        // The price is read before buying, because the purchase is paid at that price from
        // redeemCoins.
        assertEquals(500 - price, wallet.redeemCoins);
        assertTrue(host.player().getAdvancements().isDone(host.server().getAdvancements().get(ModAdvancements.FIRST_TRADE).value()));
    }

    @Test
    void theCartChecksOutFromCoinsOnly() {
        WalletData wallet = host.player().getData(ModAttachments.WALLET);
        wallet.coins = 0;
        wallet.redeemCoins = 1000;
        host.player().setData(ModAttachments.WALLET, wallet);
        TradeHandler.handle(host.player(), new TradePayload(TradePayload.CART_ADD, 9, 2));
        // With 0 coins the checkout fails even though 1000 redeem coins are available, and both
        // items stay in slot 9 of the cart.
        TradeHandler.handle(host.player(), new TradePayload(TradePayload.CART_CHECKOUT, 0, 1));
        assertEquals(2, host.player().getData(ModAttachments.WALLET).cart[9]);
        wallet = host.player().getData(ModAttachments.WALLET);
        wallet.coins = 1000;
        host.player().setData(ModAttachments.WALLET, wallet);
        TradeHandler.handle(host.player(), new TradePayload(TradePayload.CART_CHECKOUT, 0, 1));
        wallet = host.player().getData(ModAttachments.WALLET);
        assertEquals(0, wallet.coins);
        assertEquals(1000, wallet.redeemCoins);
        assertEquals(0, wallet.cart[9]);
        // Once 1000 coins are set, checkout spends them all on the two items, empties slot 9,
        // gives two diamonds and leaves redeemCoins untouched.
        assertEquals(2, host.player().getInventory().items.stream().filter(s -> s.is(Items.DIAMOND)).mapToInt(s -> s.getCount()).sum());
        wallet.redeemCoins = 0;
        host.player().setData(ModAttachments.WALLET, wallet);
    }
}
