/*
 * Result of working out which backpack stack an action targets: either a stack the player holds or
 * one worn by a linked maid. A terminal lookup that finds nothing carries a flag saying why.
 * Objects are created only through the static factories, each of which fixes one set of flags.
 * Only held and ofMaid carry a passed-in stack; the others carry ItemStack.f_41583_.
 */
package cn.ixvemex.generated.maidbettergap.gap;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;

/**
 * 解析结果：绑定物品 + 可选的女仆引用/槽位。
 */
public final class GapTarget {
    public final ItemStack stack;   // 可能为空
    @Nullable
    public final Object maid;       // EntityMaid
    public final int baubleSlot;    // >=0 表示饰品槽位，-1 表示否
    public final boolean terminal;  // 是否终端模式
    // 终端 UI / 报错需要的标注字段
    public final String maidName;     // 女仆名（或上次保存的名字）
    public final boolean linkMissing; // 未绑定任何女仆
    public final boolean maidHasNoGap;// 女仆未装背包饰品
    public final boolean notOwner;    // 是他人的女仆

    private GapTarget(ItemStack stack, @Nullable Object maid, int baubleSlot, boolean terminal,
                      String maidName, boolean linkMissing, boolean maidHasNoGap, boolean notOwner) {
        this.stack = stack;
        this.maid = maid;
        this.baubleSlot = baubleSlot;
        this.terminal = terminal;
        this.maidName = maidName;
        this.linkMissing = linkMissing;
        this.maidHasNoGap = maidHasNoGap;
        this.notOwner = notOwner;
    }

    public static GapTarget held(ItemStack stack) {
        // Sets linkMissing from m_41619_() of the given stack. This is the only factory that
        // leaves terminal false.
        return new GapTarget(stack, null, -1, false, "", stack.m_41619_(), false, false);
    }
    /** 终端：未绑定任何女仆。 */
    public static GapTarget emptyTerminal(String savedName) {
        // savedName comes from the caller, so the terminal UI can still show the last linked name.
        return new GapTarget(ItemStack.f_41583_, null, -1, true, savedName, true, false, false);
    }
    /** 对象是女仆但未装背包饰品。 */
    public static GapTarget maidWithoutGap(Object maid, String name) {
        return new GapTarget(ItemStack.f_41583_, maid, -1, true, name, false, true, false);
    }
    /** 对象是别人的女仆。 */
    public static GapTarget ofOtherPlayer(String savedName) {
        return new GapTarget(ItemStack.f_41583_, null, -1, true, savedName, false, false, true);
    }
    public static GapTarget ofMaid(ItemStack stack, Object maid, int baubleSlot, String name) {
        return new GapTarget(stack, maid, baubleSlot, true, name, false, false, false);
    }
}
