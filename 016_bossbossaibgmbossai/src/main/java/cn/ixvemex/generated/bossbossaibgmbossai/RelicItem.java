/*
 * Marks a single-stack Curios accessory that can be equipped by using it and always has the glint.
 * Its tooltip shows light count, regen and release timings taken from the current ContentConfig.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/** Simple Curios accessory. */
public final class RelicItem extends Item implements ICurioItem {
    public RelicItem(Properties props) { super(props.stacksTo(1)); }

    /**
     * Returning true allows equipping into a Curios slot with a right-click.
     */
    @Override public boolean canEquipFromUse(SlotContext context, ItemStack stack) { return true; }

    @Override public void appendHoverText(ItemStack stack, TooltipContext context,
                                          List<Component> lines, TooltipFlag flag) {
        ContentConfig c = ContentConfig.current;
        lines.add(Component.translatable("tooltip.terraria_echoes.accessory_charm").withStyle(ChatFormatting.GRAY));
        // The regen interval is stored in ticks and shown in seconds by dividing by 20, so 40
        // reads as 2.0.
        lines.add(Component.translatable("tooltip.terraria_echoes.relic_lights", c.relicLights, c.relicRegen / 20.0)
                .withStyle(ChatFormatting.AQUA));
        // The pause is also in ticks and is converted the same way for display.
        lines.add(Component.translatable("tooltip.terraria_echoes.relic_release", c.relicPause / 20.0)
                .withStyle(ChatFormatting.GOLD));
        lines.add(Component.translatable("tooltip.terraria_echoes.accessory_rules").withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override public boolean isFoil(ItemStack stack) { return true; }
}
