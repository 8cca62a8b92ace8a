/*
 * Keeps one server-wide shelf of seven priced items, redraws it once per game day and sells from
 * it against coin balances. The Ledger lives in the overworld's data storage. refreshIfNeeded
 * compares the current day with the Ledger and calls roll when the day, the entry count or the
 * deal flag is off. roll rebuilds the pool from the item registry, shuffles it with a seed made
 * from the world seed and the day, and marks the Ledger dirty so save writes it. fill and buy both
 * refresh first, so each works on the current day's shelf.
 */
package cn.ixvemex.generated.unlockchunk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 每日随机商店。
 *
 * <p>世界时间每 24000 tick 为一天。每天服务器从注册表里抽 {@value #SLOTS} 槽商品，
 * 用主世界的 seed + 游戏日期做确定性随机（同一天所有玩家看到同一批货）。
 * 购买时从 {@link CoinWallet} 余额中扣款。每天随机指定 {@value #DEAL_SLOTS} 槽为
 * {@value #DEAL_MIN_PRICE}-{@value #DEAL_MAX_PRICE} 的「限时好价」，其余按 1-1000 随机。
 *
 * <p>商品池：{@link BuiltInRegistries#ITEM} 全量 — 已启用 + {@code minecraft:*} 命名空间
 * + 不在 {@link #EXCLUDED} 黑名单。
 */
public final class DailyShop {
    /**
     * SLOTS sizes the shelf, the deal-slot array and the menu container; MIN_PRICE and MAX_PRICE
     * bound normal prices and are also the clamp load applies to saved prices.
     */
    public static final int SLOTS = 7;
    public static final int MIN_PRICE = 1;
    public static final int MAX_PRICE = 1000;
    /** 每天限时好价槽数。 */
    public static final int DEAL_SLOTS = 2;
    /** 限时好价价格下限。 */
    public static final int DEAL_MIN_PRICE = 30;
    /** 限时好价价格上限。 */
    public static final int DEAL_MAX_PRICE = 100;

    private DailyShop() {
    }

    /** 商店一项：商品原型 + 定价 + 是否限时好价。 */
    public record Entry(Item item, int price, boolean deal) {
        /**
         * Shorthand for a non-deal entry.
         */
        public Entry(Item item, int price) { this(item, price, false); }
    }

    /** 商品池黑名单（minecraft 命名空间下的物品路径）。 */
    private static final Set<String> EXCLUDED = new HashSet<>();
    static {
        // Only registry paths are stored, and buildPool checks them after the namespace test, so a
        // name here matches only minecraft:<name>.
        Collections.addAll(EXCLUDED,
                "air", "water", "lava", "fire", "soul_fire", "barrier", "light",
                "debug_stick", "knowledge_book",
                "command_block", "chain_command_block", "repeating_command_block",
                "command_block_minecart",
                "structure_block", "structure_void", "jigsaw",
                "bedrock", "end_portal", "end_gateway", "nether_portal",
                "end_portal_frame", "budding_amethyst", "reinforced_deepslate",
                "petrified_oak_slab",
                "vault",
                "potion", "splash_potion", "lingering_potion");
    }

    /** 当天随机快照（主世界 SavedData）。 */
    public static final class Ledger extends SavedData {
        private static final String DATA_NAME = "unlockchunk_daily_shop";

        /**
         * A day computed as dayTime / 24000 can never reach Long.MIN_VALUE, so a fresh Ledger
         * always rolls on first access.
         */
        private long day = Long.MIN_VALUE;
        private final List<Entry> entries = new ArrayList<>();

        public static Ledger get(MinecraftServer server) {
            // The storage hands back the stored instance (loaded with load or newly created), so
            // entries changed by roll are what fill and buy read.
            return server.overworld().getDataStorage().computeIfAbsent(
                    new SavedData.Factory<>(Ledger::new, Ledger::load), DATA_NAME);
        }

        static Ledger load(CompoundTag tag, HolderLookup.Provider registries) {
            Ledger ledger = new Ledger();
            ledger.day = tag.getLong("day");
            ListTag list = tag.getList("items", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entryTag = list.getCompound(i);
                // tryParse gives null for a malformed id; that entry is skipped instead of failing
                // the whole load.
                ResourceLocation id = ResourceLocation.tryParse(
                        entryTag.getString("id"));
                if (id == null) {
                    continue;
                }
                // An id absent from the registry comes back as air and is dropped by the next
                // check, together with items CoinCategories marks as never sold.
                Item item = BuiltInRegistries.ITEM.get(id);
                if (item == null || item == Items.AIR || CoinCategories.isNeverSold(item)) {
                    continue; // 不该售的物品，跳过
                }
                // A saved 0 becomes 1 and 5000 becomes 1000. Dropped entries can leave fewer than
                // SLOTS, which makes refreshIfNeeded redraw on its next call.
                int price = Math.max(MIN_PRICE, Math.min(MAX_PRICE,
                        entryTag.getInt("price")));
                ledger.entries.add(new Entry(item, price, entryTag.getBoolean("deal")));
            }
            return ledger;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            // Storing the day lets a reload on the same day keep the shelf instead of drawing
            // again.
            tag.putLong("day", day);
            ListTag list = new ListTag();
            for (Entry entry : entries) {
                CompoundTag entryTag = new CompoundTag();
                // Items are saved by their registry key string and read back by tryParse in load.
                entryTag.putString("id", BuiltInRegistries.ITEM.getKey(entry.item()).toString());
                entryTag.putInt("price", entry.price());
                entryTag.putBoolean("deal", entry.deal());
                list.add(entryTag);
            }
            tag.put("items", list);
            return tag;
        }

        public long day() {
            return day;
        }

        public List<Entry> entries() {
            // Read-only view of the live list; a later roll changes what holders of this view see.
            return Collections.unmodifiableList(entries);
        }

        /** 当前是否已有限时好价（用于判断缓存是否需要重roll）。 */
        boolean hasDeal() {
            for (Entry entry : entries) {
                if (entry.deal()) {
                    return true;
                }
            }
            return false;
        }

        /** 按主世界 seed + 游戏日期做确定性抽货 + 限时好价。 */
        void roll(MinecraftServer server, long today) {
            // buildPool returns a new list, so the shuffle below never reorders the registry
            // itself.
            List<Item> pool = buildPool(server);
            entries.clear();
            // The day is set before the empty check so the fallback entry also counts as today's
            // shelf.
            day = today;
            if (pool.isEmpty()) {
                // 商品池为空时兜底：一件圆石，免得货架为空。
                entries.add(new Entry(Items.COBBLESTONE, 30, true));
                setDirty();
                return;
            }
            // World seed 5 on day 2 gives 5*31 + 2*7919 = 15993. Every draw (shuffle, deal slots,
            // prices) comes from this one Random in a fixed order, so the same seed, day and pool
            // order rebuild the same shelf; reordering these steps changes every day's result.
            long seed = server.overworld().getSeed() * 31L + today * 7919L;
            Random random = new Random(seed);
            Collections.shuffle(pool, random);
            // 随机指定限时好价槽位。
            int dealCount = Math.min(DEAL_SLOTS, SLOTS);
            boolean[] dealSlots = new boolean[SLOTS];
            for (int picked = 0; picked < dealCount; ) {
                // A repeated slot is redrawn without counting, so exactly dealCount slots end up
                // flagged.
                int slot = random.nextInt(SLOTS);
                if (!dealSlots[slot]) {
                    dealSlots[slot] = true;
                    picked++;
                }
            }
            for (int i = 0; i < SLOTS; i++) {
                // A pool smaller than SLOTS wraps: three items fill the slots as 0,1,2,0,1,2,0.
                Item item = pool.get(i % pool.size());
                boolean deal = dealSlots[i];
                int price;
                if (deal) {
                    // nextInt(71) yields 0..70, so deal prices run 30..100; the normal branch uses
                    // nextInt(1000) for 1..1000.
                    price = DEAL_MIN_PRICE
                            + random.nextInt(DEAL_MAX_PRICE - DEAL_MIN_PRICE + 1);
                } else {
                    price = MIN_PRICE + random.nextInt(MAX_PRICE - MIN_PRICE + 1);
                }
                entries.add(new Entry(item, price, deal));
            }
            // Without setDirty the new shelf would not be written on the next save.
            setDirty();
        }
    }

    /** 服务器侧全量物品池（已启用 + minecraft: 命名空间 + 不在黑名单）。 */
    private static List<Item> buildPool(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        FeatureFlagSet features = overworld.enabledFeatures();
        List<Item> pool = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            // Items disabled by the world's feature flags are left out, so the shelf only offers
            // items this world has enabled.
            if (item == Items.AIR || !item.isEnabled(features)) {
                continue;
            }
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            if (!"minecraft".equals(id.getNamespace())) {
                continue;
            }
            if (EXCLUDED.contains(id.getPath())) {
                continue;
            }
            pool.add(item);
        }
        return pool;
    }

    /** 进入新游戏日（或首次访问）时重roll，返回是否刷新了一次。 */
    public static boolean refreshIfNeeded(MinecraftServer server) {
        Ledger ledger = Ledger.get(server);
        // A day is 24000 ticks: day time 50000 gives day 2.
        long today = server.overworld().getDayTime() / 24000L;
        // 重roll 条件：(a) 跨游戏日；(b) 槽数不符；
        // (c) 没有限时好价。
        if (ledger.day == today
                && ledger.entries.size() == SLOTS
                && ledger.hasDeal()) {
            return false;
        }
        ledger.roll(server, today);
        return true;
    }

    /** 当前商店条目（必要时刷新）。 */
    public static List<Entry> entries(MinecraftServer server) {
        // Refreshing first makes the returned view belong to the current day.
        refreshIfNeeded(server);
        return Ledger.get(server).entries();
    }

    /** 把当前货架画进菜单展示槽（附带价格 + 限时标记组件）。 */
    public static void fill(DailyShopMenu menu, MinecraftServer server) {
        List<Entry> entries = entries(server);
        for (int i = 0; i < SLOTS; i++) {
            // Slots past the last entry are cleared so nothing from an earlier fill stays on
            // display.
            if (i >= entries.size()) {
                menu.setDisplay(i, ItemStack.EMPTY);
                continue;
            }
            Entry entry = entries.get(i);
            ItemStack stack = new ItemStack(entry.item());
            // Price and deal ride on the stack as data components so the client screen can read
            // them from the slot.
            stack.set(ModRegistries.SHOP_PRICE.get(), entry.price());
            stack.set(ModRegistries.SHOP_DEAL.get(), entry.deal());
            menu.setDisplay(i, stack);
        }
    }

    /**
     * 玩家从指定槽购买。{@code bulk=false} = 单买（1 个）；{@code bulk=true} = 一键买满堆叠
     * （{@code min(maxStackSize, floor(余额/单价))}，金币不够买满就按负担得起的最大数量走）。
     * 余额不足或扣款失败时不发货；发货进玩家背包（满了掉脚下）。
     *
     * @param index 0..{@value #SLOTS}-1
     * @param bulk  {@code true} 一键买满堆叠
     */
    public static void buy(@Nullable ServerPlayer player, int index, boolean bulk) {
        if (player == null) {
            return;
        }
        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }
        refreshIfNeeded(server);
        List<Entry> entries = Ledger.get(server).entries();
        // The index comes from a client packet; checking it against the current entries ignores
        // out-of-range or stale slots.
        if (index < 0 || index >= entries.size()) {
            return;
        }
        Entry entry = entries.get(index);
        // Keeping the price at least 1 rules out division by zero below.
        int unitPrice = Math.max(MIN_PRICE, entry.price());
        long balance = CoinWallet.balanceOf(server, player.getUUID());
        if (balance < unitPrice) {
            player.displayClientMessage(
                    Component.translatable("msg.unlockchunk.shop.poor", unitPrice, balance)
                            .withStyle(ChatFormatting.RED), true);
            return;
        }
        int maxStack = Math.max(1, entry.item().getDefaultInstance().getMaxStackSize());
        int want = bulk ? maxStack : 1;
        // 按负担得起的最大数量购买，不超过想买的数量。
        int count = (int) Math.min(want, balance / unitPrice);
        if (count <= 0) {
            return;
        }
        // The product is taken in long so a large price times a stack cannot overflow int.
        long cost = (long) unitPrice * count;
        // The stack is created only after change returns true, so a failed debit hands out
        // nothing.
        if (!CoinWallet.change(server, player, -cost,
                Component.translatable("msg.unlockchunk.shop.cost", cost))) {
            return;
        }
        ItemStack bought = new ItemStack(entry.item(), count);
        // Whatever add cannot place is dropped at the player's feet.
        if (!player.getInventory().add(bought)) {
            player.drop(bought, false);
        }
        Component message = Component.translatable("msg.unlockchunk.shop.bought",
                count, entry.item().getDefaultInstance().getHoverName(), balance - cost);
        if (count < want) {
            message = message.copy().append(
                    Component.translatable("msg.unlockchunk.shop.bulk_partial"));
        }
        player.displayClientMessage(message.copy().withStyle(ChatFormatting.GOLD), true);
        ServerLevel level = (ServerLevel) player.level();
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 0.8f, 1.4f);
        level.sendParticles(CoinVaultBlock.GOLD_DUST,
                player.getX(), player.getY() + 1.1, player.getZ(), 16, 0.3, 0.4, 0.3, 0.02);
    }
}
