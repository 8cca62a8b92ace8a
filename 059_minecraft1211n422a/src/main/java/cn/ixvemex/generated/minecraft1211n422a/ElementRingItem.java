/*
 * A Curios ring bound to one ElementType, or to the arcane element when the type is null. The
 * constructor registers the item as its own curio handler, and it can only be equipped into the
 * "ring" slot. The name and all four tooltip lines insert the element's translated name; their
 * wording lives in translation keys.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * 元素魔戒.
 */
public final class ElementRingItem extends Item implements ICurioItem {
    /**
     * The same arcane color value as ElementPlating, used when there is no element.
     */
    private static final int ARCANE_COLOR = 0xFFC85BFF;

    private final ElementType element;
    private final String elementId;

    public ElementRingItem(Properties properties, ElementType element) {
        super(properties);
        this.element = element;
        // A null element maps to "arcane", the same extra id ElementPlating appends to its element
        // list.
        this.elementId = element == null ? "arcane" : element.id();
        // Passes this item as both the item and its curio behavior.
        CuriosApi.registerCurio(this, this);
    }

    public ElementType element() {
        return element;
    }

    public String elementId() {
        return elementId;
    }

    public int tintColor() {
        return element == null ? ARCANE_COLOR : element.color();
    }

    public Component elementName() {
        return element == null
                ? Component.translatable("gui.dimensional_mana.medium.arcane")
                : Component.translatable(element.translationKey());
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Only the slot whose identifier is exactly "ring" accepts it.
        return "ring".equals(slotContext.identifier());
    }

    @Override
    public Component getName(ItemStack stack) {
        // One shared name key, filled in with the element name, covers every ring variant.
        return Component.translatable("item.dimensional_mana.element_ring.name", elementName());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.dimensional_mana.element_ring.damage", elementName())
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.element_ring.attachment", elementName())
                .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.element_ring.reaction", elementName())
                .withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.accessory.stackable")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
