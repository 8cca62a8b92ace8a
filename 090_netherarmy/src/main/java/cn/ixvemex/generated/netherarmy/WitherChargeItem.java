/*
 * Turns the wither charge item into a WitherCharge projectile, either thrown from a player's hand
 * along the look direction or built at a dispenser's position through ProjectileItem.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileItem;
import net.minecraft.world.level.Level;

/** Thrown by hand or shot from a dispenser as a {@link WitherCharge}. */
public final class WitherChargeItem extends Item implements ProjectileItem {
    public WitherChargeItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Pitch is 0.4 over a value in [0.8, 1.2), so it falls between about 0.33 and 0.5.
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.SNOWBALL_THROW,
                SoundSource.PLAYERS, 0.5F, 0.4F / (level.getRandom().nextFloat() * 0.4F + 0.8F));
        // Only the server spawns the projectile; the client still plays the sound and updates the
        // stack.
        if (!level.isClientSide()) {
            WitherCharge projectile = new WitherCharge(player, level, player.getLookAngle());
            // Copying the stack onto the projectile lets it show the item.
            projectile.setItem(stack);
            projectile.launch(player.getLookAngle());
            level.addFreshEntity(projectile);
        }
        player.awardStat(Stats.ITEM_USED.get(this));
        stack.consume(1, player);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public Projectile asProjectile(Level level, Position pos, ItemStack stack, Direction direction) {
        // No owner and no velocity are set here; the direction argument is not used in this
        // method.
        WitherCharge projectile = new WitherCharge(level, pos.x(), pos.y(), pos.z());
        projectile.setItem(stack);
        return projectile;
    }
}
