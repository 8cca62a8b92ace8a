/*
 * Describes one container a backpack can be bound to, by dimension, position and kind. key()
 * leaves out kind, so one container can hold at most one binding.
 */
package cn.ixvemex.generated.maidbettergap.gap;

import net.minecraft.core.BlockPos;

/** 一个背包可绑定的地点：维度 + 坐标 + 种类（物品箱 / 流体箱）。 */
public record Binding(String dimension, BlockPos pos, byte kind) {

    public static final byte KIND_ITEM = 0;
    public static final byte KIND_FLUID = 1;

    public boolean isFluid() {
        return kind == KIND_FLUID;
    }

    /** 唯一键：同一容器（维度+坐标）只能绑一次，与种类无关 → 一箱至多一项（物品/流体互斥）。 */
    public String key() {
        return dimension + ";" + pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
    }
}
