// Stand-in for Minecraft's BrushItem: used on a block the player looks at, it is held in use for up
// to 200 ticks (the vanilla strokes themselves are not here; a mod's brush brings its own).
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.HitResult;

public class BrushItem extends Item {
    public BrushItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (player != null && ProjectileUtil.getHitResultOnViewVector(player, e -> !e.isSpectator(), player.blockInteractionRange()).getType() == HitResult.Type.BLOCK) {
            player.startUsingItem(context.getHand());
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 200;
    }
}
