/*
 * Opens a player's Nth backpack in the same order that Sophisticated Backpacks scans them, after
 * putting a handler for the Curios "backpack" slot at the front of that order.
 * installBackpackSlotFirst has to run before openNth. Otherwise a backpack in that slot is never
 * counted, because openNth drops the "curios" handler's entries for it. openNth walks
 * runOnBackpacks with a counter and passes the matching entry to open. open builds a
 * BackpackContext.Item from the same handler, identifier and slot triple and opens the container
 * screen for the player.
 */
package cn.ixvemex.generated.sophisticatedplus.compat;

import cn.ixvemex.generated.sophisticatedplus.GeneratedMod;

import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkHooks;
import net.p3pp3rf1y.sophisticatedbackpacks.common.gui.BackpackContainer;
import net.p3pp3rf1y.sophisticatedbackpacks.common.gui.BackpackContext;
import net.p3pp3rf1y.sophisticatedbackpacks.compat.curios.CuriosCompat;
import net.p3pp3rf1y.sophisticatedbackpacks.util.PlayerInventoryProvider;

/**
 * 统一背包扫描顺序，并提供按该顺序打开第 N 个背包的能力。
 *
 * 1. installBackpackSlotFirst()：注册读取 Curios 中 identifier == "backpack" 槽的
 *    handler，作为扫描顺序的首位。
 * 2. openNth(player, n)：用 runOnBackpacks 按同样的顺序枚举背包，在第 n 个位置
 *    打开它并停下。
 */
public final class BackpackOpenOrder {
    /**
     * 背包槽优先 handler 的名字。
     */
    public static final String HANDLER_NAME = "sophisticated_plus:backpack_slot";
    /**
     * Name that Sophisticated Backpacks' own Curios handler reports. openNth compares against it
     * to drop that handler's duplicate view of the backpack slot.
     */
    private static final String SBP_CURIOS_HANDLER = "curios";

    private BackpackOpenOrder() {
    }

    /**
     * 在 FMLLoadCompleteEvent 阶段调用。
     */
    public static void installBackpackSlotFirst() {
        // The handler answers only the "backpack" identifier. Its slot count comes from the Curios
        // stacks handler, or 0 when there is none, and each slot's stack from the same handler, or
        // the given default stack.
        PlayerInventoryProvider.get().addPlayerInventoryHandler(
                HANDLER_NAME,
                player -> Set.of("backpack"),
                (player, identifier) -> CuriosCompat.getFromCuriosSlotStackHandler(player, identifier, stacks -> stacks.getStacks().getSlots(), 0),
                (player, identifier, slot) -> CuriosCompat.getFromCuriosSlotStackHandler(player, identifier, stacks -> stacks.getStacks().getStackInSlot(slot), ItemStack.f_41583_),
                false, false, false,
                true
        );
        GeneratedMod.LOGGER.info("[N键] 已把“背包槽优先”handler({})插到扫描顺序首位", HANDLER_NAME);
    }

    /**
     * N 键背后的扫描逻辑：按统一顺序扫到第 (index+1) 个背包就就地打开它。
     *
     * @param index 零基编号。0=首个背包，1=第二个，依此类推。
     */
    public static void openNth(ServerPlayer player, int index) {
        // A one-element array lets the lambda update the counter, since captured locals must be
        // effectively final.
        int[] seen = {0};
        GeneratedMod.LOGGER.info("[N键] 开始按统一顺序枚举 {} 的背包，目标索引={}", player.m_36316_().getName(), index);
        // The callback returns false to keep scanning and true once it has opened a backpack.
        PlayerInventoryProvider.get().runOnBackpacks(player, (stack, handlerName, identifier, slot) -> {
            // backpack 槽已由 HANDLER_NAME 的 handler 枚举，跳过 Curios handler 的同一槽
            if (SBP_CURIOS_HANDLER.equals(handlerName) && "backpack".equals(identifier)) {
                // Returning false without counting means a backpack in this slot is counted only
                // once, at the position where HANDLER_NAME's handler reports it.
                return false;
            }
            GeneratedMod.LOGGER.info("[N键]   枚举到背包 #{}：handler={} identifier={} slot={} 物品={}",
                    seen[0], handlerName, identifier, slot, stack.m_41786_().getString());
            // Post-increment compares the count before this entry. With index=2, the first two
            // entries are skipped and bring seen to 1 and then 2. The third compares 2<2, which is
            // false, so seen becomes 3 and that backpack opens.
            if (seen[0]++ < index) {
                return false;
            }
            open(player, stack, handlerName, identifier, slot);
            return true;
        });
        // After an open, seen equals index+1, so seen<=index means too few backpacks were found.
        // For example, index 2 with two backpacks leaves seen=2 and logs.
        if (seen[0] <= index) {
            GeneratedMod.LOGGER.info("[N键] 玩家一共只有 {} 个背包，凑不够第 {} 个，不做任何事", seen[0], index + 1);
        }
    }

    private static void open(ServerPlayer player, ItemStack stack, String handlerName, String identifier, int slot) {
        // Gives up with a log, without opening, when the stack or player check fails.
        if (stack.m_41619_() || player.m_213877_()) {
            GeneratedMod.LOGGER.info("[N键] 放弃打开：背包栈为空或玩家已离场");
            return;
        }
        // The context names the backpack by the same handler, identifier and slot triple that the
        // scan reported, so the container can find the stack again.
        BackpackContext.Item context = new BackpackContext.Item(handlerName, identifier, slot);
        try {
            // toBuffer writes the context into the open-screen data for the client side. A runtime
            // exception is logged here instead of escaping into the scan callback.
            NetworkHooks.openScreen(player, new SimpleMenuProvider(
                    (windowId, playerInv, menuPlayer) -> new BackpackContainer(windowId, menuPlayer, context),
                    stack.m_41786_()
            ), context::toBuffer);
            GeneratedMod.LOGGER.info("[N键] 已打开背包：{}（handler={} identifier={} slot={}）", stack.m_41786_().getString(), handlerName, identifier, slot);
        } catch (RuntimeException exception) {
            GeneratedMod.LOGGER.error("[N键] 打开背包时出现异常", exception);
        }
    }
}
