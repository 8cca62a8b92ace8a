// Stand-in for Curios' ItemizedCurioCapability: a stack's curio capability that asks a curio item's hooks
// with the stack.
package top.theillusivec4.curios.common.capability;

import com.google.common.collect.Multimap;
import java.util.UUID;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Forwards only attribute modifiers; Curios' class also forwards the item's tick, equip and drop
 * hooks.
 */
public class ItemizedCurioCapability implements ICurio {
    private final ICurioItem curioItem;
    private final ItemStack stack;

    public ItemizedCurioCapability(ICurioItem curioItem, ItemStack stack) {
        this.curioItem = curioItem;
        this.stack = stack;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext slotContext, UUID uuid) {
        return curioItem.getAttributeModifiers(slotContext, uuid, stack);
    }
}
