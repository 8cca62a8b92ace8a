package cn.ixvemex.generated.emeraldfinance;

import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.emeraldfinance.client.StockScreen;
import host.Host;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The market key opens the stock screen on its shop view. */
class EmeraldFinanceClientTest {
    @Test
    void marketKeyOpensTheShopView(@TempDir Path tmp) {
        Host host = Host.start(tmp, true);
        host.run("key key.emerald_finance.open_market");
        assertTrue(Minecraft.getInstance().screen instanceof StockScreen);
        // The cart label is only on the shop view, so its presence shows which view opened.
        assertTrue(host.run("screen").contains("[screen] ui.emerald_finance.cart"));
    }
}
