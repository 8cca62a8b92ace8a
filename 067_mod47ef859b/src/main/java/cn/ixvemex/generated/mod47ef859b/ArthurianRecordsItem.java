/*
 * Defines a single-stack item that trades 30 experience levels for an unlocked state on the player
 * after a 40-tick hold. use() rejects the attempt when the player is already unlocked or below
 * level 30, and otherwise starts the hold. finishUsingItem() repeats those checks on the server
 * before it removes the levels, unlocks the state, uses up the item and syncs the new state to the
 * client. The tooltip draws the translated description line by line through the animated text
 * helper.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public final class ArthurianRecordsItem extends Item {
    public static final int USE_TICKS = 40;

    public ArthurianRecordsItem(Properties properties) {
        // Forces a stack size of 1 whatever properties the caller passes.
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Both sides return fail, so the hold never starts, but only the server sends the
        // action-bar message.
        if (RemoteVictoryState.isUnlocked(player)) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("message.mod_47ef859b.already_unlocked"), true);
            }
            return InteractionResultHolder.fail(stack);
        }
        if (player.experienceLevel < 30) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("message.mod_47ef859b.insufficient_xp"), true);
            }
            return InteractionResultHolder.fail(stack);
        }
        // Once started, the game ticks the use for getUseDuration, which is 40 ticks or 2 seconds
        // at 20 tps, and then calls finishUsingItem.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return USE_TICKS;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.CUSTOM;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // The checks repeat here because the level or unlocked state can change during the hold,
        // and only the server changes any state.
        if (entity instanceof Player player && !level.isClientSide) {
            if (RemoteVictoryState.isUnlocked(player)) {
                return stack;
            }
            if (player.experienceLevel < 30) {
                player.displayClientMessage(Component.translatable("message.mod_47ef859b.insufficient_xp"), true);
                return stack;
            }
            // Levels are removed before the unlock and the shrink, and the shrunk stack is
            // returned. With a stack size of 1 it comes back empty.
            player.giveExperienceLevels(-30);
            RemoteVictoryState.unlock(player);
            stack.shrink(1);
            if (player instanceof ServerPlayer serverPlayer) {
                // Pushes the new unlocked state to that player's client right away.
                ModNetwork.sendSkillState(serverPlayer);
            }
            player.displayClientMessage(Component.translatable("message.mod_47ef859b.unlocked"), true);
        }
        return stack;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The -1 limit keeps trailing empty strings, so a description ending in "\n" gives an
        // empty last line. Each line is passed its index i.
        String[] lines = Component.translatable("item.mod_47ef859b.records_of_king_arthur.desc").getString().split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            tooltip.add(EaDivineText.animated(lines[i], false, i));
        }
    }
}
