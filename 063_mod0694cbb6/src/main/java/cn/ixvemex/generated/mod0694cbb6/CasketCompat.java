/*
 * Finds the first sword cabinet on a server player, checking two held slots first and then the
 * inventory's f_35974_ list. It decodes the cabinet's 64 stored stacks from SCabinet/Items and
 * either filters them into technique blades or evolves them in place. techniqueBlades caches one
 * immutable filtered list per player and reuses it for a short window. evolveStoredBlades writes
 * changed blades back into the cabinet tag and flags the inventory and menus. remove and clear
 * drop cached entries.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

/**
 * Reads and updates the blades stored in the sword cabinet's NBT.
 *
 * <p>Only a cabinet the player holds or carries counts. Decoded blades are
 * cached for a few ticks while the cabinet item and its root tag stay unchanged,
 * so frequent technique scans do not decode the cabinet every tick.</p>
 */
public final class CasketCompat {
    private static final String CASKET_MOD_ID = "slashblade_casket";
    private static final String ROOT_TAG = "SCabinet";
    private static final String ITEMS_TAG = "Items";
    private static final int MAX_SLOTS = 64;

    /**
     * One snapshot per player: the cabinet stack found, its root tag as decoded, the world tick of
     * decoding, and the resulting immutable blade list.
     */
    private record Snapshot(ItemStack cabinet, CompoundTag root, long tick, List<ItemStack> blades) {}

    /**
     * Lets findCabinetSlot return a lookup that re-reads the slot at call time rather than a stack
     * captured earlier.
     */
    private interface CabinetSlot {
        ItemStack get();
    }

    /**
     * Weak keys let entries for discarded player objects be collected even if remove is never
     * called.
     */
    private static final Map<ServerPlayer, Snapshot> SNAPSHOTS = new WeakHashMap<>();

    private static List<ItemStack> techniqueBlades(ServerPlayer player) {
        ItemStack cabinet = findActiveCabinet(player);
        if (cabinet.m_41619_()) {
            // With no cabinet present, any stale snapshot is dropped as well.
            SNAPSHOTS.remove(player);
            return List.of();
        }
        CompoundTag root = cabinet.m_41737_(ROOT_TAG);
        long tick = player.m_284548_().m_46467_();
        Snapshot previous = SNAPSHOTS.get(player);
        // Reuse needs the very same stack object, an equal root tag and a snapshot under 5 ticks
        // old. For example, a snapshot stored at tick 100 is reused through tick 104 and rebuilt
        // at tick 105.
        if (previous != null && previous.cabinet() == cabinet && tick - previous.tick() < 5
            && Objects.equals(root, previous.root())) {
            return previous.blades();
        }
        List<ItemStack> blades = new ArrayList<>();
        for (ItemStack stored : loadNbtBlades(cabinet)) {
            // Keeps only non-empty stacks whose blade state exists and is neither broken nor
            // sealed.
            if (!stored.m_41619_() && BladeCompat.state(stored).filter(state -> !state.isBroken() && !state.isSealed()).isPresent()) {
                blades.add(stored);
            }
        }
        List<ItemStack> result = List.copyOf(blades);
        // The root is stored as a copy made with m_6426_, so later edits to the live tag fail the
        // equality check above and force a re-decode.
        SNAPSHOTS.put(player, new Snapshot(cabinet, root == null ? null : root.m_6426_(), tick, result));
        return result;
    }

    public static void remove(ServerPlayer player) {
        SNAPSHOTS.remove(player);
    }

    public static void clear() {
        SNAPSHOTS.clear();
    }

    /**
     * Returns how many blades changed. The cabinet tag is rewritten, and the inventory and menus
     * are flagged, only when at least one blade changed.
     */
    public static int evolveStoredBlades(ServerPlayer player) {
        ItemStack cabinet = findActiveCabinet(player);
        if (cabinet.m_41619_()) {
            return 0;
        }
        NonNullList<ItemStack> blades = loadNbtBlades(cabinet);
        int changed = evolve(blades);
        if (changed == 0) {
            return 0;
        }
        saveNbtBlades(cabinet, blades);
        player.m_150109_().m_6596_();
        player.f_36095_.m_38946_();
        // The second menu is handled only when it is a different object from f_36095_, so the same
        // menu is not flagged twice.
        if (player.f_36096_ != player.f_36095_) {
            player.f_36096_.m_38946_();
        }
        return changed;
    }

    /**
     * Passes the cached or freshly decoded technique blade list straight to the action; nothing is
     * hidden or restored around the call.
     */
    public static void withTechniqueBladesHidden(ServerPlayer player, Consumer<List<ItemStack>> action) {
        action.accept(techniqueBlades(player));
    }

    public static boolean hasTechnique(ServerPlayer player) {
        for (ItemStack stored : techniqueBlades(player)) {
            if (SwordSpiritTechniqueService.active(stored)) {
                return true;
            }
        }
        return false;
    }

    private static int evolve(NonNullList<ItemStack> blades) {
        int changed = 0;
        for (ItemStack blade : blades) {
            ISlashBladeState state = BladeCompat.state(blade).orElse(null);
            // Each blade whose state has EVOLUTION_ECHO gets EVOLUTION_ATTACK added to its base
            // attack, and the state is serialized into its bladeState tag. The edits land only in
            // the decoded list, so saveNbtBlades must follow for them to reach the cabinet.
            if (state == null || !BladeCompat.hasEffect(state, GeneratedMod.EVOLUTION_ECHO)) {
                continue;
            }
            state.setBaseAttackModifier(state.getBaseAttackModifier() + AbilityTuning.EVOLUTION_ATTACK.asFloat());
            state.setNonEmpty();
            blade.m_41784_().m_128365_("bladeState", state.serializeNBT());
            changed++;
        }
        return changed;
    }

    private static NonNullList<ItemStack> loadNbtBlades(ItemStack cabinet) {
        // Starts as 64 empty slots. ContainerHelper fills only the slots named in the tag, and a
        // missing or non-compound (type 10) Items entry leaves every slot empty.
        NonNullList<ItemStack> blades = NonNullList.m_122780_(MAX_SLOTS, ItemStack.f_41583_);
        CompoundTag root = cabinet.m_41737_(ROOT_TAG);
        if (root != null && root.m_128425_(ITEMS_TAG, 10)) {
            ContainerHelper.m_18980_(root.m_128469_(ITEMS_TAG), blades);
        }
        return blades;
    }

    private static void saveNbtBlades(ItemStack cabinet, NonNullList<ItemStack> blades) {
        CompoundTag items = new CompoundTag();
        ContainerHelper.m_18973_(items, blades);
        // Replaces the Items compound under ROOT_TAG with one encoded from the full 64-slot list.
        cabinet.m_41698_(ROOT_TAG).m_128365_(ITEMS_TAG, items);
    }

    private static ItemStack findActiveCabinet(ServerPlayer player) {
        CabinetSlot slot = findCabinetSlot(player);
        return slot == null ? ItemStack.f_41583_ : slot.get();
    }

    private static CabinetSlot findCabinetSlot(ServerPlayer player) {
        if (isCabinet(player.m_21205_())) {
            return new CabinetSlot() { @Override public ItemStack get() { return player.m_21205_(); } };
        }
        if (isCabinet(player.m_21206_())) {
            return new CabinetSlot() { @Override public ItemStack get() { return player.m_21206_(); } };
        }
        // Returns the first match. The index is captured so that get reads that same slot again
        // later.
        for (int slot = 0; slot < player.m_150109_().f_35974_.size(); slot++) {
            if (isCabinet(player.m_150109_().f_35974_.get(slot))) {
                int index = slot;
                return new CabinetSlot() { @Override public ItemStack get() { return player.m_150109_().f_35974_.get(index); } };
            }
        }
        return null;
    }

    private static boolean isCabinet(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        // Matches by registry id: namespace slashblade_casket and path sword_cabinet.
        return CASKET_MOD_ID.equals(id.m_135827_()) && "sword_cabinet".equals(id.m_135815_());
    }

    private CasketCompat() {}
}
