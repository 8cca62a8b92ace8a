/*
 * Reorders the sortable storage slots of the open container into the shared creative item order.
 * performSort, onServerRejected and sortClientSide choose between two paths: sending the server a
 * whole permutation built by buildServerPlan, or building a list of single pickup clicks
 * (computePlan, then buildClickSteps, then runPlan) that tickSort replays a few at a time each
 * tick. The one static pending plan is the shared state: new requests are turned away while it is
 * set, and tickSort or handleDrift clears or replaces it when the plan ends, the menu closes, or
 * live slots stop matching a step's snapshot. Planning works on copied stacks indexed by position
 * among the sortable slots, and slotIndexes maps each position back to a menu slot index.
 */
package cn.ixvemex.generated.sophisticatedplus.client;

import cn.ixvemex.generated.sophisticatedplus.CreativeSortMessage;
import cn.ixvemex.generated.sophisticatedplus.GeneratedMod;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 客户端创造模式“自动整理”：按创造模式物品顺序重排容器的可排序槽位。
 *
 * <p>两种执行路径：
 *
 * <ol>
 *   <li><b>服务端置换快路径</b>：向服务端发送按位置的置换计划，由服务端一次性应用。</li>
 *   <li><b>客户端逐次点击回退</b>：先安置手上物品、合并同类未满堆，再按目标顺序逐格拾取/放下，
 *       每个 tick 执行若干次点击。</li>
 * </ol>
 *
 * <p>每条点击步骤带预期快照，执行时不符即按实际现状重新规划。
 */
public final class CreativeInventorySorter {

    /**
     * Holds only static members and is never instantiated.
     */
    private CreativeInventorySorter() {
    }

    private static final Logger LOGGER = LoggerFactory.getLogger("sophisticated_plus/client-sort");

    /** 每个客户端 tick 最多执行的点击数。 */
    private static final int CLICKS_PER_TICK = 24;

    /** 漂移后最多重新规划次数，防极端干扰下无限循环。 */
    private static final int MAX_REPLANS = 6;

    /** 服务端置换数据包最大字节预算。 */
    private static final int MAX_FAST_PATH_BYTES = 24_000;

    /** 创造模式排序是否启用。 */
    private static volatile boolean creativeModeActive;

    /**
     * The field is volatile, so a write from one thread is seen by readers on another; while it is
     * false, performSort hands off to the menu's own reflective sort instead.
     */
    public static void setCreativeModeActive(boolean active) {
        creativeModeActive = active;
    }

    public static boolean isCreativeModeActive() {
        return creativeModeActive;
    }

    /**
     * 创造模式“自动整理”入口。服务端支持且手上无物时优先走置换快路径，否则回退分步点击调度。
     * 进行中再次调用静默忽略；返回 true 表示本次请求已被处理。
     */
    public static boolean performSort(AbstractContainerMenu targetMenu) {
        // Prefers the player's live open menu over the argument; targetMenu is used only when
        // there is no player or no open menu.
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        AbstractContainerMenu liveMenu = player == null ? null : player.f_36096_;
        AbstractContainerMenu menu = liveMenu != null ? liveMenu : targetMenu;
        if (menu == null) {
            return false;
        }
        // Returns true so the caller counts the request as handled, but starts nothing while an
        // earlier click plan is still running.
        if (pending != null) {
            LOGGER.debug("整理请求被忽略：上一轮客户端排序仍在执行（{}/{}）", pending.executed, pending.steps.size());
            return true;
        }
        // Outside creative sorting, the menu's own no-argument "sort" method is called
        // reflectively; if it does not exist the failure is swallowed and true is still returned.
        if (!creativeModeActive) {
            invokeQuietly(menu, "sort");
            return true;
        }
        // Works on a fixed copy so the order cannot shift during planning even if the shared list
        // is changed meanwhile.
        List<String> creativeOrder = snapshot(GeneratedMod.CREATIVE_ORDER);

        // The fast path needs the remote channel and nothing on the cursor; with an empty cursor
        // computePlan emits no pre-steps, which the permutation packet could not express.
        if (serverHasCreativeSupport() && menu.m_142621_().m_41619_()) {
            try {
                PlanData planData = computePlan(menu, creativeOrder);
                // 有需要合并的堆叠时快路径不适用，交给分步点击处理。
                if (planData != null && !planData.mergeSteps.isEmpty()) {
                    LOGGER.info("存在可合并的同种堆叠，跳过置换快路径，改用客户端点击整理（含合并）");
                    planData = null;
                }
                // An empty permutation means every target position is empty. A non-empty plan also
                // carries entries for stacks that already sit in place, because every non-empty
                // target emits one entry.
                List<int[]> serverPlan = planData == null ? null : buildServerPlan(planData);
                if (serverPlan != null && serverPlan.isEmpty()) {
                    LOGGER.info("服务端快路径：容器为空，无需排序");
                    return true;
                }
                if (serverPlan != null) {
                    CreativeSortMessage packet =
                            new CreativeSortMessage(menu.f_38840_, serverPlan);
                    // A packet whose encoded size is over the 24,000-byte budget is not split; it
                    // falls through to the click path.
                    int encodedSize = CreativeSortMessage.encodedSize(packet);
                    if (encodedSize <= MAX_FAST_PATH_BYTES) {
                        GeneratedMod.NETWORK.sendToServer(packet);
                        LOGGER.info("服务端快路径：发送置换计划 {} 条目 / {} 字节", serverPlan.size(), encodedSize);
                        return true;
                    }
                    LOGGER.info("排序计划过大（{} 字节），改用客户端点击整理", encodedSize);
                }
            } catch (Throwable throwable) {
                LOGGER.warn("构造服务端排序计划失败，改用客户端点击整理", throwable);
            }
        }
        // Recomputes the plan from scratch with the replan counter at zero; the result of runPlan
        // becomes the return value.
        return runPlan(menu, creativeOrder, 0);
    }

    /** 处理中键点击创造排序。 */
    public static boolean handleMiddleClickSort(Screen screen) {
        // Only container screens expose a menu; for any other screen false reports the click as
        // unhandled.
        if (!(screen instanceof AbstractContainerScreen<?> containerScreen)) {
            return false;
        }
        try {
            return performSort(containerScreen.m_6262_());
        } catch (Throwable throwable) {
            LOGGER.warn("中键创造排序失败", throwable);
            return false;
        }
    }

    /**
     * 服务端未应用置换计划时回调：当前菜单正是该容器则以分步点击兜底。
     */
    public static void onServerRejected(int containerId) {
        // The rejection is acted on only if the container it names is still the open one; a reply
        // for a menu that has since closed or been replaced is ignored.
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || player.f_36096_ == null || player.f_36096_.f_38840_ != containerId) {
            return;
        }
        if (pending != null) {
            return; // 进行中的分步计划不被置换拒绝打断
        }
        LOGGER.info("服务端未应用排序计划，改用客户端点击整理");
        runPlan(player.f_36096_, snapshot(GeneratedMod.CREATIVE_ORDER), 0);
    }

    /** 服务端是否装有本模组网络通道（快路径可用前提）。 */
    private static boolean serverHasCreativeSupport() {
        // With no connection there is no remote side to ask, so the fast path is off.
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        if (connection == null) {
            return false;
        }
        return GeneratedMod.NETWORK.isRemotePresent(connection.m_104910_());
    }

    /**
     * Locks the source list itself, which only excludes writers that lock the same list;
     * List.copyOf returns an unmodifiable copy and throws on null elements.
     */
    private static List<String> snapshot(List<String> source) {
        synchronized (source) {
            return List.copyOf(source);
        }
    }

    /**
     * One left PICKUP click on menu slot slotIndex (not a plan position), plus the slot contents
     * and carried stack expected just before it; tickSort compares both with quickEqual and
     * replans on any mismatch.
     */
    private record Step(int slotIndex, ItemStack expectedBefore, ItemStack expectedCursor) {
    }

    /** 规划数据：可排序槽位、当前内容视图、目标序列及前置/合并步骤。 */
    private static final class PlanData {
        /**
         * The menu whose slots were read; clicks are later sent against it.
         */
        final AbstractContainerMenu menu;
        /**
         * Maps plan position p to a menu slot index; only storage slots that are not on a no-sort
         * list and have a slot object appear.
         */
        final List<Integer> slotIndexes;
        /**
         * Copied slot contents per position, after computePlan has simulated the pre-steps and
         * merge steps into it, so it reflects the state the later click steps start from.
         */
        final List<ItemStack> cur;
        /**
         * Same length as slotIndexes: the non-empty stacks of cur in creative order, then empty
         * stacks padding the tail.
         */
        final List<ItemStack> target;
        /** 安置起手持有物的前置步骤，由 {@link #computePlan} 算出。 */
        final List<Step> preSteps;
        /** 合并同类未满堆的步骤。 */
        final List<Step> mergeSteps;

        PlanData(AbstractContainerMenu menu, List<Integer> slotIndexes,
                 List<ItemStack> cur, List<ItemStack> target,
                 List<Step> preSteps, List<Step> mergeSteps) {
            this.menu = menu;
            this.slotIndexes = slotIndexes;
            this.cur = cur;
            this.target = target;
            this.preSteps = preSteps;
            this.mergeSteps = mergeSteps;
        }
    }

    /** 当前进行中的分步排序计划。 */
    private static final class PendingSort {
        /**
         * Compared by identity in tickSort; a different instance counts as drift even if it has
         * the same container id.
         */
        final AbstractContainerMenu menu;
        /**
         * Taken from the menu when the plan starts; used as the container id for every click and
         * to tell in handleDrift whether the same container is still open.
         */
        final int windowId;
        final List<Step> steps;
        /**
         * Used by abortSafelyAt to find an empty slot for a stack left on the cursor.
         */
        final List<Integer> sortableIndexes;
        /**
         * How many replans led to this plan; handleDrift passes replans + 1 to the next one and
         * stops once it reaches MAX_REPLANS.
         */
        final int replans;
        /**
         * Index of the next step to click; tickSort moves it forward only after the click is sent.
         */
        int executed;

        PendingSort(AbstractContainerMenu menu, List<Step> steps,
                    List<Integer> sortableIndexes, int replans) {
            this.menu = menu;
            this.windowId = menu.f_38840_;
            this.steps = steps;
            this.sortableIndexes = sortableIndexes;
            this.replans = replans;
        }
    }

    /**
     * Non-null exactly while a click plan is being replayed; the public entry points check it
     * first, so at most one plan runs at a time.
     */
    private static PendingSort pending;

    public static boolean hasPendingSort() {
        return pending != null;
    }

    /**
     * Returns null whenever sorting cannot or need not happen: an odd slot count, fewer than two
     * sortable positions, a carried stack that fits nowhere, or any exception.
     */
    private static PlanData computePlan(AbstractContainerMenu menu, List<String> creativeOrder) {
        try {
            // The reflective result is unboxed to an int; a missing method or a result of another
            // type lands in the catch below.
            int storageSlots = (int) invoke(menu, "getNumberOfStorageInventorySlots");
            Set<Integer> noSortSlots = noSortSlotIndexes(menu);
            // Counts outside 1 to 8192 stop the sort before any slot is read.
            if (storageSlots <= 0 || storageSlots > 8192) {
                LOGGER.warn("客户端创造排序中止：存储槽位数异常（{}）", storageSlots);
                return null;
            }

            List<Integer> slotIndexes = new ArrayList<>();
            // Storage is taken to be menu slots 0 to storageSlots minus 1; slots after that, such
            // as the player's own inventory, are never planned.
            for (int i = 0; i < storageSlots; i++) {
                if (noSortSlots.contains(i)) {
                    continue;
                }
                Slot slot = menu.m_38853_(i);
                if (slot != null) {
                    slotIndexes.add(i);
                }
            }
            int n = slotIndexes.size();
            // With fewer than two positions nothing can move, so null makes the callers return
            // false.
            if (n < 2) {
                LOGGER.info("客户端创造排序中止：可排序槽位 {} 个，无需整理", n);
                return null;
            }

            // putIfAbsent keeps the first occurrence, so an id listed twice ranks at its earliest
            // position.
            Map<String, Integer> orderIndex = new HashMap<>(Math.max(16, creativeOrder.size() * 2));
            for (int s = 0; s < creativeOrder.size(); s++) {
                orderIndex.putIfAbsent(creativeOrder.get(s), s);
            }

            List<ItemStack> cur = new ArrayList<>(n);
            for (int slotIndex : slotIndexes) {
                // Copies, so the simulation below never changes live slot contents.
                cur.add(menu.m_38853_(slotIndex).m_7993_().m_41777_());
            }
            List<Step> preSteps = new ArrayList<>(2);
            // A carried stack is spread over empty positions in slot order, one click each. For
            // example, carrying 40 items into slots that take 16 each gives clicks placing 16, 16
            // and then 8.
            ItemStack cursor = menu.m_142621_().m_41777_();
            if (!cursor.m_41619_()) {
                for (int p = 0; p < n && !cursor.m_41619_(); p++) {
                    if (cur.get(p).m_41619_()) {
                        preSteps.add(new Step(slotIndexes.get(p), ItemStack.f_41583_, cursor.m_41777_()));
                        cursor = applyPickupSim(menu, slotIndexes, cur, p, cursor);
                    }
                }
                // Stops rather than plan around items that would stay on the cursor.
                if (!cursor.m_41619_()) {
                    LOGGER.info("客户端创造排序中止：手上拿着物品且没有空槽可安置");
                    return null;
                }
            }
            // Merging runs before ranking, so the target order is built from the merged contents.
            List<Step> mergeSteps = buildMergeSteps(menu, slotIndexes, cur);

            List<ItemStack> ranked = new ArrayList<>();
            for (ItemStack stack : cur) {
                if (!stack.m_41619_()) {
                    ranked.add(stack.m_41777_());
                }
            }
            // 按创造顺序、物品 id、NBT 哈希排列非空堆叠。
            Map<ItemStack, Integer> rankMap = new HashMap<>();
            for (ItemStack stack : ranked) {
                rankMap.put(stack, orderIndex.getOrDefault(itemId(stack), Integer.MAX_VALUE));
            }
            ranked.sort(Comparator
                    .comparingInt((ItemStack stack) -> rankMap.get(stack))
                    .thenComparing(CreativeInventorySorter::itemId)
                    .thenComparingInt(CreativeInventorySorter::tagHash));

            // Padding to n puts every empty slot at the end of the sorted range.
            List<ItemStack> target = new ArrayList<>(ranked);
            while (target.size() < n) {
                target.add(ItemStack.f_41583_);
            }

            return new PlanData(menu, slotIndexes, cur, target, preSteps, mergeSteps);
        } catch (Throwable throwable) {
            LOGGER.error("生成客户端创造排序计划失败", throwable);
            return null;
        }
    }

    /** 禁止整理的槽位：菜单的 {@code getNoSortSlotIndexes} 与库存处理器的 {@code getNoSortSlots} 之并集。 */
    private static Set<Integer> noSortSlotIndexes(AbstractContainerMenu menu) throws ReflectiveOperationException {
        // The menu's own getNoSortSlotIndexes is optional and only Integer elements are kept, but
        // the handler's getNoSortSlots is required: getMethod finds only public methods, and any
        // failure there propagates so computePlan gives up.
        Set<Integer> result = new HashSet<>();
        try {
            Object raw = invoke(menu, "getNoSortSlotIndexes");
            if (raw instanceof Set<?> set) {
                for (Object element : set) {
                    if (element instanceof Integer index) {
                        result.add(index);
                    }
                }
            }
        } catch (NoSuchMethodException ignored) {
        }
        Object handler = inventoryHandler(menu);
        @SuppressWarnings("unchecked")
        Set<Integer> handlerLocked = (Set<Integer>)
                handler.getClass().getMethod("getNoSortSlots").invoke(handler);
        if (handlerLocked != null) {
            result.addAll(handlerLocked);
        }
        return result;
    }

    /**
     * 为同物品、同 NBT 的多个堆叠生成合并点击步骤，并把结果模拟到 {@code cur}。
     */
    private static List<Step> buildMergeSteps(AbstractContainerMenu menu,
                                              List<Integer> slotIndexes,
                                              List<ItemStack> cur) {
        // Groups positions by item id and tag hash regardless of count, so stacks of one kind but
        // different sizes land in the same group.
        int n = slotIndexes.size();
        Map<String, List<Integer>> groups = new HashMap<>();
        for (int p = 0; p < n; p++) {
            ItemStack stack = cur.get(p);
            if (!stack.m_41619_()) {
                groups.computeIfAbsent(groupKey(stack), key -> new ArrayList<>(2)).add(p);
            }
        }
        List<Step> steps = new ArrayList<>();
        // HashMap iteration order is unspecified, so the order in which groups emit merge steps
        // does not follow slot order.
        for (List<Integer> positions : groups.values()) {
            if (positions.size() < 2) {
                continue;
            }
            mergeGroup(menu, slotIndexes, cur, positions, steps);
        }
        return steps;
    }

    /** 合并一组同类堆叠，直到无法再合并或达到步数保护上限。 */
    private static void mergeGroup(AbstractContainerMenu menu, List<Integer> slotIndexes,
                                   List<ItemStack> cur, List<Integer> positions, List<Step> steps) {
        // Caps the number of rounds, for example 3 positions allow 20; each round emits at most
        // one merge, and a round that finds nothing ends the loop.
        int guard = 4 * positions.size() + 8;
        boolean progress = true;
        while (progress && guard-- > 0) {
            progress = false;
            // 1. 优先把能整堆放进另一堆的最大堆叠并入。
            int bestA = -1;
            int bestB = -1;
            int bestCount = -1;
            // Phase one finds the largest stack that fits wholly into some other stack of the
            // group; the count check means only a strictly larger stack replaces the current best,
            // and the inner break keeps the first receiving stack found.
            for (int ai = 0; ai < positions.size(); ai++) {
                int posA = positions.get(ai);
                ItemStack stackA = cur.get(posA);
                if (stackA.m_41619_() || stackA.m_41613_() <= bestCount) {
                    continue;
                }
                for (int bi = 0; bi < positions.size(); bi++) {
                    if (bi == ai) {
                        continue;
                    }
                    int posB = positions.get(bi);
                    ItemStack stackB = cur.get(posB);
                    // Group keys use a tag hash, so the full item-and-tag comparison is repeated
                    // before treating two stacks as mergeable.
                    if (stackB.m_41619_() || !ItemStack.m_150942_(stackA, stackB)) {
                        continue;
                    }
                    if (stackA.m_41613_() <= roomAt(menu, slotIndexes, cur, posB, stackA)) {
                        bestA = posA;
                        bestB = posB;
                        bestCount = stackA.m_41613_();
                        break;
                    }
                }
            }
            if (bestA >= 0) {
                emitPickAndDrop(menu, slotIndexes, cur, bestA, bestB, steps);
                progress = true;
                continue;
            }
            // 2. 否则把最大的未满堆部分并入次大的未满堆。
            int partialA = -1;
            int partialB = -1;
            for (int pi = 0; pi < positions.size(); pi++) {
                int p = positions.get(pi);
                ItemStack stack = cur.get(p);
                if (stack.m_41619_() || roomAt(menu, slotIndexes, cur, p, stack) <= 0) {
                    continue;
                }
                if (partialA < 0 || stack.m_41613_() > cur.get(partialA).m_41613_()) {
                    partialB = partialA;
                    partialA = p;
                } else if (partialB < 0) {
                    partialB = p;
                }
            }
            // A pair whose item or tag differs despite sharing a group key is dropped.
            if (partialA >= 0 && partialB >= 0 && !ItemStack.m_150942_(cur.get(partialA), cur.get(partialB))) {
                partialB = -1;
            }
            // With no usable pair, progress stays false and the loop ends.
            if (partialA < 0 || partialB < 0 || partialA == partialB) {
                continue;
            }
            // 拾起 A、放到 B；余量先放入空槽，仍有剩余则放回 A。
            steps.add(new Step(slotIndexes.get(partialA),
                    cur.get(partialA).m_41777_(), ItemStack.f_41583_));
            ItemStack carried = applyPickupSim(menu, slotIndexes, cur, partialA, ItemStack.f_41583_);
            steps.add(new Step(slotIndexes.get(partialB),
                    cur.get(partialB).m_41777_(), carried.m_41777_()));
            carried = applyPickupSim(menu, slotIndexes, cur, partialB, carried);
            if (!carried.m_41619_()) {
                // Searches every plan position, so the remainder may land outside this group; that
                // new position is not added to positions and takes no part in later rounds.
                int empty = firstEmptySlot(cur);
                if (empty >= 0) {
                    steps.add(new Step(slotIndexes.get(empty),
                            ItemStack.f_41583_, carried.m_41777_()));
                    carried = applyPickupSim(menu, slotIndexes, cur, empty, carried);
                }
                if (!carried.m_41619_()) {
                    // Position A was emptied by the pickup above, so the last remainder goes back
                    // into it.
                    steps.add(new Step(slotIndexes.get(partialA),
                            cur.get(partialA).m_41777_(), carried.m_41777_()));
                    applyPickupSim(menu, slotIndexes, cur, partialA, carried);
                }
            }
            progress = true;
        }
    }

    /** 拾起 a 格堆叠放到 b 格；放不下的余量放回 a 格。 */
    private static void emitPickAndDrop(AbstractContainerMenu menu, List<Integer> slotIndexes,
                                        List<ItemStack> cur, int a, int b, List<Step> steps) {
        // In phase one the whole stack fits at b, so the return of a remainder to a is only
        // reached if the simulation places fewer items than roomAt allowed.
        steps.add(new Step(slotIndexes.get(a), cur.get(a).m_41777_(), ItemStack.f_41583_));
        ItemStack carried = applyPickupSim(menu, slotIndexes, cur, a, ItemStack.f_41583_);
        steps.add(new Step(slotIndexes.get(b), cur.get(b).m_41777_(), carried.m_41777_()));
        carried = applyPickupSim(menu, slotIndexes, cur, b, carried);
        if (!carried.m_41619_()) {
            steps.add(new Step(slotIndexes.get(a), cur.get(a).m_41777_(), carried.m_41777_()));
            applyPickupSim(menu, slotIndexes, cur, a, carried);
        }
    }

    /** {@code p} 格还能放入 {@code stack} 的剩余数量。 */
    private static int roomAt(AbstractContainerMenu menu, List<Integer> slotIndexes,
                              List<ItemStack> cur, int p, ItemStack stack) {
        // The limit comes from the slot for this stack when the slot exists, otherwise from the
        // stack itself, and is never below 1; for example a limit of 64 with 60 already there
        // leaves room for 4.
        Slot slot = menu.m_38853_(slotIndexes.get(p));
        int limit = slot == null
                ? Math.max(1, stack.m_41741_())
                : Math.max(1, slot.m_5866_(stack));
        return Math.max(0, limit - cur.get(p).m_41613_());
    }

    /**
     * Returns a plan position, not a menu slot index, or -1 when all positions are filled.
     */
    private static int firstEmptySlot(List<ItemStack> cur) {
        for (int p = 0; p < cur.size(); p++) {
            if (cur.get(p).m_41619_()) {
                return p;
            }
        }
        return -1;
    }

    /** 合并组键：物品 id + NBT 哈希，忽略数量。 */
    private static String groupKey(ItemStack stack) {
        // Unlike stackKey this leaves the count out, which is what lets different sizes of one
        // kind share a merge group.
        return itemId(stack) + "|" + tagHash(stack);
    }

    // ==================== 服务端置换快路径 ====================

    /**
     * 为每个非空目标槽匹配一个同键来源槽，生成 [目标槽, 来源槽, 数量, 物品数字 id] 条目；
     * 槽位过多或找不到匹配时返回 null。
     */
    private static List<int[]> buildServerPlan(PlanData data) {
        // Plans with more than 4096 positions are not sent.
        int n = data.slotIndexes.size();
        if (n > 4096) {
            LOGGER.info("可排序槽位 {} 超过协议上限，改用客户端点击整理", n);
            return null;
        }
        // Source queues are keyed by stackKey, so a source must match the target's count as well
        // as its item and tag; FIFO queues hand out equal stacks in slot order, keeping their
        // relative order.
        Map<String, ArrayDeque<Integer>> byKey = new HashMap<>();
        for (int p = 0; p < n; p++) {
            ItemStack stack = data.cur.get(p);
            if (!stack.m_41619_()) {
                byKey.computeIfAbsent(stackKey(stack), key -> new ArrayDeque<>()).add(p);
            }
        }
        List<int[]> entries = new ArrayList<>();
        for (int p = 0; p < n; p++) {
            ItemStack wanted = data.target.get(p);
            if (wanted.m_41619_()) {
                continue;
            }
            ArrayDeque<Integer> queue = byKey.get(stackKey(wanted));
            if (queue == null || queue.isEmpty()) {
                LOGGER.info("目标物品在来源中找不到匹配（同物不同量堆叠），改用客户端点击整理");
                return null;
            }
            int source = queue.pollFirst();
            // For example, if the stack now at position 3 belongs at position 0, the entry is the
            // menu slot of position 0, the menu slot of position 3, its count, and the item's
            // numeric registry id.
            entries.add(new int[]{
                    data.slotIndexes.get(p),
                    data.slotIndexes.get(source),
                    wanted.m_41613_(),
                    BuiltInRegistries.f_257033_.m_7447_(wanted.m_41720_())});
        }
        return entries;
    }

    // ==================== 客户端逐次点击回退 ====================

    /** 把前置步骤 + 合并步骤 + 逐格调度步骤合成单步列表；无需变换返回空列表，无法规划返回 null。 */
    private static List<Step> buildClickSteps(PlanData data) {
        // Works on a further copy of cur so PlanData stays unchanged; target is only read.
        int n = data.slotIndexes.size();
        AbstractContainerMenu menu = data.menu;
        List<ItemStack> cur = new ArrayList<>(data.cur.size());
        for (ItemStack stack : data.cur) {
            cur.add(stack.m_41777_());
        }
        List<ItemStack> target = data.target;

        List<Step> steps = new ArrayList<>(data.preSteps.size() + data.mergeSteps.size() + n);
        steps.addAll(data.preSteps);
        steps.addAll(data.mergeSteps);
        String[] keys = new String[n];
        String[] targetKeys = new String[n];
        // needs：每个键需要放入的目标位置；holdings：每个键当前所在的位置。
        Map<String, ArrayDeque<Integer>> needs = new HashMap<>();
        Map<String, ArrayDeque<Integer>> holdings = new HashMap<>();
        for (int s = 0; s < n; s++) {
            targetKeys[s] = stackKey(target.get(s));
            if (!target.get(s).m_41619_()) {
                needs.computeIfAbsent(targetKeys[s], key -> new ArrayDeque<>()).add(s);
            }
            keys[s] = stackKey(cur.get(s));
            if (!cur.get(s).m_41619_()) {
                holdings.computeIfAbsent(keys[s], key -> new ArrayDeque<>()).add(s);
            }
        }

        // Caps loop iterations at 4n + 64, for example 172 for 27 positions.
        int budget = 4 * n + 64;
        int guard = 0;
        ItemStack cursor = ItemStack.f_41583_;
        int i = 0;
        // Position i only advances once it holds exactly its target; each pass emits at most one
        // click. Trace for target [A, B] with cur [B, A]: pick up B from 0, drop it on 1 (the swap
        // leaves A carried), drop A on 0; then both positions match, after three clicks.
        while (i < n && guard++ < budget) {
            if (sameStackAt(cur, target, keys, i)) {
                i++;
                continue;
            }
            if (!cursor.m_41619_()) {
                // 手上有物：放到需要它的目标槽，没有则放到暂放槽。
                int k = chooseDestination(needs, cur, target, keys, cursor);
                if (k < 0) {
                    // With no position needing the carried stack, any unfinished position whose
                    // key differs from the cursor's is used as a parking place.
                    k = findReliefSlot(cur, target, keys, stackKey(cursor));
                }
                if (k < 0) {
                    LOGGER.warn("客户端创造排序中止：手上物品没有可用目标槽（同物不同量堆叠冲突），已规划 {} 步", steps.size());
                    return null;
                }
                steps.add(new Step(data.slotIndexes.get(k), cur.get(k).m_41777_(), cursor.m_41777_()));
                String oldKey = keys[k];
                cursor = applyPickupSim(menu, data.slotIndexes, cur, k, cursor);
                keys[k] = stackKey(cur.get(k));
                // Registers position k under its new key so a later search for that item can find
                // it there.
                pushHolding(holdings, keys[k], k, oldKey);
            } else if (!cur.get(i).m_41619_()) {
                // 当前格内容不对：拾起它，之后放到它的目标位置。
                steps.add(new Step(data.slotIndexes.get(i), cur.get(i).m_41777_(), ItemStack.f_41583_));
                String oldKey = keys[i];
                cursor = applyPickupSim(menu, data.slotIndexes, cur, i, cursor);
                keys[i] = stackKey(cur.get(i));
                pushHolding(holdings, keys[i], i, oldKey);
            } else {
                // 当前格为空且手上无物：从其他槽拾起该格的目标物品。
                int j = pollValid(holdings, targetKeys[i], keys, i);
                if (j < 0) {
                    LOGGER.warn("客户端创造排序中止：找不到当前位于其他槽的目标物品 {}", targetKeys[i]);
                    return null;
                }
                steps.add(new Step(data.slotIndexes.get(j), cur.get(j).m_41777_(), ItemStack.f_41583_));
                String oldKey = keys[j];
                cursor = applyPickupSim(menu, data.slotIndexes, cur, j, cursor);
                keys[j] = stackKey(cur.get(j));
                pushHolding(holdings, keys[j], j, oldKey);
            }
        }
        // 预算耗尽时手上若仍有物，先放到暂放槽。
        if (i < n && !cursor.m_41619_()) {
            int k = findReliefSlot(cur, target, keys, stackKey(cursor));
            if (k >= 0) {
                steps.add(new Step(data.slotIndexes.get(k), cur.get(k).m_41777_(), cursor.m_41777_()));
                applyPickupSim(menu, data.slotIndexes, cur, k, cursor);
            }
        }
        if (i < n) {
            LOGGER.warn("客户端创造排序计划未覆盖全部槽位（停在 {}），本轮结果可能不完全有序", i);
        }
        return steps;
    }

    /**
     * Returns false when no plan or no steps could be made and true when a plan is installed or
     * none is needed; the new plan becomes pending only here.
     */
    private static boolean runPlan(AbstractContainerMenu menu, List<String> creativeOrder, int replans) {
        List<Step> steps;
        PlanData planData;
        try {
            planData = computePlan(menu, creativeOrder);
            if (planData == null) {
                return false;
            }
            steps = buildClickSteps(planData);
        } catch (Throwable throwable) {
            LOGGER.error("生成客户端排序计划时发生异常", throwable);
            return false;
        }
        if (steps == null) {
            return false;
        }
        if (steps.isEmpty()) {
            LOGGER.info("客户端创造排序：内容已是创造顺序，无需点击");
            return true;
        }
        LOGGER.info("客户端创造排序计划生成：槽位 {} 个，共 {} 次点击（含前置 {}、合并 {}），重规划次数 {}",
                planData.slotIndexes.size(), steps.size(), planData.preSteps.size(),
                planData.mergeSteps.size(), replans);
        pending = new PendingSort(menu, steps, planData.slotIndexes, replans);
        return true;
    }

    /**
     * Unlike performSort, a request made while a plan is pending returns false and is not counted
     * as handled.
     */
    public static boolean sortClientSide(AbstractContainerMenu menu, Player player, List<String> creativeOrder) {
        if (pending != null) {
            LOGGER.info("客户端创造排序忽略新请求：上一计划仍在执行（{}/{}）", pending.executed, pending.steps.size());
            return false;
        }
        return runPlan(menu, creativeOrder, 0);
    }

    // ==================== 智能调度 ====================

    /** 把一次“拾取”点击模拟到当前视图，返回点击后手上的物品。 */
    private static ItemStack applyPickupSim(AbstractContainerMenu menu, List<Integer> slotIndexes,
                                            List<ItemStack> cur, int p, ItemStack carried) {
        // Models one left PICKUP click on the copy at position p and returns the new carried
        // stack: an empty cursor takes the whole slot; onto an empty slot it places up to the
        // limit; onto the same kind it tops the slot up; onto another kind it swaps only if the
        // carried count fits; otherwise nothing changes.
        ItemStack slot = cur.get(p);
        if (carried.m_41619_()) {
            if (slot.m_41619_()) {
                return ItemStack.f_41583_;
            }
            cur.set(p, ItemStack.f_41583_);
            return slot;
        }
        Slot slotObj = menu.m_38853_(slotIndexes.get(p));
        int slotMax = slotObj == null
                ? Math.max(1, carried.m_41741_())
                : Math.max(1, slotObj.m_5866_(carried));
        if (slot.m_41619_()) {
            int place = Math.min(carried.m_41613_(), slotMax);
            cur.set(p, carried.m_255036_(place));
            int rest = carried.m_41613_() - place;
            return rest <= 0 ? ItemStack.f_41583_ : carried.m_255036_(rest);
        }
        if (ItemStack.m_150942_(slot, carried)) {
            // For example, with a limit of 64, carrying 20 onto 50 of the same kind moves 14,
            // leaving 64 in the slot and 6 on the cursor.
            int moved = Math.min(carried.m_41613_(), Math.max(0, slotMax - slot.m_41613_()));
            if (moved <= 0) {
                return carried;
            }
            cur.set(p, slot.m_255036_(slot.m_41613_() + moved));
            int rest = carried.m_41613_() - moved;
            return rest <= 0 ? ItemStack.f_41583_ : carried.m_255036_(rest);
        }
        // A swap happens only when the whole carried stack fits the slot; otherwise the click
        // leaves both unchanged.
        if (carried.m_41613_() <= slotMax) {
            cur.set(p, carried.m_255036_(carried.m_41613_()));
            return slot;
        }
        return carried;
    }

    /**
     * 为手上物品选择需要它的目标槽；若目标槽已有会与之合并的同类不同量堆叠，则延后考虑，
     * 实在没有其他选择时才使用。
     */
    private static int chooseDestination(Map<String, ArrayDeque<Integer>> needs, List<ItemStack> cur,
                                         List<ItemStack> target, String[] keys, ItemStack cursor) {
        // Positions taken off the queue that already hold their target are dropped, and the chosen
        // position is not put back, so each need is filled once.
        ArrayDeque<Integer> queue = needs.get(stackKey(cursor));
        if (queue == null || queue.isEmpty()) {
            return -1;
        }
        List<Integer> deferred = new ArrayList<>(2);
        int mergeFallback = -1;
        int result = -1;
        while (!queue.isEmpty()) {
            int p = queue.pollFirst();
            if (!keysMatch(cur.get(p), target.get(p), keys[p]) || !sameStack(cur.get(p), target.get(p))) {
                ItemStack occupant = cur.get(p);
                // A same-kind occupant of a different amount would take items onto itself instead
                // of swapping, which is why such positions are kept back until nothing else is
                // left.
                boolean mergeHazard = !occupant.m_41619_()
                        && ItemStack.m_150942_(occupant, cursor)
                        && !ItemStack.m_41728_(occupant, cursor);
                if (mergeHazard) {
                    if (mergeFallback < 0) {
                        mergeFallback = p;
                    } else {
                        deferred.add(p);
                    }
                    continue;
                }
                result = p;
                break;
            }
        }
        if (result < 0 && mergeFallback >= 0) {
            result = mergeFallback;
            mergeFallback = -1;
        }
        if (mergeFallback >= 0) {
            queue.addFirst(mergeFallback);
        }
        // 未使用的候选按原顺序放回队首。
        for (int d = deferred.size() - 1; d >= 0; d--) {
            queue.addFirst(deferred.get(d));
        }
        return result;
    }

    /** 找一个尚未就位、且不是手上物品同键的槽作为暂放处。 */
    private static int findReliefSlot(List<ItemStack> cur, List<ItemStack> target, String[] keys,
                                      String cursorKey) {
        // Takes the first unfinished position, empty or holding a key different from the cursor's,
        // so the drop is a plain place or a swap and not a merge with an identical stack.
        for (int k = 0; k < cur.size(); k++) {
            if (!sameStack(cur.get(k), target.get(k))
                    && (cur.get(k).m_41619_() || !keys[k].equals(cursorKey))) {
                return k;
            }
        }
        return -1;
    }

    /** 取出仍持有该键且不是 {@code exclude} 的槽位；跳过已失效的条目。 */
    private static int pollValid(Map<String, ArrayDeque<Integer>> holdings, String key, String[] keys,
                                 int exclude) {
        // Entries polled for exclude are discarded along with stale ones, so the queue only
        // shrinks here.
        ArrayDeque<Integer> queue = holdings.get(key);
        if (queue == null) {
            return -1;
        }
        while (!queue.isEmpty()) {
            int p = queue.pollFirst();
            if (p != exclude && keys[p].equals(key)) {
                return p;
            }
        }
        return -1;
    }

    /** 槽位内容换成新的非空键后，登记到该键的持有队列。 */
    private static void pushHolding(Map<String, ArrayDeque<Integer>> holdings, String newKey,
                                    int p, String oldKey) {
        // Empty stacks are never registered, and an unchanged key is not added again; old entries
        // stay in place until pollValid discards them.
        if (newKey.isEmpty() || newKey.equals(oldKey)) {
            return;
        }
        holdings.computeIfAbsent(newKey, key -> new ArrayDeque<>()).add(p);
    }

    // ==================== tick 执行器 ====================

    /** 每个客户端 tick 执行若干条预计算点击，并对账状态。 */
    public static void tickSort() {
        // Reads pending once, so a replan that installs a new plan during this tick does not
        // affect the local reference.
        PendingSort plan = pending;
        if (plan == null) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        try {
            // If either client object needed to send clicks is missing, the plan is dropped
            // without further action.
            if (minecraft.f_91074_ == null || minecraft.f_91072_ == null) {
                pending = null;
                return;
            }
            AbstractContainerMenu live = minecraft.f_91074_.f_36096_;
            if (live == null) {
                LOGGER.warn("客户端创造排序中止：容器已关闭（已执行 {}/{}）", plan.executed, plan.steps.size());
                pending = null;
                return;
            }
            if (live != plan.menu) {
                handleDrift(plan, String.format("菜单实例已被替换（旧=%s 新=%s）",
                        plan.menu.getClass().getSimpleName(), live.getClass().getSimpleName()));
                return;
            }

            int executedThisTick = 0;
            // At most CLICKS_PER_TICK clicks per tick, so for example 100 steps take 5 ticks;
            // before each click the live slot and carried stack must equal the step's snapshot.
            while (plan.executed < plan.steps.size() && executedThisTick < CLICKS_PER_TICK) {
                Step step = plan.steps.get(plan.executed);
                Slot slot = plan.menu.m_38853_(step.slotIndex());
                ItemStack carried = plan.menu.m_142621_();
                if (slot == null
                        || !quickEqual(slot.m_7993_(), step.expectedBefore())
                        || !quickEqual(carried, step.expectedCursor())) {
                    handleDrift(plan, String.format("状态与预期不符（槽位 %d 预期=%s 实际=%s；手上预期=%s 实际=%s）",
                            step.slotIndex(), step.expectedBefore(),
                            slot == null ? "null" : slot.m_7993_(),
                            step.expectedCursor(), carried));
                    return;
                }
                // Button 0 with PICKUP matches the click modelled by applyPickupSim; the counter
                // moves only after the click call returns.
                minecraft.f_91072_.m_171799_(plan.windowId, step.slotIndex(), 0,
                        ClickType.PICKUP, minecraft.f_91074_);
                plan.executed++;
                executedThisTick++;
            }

            // Clearing pending here lets the next sort request start.
            if (plan.executed >= plan.steps.size()) {
                LOGGER.info("客户端创造排序完成：共执行 {} 次点击", plan.executed);
                pending = null;
            }
        } catch (Throwable throwable) {
            // Any exception drops the plan as is, and nothing is done about a stack that may
            // remain on the cursor.
            LOGGER.error("执行客户端创造排序时发生异常（已执行 {}/{}）", plan.executed, plan.steps.size(), throwable);
            pending = null;
        }
    }

    private static void handleDrift(PendingSort plan, String detail) {
        LOGGER.warn("客户端创造排序漂移：{}（已执行 {}/{}；重规划 {}/{}）",
                detail, plan.executed, plan.steps.size(), plan.replans, MAX_REPLANS);
        // Counts replans, not clicks: after MAX_REPLANS the sort stops and only a carried stack is
        // put down.
        if (plan.replans >= MAX_REPLANS) {
            LOGGER.warn("连续 {} 次重规划仍在漂移，安全收尾并结束本次整理", MAX_REPLANS);
            abortSafely(plan);
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        AbstractContainerMenu live = minecraft.f_91074_ == null ? null : minecraft.f_91074_.f_36096_;
        // A different container id means the menu the plan was for is gone, so no clicks are made
        // at all.
        if (live == null || live.f_38840_ != plan.windowId) {
            pending = null;
            LOGGER.warn("容器已更换，整理结束");
            return;
        }
        // pending must be null before runPlan, which installs the replacement plan.
        pending = null;
        if (!runPlan(live, snapshot(GeneratedMod.CREATIVE_ORDER), plan.replans + 1)) {
            LOGGER.warn("重规划未成功生成，安全收尾");
            abortSafelyAt(live, plan);
        }
    }

    /** 计划中止时安全收尾。 */
    private static void abortSafely(PendingSort plan) {
        // Clears the plan first so no further tick replays it, even if the cleanup below returns
        // early.
        pending = null;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91072_ == null) {
            return;
        }
        abortSafelyAt(minecraft.f_91074_.f_36096_, plan);
    }

    private static void abortSafelyAt(AbstractContainerMenu menu, PendingSort plan) {
        pending = null;
        Minecraft minecraft = Minecraft.m_91087_();
        if (menu == null || minecraft.f_91074_ == null || minecraft.f_91072_ == null) {
            return;
        }
        // Only a carried stack needs handling; it goes into the first empty sortable slot with a
        // single click, and a failed click is logged, not retried.
        ItemStack carried = menu.m_142621_();
        if (carried.m_41619_()) {
            return;
        }
        for (int slotIndex : plan.sortableIndexes) {
            Slot slot = menu.m_38853_(slotIndex);
            if (slot != null && slot.m_7993_().m_41619_()) {
                try {
                    minecraft.f_91072_.m_171799_(plan.windowId, slotIndex, 0,
                            ClickType.PICKUP, minecraft.f_91074_);
                    LOGGER.info("排序中止收尾：已把手上物品放回槽位 {}", slotIndex);
                } catch (Throwable throwable) {
                    LOGGER.warn("排序中止收尾失败：手上物品未能放回", throwable);
                }
                return;
            }
        }
        LOGGER.warn("排序中止收尾：没有空槽可放手上物品，关闭背包时将由原版归还");
    }

    // ==================== 对账工具 ====================

    /** 当前格内容同时满足 key 预期与数量相等。 */
    private static boolean sameStackAt(List<ItemStack> cur, List<ItemStack> target, String[] keys, int p) {
        // Needs both the tracked key and a full count, item and tag comparison, since the key
        // carries only a tag hash.
        ItemStack actual = cur.get(p);
        ItemStack expected = target.get(p);
        return keysMatch(actual, expected, keys[p]) && sameStack(actual, expected);
    }

    private static boolean keysMatch(ItemStack stack, ItemStack expected, String expectedKey) {
        return stackKey(stack).equals(expectedKey);
    }

    /**
     * Reference equality short-cuts identical objects; otherwise counts must match as well as item
     * and tag.
     */
    private static boolean sameStack(ItemStack a, ItemStack b) {
        return a == b || (a.m_41613_() == b.m_41613_() && ItemStack.m_150942_(a, b));
    }

    /**
     * 预期状态比较：空/非空一致，且数量、物品与 NBT 均相同。
     */
    private static boolean quickEqual(ItemStack actual, ItemStack expected) {
        // Checks emptiness before counts, so two empty stacks are equal even if their stored
        // counts differ.
        if (actual == expected) {
            return true;
        }
        if (actual.m_41619_() != expected.m_41619_()) {
            return false;
        }
        return actual.m_41613_() == expected.m_41613_()
                && ItemStack.m_150942_(actual, expected);
    }

    // ==================== 哈希工具 ====================

    private static String stackKey(ItemStack stack) {
        // Keys are item id, count and tag hash joined by bars; an empty stack gets a key without a
        // bar, so it cannot equal any non-empty key.
        if (stack.m_41619_()) {
            return "";
        }
        return itemId(stack) + "|" + stack.m_41613_() + "|" + tagHash(stack);
    }

    /**
     * Stacks without a tag hash to 0, and different tags can share a hash, so callers recheck with
     * the full item-and-tag comparison where a collision would matter.
     */
    private static int tagHash(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? 0 : tag.hashCode();
    }

    private static String itemId(ItemStack stack) {
        // An unresolved id gives an empty string, which sorts before any real id in the tie-break.
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        return id == null ? "" : id.toString();
    }

    // ==================== 反射 ====================

    private static Object inventoryHandler(AbstractContainerMenu menu) throws ReflectiveOperationException {
        // The wrapper is read from the field storageWrapper, found by walking the class hierarchy;
        // getInventoryHandler must be public.
        Object wrapper = fieldValue(menu, "storageWrapper");
        return wrapper.getClass().getMethod("getInventoryHandler").invoke(wrapper);
    }

    /**
     * Walks from the runtime class up through its superclasses and calls the first declared
     * no-argument method with that name, private ones included; exceptions thrown by the method
     * itself surface as InvocationTargetException.
     */
    private static Object invoke(Object target, String name) throws ReflectiveOperationException {
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Method method = type.getDeclaredMethod(name);
                method.setAccessible(true);
                return method.invoke(target);
            } catch (NoSuchMethodException ignored) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Swallows every reflective failure, including a missing method and an exception thrown by the
     * method.
     */
    private static void invokeQuietly(Object target, String name) {
        try {
            invoke(target, name);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    /**
     * Reads the first declared field with that name, from the runtime class upward, private fields
     * included.
     */
    private static Object fieldValue(Object target, String name) throws ReflectiveOperationException {
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * 客户端缓存的创造排序顺序。
     */
    public static final class ClientCreativeOrder {
        /**
         * Replaced as a whole by set and never changed in place; List.copyOf makes an unmodifiable
         * copy and rejects null elements.
         */
        private static List<String> order = List.of();

        private ClientCreativeOrder() {
        }

        public static void set(List<String> values) {
            order = List.copyOf(values);
        }

        public static List<String> get() {
            return order;
        }
    }
}
