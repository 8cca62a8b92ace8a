/*
 * Item for the linking feature: on use it checks the player's persistent data for the in-progress
 * link tag, acting on the server side only. A sneaking player has the tag cleared with a chat
 * message; otherwise a hint appears on the action bar. Nothing here sets the tag, and the tooltip
 * adds one translated description line.
 */
package cn.ixvemex.generated.stasisward;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * 勾勒画笔：链接进行中时，潜行右键取消链接，普通右键给出提示。
 */
public final class StasisLinkerItem extends Item {

    public static final String TAG_LINK = "bss_link";

    public StasisLinkerItem(Properties properties) { super(properties); }
    /**
     * True only for stacks of the registered linker item.
     */
    public static boolean holds(ItemStack stack) { return stack.m_150930_(GeneratedMod.STASIS_LINKER.get()); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player.m_36341_()) { // 潜行右键：取消链接
            if (!level.f_46443_ && player.getPersistentData().m_128441_(TAG_LINK)) {
                player.getPersistentData().m_128473_(TAG_LINK);
                player.m_5661_(Component.m_237115_("message.stasis_ward.link_cancel"), false);
                // Success only when a tag was actually cleared; the client side and the no-link
                // case fall through to pass.
                return InteractionResultHolder.m_19096_(stack);
            }
            return InteractionResultHolder.m_19098_(stack);
        }
        if (!level.f_46443_ && player.getPersistentData().m_128441_(TAG_LINK)) {
            // The true flag sends the text to the action bar instead of chat.
            player.m_5661_(Component.m_237115_("message.stasis_ward.link_hint"), true);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237115_("item.stasis_ward.stasis_linker.desc"));
    }
}
