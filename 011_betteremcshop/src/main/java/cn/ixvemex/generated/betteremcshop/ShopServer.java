/*
 * Runs the server side of an EMC shop. It caches a sorted catalog of items with a positive EMC
 * value and keeps one session per player, and it streams the catalog to the client in chunks of
 * 32. Checkouts are charged against the player's EMC balance. Remap and global datapack events
 * only set the dirty flag. The next open, tick or action rebuilds the catalog, raises the
 * revision, ends every session with "prices_changed" and tells clients to invalidate. A checkout
 * is first tried on copies of the inventory slots, and the balance and real inventory change only
 * if every check passes.
 */
package cn.ixvemex.generated.betteremcshop;

import com.mojang.logging.LogUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import moze_intel.projecte.api.ItemInfo;
import moze_intel.projecte.api.capabilities.IKnowledgeProvider;
import moze_intel.projecte.api.capabilities.PECapabilities;
import moze_intel.projecte.api.event.EMCRemapEvent;
import moze_intel.projecte.api.proxy.IEMCProxy;
import moze_intel.projecte.emc.EMCMappingHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ShopServer {
    /**
     * Replaced whole on each rebuild. After sorting, each product's id equals its index, so cart
     * line ids index this list directly.
     */
    private static List<ShopNetwork.Product> catalog = List.of();
    /**
     * Holds at most one session per player UUID. It is emptied on start, on stop and by every
     * rebuild.
     */
    private static final Map<java.util.UUID, Session> sessions = new HashMap<>();
    private static volatile boolean dirty;
    /**
     * Raised by each rebuild. Clients echo it back, and a mismatch rejects catalog requests and
     * checkouts.
     */
    private static int revision;
    private static MinecraftServer server;
    private static ShopMarketData market;

    /**
     * The token binds client packets to this session and cursor is the next catalog index to
     * stream. lastRequest is the highest checkout request id seen. lastCheckout starts at -100
     * game ticks so the first checkout clears the 5-tick limit.
     */
    private static final class Session {
        final java.util.UUID token = java.util.UUID.randomUUID();
        final BlockPos pos;
        final ResourceKey<Level> dimension;
        int cursor;
        int lastRequest;
        long lastCheckout = -100L;
        boolean ready;
        boolean streaming;
        Session(ServerPlayer player, BlockPos pos) {
            // A null position means the shop was opened from the pocket item, which changes the
            // rule canAccess applies.
            this.pos = pos == null ? null : pos.immutable();
            dimension = player.level().dimension();
        }
    }

    public static void started(ServerStartedEvent event) {
        server = event.getServer();
        sessions.clear();
        // Must come before rebuild, which binds this market data to the new catalog.
        market = server.overworld().getDataStorage().computeIfAbsent(ShopMarketData.FACTORY, "better_emc_shop_market");
        rebuild();
    }

    public static void stopped(ServerStoppedEvent event) {
        sessions.clear();
        catalog = List.of();
        server = null;
        market = null;
        dirty = false;
    }

    public static void remapped(EMCRemapEvent event) { dirty = true; }

    public static void datapackSynced(OnDatapackSyncEvent event) {
        // Only a sync with no player, a sync to everyone, marks the catalog stale. Per-player
        // syncs leave it alone.
        if (event.getPlayer() == null) dirty = true;
    }

    public static void loggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        sessions.remove(event.getEntity().getUUID());
    }

    private static void rebuild() {
        dirty = false;
        // The linked set drops ItemInfo values found both in the registry and in the EMC mapping,
        // and keeps the order they were first seen.
        Set<ItemInfo> candidates = new LinkedHashSet<>();
        BuiltInRegistries.ITEM.forEach(item -> {
            ItemStack stack = item.getDefaultInstance();
            if (!stack.isEmpty()) candidates.add(ItemInfo.fromStack(stack));
        });
        // Mapped items can add component variants beyond each item's default instance.
        candidates.addAll(EMCMappingHandler.getMappedItems());

        List<ShopNetwork.Product> result = new ArrayList<>();
        for (ItemInfo info : candidates) {
            try {
                ItemStack stack = info.createStack();
                long price = IEMCProxy.INSTANCE.getValue(stack);
                // A product needs a non-empty stack, a positive EMC value and an item enabled in
                // this world's feature set.
                if (!stack.isEmpty() && price > 0L && stack.isItemEnabled(server.getWorldData().enabledFeatures())) {
                    result.add(new ShopNetwork.Product(0, stack.copyWithCount(1), price));
                }
            } catch (RuntimeException exception) {
                LogUtils.getLogger().warn("EMC shop skipped invalid item {}", info, exception);
            }
        }
        // Sorted by registry id string. List.sort is stable, so variants of the same item keep
        // their candidate order.
        result.sort(Comparator.comparing(product -> BuiltInRegistries.ITEM.getKey(product.stack().getItem()).toString()));
        // Renumbers products after sorting so each id matches its new index.
        for (int i = 0; i < result.size(); i++) {
            ShopNetwork.Product product = result.get(i);
            result.set(i, new ShopNetwork.Product(i, product.stack(), product.price()));
        }
        catalog = List.copyOf(result);
        revision++;
        market.bind(catalog, System.currentTimeMillis());
        LogUtils.getLogger().info("EMC shop cached {} products, revision {}", catalog.size(), revision);
        // Each session's player gets an unsolicited "prices_changed" reply (request -1) before all
        // sessions are dropped, so clients must reopen.
        for (var entry : sessions.entrySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player != null) reply(player, entry.getValue(), -1, false, "prices_changed", BigInteger.ZERO, 0);
        }
        sessions.clear();
        PacketDistributor.sendToAllPlayers(new ShopNetwork.Invalidate(revision), new CustomPacketPayload[0]);
        broadcastMarket(System.currentTimeMillis());
    }

    public static void open(ServerPlayer player, BlockPos pos) {
        if (!player.isAlive() || player.isSpectator()) return;
        if (dirty) rebuild();
        advanceMarket();
        Session old = sessions.get(player.getUUID());
        // A session that is still incomplete blocks reopening, so a catalog stream cannot be
        // restarted halfway.
        if (old != null && !old.ready) return;
        if (knowledge(player) == null) {
            player.displayClientMessage(Component.translatable("shop.better_emc_shop.no_account"), false);
            return;
        }
        Session session = new Session(player, pos);
        if (!canAccess(player, session)) return;
        sessions.put(player.getUUID(), session);
        // The balance is sent as a decimal string because EMC is a BigInteger.
        PacketDistributor.sendToPlayer(player, new ShopNetwork.Open(session.token, revision, catalog.size(), balance(player).toString()), new CustomPacketPayload[0]);
        sendMarket(player, System.currentTimeMillis());
    }

    public static void tick(ServerTickEvent.Post event) {
        if (server == null) return;
        if (dirty) rebuild();
        advanceMarket();
        for (var entry : sessions.entrySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            // Only sessions that have started streaming and are not yet complete are advanced.
            if (player == null || entry.getValue().ready || !entry.getValue().streaming) continue;
            // Sends up to four 32-product chunks per player per tick. A 300-product catalog sends
            // 0–32 on request, then 32–160, 160–288 and 288–300 on the first tick, and becomes
            // ready.
            for (int i = 0; i < 4 && !entry.getValue().ready; i++) sendChunk(player, entry.getValue());
        }
    }

    private static void advanceMarket() {
        long now = System.currentTimeMillis();
        if (market.advance(catalog, now)) broadcastMarket(now);
    }

    private static void sendMarket(ServerPlayer player, long now) {
        PacketDistributor.sendToPlayer(player, market.snapshot(revision, now, player.getUUID()), new CustomPacketPayload[0]);
    }

    private static void broadcastMarket(long now) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) sendMarket(player, now);
    }

    private static void sendChunk(ServerPlayer player, Session s) {
        // end is clamped to the catalog size. An empty catalog sends one empty chunk flagged both
        // first and last and marks the session ready.
        int end = Math.min(catalog.size(), s.cursor + 32);
        PacketDistributor.sendToPlayer(player, new ShopNetwork.Catalog(s.token, revision, s.cursor == 0, end == catalog.size(), catalog.size(), balance(player).toString(), catalog.subList(s.cursor, end)), new CustomPacketPayload[0]);
        s.cursor = end;
        s.ready = end == catalog.size();
    }

    private static IKnowledgeProvider knowledge(ServerPlayer player) {
        return player.getCapability(PECapabilities.KNOWLEDGE_CAPABILITY);
    }

    private static BigInteger balance(ServerPlayer player) {
        IKnowledgeProvider account = knowledge(player);
        return account == null ? BigInteger.ZERO : account.getEmc();
    }

    private static boolean canAccess(ServerPlayer player, Session s) {
        if (!player.isAlive() || player.isSpectator() || player.level().dimension() != s.dimension) return false;
        // Without a block position the shop was opened from the pocket item
        if (s.pos == null) return player.getInventory().contains(stack -> stack.is(GeneratedMod.POCKET.get()));
        // 64.0 is a squared distance, so the player must be within 8 blocks of the block's centre
        // and the shop block must still be there.
        return player.distanceToSqr(s.pos.getX() + 0.5, s.pos.getY() + 0.5, s.pos.getZ() + 0.5) <= 64.0
                && player.level().hasChunkAt(s.pos)
                && player.level().getBlockState(s.pos).is(GeneratedMod.SHOP.get());
    }

    /**
     * request -1 marks a reply the client did not ask for.
     */
    private static void reply(ServerPlayer player, Session s, int request, boolean success, String message, BigInteger spent, int count) {
        PacketDistributor.sendToPlayer(player, new ShopNetwork.Reply(s.token, request, success, message, balance(player).toString(), spent.toString(), count), new CustomPacketPayload[0]);
    }

    public static void handle(ServerPlayer player, ShopNetwork.Action action) {
        Session s = sessions.get(player.getUUID());
        // Packets from players without a session, or carrying a stale token, are ignored without a
        // reply.
        if (s == null || !s.token.equals(action.session())) return;
        // Kinds: 0 checkout, 1 market refresh, 2 close, 3 catalog request, 4 catalog acknowledged
        if (action.kind() == 2) { sessions.remove(player.getUUID()); return; }
        // Losing access also ends the session.
        if (!canAccess(player, s)) { reply(player, s, -1, false, "out_of_range", BigInteger.ZERO, 0); sessions.remove(player.getUUID()); return; }
        if (action.kind() == 4 || action.kind() == 3) {
            if (dirty || action.revision() != revision) {
                reply(player, s, -1, false, "prices_changed", BigInteger.ZERO, 0); sessions.remove(player.getUUID()); return;
            }
            // Only the first catalog message counts. After streaming starts or the session is
            // ready, later kind 3 or 4 messages do nothing.
            if (s.ready || s.streaming) return;
            if (action.kind() == 4) s.ready = true;
            else if (action.request() < 0 || action.request() > catalog.size()) return;
            else { s.cursor = action.request(); s.streaming = true; sendChunk(player, s); }
            return;
        }
        if (action.kind() == 1) {
            advanceMarket();
            sendMarket(player, System.currentTimeMillis());
            reply(player, s, 0, true, "", BigInteger.ZERO, 0);
            return;
        }
        // Checkout request ids must rise strictly. Replays and out-of-order ids are dropped
        // without a reply.
        if (action.kind() != 0 || action.request() <= s.lastRequest) return;
        s.lastRequest = action.request();
        advanceMarket();
        // Game time in ticks, so checkouts must be at least 5 ticks apart.
        long now = player.level().getGameTime();
        String failure = null;
        if (dirty || action.revision() != revision || !s.ready) {
            failure = "prices_changed";
        } else if (action.marketRound() != market.round()) {
            sendMarket(player, System.currentTimeMillis());
            failure = "market_changed";
        } else if (now - s.lastCheckout < 5L) {
            failure = "too_fast";
        }
        // Updated even when the checkout is rejected, so a rejected attempt also restarts the
        // 5-tick wait.
        s.lastCheckout = now;
        IKnowledgeProvider account = knowledge(player);
        if (account == null) failure = "no_account";
        // Later checks overwrite the failure, so "invalid_cart" outranks "no_account", which
        // outranks the earlier reasons.
        if (action.lines().isEmpty() || action.lines().size() > 128) failure = "invalid_cart";
        if (failure != null) { reply(player, s, action.request(), false, failure, BigInteger.ZERO, 0); return; }

        Set<Integer> ids = new HashSet<>();
        BigInteger total = BigInteger.ZERO;
        int count = 0;
        List<ItemStack> simulated = new ArrayList<>();
        // Insertion works on copies, so a failed cart leaves the real inventory untouched.
        for (ItemStack stack : player.getInventory().items) simulated.add(stack.copy());
        for (ShopNetwork.Line line : action.lines()) {
            // Rejects ids outside the catalog, invalid quantities and repeated ids. The set
            // catches a second line for the same product.
            if (line.id() < 0 || line.id() >= catalog.size() || !ShopQuantity.isValid(line.count()) || !ids.add(line.id())) {
                failure = "invalid_cart"; break;
            }
            ShopNetwork.Product product = catalog.get(line.id());
            long current = IEMCProxy.INSTANCE.getValue(product.stack());
            // Compares the live EMC value with the cached price. Any drift since the last rebuild
            // rejects the whole cart.
            if (current <= 0L || current != product.price()) { failure = "prices_changed"; break; }
            // Each line's cost comes from the base price, the market percent for the product and
            // the player's remaining allowance for it.
            BigInteger part = MarketPricing.quote(current, market.percent(product.id()), line.count(),
                    market.remaining(player.getUUID(), product.id())).total();
            total = total.add(part);
            count += line.count();
            if (!insert(simulated, product.stack(), line.count(), player.getInventory().getMaxStackSize())) { failure = "inventory_full"; break; }
        }
        if (failure == null && account.getEmc().compareTo(total) < 0) failure = "not_enough";
        if (failure != null) { reply(player, s, action.request(), false, failure, BigInteger.ZERO, 0); return; }

        // The balance is debited before the simulated slots replace the real ones. Both happen
        // only after every check has passed.
        account.setEmc(account.getEmc().subtract(total));
        for (int i = 0; i < simulated.size(); i++) player.getInventory().items.set(i, simulated.get(i));
        market.purchased(player.getUUID(), action.lines());
        player.getInventory().setChanged();
        player.inventoryMenu.broadcastChanges();
        player.containerMenu.broadcastChanges();
        account.syncEmc(player);
        sendMarket(player, System.currentTimeMillis());
        reply(player, s, action.request(), true, "purchased", total, count);
    }

    /**
     * Tops up matching partial stacks first, then fills empty slots. Per-slot capacity is the
     * smaller of the item's stack size and inventoryLimit. For 100 items of a 64-stack item with
     * one slot at 60 and two empty slots, it moves 4, then 64, then 32, and returns true. It
     * returns false when items are left over, and the slots may already be partly changed by then.
     */
    static boolean insert(List<ItemStack> slots, ItemStack template, int count, int inventoryLimit) {
        for (ItemStack slot : slots) {
            if (slot.isEmpty() || !ItemStack.isSameItemSameComponents(slot, template)) continue;
            // Math.max(0, …) keeps a slot already above its limit from giving a negative move.
            int moved = Math.min(count, Math.max(0, Math.min(slot.getMaxStackSize(), inventoryLimit) - slot.getCount()));
            slot.grow(moved);
            count -= moved;
            if (count == 0) return true;
        }
        for (int i = 0; i < slots.size(); i++) {
            if (!slots.get(i).isEmpty()) continue;
            int moved = Math.min(count, Math.min(template.getMaxStackSize(), inventoryLimit));
            slots.set(i, template.copyWithCount(moved));
            count -= moved;
            if (count == 0) return true;
        }
        return false;
    }
}
