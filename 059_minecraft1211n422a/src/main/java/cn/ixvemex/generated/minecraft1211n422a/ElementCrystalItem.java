/*
 * Crystal item for one ElementType, or arcane when the element is null. Its display name, tooltip
 * and colour all come from that element, or from the arcane fallbacks when there is none.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * 元素水晶，按所属属性显示名称、颜色与提示。
 */
public final class ElementCrystalItem extends Item {

    /**
     * Colour returned by color() when the element is null.
     */
    private static final int ARCANE_COLOR = 0xFFC85BFF;
    private final ElementType element;
    private final String elementId;

    /** @param element 所属属性；传 {@code null} 代表奥术（无属性）。 */
    public ElementCrystalItem(Properties properties, ElementType element) {
        super(properties);
        this.element = element;
        // The id is fixed at construction, so a null element gives arcane here, just as color and
        // elementName do.
        this.elementId = element == null ? "arcane" : element.id();
    }

    public ElementType element() {
        return element;
    }

    public String elementId() {
        return elementId;
    }

    public int color() {
        return element == null ? ARCANE_COLOR : element.color();
    }

    public Component elementName() {
        return element == null
                ? Component.translatable("gui.dimensional_mana.medium.arcane")
                : Component.translatable(element.translationKey());
    }

    @Override
    public Component getName(ItemStack stack) {
        // The name wraps the element's translated name in one shared crystal key, so every crystal
        // uses the same translation entry.
        return Component.translatable("item.dimensional_mana.element_crystal.name", elementName());
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            List<Component> tooltip,
            TooltipFlag flag
    ) {
        // The tooltip is a single grey line that names the element.
        tooltip.add(Component.translatable(
                        "tooltip.dimensional_mana.element_crystal.use",
                        elementName())
                .withStyle(ChatFormatting.GRAY));
    }
}
