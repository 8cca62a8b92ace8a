package cn.ixvemex.generated.seobj28seseseses.logic;

import cn.ixvemex.generated.seobj28seseseses.data.CabinetData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Caches the blades loaded from each player's held cabinet and writes them
 * back to the cabinet when they have changed.
 */
public final class CabinetInventoryBridge {
    /**
     * Weak keys let sessions of logged-out players be collected without an explicit forget.
     */
    private static final Map<Player, Session> SESSIONS = new WeakHashMap<>();
    private static final Set<Player> DIRTY = Collections.newSetFromMap(new WeakHashMap<>());

    private record Session(ItemStack cabinet, NonNullList<ItemStack> blades,
                           ItemStack[] originalBlades, List<SlashBladeBridge.DurabilitySnapshot> durability,
                           boolean hasUsableBlade) {}

    public static synchronized NonNullList<ItemStack> blades(Player player, ItemStack cabinet) {
        if (cabinet.isEmpty()) return NonNullList.create();
        Session session = session(player, cabinet);
        preventDurabilityLoss(session);
        return session.blades();
    }

    private static Session session(Player player, ItemStack cabinet) {
        Session old = SESSIONS.get(player);
        // Identity check: a different stack instance, even an equal one, starts a new session.
        if (old != null && old.cabinet() == cabinet) return old;
        // Pending changes of the previous cabinet are written back before it is replaced.
        if (old != null && DIRTY.remove(player)) flushNow(player, old.cabinet(), old.blades());
        NonNullList<ItemStack> loaded = CabinetData.loadBlades(cabinet);
        Session created = new Session(cabinet, loaded, loaded.toArray(ItemStack[]::new),
                snapshotDurability(loaded), containsUsableBlade(loaded));
        SESSIONS.put(player, created);
        updateAnyUsableBlade();
        return created;
    }

    /**
     * Written only inside synchronized methods, read lock-free from hot paths.
     */
    private static volatile boolean anyUsableBlade;

    /**
     * 全局是否存在任一挂载了可用刀/武器的百宝囊会话。
     * 由 session 生命周期维护，只读 volatile，无分配无同步。
     */
    public static boolean anyUsableBlade() {
        return anyUsableBlade;
    }

    public static synchronized boolean hasUsableBlade(Player player) {
        Session session = SESSIONS.get(player);
        return session != null && session.hasUsableBlade();
    }

    public static synchronized int extraSlotCount(Player player) {
        ItemStack cabinet = CabinetEffects.heldCabinet(player);
        if (cabinet.isEmpty()) return 0;
        Session session = session(player, cabinet);
        return session.hasUsableBlade() ? session.blades().size() : 0;
    }

    public static synchronized ItemStack stackAtExtraSlot(Player player, int extraSlot) {
        ItemStack cabinet = CabinetEffects.heldCabinet(player);
        if (cabinet.isEmpty()) return ItemStack.EMPTY;
        Session session = session(player, cabinet);
        // Out-of-range slots give the empty stack instead of throwing.
        if (extraSlot < 0 || extraSlot >= session.blades().size()) return ItemStack.EMPTY;
        preventDurabilityLoss(session, extraSlot);
        return session.blades().get(extraSlot);
    }

    public static synchronized void markDirty(Player player) {
        if (SESSIONS.containsKey(player)) DIRTY.add(player);
    }

    public static synchronized void flushDirty(Player player) {
        if (!DIRTY.remove(player)) return;
        Session session = SESSIONS.get(player);
        if (session == null || session.cabinet().isEmpty()) return;
        flushNow(player, session.cabinet(), session.blades());
    }

    public static synchronized void flush(Player player, ItemStack cabinet, NonNullList<ItemStack> blades) {
        flushNow(player, cabinet, blades, true);
        DIRTY.remove(player);
    }

    private static void flushNow(Player player, ItemStack cabinet, NonNullList<ItemStack> blades) {
        flushNow(player, cabinet, blades, false);
    }

    private static void flushNow(Player player, ItemStack cabinet,
                                 NonNullList<ItemStack> blades, boolean forceSync) {
        if (cabinet.isEmpty()) {
            SESSIONS.remove(player);
            updateAnyUsableBlade();
            return;
        }
        Session session = SESSIONS.get(player);
        // Durability is restored only when flushing the session's own list, as snapshots belong to
        // it.
        if (session != null && session.cabinet() == cabinet && session.blades() == blades) {
            preventDurabilityLoss(session);
        }
        // forceSync makes an unchanged save still sync Curios and the player's menu.
        boolean changed = CabinetData.saveBladesIfChanged(cabinet, blades) || forceSync;
        if (changed) CuriosCompat.syncIfEquipped(player, cabinet);
        // The session is rebuilt so saved stacks become the new baseline for durability snapshots.
        SESSIONS.put(player, new Session(cabinet, blades, blades.toArray(ItemStack[]::new),
                snapshotDurability(blades), containsUsableBlade(blades)));
        updateAnyUsableBlade();
        if (changed && player instanceof ServerPlayer serverPlayer) {
            // Resends the inventory menu so clients see the rewritten cabinet.
            serverPlayer.inventoryMenu.broadcastChanges();
        }
    }

    public static synchronized void forget(Player player) {
        // Flushes pending changes first so forgetting never loses blade state.
        flushDirty(player);
        SESSIONS.remove(player);
        DIRTY.remove(player);
        updateAnyUsableBlade();
    }

    private static void preventDurabilityLoss(Session session) {
        if (!session.hasUsableBlade()) return;
        int count = Math.min(session.blades().size(), session.durability().size());
        for (int i = 0; i < count; i++) preventDurabilityLoss(session, i);
    }

    private static void preventDurabilityLoss(Session session, int slot) {
        ItemStack blade = session.blades().get(slot);
        // Only stacks still identical to the ones loaded get restored; replaced stacks are left
        // alone.
        if (slot >= session.originalBlades().length || blade != session.originalBlades()[slot]
                || blade == ItemStack.EMPTY) return;
        SlashBladeBridge.preventDurabilityLoss(blade, session.durability().get(slot));
    }

    private static void updateAnyUsableBlade() {
        boolean found = false;
        for (Session session : SESSIONS.values()) {
            if (session.hasUsableBlade()) { found = true; break; }
        }
        anyUsableBlade = found;
    }

    private static boolean containsUsableBlade(NonNullList<ItemStack> blades) {
        for (ItemStack blade : blades) {
            if (!blade.isEmpty() && SlashBladeBridge.isBlade(blade)) return true;
        }
        return false;
    }

    private static List<SlashBladeBridge.DurabilitySnapshot> snapshotDurability(
            NonNullList<ItemStack> blades) {
        List<SlashBladeBridge.DurabilitySnapshot> result = new ArrayList<>(blades.size());
        for (ItemStack blade : blades) result.add(SlashBladeBridge.snapshotDurability(blade));
        return result;
    }

    private CabinetInventoryBridge() {}
}
