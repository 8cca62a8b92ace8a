/*
 * Applies one trade request to a player's server-side wallet and inventory, then resynchronizes
 * the client. handle switches on the action code, rejects stock targets outside 0–9 or shop
 * targets outside 0–14, clamps amounts, and edits the WalletData attachment in place. sell,
 * takeItems, giveCount and grantUnits do the share and item bookkeeping. After the switch the
 * wallet is written back only if something changed, the badge advancement is checked, and a full
 * MarketSnapshotPayload is sent for every request, including rejected and unknown ones.
 */
package cn.ixvemex.generated.emeraldfinance.net;

import cn.ixvemex.generated.emeraldfinance.market.MarketData;
import cn.ixvemex.generated.emeraldfinance.market.ModAdvancements;
import cn.ixvemex.generated.emeraldfinance.market.ModAttachments;
import cn.ixvemex.generated.emeraldfinance.market.ModItems;
import cn.ixvemex.generated.emeraldfinance.market.ShopCatalog;
import cn.ixvemex.generated.emeraldfinance.market.StockDefs;
import cn.ixvemex.generated.emeraldfinance.market.WalletData;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server side of the trade channel. The packet only names an action; price, amount, balance, and
 * inventory are revalidated from server-owned state on every request. Client-supplied money never
 * crosses this boundary.
 */
public final class TradeHandler {
    /**
     * Upper bounds used by clampPos: shares per buy or sell, units per instant shop buy, and units
     * per cart slot, which is also the per-request cart delta limit.
     */
    private static final int MAX_TRADE_AMOUNT = 999_999_999;
    private static final int MAX_SHOP_BUY = 999_999;
    private static final int MAX_CART_QTY = 9_999;

    public static void handle(ServerPlayer player, TradePayload payload) {
        int amount = payload.amount();
        int target = payload.target();
        Inventory inventory = player.getInventory();
        WalletData wallet = player.getData(ModAttachments.WALLET);
        // Each branch sets this only when it actually mutated the wallet; it decides whether the
        // attachment is written back.
        boolean changed = false;

        switch (payload.action()) {
            case TradePayload.BUY -> {
                // A zero or negative amount becomes 1 rather than rejecting the request; the
                // target check only runs after the clamp.
                amount = clampPos(amount, MAX_TRADE_AMOUNT);
                if (target < 0 || target >= 10)
                    break;
                long unit = MarketData.get(player.serverLevel()).price(target);
                // Computed in long, because a unit price times up to 999,999,999 shares can exceed
                // the int range.
                long cost = unit * amount;
                // Nothing changes unless the whole cost is affordable; holdings and cost basis
                // grow together so sell() can later split the basis proportionally.
                if (wallet.canAfford(cost)) {
                    wallet.spend(cost);
                    wallet.holdings[target] += amount;
                    // Only the purchase cost enters the cost basis.
                    wallet.costBasis[target] += cost;
                    changed = true;
                    ModAdvancements.grant(player, ModAdvancements.FIRST_TRADE);
                    player.displayClientMessage(
                            Component.translatable("msg.emerald_finance.bought", StockDefs.name(target), fmt(amount),
                                    fmt(cost)),
                            true);
                } else {
                    toast(player, "msg.emerald_finance.nocoins");
                }
            }
            case TradePayload.SELL_ALL -> {
                // Sells the whole current holding; an empty holding or a bad target does nothing
                // and shows no message.
                if (target >= 0 && target < 10 && wallet.holdings[target] > 0)
                    changed = sell(player, wallet, target, wallet.holdings[target]);
            }
            case TradePayload.SELL -> {
                amount = clampPos(amount, MAX_TRADE_AMOUNT);
                if (target < 0 || target >= 10)
                    break;
                // The clamped amount must not exceed the holding; e.g. holding 5 against a request
                // for 8 is refused outright rather than selling 5.
                if (wallet.holdings[target] < amount) {
                    toast(player, "msg.emerald_finance.nostock");
                    break;
                }
                changed = sell(player, wallet, target, amount);
            }
            case TradePayload.EMERALD_TO_COINS -> {
                // Requested emeralds are clamped to 1..57,600 and then limited to the whole
                // emeralds that fit in the redeem room, so taken times the rate never exceeds
                // room.
                int requested = clampPos(amount, 64 * 36 * 25);
                long room = wallet.redeemRoom();
                int maxByRoom = (int) Math.min(requested, room / WalletData.COIN_PER_EMERALD);
                int taken = takeItems(inventory, Items.EMERALD, maxByRoom);
                if (taken > 0) {
                    long credited = wallet.addRedeem((long) taken * WalletData.COIN_PER_EMERALD);
                    changed = true;
                    player.displayClientMessage(
                            Component.translatable("msg.emerald_finance.exchanged1", fmt(taken), fmt(credited)), true);
                } else if (room < WalletData.COIN_PER_EMERALD) {
                    toast(player, "msg.emerald_finance.redeem_cap", fmt(WalletData.REDEEM_CAP));
                } else {
                    toast(player, "msg.emerald_finance.noemerald");
                }
            }
            case TradePayload.EMERALD_ALL_TO_COINS -> {
                long room = wallet.redeemRoom();
                // Same as the single exchange but with no request limit; room divided by the rate
                // is capped at Integer.MAX_VALUE so the int cast cannot wrap.
                int maxByRoom = (int) Math.min(Integer.MAX_VALUE, room / WalletData.COIN_PER_EMERALD);
                int count = takeItems(inventory, Items.EMERALD, maxByRoom);
                if (count > 0) {
                    long credited = wallet.addRedeem((long) count * WalletData.COIN_PER_EMERALD);
                    changed = true;
                    player.displayClientMessage(
                            Component.translatable("msg.emerald_finance.all_exchanged1", fmt(count), fmt(credited)),
                            true);
                } else if (room < WalletData.COIN_PER_EMERALD) {
                    toast(player, "msg.emerald_finance.redeem_cap", fmt(WalletData.REDEEM_CAP));
                } else {
                    toast(player, "msg.emerald_finance.noemerald");
                }
            }
            case TradePayload.COINS_TO_EMERALD -> {
                // The amount is clamped to 1..57,600 emeralds and the cost is computed in long
                // before the affordability check.
                int want = clampPos(amount, 64 * 36 * 25);
                long cost = (long) want * WalletData.COIN_PER_EMERALD;
                if (wallet.canAfford(cost)) {
                    wallet.spend(cost);
                    changed = true;
                    // Coins are spent before the items are handed out; items that do not fit in
                    // the inventory are dropped at the player by give.
                    giveCount(player, new ItemStack(Items.EMERALD), want);
                    player.displayClientMessage(
                            Component.translatable("msg.emerald_finance.exchanged2", fmt(cost), fmt(want)), true);
                } else {
                    toast(player, "msg.emerald_finance.nocoins");
                }
            }
            case TradePayload.COINS_ALL_TO_EMERALD -> {
                // The largest whole number of emeralds the wallet total covers, capped at 57,600
                // so the later int cast is exact; e.g. a total worth 3.7 emeralds yields 3, and
                // the fraction stays in the wallet.
                long maxEmeralds = Math.min(wallet.total() / WalletData.COIN_PER_EMERALD, 64L * 36 * 25);
                if (maxEmeralds > 0) {
                    long cost = maxEmeralds * WalletData.COIN_PER_EMERALD;
                    wallet.spend(cost);
                    changed = true;
                    giveCount(player, new ItemStack(Items.EMERALD), (int) maxEmeralds);
                    player.displayClientMessage(
                            Component.translatable("msg.emerald_finance.all_exchanged2", fmt(cost), fmt(maxEmeralds)),
                            true);
                } else {
                    toast(player, "msg.emerald_finance.nocoins");
                }
            }
            case TradePayload.SHOP_BUY_NOW -> {
                // Instant buy: units are clamped to 1..999,999 and charged at the catalog price
                // before anything is granted.
                amount = clampPos(amount, MAX_SHOP_BUY);
                if (target < 0 || target >= 15)
                    break;
                ShopCatalog.Entry item = ShopCatalog.ITEMS[target];
                long cost = item.price() * amount;
                if (wallet.canAfford(cost)) {
                    wallet.spend(cost);
                    changed = true;
                    grantUnits(player, target, amount);
                    player.displayClientMessage(Component.translatable("msg.emerald_finance.shopbought",
                            item.name(), fmt(amount), fmt(cost)), true);
                } else {
                    toast(player, "msg.emerald_finance.nocoins");
                }
            }
            case TradePayload.CART_ADD -> {
                // The cart lives in the server-side wallet; the client only sends deltas, clamped here.
                if (target < 0 || target >= 15)
                    break;
                // Unlike the other actions, the amount is not forced to 1: it is clamped to
                // ±9,999, zero is a no-op, and the sign decides between adding and removing.
                int delta = Math.max(-MAX_CART_QTY, Math.min(MAX_CART_QTY, amount));
                if (delta == 0)
                    break;
                int current = wallet.cart[target];
                // The new quantity stays within 0..9,999. For example, 9,000 plus 2,000 becomes
                // 9,999, reports 999 added and triggers the cap message. 5 minus 10 becomes 0 and
                // reports 5 removed.
                int next = Math.max(0, Math.min(MAX_CART_QTY, current + delta));
                if (next != current) {
                    wallet.cart[target] = next;
                    changed = true;
                    ShopCatalog.Entry item = ShopCatalog.ITEMS[target];
                    if (next > current)
                        player.displayClientMessage(
                                Component.translatable("msg.emerald_finance.cart_added", item.name(),
                                        fmt(next - current), fmt(next)),
                                true);
                    else
                        player.displayClientMessage(
                                Component.translatable("msg.emerald_finance.cart_removed", item.name(),
                                        fmt(current - next)),
                                true);
                    // Uses the unclamped sum, so the cap message appears whenever the request
                    // would have overshot the limit.
                    if (current + delta > MAX_CART_QTY)
                        toast(player, "msg.emerald_finance.cart_cap");
                }
            }
            case TradePayload.CART_REMOVE -> {
                // Drops the whole quantity of one entry; an already empty slot or a bad target
                // sends no message.
                if (target >= 0 && target < 15 && wallet.cart[target] > 0) {
                    int removed = wallet.cart[target];
                    wallet.cart[target] = 0;
                    changed = true;
                    player.displayClientMessage(
                            Component.translatable("msg.emerald_finance.cart_removed",
                                    ShopCatalog.ITEMS[target].name(), fmt(removed)),
                            true);
                }
            }
            case TradePayload.CART_CLEAR -> {
                boolean had = false;
                for (int i = 0; i < 15; i++) {
                    had |= wallet.cart[i] != 0;
                    wallet.cart[i] = 0;
                }
                // Reports a change only when at least one slot was non-zero, so clearing an empty
                // cart skips the write-back.
                changed = had;
            }
            case TradePayload.CART_CHECKOUT -> {
                // The full total is summed before any payment, so checkout is all or nothing:
                // either every slot is paid for and granted, or the cart is left untouched.
                long total = 0;
                boolean any = false;
                for (int i = 0; i < 15; i++) {
                    if (wallet.cart[i] > 0) {
                        any = true;
                        total += wallet.cart[i] * ShopCatalog.ITEMS[i].price();
                    }
                }
                if (!any) {
                    toast(player, "msg.emerald_finance.cart_empty");
                } else if (wallet.coins >= total) {
                    wallet.coins -= total;
                    changed = true;
                    int tomes = 0;
                    for (int i = 0; i < 15; i++) {
                        if (wallet.cart[i] > 0) {
                            grantUnits(player, i, wallet.cart[i]);
                            tomes += wallet.cart[i];
                            // Each slot is zeroed as it is granted; tomes counts the total units
                            // for the message.
                            wallet.cart[i] = 0;
                        }
                    }
                    player.displayClientMessage(
                            Component.translatable("msg.emerald_finance.cart_checked_out", fmt(tomes), fmt(total)),
                            true);
                } else {
                    toast(player, "msg.emerald_finance.nocoins");
                }
            }
            default -> {
            }
        }

        // The wallet was edited in place; setData is called only when some branch mutated it.
        if (changed)
            player.setData(ModAttachments.WALLET, wallet);

        // Holding the king badge after any request grants the advancement.
        if (inventory.contains(s -> s.is(ModItems.KING_BADGE.get())))
            ModAdvancements.grant(player, ModAdvancements.STOCK_GOD);

        // Each action sends a full fresh snapshot rather than a delta.
        PacketDistributor.sendToPlayer(player,
                MarketSnapshotPayload.of(MarketData.get(player.serverLevel()), player));
    }

    /**
     * Clamps to 1..max, so zero, negative and oversized amounts all act as a valid count; e.g.
     * clampPos(-5, 10) is 1 and clampPos(50, 10) is 10.
     */
    private static int clampPos(int v, int max) {
        return Math.max(1, Math.min(max, v));
    }

    /**
     * Sells shares at the current price and releases the matching share of the cost basis.
     */
    private static boolean sell(ServerPlayer player, WalletData wallet, int stock, int shares) {
        // Proceeds use the current server price, computed in long so price times shares cannot
        // overflow int.
        long proceeds = (long) MarketData.get(player.serverLevel()).price(stock) * shares;
        int held = wallet.holdings[stock];
        // A full sale clears the whole basis; a partial sale keeps the rounded-down remainder.
        long costShare = (held == shares) ? wallet.costBasis[stock] : wallet.costBasis[stock] * shares / held;
        // Example: a basis of 1,001 on 10 shares, selling 3, releases a share of 300 and leaves a
        // basis of 700, each floored separately.
        wallet.costBasis[stock] = (held == shares) ? 0 : wallet.costBasis[stock] * (held - shares) / held;
        wallet.holdings[stock] -= shares;
        wallet.coins += proceeds;

        // Realized profit or loss of this sale.
        long pnl = proceeds - costShare;
        // Zero profit grants nothing; a loss grants ROOFTOP only when its size reaches
        // ROOFTOP_LOSS.
        if (pnl > 0) {
            ModAdvancements.grant(player, ModAdvancements.FIRST_PROFIT);
        } else if (pnl < 0 && -pnl >= ModAdvancements.ROOFTOP_LOSS) {
            ModAdvancements.grant(player, ModAdvancements.ROOFTOP);
        }

        player.displayClientMessage(
                Component.translatable("msg.emerald_finance.sold", StockDefs.name(stock), fmt(shares), fmt(proceeds)),
                true);
        return true;
    }

    /**
     * Gives shop items. Stackable items without a custom display name are handed out in full
     * stacks; anything else is created fresh through {@link ShopCatalog#grant}, one call per unit.
     */
    private static void grantUnits(ServerPlayer player, int index, int units) {
        // One stack is built up front to read its max stack size. For stackable entries without a
        // display name it is the template, e.g. 130 units at a max of 64 go out as 64, 64 and 2.
        ShopCatalog.Entry entry = ShopCatalog.ITEMS[index];
        ItemStack tomeStack = ShopCatalog.grant(index, player.registryAccess());
        int max = tomeStack.getMaxStackSize();
        if (max > 1 && entry.displayName() == null) {
            for (int left = units; left > 0; ) {
                int s = Math.min(max, left);
                give(player, tomeStack.copyWithCount(s));
                left -= s;
            }
        } else {
            // Otherwise every unit gets its own freshly granted stack, so entries with a display
            // name or a max size of 1 make one grant call per unit.
            for (int i = 0; i < units; i++)
                give(player, ShopCatalog.grant(index, player.registryAccess()));
        }
    }

    private static void toast(ServerPlayer player, String key, Object... args) {
        player.displayClientMessage(Component.translatable(key, args), true);
    }

    /**
     * Groups digits with commas regardless of the server locale; e.g. 1234567 becomes 1,234,567.
     */
    private static String fmt(long value) {
        return String.format(Locale.ROOT, "%,d", value);
    }

    private static void give(ServerPlayer player, ItemStack stack) {
        // When the inventory add reports failure, the stack is dropped at the player's position.
        if (!player.getInventory().add(stack))
            player.drop(stack, false);
    }

    /**
     * Give {@code count} of an item, split into stacks no larger than its max stack size.
     */
    private static void giveCount(ServerPlayer player, ItemStack prototype, int count) {
        // The floor of 1 keeps the loop advancing even if the stack size were reported as 0; e.g.
        // 150 emeralds at a max of 64 go out as 64, 64 and 22.
        int max = Math.max(1, prototype.getMaxStackSize());
        for (int left = count; left > 0; ) {
            int step = Math.min(max, left);
            give(player, prototype.copyWithCount(step));
            left -= step;
        }
    }

    /**
     * Count-limited inventory scrape, returning the number removed.
     */
    private static int takeItems(Inventory inventory, Item item, int limit) {
        int remaining = limit;
        // Scans slots in index order and stops as soon as the limit is met; a limit of 0 or less
        // removes nothing and returns 0.
        for (int i = 0; i < inventory.getContainerSize() && remaining > 0; i++) {
            ItemStack slot = inventory.getItem(i);
            if (slot.is(item)) {
                int take = Math.min(slot.getCount(), remaining);
                slot.shrink(take);
                if (slot.isEmpty())
                    inventory.setItem(i, ItemStack.EMPTY);
                remaining -= take;
            }
        }
        // The number actually removed, which falls below the limit when the inventory held fewer.
        return limit - remaining;
    }

    private TradeHandler() {
    }
}
