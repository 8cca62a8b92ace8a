/*
 * Holds one immutable shop entry. The constructor normalizes every input: a null id becomes "",
 * the name is cleaned, price is floored at 0, the limit is bounded, and items are filtered into a
 * read-only list. Entries round-trip through NBT (save/load, for the catalog file) and through a
 * byte buffer (write/read, for the network). Both load and read rebuild through the constructor,
 * so the same rules reapply and any stored kind is ignored. Both return null when no item
 * survives.
 */
package cn.ixvemex.generated.swarmdrones.shop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

/** 自定义商店的一条条目：一到多个物品 + 名字 + 积分价格。 */
public final class CustomShopEntry {

    /** 普通物品条目（列表只有一个物品）。 */
    public static final int KIND_SINGLE = 0;
    /** 物品打包条目（列表多个物品，一次购买全部发放）。 */
    public static final int KIND_BUNDLE = 1;
    /** 名字长度硬上限（服务端校验亦据此截断）。 */
    public static final int MAX_NAME_LENGTH = 48;
    /** 单个物品 NBT 序列化后的字符上限——超过的物品不收录。 */
    public static final int MAX_NBT_CHARS = 16384;
    /** 每人限购次数的上限（0=不限购）。 */
    public static final int MAX_LIMIT = 9999;

    /** 条目 ID：由 ADD 操作在服务端生成。 */
    public final String id;
    /**
     * Output of cleanName: at most 48 characters, and possibly empty.
     */
    public final String name;
    /**
     * Never negative: a price of -5 becomes 0.
     */
    public final int price;
    /** 每人可购买次数上限：0 = 不限购（可无限买）。 */
    public final int limit;
    /** 条目类型：{@link #KIND_SINGLE}/{@link #KIND_BUNDLE}，由物品数量推得。 */
    public final int kind;
    /** 该条目发放的物品（普通条目恒为 1 个，打包条目 ≥2 个）。列表不可修改。 */
    public final List<ItemStack> items;

    public CustomShopEntry(String id, String name, int price, int limit, List<ItemStack> items) {
        // The store skips entries with an empty id when it loads its file.
        this.id = id == null ? "" : id;
        this.name = cleanName(name);
        this.price = Math.max(0, price);
        this.limit = clampLimit(limit);
        List<ItemStack> copy = new ArrayList<>();
        if (items != null) {
            for (ItemStack s : items) {
                // Null stacks and stacks for which `m_41619_()` is true are dropped.
                if (s != null && !s.m_41619_()) copy.add(s.m_41777_());
            }
        }
        this.items = Collections.unmodifiableList(copy);
        // Kind is set from the surviving count: 3 items give BUNDLE, while 1 or 0 give SINGLE.
        this.kind = copy.size() > 1 ? KIND_BUNDLE : KIND_SINGLE;
    }

    /** 条目的展示图标：取首个物品。 */
    public ItemStack icon() {
        // With no items, this returns `ItemStack.f_41583_` instead of calling `get(0)`, which
        // would throw.
        return items.isEmpty() ? ItemStack.f_41583_ : items.get(0);
    }

    /** 是否打包条目（多物品，一次购买全部发放）。 */
    public boolean bundle() {
        return kind == KIND_BUNDLE;
    }

    /** 限购次数夹到 [0, MAX_LIMIT]：负数当作 0（不限购）。 */
    public static int clampLimit(int raw) {
        if (raw < 0) return 0;
        // For example, -3 becomes 0 (unlimited) and 12000 becomes 9999.
        return Math.min(raw, MAX_LIMIT);
    }

    /** 该条目是否限购（每人次数有限）。 */
    public boolean limited() {
        return limit > 0;
    }

    /** 清洗名字：剔除控制字符、去首尾空白并截到上限。 */
    public static String cleanName(String raw) {
        if (raw == null) return "";
        StringBuilder sb = new StringBuilder(raw.length());
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            // Drops chars below 32 and char 127 and keeps all others, including non-ASCII. For
            // example, "  Ab\tc  " becomes "Abc" after the trim.
            if (c >= 32 && c != 127) sb.append(c);
        }
        String s = sb.toString().trim();
        return s.length() > MAX_NAME_LENGTH ? s.substring(0, MAX_NAME_LENGTH) : s;
    }

    /** 物品 NBT 是否过大（超上限则不应收录；序列化失败保守按过大处理）。 */
    public static boolean nbtTooLarge(ItemStack stack) {
        try {
            // Measures the string form of the saved tag; for example, 20000 chars counts as too
            // large.
            return stack.m_41739_(new CompoundTag()).toString().length() > MAX_NBT_CHARS;
        } catch (Throwable t) {
            // Any failure counts as too large, so the store skips that item.
            return true;
        }
    }

    // ==================== 持久化（CustomShopStore 的目录文件用）====================

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Id", id);
        tag.m_128359_("Name", name);
        tag.m_128405_("Price", price);
        tag.m_128405_("Limit", limit);
        // Kind is written, but load recomputes it from the item count.
        tag.m_128344_("Kind", (byte) kind);
        ListTag list = new ListTag();
        for (ItemStack stack : items) list.add(stack.m_41739_(new CompoundTag()));
        tag.m_128365_("Items", list);
        return tag;
    }

    /** 从持久化标签还原条目；物品一个也解析不出时返回 null（不收录空条目）。 */
    public static CustomShopEntry load(CompoundTag tag) {
        List<ItemStack> items = new ArrayList<>();
        // Element type 10 selects compound tags, one per saved item.
        ListTag list = tag.m_128437_("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            ItemStack s = ItemStack.m_41712_(list.m_128728_(i));
            if (!s.m_41619_()) items.add(s);
        }
        if (items.isEmpty()) return null;
        // Rebuilding through the constructor reapplies name cleaning, the price floor and the
        // limit bound to the values on disk.
        return new CustomShopEntry(
                tag.m_128461_("Id"), tag.m_128461_("Name"), tag.m_128451_("Price"),
                tag.m_128451_("Limit"), items);
    }

    // ==================== 网络 ====================

    public void write(FriendlyByteBuf buf) {
        // The field order and the string bounds (64 for id, 48*4 for name) must match read
        // exactly.
        buf.m_130072_(id, 64);
        buf.m_130072_(name, MAX_NAME_LENGTH * 4);
        buf.m_130130_(price);
        buf.m_130130_(limit);
        // Still written so the byte layout lines up with read, which consumes and discards it.
        buf.writeByte(kind);
        buf.m_130130_(items.size());
        for (ItemStack stack : items) buf.m_130055_(stack);
    }

    public static CustomShopEntry read(FriendlyByteBuf buf) {
        String id = buf.m_130136_(64);
        String name = buf.m_130136_(MAX_NAME_LENGTH * 4);
        int price = buf.m_130242_();
        int limit = buf.m_130242_();
        buf.readByte(); // kind：类型由物品数量推得，防畸形包伪造
        // A negative count becomes 0, so no stacks are read.
        int n = Math.max(0, Math.min(buf.m_130242_(), 256)); // 钳制畸形/恶意的超大列表计数
        List<ItemStack> items = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            ItemStack s = buf.m_130267_();
            if (!s.m_41619_()) items.add(s);
        }
        if (items.isEmpty()) return null; // 没有合法物品的条目不收录
        // Wire values pass through the same normalization; for example, a price of -1 arrives as
        // 0.
        return new CustomShopEntry(id, name, price, limit, items);
    }
}
