/*
 * A block that stands in for another block. The wrapped block state lives in the
 * PaintedBlockEntity each instance creates, and originOf reads it back. Collision and outline
 * shapes, empty-hand use, item use and the menu factory are all forwarded to that state. When
 * nothing is wrapped, or the wrapped block passes, they fall back to empty shapes or the
 * superclass. Placement itself sets only FACING and stores no wrapped state. On break, the server
 * drops the wrapped block's loot using the breaker's main-hand stack.
 */
package cn.ixvemex.generated.memorycanvas;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2754;
import net.minecraft.class_3726;
import net.minecraft.class_3908;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;
import org.slf4j.LoggerFactory;

/**
 * 绘忆块：包裹一个原方块。原方块状态存在 {@link PaintedBlockEntity} 里，
 * 本方块代理其碰撞、轮廓、交互与菜单；被破坏时掉落原方块。
 * 没有包裹原方块时形状为空。
 */
public class MemoryCanvasBlock extends class_2248 implements class_2343 {

    /**
     * The codec builds the block from its settings through the constructor, and method_53969
     * returns it.
     */
    public static final MapCodec<MemoryCanvasBlock> CODEC = method_54094(MemoryCanvasBlock::new);

    /** 朝向属性，放置时取点击面的反方向。 */
    public static final class_2754<class_2350> FACING = class_2741.field_12481;

    public MemoryCanvasBlock(class_4970.class_2251 settings) {
        super(settings);
        // The default state faces field_11043 until method_9605 picks a facing at placement.
        method_9590(method_9564().method_11657(FACING, class_2350.field_11043));
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 ctx) {
        return method_9564().method_11657(FACING, ctx.method_8042().method_10153());
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Every placed canvas gets a PaintedBlockEntity. originOf can only find a wrapped state
        // through this entity.
        return new PaintedBlockEntity(pos, state);
    }

    // ---- 碰撞/轮廓：代理被包原方块的形状 ----

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos,
                                     class_3726 context) {
        class_2680 origin = originOf(world, pos);
        // The wrapped state is asked for its shape at this same world and position, so a wrapped
        // non-full block gives its own shape. With nothing wrapped, the canvas has an empty
        // collision and an empty outline.
        return origin != null ? origin.method_26194(world, pos, context) : class_259.method_1077();
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos,
                                     class_3726 context) {
        class_2680 origin = originOf(world, pos);
        return origin != null ? origin.method_26172(world, pos, context) : class_259.method_1077();
    }

    /** 取 {@link PaintedBlockEntity} 承载的原方块状态；该位置无包裹实体返回 null。 */
    @Nullable
    public static class_2680 originOf(class_1922 world, class_2338 pos) {
        if (world == null || pos == null) return null;
        class_2586 be = world.method_8321(pos);
        // Any other block entity, or none, yields null, as does a null world or position. Callers
        // cannot tell these cases apart.
        return be instanceof PaintedBlockEntity painted ? painted.origin() : null;
    }

    /** 该位置是否包裹着原方块。 */
    public static boolean isWrapped(class_1922 world, class_2338 pos) {
        return originOf(world, pos) != null;
    }

    // ---- 交互：先交给被包原方块，其返回 PASS 时退回本方块默认 ----

    /** 空手交互：转交给被包原方块。 */
    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos,
                                      class_1657 player, class_3965 hit) {
        class_2680 origin = originOf(world, pos);
        if (origin != null) {
            class_1269 r = origin.method_55781(world, player, hit);
            // Any result other than field_5811 from the wrapped state is returned as-is. Only
            // field_5811 falls through to the superclass.
            if (r != class_1269.field_5811) return r;
        }
        return super.method_55766(state, world, pos, player, hit);
    }

    /** 手持物品交互：转交给被包原方块。 */
    @Override
    protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos,
                                      class_1657 player, class_1268 hand, class_3965 hit) {
        class_2680 origin = originOf(world, pos);
        if (origin != null) {
            class_1269 r = origin.method_55780(stack, world, player, hand, hit);
            // Same fall-through rule as above, applied to use with an item in hand.
            if (r != class_1269.field_5811) return r;
        }
        return super.method_55765(stack, state, world, pos, player, hand, hit);
    }

    /** 菜单工厂：优先取被包原方块的，没有则用本方块默认。 */
    @Nullable
    @Override
    protected class_3908 method_17454(class_2680 state, class_1937 world, class_2338 pos) {
        class_2680 origin = originOf(world, pos);
        if (origin != null) {
            class_3908 f = origin.method_26196(world, pos);
            // A null factory from the wrapped block falls back to this block's own factory.
            if (f != null) return f;
        }
        return super.method_17454(state, world, pos);
    }

    /**
     * 被破坏时（服务端、非创造模式）按破坏者手持工具掉落被包原方块的掉落物；失败只记日志。
     */
    @Override
    public class_2680 method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
        class_2680 origin = originOf(world, pos);
        // The client never drops anything. A null player still triggers the drop, with the empty
        // stack standing as the tool.
        if (origin != null && !world.method_8608() && (player == null || !player.method_68878())) {
            class_1799 tool = player == null ? class_1799.field_8037 : player.method_6047();
            // Any Throwable from the drop is caught and logged, so the superclass break logic
            // below still runs.
            try {
                class_2248.method_9511(origin, world, pos, null, player, tool);
            } catch (Throwable t) {
                LoggerFactory.getLogger("memory_canvas")
                    .warn("绘忆块：掉落原方块 {} 失败", origin.method_26204(), t);
            }
        }
        // originOf was read before this call, while the block entity is still present.
        return super.method_9576(world, pos, state, player);
    }
}
