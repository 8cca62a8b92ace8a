/*
 * Runs one timed shop shelf of fifteen priced slots, held in static arrays that every caller
 * shares. tick or ensure rebuilds the whole shelf through restock when none exists yet or the
 * trial world's tick count reaches nextRefreshAt, and forceRefresh rebuilds it at once. display
 * and buy read the parallel arrays by slot index. Buying only lowers a slot's remaining count, and
 * item contents change only on the next restock.
 */
package cn.ixvemex.generated.roguelikearoguelikear;

import java.util.Random;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

/** 定时杂货铺。15 格定价商品：前 5 格补给，第 6-9 格特供（随机卷轴/晶核/新手剑/符文），
 *  有背包模组时第 10-13 格为背包，其余为随机装备。每 REFRESH_TICKS 全部换新，每格数量有限。 */
public final class TrialShop {
    public static final int SLOTS = 15;
    /** 4800 tick（4 分钟）换货一轮；restock 时整排重新生成，购买只扣库存不重摇。 */
    public static final long REFRESH_TICKS = 20L * 60 * 4;
    public static final int REFRESH_COST = 120;

    /** 背包模组（usefulbackpacks）是否挂载：决定第 10-13 格是否上架背包。 */
    private static final boolean HAS_BACKPACKS = FabricLoader.getInstance().isModLoaded("usefulbackpacks");
    public static boolean hasBackpacks() { return HAS_BACKPACKS; }

    /**
     * Parallel arrays indexed by slot 0 to SLOTS-1 hold the item, the copies left and the base
     * price in coins; restock always replaces all three together, and until the first restock
     * stock is null.
     */
    private static class_1799[] stock;
    private static int[] remain;
    private static int[] prices;
    private static long nextRefreshAt;

    private TrialShop() {}

    /**
     * tick and ensure run the same test; while stock is null the clock is ignored and the shelf is
     * built right away.
     */
    public static void tick(class_3218 trial) {
        if (stock == null || trial.method_8510() >= nextRefreshAt) restock(trial);
    }
    public static void ensure(class_3218 trial) { if (stock == null || trial.method_8510() >= nextRefreshAt) restock(trial); }

    /** 重新生成整排库存；装备档次随全服最高轮次提升，有背包模组时第 10-13 格上架背包。 */
    public static void restock(class_3218 trial) {
        // The deadline is set from the current tick first, so a forced early restock also pushes
        // the next automatic one a full 4800 ticks away.
        nextRefreshAt = trial.method_8510() + REFRESH_TICKS;
        java.util.Random rng = new java.util.Random();
        // bestRound becomes the highest best round among all stored profiles, staying at 1 when
        // there are none; setPool turns on if any single profile has the set pool open.
        int bestRound = 1;
        boolean setPool = false;
        for (TrialStore.Profile profile : GeneratedMod.store(trial.method_8503()).profiles.values()) {
            bestRound = Math.max(bestRound, profile.bestRound);
            setPool = setPool || profile.setPoolOpen;
        }
        // The tier base grows by one every four rounds and caps at 4: a best round of 1 gives 1, 7
        // gives 2, and 12 or more gives 4.
        int tierBase = Math.min(4, 1 + bestRound / 4);
        stock = new class_1799[SLOTS];
        remain = new int[SLOTS];
        prices = new int[SLOTS];
        // 前 5 格：固定补给（无论有无背包模组）
        put(0, new class_1799(class_1802.field_8229, 6), 32, 99);
        put(1, new class_1799(class_1802.field_8176, 8), 40, 99);
        put(2, TrialItems.ration(4), 40, 16);
        put(3, TrialItems.potionItem(TrialItems.POTION_MINOR, 1), 48, 8);
        put(4, TrialItems.potionItem(TrialItems.POTION_MAJOR, 1), 96, 6);
        // 第 6-9 格：特供（随机卷轴 / 晶核 / 新手剑 / 符文）
        put(5, TrialItems.scroll(TrialLang.tr("随机")), 45, 10);
        put(6, TrialItems.core(1), 95, 6);
        put(7, TrialItems.starterSword(), 65, 4);
        put(8, runeKit(rng), 35, 6);
        if (HAS_BACKPACKS) {
            // 第 10-13 格：4 件背包；最后 2 格随机装备
            put(9, backpack("backpack_small", TrialLang.tr("小背包")), 240, 1);
            put(10, backpack("backpack_medium", TrialLang.tr("中背包")), 520, 1);
            put(11, backpack("backpack_large", TrialLang.tr("大背包")), 980, 1);
            put(12, backpack("backpack_enderchest", TrialLang.tr("末影背包")), 1600, 1);
            for (int i = 13; i < SLOTS; i++) {
                // Each gear slot adds 0 or 1 to the base, still capped at 4. A coin flip picks a
                // talisman over regular gear, but only at tier 2 or above, and the price is
                // derived from the item that was rolled.
                int tier = Math.min(4, tierBase + rng.nextInt(2));
                class_1799 gear = rng.nextBoolean() && tier >= 2
                        ? TrialItems.talismanDrop(rng, tier, setPool) : TrialItems.gear(rng, tier, setPool);
                put(i, gear, buyPrice(gear), 1);
            }
        } else {
            // 无背包模组：第 10-15 格全是随机装备
            for (int i = 9; i < SLOTS; i++) {
                int tier = Math.min(4, tierBase + rng.nextInt(2));
                class_1799 gear = rng.nextBoolean() && tier >= 2
                        ? TrialItems.talismanDrop(rng, tier, setPool) : TrialItems.gear(rng, tier, setPool);
                put(i, gear, buyPrice(gear), 1);
            }
        }
    }

    /** 生成背包物品：在 usefulbackpacks 命名空间下查物品注册表，查不到或出错则返回 null。 */
    private static class_1799 backpack(String id, String cnName) {
        try {
            class_1792 type = net.minecraft.class_7923.field_41178.method_10223(
                net.minecraft.class_2960.method_60655("usefulbackpacks", id));
            // A lookup that yields class_1802.field_8162 counts as an absent backpack, so put
            // lists that slot as sold out.
            if (type == net.minecraft.class_1802.field_8162) return null;
            class_1799 stack = new class_1799(type, 1);
            stack.method_57379(class_9334.field_49631, net.minecraft.class_2561.method_43470(cnName));
            return stack;
        } catch (Exception e) {
            return null;
        }
    }

    private static class_1799 runeKit(java.util.Random rng) { return TrialRunes.rune(rng, 1 + rng.nextInt(2)); }

    private static int buyPrice(class_1799 gear) {
        // Example: a sell price of 100 and a stat value of 50 give 320 + 60 = 380. A set piece
        // becomes 608, because *= on an int multiplies and then truncates. The result is clamped
        // to 50..900, so an item worth 32 is listed at 50.
        int value = (int) Math.round(TrialItems.sellPrice(gear) * 3.2 + TrialItems.statValue(gear) * 1.2);
        if (TrialItems.isSet(gear)) value *= 1.6;
        return Math.max(50, Math.min(900, value));
    }

    /** item 为 null（如背包查不到）时该格库存为 0，按售罄处理。 */
    private static void put(int slot, class_1799 item, int price, int count) {
        if (item == null) { stock[slot] = null; remain[slot] = 0; prices[slot] = price; return; }
        stock[slot] = item.method_7972();
        remain[slot] = count;
        prices[slot] = price;
    }

    /**
     * A slot outside 0..14 throws, and a missing shelf counts as sold out.
     */
    public static boolean soldOut(int slot) { return stock == null || remain[slot] <= 0; }

    /** 展示槽用的图标：售罄时显示占位图标与补货倒计时；否则显示商品本身，名称后缀价格，说明剩余数量。 */
    public static class_1799 display(class_3218 trial, int slot) {
        // Only a missing shelf triggers a restock here; an expired timer is left to tick or
        // ensure.
        if (stock == null) restock(trial);
        if (remain[slot] <= 0) {
            class_1799 out = new class_1799(class_1802.field_8196);
            out.method_57379(class_9334.field_49631, net.minecraft.class_2561.method_43470(TrialLang.tr("§9已售罄 · 等补货")));
            return TrialMenus.icon(out, TrialLang.tr("§9已售罄 · 等补货"), TrialLang.tr("§7这件商品被买空了。"), TrialLang.tr("§7距下次补货：") + refreshIn(trial) + TrialLang.tr(" 秒。"));
        }
        // The label uses the custom name component if one is set and the item's default name
        // otherwise, so backpacks show the names given in backpack().
        String name = stock[slot].method_57825(class_9334.field_49631, stock[slot].method_7964()).method_27661().getString();
        class_1799 shown = stock[slot].method_7972();
        shown.method_7939(1);
        shown.method_57379(class_9334.field_49631, net.minecraft.class_2561.method_43470(name + " §6(" + prices[slot] + TrialLang.tr("金币)")));
        return TrialMenus.icon(shown, name + " §6(" + prices[slot] + TrialLang.tr("金币)"),
                TrialLang.tr("§7剩余 ") + remain[slot] + TrialLang.tr(" 份 · 售价 ") + prices[slot] + TrialLang.tr(" 金币"),
                TrialLang.tr("§7买走一份少一份，整架定时换新。"));
    }
    /**
     * Whole seconds left, by integer division of the remaining ticks by 20: 4800 ticks gives 240,
     * 19 gives 0, and a deadline already passed clamps to 0.
     */
    public static int refreshIn(class_3218 trial) { return stock == null ? 0 : (int) Math.max(0, (nextRefreshAt - trial.method_8510()) / 20); }

    /** 购买成功 → 扣金币、发货、减库存；返回反馈文本，买空最后一份时返回 null。*/
    public static String buy(class_3222 player, int slot, class_3218 trial) {
        if (stock == null) restock(trial);
        if (remain[slot] <= 0) return TrialLang.tr("§c这件已经卖完了，等下一批补货。");
        // The charge is the listed base price scaled by the buyer's skill multiplier and rounded,
        // so it can differ from the price that display shows.
        int price = (int) Math.round(prices[slot] * TrialSkills.shopPriceMult(GeneratedMod.store(player).profile(player.method_5667())));
        if (!TrialItems.spendCoins(player, price)) return TrialLang.tr("§c金币不足（需 ") + price + TrialLang.tr(" 枚）。");
        class_1799 give = stock[slot].method_7972();
        // Stock drops only after the coins are taken, so a failed payment leaves the slot
        // unchanged.
        remain[slot]--;
        // If the inventory call rejects the copy, it goes to the player's drop method rather than
        // being discarded here.
        if (!player.method_31548().method_7394(give)) player.method_7328(give, false);
        player.method_31548().method_5431();
        if (remain[slot] <= 0) return null; // 买到柜空 → 不返回文本
        return TrialLang.tr("§a成交！§r这件还剩 ") + remain[slot] + TrialLang.tr(" 份，剩余金币 ") + TrialItems.countCoins(player) + "。";
    }

    /** 立即刷新：无视补货周期重新生成整排库存。 */
    public static void forceRefresh(class_3218 trial) { restock(trial); }
}
