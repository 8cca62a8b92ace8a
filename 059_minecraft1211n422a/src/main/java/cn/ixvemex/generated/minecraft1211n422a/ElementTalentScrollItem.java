/*
 * An item bound to one ElementType. On the server, using it asks ElementTalentData.unlock to
 * unlock that element for the player, and it takes one scroll from the stack only when unlock
 * returns true. Its tooltip names the element in gray.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Unlocks one element talent; a scroll is used up only when the element was still locked. */
public final class ElementTalentScrollItem extends Item {
    /**
     * Fixed at construction. It decides both which element use() unlocks and which translation key
     * the tooltip shows.
     */
    private final ElementType element;

    public ElementTalentScrollItem(Properties properties, ElementType element) { super(properties); this.element = element; }

    public ElementType element() { return element; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The unlock runs only on the logical server and only for a ServerPlayer, so a client call
        // never reaches ElementTalentData.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer
                && ElementTalentData.unlock(serverPlayer, element)) {
            stack.consume(1, player);
            return InteractionResultHolder.success(stack);
        }
        // Reached on the client, or on the server when unlock returned false; the stack is handed
        // back unchanged.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(element.translationKey()).withStyle(ChatFormatting.GRAY));
    }
}
