/*
 * An armour piece that carries a RoughSet alongside its material and slot type. The set is exposed
 * through set() and supplies the tooltip's gray penalty line.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** A piece of goblin rough armour; its set decides the full-set penalty and the goblin layer. */
public final class RoughArmorItem extends ArmorItem {
    /**
     * Held per item, not per stack, so every stack of this item reports the same set.
     */
    private final RoughSet set;

    public RoughArmorItem(RoughSet set, Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(material, type, properties);
        this.set = set;
    }

    public RoughSet set() { return set; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(set.penaltyKey()).withStyle(ChatFormatting.GRAY));
    }
}
