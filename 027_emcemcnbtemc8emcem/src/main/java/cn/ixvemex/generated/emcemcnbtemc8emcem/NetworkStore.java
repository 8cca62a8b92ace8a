/*
 * Keeps each player's network settings and local item list in the player's persistent data, under
 * PlayerPersisted and then emc_network_access. Deposits and withdrawals are routed across
 * ProjectE, Beyond and that local list through OptionalBridges. Each accessor goes through root,
 * which writes the default settings on first access, and each change is stored back with saveRoot.
 * deposit and withdraw act only when the player is unlocked and enabled. snapshot merges the
 * sources into one list for status packets, removing duplicates by a string key built from the
 * item and its tag.
 */
package cn.ixvemex.generated.emcemcnbtemc8emcem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class NetworkStore {
    /**
     * Source codes are sent to the client in status entries and come back in withdraw requests.
     * Any other value falls back to the priority-ordered withdraw.
     */
    public static final int SOURCE_PROJECTE = 0;
    public static final int SOURCE_BEYOND = 1;
    public static final int SOURCE_LOCAL = 2;

    private static final String ROOT = "emc_network_access";
    private static final String UNLOCKED = "unlocked";
    private static final String ENABLED = "enabled";
    private static final String PRIORITY = "priority"; // network or table
    private static final String NBT_FILTER = "nbt_filter";
    private static final String ITEMS = "items";
    private static final String COUNT = "count";

    public record Entry(ItemStack stack, int source) {
    }

    private NetworkStore() {
    }

    /**
     * The defaults are locked, enabled, NBT filter on and network priority. They are written only
     * while the persisted compound lacks the root key, so existing values are never reset.
     */
    private static CompoundTag root(ServerPlayer player) {
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        CompoundTag root = persisted.m_128469_(ROOT);
        if (!persisted.m_128441_(ROOT)) {
            root.m_128379_(UNLOCKED, false);
            root.m_128379_(ENABLED, true);
            root.m_128379_(NBT_FILTER, true);
            root.m_128359_(PRIORITY, "network");
            persisted.m_128365_(ROOT, root);
            player.getPersistentData().m_128365_("PlayerPersisted", persisted);
        }
        return root;
    }

    /**
     * Writes the root back through both levels of nesting. Every setter calls this after changing
     * root.
     */
    private static void saveRoot(ServerPlayer player, CompoundTag root) {
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        persisted.m_128365_(ROOT, root);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
    }

    public static boolean isUnlocked(ServerPlayer player) {
        return root(player).m_128471_(UNLOCKED);
    }

    public static boolean isEnabled(ServerPlayer player) {
        return root(player).m_128471_(ENABLED);
    }

    public static boolean isNbtFilter(ServerPlayer player) {
        return root(player).m_128471_(NBT_FILTER);
    }

    /**
     * Any stored priority other than the exact string network counts as table priority, and that
     * includes a missing value.
     */
    public static boolean networkFirst(ServerPlayer player) {
        return "network".equals(root(player).m_128461_(PRIORITY));
    }

    public static void unlock(ServerPlayer player) {
        CompoundTag root = root(player);
        root.m_128379_(UNLOCKED, true);
        saveRoot(player, root);
    }

    public static void toggleEnabled(ServerPlayer player) {
        CompoundTag root = root(player);
        root.m_128379_(ENABLED, !root.m_128471_(ENABLED));
        saveRoot(player, root);
    }

    public static void togglePriority(ServerPlayer player) {
        CompoundTag root = root(player);
        // Switches between the strings network and table. networkFirst reads the value before this
        // write, so the result is the opposite of the current setting.
        root.m_128359_(PRIORITY, networkFirst(player) ? "table" : "network");
        saveRoot(player, root);
    }

    public static void toggleNbtFilter(ServerPlayer player) {
        CompoundTag root = root(player);
        root.m_128379_(NBT_FILTER, !root.m_128471_(NBT_FILTER));
        saveRoot(player, root);
    }

    private static ListTag items(CompoundTag root) {
        // 10 is the NBT compound tag type, so the returned list holds compound entries.
        return root.m_128437_(ITEMS, 10);
    }

    private static boolean matches(ItemStack stored, ItemStack requested) {
        return ItemStack.m_150942_(stored, requested);
    }

    public static ItemStack deposit(ServerPlayer player, ItemStack input) {
        // Nothing is stored while locked or disabled, or for an empty input. The input comes back
        // unchanged, so callers count zero accepted.
        if (!isUnlocked(player) || !isEnabled(player) || input.m_41619_()) return input;
        ItemStack remaining = input.m_41777_();

        // When the NBT filter is on, stacks for which m_41782_ is true skip ProjectE and go
        // straight to Beyond and local storage.
        boolean skipForProjectENbtFilter = isNbtFilter(player) && remaining.m_41782_();

        // ProjectE is tried first only under table priority. Under network priority, deposits
        // never reach ProjectE.
        if (!networkFirst(player) && !skipForProjectENbtFilter) {
            remaining = OptionalBridges.depositProjectE(player, remaining);
        }

        // Beyond storage takes what is left before the local storage does.
        remaining = OptionalBridges.depositBeyond(player, remaining);
        if (remaining.m_41619_()) return ItemStack.f_41583_;

        CompoundTag root = root(player);
        ListTag list = items(root);
        // Existing matching entries are topped up first, each to at most m_41741_. For example, an
        // entry at 50 with a limit of 64 and 20 incoming takes 14, leaving 6.
        for (int i = 0; i < list.size() && !remaining.m_41619_(); i++) {
            CompoundTag tag = list.m_128728_(i);
            ItemStack stored = ItemStack.m_41712_(tag.m_128469_("stack"));
            if (matches(stored, remaining)) {
                int room = Math.min(remaining.m_41613_(), Math.max(0, stored.m_41741_() - tag.m_128451_(COUNT)));
                if (room > 0) {
                    tag.m_128405_(COUNT, tag.m_128451_(COUNT) + room);
                    remaining.m_41774_(room);
                }
            }
        }
        // The leftover opens new entries of at most m_41741_ each until the list holds 128.
        // Whatever still does not fit is returned to the caller.
        while (!remaining.m_41619_() && list.size() < 128) {
            int amount = Math.min(remaining.m_41613_(), remaining.m_41741_());
            CompoundTag tag = new CompoundTag();
            // The stored stack holds a count of 1, and the real quantity lives in COUNT.
            tag.m_128365_("stack", remaining.m_255036_(1).m_41739_(new CompoundTag()));
            tag.m_128405_(COUNT, amount);
            list.add(tag);
            remaining.m_41774_(amount);
        }
        root.m_128365_(ITEMS, list);
        saveRoot(player, root);
        return remaining;
    }


    /**
     * Routes to the one source the client named. Any other code uses the ordered withdraw below.
     */
    public static ItemStack withdraw(ServerPlayer player, ItemStack request, int source) {
        if (!isUnlocked(player) || !isEnabled(player) || request.m_41619_()) return ItemStack.f_41583_;
        if (source == SOURCE_PROJECTE) return OptionalBridges.withdrawProjectE(player, request);
        if (source == SOURCE_BEYOND) return OptionalBridges.withdrawBeyond(player, request);
        if (source == SOURCE_LOCAL) return withdrawLocal(player, request);
        return withdraw(player, request);
    }

    public static ItemStack withdraw(ServerPlayer player, ItemStack request) {
        if (!isUnlocked(player) || !isEnabled(player) || request.m_41619_()) return ItemStack.f_41583_;
        // The order is ProjectE (only under table priority), then Beyond, then local storage. The
        // first non-empty result is returned, so one call never combines sources.
        if (!networkFirst(player)) {
            ItemStack first = OptionalBridges.withdrawProjectE(player, request);
            if (!first.m_41619_()) return first;
        }
        ItemStack fromBeyond = OptionalBridges.withdrawBeyond(player, request);
        if (!fromBeyond.m_41619_()) return fromBeyond;
        return withdrawLocal(player, request);
    }

    private static ItemStack withdrawLocal(ServerPlayer player, ItemStack request) {
        CompoundTag root = root(player);
        ListTag list = items(root);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            ItemStack stored = ItemStack.m_41712_(tag.m_128469_("stack"));
            if (!matches(stored, request) || tag.m_128451_(COUNT) <= 0) continue;
            // Takes from the first matching entry with a positive count, up to the requested
            // amount. For example, a request for 40 from an entry of 25 returns 25 and removes
            // that entry.
            int amount = Math.min(request.m_41613_(), tag.m_128451_(COUNT));
            ItemStack result = stored.m_255036_(amount);
            tag.m_128405_(COUNT, tag.m_128451_(COUNT) - amount);
            // Emptied entries are removed, so they do not occupy any of the 128 places.
            if (tag.m_128451_(COUNT) <= 0) list.remove(i);
            root.m_128365_(ITEMS, list);
            saveRoot(player, root);
            return result;
        }
        return ItemStack.f_41583_;
    }

    /**
     * ProjectE entries come first, each listed with a count of 1. Beyond entries follow unless
     * their key came from ProjectE or from an earlier Beyond entry. Local entries come last, only
     * when their key is in neither set; duplicates among local entries are kept.
     */
    public static List<Entry> snapshot(ServerPlayer player) {
        List<Entry> result = new ArrayList<>();
        if (!isUnlocked(player) || !isEnabled(player)) return result;
        Set<String> externalKeys = new HashSet<>();
        for (ItemStack stack : OptionalBridges.projectEItems(player)) {
            ItemStack one = stack.m_255036_(1);
            result.add(new Entry(one, SOURCE_PROJECTE));
            externalKeys.add(stackKey(one));
        }

        Set<String> beyondKeys = new HashSet<>();
        for (ItemStack stack : OptionalBridges.beyondItems(player)) {
            String key = stackKey(stack);
            if (externalKeys.contains(key)) continue;
            if (!beyondKeys.add(key)) continue;
            result.add(new Entry(stack, SOURCE_BEYOND));
        }

        for (Tag raw : items(root(player))) {
            CompoundTag tag = (CompoundTag) raw;
            ItemStack stored = ItemStack.m_41712_(tag.m_128469_("stack"));
            // The displayed count is clamped to m_41741_. For example, an entry holding 200 with a
            // limit of 64 shows 64.
            stored.m_41764_(Math.min(stored.m_41741_(), tag.m_128451_(COUNT)));
            String key = stackKey(stored);
            if (!externalKeys.contains(key) && !beyondKeys.contains(key)) {
                result.add(new Entry(stored, SOURCE_LOCAL));
            }
        }
        return result;
    }

    private static String stackKey(ItemStack stack) {
        // The key joins the item's holder key location with the tag's string form, or with an
        // empty suffix when there is no tag. The same item with different tags therefore gives
        // different keys.
        return String.valueOf(stack.m_41720_().m_204114_().m_205785_().m_135782_()) + "|" + (stack.m_41782_() ? stack.m_41783_() : "");
    }

    /**
     * Sums COUNT over the local entries only. It includes neither ProjectE nor Beyond contents and
     * does not check the unlocked or enabled flags.
     */
    public static int totalCount(ServerPlayer player) {
        int total = 0;
        for (Tag raw : items(root(player))) {
            total += ((CompoundTag) raw).m_128451_(COUNT);
        }
        return total;
    }

    public static void sendStatus(ServerPlayer player) {
        ModNetwork.sendStatus(player, isUnlocked(player), isEnabled(player), networkFirst(player), isNbtFilter(player), snapshot(player));
    }
}
