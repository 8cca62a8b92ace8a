/*
 * Defines the sword-case Curios item: a single, fire-resistant item that can be equipped by using
 * it. Its tooltip shows the per-sword flight bonus or the per-point melee bonus from
 * `SwordCaseConfig`, whichever `flightStateForDisplay` reports for the stack.
 */
package cn.ixvemex.generated.modcuriosmodcuriosap;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * 剑匣：Curios 饰品，提示中显示当前模式（飞剑 / 近战）下的加成百分比。
 */
public class JianxiaItem extends Item implements ICurioItem {
    public JianxiaItem() {
        // 不可堆叠，防火。
        super(new Item.Properties().m_41487_(1).m_41486_());
    }

    @Override
    public boolean canEquipFromUse(SlotContext ctx, ItemStack stack) {
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.mod_curios_mod_curios_ap.jianxia.desc").m_130940_(ChatFormatting.GRAY));
        boolean flying = SwordCaseLogic.flightStateForDisplay(level, stack);
        String percent = SwordCaseConfig.formatPercent(flying
                ? SwordCaseConfig.FLIGHT_PER_SWORD_BONUS.get()
                : SwordCaseConfig.MELEE_PER_POINT_BONUS.get());
        tooltip.add(Component.m_237110_(
                "item.mod_curios_mod_curios_ap.jianxia.flight." + (flying ? "on" : "off"), percent)
                .m_130940_(flying ? ChatFormatting.AQUA : ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("item.mod_curios_mod_curios_ap.jianxia.tip").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
