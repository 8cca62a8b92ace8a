/*
 * Implements a stone whose 60-tick use resets the player's spent skill points for mana. use on the
 * server refuses to start when mana is below the reduced cost. After the timer runs out,
 * finishUsingItem on the server checks that there are spent points, spends the mana, resets the
 * skills, then consumes one stone outside creative mode and syncs progress to the client. Any
 * failed step leaves the stack unchanged.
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

/** 忏悔石：使用读条结束后消耗法力并重置已花费的技能点。 */
public final class SkillRepentanceStoneItem extends Item {

    /**
     * 60 ticks is three seconds at 20 ticks per second.
     */
    private static final int USE_TICKS = 60;
    private static final double MANA_COST = 200.0D;

    public SkillRepentanceStoneItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client skips the check and always starts the use, while the server compares mana
        // against SpellAttributes.reducedManaCost. A server-side failure shows an action-bar
        // message.
        if (!level.isClientSide && ManaData.get(player).mana() < SpellAttributes.reducedManaCost(player, MANA_COST)) {
            player.displayClientMessage(Component.translatable("message.dimensional_mana.repentance.no_mana")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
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
        return UseAnim.BOW;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (entity instanceof ServerPlayer player && !level.isClientSide) {
            // Checked before mana is spent, so nothing is charged when there is nothing to reset.
            if (MagicProgression.get(player).spentSkillPoints() <= 0) {
                player.displayClientMessage(Component.translatable("message.dimensional_mana.repentance.empty")
                        .withStyle(ChatFormatting.GRAY), true);
                return stack;
            }
            // Mana is charged again at the end because it can change during the 60-tick use. If
            // spendMana fails, the stone is kept.
            if (!ManaData.spendMana(player, MANA_COST)) {
                return stack;
            }
            if (MagicProgression.resetSkills(player)) {
                // Creative players keep the stone.
                if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }
                player.displayClientMessage(Component.translatable("message.dimensional_mana.repentance.success")
                        .withStyle(ChatFormatting.LIGHT_PURPLE), false);
                MagicProgression.awardAdvancement(player, "repentance");
                // Sends the new skill state to the client after a successful reset.
                ProgressSyncPayload.send(player);
            }
        }
        return stack;
    }
}
