/*
 * Holds one immutable shop entry (an id, a cleaned name, a non-negative price and a read-only list
 * of item stacks) and converts it to and from NBT for disk and a packet buffer for the network.
 * Both load and read build their result through the constructor. Name cleaning, price clamping,
 * stack filtering and the single/bundle kind are therefore applied the same way whether an entry
 * is created directly, read from the file or received. The kind is never taken from stored or
 * received data; it is derived from how many stacks survive filtering.
 */
package cn.ixvemex.generated.swarmdrones.shop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

/**
 * 〔自定义商店〕一条商品条目：id + 名称 + 点数价格 + 物品列表。
 *
 * <ul>
 *   <li><b>单物品 = 单件商品</b>；<b>多物品 = 礼包</b>。</li>
 *   <li>条目上限 = {@code customShopMaxEntries}、单礼包上限 = {@code customShopMaxItemsPerEntry}
 *       （在 {@link CustomShopStore} 中校验）。</li>
 *   <li>名称去除控制字符并截断。</li>
 * </ul>
 *
 * 持久化用 NBT（{@link #save()}/{@link #load(CompoundTag)}）；网络用 {@link #write}/{@link #read}。
 * 不可变值对象（列表只读副本）。
 */
public final class CustomShopEntry {

    /** 单件商品（1 种物品）。 */
    public static final int KIND_SINGLE = 0;
    /** 礼包（&gt;1 种物品）。 */
    public static final int KIND_BUNDLE = 1;

    /** 名称最大长度。 */
    public static final int MAX_NAME_LENGTH = 48;

    /** 单个物品标签序列化长度上限（chars）；超过 = 过大 NBT。 */
    public static final int MAX_NBT_CHARS = 16384;

    public final String id;
    public final String name;
    public final int price;
    /** {@link #KIND_SINGLE} 单件 / {@link #KIND_BUNDLE} 礼包（由 {@link #items} 数量派生）。 */
    public final int kind;
    /** 物品列表（单件 1 个，礼包多个）。 */
    public final List<ItemStack> items;

    /**
     * @param id    条目唯一 id（null → ""）
     * @param name  商品名（会清理与截断）
     * @param price 点数价格（负数 → 0）
     * @param items 物品列表（null 与空物品被跳过）
     */
    public CustomShopEntry(String id, String name, int price, List<ItemStack> items) {
        // A null id becomes the empty string; the store's loader skips entries whose id is empty.
        this.id = id == null ? "" : id;
        this.name = cleanName(name);
        // A negative price is clamped, so -5 becomes 0; the store's add path rejects negatives
        // before they reach here.
        this.price = Math.max(0, price);
        // Each kept stack passes through m_41777_ into a fresh list, which is then wrapped
        // read-only. Stacks for which m_41619_ is true are dropped, as are nulls.
        List<ItemStack> copy = new ArrayList<>();
        if (items != null) {
            for (ItemStack s : items) {
                if (s != null && !s.m_41619_()) {
                    copy.add(s.m_41777_());
                }
            }
        }
        this.items = Collections.unmodifiableList(copy);
        // Kind counts the kept stacks, not the input ones. None or one gives KIND_SINGLE, two or
        // more give KIND_BUNDLE, so an input of [A, null, B] yields a bundle of two.
        this.kind = copy.size() > 1 ? KIND_BUNDLE : KIND_SINGLE;
    }

    /** 首个物品作为图标（空列表 → {@link ItemStack#f_41583_}）。 */
    public ItemStack icon() {
        return items.isEmpty() ? ItemStack.f_41583_ : items.get(0);
    }

    public boolean bundle() {
        return kind == KIND_BUNDLE;
    }

    /** 商品名清理：去控制字符 → trim → 截断到 {@link #MAX_NAME_LENGTH}（null → 空串）。 */
    public static String cleanName(String raw) {
        if (raw == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(raw.length());
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            // Every character below the space (U+0000 to U+001F) and DEL are removed; all other
            // characters, including non-ASCII ones, pass through.
            if (c >= ' ' && c != 0x7F) {   // 控制字符/DEL → 丢弃
                sb.append(c);
            }
        }
        // Trimming follows filtering, so a tab followed by "  Gift  " becomes "Gift". Truncation
        // comes last, so a 60-character name keeps its first 48 characters.
        String s = sb.toString().trim();
        if (s.length() > MAX_NAME_LENGTH) {
            s = s.substring(0, MAX_NAME_LENGTH);
        }
        return s;
    }

    /** stack 的序列化 NBT 是否超过 {@link #MAX_NBT_CHARS}（=过大，拒绝）。 */
    public static boolean nbtTooLarge(ItemStack stack) {
        try {
            // The stack is written into a fresh CompoundTag and the length of that tag's string
            // form is compared: 16384 characters passes, 16385 is too large.
            return stack.m_41739_(new CompoundTag()).toString().length() > MAX_NBT_CHARS;
        } catch (Throwable t) {
            return true;   // 序列化失败=坏数据 → 按过大拒绝
        }
    }

    // ---------------- NBT（<config>\swarm_drones\custom_shop.nbt）----------------

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Id", id);
        tag.m_128359_("Name", name);
        tag.m_128405_("Price", price);
        tag.m_128344_("Kind", (byte) kind);
        ListTag list = new ListTag();
        for (ItemStack stack : items) {
            list.add(stack.m_41739_(new CompoundTag()));
        }
        tag.m_128365_("Items", list);
        return tag;
    }

    /** 读盘解析；全是空物品 → null（丢弃该坏条目）。 */
    public static CustomShopEntry load(CompoundTag tag) {
        List<ItemStack> items = new ArrayList<>();
        ListTag list = tag.m_128437_("Items", 10);   // 10 = TAG_COMPOUND
        for (int i = 0; i < list.size(); i++) {
            // Each compound is turned into a stack by ItemStack.m_41712_, and stacks for which
            // m_41619_ is true are left out before the emptiness check.
            ItemStack s = ItemStack.m_41712_(list.m_128728_(i));
            if (!s.m_41619_()) {
                items.add(s);
            }
        }
        if (items.isEmpty()) {
            return null;
        }
        return new CustomShopEntry(tag.m_128461_("Id"), tag.m_128461_("Name"),
                tag.m_128451_("Price"), items);   // 含 cleanName 清理 + Kind 由 items 数重新派生
    }

    // ---------------- 网络 ----------------

    public void write(FriendlyByteBuf buf) {
        // Fields go out in a fixed order (id, name, price, kind, count, stacks), and read consumes
        // them in exactly this order with the same limits of 64 and 192 characters, so both sides
        // must change together.
        buf.m_130072_(id, 64);
        buf.m_130072_(name, MAX_NAME_LENGTH * 4);
        buf.m_130130_(price);
        buf.writeByte(kind);
        buf.m_130130_(items.size());
        for (ItemStack stack : items) {
            buf.m_130055_(stack);
        }
    }

    /** 读网络包；最多读 256 个物品（防恶意包声明超大数量）。 */
    public static CustomShopEntry read(FriendlyByteBuf buf) {
        String id = buf.m_130136_(64);
        String name = buf.m_130136_(MAX_NAME_LENGTH * 4);
        int price = buf.m_130242_();
        buf.readByte();   // kind 不信任网络值：构造内按 items 重派生
        // The declared count is clamped to 0..256. A negative count reads no stacks, and a count
        // of 1000 reads only 256, leaving any further stacks unread in the buffer.
        int n = Math.max(0, Math.min(buf.m_130242_(), 256));
        List<ItemStack> items = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            ItemStack s = buf.m_130267_();
            if (!s.m_41619_()) {
                items.add(s);
            }
        }
        return new CustomShopEntry(id, name, price, items);
    }
}
