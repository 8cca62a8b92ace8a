/*
 * Decides whether code that writes to or removes from an inventory slot may take out a protected
 * curio, meaning a curio item whose class is under com.brisarel or cn.ixvemex. The two write hooks
 * and the removal hook each return true to cancel the action. They first check that the slot holds
 * a protected curio and that the incoming item is not also protected, and only then ask
 * mayUnequip, which walks the call stack for the nearest caller outside this mod and outside game,
 * loader, Curios and JDK packages. DENIED_LOGGED and PINGED are shared across threads and keep
 * logging to once per source and once overall.
 */
package com.brisarel;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * 终局饰品的防偷守卫：在写入/移除的源头拦住外来代码摘除受保护饰品。
 *
 * 1. 饰品槽写入钩子（blockForeignWrite）：槽内是受保护饰品、写入的不是受保护饰品时，按调用者决定是否拦截。
 * 2. 物品栏槽位写入钩子（blockSlotWrite）：同样规则，作用于任意 IItemHandler。
 * 3. 移除钩子（blockRemoval）：被移除的是受保护饰品时，按调用者决定是否拦截。
 *
 * 换成另一件受保护饰品一律放行。放行阀门 mayUnequip()：调用者来自本模组或 cn.ixvemex 包时允许卸下。
 */
public final class EndgameCurioGuard {

    private EndgameCurioGuard() {}

    /** 已记录过拒绝日志的调用者类名（每个来源只记录一次）。 */
    private static final java.util.Set<String> DENIED_LOGGED = ConcurrentHashMap.newKeySet();

    /** 当前调用者（跳过底层包后的首帧）是否允许卸下受保护饰品。 */
    public static boolean mayUnequip() {
        // 只看最近 24 帧中第一个非底层包的调用者
        String culprit;
        try {
            // Frames come nearest-first. This guard and the item hook that asks it (canUnequip) are
            // this mod's own frames, so they are passed over; after them the first non-intermediary
            // name is the closest outside caller. If all 24 inspected frames are intermediary, the
            // result is null and the caller is allowed.
            culprit = StackWalker.getInstance().walk(fs -> fs.limit(24)
                    .map(StackWalker.StackFrame::getClassName)
                    .dropWhile(n -> n.startsWith("com.brisarel") || n.startsWith("cn.ixvemex"))
                    .filter(n -> !intermediary(n))
                    .findFirst().orElse(null));
        } catch (Throwable ignored) {
            return true; // 栈遍历失败时放行
        }
        // A null culprit means every inspected frame after this mod's leading frames was
        // intermediary, and that counts as allowed. The prefix checks catch a mod frame found
        // deeper down: for frames guard, hook, net.minecraft.X, com.brisarel.Y the culprit is
        // com.brisarel.Y, so the caller is allowed.
        if (culprit == null
                || culprit.startsWith("com.brisarel")
                || culprit.startsWith("cn.ixvemex")) {
            return true;
        }
        // 外来调用者：拒绝，并且每个来源只记录一次
        if (DENIED_LOGGED.add(culprit)) {
            LogUtils.getLogger().info("终局饰品：已拒绝来自 {} 的摘除请求", culprit);
        }
        return false;
    }

    /** 该物品是饰品，且其物品类来自本模组或 cn.ixvemex 包。 */
    public static boolean isProtected(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        // Only curio items count; a stack of any other item is never protected, whatever package
        // its class is in.
        if (!(stack.m_41720_() instanceof ICurioItem)) {
            return false;
        }
        String cls = stack.m_41720_().getClass().getName();
        // The trailing dot keeps a package such as com.brisarelx from matching here, whereas
        // mayUnequip tests the same prefixes without the dot.
        return cls.startsWith("com.brisarel.") || cls.startsWith("cn.ixvemex.");
    }

    /** 首次写入是否已记录。 */
    private static final AtomicBoolean PINGED = new AtomicBoolean(false);

    /**
     * 饰品槽写入钩子。返回 true = 取消这次写入。
     */
    public static boolean blockForeignWrite(Object handler, String identifier, int index, ItemStack incoming) {
        // 首次调用记录一次，用来确认钩子已注入
        if (PINGED.compareAndSet(false, true)) {
            // Only the first compareAndSet across all threads succeeds, so this is logged once
            // while the class is loaded; the source named is the first non-intermediary frame
            // among the top 12, or ? if there is none.
            LogUtils.getLogger().info("库存层守卫已生效（Mixin 注入成功）：首次写入来自 {}",
                    StackWalker.getInstance().<String>walk(fs -> fs.limit(12)
                            .map(StackWalker.StackFrame::getClassName).filter(n -> !intermediary(n)).findFirst().orElse("?")));
        }
        try {
            // handler is typed Object, so anything that is not a Curios inventory lets the write
            // go ahead.
            if (!(handler instanceof top.theillusivec4.curios.api.type.capability.ICuriosItemHandler inv)) {
                return false;
            }
            // An unknown slot identifier yields no stacks handler, and the write goes ahead.
            ICurioStacksHandler slotHandler = inv.getStacksHandler(identifier).orElse(null);
            if (slotHandler == null) {
                return false;
            }
            // index is not range-checked here; anything thrown while reading the slot lands in the
            // catch below.
            ItemStack current = slotHandler.getStacks().getStackInSlot(index);
            if (!isProtected(current)) {
                return false;
            }
            if (isProtected(incoming)) {
                return false; // 换成另一件受保护饰品：放行
            }
            return !mayUnequip(); // true = 锁住（空栈/他物都拦）
        } catch (Throwable ignored) {
            // Any exception in the checks above lets the write go ahead rather than cancelling it.
            return false;
        }
    }

    /** 物品栏槽位写入钩子。返回 true = 取消这次写入。 */
    public static boolean blockSlotWrite(Object handler, int slot, ItemStack incoming) {
        try {
            if (!(handler instanceof net.minecraftforge.items.IItemHandler inv)) {
                return false;
            }
            // Unlike blockForeignWrite, this hook checks the slot range itself, so an out-of-range
            // slot is let through without being read.
            if (slot < 0 || slot >= inv.getSlots()) {
                return false;
            }
            ItemStack current = inv.getStackInSlot(slot);
            if (!isProtected(current)) {
                return false;
            }
            if (isProtected(incoming)) {
                return false;
            }
            return !mayUnequip();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * 移除钩子：被移除的是受保护饰品且调用者不被放行时返回 true。
     */
    public static boolean blockRemoval(ItemStack removed) {
        if (!isProtected(removed)) {
            return false;
        }
        return !mayUnequip();
    }

    /** 玩家所有饰品槽中物品的快照。 */
    public static List<ItemStack> curioStacks(Player player) {
        // A new list is returned even when no curios inventory is found; an exception stops
        // collection where it happened, so the list may hold only part of the slots.
        List<ItemStack> out = new ArrayList<>();
        try {
            var inv = top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(player).resolve().orElse(null);
            if (inv == null) {
                return out;
            }
            for (ICurioStacksHandler handler : inv.getCurios().values()) {
                IDynamicStackHandler stacks = handler.getStacks();
                for (int i = 0; i < stacks.getSlots(); i++) {
                    out.add(stacks.getStackInSlot(i));
                }
            }
        } catch (Throwable ignored) {}
        return out;
    }

    /** 原版/Forge/饰品系统/JDK 内部的帧：跳过，第一个非它们的帧才是真正的调用者。 */
    private static boolean intermediary(String n) {
        // Matching is by prefix, so java. and jdk. also cover the stream classes the stack walk
        // itself runs through.
        return n.startsWith("net.minecraft.")
                || n.startsWith("net.minecraftforge.")
                || n.startsWith("cpw.mods.")
                || n.startsWith("top.theillusivec4.curios.")
                || n.startsWith("java.")
                || n.startsWith("jdk.")
                || n.startsWith("sun.")
                || n.startsWith("com.mojang.");
    }
}
