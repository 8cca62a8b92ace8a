/*
 * Item that places a maid cart of a fixed variant, solo unless the two-argument constructor is
 * given true. On the server, use builds a new cart, tries a spot two blocks ahead of the player
 * and then the player's own feet, and fails with a message if the cart's box collides at both. A
 * placed cart costs one item except for players with instabuild, and the tooltip keys follow the
 * variant.
 */
package cn.ixvemex.generated.touhoumaidbell;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** 右键放置女仆马车（单驾或双驾）。 */
public class MaidCartItem extends Item {

    private final boolean tandem;

    public MaidCartItem(Item.Properties properties) {
        this(properties, false);
    }

    public MaidCartItem(Item.Properties properties, boolean tandem) {
        super(properties);
        this.tandem = tandem;
    }

    public boolean isTandem() {
        return tandem;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client reports success without spawning anything; the server does the placement.
        if (level.isClientSide) {
            return InteractionResultHolder.success(stack);
        }

        MaidCartEntity cart = new MaidCartEntity(ModContent.MAID_CART_ENTITY.get(), level);
        // Set before any setPos so the collision checks below use the variant's own box size.
        cart.setTandem(tandem);
        /** 放点：玩家朝向正前方 2 格。 */
        double ox = -Math.sin(player.getYRot() * ((float)Math.PI / 180F)) * 2.0;
        double oz = Math.cos(player.getYRot() * ((float)Math.PI / 180F)) * 2.0;
        cart.setPos(player.getX() + ox, player.getY(), player.getZ() + oz);
        cart.setYRot(player.getYRot());

        if (!level.noCollision(cart)) {
            /** 前方放不下 ⇒ 改放到玩家脚下。 */
            cart.setPos(player.getX(), player.getY(), player.getZ());
            if (!level.noCollision(cart)) {
                player.displayClientMessage(Component.translatable("touhou_maid_bell.cart.no_space"), true);
                // Both spots are blocked, so the stack is kept and the use fails.
                return InteractionResultHolder.fail(stack);
            }
        }

        level.addFreshEntity(cart);
        // Players with instabuild keep the item.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        /** 放置成功提示（单/双驾分开）。 */
        player.displayClientMessage(Component.translatable(
                tandem ? "touhou_maid_bell.cart.placed_tandem" : "touhou_maid_bell.cart.placed"), true);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        if (tandem) {
            tooltip.add(Component.translatable("item.touhou_maid_bell.maid_tandem_cart.desc").withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.translatable("item.touhou_maid_bell.maid_tandem_cart.desc2").withStyle(ChatFormatting.GRAY));
        } else {
            tooltip.add(Component.translatable("item.touhou_maid_bell.maid_cart.desc").withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.translatable("item.touhou_maid_bell.maid_cart.desc2").withStyle(ChatFormatting.GRAY));
        }
    }
}
