/*
 * End-to-end tests of the shop in one host running both client and server. At startup the Reply,
 * Catalog and Open receivers of ShopNetwork are wrapped so that each packet is recorded in a
 * static list and then passed on to the receiver it replaced. Before each test the screen is
 * closed, the balance is set to 100000, the inventory is emptied and the client catalog is
 * dropped, so every test starts from a first opening. The helpers pocket, checkout and click turn
 * the host's text commands and raw packets into single calls the tests can assert on.
 */
package cn.ixvemex.generated.betteremcshop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.betteremcshop.client.SearchIndex;
import cn.ixvemex.generated.betteremcshop.client.ShopScreen;
import host.Host;
import java.math.BigInteger;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import moze_intel.projecte.api.ItemInfo;
import moze_intel.projecte.api.capabilities.PECapabilities;
import moze_intel.projecte.api.proxy.IEMCProxy;
import moze_intel.projecte.emc.EMCMappingHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Output;

/** The shop as a player uses it, client and server in one host: iron (256 EMC) and diamond (8192) for sale. */
class BetterEmcShopTest {
    /**
     * Started once for the whole class and shared by every test, so each test must leave the world
     * as reset() can restore it.
     */
    static Host host;
    /**
     * Kept in arrival order; checkout and several asserts read only the last entry as the answer
     * to the latest request.
     */
    static final List<ShopNetwork.Reply> replies = new ArrayList<>();
    static final List<ShopNetwork.Catalog> chunks = new ArrayList<>();
    /**
     * The last Open packet seen by the client, or null when no opening reached it since reset().
     */
    static ShopNetwork.Open opened;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
        // The previous receiver is kept and called after recording, so the screen still gets its
        // replies; replacing it outright would leave the client deaf.
        var reply = ShopNetwork.replyReceiver;
        ShopNetwork.replyReceiver = p -> { replies.add(p); reply.accept(p); };
        var catalog = ShopNetwork.catalogReceiver;
        ShopNetwork.catalogReceiver = p -> { chunks.add(p); catalog.accept(p); };
        var open = ShopNetwork.openReceiver;
        ShopNetwork.openReceiver = p -> { opened = p; open.accept(p); };
        // With only these two prices set, a fresh catalog holds two products, which is why later
        // asserts expect total() == 2 and can swap products with 1 - cheap.
        host.run("/projecte setemc 256 minecraft:iron_ingot");
        host.run("/projecte setemc 8192 minecraft:diamond");
    }

    @BeforeEach
    void reset() {
        // Closing first ends any session a failed test left open, so the next opening starts a new
        // session.
        host.run("screen close");
        host.run("/projecte emc set Dev 100000");
        host.player().getInventory().clearContent();
        // the client forgets its catalog, so that each opening downloads it
        ShopNetwork.invalidateReceiver.accept(new ShopNetwork.Invalidate(-1));
        // Cleared after the invalidate call so that nothing it triggered counts toward this test's
        // packets.
        opened = null;
        chunks.clear();
        replies.clear();
    }

    /**
     * Each call gives a new pocket item and uses it, then returns whatever Open arrived, which is
     * null if the server refused.
     */
    static ShopNetwork.Open pocket() {
        host.run("give better_emc_shop:pocket_shop");
        host.run("use item");
        return opened;
    }

    static ShopMarketData market() {
        // Uses the same factory and key as the shop's storage, so computeIfAbsent returns the
        // server's live object and the quota and round asserts see its changes.
        return host.server().overworld().getDataStorage().computeIfAbsent(ShopMarketData.FACTORY, "better_emc_shop_market");
    }

    static String checkout(int revision, int request, long round, ShopNetwork.Line... lines) {
        replies.clear();
        // Replies are cleared first, so the returned message belongs to this request alone; null
        // means the server answered nothing.
        PacketDistributor.sendToServer(new ShopNetwork.Action(opened.session(), revision, round, request, 0, List.of(lines)));
        return replies.isEmpty() ? null : replies.get(replies.size() - 1).message();
    }

    /** Clicks the screen at a point of the shop's 760-wide layout (scaled to 0.5513 and centred at 427x240). */
    static List<String> click(double x, double y, String button) {
        // Maps layout points to screen points: (0, 0) becomes (4, 4.2237) and x = 760 becomes 4 +
        // 419.0 = 423.0. The button text is appended as given, so callers pass "" or a leading
        // space as in " shift".
        return host.run("click " + (4 + x * 0.551316) + " " + (4.2237 + y * 0.551316) + button);
    }

    @Test
    void theBlockAndThePocketItemOpenTheShop() {
        assertTrue(host.run("tab functional_blocks").get(0).contains("better_emc_shop:emc_shop"));
        assertTrue(host.run("tab tools_and_utilities").get(0).contains("better_emc_shop:pocket_shop"));
        // The shop block's default state must emit light level 7 and the pocket item must not
        // stack.
        assertEquals(7, GeneratedMod.SHOP.get().defaultBlockState().getLightEmission());
        assertEquals(1, new ItemStack(GeneratedMod.POCKET.get()).getMaxStackSize());
        host.run("place better_emc_shop:emc_shop 2 0 0");
        host.run("use block 2 0 0");
        assertInstanceOf(ShopScreen.class, Minecraft.getInstance().screen);
        // Two products are iron and diamond; the balance comes back as the string set in reset().
        assertEquals(2, opened.total());
        assertEquals("100000", opened.balance());
        host.run("screen close");
        pocket();
        assertInstanceOf(ShopScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void openingNeedsReachTheItemAndALivingNonSpectator() {
        host.run("place better_emc_shop:emc_shop 2 0 0");
        host.run("goto 20 0 0");
        host.run("use block 2 0 0");
        host.run("goto 0 0 0");
        host.run("/gamemode spectator");
        host.run("use block 2 0 0");
        host.run("/gamemode survival");
        ShopServer.open(host.player(), null);
        assertNull(opened);
        host.run("use block 2 0 0");
        assertInstanceOf(ShopScreen.class, Minecraft.getInstance().screen);
        // walking away ends the session at the screen's next action
        host.run("goto 20 0 0");
        // Forty ticks give the open screen time to send an action, which the server answers out of
        // range.
        host.run("hold none 40");
        assertEquals("out_of_range", replies.get(replies.size() - 1).message());
        host.run("goto 0 0 0");
    }

    @Test
    void theCatalogStreamsInChunksAndIsRebuiltAfterARemapOrAReload() {
        List<ItemInfo> added = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            host.run("register item test:item" + i);
        }
        BuiltInRegistries.ITEM.forEach(item -> {
            ItemStack stack = new ItemStack(item);
            if (!stack.isEmpty() && IEMCProxy.INSTANCE.getValue(stack) == 0) {
                added.add(ItemInfo.fromStack(stack));
                EMCMappingHandler.setEmcValue(added.get(added.size() - 1), 1);
            }
        });
        int total = pocket().total();
        assertTrue(total > 160, "products " + total);
        // Only one chunk comes with the opening; after one tick there are 5, so four more arrive
        // per tick.
        assertEquals(1, chunks.size());
        host.run("tick");
        assertEquals(5, chunks.size());
        host.run("tick 3");
        assertEquals(total, chunks.stream().mapToInt(c -> c.products().size()).sum());
        // No chunk may exceed 32 products, so a catalog of 161 needs at least six chunks, and the
        // last one carries the end flag.
        assertTrue(chunks.stream().allMatch(c -> c.products().size() <= 32));
        assertTrue(chunks.get(chunks.size() - 1).last());
        // a reload rebuilds it: the open session is told and ends
        host.run("/reload");
        host.run("tick");
        assertEquals("prices_changed", replies.get(replies.size() - 1).message());
        // The extra values go back to 0, so later openings see the two-product catalog again under
        // a higher revision.
        added.forEach(info -> EMCMappingHandler.setEmcValue(info, 0));
        int revision = opened.revision();
        host.run("screen close");
        assertEquals(2, pocket().total());
        assertTrue(opened.revision() > revision);
    }

    @Test
    void theMarketDrawsAlternatingChangesAndARoundSurvivesARestart() {
        pocket();
        ShopMarketData market = market();
        long now = System.currentTimeMillis();
        var snapshot = market.snapshot(opened.revision(), now, host.player().getUUID());
        assertEquals(2, snapshot.adjustments().size());
        for (int i = 0; i < 2; i++) {
            var change = snapshot.adjustments().get(i);
            assertEquals(i % 2 == 0, change.percent() < 0);
            assertTrue(change.percent() < 0 ? change.discountLimit() >= 20 && change.discountLimit() <= 150 : change.discountLimit() == 0);
        }
        assertTrue(snapshot.remainingMillis() <= MarketPricing.ROUND_MILLIS);
        List<ShopNetwork.Product> catalog = chunks.get(0).products();
        // A save and load through a CompoundTag, then bind, must restore the same round and the
        // same adjustments.
        ShopMarketData loaded = ShopMarketData.load(market.save(new CompoundTag(), null), null);
        loaded.bind(catalog, now);
        assertEquals(market.round(), loaded.round());
        assertEquals(snapshot.adjustments(), loaded.snapshot(0, now, host.player().getUUID()).adjustments());
        // past the deadline a new round starts, an hour on the grid
        assertTrue(loaded.advance(catalog, now + MarketPricing.ROUND_MILLIS));
        assertEquals(market.round() + 1, loaded.round());
        assertEquals(snapshot.remainingMillis(), loaded.snapshot(0, now + MarketPricing.ROUND_MILLIS, null).remainingMillis());
        // unit prices round half up, at least 1
        assertEquals(BigInteger.valueOf(5980), MarketPricing.price(8192, -27));
        assertEquals(BigInteger.valueOf(507), MarketPricing.price(256, 98));
        assertEquals(BigInteger.ONE, MarketPricing.price(3, -99));
    }

    @Test
    void checkoutRefusesInTheCodesOrderThenBuysWithTheQuota() {
        pocket();
        UUID me = host.player().getUUID();
        ShopMarketData market = market();
        long round = market.round();
        int revision = opened.revision();
        // The product at adjustment index 0 is the discounted one, since even entries are
        // discounts.
        int cheap = market.snapshot(revision, 0, me).adjustments().get(0).id();
        int limit = market.remaining(me, cheap);
        long original = chunks.get(0).products().get(cheap).price();
        assertEquals("prices_changed", checkout(revision + 1, 1, round, new ShopNetwork.Line(cheap, 1)));
        assertEquals("market_changed", checkout(revision, 2, round + 1, new ShopNetwork.Line(cheap, 1)));
        assertEquals("too_fast", checkout(revision, 3, round, new ShopNetwork.Line(cheap, 1)));
        host.run("tick 5");
        assertEquals("invalid_cart", checkout(revision, 4, round, new ShopNetwork.Line(cheap, 1), new ShopNetwork.Line(cheap, 2)));
        host.run("tick 5");
        // Here 1 - cheap picks the other of the two products, and a million of it cannot fit in
        // the inventory.
        assertEquals("inventory_full", checkout(revision, 5, round, new ShopNetwork.Line(1 - cheap, 1_000_000)));
        host.run("tick 5");
        host.run("/projecte emc set Dev 0");
        assertEquals("not_enough", checkout(revision, 6, round, new ShopNetwork.Line(cheap, 1)));
        host.run("tick 5");
        // the quota's units at the discount, one more at the original price
        host.run("/projecte emc set Dev 10000000");
        assertEquals("purchased", checkout(revision, 7, round, new ShopNetwork.Line(cheap, limit + 1)));
        // Expected cost is limit units at the discounted price plus one unit at the original
        // price.
        BigInteger spent = MarketPricing.price(original, market.percent(cheap)).multiply(BigInteger.valueOf(limit)).add(BigInteger.valueOf(original));
        assertEquals(spent.toString(), replies.get(replies.size() - 1).spent());
        assertEquals(limit + 1, replies.get(replies.size() - 1).count());
        assertEquals(BigInteger.valueOf(10000000).subtract(spent), host.player().getCapability(PECapabilities.KNOWLEDGE_CAPABILITY).getEmc());
        assertEquals(limit + 1, host.player().getInventory().items.stream()
            .filter(stack -> stack.is(chunks.get(0).products().get(cheap).stack().getItem())).mapToInt(ItemStack::getCount).sum());
        assertEquals(0, market.remaining(me, cheap));
        // a request number that does not rise is dropped
        host.run("tick 5");
        // Request number 7 was already used, so the server drops the request and sends no reply.
        assertNull(checkout(revision, 7, round, new ShopNetwork.Line(cheap, 1)));
    }

    @Test
    void theClientKeepsItsCatalogAndShowsStrayRepliesInChat() {
        pocket();
        host.run("screen close");
        chunks.clear();
        pocket();
        assertTrue(chunks.isEmpty());
        ShopNetwork.invalidateReceiver.accept(new ShopNetwork.Invalidate(-1));
        host.run("screen close");
        pocket();
        assertEquals(1, chunks.size());
        host.run("screen close");
        List<String> chat = new ArrayList<>();
        var sink = Output.sink;
        // The sink is swapped only around the stray reply and restored at once, so other tests'
        // output is untouched.
        Output.sink = chat::add;
        ShopNetwork.replyReceiver.accept(new ShopNetwork.Reply(UUID.randomUUID(), 1, true, "purchased", "0", "42", 3));
        Output.sink = sink;
        // Shows a reply arriving with no shop screen open going to chat, with the count and then
        // the spent amount as message arguments.
        assertEquals(List.of("[Dev client] shop.better_emc_shop.purchased[3, 42]"), chat);
    }

    @Test
    void theScreenSearchesFillsTheCartAndClosesTheSession() {
        pocket();
        host.run("hold none 2");
        click(285, 57, "");
        assertTrue(host.run("type dmd").contains("[screen] shop.better_emc_shop.product_count[1]"));
        // A plain click adds 1 and a shift-click adds 64, so the cart should hold 65.
        click(160, 96, "");
        List<String> shown = click(160, 96, " shift");
        // the cart holds 65, in one line or, when the market discounts it, the quota's line and the rest
        assertEquals(65, shown.stream().filter(line -> line.matches("\\[screen\\] ×\\d+  .*"))
            .mapToInt(line -> Integer.parseInt(line.substring(10, line.indexOf("  ")))).sum(), shown.toString());
        assertTrue(click(160, 96, " right").toString().contains("removed"));
        // pinyin and its initials match as subsequences
        String[] fields = SearchIndex.build("钻石块", "minecraft:diamond_block", "Minecraft");
        // Matching is by subsequence: initials "zsk" and full pinyin "zuanshi" match, while "ksz"
        // fails because its order is reversed.
        assertTrue(SearchIndex.matches(fields, "zsk") && SearchIndex.matches(fields, "zuanshi") && SearchIndex.matches(fields, "dmd blk"));
        assertFalse(SearchIndex.matches(fields, "ksz"));
        // closing sends the close action: the session is gone
        host.run("screen close");
        replies.clear();
        // Sent after close on the old session; an empty reply list shows that the session no
        // longer exists.
        PacketDistributor.sendToServer(new ShopNetwork.Action(opened.session(), opened.revision(), 0, 0, 1, List.of()));
        assertTrue(replies.isEmpty());
    }
}
