/*
 * Replaces the relic's tooltip on the client. All other lines are discarded and replaced by a
 * coloured name, a grey italic description, and then either four ability lines while Shift is held
 * or a hint to hold it.
 */
package com.brisarel;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 失律之海的自定义悬浮提示：名称、描述，按住 Shift 显示能力说明。 */
@Mod.EventBusSubscriber(modid = "eternity", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SeaOfLawsPresentation {
    /**
     * Translation keys for the ability lines, shown in array order.
     */
    private static final String[] ABILITY_KEYS = {
            "item.eternity.sea_of_laws.ability.1", "item.eternity.sea_of_laws.ability.2",
            "item.eternity.sea_of_laws.ability.3", "item.eternity.sea_of_laws.ability.4"};

    private static final String DESC_KEY = "item.eternity.sea_of_laws.desc";

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // Tooltips of all other items are left unchanged.
        if (stack.m_41619_() || !stack.m_150930_(ModItems.SEA_OF_LAWS.get())) return;
        List<Component> tip = event.getToolTip();
        // Clearing first removes the default name and any lines that other listeners have already
        // added.
        tip.clear();
        // 清空原提示后整体重写。
        tip.add(styledName());
        tip.add(Component.m_237115_(DESC_KEY).m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        // Checked each time the tooltip is built, so the text switches as soon as Shift is pressed
        // or released.
        if (Screen.m_96638_()) {
            for (String k : ABILITY_KEYS) {
                tip.add(Component.m_237115_(k).m_130940_(ChatFormatting.GRAY));
            }
        } else {
            tip.add(Component.m_237115_("item.eternity.sea_of_laws.hold_shift").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * Built from literal text rather than a translation key, so the name is the same in every
     * language: an aqua first part, a dark grey separator and a light purple second part.
     */
    private static Component styledName() {
        return Component.m_237113_("失律之海").m_130940_(ChatFormatting.AQUA)
                .m_7220_(Component.m_237113_("·").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(Component.m_237113_("万象主权").m_130940_(ChatFormatting.LIGHT_PURPLE));
    }

    private SeaOfLawsPresentation() {
    }
}
