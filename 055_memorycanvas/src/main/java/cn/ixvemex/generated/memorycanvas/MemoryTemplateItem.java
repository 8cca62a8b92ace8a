/*
 * A plain item with no behaviour beyond the base item class.
 */
package cn.ixvemex.generated.memorycanvas;

import net.minecraft.class_1792;

/**
 * 记忆模板物品，无附加逻辑。
 */
public class MemoryTemplateItem extends class_1792 {

    public MemoryTemplateItem(class_1792.class_1793 settings) {
        super(settings);
    }
}
