/*
 * Opens the market with its key, fills the cart through the trade handler and checks that
 * scrolling shows the end of the cart.
 */
package cn.ixvemex.generated.emeraldfinance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.emeraldfinance.client.StockScreen;
import cn.ixvemex.generated.emeraldfinance.net.TradeHandler;
import cn.ixvemex.generated.emeraldfinance.net.TradePayload;
import host.Host;
import java.nio.file.Path;
import java.util.Collections;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The market key opens the stock screen on its shop view; a long cart scrolls to its last rows. */
class EmeraldFinanceClientTest {
    @Test
    void marketKeyOpensTheShopView(@TempDir Path tmp) {
        Host host = Host.start(tmp, true);
        host.run("key key.emerald_finance.open_market");
        assertTrue(Minecraft.getInstance().screen instanceof StockScreen);
        assertTrue(host.run("screen").contains("[screen] ui.emerald_finance.cart"));
        // Fifteen CART_ADD payloads of one each are handled directly for the host's player.
        for (int i = 0; i < 15; i++) TradeHandler.handle(host.player(), new TradePayload(TradePayload.CART_ADD, i, 1));
        host.run("click widget 0");
        // Twenty scroll steps over the list go past its end, where the last seven "×1" rows are
        // shown.
        for (int i = 0; i < 20; i++) host.run("scroll 200 100 -1");
        assertEquals(7, Collections.frequency(host.run("screen"), "[screen] ×1"), "the cart's last seven rows");
    }
}
