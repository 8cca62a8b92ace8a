/*
 * Defines a single-stack Curios accessory that can be equipped by using it. Its tooltip is built
 * from translation keys derived from key, and it takes its numbers from the current
 * EchoAccessoryConfig, so the text follows config changes.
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

public final class EchoAccessoryItem extends Item implements ICurioItem {
    /**
     * Suffix of the tooltip translation keys; it also chooses which config values fill the effect
     * line.
     */
    private final String key;

    public EchoAccessoryItem(Properties p, String key) {
        super(p.stacksTo(1)); this.key = key;
    }

    @Override public boolean canEquipFromUse(SlotContext context, ItemStack stack) { return true; }

    @Override public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.translatable("tooltip.terraria_echoes.accessory_any").withStyle(ChatFormatting.GRAY));
        lines.add(Component.translatable("tooltip.terraria_echoes." + key + "_lore").withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
        EchoAccessoryConfig c = EchoAccessoryConfig.current;
        // Fractions become whole percentages (sunDamage 0.15 gives 15) and ticks become seconds
        // (100 gives 5.0). Any key other than the three listed gets the avenger value.
        Object[] values = switch (key) {
            case "sunstone" -> new Object[]{Math.round(c.sunDamage() * 100D)};
            case "mobius_ring" -> new Object[]{c.hits(), c.critical()};
            case "renewal_band" -> new Object[]{c.renewalTicks() / 20D, c.healing()};
            default -> new Object[]{Math.round(c.avengerDamage() * 100D)};
        };
        lines.add(Component.translatable("tooltip.terraria_echoes." + key, values).withStyle(ChatFormatting.GOLD));
        lines.add(Component.translatable("tooltip.terraria_echoes.accessory_rules").withStyle(ChatFormatting.DARK_GRAY));
    }
}
