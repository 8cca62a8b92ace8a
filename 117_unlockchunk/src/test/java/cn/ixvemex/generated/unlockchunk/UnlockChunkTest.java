/*
 * Starts one host and server in a temporary directory for the whole class. Before each test it
 * becomes the player Dev with op level 2, at 0 64 0, with an empty inventory. Tests drive the mod
 * through console lines and through payloads sent as if from the client. run joins the output
 * lines so that contains can match translation keys with their bracketed arguments. The server is
 * shared, so balances and config carry between tests, and each test sets what it depends on.
 */
package cn.ixvemex.generated.unlockchunk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of unlockchunk, from the console and the payloads the screens send. */
class UnlockChunkTest {
    static Host host;
    static MinecraftServer server;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
        server = host.server();
    }

    @BeforeEach
    void asDevAtSpawn() {
        run("as Dev");
        run("op 2");
        run("goto 0 64 0");
        host.player().getInventory().clearContent();
    }

    static long coins() {
        return CoinWallet.balanceOf(server, host.player().getUUID());
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    @Test
    void vaultCommandsAndTheLoginGrant() {
        // A newly joined player is granted 200 coins, which the next check reads back as Ann's
        // balance.
        assertTrue(run("join Ann").contains("msg.unlockchunk.start_grant[200]"));
        run("as Dev");
        assertTrue(run("/vault coins Ann").contains("cmd.unlockchunk.coins_other[Ann, 200]"));
        assertTrue(run("/vault price").contains("cmd.unlockchunk.price.free"));
        assertTrue(run("/vault set Dev 3000").contains("set.ok[Dev, 3000]"));
        assertFalse(run("/vault set Dev -1").contains("set.ok"));
        assertTrue(run("/vault coins").contains("cmd.unlockchunk.coins[3000]"));
    }

    @Test
    void buyingAChunkChargesRingPriceAndLocksOthersOut() {
        run("/vault set Dev 5000");
        run("goto 328 64 8");
        // Block x 328 and z 8 lie in chunk 20, 0, since each chunk spans 16 blocks.
        ChunkPos chunk = new ChunkPos(20, 0);
        int price = ChunkRegistry.priceFor(server, host.player().getUUID(), chunk);
        // The expected price is the base price plus 18 distance steps plus 50 for each chunk Dev
        // already owns.
        assertEquals(AdminConfig.basePrice() + 18 * AdminConfig.distanceStep()
                + 50 * ChunkRegistry.Store.get(server).unlockedCount(host.player().getUUID()), price);
        assertTrue(run("/vault unlock").contains("chunk.bought_broadcast[Dev, 20, 0, " + price + "]"));
        assertEquals(5000 - price, coins());
        assertTrue(run("/vault unlock").contains("chunk.already"));
        run("join Bob");
        run("goto 328 64 8");
        // As Bob, the same chunk is reported as owned by someone else, yet placing stone inside it
        // at 330 64 10 is still expected to succeed.
        assertTrue(run("/vault unlock").contains("owned_by_other"));
        assertTrue(run("place stone 330 64 10").contains("placed"));
    }

    @Test
    void lockedChunksRefuseBlocksAndTheWalletRefusesDebts() {
        // No test buys chunk 62, 62, which holds 1000 64 1000, so placing there must fail.
        assertTrue(run("place stone 1000 64 1000").contains("could not place"));
        run("goto 0 64 0");
        run("/vault set Dev 10");
        // Spending 11 from a balance of 10 returns false and leaves the balance at 10.
        assertFalse(CoinWallet.change(server, host.player(), -11, net.minecraft.network.chat.Component.empty()));
        assertEquals(10, coins());
    }

    @Test
    void coinsDepositAndTheAtmWithdraws() {
        run("/vault set Dev 100");
        run("place unlockchunk:atm 2 64 2");
        run("goto 2 64 3");
        // Dev stands one block from the ATM at 2 64 2, within its 8-block range. 40 coins leave
        // the balance, taking it from 100 to 60, and arrive as a coin item worth 40 in the main
        // hand.
        PacketDistributor.sendToServer(new AtmWithdrawPayload(new BlockPos(2, 64, 2), 40));
        assertEquals(60, coins());
        assertEquals(40, CoinItem.valueOf(host.player().getMainHandItem()));
        host.player().setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, CoinItem.create(40));
        // Using a coin item worth 40 pays it back, taking the balance from 60 to 100.
        run("use item");
        assertEquals(100, coins());
        // Asking for 500 with only 100 in the balance is refused and changes nothing.
        PacketDistributor.sendToServer(new AtmWithdrawPayload(new BlockPos(2, 64, 2), 500));
        assertEquals(100, coins());
    }

    @Test
    void theVaultSettlesIntoOneCoinAndBreaksIntoACard() {
        BlockPos pos = new BlockPos(4, 64, 4);
        run("place unlockchunk:coin_vault 4 64 4");
        run("goto 4 64 5");
        // Inserts one diamond into slot 0 through each of the six faces, so slot 0 ends up with 6
        // diamonds.
        for (Direction side : Direction.values()) {
            IItemHandler handler = Capabilities.ItemHandler.BLOCK.getCapability(host.player().level(), pos, null, null, side);
            assertTrue(handler.insertItem(0, new ItemStack(Items.DIAMOND), false).isEmpty(), side.toString());
        }
        IItemHandler handler = Capabilities.ItemHandler.BLOCK.getCapability(host.player().level(), pos, null, null, null);
        // The potion goes in through the null side, and a remainder of 1 means it was turned away.
        assertEquals(1, handler.insertItem(1, new ItemStack(Items.POTION), false).getCount());
        PacketDistributor.sendToServer(new SettleVaultPayload(pos));
        CoinVaultBlockEntity vault = (CoinVaultBlockEntity) host.player().level().getBlockEntity(pos);
        // Settling turns the 6 diamonds into one coin in slot 0 worth 6 times 25, which is 150.
        assertEquals(6 * 25, CoinItem.valueOf(vault.getItem(0)));
        run("break 4 64 4");
        // Breaking the vault drops its contents as a storage card, which the items listing then
        // shows.
        assertTrue(run("items").contains("unlockchunk:storage_card"));
    }

    @Test
    void theStorageCardPutsItsItemsBackIntoAVault() {
        run("place unlockchunk:coin_vault 5 64 6");
        ItemStack card = StorageCardItem.create(List.of(new StoredItemStack(new ItemStack(Items.DIAMOND), 500)));
        host.player().setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, card);
        run("use block 5 64 6");
        CoinVaultBlockEntity vault = (CoinVaultBlockEntity) host.player().level().getBlockEntity(new BlockPos(5, 64, 6));
        // All 500 diamonds land in slot 0 as one stack, far above the usual 64, and the card
        // leaves the hand.
        assertEquals(500, vault.getItem(0).getCount());
        assertTrue(host.player().getMainHandItem().isEmpty());
    }

    @Test
    void theDailyShopOffersSevenAndSells() {
        List<DailyShop.Entry> entries = DailyShop.entries(server);
        // The shop lists seven entries, exactly two of them deals, each priced from 1 to 1000.
        assertEquals(7, entries.size());
        assertEquals(2, entries.stream().filter(DailyShop.Entry::deal).count());
        entries.forEach(e -> assertTrue(e.price() >= 1 && e.price() <= 1000));
        run("/vault set Dev 2000");
        host.player().getInventory().clearContent();
        // Buys entry 0, so the balance drops by exactly its price and the item appears in the
        // inventory.
        PacketDistributor.sendToServer(new DailyShopBuyPayload(0, false));
        assertEquals(2000 - entries.get(0).price(), coins());
        assertTrue(host.player().getInventory().items.stream().anyMatch(s -> s.is(entries.get(0).item())));
    }

    @Test
    void theWheelTakesTheStakeAndSettlesAfterFiftyTicks() {
        host.player().setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(ModRegistries.FORTUNE_WHEEL.get()));
        run("use item");
        WheelMenu menu = (WheelMenu) host.player().containerMenu;
        menu.getSlot(0).set(new ItemStack(Items.DIAMOND));
        PacketDistributor.sendToServer(new WheelSpinPayload(WheelTable.GREEN));
        assertTrue(menu.isSpinning());
        run("tick 50");
        assertFalse(menu.isSpinning());
        ItemStack prize = menu.stake();
        // After 50 ticks the spin has ended, and the stake is either gone or comes back carrying a
        // multiplier of 6.
        assertTrue(prize.isEmpty() || WheelBoost.multiplierOf(prize) == 6, String.valueOf(prize));
    }

    @Test
    void tunersNeedCreativeOrOpAndSaveChunkPrices() {
        run("op 0");
        // At op level 0 the save is ignored, so the base price stays 200.
        PacketDistributor.sendToServer(new ChunkTuneSavePayload(1, 1, 1));
        assertEquals(200, AdminConfig.basePrice());
        run("op 2");
        PacketDistributor.sendToServer(new ChunkTuneSavePayload(300, 100, 50));
        assertEquals(300, AdminConfig.basePrice());
        // Sets the base price back to 200, so later tests on the shared server see it again.
        PacketDistributor.sendToServer(new ChunkTuneSavePayload(200, 100, 50));
        host.player().setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(ModRegistries.CREATIVE_PRICE_TUNER.get()));
        run("use item");
        ((PriceTunerMenu) host.player().containerMenu).getSlot(0).set(new ItemStack(Items.DIAMOND));
        // Action 0 with 77 sets the diamond's price to 77, and action 1 brings it back to 25.
        PacketDistributor.sendToServer(new PriceTuneActionPayload(0, 77));
        assertEquals(77, CoinPrices.priceOf(Items.DIAMOND));
        PacketDistributor.sendToServer(new PriceTuneActionPayload(1, 0));
        assertEquals(25, CoinPrices.priceOf(Items.DIAMOND));
    }

    @Test
    void theLandGuideOpensOnTheClient() {
        host.player().setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(ModRegistries.LAND_GUIDE.get()));
        run("use item");
        // The guide screen is open on the client, as shown by its map button key.
        assertTrue(run("screen").contains("guide.unlockchunk.map_button"));
        run("screen close");
    }

    @Test
    void theHudRollsToTheSyncedBalance() {
        run("/vault set Dev 1234");
        // One tick lets the new balance reach the client HUD, and the 80 frames give the displayed
        // number time to roll up to 1234.
        run("tick 1");
        for (int frame = 0; frame < 80; frame++) {
            run("hud");
        }
        assertTrue(run("hud").contains("1234"));
    }
}
