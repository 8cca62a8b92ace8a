/*
 * Item type whose stacks are recognised by isContract; it adds nothing to the base Item.
 */
package cn.ixvemex.generated.touhoumaidbell;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** 女仆契约：对王室侍卫使用时由 RoyalVillageEvents 处理。 */
public class MaidContractItem extends Item {

    public MaidContractItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * True for any stack whose item is this class or a subclass of it.
     */
    public static boolean isContract(ItemStack stack) {
        return stack.getItem() instanceof MaidContractItem;
    }
}
