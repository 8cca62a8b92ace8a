/*
 * Tracks on the server which protected items a player has recently held, keeping the data in the
 * player's persistent data so it survives relogs. At the end of each player tick, every held,
 * inventory and curio stack goes to mark. Mark records the item's class name with the current game
 * time, plus an NBT snapshot. Carrying the relic also refreshes a separate timestamp. The query
 * methods check those timestamps against a 6000-tick window, and ghost rebuilds a stack from the
 * snapshot while that window is open.
 */
package com.brisarel;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 「失律之海」拥有期：持有后开启一个时间窗口（统一 6000 game ticks，约 5 分钟）。
 * 实现：对每个玩家的背包+主副手+饰品栏，凡含「失律之海」物品，在玩家自身 persistentData
 * 写入 "eternity:sea_of_laws_owned_at" = 当前 gameTime。数据随玩家数据持久化，下线重进不丢失。
 */
@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SeaOfLawsOwnership {
    /** 拥有期窗口长度：6000 game ticks（20 tick/秒 × 300 秒 = 5 分钟）。 */
    public static final long RETENTION_TICKS = 6000L;
    private static final String KEY = "eternity:sea_of_laws_owned_at";

    /**
     * 受保护物品的「最近拥有」登记：itemClassName → 上次拥有时的 gameTime。
     * <p>按物品 class 登记：同类任一件在窗口内曾被持有，该 class 即视为最近拥有。
     */
    private static final String OWNED_TAG = "eternity:owned_at";
    /** 同步登记 class → 该 class 上次拥有态 stack 的 NBT 快照（供 {@link #ghost} 使用）。 */
    private static final String SNAP_TAG = "eternity:owned_snap";

    /** 每 tick 登记主副手、背包与饰品栏中的受保护物品（含经 SealCompat 揭封的本体）；
     *  身上含「失律之海」时刷新拥有期。 */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, in the END phase, and only on the logical server, so timestamps come
        // from the server's world clock.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) {
            return;
        }
        Player player = event.player;
        mark(player, player.m_21205_());
        mark(player, player.m_21206_());
        // Marking the same class more than once in a tick only overwrites its entry with the same
        // time.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            mark(player, player.m_150109_().m_8020_(i));
        }
        for (ItemStack s : EndgameCurioGuard.curioStacks(player)) {
            mark(player, s);
        }

        // 身上含「失律之海」时刷新本体拥有期。
        if (rawHasRelic(player)) {
            // This is rewritten every tick while the relic is carried, so the 6000-tick window in
            // effect counts from the last tick the relic was on the player.
            player.getPersistentData().m_128356_(KEY, player.m_9236_().m_46467_());
        }
    }

    /** 受保护物品（或其揭封后的本体）按 class 登记拥有时间与 NBT 快照。 */
    private static void mark(Player player, ItemStack stack) {
        // A sealed stack is checked for protected contents first. When they are found, the
        // contents are marked instead of the outer stack.
        ItemStack unsealed = SealCompat.unseal(stack);
        if (!unsealed.m_41619_() && EndgameCurioGuard.isProtected(unsealed)) {
            mark(player, unsealed); // 本体封在源头里也记归属
            return;
        }
        if (stack == null || stack.m_41619_() || !EndgameCurioGuard.isProtected(stack)) {
            return;
        }
        // Entries are keyed by the item's runtime class name, so all items of one class share a
        // single timestamp and a single snapshot.
        String cls = stack.m_41720_().getClass().getName();
        CompoundTag owned = player.getPersistentData().m_128469_(OWNED_TAG);
        owned.m_128356_(cls, player.m_9236_().m_46467_());
        // The compound must be written back: getCompound returns a new, detached tag when the key
        // is absent, so without this the first mark would be lost.
        player.getPersistentData().m_128365_(OWNED_TAG, owned);
        // 同时记下该 class 当前 stack 的 NBT 快照，供 ghost 重建。
        CompoundTag snaps = player.getPersistentData().m_128469_(SNAP_TAG);
        CompoundTag entry = new CompoundTag();
        stack.m_41739_(entry);
        // Count is stored as a byte and clamped to 1..64. For example, a count of 0 is stored as 1
        // and a count of 100 as 64.
        entry.m_128344_("Count", (byte) Math.min(64, Math.max(1, stack.m_41613_()))); // 件数限制在 1..64
        snaps.m_128365_(cls, entry);
        player.getPersistentData().m_128365_(SNAP_TAG, snaps);
    }

    /** 窗口内按该 class 的快照重建一份 stack；无可用快照时返回新建的该物品，窗口外返回空。 */
    public static ItemStack ghost(Player player, Item item) {
        if (item == null) return ItemStack.f_41583_;
        String cls = item.getClass().getName();
        if (!recentlyOwnedClass(player, cls)) {
            return ItemStack.f_41583_;
        }
        // A missing class yields an empty compound, which the next check treats as having no
        // snapshot.
        CompoundTag entry = player.getPersistentData().m_128469_(SNAP_TAG).m_128469_(cls);
        if (entry.m_128456_()) {
            return new ItemStack(item);
        }
        // A copy is parsed so the returned stack shares no tag data with the stored snapshot. If
        // the snapshot parses to an empty stack, a fresh item is returned instead.
        ItemStack s = ItemStack.m_41712_(entry.m_6426_());
        return s.m_41619_() ? new ItemStack(item) : s;
    }

    /** 该 class 的物品是否在 5 分钟拥有期内曾被持有过。 */
    private static boolean recentlyOwnedClass(Player player, String cls) {
        long last = player.getPersistentData().m_128469_(OWNED_TAG).m_128454_(cls);
        // A missing key reads as 0 and counts as never owned. For example, with last at 1000 and
        // now at 7000 the difference is 6000, still inside the window; at 7001 it has expired.
        return last > 0L && player.m_9236_().m_46467_() - last <= RETENTION_TICKS;
    }

    /** 该具体 stack 的 class 是否最近拥有过（窗口内）。{@link #recentlyOwnedClass} 的按 stack 形式。 */
    public static boolean recentlyOwned(Player player, ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        long last = player.getPersistentData().m_128469_(OWNED_TAG).m_128454_(stack.m_41720_().getClass().getName());
        return last > 0L && player.m_9236_().m_46467_() - last <= RETENTION_TICKS;
    }

    /** 玩家是否在最近拥有期窗口内（未到期返回 true）。 */
    public static boolean recentlyOwned(Player player) {
        long last = player.getPersistentData().m_128454_(KEY);
        if (last <= 0L) {
            return false;
        }
        long now = player.m_9236_().m_46467_();
        return now - last <= RETENTION_TICKS;
    }

    /** 当前背包或饰品栏中是否含「失律之海」。 */
    public static boolean rawHasRelic(Player player) {
        // Returns false while the relic registry entry is absent or not yet bound, so get() is
        // never called on it.
        if (player.m_150109_() == null || ModItems.SEA_OF_LAWS == null || !ModItems.SEA_OF_LAWS.isPresent()) {
            return false;
        }
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack s = player.m_150109_().m_8020_(i);
            // Unlike unsealedInInventory, stacks here are compared directly, so a relic held only
            // inside a sealed stack does not count.
            if (!s.m_41619_() && s.m_150930_(ModItems.SEA_OF_LAWS.get())) {
                return true;
            }
        }
        return !CurioCompat.findCurioStack(player, ModItems.SEA_OF_LAWS.get()).m_41619_();
    }

    private SeaOfLawsOwnership() {
    }
    /**
     * 从背包与饰品栏（含揭封的本体）查找指定物品的第一份实例，找不到返回空。
     */
    public static ItemStack unsealedInInventory(Player player, Item item) {
        // Inventory slots are searched before curios, so an inventory copy wins. The stack
        // returned is the unsealed contents, not the outer container.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack s = SealCompat.unseal(player.m_150109_().m_8020_(i));
            if (!s.m_41619_() && s.m_150930_(item)) return s;
        }
        for (ItemStack s : EndgameCurioGuard.curioStacks(player)) {
            s = SealCompat.unseal(s);
            if (!s.m_41619_() && s.m_150930_(item)) return s;
        }
        return ItemStack.f_41583_;
    }

}
