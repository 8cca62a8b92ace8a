/*
 * A thin block whose outline and collision are both a full-width floor plate two sixteenths high.
 * Its placement state is null, so placing it from an item is refused.
 */
package cn.ixvemex.generated.memorycanvas;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

/**
 * 薄架方块：轮廓与碰撞都是 16×2×16 的底板；不能由玩家放置。
 */
public class MemoryRackBlock extends class_2248 {

    public static final MapCodec<MemoryRackBlock> CODEC = method_54094(MemoryRackBlock::new);

    public MemoryRackBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    @Nullable
    @Override // 返回 null：禁止放置
    public class_2680 method_9605(class_1750 ctx) {
        return null;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // Coordinates are in sixteenths: 0–16 on x and z, 0–2 on y, which is one eighth of a block
        // tall. A new shape is built on each call, here and in method_9549.
        return class_2248.method_9541(0, 0, 0, 16, 2, 16);
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_2248.method_9541(0, 0, 0, 16, 2, 16);
    }

}
