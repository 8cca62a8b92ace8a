/*
 * Lets a player hold the item to reset their chosen element talents, paying mana. use() checks on
 * the server that a talent is chosen and that mana covers the reduced cost, and fails without
 * starting the hold if either check fails. After USE_TICKS, finishUsingItem repeats both checks.
 * It then spends mana, calls ElementTalentData.reset, consumes one item unless the player is in
 * creative build mode, and reports the number reset returned.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * 元素共鸣石：长按 -> 重置元素天赋 (重新分配天赋点).
 */
public final class ElementResonanceStoneItem extends Item {
    /**
     * Returned by getUseDuration, so the hold must last this long before finishUsingItem runs.
     */
    private static final int USE_TICKS = 100;
    private static final double MANA_COST = 500.0D;

    public ElementResonanceStoneItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The checks run only on the server; the client side always goes on to start the use.
        if (!level.isClientSide) {
            var data = ElementTalentData.get(player);
            if (!data.chosen()) {
                player.displayClientMessage(Component.translatable("message.dimensional_mana.resonance.no_choice")
                        .withStyle(ChatFormatting.GRAY), true);
                return InteractionResultHolder.fail(stack);
            }
            if (ManaData.get(player).mana() < SpellAttributes.reducedManaCost(player, MANA_COST)) {
                player.displayClientMessage(Component.translatable("message.dimensional_mana.resonance.no_mana")
                        .withStyle(ChatFormatting.RED), true);
                return InteractionResultHolder.fail(stack);
            }
        }
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return USE_TICKS;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        // Plays the bow-drawing pose during the hold.
        return UseAnim.BOW;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (!level.isClientSide && entity instanceof ServerPlayer player) {
            // Checked again because talents or mana may change during the hold; if either fails,
            // the stack comes back unchanged.
            if (ElementTalentData.get(player).chosen()
                    && ManaData.get(player).mana() >= SpellAttributes.reducedManaCost(player, MANA_COST)) {
                // The affordability check above compares against reducedManaCost, while MANA_COST
                // itself is what is passed here.
                ManaData.spendMana(player, MANA_COST);
                int given = ElementTalentData.reset(player);
                if (!player.getAbilities().instabuild) stack.shrink(1);
                player.displayClientMessage(Component.translatable(
                        "message.dimensional_mana.resonance.reset", given), false);
            }
        }
        return stack;
    }
}
