/*
 * Adds extra tooltip lines by item registry path: a dark grey description for paths starting with
 * cosmic_steel_ or void_steel_, and a Shift-gated block of abilities and stats for the path guixu.
 * Only the path is compared, so an item from any namespace with a matching path gets the same
 * lines. As in the setup listeners, the handler runs its work through EventListenerGuard.run.
 */
package com.brisarel;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class EternityClientTooltips {
    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        EventListenerGuard.run("EternityClientTooltips.onItemTooltip", () -> onItemTooltipInner(event));
    }
    private static void onItemTooltipInner(ItemTooltipEvent event) {
        var item = event.getItemStack().m_41720_();
        String id = BuiltInRegistries.f_257033_.m_7981_(item).m_135815_();
        // This is a prefix test, so cosmic_steel_sword and cosmic_steel_axe both get the cosmic
        // steel line; the branches are exclusive, and cosmic steel is checked first.
        if (id.startsWith("cosmic_steel_")) {
            event.getToolTip().add(
                    Component.m_237115_("item.eternity.cosmic_steel_weapon.desc")
                            .m_130940_(ChatFormatting.DARK_GRAY));
        } else if (id.startsWith("void_steel_")) {
            event.getToolTip().add(
                    Component.m_237115_("item.eternity.void_steel_weapon.desc")
                            .m_130940_(ChatFormatting.DARK_GRAY));
        } else if ("guixu".equals(id)) {
            appendGuixuDetail(event);
        }
    }

    /**
     * The Guixu abilities and stats block, shown only while Shift is held.
     * The health bonus is computed from the tooltip's player.
     */
    private static void appendGuixuDetail(ItemTooltipEvent event) {
        List<Component> tip = event.getToolTip();
        // Without Shift only the hint line is added; the abilities and stats appear once Shift is
        // held while the tooltip is built.
        if (!Screen.m_96638_()) {
            tip.add(Component.m_237115_("tooltip.eternity.hold_shift")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            return;
        }
        tip.add(Component.m_237119_());
        tip.add(Component.m_237115_("tooltip.eternity.guixu.abilities")
                .m_130940_(ChatFormatting.GOLD));
        for (String key : new String[]{
                "tooltip.eternity.guixu.ability.harvest",
                "tooltip.eternity.guixu.ability.inherit",
                "tooltip.eternity.guixu.ability.potion",
                "tooltip.eternity.guixu.ability.slow"}) {
            tip.add(Component.m_237115_(key).m_130940_(ChatFormatting.GRAY));
        }
        // Stats: health bonus, and the resulting total when there is a bonus.
        tip.add(Component.m_237119_());
        tip.add(Component.m_237115_("tooltip.eternity.guixu.stats")
                .m_130940_(ChatFormatting.GOLD));
        Player player = event.getEntity();
        // Tooltips built without a player stop here, after the stats header, with no stat lines.
        if (player == null) return;
        double hp = GuixuItem.healthBonusOf(player);
        tip.add(Component.m_237110_("tooltip.eternity.guixu.stat.health", fmt(hp))
                .m_130940_(hp > 0 ? ChatFormatting.AQUA : ChatFormatting.DARK_GRAY));
        if (hp > 0) {
            // The total adds the bonus to a fixed base of 20, not to the player's current maximum
            // health: a bonus of 4 shows 20 and 24.
            tip.add(Component.m_237110_("tooltip.eternity.guixu.stat.total",
                            fmt(20.0), fmt(20.0 + hp))
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    /** 18.0 -> "18", 1.5 -> "1.5". */
    private static String fmt(double value) {
        // Whole numbers print without a decimal through a long cast; other values round to one
        // place under Locale.ROOT, so the separator is always a dot, e.g. 2.34 becomes 2.3.
        return value == Math.floor(value)
                ? String.valueOf((long) value)
                : String.format(Locale.ROOT, "%.1f", value);
    }

    private EternityClientTooltips() {}
}
