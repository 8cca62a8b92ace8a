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
     * Index is the tier; tiers 0 to 7 give 1 to 8 slots and tier 8 gives 64.
     */
    public static final int[] SLOTS_BY_TIER = {1, 2, 3, 4, 5, 6, 7, 8, 64};
    /**
     * Data older than version 2 stored tiers 0 to 3 as 2, 4, 6, 8 slots.
     */
    private static final int[] LEGACY_SLOTS_BY_TIER = {2, 4, 6, 8};

    public static final String[] KILL_KEYS =
            {"killCount", "KillCount", "kill_count", "Kills", "kills"};
    public static final String[] STATE_KEYS =
            {"bladeState", "SlashBladeState", "slashblade_state"};

    private CabinetData() {
    }

    public static int tier(ItemStack cabinet) {
        CompoundTag root = getRoot(cabinet, false);
        if (root == null) return 0;
        int stored = Math.max(0, root.getByte(TIER_KEY));
        // Legacy data is mapped to the new tier with the same slot count: legacy tier 1 means 4
        // slots, which becomes tier 3.
        if (root.getInt(DATA_VERSION_KEY) < CURRENT_DATA_VERSION) {
            int mappedStored = Math.min(stored, LEGACY_SLOTS_BY_TIER.length - 1);
            return LEGACY_SLOTS_BY_TIER[mappedStored] - 1;
        }
        return Math.min(stored, SLOTS_BY_TIER.length - 1);
    }

    public static void setTier(ItemStack cabinet, int tier) {
        CompoundTag root = getRoot(cabinet, true);
        // Clamped to 0 to 8 and written with the current version, so a tier set here is never
        // reread through the legacy table.
        root.putByte(TIER_KEY, (byte) Math.max(0,
                Math.min(tier, SLOTS_BY_TIER.length - 1)));
        root.putInt(DATA_VERSION_KEY, CURRENT_DATA_VERSION);
    }

    public static int slotCount(int tier) {
        return SLOTS_BY_TIER[Math.max(0, Math.min(tier, SLOTS_BY_TIER.length - 1))];
    }

    public static NonNullList<ItemStack> loadBlades(ItemStack cabinet) {
        int tier = tier(cabinet);
        int requestedSlots = slotCount(tier);
        CompoundTag root = getRoot(cabinet, false);
        if (root != null && root.getInt(DATA_VERSION_KEY) < CURRENT_DATA_VERSION) {
            int storedTier = Math.max(0, Math.min(root.getByte(TIER_KEY),
                    LEGACY_SLOTS_BY_TIER.length - 1));
            // Ensures a legacy cabinet loads at least as many slots as it used to hold, so no
            // stored item falls off the end.
            requestedSlots = Math.max(requestedSlots, LEGACY_SLOTS_BY_TIER[storedTier]);
        }
        NonNullList<ItemStack> blades = NonNullList.withSize(
                requestedSlots, ItemStack.EMPTY);
        if (root != null && root.contains("Items", 10)) {
            ContainerHelper.loadAllItems(root.getCompound("Items"), blades);
        }
        return blades;
    }

    public static void saveBlades(ItemStack cabinet, NonNullList<ItemStack> blades) {
        saveBladesIfChanged(cabinet, blades);
    }

    public static boolean saveBladesIfChanged(ItemStack cabinet, NonNullList<ItemStack> blades) {
        int effectiveTier = tier(cabinet);
        for (ItemStack blade : blades) {
            // Blade state is flushed into each blade's NBT first, so the comparison below sees
            // current data.
            if (!blade.isEmpty()) Sync.pushBladeStateToNbt(blade);
        }
        CompoundTag inv = new CompoundTag();
        ContainerHelper.saveAllItems(inv, blades);
        CompoundTag root = getRoot(cabinet, true);
        // Skips the write when items are unchanged and the data is already current with no
        // leftover Enabled key; any of these missing forces a rewrite that also upgrades the
        // version.
        if (root.getInt(DATA_VERSION_KEY) == CURRENT_DATA_VERSION
                && !root.contains("Enabled")
                && root.getCompound("Items").equals(inv)) return false;
        root.put("Items", inv);
        // Stores the effective tier read earlier, so a legacy tier is rewritten in the new
        // numbering.
        root.putByte(TIER_KEY, (byte) effectiveTier);
        root.putInt(DATA_VERSION_KEY, CURRENT_DATA_VERSION);
        root.remove("Enabled");
        return true;
    }

    /** Reads the blades of at most the first eight slots for display. */
    public static NonNullList<ItemStack> loadDisplayBlades(ItemStack cabinet) {
        NonNullList<ItemStack> blades = NonNullList.withSize(
                Math.min(8, slotCount(tier(cabinet))), ItemStack.EMPTY);
        CompoundTag root = getRoot(cabinet, false);
        if (root == null) return blades;
        ListTag items = root.getCompound("Items").getList("Items", 10);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag tag = items.getCompound(i);
            // Slots past the first eight, or past the tier's count, are left out of the display
            // list.
            int slot = tag.getByte("Slot") & 0xFF;
            if (slot < blades.size()) blades.set(slot, ItemStack.of(tag));
        }
        return blades;
    }

    /** Display copy carrying only the visible blades and the spirit flag. */
    public static ItemStack displaySnapshot(ItemStack cabinet) {
        if (cabinet.isEmpty()) return ItemStack.EMPTY;
        ItemStack visual = new ItemStack(cabinet.getItem());
        // Tier is capped at 7, at most 8 slots, which matches the eight display positions.
        setTier(visual, Math.min(7, tier(cabinet)));
        CompoundTag root = getRoot(cabinet, false);
        if (root == null) return visual;
        ListTag visible = new ListTag();
        ListTag items = root.getCompound("Items").getList("Items", 10);
        int visibleSlots = Math.min(8, slotCount(tier(cabinet)));
        for (int i = 0; i < items.size(); i++) {
            CompoundTag entry = items.getCompound(i);
            if ((entry.getByte("Slot") & 0xFF) < visibleSlots) visible.add(entry.copy());
        }
        CompoundTag inventory = new CompoundTag();
        inventory.put("Items", visible);
        CompoundTag visualRoot = getRoot(visual, true);
        visualRoot.put("Items", inventory);
        visualRoot.putBoolean("Spirit", hasSpirit(cabinet));
        return visual;
    }

    public static boolean hasSpirit(ItemStack cabinet) {
        CompoundTag root = getRoot(cabinet, false);
        return root != null && root.getBoolean("Spirit");
    }

    public static int summonMode(ItemStack cabinet) {
        CompoundTag root = getRoot(cabinet, false);
        return root == null ? 0 : Math.max(0, Math.min(2, root.getInt("SummonMode")));
    }

    public static void setSummonMode(ItemStack cabinet, int mode) {
        if (!cabinet.isEmpty())
            getRoot(cabinet, true).putInt("SummonMode", Math.max(0, Math.min(2, mode)));
    }

    /** Marks the cabinet as holding a spirit while keeping its tier. */
    public static void awakenSpirit(ItemStack cabinet) {
        int tier = tier(cabinet);
        // Rewriting the tier also stamps the current data version, converting legacy numbering
        // before the flag is added.
        setTier(cabinet, tier);
        getRoot(cabinet, true).putBoolean("Spirit", true);
    }

    public static ListTag bladeTags(ItemStack cabinet) {
        CompoundTag root = getRoot(cabinet, false);
        return root == null ? new ListTag()
                : root.getCompound("Items").getList("Items", 10);
    }

    public static int heartMask(ItemStack cabinet) {
        CompoundTag root = getRoot(cabinet, false);
        // Only the low eight bits count, one per display slot.
        return root == null ? 0 : root.getInt("SwordHearts") & 0xFF;
    }
    public static boolean hasSwordHeart(ItemStack cabinet, int slot) {
        return slot >= 0 && slot < Math.min(8, slotCount(tier(cabinet)))
                && (heartMask(cabinet) & (1 << slot)) != 0;
    }
    public static boolean injectSwordHeart(ItemStack cabinet, int slot) {
        if (cabinet.isEmpty() || slot < 0
                || slot >= Math.min(8, slotCount(tier(cabinet)))
                || hasSwordHeart(cabinet, slot)) return false;
        // The tier rewrite upgrades legacy data; the mask is read before, so no earlier heart is
        // lost.
        int mask = heartMask(cabinet); setTier(cabinet, tier(cabinet));
        getRoot(cabinet, true).putInt("SwordHearts", mask | (1 << slot));
        return true;
    }
    /** Number of blade slots holding a non-empty item. */
    public static int filledCount(ItemStack cabinet) {
        int slots = slotCount(tier(cabinet)); boolean[] used = new boolean[slots];
        for (Tag raw : bladeTags(cabinet)) { CompoundTag tag=(CompoundTag)raw;
            int slot=tag.getByte("Slot") & 0xFF;
            // A slot counts as filled only with a positive count and an id other than empty or
            // minecraft:air.
            if (slot < slots) used[slot] = tag.getByte("Count") > 0
                    && !tag.getString("id").isEmpty()
                    && !"minecraft:air".equals(tag.getString("id"));
        } int count=0; for (boolean filled : used) if(filled) count++; return count;
    }

    // ---------- Blade kill count storage ----------

    /** Location of a blade's kill count in its NBT, top level or inside a state compound. */
    private static final class KillSlot {
        private final CompoundTag holder;
        private final String key;
        private KillSlot(CompoundTag h, String k) { holder = h; key = k; }
        private int get() { return holder.getInt(key); }
        private void set(int v) { holder.putInt(key, v); }
    }

    private static KillSlot locate(ItemStack blade, boolean create) {
        if (blade.isEmpty()) return null;
        CompoundTag tag = blade.getTag();
        if (tag == null && create) tag = blade.getOrCreateTag();
        if (tag == null) return null;
        for (String key : KILL_KEYS) {
            // Type 99 matches any numeric tag; top-level keys win over keys in a state compound,
            // in array order.
            if (tag.contains(key, 99)) return new KillSlot(tag, key);
        }
        for (String sk : STATE_KEYS) {
            if (tag.contains(sk, 10)) {
                CompoundTag state = tag.getCompound(sk);
                for (String key : KILL_KEYS) {
                    if (state.contains(key, 99)) {
                        return new KillSlot(state, key);
                    }
                }
            }
        }
        // With create set, a fresh counter goes under the first state key and first kill key,
        // reusing an existing state compound.
        if (!create) return null;
        CompoundTag root = blade.getOrCreateTag();
        CompoundTag state;
        if (root.contains(STATE_KEYS[0], 10)) {
            state = root.getCompound(STATE_KEYS[0]);
        } else {
            state = new CompoundTag();
            root.put(STATE_KEYS[0], state);
        }
        return new KillSlot(state, KILL_KEYS[0]);
    }

    public static int readKills(ItemStack blade) {
        int fromCap = Sync.readKillCountFromCapability(blade);
        // A non-negative bridge result is authoritative; a negative one means fall back to NBT.
        if (fromCap >= 0) return fromCap;
        KillSlot slot = locate(blade, false);
        return slot == null ? 0 : slot.get();
    }

    /** Add kills up to the given cap and return the amount added. */
    public static int addKills(ItemStack blade, int add, int cap) {
        if (blade.isEmpty() || add <= 0) return 0;
        int viaCap = Sync.addKillCountViaCapability(blade, add, cap);
        if (viaCap >= 0) return viaCap;
        KillSlot slot = locate(blade, true);
        if (slot == null) return 0;
        int before = slot.get();
        if (before >= cap) return 0;
        // Adding in long avoids int overflow; before 5, add 10 and cap 12 store 12 and return 7.
        int after = (int) Math.min(cap, (long) before + add);
        slot.set(after);
        return after - before;
    }

    public static List<String> searchTokens(ItemStack blade) {
        List<String> out = new ArrayList<>();
        if (!blade.isEmpty()) out.add(blade.getHoverName().getString().toLowerCase(Locale.ROOT));
        return out;
    }

    private static CompoundTag getRoot(ItemStack cabinet, boolean create) {
        // For an empty stack with create set, the compound returned by the read is not guaranteed
        // to stay in the stack's tag.
        if (cabinet.isEmpty()) return create
                ? cabinet.getOrCreateTag().getCompound(TAG) : null;
        CompoundTag tag = create ? cabinet.getOrCreateTag() : cabinet.getTag();
        if (tag == null) return null;
        if (!tag.contains(TAG, 10)) {
            if (!create) return null;
            tag.put(TAG, new CompoundTag());
        }
        return tag.getCompound(TAG);
    }

    /** Delegates blade state and kill count access to the SlashBlade bridge. */
    static final class Sync {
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
