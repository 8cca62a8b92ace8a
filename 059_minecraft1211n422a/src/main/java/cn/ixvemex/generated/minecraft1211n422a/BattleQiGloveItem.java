/*
 * Defines a curio that may only go in the "hands" slot and exposes its tuning numbers as
 * constants: a melee multiplier and the qi gained on a hit and on a kill. worn checks whether an
 * entity currently has the gloves in that slot. The tooltip lists a slot header, three description
 * lines and an obtain hint.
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

/**
 * 斗气拳套：只能戴在手部饰品栏的 Relic。
 */
public final class BattleQiGloveItem extends Item implements ICurioItem {
    public static final String ITEM_ID = "battle_qi_gloves";
    public static final String SLOT = "hands";
    public static final float MELEE_DAMAGE_MULTIPLIER = 1.15F;
    public static final int QI_ON_HIT = 2;
    public static final int QI_ON_KILL = 4;

    public BattleQiGloveItem(Properties properties) {
        super(properties);
        CuriosApi.registerCurio(this, this);
    }

    @Override
    public boolean canEquip(SlotContext slot, ItemStack stack) { return SLOT.equals(slot.identifier()); }

    public static boolean worn(LivingEntity entity) {
        // A null entity counts as not wearing the gloves; otherwise MagicEquipment must report at
        // least one copy of the item id in the hands slot.
        return entity != null && MagicEquipment.equippedCount(entity, ITEM_ID, SLOT) > 0;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.dimensional_mana.relic.header", Component.translatable("tooltip.dimensional_mana.relic.slot.hands")).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.battle_qi_gloves.1").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.battle_qi_gloves.2").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.battle_qi_gloves.3").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.battle_qi_gloves.obtain").withStyle(ChatFormatting.DARK_GRAY));
    }
}
