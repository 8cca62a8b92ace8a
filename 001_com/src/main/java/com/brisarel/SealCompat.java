/*
 * Treats an item as sealed when its NBT holds a compound child that parses as a non-empty item
 * stack. isSeal and sealHolds both go through unseal, so all three agree on what counts as sealed.
 */
package com.brisarel;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * 识别"封存"物品:NBT 里以复合标签保存了另一个物品的物品。
 */
public final class SealCompat {

    /**
     * @return 该物品是否封存着另一个物品。
     */
    public static boolean isSeal(ItemStack stack) {
        return !unseal(stack).m_41619_();
    }

    /**
     * @return 封存在其中的物品:第一个带 {@code id} 的复合标签解析出的非空物品;
     *     没有则为 {@link ItemStack#f_41583_}。
     */
    public static ItemStack unseal(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return ItemStack.f_41583_;
        }
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return ItemStack.f_41583_;
        }
        try {
            // Keys are checked in the tag's own iteration order. The first compound child with an
            // id that parses to a non-empty stack wins, and later candidates are ignored.
            for (String key : tag.m_128431_()) {
                // 10 = 复合标签类型
                if (tag.m_128435_(key) != 10) {
                    continue;
                }
                CompoundTag inner = tag.m_128469_(key);
                if (inner.m_128441_("id")) {
                    ItemStack sealed = ItemStack.m_41712_(inner);
                    if (sealed != null && !sealed.m_41619_()) {
                        return sealed;
                    }
                }
            }
        } catch (Throwable t) {
            // NBT 异常时视为未封存
        }
        return ItemStack.f_41583_;
    }

    /**
     * @return 封存的物品是否为 {@code wanted}。
     */
    public static boolean sealHolds(ItemStack stack, Item wanted) {
        if (wanted == null) {
            return false;
        }
        ItemStack inner = unseal(stack);
        return !inner.m_41619_() && inner.m_150930_(wanted);
    }

    private SealCompat() {
    }
}
