// Stand-in for Minecraft's SnowballItem: using it throws one snowball, shot from the player's
// rotation at 1.5 blocks a tick (its flight is the engine's and not here).
package net.minecraft.world.item;

import java.util.function.BiFunction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.level.Level;

public class SnowballItem extends Item implements ProjectileItem {
    public SnowballItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return throwOne(level, player, hand, Snowball::new);
    }

    /** A thrown item's use (a snowball's, an egg's): on the server the projectile made leaves at 1.5 blocks a tick; the stack loses one. */
    static InteractionResultHolder<ItemStack> throwOne(Level level, Player player, InteractionHand hand, BiFunction<Level, Player, Projectile> projectile) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide()) {
            Projectile thrown = projectile.apply(level, player);
            thrown.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 1.5F, 1.0F);
            level.addFreshEntity(thrown);
        }
        // Unlike Minecraft, a creative player loses one too, and no sound or stat follows.
        stack.shrink(1);
        return InteractionResultHolder.success(stack);
    }
}
