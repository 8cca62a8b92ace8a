/*
 * Lets a ball item load one ball into a held Portal Gun Jr per use. It looks for the gun in the
 * off hand first, then in the main hand. If a gun is found and holds fewer than 25 balls, the
 * server adds one ball, removes one from the ball stack, plays a pickup sound and shows a message.
 * Otherwise the use passes and nothing changes.
 */
package cn.lanvovik.portal_gun_mod_1785071291.item.custom;

import cn.lanvovik.portal_gun_mod_1785071291.component.ModDataComponents;
import cn.lanvovik.portal_gun_mod_1785071291.item.ModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class TeleportBallItem extends Item {
    public TeleportBallItem(Properties properties) {
        super(properties);
    }

    private static boolean isPortalGunJr(ItemStack stack) {
        return stack.is(ModItems.PORTAL_GUN_JR.get());
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack ballStack = player.getItemInHand(hand);

        // 找小枪：副手优先
        ItemStack jrStack = player.getOffhandItem();
        // When the ball is in the main hand, that hand cannot hold the gun, so only the off hand
        // can match.
        if (!isPortalGunJr(jrStack)) {
            jrStack = player.getMainHandItem();
        }

        if (isPortalGunJr(jrStack)) {
            int balls = jrStack.getOrDefault(ModDataComponents.HAS_BALL.get(), 0);
            // Matches the Jr gun's capacity of 25; a full gun falls through to pass.
            if (balls < 25) {
                // Only the server changes the two stacks; the client just reports success.
                if (!level.isClientSide) {
                    jrStack.set(ModDataComponents.HAS_BALL.get(), balls + 1);
                    ballStack.shrink(1);
                    level.playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 1.0f, 1.0f);
                    player.displayClientMessage(Component.translatable("item.portal_gun_mod_1785071291.portal_gun_jr.ball_loaded_msg"), true);
                }
                return InteractionResultHolder.sidedSuccess(ballStack, level.isClientSide());
            }
        }
        return InteractionResultHolder.pass(ballStack);
    }
}
