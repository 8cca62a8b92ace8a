/*
 * Keeps all settings of a backpack stack in its NBT tag: bound containers, three on/off switches,
 * a nine-slot filter list, per-slot lock bytes and a pickup amount. Getters accept a null tag from
 * m_41783_() and return a default. Setters and toggles write through m_41784_(). Bindings come
 * from a list key and an older single-position key, and setBindings copies the first item binding
 * back into the older key so the two stay in step. Every filter operation rebuilds an
 * ItemStackHandler from the stored compound and writes it back after each change.
 */
package cn.ixvemex.generated.maidbettergap.gap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;

/** 背包饰品的数据层：读写 NBT。 */
public final class GapItemData {

    /**
     * Slot count of the filter handler. removeFilter uses it as its upper bound and ignores any
     * index outside 0..8.
     */
    public static final int FILTER_SLOTS = 9;
    /**
     * Length of the stored lock array. slotLockBytes and setSlotLocks pad or cut to this length,
     * and slotLocks treats indices 36 and 37 of a full-length array specially.
     */
    public static final int ORIGINAL_SLOT_NUM = 38;

    /**
     * Key of the older single-binding compound. Its coordinates use upper-case X, Y, Z, while
     * entries under K_BINDINGS use lower-case x, y, z and also carry dim and kind.
     */
    private static final String K_BINDING_POS = "BindingPos";
    private static final String K_IO_MODE = "ItemIOMode";
    private static final String K_FILTER_MODE = "ItemFilterMode";
    private static final String K_FILTER_LIST = "ItemFilterList";
    private static final String K_SLOT_CONFIG = "SlotConfigData";
    /** 多绑定列表键 */
    private static final String K_BINDINGS = "MGBindings";
    /** 过滤标签匹配开关 */
    private static final String K_TAG_MATCH = "MGFilterTagMatch";
    /** 每次吸取上限（默认 64） */
    private static final String K_PICKUP = "MGPickupAmount";

    private GapItemData() {}

    // ---------- 绑定 ----------

    /** 多绑定列表；旧版单 BindingPos 兼容迁移（落在主维度，类型=物品箱）。 */
    public static List<Binding> bindings(ItemStack stack, String fallbackDim) {
        // A new mutable list is built on every call. bindOrToggle edits it and hands it back to
        // setBindings.
        List<Binding> out = new ArrayList<>();
        if (stack.m_41619_()) {
            return out;
        }
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return out;
        }
        // When the list key exists, its entries are read first. The older position is appended
        // only if no listed binding has the same BlockPos. That check ignores dimension and kind,
        // so a listed entry at the same coordinates in another dimension still counts as known.
        if (tag.m_128425_(K_BINDINGS, 9)) {
            ListTag list = tag.m_128437_(K_BINDINGS, 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag e = list.m_128728_(i);
                out.add(new Binding(e.m_128461_("dim"),
                        new BlockPos(e.m_128451_("x"), e.m_128451_("y"), e.m_128451_("z")),
                        e.m_128445_("kind")));
            }
            // 旧版单绑定迁移：BindingPos 不在列表中则补入（默认物品箱）
            if (tag.m_128425_(K_BINDING_POS, 10)) {
                CompoundTag p = tag.m_128469_(K_BINDING_POS);
                BlockPos pos = new BlockPos(p.m_128451_("X"), p.m_128451_("Y"), p.m_128451_("Z"));
                boolean known = false;
                for (Binding b : out) {
                    if (b.pos().equals(pos)) {
                        known = true;
                        break;
                    }
                }
                if (!known) {
                    // The older key stores no dimension, so the caller's fallback is used, and a
                    // null fallback becomes the overworld id.
                    String dim = fallbackDim == null ? "minecraft:overworld" : fallbackDim;
                    out.add(new Binding(dim, pos, Binding.KIND_ITEM));
                }
            }
            return out;
        }
        // With no list key, the older position alone becomes one item binding. With neither key,
        // the result is empty.
        if (tag.m_128425_(K_BINDING_POS, 10)) {
            CompoundTag p = tag.m_128469_(K_BINDING_POS);
            String dim = fallbackDim == null ? "minecraft:overworld" : fallbackDim;
            out.add(new Binding(dim,
                    new BlockPos(p.m_128451_("X"), p.m_128451_("Y"), p.m_128451_("Z")),
                    Binding.KIND_ITEM));
        }
        return out;
    }

    /** 写回多绑定列表，并镜像首个【物品绑定】到旧版 BindingPos。 */
    public static void setBindings(ItemStack stack, List<Binding> bindings) {
        // Replaces the stored list with the given one, in the given order. That order decides
        // which item binding gets copied into the older key.
        CompoundTag tag = stack.m_41784_();
        ListTag list = new ListTag();
        for (Binding b : bindings) {
            CompoundTag e = new CompoundTag();
            e.m_128359_("dim", b.dimension());
            e.m_128405_("x", b.pos().m_123341_());
            e.m_128405_("y", b.pos().m_123342_());
            e.m_128405_("z", b.pos().m_123343_());
            e.m_128344_("kind", b.kind());
            list.add(e);
        }
        tag.m_128365_(K_BINDINGS, list);
        // Copying the first non-fluid binding keeps the older key in step with the list. When only
        // fluid bindings remain, or none, the key is removed, so the next bindings() read cannot
        // add back a stale position.
        Binding firstItem = null;
        for (Binding b : bindings) {
            if (!b.isFluid()) {
                firstItem = b;
                break;
            }
        }
        if (firstItem != null) {
            CompoundTag p = new CompoundTag();
            p.m_128405_("X", firstItem.pos().m_123341_());
            p.m_128405_("Y", firstItem.pos().m_123342_());
            p.m_128405_("Z", firstItem.pos().m_123343_());
            tag.m_128365_(K_BINDING_POS, p);
        } else {
            tag.m_128473_(K_BINDING_POS);
        }
    }

    /**
     * Result of bindOrToggle: added, removed because it was already bound, or refused because the
     * cap was reached.
     */
    public enum BindResult { BOUND, UNBOUND, FULL }

    /** 点按一个容器：完全相同者切换解绑；否则达上限拒绝，未满则添加。 */
    public static BindResult bindOrToggle(ItemStack stack, Binding candidate, int maxCount, String fallbackDim) {
        List<Binding> list = bindings(stack, fallbackDim);
        // Matching uses key(), so clicking a bound container with the other kind removes the
        // existing binding instead of changing its kind.
        boolean existed = list.removeIf(b -> b.key().equals(candidate.key()));
        if (existed) {
            setBindings(stack, list);
            return BindResult.UNBOUND;
        }
        // Removal is checked before the cap, so a full list can still unbind. For example, with
        // maxCount 3 and three bindings, a fourth container returns FULL and nothing is written.
        if (list.size() >= maxCount) {
            return BindResult.FULL;
        }
        list.add(candidate);
        setBindings(stack, list);
        return BindResult.BOUND;
    }

    // ---------- 开关 ----------

    public static boolean isMaidToChest(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A null tag reads as false, so a stack with no tag starts in the default direction.
        return tag != null && tag.m_128471_(K_IO_MODE);
    }

    public static void toggleMaidToChest(ItemStack stack) {
        // Reads the current value and stores its opposite, so two calls restore the original
        // state. toggleBlacklist and toggleTagMatch work the same way.
        stack.m_41784_().m_128379_(K_IO_MODE, !isMaidToChest(stack));
    }

    public static boolean isBlacklist(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(K_FILTER_MODE);
    }

    public static void toggleBlacklist(ItemStack stack) {
        stack.m_41784_().m_128379_(K_FILTER_MODE, !isBlacklist(stack));
    }

    /** 过滤标签匹配开关（默认关 → 精确匹配物品；开 → 另按标签匹配）。 */
    public static boolean isTagMatch(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(K_TAG_MATCH);
    }

    public static void toggleTagMatch(ItemStack stack) {
        stack.m_41784_().m_128379_(K_TAG_MATCH, !isTagMatch(stack));
    }

    // ---------- 过滤列表 ----------

    private static ItemStackHandler filterHandler(ItemStack stack) {
        // The slot limit of 1 keeps each filter entry a single-item sample.
        ItemStackHandler h = new ItemStackHandler(FILTER_SLOTS) {
            @Override
            public int getSlotLimit(int slot) {
                return 1;
            }
        };
        // Edits to the returned handler reach the stack only when a caller serializes it back
        // under K_FILTER_LIST, as addFilter and removeFilter do.
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128425_(K_FILTER_LIST, 10)) {
            h.deserializeNBT(tag.m_128469_(K_FILTER_LIST));
        }
        return h;
    }

    public static List<ItemStack> filters(ItemStack stack) {
        ItemStackHandler h = filterHandler(stack);
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < h.getSlots(); i++) {
            out.add(h.getStackInSlot(i).m_41777_());
        }
        return out;
    }

    /**
     * 条目是否命中目标。开关关=同一物品即命中；开=另外同类别（TagMatcher.sharesCategory）也命中。
     */
    public static boolean matchesFilter(ItemStack stack, ItemStack target) {
        if (target.m_41619_()) {
            return false;
        }
        // This ignores the blacklist switch and only answers whether the target is on the list.
        // Slots are checked in order and the first hit returns. m_41656_ is tried first, and
        // TagMatcher.sharesCategory is tried only when tag matching is on.
        boolean tagMatch = isTagMatch(stack);
        ItemStackHandler h = filterHandler(stack);
        for (int i = 0; i < h.getSlots(); i++) {
            ItemStack entry = h.getStackInSlot(i);
            if (entry.m_41619_()) {
                continue;
            }
            if (ItemStack.m_41656_(entry, target)) {
                return true;
            }
            if (tagMatch && TagMatcher.sharesCategory(entry, target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 把过滤列表编译成一个谓词，供对每个背包格判定：
     * 黑/白名单语义已内联；标签匹配开关下预先收集每个条目的物品标签集合，避免每格反复上标签表。
     */
    public static java.util.function.Predicate<ItemStack> filterPredicate(ItemStack gap) {
        // Both switches and the entries are captured once here. The predicate does not see later
        // edits to the stack, so it must be rebuilt after the list or the modes change.
        final boolean blacklist = isBlacklist(gap);
        final boolean tagMatch = isTagMatch(gap);
        final List<net.minecraft.world.item.Item> exact = new ArrayList<>();
        final List<java.util.Set<net.minecraft.tags.TagKey<net.minecraft.world.item.Item>>> tagSets = new ArrayList<>();
        ItemStackHandler h = filterHandler(gap);
        for (int i = 0; i < h.getSlots(); i++) {
            ItemStack entry = h.getStackInSlot(i);
            if (entry.m_41619_()) {
                continue;
            }
            // Only the Item is kept for exact matching, so any stack of that Item counts as listed
            // in the predicate.
            exact.add(entry.m_41720_());
            if (tagMatch) {
                java.util.Set<net.minecraft.tags.TagKey<net.minecraft.world.item.Item>> ts =
                        TagMatcher.tagSet(entry);
                // Empty tag sets are skipped and equal sets are stored once, so entries with
                // identical tags are scanned only once per target.
                if (!ts.isEmpty() && !tagSets.contains(ts)) {
                    tagSets.add(ts);
                }
            }
        }
        return (ItemStack stack) -> {
            // Stacks for which m_41619_() is true are rejected before the blacklist flip, so they
            // fail in both modes.
            if (stack.m_41619_()) {
                return false;
            }
            // The exact Item match comes first. The target's tags are collected and scanned only
            // when that fails and at least one tag set exists.
            boolean inList = exact.contains(stack.m_41720_());
            if (!inList && !tagSets.isEmpty()) {
                java.util.Set<net.minecraft.tags.TagKey<net.minecraft.world.item.Item>> targetTags =
                        new java.util.HashSet<>();
                // Putting the target's tags into a HashSet makes each per-entry check a hash
                // lookup. Any single shared tag with any entry counts as listed.
                stack.m_204131_().forEach(t -> targetTags.add(t));
                outer:
                for (java.util.Set<net.minecraft.tags.TagKey<net.minecraft.world.item.Item>> ts : tagSets) {
                    for (var t : ts) {
                        if (targetTags.contains(t)) {
                            inList = true;
                            break outer;
                        }
                    }
                }
            }
            // The result is the XOR of list membership and the blacklist switch. A whitelist
            // passes listed stacks and a blacklist passes unlisted ones; for example, blacklist
            // true with inList false gives true.
            return blacklist != inList;
        };
    }

    /** 列表里是否已有与 sample 相同物品的项（用于输入口去重）。 */
    public static boolean containsFilter(ItemStack stack, ItemStack sample) {
        if (sample.m_41619_()) {
            return false;
        }
        ItemStackHandler h = filterHandler(stack);
        for (int i = 0; i < h.getSlots(); i++) {
            ItemStack entry = h.getStackInSlot(i);
            // Empty slots are skipped, so an empty sample or an empty list returns false.
            if (!entry.m_41619_() && ItemStack.m_41656_(entry, sample)) {
                return true;
            }
        }
        return false;
    }

    public static boolean addFilter(ItemStack stack, ItemStack sample) {
        if (sample.m_41619_()) {
            return false;
        }
        ItemStackHandler h = filterHandler(stack);
        // The duplicate check covers every slot before a free slot is searched for, so an item
        // already present later in the list is still refused.
        for (int i = 0; i < h.getSlots(); i++) {
            if (ItemStack.m_41656_(h.getStackInSlot(i), sample)) {
                return false; // 已在列表（同一物品），不重复添加
            }
        }
        for (int i = 0; i < h.getSlots(); i++) {
            if (h.getStackInSlot(i).m_41619_()) {
                ItemStack one = sample.m_41777_();
                // The stored sample is forced to count 1, matching the handler's slot limit.
                one.m_41764_(1);
                h.setStackInSlot(i, one);
                // Writes only after success. When all nine slots are taken, the method falls
                // through to false and the stack is unchanged.
                stack.m_41784_().m_128365_(K_FILTER_LIST, h.serializeNBT());
                return true;
            }
        }
        return false;
    }

    public static void removeFilter(ItemStack stack, int index) {
        if (index < 0 || index >= FILTER_SLOTS) {
            return;
        }
        ItemStackHandler h = filterHandler(stack);
        // The slot is cleared in place without shifting the entries after it. A later addFilter
        // fills the first free slot, which may be this gap.
        h.setStackInSlot(index, ItemStack.f_41583_);
        stack.m_41784_().m_128365_(K_FILTER_LIST, h.serializeNBT());
    }

    public static void clearFilters(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            // Once the key is gone, filterHandler yields nine empty slots.
            tag.m_128473_(K_FILTER_LIST);
        }
    }

    // ---------- 槽位锁定（原始 38 槽编号）----------

    public static byte[] slotLockBytes(ItemStack stack) {
        // The result always has 38 entries: shorter stored arrays are padded with zeros and longer
        // ones are cut off. For example, 40 stored bytes yield the first 38.
        byte[] out = new byte[ORIGINAL_SLOT_NUM];
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128425_(K_SLOT_CONFIG, 7)) {
            byte[] raw = tag.m_128463_(K_SLOT_CONFIG);
            System.arraycopy(raw, 0, out, 0, Math.min(raw.length, out.length));
        }
        return out;
    }

    public static void setSlotLocks(ItemStack stack, byte[] locks) {
        // Arrays.copyOf pads or cuts the input to 38, so this method always stores exactly that
        // length.
        stack.m_41784_().m_128382_(K_SLOT_CONFIG, Arrays.copyOf(locks, ORIGINAL_SLOT_NUM));
    }

    /** 每次吸取上限（预设；默认 64）。 */
    public static int pickupAmount(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(K_PICKUP)) {
            int v = tag.m_128451_(K_PICKUP);
            // Values of zero or less fall back to 64, and larger values are capped at 64. For
            // example, 100 reads as 64 and -5 reads as 64.
            if (v > 0) {
                return Math.min(v, 64);
            }
        }
        return 64;
    }

    public static void cyclePickupAmount(ItemStack stack) {
        java.util.List<Integer> presets = cn.ixvemex.generated.maidbettergap.MaidGapConfig.pickupPresets();
        int cur = pickupAmount(stack);
        int idx = presets.indexOf(cur);
        // Moves to the next preset and wraps around. For example, presets 16, 32, 64 with current
        // value 64 gives index 2, then (2+1)%3 = 0, so 16 is stored. A value that is not a preset
        // jumps to the first preset.
        int next = idx < 0 ? presets.get(0) : presets.get((idx + 1) % presets.size());
        stack.m_41784_().m_128405_(K_PICKUP, next);
    }

    /**
     * 按女仆实际槽数解码锁定。槽数多于已存数据时，原第 36、37 槽的锁定挪到最后两格。
     * 无锁定数据时返回 null。
     */
    public static boolean[] slotLocks(ItemStack stack, int maidSlots) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128425_(K_SLOT_CONFIG, 7)) {
            byte[] raw = tag.m_128463_(K_SLOT_CONFIG);
            // size is the larger of maidSlots and the stored length capped at 38. For example, 38
            // stored bytes with 40 maid slots give size 40. With fewer maid slots, the result
            // keeps the stored length and can be longer than maidSlots.
            int size = Math.max(maidSlots, Math.min(raw.length, ORIGINAL_SLOT_NUM));
            byte[] lockBytes = Arrays.copyOf(raw, size);
            // The remap runs only when a full-length array grows. Bytes 36 and 37 move to the last
            // two indices and their old places are zeroed; with 40 slots they land at 38 and 39.
            if (raw.length >= ORIGINAL_SLOT_NUM && size > raw.length && size >= 2) {
                lockBytes[36] = 0;
                lockBytes[37] = 0;
                lockBytes[size - 2] = raw[36];
                lockBytes[size - 1] = raw[37];
            }
            boolean[] out = new boolean[lockBytes.length];
            for (int i = 0; i < lockBytes.length; i++) {
                out[i] = lockBytes[i] != 0;
            }
            return out;
        }
        // Null, not an all-false array, means no lock data was stored. Callers can then tell
        // "never configured" apart from "all unlocked".
        return null;
    }
}
