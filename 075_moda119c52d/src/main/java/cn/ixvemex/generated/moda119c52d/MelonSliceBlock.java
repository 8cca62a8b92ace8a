/*
 * Both removal hooks act only on the server, locate the master block entity through
 * MelonStructure.findMaster and, when one exists, call MelonStructure.disassemble. The break hook
 * also drops a dream melon for non-creative players, and each hook still delegates to the
 * superclass.
 */
package cn.ixvemex.generated.moda119c52d;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2680;
import net.minecraft.class_4970;

// 梦瓜切片：梦瓜 2×2×2 结构中主脑以外的格子。
// 被玩家破坏时（非创造模式）掉落一个梦瓜；被破坏或被替换时拆除整个结构。
public class MelonSliceBlock extends class_2248 {

    public MelonSliceBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    public class_2464 method_9604(class_2680 state) {
        // Renders as an ordinary block model.
        return class_2464.field_11455;
    }

    @Override
    public class_2680 method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
        // Server-only, so the drop and disassembly happen once rather than on the client as well.
        if (!world.field_9236) {
            DreamMelonBlockEntity master =
                    cn.ixvemex.generated.moda119c52d.MelonStructure.findMaster(world, pos);
            if (!player.method_31549().field_7477) {
                // The drop happens even when no master is found.
                class_2248.method_9577(world, pos, new class_1799(GeneratedMod.DREAM_MELON_ITEM));
            }
            // A null master means no linked structure, so there is nothing to tear down.
            if (master != null) {
                cn.ixvemex.generated.moda119c52d.MelonStructure.disassemble(world, master);
            }
        }
        return super.method_9576(world, pos, state, player);
    }

    @Override
    public void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        // State changes to the same block are ignored, so only a real replacement dismantles the
        // structure.
        if (!state.method_27852(newState.method_26204()) && !world.field_9236) {
            DreamMelonBlockEntity master =
                    cn.ixvemex.generated.moda119c52d.MelonStructure.findMaster(world, pos);
            if (master != null) {
                cn.ixvemex.generated.moda119c52d.MelonStructure.disassemble(world, master);
            }
        }
        // The superclass is called in every case, including on the client.
        super.method_9536(state, world, pos, newState, moved);
    }
}
