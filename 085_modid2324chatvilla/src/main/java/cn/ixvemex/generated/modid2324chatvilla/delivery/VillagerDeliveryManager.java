/*
 * Keeps at most one delivery task per villager UUID and advances them all from one shared tick
 * counter. findNearestFree picks a candidate villager, and assign splits the requested amount into
 * stacks and registers a task under that villager's UUID. tick then updates each task and removes
 * any that reports completion. isBusy reads the same map, so a villager with a task is skipped by
 * later searches, and states held by the formation, attack, shoot and sky-strike managers also
 * exclude villagers.
 */
package cn.ixvemex.generated.modid2324chatvilla.delivery;

import cn.ixvemex.generated.modid2324chatvilla.config.VDConfig;
import cn.ixvemex.generated.modid2324chatvilla.follow.VillagerAttackManager;
import cn.ixvemex.generated.modid2324chatvilla.follow.VillagerFormationManager;
import cn.ixvemex.generated.modid2324chatvilla.follow.VillagerShootManager;
import cn.ixvemex.generated.modid2324chatvilla.follow.VillagerSkyStrikeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * 村民送货总调度：找最近的空闲村民，拨用一笔任务，每 tick 推进，
 * 到达把货直接塞进主人背包。
 */
public final class VillagerDeliveryManager {

    /**
     * Single shared instance; the constructor is private.
     */
    public static final VillagerDeliveryManager INSTANCE = new VillagerDeliveryManager();

    /** 一笔货最多拆成的堆数。 */
    private static final int HARD_STACK_LIMIT = 32767;

    /**
     * Because tasks are keyed by villager UUID, assigning again to the same villager replaces its
     * earlier task.
     */
    private final Map<UUID, DeliveryTask> tasks = new HashMap<>();
    /**
     * Counts calls to tick from 0 and serves as the start tick for new tasks.
     */
    private long tickCount;

    private VillagerDeliveryManager() {
    }

    /** 找主人附近最近的空闲村民，没有符合条件的返回 null。 */
    public Villager findNearestFree(ServerPlayer player) {
        int range = VDConfig.SEARCH_RANGE.get();
        boolean allowSleeping = VDConfig.ALLOW_SLEEPING.get();
        AABB box = player.m_20191_().m_82377_(range, range, range);
        List<Villager> found = player.m_284548_().m_6443_(Villager.class, box,
                v -> v.m_6084_() && !v.m_6162_()
                        && (allowSleeping || !v.m_5803_())
                        && !isBusy(v.m_20148_())
                        && !VillagerFormationManager.INSTANCE.isFrozen(v.m_20148_())
                        && !VillagerAttackManager.INSTANCE.isAttacking(v.m_20148_())
                        && !VillagerShootManager.INSTANCE.isShooting(v.m_20148_())
                        && !VillagerSkyStrikeManager.INSTANCE.isFlying(v.m_20148_()));
        Villager best = null;
        float bestDist = Float.MAX_VALUE;
        for (Villager v : found) {
            float d = v.m_20270_(player);
            // The search box is a cube around the player, so this check drops villagers in its
            // corners beyond range; on equal distances the first villager found is kept.
            if (d <= range && d < bestDist) {
                bestDist = d;
                best = v;
            }
        }
        return best;
    }

    public boolean isBusy(UUID villagerId) {
        return tasks.containsKey(villagerId);
    }

    /**
     * 把拨给该村民的一笔货拆成堆，交给管理器开始送。
     */
    public DeliveryTask assign(ServerPlayer player, Villager villager, ItemStack prototype, long amount) {
        // At least 1, so the split loop always makes progress even if the reported stack size is 0
        // or less.
        int stackSize = Math.max(1, prototype.m_41741_());
        // 安全网：一次最多交这么多（0=不限）
        long cap = VDConfig.AMOUNT_CAP.get();
        // With amount 500 and cap 200 the total is 200; a cap of 0 leaves 500.
        long total = cap > 0 ? Math.min(amount, cap) : amount;
        // Limits the total to HARD_STACK_LIMIT full stacks; the product is computed in long so it
        // cannot overflow int.
        total = Math.min(total, (long) HARD_STACK_LIMIT * stackSize); // 别离谱
        List<ItemStack> stacks = new ArrayList<>();
        long left = total;
        // Fills full stacks and then a remainder, so a total of 200 at stack size 64 yields 64,
        // 64, 64, 8; a total of zero or less leaves the list empty.
        while (left > 0 && stacks.size() < HARD_STACK_LIMIT) {
            ItemStack s = prototype.m_41777_();
            s.m_41764_((int) Math.min(left, stackSize));
            stacks.add(s);
            left -= s.m_41613_();
        }
        // With an empty list, the name comes from the prototype instead.
        String name = stacks.isEmpty() ? prototype.m_41786_().getString() : stacks.get(0).m_41786_().getString();
        DeliveryTask task = new DeliveryTask(villager, player, stacks, name, total, tickCount);
        tasks.put(villager.m_20148_(), task);
        return task;
    }

    public void tick() {
        // The counter is incremented before tasks run, so a task's first update sees a counter one
        // higher than its start tick.
        tickCount++;
        if (tasks.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<UUID, DeliveryTask>> it = tasks.entrySet().iterator();
        while (it.hasNext()) {
            DeliveryTask task = it.next().getValue();
            // Removing through the iterator keeps the map iteration valid.
            if (task.tick(tickCount)) {
                it.remove();
            }
        }
    }

    public int activeCount() {
        return tasks.size();
    }
}
