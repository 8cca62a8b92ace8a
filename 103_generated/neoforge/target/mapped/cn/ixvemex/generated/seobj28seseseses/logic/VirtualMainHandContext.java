package cn.ixvemex.generated.seobj28seseseses.logic;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

/** Thread-scoped virtual main-hand context. */
public final class VirtualMainHandContext {
    /**
     * Only one main-hand entry is active per thread; run() saves the outer entry and reinstates it
     * when the action ends.
     */
    private static final ThreadLocal<Entry> ACTIVE = new ThreadLocal<>();
    /**
     * Event scopes are pushed to the front of this deque, so a lookup sees the most recent scope
     * for an entity first.
     */
    private static final ThreadLocal<Deque<Entry>> EVENT_OVERRIDES = new ThreadLocal<>();
    private static final ThreadLocal<InventoryTransaction> INVENTORY_TRANSACTION = new ThreadLocal<>();
    /**
     * Keyed by player identity, so each thread keeps at most one guard per player however deeply
     * scopes nest.
     */
    private static final ThreadLocal<Map<ServerPlayer, EventInventoryGuard>> EVENT_INVENTORY_GUARDS =
            new ThreadLocal<>();

    private record Entry(LivingEntity owner, ItemStack blade, boolean inventoryVisible) {}

    public static ItemStack overrideFor(LivingEntity entity) {
        return overrideFor(entity, false);
    }

    public static ItemStack inventoryOverrideFor(LivingEntity entity) {
        return overrideFor(entity, true);
    }

    /**
     * Client-side entities always get the empty stack. The run() entry takes precedence over event
     * scopes. When inventoryAccess is true, only entries marked inventory-visible match.
     */
    private static ItemStack overrideFor(LivingEntity entity, boolean inventoryAccess) {
        // Overrides only apply on the server side.
        if (entity.level().isClientSide) return ItemStack.EMPTY;
        Entry entry = ACTIVE.get();
        if (entry != null && entry.owner() == entity
                && (!inventoryAccess || entry.inventoryVisible())) return entry.blade();
        Deque<Entry> overrides = EVENT_OVERRIDES.get();
        if (overrides != null) {
            for (Entry override : overrides) {
                if (override.owner() == entity
                        && (!inventoryAccess || override.inventoryVisible()))
                    return override.blade();
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Opens a scope around one inventory click of the player (menu click or inventory packet): the
     * player's inventory guard is held for the click, so a virtual blade that the click leaks into
     * the inventory is put back when the scope closes; each handle closes once.
     */
    public static AutoCloseable beginInventoryInteraction(Player player) {
        EventInventoryGuard guard = retainEventGuard(player);
        return () -> releaseEventGuard(guard);
    }

    public static boolean isActiveFor(LivingEntity entity) {
        Entry entry = ACTIVE.get();
        return entry != null && entry.owner() == entity;
    }

    /** Push a nested event override scope. */
    public static AutoCloseable pushEventOverride(LivingEntity owner, ItemStack blade) {
        return pushEventOverride(owner, blade, null);
    }

    /** Push a nested event scope and swap mutable current-blade event fields. */
    public static AutoCloseable pushEventOverride(LivingEntity owner, ItemStack blade,
                                                  Event event) {
        Deque<Entry> overrides = EVENT_OVERRIDES.get();
        if (overrides == null) {
            overrides = new java.util.ArrayDeque<>();
            EVENT_OVERRIDES.set(overrides);
        }
        Entry entry = new Entry(owner, blade, true);
        overrides.push(entry);
        // Mark the virtual blade so the inventory guard can undo any leak of it.
        EventInventoryGuard guard = retainEventGuard(owner);
        if (guard != null) guard.protect(blade);
        List<EventFieldSwap> eventSwaps = swapEventBladeFields(event, owner, blade);
        SelectedSlotSwap selectedSwap = installSelectedSlot(owner, blade);
        // Teardown runs in reverse order of setup: slot, then event fields, then the scope entry,
        // then the guard. The slot and fields must be restored before the guard releases, because
        // the release compares the inventory against its snapshot.
        return () -> {
            restoreSelectedSlot(selectedSwap);
            restoreEventFields(event, eventSwaps);
            Deque<Entry> current = EVENT_OVERRIDES.get();
            if (current != null) {
                // The scope removes its own entry by identity, so closing scopes out of order
                // still removes the right one.
                current.removeFirstOccurrence(entry);
                if (current.isEmpty()) EVENT_OVERRIDES.remove();
            }
            releaseEventGuard(guard);
        };
    }

    private static List<EventFieldSwap> swapEventBladeFields(Event event, LivingEntity owner,
                                                             ItemStack blade) {
        List<EventFieldSwap> swaps = new ArrayList<>();
        if (event == null) return swaps;
        // For players the stack is read straight from the selected slot, so a slot already swapped
        // by an outer scope is treated as the real main hand.
        ItemStack actualMain = owner instanceof Player player
                ? player.getInventory().items.get(player.getInventory().selected)
                : owner.getMainHandItem();
        Object actualState = SlashBladeBridge.stateObject(actualMain);
        Object virtualState = SlashBladeBridge.stateObject(blade);
        // The walk climbs the class hierarchy up to Object, so fields declared in event
        // superclasses are also swapped.
        for (Class<?> type = event.getClass(); type != null && type != Object.class;
             type = type.getSuperclass()) {
            for (Field field : CompatReflection.fields(type)) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                try {
                    if (!field.canAccess(event) && !field.trySetAccessible()) continue;
                    Object previous = field.get(event);
                    Object replacement = null;
                    // A field is swapped when it holds the real main-hand stack itself, or any
                    // non-empty stack sharing its state object; a field holding the real state
                    // object gets the virtual state.
                    if (previous instanceof ItemStack oldStack && !oldStack.isEmpty()
                            && (oldStack == actualMain || (actualState != null
                            && SlashBladeBridge.stateObject(oldStack) == actualState))) {
                        replacement = blade;
                    } else if (previous == actualState && virtualState != null
                            && SlashBladeBridge.isStateObject(previous)) {
                        replacement = virtualState;
                    }
                    // Only fields that actually change are recorded, so restoring never writes a
                    // field that was left alone.
                    if (replacement == null || replacement == previous) continue;
                    field.set(event, replacement);
                    swaps.add(new EventFieldSwap(field, previous));
                } catch (Throwable ignored) {}
            }
        }
        return swaps;
    }

    private static void restoreEventFields(Event event, List<EventFieldSwap> swaps) {
        // Fields are restored in reverse order of swapping, so a field swapped twice ends on its
        // earliest value.
        for (int i = swaps.size() - 1; i >= 0; i--) {
            EventFieldSwap swap = swaps.get(i);
            try { swap.field().set(event, swap.previous()); } catch (Throwable ignored) {}
        }
    }

    private record EventFieldSwap(Field field, Object previous) {}

    private static SelectedSlotSwap installSelectedSlot(LivingEntity owner, ItemStack blade) {
        // Non-server players and out-of-range selections get no swap; restoreSelectedSlot treats
        // null as nothing to undo.
        if (!(owner instanceof ServerPlayer)) return null;
        var inventory = ((Player) owner).getInventory();
        int selected = inventory.selected;
        if (selected < 0 || selected >= inventory.items.size()) return null;
        ItemStack previous = inventory.items.get(selected);
        inventory.items.set(selected, blade);
        return new SelectedSlotSwap(inventory, selected, previous, blade);
    }

    private static void restoreSelectedSlot(SelectedSlotSwap swap) {
        if (swap != null && swap.slot() >= 0
                && swap.slot() < swap.inventory().items.size()
                && swap.inventory().items.get(swap.slot()) == swap.virtual()) {
            swap.inventory().items.set(swap.slot(), swap.previous());
        }
    }

    private record SelectedSlotSwap(
            net.minecraft.world.entity.player.Inventory inventory,
            int slot,
            ItemStack previous,
            ItemStack virtual) {
    }

    private static EventInventoryGuard retainEventGuard(LivingEntity owner) {
        if (!(owner instanceof ServerPlayer player)) return null;
        Map<ServerPlayer, EventInventoryGuard> guards = EVENT_INVENTORY_GUARDS.get();
        if (guards == null) {
            guards = new java.util.IdentityHashMap<>();
            EVENT_INVENTORY_GUARDS.set(guards);
        }
        EventInventoryGuard guard = guards.get(player);
        if (guard == null) {
            // The snapshot is taken only for the outermost guard, so nested scopes are compared
            // against the state from before any swap.
            guard = new EventInventoryGuard(player, EventInventorySnapshot.capture(player));
            guards.put(player, guard);
            // Suppress remote menu updates while virtual stacks sit in the
            // player inventory; only the outermost guard does this.
            guard.inventoryMenu.suppressRemoteUpdates();
            if (guard.containerMenu != guard.inventoryMenu) {
                guard.containerMenu.suppressRemoteUpdates();
            }
        }
        guard.retain();
        return guard;
    }

    private static void releaseEventGuard(EventInventoryGuard guard) {
        // Restoring happens only when the last reference is released; inner releases just
        // decrement the count.
        if (guard == null || !guard.release()) return;
        Map<ServerPlayer, EventInventoryGuard> guards = EVENT_INVENTORY_GUARDS.get();
        if (guards != null) {
            guards.remove(guard.player());
            if (guards.isEmpty()) EVENT_INVENTORY_GUARDS.remove();
        }
        boolean changed;
        try {
            // Menu updates are resumed in finally, so a failing restore does not leave them
            // suppressed.
            changed = guard.snapshot().restore(guard.virtualStacks());
        } finally {
            guard.inventoryMenu.resumeRemoteUpdates();
            if (guard.containerMenu != guard.inventoryMenu) {
                guard.containerMenu.resumeRemoteUpdates();
            }
        }
        // No broadcast is sent to a player whose connection has been removed.
        if (changed && !guard.player().hasDisconnected()) {
            // Broadcast once after the guard closes, not for every nested write.
            guard.inventoryMenu.broadcastChanges();
            // The open container is broadcast only if the player still has the same menu the guard
            // was created with.
            if (guard.player().containerMenu == guard.containerMenu
                    && guard.containerMenu != guard.inventoryMenu) {
                guard.containerMenu.broadcastChanges();
            }
        }
    }

    private static final class EventInventoryGuard {
        private final ServerPlayer player;
        private final EventInventorySnapshot snapshot;
        private final net.minecraft.world.inventory.AbstractContainerMenu inventoryMenu;
        private final net.minecraft.world.inventory.AbstractContainerMenu containerMenu;
        /**
         * Virtual stacks are matched by identity, so a real stack equal in content is never
         * mistaken for a virtual one.
         */
        private final IdentityHashMap<ItemStack, Boolean> virtualStacks = new IdentityHashMap<>();
        private int references;

        private EventInventoryGuard(ServerPlayer player, EventInventorySnapshot snapshot) {
            this.player = player;
            this.snapshot = snapshot;
            this.inventoryMenu = player.inventoryMenu;
            this.containerMenu = player.containerMenu;
        }

        private ServerPlayer player() {
            return player;
        }

        private EventInventorySnapshot snapshot() {
            return snapshot;
        }

        private void protect(ItemStack virtualStack) {
            virtualStacks.put(virtualStack, Boolean.TRUE);
        }

        private IdentityHashMap<ItemStack, Boolean> virtualStacks() {
            return virtualStacks;
        }

        private void retain() {
            references++;
        }

        private boolean release() {
            // Returns true exactly when the count reaches zero; calling it again after that goes
            // negative and never returns true again.
            return --references == 0;
        }
    }

    /**
     * This records slot references and counts only, not copies, so leaks are detected by identity
     * or count change, not by content.
     */
    private record EventInventorySnapshot(
            Player player,
            int selected,
            ItemStack[] items,
            int[] itemCounts,
            ItemStack[] armor,
            int[] armorCounts,
            ItemStack[] offhand,
            int[] offhandCounts,
            net.minecraft.world.inventory.AbstractContainerMenu menu,
            ItemStack carriedRef,
            int carriedCount) {
        private static EventInventorySnapshot capture(Player player) {
            net.minecraft.world.entity.player.Inventory inventory = player.getInventory();
            net.minecraft.world.inventory.AbstractContainerMenu menu = player.containerMenu;
            ItemStack carried = menu.getCarried();
            return new EventInventorySnapshot(
                    player, inventory.selected,
                    VirtualStackLeakGuard.references(inventory.items),
                    VirtualStackLeakGuard.counts(inventory.items),
                    VirtualStackLeakGuard.references(inventory.armor),
                    VirtualStackLeakGuard.counts(inventory.armor),
                    VirtualStackLeakGuard.references(inventory.offhand),
                    VirtualStackLeakGuard.counts(inventory.offhand),
                    menu, carried, carried.getCount());
        }

        private boolean restore(IdentityHashMap<ItemStack, Boolean> virtualStacks) {
            net.minecraft.world.entity.player.Inventory inventory = player.getInventory();
            boolean changed = inventory.selected != selected
                    || VirtualStackLeakGuard.inventoryChanged(inventory.items, items, itemCounts)
                    || VirtualStackLeakGuard.inventoryChanged(inventory.armor, armor, armorCounts)
                    || VirtualStackLeakGuard.inventoryChanged(
                            inventory.offhand, offhand, offhandCounts);
            // Slots that now hold a protected virtual stack get their original reference back.
            // Other changes, such as real items moved or consumed, are kept and only marked as
            // changed.
            changed |= VirtualStackLeakGuard.restoreLeakedReferences(
                    inventory.items, items, virtualStacks);
            changed |= VirtualStackLeakGuard.restoreLeakedReferences(
                    inventory.armor, armor, virtualStacks);
            changed |= VirtualStackLeakGuard.restoreLeakedReferences(
                    inventory.offhand, offhand, virtualStacks);
            // The carried stack is checked only if the player still has the captured menu open;
            // otherwise the stored reference belongs to a different menu.
            if (player.containerMenu == menu) {
                ItemStack currentCarried = menu.getCarried();
                changed |= currentCarried != carriedRef
                        || currentCarried.getCount() != carriedCount;
                if (currentCarried != carriedRef && virtualStacks.containsKey(currentCarried)) {
                    menu.setCarried(carriedRef);
                    changed = true;
                }
            }
            if (changed) inventory.setChanged();
            return changed;
        }
    }

    /**
     * Runs the action as one inventory transaction; the player's inventory and
     * carried stack are restored once after the whole action.
     */
    public static void runBatch(LivingEntity owner, Runnable action) {
        InventoryTransaction previous = INVENTORY_TRANSACTION.get();
        // A nested batch for the same owner joins the outer transaction, so the inventory is
        // restored once when the outermost batch ends.
        if (previous != null && previous.owner() == owner) {
            action.run();
            return;
        }
        InventorySnapshot snapshot = owner instanceof Player player
                ? InventorySnapshot.capture(player) : null;
        EventInventoryGuard guard = retainEventGuard(owner);
        INVENTORY_TRANSACTION.set(new InventoryTransaction(owner, snapshot, guard));
        try {
            action.run();
        } finally {
            // The nested finally blocks make sure the transaction is reset and the guard released
            // even if the restore throws.
            try {
                if (snapshot != null) snapshot.restore();
            } finally {
                if (previous == null) INVENTORY_TRANSACTION.remove();
                else INVENTORY_TRANSACTION.set(previous);
                releaseEventGuard(guard);
            }
        }
    }

    public static void run(LivingEntity owner, ItemStack blade, Runnable action) {
        Entry previous = ACTIVE.get();
        SlashBladeBridge.DurabilitySnapshot durability =
                SlashBladeBridge.snapshotDurability(blade);
        InventoryTransaction transaction = INVENTORY_TRANSACTION.get();
        // Inside a batch for the same owner, the batch's snapshot is restored instead of capturing
        // a separate one.
        InventorySnapshot standalone = transaction != null && transaction.owner() == owner
                ? null
                : (owner instanceof Player player ? InventorySnapshot.capture(player) : null);
        EventInventoryGuard guard = retainEventGuard(owner);
        if (guard != null) {
            // The virtual blade must not stay in the inventory once the guard closes.
            guard.protect(blade);
        }
        ACTIVE.set(new Entry(owner, blade, true));
        SelectedSlotSwap selectedSwap = installSelectedSlot(owner, blade);
        try {
            action.run();
        } finally {
            try {
                // Durability is restored first, before the inventory snapshots, so blade wear from
                // the action is undone on the stack itself.
                SlashBladeBridge.restoreDurability(blade, durability);
            } finally {
                ACTIVE.remove();
                try {
                    restoreSelectedSlot(selectedSwap);
                    if (transaction != null && transaction.owner() == owner
                            && transaction.snapshot() != null) {
                        transaction.snapshot().restore();
                    } else if (standalone != null) {
                        standalone.restore();
                    }
                } finally {
                    try {
                        if (previous != null) {
                            ACTIVE.set(previous);
                            // The outer entry's virtual blade is put back into the selected slot,
                            // because restoring the snapshot just overwrote it.
                            installSelectedSlot(previous.owner(), previous.blade());
                        }
                    } finally {
                        releaseEventGuard(guard);
                    }
                }
            }
        }
    }

    private record InventoryTransaction(
            LivingEntity owner,
            InventorySnapshot snapshot,
            EventInventoryGuard guard) {}

    /**
     * This stores both references and deep copies: the references keep slot identity when contents
     * are unchanged, and the copies roll back contents that were mutated in place.
     */
    private record InventorySnapshot(
            Player player,
            int selected,
            ItemStack[] itemRefs,
            ItemStack[] items,
            ItemStack[] armorRefs,
            ItemStack[] armor,
            ItemStack[] offhandRefs,
            ItemStack[] offhand,
            net.minecraft.world.inventory.AbstractContainerMenu menu,
            ItemStack carriedRef,
            ItemStack carried,
            CompoundTag carriedNbt) {
        private static InventorySnapshot capture(Player player) {
            net.minecraft.world.entity.player.Inventory inventory = player.getInventory();
            net.minecraft.world.inventory.AbstractContainerMenu menu = player.containerMenu;
            ItemStack carried = menu.getCarried();
            // The carried stack is also serialized, so in-place changes to its tag are caught even
            // when the reference and copy are the same object.
            return new InventorySnapshot(player, inventory.selected,
                    references(inventory.items), copy(inventory.items),
                    references(inventory.armor), copy(inventory.armor),
                    references(inventory.offhand), copy(inventory.offhand),
                    menu, carried, carried.copy(), serializeStack(carried));
        }

        private boolean restore() {
            net.minecraft.world.entity.player.Inventory inventory = player.getInventory();
            boolean selectionChanged = inventory.selected != selected;
            boolean itemsChanged = restore(inventory.items, itemRefs, items);
            boolean armorChanged = restore(inventory.armor, armorRefs, armor);
            boolean offhandChanged = restore(inventory.offhand, offhandRefs, offhand);
            boolean carriedChanged = player.containerMenu == menu
                    && restoreCarried(menu, carriedRef, carried, carriedNbt);
            boolean changed = selectionChanged || itemsChanged || armorChanged
                    || offhandChanged || carriedChanged;
            // Selection is reset unconditionally; the changed flag only decides whether the
            // inventory is marked dirty.
            inventory.selected = selected;
            if (changed) inventory.setChanged();
            return changed;
        }

        private static ItemStack[] references(List<ItemStack> source) {
            return source.toArray(ItemStack[]::new);
        }

        private static ItemStack[] copy(List<ItemStack> source) {
            ItemStack[] result = new ItemStack[source.size()];
            for (int i = 0; i < source.size(); i++) result[i] = source.get(i).copy();
            return result;
        }

        /**
         * Only the overlapping range is restored. A size difference counts as a change but adds or
         * drops no slots.
         */
        private static boolean restore(List<ItemStack> target, ItemStack[] references,
                                       ItemStack[] snapshot) {
            boolean changed = target.size() != snapshot.length;
            for (int i = 0; i < Math.min(target.size(), snapshot.length); i++) {
                ItemStack current = target.get(i);
                if (current != references[i]
                        || !ItemStack.matches(current, snapshot[i])) {
                    // The original object is reused if it still matches the copy, so other holders
                    // of that reference stay valid. Otherwise a fresh copy is used. The stored
                    // reference is updated, so later restores compare against what was written.
                    ItemStack restored = ItemStack.matches(references[i], snapshot[i])
                            ? references[i] : snapshot[i].copy();
                    target.set(i, restored);
                    references[i] = restored;
                    changed = true;
                }
            }
            return changed;
        }
    }

    private static boolean restoreCarried(net.minecraft.world.inventory.AbstractContainerMenu menu,
                                          ItemStack reference, ItemStack snapshot,
                                          CompoundTag snapshotNbt) {
        ItemStack current = menu.getCarried();
        // Compared by serialized tag, so a stack of identical content but a different object still
        // counts as changed and is replaced.
        if (current == reference && serializeStack(current).equals(snapshotNbt)) return false;
        menu.setCarried(snapshot.copy());
        return true;
    }

    private static CompoundTag serializeStack(ItemStack stack) {
        return stack.save(new CompoundTag());
    }

    private VirtualMainHandContext() {}
}
