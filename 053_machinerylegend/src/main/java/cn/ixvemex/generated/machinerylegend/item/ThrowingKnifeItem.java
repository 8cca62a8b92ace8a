/*
 * Charge-and-release throwing weapon. use starts an open-ended hold in the spear pose, and
 * releaseUsing turns the time held into throw speed. It then spawns a ThrowingKnifeEntity just
 * below the eyes along the player's view, plays a throw sound and uses up one knife. Players with
 * infinite materials keep their stack, and their knives are marked creative-only pickup.
 */
package cn.ixvemex.generated.machinerylegend.item;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.entity.ThrowingKnifeEntity;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class ThrowingKnifeItem extends Item {
    private static final int MAX_CHARGE_TICKS = 20;
    private static final float MIN_SPEED = 2.0F;
    private static final float SPEED_BONUS = 1.2F;

    public ThrowingKnifeItem(Properties properties) {
        super(properties);
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Always starts charging; the throw itself happens in releaseUsing.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.SPEAR;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 72000 ticks makes the hold effectively unlimited, and releaseUsing measures the charge
        // against this same value.
        return 72000;
    }

    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (entity instanceof Player) {
            Player player = (Player)entity;
            // timeLeft counts down from 72000, so the ticks held are the difference. Example:
            // timeLeft 71990 gives 10 ticks.
            int usedTicks = Math.max(0, this.getUseDuration(stack, entity) - timeLeft);
            // The stat is awarded on both client and server, before the client returns.
            player.awardStat(Stats.ITEM_USED.get(this));
            if (level.isClientSide) {
                return;
            }
            // Charge ratio scales throw speed from 2.0 up to 3.2
            float ratio = (float)Math.min(usedTicks, 20) / 20.0f;
            // Example: 10 ticks gives ratio 0.5 and speed 2.6. Any hold of 20 ticks or more gives
            // 3.2, and an instant release still throws at 2.0.
            float speed = 2.0f + 1.2f * ratio;
            ThrowingKnifeEntity knife = new ThrowingKnifeEntity((EntityType)GeneratedMod.THROWING_KNIFE_PROJECTILE.get(), level);
            // Spawned 0.1 below eye height at the player's horizontal position.
            knife.setPos(player.getX(), player.getEyeY() - 0.1, player.getZ());
            knife.setOwner(player);
            // Zero inaccuracy sends the knife exactly along the player's pitch and yaw.
            knife.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0f, speed, 0.0f);
            if (player.hasInfiniteMaterials()) {
                // Knives thrown by infinite-material players can be picked up only by creative
                // players.
                knife.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
            }
            level.addFreshEntity(knife);
            level.playSound(null, knife, SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 1.0f, 1.25f);
            if (!player.hasInfiniteMaterials()) {
                stack.shrink(1);
            }
        }
    }
}
