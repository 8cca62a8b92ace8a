/*
 * Reads and writes a cabinet's state in the SCabinet compound of its item stack: tier, stored
 * blades, spirit flag, summon mode and a per-slot heart bitmask, plus kill counts on single
 * blades. Data written before version 2 used four tiers with 2, 4, 6 or 8 slots, and tier maps
 * that onto the current nine-step table. setTier always stamps the current version, and
 * saveBladesIfChanged does so whenever it writes. Blades are stored as an Items compound holding
 * an Items list of slotted entries, and the loading, display and snapshot paths each bound the
 * slot range differently. Kill counts go through SlashBladeBridge first and fall back to NBT keys.
 */
package cn.ixvemex.generated.seobj28seseseses.data;

import cn.ixvemex.generated.seobj28seseseses.logic.SlashBladeBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

/** Cargo and progression stored in the item that is the cabinet. */
public final class CabinetData {
    public static final String TAG = "SCabinet";
    private static final String TIER_KEY = "Tier";
    private static final String DATA_VERSION_KEY = "DataVersion";
    private static final int CURRENT_DATA_VERSION = 2;
    /**
     * Slot counts for tier indexes 0 to 8. Tier 8 jumps to 64 slots, while the display paths show
     * at most the first eight.
     */
    public static final int[] SLOTS_BY_TIER = {1, 2, 3, 4, 5, 6, 7, 8, 64};
    /**
     * Slot counts for the old tiers 0 to 3, used only when DataVersion is below 2.
     */
    private static final int[] LEGACY_SLOTS_BY_TIER = {2, 4, 6, 8};

    /**
     * Kill count key spellings, tried in this order at top level and inside each state compound.
     */
    public static final String[] KILL_KEYS =
            {"killCount", "KillCount", "kill_count", "Kills", "kills"};
    public static final String[] STATE_KEYS =
            {"bladeState", "SlashBladeState", "slashblade_state"};

    private CabinetData() {
    }

    public static int tier(ItemStack cabinet) {
        CompoundTag root = getRoot(cabinet, false);
        if (root == null) return 0;
        // Negative stored bytes become 0, and a missing compound has already returned tier 0.
        int stored = Math.max(0, root.m_128445_(TIER_KEY));
        // For legacy data, a stored 2 maps to 6 slots and is returned as tier 5, and slotCount(5)
        // is again 6. Any stored value above 3 is clamped to 3, giving tier 7.
        if (root.m_128451_(DATA_VERSION_KEY) < CURRENT_DATA_VERSION) {
            int mappedStored = Math.min(stored, LEGACY_SLOTS_BY_TIER.length - 1);
            return LEGACY_SLOTS_BY_TIER[mappedStored] - 1;
        }
        return Math.min(stored, SLOTS_BY_TIER.length - 1);
    }

    public static void setTier(ItemStack cabinet, int tier) {
        CompoundTag root = getRoot(cabinet, true);
        root.m_128344_(TIER_KEY, (byte) Math.max(0,
                Math.min(tier, SLOTS_BY_TIER.length - 1)));
        // Stamping the version makes later tier calls read this byte with the current table, not
        // the legacy one.
        root.m_128405_(DATA_VERSION_KEY, CURRENT_DATA_VERSION);
    }

    public static int slotCount(int tier) {
        // Out-of-range tiers are clamped, so -1 gives 1 slot and 20 gives 64.
        return SLOTS_BY_TIER[Math.max(0, Math.min(tier, SLOTS_BY_TIER.length - 1))];
    }

    public static NonNullList<ItemStack> loadBlades(ItemStack cabinet) {
        int tier = tier(cabinet);
        int requestedSlots = slotCount(tier);
        CompoundTag root = getRoot(cabinet, false);
        if (root != null && root.m_128451_(DATA_VERSION_KEY) < CURRENT_DATA_VERSION) {
            int storedTier = Math.max(0, Math.min(root.m_128445_(TIER_KEY),
                    LEGACY_SLOTS_BY_TIER.length - 1));
            // For legacy data, the list is at least as long as the old slot count, so entries
            // saved under the old layout still have a slot to land in.
            requestedSlots = Math.max(requestedSlots, LEGACY_SLOTS_BY_TIER[storedTier]);
        }
        NonNullList<ItemStack> blades = NonNullList.m_122780_(
                requestedSlots, ItemStack.f_41583_);
        if (root != null && root.m_128425_("Items", 10)) {
            // Entries whose Slot falls outside the list are not loaded.
            ContainerHelper.m_18980_(root.m_128469_("Items"), blades);
        }
        return blades;
    }

    public static void saveBlades(ItemStack cabinet, NonNullList<ItemStack> blades) {
        saveBladesIfChanged(cabinet, blades);
    }

    public static boolean saveBladesIfChanged(ItemStack cabinet, NonNullList<ItemStack> blades) {
        // The tier is read before the version is rewritten below. For legacy data it is already
        // mapped to the current table; read afterwards, the old byte would be treated as a current
        // tier.
        int effectiveTier = tier(cabinet);
        for (ItemStack blade : blades) {
            // Each blade's state is pushed into its NBT first, so the serialised entries include
            // it.
            if (!blade.m_41619_()) Sync.pushBladeStateToNbt(blade);
        }
        CompoundTag inv = new CompoundTag();
        ContainerHelper.m_18973_(inv, blades);
        CompoundTag root = getRoot(cabinet, true);
        // The write is skipped only when nothing would change: current version, no leftover
        // Enabled key and identical items. The return value tells callers whether the stack was
        // modified.
        if (root.m_128451_(DATA_VERSION_KEY) == CURRENT_DATA_VERSION
                && !root.m_128441_("Enabled")
                && root.m_128469_("Items").equals(inv)) return false;
        root.m_128365_("Items", inv);
        root.m_128344_(TIER_KEY, (byte) effectiveTier);
        root.m_128405_(DATA_VERSION_KEY, CURRENT_DATA_VERSION);
        root.m_128473_("Enabled");
        return true;
    }

    /** Reads the blades of at most the first eight slots for display. */
    public static NonNullList<ItemStack> loadDisplayBlades(ItemStack cabinet) {
        // At most eight slots, and fewer for low tiers: tier 2 gives three.
        NonNullList<ItemStack> blades = NonNullList.m_122780_(
                Math.min(8, slotCount(tier(cabinet))), ItemStack.f_41583_);
        CompoundTag root = getRoot(cabinet, false);
        if (root == null) return blades;
        ListTag items = root.m_128469_("Items").m_128437_("Items", 10);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag tag = items.m_128728_(i);
            int slot = tag.m_128445_("Slot") & 0xFF;
            // A later entry for a slot overwrites an earlier one, and out-of-range slots are
            // ignored.
            if (slot < blades.size()) blades.set(slot, ItemStack.m_41712_(tag));
        }
        return blades;
    }

    /** Display copy carrying only the visible blades and the spirit flag. */
    public static ItemStack displaySnapshot(ItemStack cabinet) {
        if (cabinet.m_41619_()) return ItemStack.f_41583_;
        // A fresh stack of the same item, so none of the cabinet's other tag data is carried over.
        ItemStack visual = new ItemStack(cabinet.m_41720_());
        // Tier is capped at 7, which is eight slots and matches the filter below, so a 64-slot
        // cabinet shows as an eight-slot one.
        setTier(visual, Math.min(7, tier(cabinet)));
        CompoundTag root = getRoot(cabinet, false);
        if (root == null) return visual;
        ListTag visible = new ListTag();
        ListTag items = root.m_128469_("Items").m_128437_("Items", 10);
        int visibleSlots = Math.min(8, slotCount(tier(cabinet)));
        for (int i = 0; i < items.size(); i++) {
            CompoundTag entry = items.m_128728_(i);
            // Entries are copied, so the snapshot shares no tags with the cabinet.
            if ((entry.m_128445_("Slot") & 0xFF) < visibleSlots) visible.add(entry.m_6426_());
        }
        CompoundTag inventory = new CompoundTag();
        inventory.m_128365_("Items", visible);
        CompoundTag visualRoot = getRoot(visual, true);
        visualRoot.m_128365_("Items", inventory);
        visualRoot.m_128379_("Spirit", hasSpirit(cabinet));
        return visual;
    }

    public static boolean hasSpirit(ItemStack cabinet) {
        CompoundTag root = getRoot(cabinet, false);
        return root != null && root.m_128471_("Spirit");
    }

    public static int summonMode(ItemStack cabinet) {
        CompoundTag root = getRoot(cabinet, false);
        // Modes are clamped to 0..2, and a missing compound reads as 0.
        return root == null ? 0 : Math.max(0, Math.min(2, root.m_128451_("SummonMode")));
    }

    public static void setSummonMode(ItemStack cabinet, int mode) {
        if (cabinet.m_41619_()) return;
        // Creating the compound through setTier stamps tier 0 and the current version before the
        // mode is added.
        if (getRoot(cabinet, false) == null) setTier(cabinet, 0);
        getRoot(cabinet, true).m_128405_("SummonMode", Math.max(0, Math.min(2, mode)));
    }

    /** Marks the cabinet as holding a spirit while keeping its tier. */
    public static void awakenSpirit(ItemStack cabinet) {
        int tier = tier(cabinet);
        // Rewriting the same tier stamps the current version and stores a legacy tier in current
        // numbering.
        setTier(cabinet, tier);
        getRoot(cabinet, true).m_128379_("Spirit", true);
    }

    public static ListTag bladeTags(ItemStack cabinet) {
        CompoundTag root = getRoot(cabinet, false);
        return root == null ? new ListTag()
                : root.m_128469_("Items").m_128437_("Items", 10);
    }

    public static int heartMask(ItemStack cabinet) {
        CompoundTag root = getRoot(cabinet, false);
        // Only the low eight bits count, one per visible slot.
        return root == null ? 0 : root.m_128451_("SwordHearts") & 0xFF;
    }
    public static boolean hasSwordHeart(ItemStack cabinet, int slot) {
        // Slot must be a visible slot, below both eight and the tier's count; slot 3 tests bit
        // value 8.
        return slot >= 0 && slot < Math.min(8, slotCount(tier(cabinet)))
                && (heartMask(cabinet) & (1 << slot)) != 0;
    }
    public static boolean injectSwordHeart(ItemStack cabinet, int slot) {
        if (cabinet.m_41619_() || slot < 0
                || slot >= Math.min(8, slotCount(tier(cabinet)))
                || hasSwordHeart(cabinet, slot)) return false;
        // The mask is read before setTier, which restamps the current version while keeping the
        // mapped tier.
        int mask = heartMask(cabinet); setTier(cabinet, tier(cabinet));
        getRoot(cabinet, true).m_128405_("SwordHearts", mask | (1 << slot));
        return true;
    }
    /** Number of blade slots holding a non-empty item. */
    public static int filledCount(ItemStack cabinet) {
        // Only slots below the tier's count are considered. A slot is filled when its last entry
        // has a positive Count and an id that is neither empty nor minecraft:air.
        int slots = slotCount(tier(cabinet)); boolean[] used = new boolean[slots];
        for (Tag raw : bladeTags(cabinet)) { CompoundTag tag=(CompoundTag)raw;
            int slot=tag.m_128445_("Slot") & 0xFF;
            if (slot < slots) used[slot] = tag.m_128445_("Count") > 0
                    && !tag.m_128461_("id").isEmpty()
                    && !"minecraft:air".equals(tag.m_128461_("id"));
        } int count=0; for (boolean filled : used) if(filled) count++; return count;
    }

    // ---------- Blade kill count storage ----------

    /** Location of a blade's kill count in its NBT, top level or inside a state compound. */
    private static final class KillSlot {
        private final CompoundTag holder;
        private final String key;
        private KillSlot(CompoundTag h, String k) { holder = h; key = k; }
        private int get() { return holder.m_128451_(key); }
        private void set(int v) { holder.m_128405_(key, v); }
    }

    /**
     * Looks for each KILL_KEYS key holding a number at top level first, then inside each
     * STATE_KEYS compound. Without create, a blade with no tag or no match gives null.
     */
    private static KillSlot locate(ItemStack blade, boolean create) {
        if (blade.m_41619_()) return null;
        CompoundTag tag = blade.m_41783_();
        if (tag == null && create) tag = blade.m_41784_();
        if (tag == null) return null;
        for (String key : KILL_KEYS) {
            // Type 99 accepts any numeric tag, so byte, short and int counts all match.
            if (tag.m_128425_(key, 99)) return new KillSlot(tag, key);
        }
        for (String sk : STATE_KEYS) {
            if (tag.m_128425_(sk, 10)) {
                CompoundTag state = tag.m_128469_(sk);
                for (String key : KILL_KEYS) {
                    if (state.m_128425_(key, 99)) {
                        return new KillSlot(state, key);
                    }
                }
            }
        }
        // With create, a missing count goes under killCount inside bladeState, reusing that
        // compound if it exists. The value stays unset, so get reads 0.
        if (!create) return null;
        CompoundTag root = blade.m_41784_();
        CompoundTag state;
        if (root.m_128425_(STATE_KEYS[0], 10)) {
            state = root.m_128469_(STATE_KEYS[0]);
        } else {
            state = new CompoundTag();
            root.m_128365_(STATE_KEYS[0], state);
        }
        return new KillSlot(state, KILL_KEYS[0]);
    }

    public static int readKills(ItemStack blade) {
        // A negative bridge result falls through to NBT, and a count found nowhere reads as 0.
        int fromCap = Sync.readKillCountFromCapability(blade);
        if (fromCap >= 0) return fromCap;
        KillSlot slot = locate(blade, false);
        return slot == null ? 0 : slot.get();
    }

    /** Add kills up to the given cap and return the amount added. */
    public static int addKills(ItemStack blade, int add, int cap) {
        if (blade.m_41619_() || add <= 0) return 0;
        // A negative bridge result falls through to the NBT path below.
        int viaCap = Sync.addKillCountViaCapability(blade, add, cap);
        if (viaCap >= 0) return viaCap;
        KillSlot slot = locate(blade, true);
        if (slot == null) return 0;
        int before = slot.get();
        // A count already at or above the cap is left as it is, even when above it.
        if (before >= cap) return 0;
        // Computed in long so before + add can't overflow. For example, before 95, add 10 and cap
        // 100 store 100 and return 5.
        int after = (int) Math.min(cap, (long) before + add);
        slot.set(after);
        return after - before;
    }

    public static List<String> searchTokens(ItemStack blade) {
        List<String> out = new ArrayList<>();
        // Lowercased with Locale.ROOT so matching doesn't depend on the system locale. An empty
        // blade gives no tokens.
        if (!blade.m_41619_()) out.add(blade.m_41786_().getString().toLowerCase(Locale.ROOT));
        return out;
    }

    private static CompoundTag getRoot(ItemStack cabinet, boolean create) {
        if (cabinet.m_41619_()) return create
                ? cabinet.m_41784_().m_128469_(TAG) : null;
        // Without create, a stack with no tag or no SCabinet compound gives null and nothing is
        // written. With create, the tag and compound are added as needed.
        CompoundTag tag = create ? cabinet.m_41784_() : cabinet.m_41783_();
        if (tag == null) return null;
        if (!tag.m_128425_(TAG, 10)) {
            if (!create) return null;
            tag.m_128365_(TAG, new CompoundTag());
        }
        return tag.m_128469_(TAG);
    }

    /** Delegates blade state and kill count access to the SlashBlade bridge. */
    static final class Sync {
        /**
         * Each method forwards straight to SlashBladeBridge; the kill-count callers above treat
         * negative results as unavailable.
         */
        static int readKillCountFromCapability(ItemStack blade) {
            return SlashBladeBridge.readKillCount(blade);
        }
        static int addKillCountViaCapability(ItemStack blade, int add, int cap) {
            return SlashBladeBridge.addKillCount(blade, add, cap);
        }
        static void pushBladeStateToNbt(ItemStack blade) {
            SlashBladeBridge.pushStateToNbt(blade);
        }
    }
}
