package com.brisarel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The binding snapshot: a server-side persistent-data record of every bound
 * item the player holds, storing the item with its high-water count and,
 * while it is missing, the tick it went missing.
 *
 * <p>Each bound stack carries a per-instance UUID in its NBT ({@code
 * EternityBoundId}) and is made unbreakable.
 *
 * <p>The snapshot lives in {@code getPersistentData()} under
 * {@value #TAG_SNAPSHOT} and is copied across player clones by {@link
 * #copyOnClone}.
 */
public final class EternityBinding {
    /** Stable per-instance id stamped into bound items. */
    private static final String TAG_ID = "EternityBoundId";
    /** Persistent-data key holding the binding snapshot. */
    public static final String TAG_SNAPSHOT = "EternityBoundItems";
    /** Per-entry tick stamp of when a bound item went missing. */
    private static final String TAG_MISSING = "EternityMissingSince";

    private EternityBinding() {}

    /** The instance id stamped on the stack, or {@code null} if never stamped. */
    @Nullable
    public static UUID boundId(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Type 8 is the NBT string type; an id stored under any other type is treated as absent.
        if (tag != null && tag.m_128425_(TAG_ID, 8)) {
            try {
                // A tag of the right type but not in UUID form counts as unstamped, so assignId
                // will overwrite it with a fresh id.
                return UUID.fromString(tag.m_128461_(TAG_ID));
            } catch (IllegalArgumentException ignored) {
                return null;
            }
        }
        return null;
    }

    /** Stamps a fresh id on the stack if it has none (idempotent). */
    private static void assignId(ItemStack stack) {
        if (boundId(stack) == null) {
            stack.m_41784_().m_128359_(TAG_ID, UUID.randomUUID().toString());
        }
    }

    /**
     * Strips the binding id and a set {@code Unbreakable} flag, and clears the
     * tag entirely if that leaves it empty.
     */
    private static void release(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return;
        }
        tag.m_128473_(TAG_ID);
        // Only a true flag is removed; a present but false flag is left in place.
        if (tag.m_128441_("Unbreakable") && tag.m_128471_("Unbreakable")) {
            tag.m_128473_("Unbreakable");
        }
        // Dropping an emptied tag lets a released stack compare equal to and stack with plain
        // copies of the item.
        if (tag.m_128456_()) {
            stack.m_41751_(null);
        }
    }

    /** Marks the stack unbreakable. */
    private static void makeUnbreakable(ItemStack stack) {
        if (!stack.m_41784_().m_128471_("Unbreakable")) {
            stack.m_41784_().m_128379_("Unbreakable", true);
        }
    }

    /** The player's own stacks: the inventory plus the worn Curios stacks. */
    private static List<ItemStack> ownStacks(ServerPlayer player) {
        List<ItemStack> out = new ArrayList<>();
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            out.add(inv.m_8020_(i));
        }
        out.addAll(CurioCompat.wornCurioStacks(player));
        return out;
    }

    /**
     * Own stacks plus the open menu's slots other than the player's own
     * inventory.
     */
    private static List<ItemStack> allStacks(ServerPlayer player) {
        List<ItemStack> out = ownStacks(player);
        AbstractContainerMenu menu = player.f_36096_;
        if (menu != null) {
            for (Slot slot : menu.f_38839_) {
                // The player's inventory slots are already listed by ownStacks; skipping them
                // avoids counting the same stack twice.
                if (slot.f_40218_ == player.m_150109_()) continue;
                out.add(slot.m_7993_());
            }
        }
        return out;
    }

    /**
     * Per-tick maintenance: stamps and unbreaks held bound items, keeps the
     * snapshot's high-water counts, tops a consumed count back up when
     * consumption is prevented, and gives a missing item back once the disarm
     * grace has run out when disarming is prevented.
     */
    public static void maintain(ServerPlayer player) {
        if (player.m_213877_() || player.m_21224_() || player.m_5833_()) {
            return;
        }
        // Creative players are exempt when the config unlocks binding for them.
        if (EternityConfig.get(EternityConfig.CREATIVE_UNLOCK_BINDING)
                && player.m_7500_()) {
            return;
        }
        boolean preventConsume = EternityConfig.get(EternityConfig.PREVENT_CONSUME);
        boolean preventDisarm = EternityConfig.get(EternityConfig.PREVENT_DISARM);
        // Nothing to enforce when both guards are off.
        if (!preventConsume && !preventDisarm) {
            return;
        }
        Map<UUID, CompoundTag> book = load(player);
        Map<UUID, Integer> carried = new LinkedHashMap<>();
        Map<UUID, ItemStack> prototypes = new LinkedHashMap<>();
        boolean changed = false;
        boolean returned = false; // did we just put anything back into the inventory?

        // 1) stamp + unbreak every reachable bound item, and tally the counts we
        //    actually see.
        for (ItemStack stack : allStacks(player)) {
            if (stack.m_41619_()) continue;
            if (EternityHelper.isBound(stack)) {
                assignId(stack);
                makeUnbreakable(stack);
                UUID id = boundId(stack);
                if (id == null) continue;
                // Several stacks sharing one id add up, so a split stack counts as one total; 3
                // plus 2 gives 5.
                carried.merge(id, stack.m_41613_(), Integer::sum);
                // The first stack seen with an id becomes the template for refills and for the
                // saved entry.
                prototypes.putIfAbsent(id, stack.m_41777_());
                if (book.get(id) == null) changed = true; // newly snapshotted
            } else if (stack.m_41783_() != null && stack.m_41783_().m_128425_(TAG_ID, 8)) {
                // No longer bound: strip the leftover stamp.
                release(stack);
                changed = true;
            }
        }

        // 2) entries still held: top a consumed count back up to the high-water
        //    mark and record the mark.
        Map<UUID, CompoundTag> updated = new LinkedHashMap<>();
        for (Map.Entry<UUID, Integer> e : carried.entrySet()) {
            UUID id = e.getKey();
            int cur = e.getValue();
            CompoundTag prev = book.get(id);
            // First-ever snapshot seeds the high-water mark at the current count.
            int prior = prev == null ? cur : Math.max(1, ItemStack.m_41712_(prev).m_41613_());
            // The mark only ever rises: held 5 with a saved 8 stays 8, held 10 raises it to 10.
            int highWater = Math.max(prior, cur);

            int missing = 0;
            if (preventConsume && cur < highWater) {
                missing = highWater - cur;
                // giveBack returns what did not fit, so afterwards missing holds what was put back;
                // with a mark of 8, 5 held and room for 2, it ends at 2.
                missing -= giveBack(player, id, prototypes.get(id), missing);
                changed = true;
                // Set when anything was put back, so the refilled slots are resent.
                returned = returned || missing > 0;
            }
            ItemStack store = prototypes.get(id).m_41777_();
            store.m_41764_(Math.max(1, highWater));
            updated.put(id, store.m_41739_(new CompoundTag()));
        }

        // 3) entries whose item is no longer reachable
        for (Map.Entry<UUID, CompoundTag> e : book.entrySet()) {
            UUID id = e.getKey();
            if (carried.containsKey(id)) continue; // already handled above
            ItemStack old = ItemStack.m_41712_(e.getValue());
            // An entry whose saved item fails to load as a stack is dropped, because it is never
            // copied into updated.
            if (old.m_41619_()) continue;
            changed = true;
            // With disarm prevention off, entries for items no longer reachable are simply dropped
            // from the snapshot.
            if (preventDisarm) {
                // TAG_MISSING holds the tick the item first went missing.
                long now = player.m_9236_().m_46467_();
                long missingTick = e.getValue().m_128441_(TAG_MISSING)
                        ? e.getValue().m_128454_(TAG_MISSING) : 0L;
                // Zero means no stamp yet, so the first tick an item goes missing starts its grace
                // at the current game time.
                if (missingTick == 0L) missingTick = now;
                // Seconds become ticks at 20 per second and negative settings count as 0; 3
                // seconds gives 60 ticks, and 0 returns the item at once.
                long graceTicks = 20L * Math.max(0, EternityConfig.DISARM_GRACE_SECONDS.get());
                if (now - missingTick >= graceTicks) {
                    // Grace exhausted: release the item's binding and give it back;
                    // the entry is dropped from the snapshot.
                    int want = Math.max(1, old.m_41613_());
                    // The stamp is removed before the copy is given back, so the returned item is
                    // no longer tracked by id.
                    release(old);
                    int after = giveBack(player, id, old, want);
                    // The message is sent only when at least one item fit; anything that did not
                    // fit is lost with the dropped entry.
                    if (after < want) {
                        returned = true;
                        player.m_5661_(Component.m_237110_("message.eternity.returned", old.m_41786_()), true);
                    }
                    continue;
                }
                // Still within the grace: keep the entry with its missing stamp.
                ItemStack keep = old.m_41777_();
                keep.m_41764_(Math.max(1, old.m_41613_()));
                CompoundTag tag = keep.m_41739_(new CompoundTag());
                tag.m_128356_(TAG_MISSING, missingTick);
                updated.put(id, tag);
            }
        }

        // 4) persist any snapshot change
        if (changed || !updated.keySet().equals(book.keySet())) {
            save(player, updated);
        }
        if (returned) {
            // Resend the refilled slots to the client.
            forceResync(player);
        }
    }

    /**
     * Clears the client-side copy of every open-menu slot that shows a bound
     * stack from the player's inventory, so the next broadcast resends it.
     */
    private static void forceResync(ServerPlayer player) {
        AbstractContainerMenu menu = player.f_36096_;
        if (menu == null) return;
        Inventory inv = player.m_150109_();
        boolean any = false;
        for (int i = 0; i < menu.f_38839_.size(); i++) {
            Slot slot = menu.f_38839_.get(i);
            if (slot.f_40218_ != inv) continue;
            int s = slot.m_150661_();
            // Guards against a slot index outside the inventory, which would otherwise throw.
            if (s < 0 || s >= inv.m_6643_()) continue;
            ItemStack stack = inv.m_8020_(s);
            if (!EternityHelper.isBound(stack)) continue;
            // Clearing the remote copy of the slot makes the following broadcast see a difference
            // and resend the real stack.
            menu.m_150404_(i, ItemStack.f_41583_);
            any = true;
        }
        if (any) {
            resyncCount++;
            menu.m_38946_();
        }
    }

    /** Number of times {@link #forceResync} resynced something. */
    private static int resyncCount = 0;

    public static int resyncCount() { return resyncCount; }

    public static void resetResyncCount() { resyncCount = 0; }

    /**
     * Puts {@code missing} items back: tops up held stacks with the same id
     * first, then adds fresh copies of the prototype. Returns the count that
     * did not fit into the inventory.
     */
    private static int giveBack(ServerPlayer player, UUID id, ItemStack prototype, int missing) {
        int remaining = missing;
        for (ItemStack held : ownStacks(player)) {
            if (remaining <= 0) break;
            if (held.m_41619_() || !id.equals(boundId(held))) continue;
            // The room comes from the stack's max size, so stacks that are already full are
            // skipped.
            int room = held.m_41741_() - held.m_41613_();
            if (room <= 0) continue;
            int take = Math.min(room, remaining);
            held.m_41769_(take);
            remaining -= take;
        }
        while (remaining > 0) {
            ItemStack add = prototype.m_41777_();
            // Fresh copies go in at most one max stack at a time; 70 missing with a max of 64
            // gives 64 and then 6.
            int put = Math.min(remaining, Math.max(1, add.m_41741_()));
            add.m_41764_(put);
            player.m_150109_().m_36054_(add);
            int actual = put - add.m_41613_(); // what actually fit
            // Stops when nothing fit, so a full inventory cannot cause an endless loop.
            if (actual <= 0) break;
            remaining -= actual;
        }
        return remaining;
    }

    /** Carries the snapshot across player clones. */
    public static void copyOnClone(Player oldPlayer, Player newPlayer) {
        CompoundTag oldPersist = oldPlayer.getPersistentData();
        if (oldPersist.m_128441_(TAG_SNAPSHOT)) {
            newPlayer.getPersistentData().m_128365_(
                    TAG_SNAPSHOT, oldPersist.m_128423_(TAG_SNAPSHOT).m_6426_());
        }
    }

    // ---- snapshot storage ----
    // ListTag entries: { Id: "<uuid>", Item: <saved stack, may hold EternityMissingSince> }

    private static Map<UUID, CompoundTag> load(ServerPlayer player) {
        Map<UUID, CompoundTag> out = new LinkedHashMap<>();
        // Type 10 is the compound type; a missing or wrongly typed key yields an empty list, so
        // the snapshot is then empty.
        ListTag list = player.getPersistentData().m_128437_(TAG_SNAPSHOT, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            try {
                UUID id = UUID.fromString(entry.m_128461_("Id"));
                out.put(id, entry.m_128469_("Item"));
            } catch (IllegalArgumentException ignored) {
                // malformed entry; skip
            }
        }
        return out;
    }

    private static void save(ServerPlayer player, Map<UUID, CompoundTag> book) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, CompoundTag> e : book.entrySet()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Id", e.getKey().toString());
            entry.m_128365_("Item", e.getValue());
            list.add(entry);
        }
        player.getPersistentData().m_128365_(TAG_SNAPSHOT, list);
    }

    /** Number of snapshot entries. */
    public static int snapshotSize(ServerPlayer player) {
        return load(player).size();
    }

    /**
     * Drops one snapshot entry. Returns 1 if an entry was removed, else 0.
     */
    public static int forget(ServerPlayer player, @Nullable UUID id) {
        if (id == null) return 0;
        Map<UUID, CompoundTag> book = load(player);
        // Nothing is rewritten when the id is absent, so forgetting an unknown id leaves the
        // stored data as it is.
        if (book.remove(id) == null) return 0;
        save(player, book);
        return 1;
    }

    /**
     * True while any stack the player reaches (inventory, worn Curios, or the
     * open container) carries the bound id {@code id}.
     */
    public static boolean holds(ServerPlayer player, @Nullable UUID id) {
        if (id == null) return false;
        for (ItemStack stack : allStacks(player)) {
            if (id.equals(boundId(stack))) return true;
        }
        return false;
    }
}
