/*
 * Holds no data of its own. Its constructor passes HorizontalBubbleColumnBlock.BLOCK_ENTITY_TYPE,
 * which is null until GeneratedMod's static block runs.
 */
package cn.ixvemex.generated.mod8fe8d33c.block.entity;

import cn.ixvemex.generated.mod8fe8d33c.block.HorizontalBubbleColumnBlock;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

public class HorizontalBubbleColumnBlockEntity extends class_2586 {
    public HorizontalBubbleColumnBlockEntity(class_2338 pos, class_2680 state) {
        super(HorizontalBubbleColumnBlock.BLOCK_ENTITY_TYPE, pos, state);
    }
}
