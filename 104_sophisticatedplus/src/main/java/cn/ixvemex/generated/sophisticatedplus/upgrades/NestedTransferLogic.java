/*
 * Moves items between a storage and backpacks nested in its main inventory, driven by the filters
 * of extraction and storage upgrades. On an insert or non-empty slot set, each extraction upgrade
 * first pulls matching items out of a backpack that just landed in a slot. Then every nested
 * backpack carrying storage upgrades absorbs matching items from the outer inventory. All work
 * runs through runGuarded, which limits it to server-group threads and ignores re-entry while a
 * transfer is running. beginBlocking and endBlockingAndAbsorb bracket bulk changes with a
 * per-thread depth counter, and the end call performs only the absorb step.
 */
package cn.ixvemex.generated.sophisticatedplus.upgrades;

import cn.ixvemex.generated.sophisticatedplus.CreativeSortMessage;
import cn.ixvemex.generated.sophisticatedplus.GeneratedMod;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.util.thread.SidedThreadGroups;
import net.p3pp3rf1y.sophisticatedbackpacks.api.CapabilityBackpackWrapper;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.IBackpackWrapper;
import net.p3pp3rf1y.sophisticatedbackpacks.upgrades.inception.InceptionUpgradeItem;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.inventory.IItemHandlerSimpleInserter;
import net.p3pp3rf1y.sophisticatedcore.inventory.InventoryHandler;
import net.p3pp3rf1y.sophisticatedcore.upgrades.ContentsFilterLogic;

/**
 * 嵌套背包之间按升级过滤器搬运物品：
 * <ul>
 *   <li>外层的提取升级从放进来的内层背包里搬走匹配物品</li>
 *   <li>内层背包的仓库升级从外层背包本体吸收匹配物品</li>
 * </ul>
 * 每个升级用各自的过滤器单独判断。
 * <p>
 * 阻止作用域（{@link #beginBlocking}）用 ThreadLocal 计数，期间入库事件不触发搬运。
 */
public final class NestedTransferLogic {

    /** 递归保护：搬运自身可能再次触发入库事件 */
    private static final ThreadLocal<Boolean> IN_TRANSFER = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /** 阻止作用域计数——大于 0 时入库事件不触发搬运 */
    private static final ThreadLocal<Integer> BLOCK_DEPTH = ThreadLocal.withInitial(() -> 0);

    /**
     * Only static entry points exist, so no instances are created.
     */
    private NestedTransferLogic() {
    }

    /** 进入阻止作用域 */
    public static void beginBlocking() {
        // Nested begin calls stack, and each needs its own matching end.
        BLOCK_DEPTH.set(BLOCK_DEPTH.get() + 1);
    }

    /**
     * 退出阻止作用域，并对给定背包补做一次吸收，
     * 把作用域期间留在外层的匹配物品挪进内层背包的仓库升级。
     */
    public static void endBlockingAndAbsorb(IStorageWrapper sortedWrapper) {
        // Clamped at zero so an unmatched end cannot go negative. The absorb runs on every end
        // call, even while an outer scope is still open, because runGuarded does not consult
        // isBlocked.
        BLOCK_DEPTH.set(Math.max(0, BLOCK_DEPTH.get() - 1));
        runGuarded(() -> absorbIntoStorageUpgrades(sortedWrapper));
    }

    /**
     * 某个背包有物品入库时调用。
     *
     * @param handler        被插入的 handler
     * @param slot           插入落到的槽
     * @param storageWrapper 拥有 {@code handler} 的背包
     */
    public static void onItemStored(IItemHandlerSimpleInserter handler, int slot, IStorageWrapper storageWrapper) {
        // Events while blocked are dropped. Only the absorb step is redone later by
        // endBlockingAndAbsorb; extraction from an inserted backpack is not.
        if (isBlocked()) {
            return;
        }
        runGuarded(() -> {
            // 插进来的物品如果是另一个背包，就从它里面抽一遍匹配的内容物
            extractFromInsertedBackpack(handler, slot, storageWrapper);
            // 反过来：本体里的背包如果带着仓库升级，把匹配物吸收进去
            absorbIntoStorageUpgrades(storageWrapper);
        });
    }

    /**
     * 某个背包的槽位被整槽设置时调用。
     *
     * @param handler        被设置的背包本体
     * @param slot           被设置的槽
     * @param stack          新内容
     * @param storageWrapper 拥有 {@code handler} 的背包
     */
    public static void onSlotSet(InventoryHandler handler, int slot, ItemStack stack, IStorageWrapper storageWrapper) {
        if (isBlocked() || stack.m_41619_()) {
            // 整槽被清空不需要搬运什么，直接退出
            return;
        }
        runGuarded(() -> {
            extractFromInsertedBackpack(handler, slot, storageWrapper);
            absorbIntoStorageUpgrades(storageWrapper);
        });
    }

    private static boolean isBlocked() {
        // Blocked while any scope is open, or while CreativeSortMessage.APPLYING_PLAN yields TRUE.
        // The equals call tolerates a null value.
        return BLOCK_DEPTH.get() > 0 || Boolean.TRUE.equals(CreativeSortMessage.APPLYING_PLAN.get());
    }

    /**
     * 所有入口共用的外壳：只在服务端线程组上执行，并防止搬运过程递归重入。
     */
    private static void runGuarded(Runnable transfer) {
        // Threads outside the server thread group return without doing anything.
        if (Thread.currentThread().getThreadGroup() != SidedThreadGroups.SERVER) {
            return;
        }
        // Moves made inside a transfer fire these entry points again. This flag turns those nested
        // calls into no-ops.
        if (Boolean.TRUE.equals(IN_TRANSFER.get())) {
            return;
        }
        IN_TRANSFER.set(Boolean.TRUE);
        try {
            transfer.run();
        } catch (Throwable t) { // 搬运出错不能影响玩家原本的背包操作，只记日志
            GeneratedMod.LOGGER.error("嵌套升级搬运物品时出错", t);
        } finally {
            IN_TRANSFER.set(Boolean.FALSE);
        }
    }

    /**
     * 当外层背包里放进了另一个背包时，按外层的提取升级配置从内层背包抽取匹配物品。
     */
    private static void extractFromInsertedBackpack(IItemHandlerSimpleInserter outerHandler, int slot, IStorageWrapper outerWrapper) {
        // An out-of-range slot returns instead of reading the handler.
        if (slot < 0 || slot >= outerHandler.getSlots()) {
            return;
        }
        if (!(outerHandler.getStackInSlot(slot).m_41720_() instanceof BackpackItem)) {
            return;
        }
        List<ExtractionUpgradeWrapper> extractionWrappers = outerWrapper.getUpgradeHandler()
                .getWrappersThatImplementFromMainStorage(ExtractionUpgradeWrapper.class);
        if (extractionWrappers.isEmpty()) {
            return;
        }
        ItemStack backpack = outerHandler.getStackInSlot(slot);
        IBackpackWrapper innerWrapper = backpack.getCapability(CapabilityBackpackWrapper.getCapabilityInstance()).orElse(null);
        if (innerWrapper == null) {
            return;
        }
        InventoryHandler innerInventory = innerWrapper.getInventoryHandler();
        // Backpacks stored inside the inner backpack are moved out only if the outer storage has
        // an Inception upgrade.
        boolean outerAcceptsBackpacks = hasEnabledInception(outerWrapper);
        // 每个提取升级用各自的过滤器分别判断
        for (ExtractionUpgradeWrapper upgrade : extractionWrappers) {
            // Upgrades run in list order, so later filters see only what earlier ones left. -1
            // means no slot of the inner inventory is skipped.
            moveMatching(innerInventory, outerHandler, upgrade.getFilterLogic(), outerAcceptsBackpacks, -1);
        }
    }

    /**
     * 遍历外层本体里放着的每个背包，如果它装有仓库升级，按其过滤器把外层本体里
     * 匹配的物品吸收进该内层背包。
     */
    private static void absorbIntoStorageUpgrades(IStorageWrapper outerWrapper) {
        InventoryHandler outerInventory = outerWrapper.getInventoryHandler();
        for (int slot = 0; slot < outerInventory.getSlots(); slot++) {
            ItemStack backpack = outerInventory.getStackInSlot(slot);
            if (!(backpack.m_41720_() instanceof BackpackItem)) {
                continue;
            }
            IBackpackWrapper innerWrapper = backpack.getCapability(CapabilityBackpackWrapper.getCapabilityInstance()).orElse(null);
            if (innerWrapper == null) {
                continue;
            }
            List<StorageUpgradeWrapper> storageWrappers = innerWrapper.getUpgradeHandler()
                    .getWrappersThatImplementFromMainStorage(StorageUpgradeWrapper.class);
            if (storageWrappers.isEmpty()) {
                continue;
            }
            // Backpacks from the outer inventory are absorbed only if this inner backpack has an
            // Inception upgrade.
            boolean innerAcceptsBackpacks = hasEnabledInception(innerWrapper);
            InventoryHandler innerInventory = innerWrapper.getInventoryHandler();
            for (StorageUpgradeWrapper upgrade : storageWrappers) {
                // Skipping slot keeps the inner backpack from being moved into itself.
                moveMatching(outerInventory, innerInventory, upgrade.getFilterLogic(), innerAcceptsBackpacks, slot);
            }
        }
    }

    /**
     * 把 {@code from} 里匹配 {@code filter} 的物品搬到 {@code to}；
     * {@code toAcceptsBackpacks} 为 false 时不搬运背包物品；跳过 {@code from} 里的
     * {@code skipSlot} 槽（目标背包自身所在的槽，-1 表示不跳过）。
     */
    private static void moveMatching(IItemHandlerSimpleInserter from, IItemHandlerSimpleInserter to,
                                     ContentsFilterLogic filter, boolean toAcceptsBackpacks, int skipSlot) {
        for (int slot = 0; slot < from.getSlots(); slot++) {
            ItemStack stack = from.getStackInSlot(slot);
            if (slot == skipSlot || stack.m_41619_()) {
                continue;
            }
            if (!toAcceptsBackpacks && stack.m_41720_() instanceof BackpackItem) {
                continue;
            }
            if (!filter.matchesFilter(stack)) {
                continue;
            }
            // The whole stack is taken at once. Example: 64 items where the target accepts 40
            // leaves 24, which are inserted back into the source, not necessarily in the same
            // slot.
            ItemStack extracted = from.extractItem(slot, stack.m_41613_(), false);
            if (extracted.m_41619_()) {
                continue;
            }
            ItemStack notInserted = to.insertItem(extracted, false);
            if (!notInserted.m_41619_()) {
                // 没塞进去的剩下的退回来，避免静默丢失
                from.insertItem(notInserted, false);
            }
        }
    }

    /**
     * 目标背包是否装有 Inception 升级（允许装入其他背包）。
     */
    private static boolean hasEnabledInception(IStorageWrapper wrapper) {
        // Checks only that an Inception-type upgrade is installed, through hasUpgrade.
        return wrapper.getUpgradeHandler().hasUpgrade(InceptionUpgradeItem.TYPE);
    }
}
