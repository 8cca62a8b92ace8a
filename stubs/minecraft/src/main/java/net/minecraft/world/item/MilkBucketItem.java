// Stand-in for Minecraft's MilkBucketItem: drinking it clears the drinker's effects (on Forge and
// NeoForge those that milk cures) and leaves an empty bucket.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class MilkBucketItem extends Item {
    public MilkBucketItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (!level.isClientSide()) {
            // vanilla's removeAllEffects, but an effect that a loader says milk does not cure stays (Forge's curePotionEffects,
            // NeoForge's removeEffectsCuredBy(EffectCures.MILK))
            for (net.minecraft.world.effect.MobEffectInstance effect : new java.util.ArrayList<>(entity.getActiveEffects())) {
                if (!standin.GameEvents.any(l -> l.milkKeeps(effect, stack))) {
                    entity.removeEffect(effect.getEffect());
                }
            }
        }
        if (entity instanceof Player player && player.getAbilities().instabuild) {
            return stack;
        }
        // Unlike Minecraft, which shrinks only a non-creative player's stack, any other drinker
        // loses one too.
        stack.shrink(1);
        return stack.isEmpty() ? new ItemStack(Items.BUCKET) : stack;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 32;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public net.minecraft.world.InteractionResultHolder<ItemStack> use(Level level, Player player, net.minecraft.world.InteractionHand hand) {
        player.startUsingItem(hand);
        return net.minecraft.world.InteractionResultHolder.consume(player.getItemInHand(hand));
    }
}
