/*
 * Curios charm item that may be worn only in the "charm" slot and shows a fixed tooltip. worn lets
 * callers ask whether an entity has at least one equipped in that slot.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public final class SwordsmanCharmItem extends Item implements ICurioItem {
    public static final String ITEM_ID = "swordsman_charm";
    public static final String SLOT = "charm";
    public static final double REGEN_PER_SECOND = 1.0;
    public static final int SPEED_TICKS = 40;

    public SwordsmanCharmItem(Properties properties) {
        super(properties);
        // Registers this item with Curios as its own curio handler, so canEquip here decides where
        // it may be placed.
        CuriosApi.registerCurio(this, this);
    }


    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Any slot id other than "charm" is refused.
        return SLOT.equals(slotContext.identifier());
    }

    public static boolean worn(LivingEntity entity) {
        // A null entity counts as not wearing it. Otherwise this counts equipped items with this
        // id in the charm slot.
        return entity != null && MagicEquipment.equippedCount(entity, ITEM_ID, SLOT) > 0;
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            List<Component> tooltip,
            TooltipFlag flag
    ) {
        // The header names the slot. It is followed by three effect lines and a line on how to
        // obtain the charm.
        tooltip.add(Component.translatable(
                "tooltip.dimensional_mana.relic.header",
                Component.translatable("tooltip.dimensional_mana.relic.slot.charm")
        ).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.swordsman_charm.1").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.swordsman_charm.2").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.swordsman_charm.3").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.swordsman_charm.obtain").withStyle(ChatFormatting.DARK_GRAY));
    }
}
