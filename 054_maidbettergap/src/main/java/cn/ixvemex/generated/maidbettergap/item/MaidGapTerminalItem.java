/*
 * An item whose use opens the container terminal through ContainerService, only where
 * level.m_5776_() is false. Its tooltip summarises the settings GapItemData stores on the stack:
 * transfer direction, filter mode and count, tag matching, and bound containers against the
 * configured maximum.
 */
package cn.ixvemex.generated.maidbettergap.item;

import cn.ixvemex.generated.maidbettergap.MaidGapConfig;
import cn.ixvemex.generated.maidbettergap.gap.ContainerService;
import cn.ixvemex.generated.maidbettergap.gap.GapItemData;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * 女仆Gap终端：右键打开容器终端。
 *
 * <ul>
 *   <li>{@link GapItemData} 记录容器绑定、物品筛选与黑白名单。</li>
 * </ul>
 */
public class MaidGapTerminalItem extends Item {

    public MaidGapTerminalItem() {
        super(new Item.Properties().m_41487_(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        if (!level.m_5776_()) {
            ContainerService.openTerminal(player);
        }
        player.m_6674_(hand);
        // The stack is fetched after openTerminal runs, so the result carries whatever is in the
        // hand at that point.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The limit is read from MaidGapConfig each time the tooltip is built, so a config change
        // shows without touching the stack.
        int max = MaidGapConfig.MAX_BOUND_CONTAINERS.get();
        // Bindings are fetched with "minecraft:overworld" as the dimension argument regardless of
        // the level passed in, which may be null.
        int bound = GapItemData.bindings(stack, "minecraft:overworld").size();
        int filters = 0;
        // Filter entries where m_41619_ holds are skipped, so the number shown counts filled
        // filters, not the list length.
        for (ItemStack f : GapItemData.filters(stack)) if (!f.m_41619_()) filters++;
        tooltip.add(Component.m_237110_("maidgap.tooltip.io",
                        Component.m_237115_(GapItemData.isMaidToChest(stack)
                                ? "maidgap.io.maid_to_chest" : "maidgap.io.chest_to_maid")
                                .m_130940_(ChatFormatting.AQUA))
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("maidgap.tooltip.filter",
                        Component.m_237115_(GapItemData.isBlacklist(stack)
                                ? "maidgap.filter.black" : "maidgap.filter.white")
                                .m_130940_(ChatFormatting.AQUA),
                        String.valueOf(filters))
                .m_130940_(ChatFormatting.GRAY));
        // isTagMatch is read twice: once to pick the on/off key and once to pick its colour, green
        // for on and red for off.
        tooltip.add(Component.m_237110_("maidgap.tooltip.tag",
                        Component.m_237115_(GapItemData.isTagMatch(stack)
                                        ? "maidgap.gui.on" : "maidgap.gui.off")
                                .m_130940_(GapItemData.isTagMatch(stack)
                                        ? ChatFormatting.GREEN : ChatFormatting.RED))
                .m_130940_(ChatFormatting.GRAY));
        // The bound line is yellow when nothing is bound, as in "0" of "4", and light purple for
        // any other count.
        tooltip.add(Component.m_237110_("maidgap.tooltip.bound",
                        String.valueOf(bound), String.valueOf(max))
                .m_130940_(bound == 0 ? ChatFormatting.YELLOW : ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237115_("maidgap.tooltip.usage.1").m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("maidgap.tooltip.usage.2").m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("maidgap.tooltip.bauble").m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("maidgap.tooltip.terminal").m_130940_(ChatFormatting.AQUA));
    }
}
