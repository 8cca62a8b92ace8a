// Stand-in for Minecraft's EggItem: the egg item, thrown or shot as a projectile; using it throws one
// egg as a snowball is thrown (its flight is the engine's and not here).
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownEgg;
import net.minecraft.world.level.Level;

public class EggItem extends Item implements ProjectileItem {
    public EggItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return SnowballItem.throwOne(level, player, hand, ThrownEgg::new);
    }
}
