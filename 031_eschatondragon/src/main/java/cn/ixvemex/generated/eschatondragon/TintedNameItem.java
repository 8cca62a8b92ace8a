/*
 * Gives an item a name drawn in one RGB colour fixed when the item is built, so separate instances
 * can carry separate tints. The name text itself comes from the superclass unchanged.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.function.UnaryOperator;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A plain item whose name is drawn in one colour (as {@link EschatonGearItem#getName} does). */
public class TintedNameItem extends Item {

    /**
     * Packed 0xRRGGBB value, turned into a TextColor each time the name is built.
     */
    private final int nameColor;

    public TintedNameItem(Item.Properties properties, int nameColor) {
        super(properties);
        this.nameColor = nameColor;
    }

    @Override
    public Component getName(ItemStack stack) {
        // copy() leaves the superclass component untouched. The cast picks the UnaryOperator
        // overload of withStyle, which keeps the current style and replaces only its colour.
        return super.getName(stack).copy().withStyle((UnaryOperator<Style>) style -> style.withColor(TextColor.fromRgb(this.nameColor)));
    }
}
