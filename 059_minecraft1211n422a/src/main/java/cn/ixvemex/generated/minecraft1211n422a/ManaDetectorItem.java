/*
 * Lets a player hold the item for 60 ticks in the spyglass pose, then spends 10 mana to report the
 * concentration at their block and the rounded distance to the nearest recorded mana cave. use
 * only checks mana on the server and refuses early. The real charge, the reports and a 20-tick
 * cooldown all happen in finishUsingItem.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/** Spends mana to report local concentration and the distance to the nearest mana cave. */
public final class ManaDetectorItem extends Item {
    private static final int ANALYSIS_TICKS = 60;
    private static final double MANA_COST = 10.0D;

    public ManaDetectorItem(Properties properties) { super(properties); }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client always starts using the item; only the server refuses when mana is below the
        // cost.
        if (!level.isClientSide && ManaData.get(player).mana() < MANA_COST) {
            player.displayClientMessage(Component.translatable("message.dimensional_mana.detector.no_mana").withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override public int getUseDuration(ItemStack stack, LivingEntity entity) { return ANALYSIS_TICKS; }
    @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.SPYGLASS; }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (entity instanceof ServerPlayer player && level instanceof ServerLevel server) {
            // Mana can drop during the 60 ticks. A failed spend zeroes mana, starts exhaustion,
            // and ends without reports or cooldown.
            if (!ManaData.spendMana(player, MANA_COST)) return stack;
            BlockPos pos = player.blockPosition();
            double value = ManaConcentration.at(server, pos);
            player.displayClientMessage(Component.translatable("message.dimensional_mana.detector.concentration", String.format("%.2f", value)).withStyle(ChatFormatting.AQUA), false);
            ManaCaveData.get(server).nearest(pos).ifPresentOrElse(cave -> {
                // Straight-line distance rounded to whole blocks; for example, a squared distance
                // of 200 gives 14.
                int distance = (int) Math.round(Math.sqrt(cave.distSqr(pos)));
                player.displayClientMessage(Component.translatable("message.dimensional_mana.detector.cave", distance).withStyle(ChatFormatting.LIGHT_PURPLE), false);
            }, () -> player.displayClientMessage(Component.translatable("message.dimensional_mana.detector.no_cave").withStyle(ChatFormatting.GRAY), false));
            // The cooldown is applied only after a successful analysis.
            player.getCooldowns().addCooldown(this, 20);
        }
        return stack;
    }
}
