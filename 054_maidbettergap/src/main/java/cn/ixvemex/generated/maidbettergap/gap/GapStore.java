/*
 * Holds per-player state in two places. The auto-refill switch and its remembered stacks live in a
 * compound under the player's persistent data. Recent-use traces and action clocks live in static
 * maps keyed by player UUID. Persistent edits fetch the root compound, change it and store it back
 * through saveRoot. A player's map entries stay until forgetRecent removes them.
 */
package cn.ixvemex.generated.maidbettergap.gap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * 每玩家偏好存取 / 内存状态。
 * 持久偏好 → 玩家持久数据（自动补充开关 + 记忆）；内存状态 → 服务端 Map（近期使用痕迹、动作节流时钟）。
 */
public final class GapStore {

    private static final String ROOT = "maid_gap_enh";
    private static final String K_REFILL = "auto_refill";
    private static final String K_REFILL_MEM = "refill_memory";

    /**
     * One recent-use entry: the single-count prototype and the m_46467_ game time when it was
     * recorded.
     */
    private record RecentUse(ItemStack stack, long time) {}

    /**
     * Per-player cap on recent entries. The oldest entries are dropped from the end.
     */
    private static final int RECENT_MAX = 16;

    /** 内存：每玩家近期使用的物品原型（新→旧）。 */
    private static final java.util.Map<java.util.UUID, List<RecentUse>> RECENT_USED = new java.util.HashMap<>();
    /** 内存：按 bucket 的最近执行 tick（服务端节流）。 */
    private static final java.util.Map<java.util.UUID, long[]> ACTION_CLOCKS = new java.util.HashMap<>();
    /** ACTION_CLOCKS 的 bucket 槽位上限。 */
    private static final int BUCKET_COUNT = 4;

    private GapStore() {}

    /**
     * Every writer stores the edited root back with saveRoot, so writes stick whether or not
     * m_128469_ returns the stored compound itself.
     */
    private static CompoundTag root(Player player) {
        return player.getPersistentData().m_128469_(ROOT);
    }

    private static void saveRoot(Player player, CompoundTag root) {
        player.getPersistentData().m_128365_(ROOT, root);
    }

    // --- auto_refill：开关 + 记忆 ---

    public static boolean autoRefillOn(Player player) {
        return root(player).m_128471_(K_REFILL);
    }

    public static void setAutoRefill(Player player, boolean on) {
        CompoundTag root = root(player);
        root.m_128379_(K_REFILL, on);
        saveRoot(player, root);
    }

    /** 自动补充的物品记忆（跳过空栈）。 */
    public static List<ItemStack> refillMemory(Player player) {
        List<ItemStack> out = new ArrayList<>();
        ListTag list = root(player).m_128437_(K_REFILL_MEM, 10);
        for (int i = 0; i < list.size(); i++) {
            ItemStack st = ItemStack.m_41712_(list.m_128728_(i));
            // Decoded entries for which m_41619_() is true are left out, so the list can be
            // shorter than what is stored.
            if (!st.m_41619_()) {
                out.add(st);
            }
        }
        return out;
    }

    public static void setRefillMemory(Player player, List<ItemStack> memory) {
        ListTag list = new ListTag();
        for (ItemStack st : memory) {
            CompoundTag e = new CompoundTag();
            st.m_41739_(e);
            list.add(e);
        }
        CompoundTag root = root(player);
        // An empty memory removes the key instead of storing an empty list.
        if (list.isEmpty()) {
            root.m_128473_(K_REFILL_MEM);
        } else {
            root.m_128365_(K_REFILL_MEM, list);
        }
        saveRoot(player, root);
    }

    /** 复制玩家时，同步自有持久数据（auto_refill 偏好 + 其记忆等）。 */
    public static void copyOnClone(Player from, Player to) {
        CompoundTag src = from.getPersistentData().m_128469_(ROOT);
        // Copies only when m_128456_() is false; otherwise the target player's data is left as it
        // is.
        if (!src.m_128456_()) {
            to.getPersistentData().m_128365_(ROOT, src.m_6426_());
        }
    }

    // --- recently_used：使用痕迹（可堆叠物品才记）---

    /** 记录玩家刚使用的可堆叠物品（最大堆叠数 >1）。不可堆叠的物品不记。 */
    public static void rememberUsed(Player player, ItemStack used) {
        // Calls with a null player, a stack that passes m_41619_(), or m_41741_() of 1 or less are
        // ignored.
        if (player == null || used.m_41619_() || used.m_41741_() <= 1) {
            return;
        }
        ItemStack proto = used.m_41777_();
        proto.m_41764_(1);
        List<RecentUse> list =
                RECENT_USED.computeIfAbsent(player.m_20148_(), k -> new ArrayList<>());
        // Entries matching the prototype under m_150942_ are removed before the new one goes to
        // the front. Each item therefore appears once, and using it again moves it to the newest
        // position.
        list.removeIf(old -> ItemStack.m_150942_(old.stack(), proto));
        list.add(0, new RecentUse(proto, player.m_9236_().m_46467_()));
        // Entries past 16 are dropped from the end, which is the oldest side.
        while (list.size() > RECENT_MAX) {
            list.remove(list.size() - 1);
        }
    }

    /** 最近 maxAgeTicks 内使用过的可堆叠物品原型（新→旧，最多 RECENT_MAX 条）。 */
    public static List<ItemStack> recentlyUsed(Player player, int maxAgeTicks) {
        if (player == null) {
            return List.of();
        }
        List<RecentUse> list = RECENT_USED.get(player.m_20148_());
        if (list == null || list.isEmpty()) {
            return List.of();
        }
        long now = player.m_9236_().m_46467_();
        List<ItemStack> out = new ArrayList<>();
        for (RecentUse use : list) {
            // The age check includes the limit: with maxAgeTicks 100, an entry from tick 900 is
            // still returned at tick 1000. The stored prototype objects are returned themselves,
            // newest first.
            if (now - use.time() <= maxAgeTicks) {
                out.add(use.stack());
            }
        }
        return out;
    }

    /** 清空近期使用痕迹 + 服务端节流时钟。 */
    public static void forgetRecent(Player player) {
        if (player != null) {
            RECENT_USED.remove(player.m_20148_());
            ACTION_CLOCKS.remove(player.m_20148_());
        }
    }

    /**
     * 服务端动作节流：bucket → 最多每 minTicks 执行一次。
     * 越界的 bucket 按 0 处理。
     */
    public static boolean allowAction(Player player, int bucket, int minTicks) {
        if (player == null) {
            return false;
        }
        // Buckets outside 0..3 share bucket 0's clock.
        int idx = bucket >= 0 && bucket < BUCKET_COUNT ? bucket : 0;
        long now = player.m_9236_().m_46467_();
        long[] clocks = ACTION_CLOCKS.computeIfAbsent(player.m_20148_(),
                k -> new long[]{Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE});
        long last = clocks[idx];
        // minTicks below 1 is treated as 1, so a bucket passes at most once per tick. With
        // minTicks 10 and last 100, ticks 101 to 109 are refused and tick 110 passes.
        if (last != Long.MIN_VALUE && now - last < Math.max(1, minTicks)) {
            return false;
        }
        // The clock moves only on success, so refused calls do not extend the waiting window.
        clocks[idx] = now;
        return true;
    }

    /** {@link #allowAction(Player, int, int)} 的 bucket：主动作。 */
    public static final int BUCKET_ACTION = 0;
    /** bucket：刷新请求。 */
    public static final int BUCKET_REFRESH = 1;
    /** bucket：打开请求。 */
    public static final int BUCKET_OPEN = 2;
    /** bucket：提示。 */
    public static final int BUCKET_HINT = 3;

}
