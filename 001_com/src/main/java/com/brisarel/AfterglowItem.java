/*
 * Sword item whose tooltip, after the parent's description lines, adds two lines about the
 * afterglow amount stored on the stack. The first line shows the stored amount against a cap. The
 * second line shows whether the stored amount has reached a threshold. Both the cap and the
 * threshold are read from config each time the tooltip is built.
 */
package com.brisarel;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class AfterglowItem extends DescribedSwordItem {

    public AfterglowItem(Tier tier, int attackDamageModifier, float attackSpeedModifier,
                         Item.Properties properties, String... descriptionKeys) {
        super(tier, attackDamageModifier, attackSpeedModifier, properties, descriptionKeys);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        float stored = Afterglow.stored(stack);
        // The cap and the threshold are both 20 times a config multiplier. With the default
        // multipliers of 1.5 and 0.25 they come out as 30.0 and 5.0.
        float cap = (float) (20.0 * EternityConfig.get(EternityConfig.AFTERGLOW_CAP_MULT, 1.5));
        float threshold = (float) (20.0
                * EternityConfig.get(EternityConfig.AFTERGLOW_THRESHOLD_MULT, 0.25));

        // The stored and cap values are formatted to one decimal place, for example "12.0" and
        // "30.0".
        tooltip.add(Component.m_237110_("item.eternity.afterglow.stored",
                        String.format("%.1f", stored), String.format("%.1f", cap))
                .m_130940_(ChatFormatting.GRAY));

        // The comparison uses >=, so at default settings a stack holding exactly 5.0 already gets
        // the gold "ready" line. Below that it gets the dark gray "not_ready" line, which names
        // the threshold.
        boolean ready = stored >= threshold;
        tooltip.add(Component.m_237110_(
                ready ? "item.eternity.afterglow.ready" : "item.eternity.afterglow.not_ready",
                String.format("%.1f", threshold))
                .m_130940_(ready ? ChatFormatting.GOLD : ChatFormatting.DARK_GRAY));
    }

}
