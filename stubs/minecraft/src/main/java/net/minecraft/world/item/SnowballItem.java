// Stand-in for Minecraft's SnowballItem: using it throws one snowball (the thrown snowball's flight
// is the engine's and not here).
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class SnowballItem extends Item implements ProjectileItem {
    public SnowballItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        stack.shrink(1);
        return InteractionResultHolder.success(stack);
    }
}
