/*
 * A drink used over a set number of ticks that restores mana through ManaData: a share of maximum
 * mana plus a flat amount. use only starts drinking, and the effect lands in finishUsingItem on
 * the server. That step also adds Wither for the dangerous variant and hands back a glass bottle
 * unless the drinker is a creative player. The dangerous flag also switches the tooltip text, and
 * useTicks sets both the use duration and the drink time the tooltip shows.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public final class ManaPotionItem extends Item {
    /**
     * Fraction of maximum mana restored, e.g. 0.25 restores a quarter.
     */
    private final double percentage;
    private final int flat;
    private final int useTicks;
    private final boolean dangerous;

    public ManaPotionItem(Properties properties, double percentage, int flat, int useTicks,
                          boolean dangerous) {
        super(properties);
        this.percentage = percentage;
        this.flat = flat;
        this.useTicks = useTicks;
        this.dangerous = dangerous;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Starts drinking without checking current mana; the restore happens in finishUsingItem
        // once getUseDuration ticks have passed.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (!level.isClientSide) {
            ManaData.Snapshot snapshot = ManaData.get(entity);
            // Example: max mana 200, percentage 0.25 and flat 10 give 60.
            double amount = snapshot.maxMana() * percentage + flat;
            ManaData.restoreMana(entity, amount, true);
            // Wither at the lowest amplifier for 3600 ticks, three minutes.
            if (dangerous) entity.addEffect(new MobEffectInstance(MobEffects.WITHER, 20 * 180, 0));
            entity.playSound(SoundEvents.GENERIC_DRINK, 0.8F, 1.15F);
            // Creative players keep the stack and get no bottle; everyone else, non-player
            // entities included, loses one potion.
            if (!(entity instanceof Player player) || !player.getAbilities().instabuild) {
                stack.shrink(1);
                // When the last potion is used, the bottle replaces the stack in hand; otherwise a
                // player gets it in the inventory, or dropped when the inventory is full, and a
                // non-player gets none.
                if (stack.isEmpty()) return new ItemStack(Items.GLASS_BOTTLE);
                if (entity instanceof Player itemOwner) {
                    ItemStack bottle = new ItemStack(Items.GLASS_BOTTLE);
                    if (!itemOwner.getInventory().add(bottle)) itemOwner.drop(bottle, false);
                }
            }
        }
        return stack;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        if (dangerous) {
            tooltip.add(Component.translatable("tooltip.dimensional_mana.pure_liquid.restore")
                    .withStyle(ChatFormatting.AQUA));
            tooltip.add(Component.translatable("tooltip.dimensional_mana.pure_liquid.wither")
                    .withStyle(ChatFormatting.DARK_RED));
            tooltip.add(Component.translatable("tooltip.dimensional_mana.pure_liquid.warning")
                    .withStyle(ChatFormatting.RED));
        } else {
            tooltip.add(Component.translatable("tooltip.dimensional_mana.potion.restore",
                    percent(percentage), flat).withStyle(ChatFormatting.AQUA));
            tooltip.add(Component.translatable("tooltip.dimensional_mana.potion.overcharge")
                    .withStyle(ChatFormatting.GRAY));
        }
        tooltip.add(Component.translatable("tooltip.dimensional_mana.potion.drink_time",
                String.format(Locale.ROOT, "%.1f", useTicks / 20.0D)).withStyle(ChatFormatting.DARK_GRAY));
    }

    private static String percent(double ratio) {
        // Example: 0.125 formats as 12.50%; Locale.ROOT keeps the dot as decimal separator.
        return String.format(Locale.ROOT, "%.2f%%", ratio * 100.0D);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return useTicks;
    }
}
