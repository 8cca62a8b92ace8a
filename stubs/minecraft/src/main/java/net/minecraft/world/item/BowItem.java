// Stand-in for Minecraft's BowItem: drawn while used, it shoots an arrow when let go.
package net.minecraft.world.item;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Item.Properties properties) {
        super(properties);
    }

    /** Forge's: the arrow the bow shoots, which the bow may change. */
    public net.minecraft.world.entity.projectile.AbstractArrow customArrow(net.minecraft.world.entity.projectile.AbstractArrow arrow) {
        return arrow;
    }

    /** Drawn while the use is held, as vanilla's: with arrows (a creative player always has them). */
    @Override
    public net.minecraft.world.InteractionResultHolder<ItemStack> use(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand) {
        ItemStack bow = player.getItemInHand(hand);
        if (player.getProjectile(bow).isEmpty()) {
            return net.minecraft.world.InteractionResultHolder.fail(bow);
        }
        player.startUsingItem(hand);
        return net.minecraft.world.InteractionResultHolder.consume(bow);
    }

    @Override
    public int getUseDuration(ItemStack stack) {
        return 72000;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    /** Let go: the loaders hear of the ticks drawn (NeoForge's ArrowLooseEvent; below 0, no arrow), then an arrow flies at the power they give
     *  (full: a critical arrow), one arrow used unless the player is creative. */
    @Override
    public void releaseUsing(ItemStack bow, net.minecraft.world.level.Level level, net.minecraft.world.entity.LivingEntity entity, int timeLeft) {
        if (!(entity instanceof net.minecraft.world.entity.player.Player player) || player.getProjectile(bow).isEmpty()) {
            return;
        }
        ItemStack ammo = player.getProjectile(bow);
        int charge = getUseDuration(bow, entity) - timeLeft;
        for (standin.GameListener listener : standin.GameEvents.LISTENERS) {
            charge = listener.arrowLoose(player, bow, level, charge, true);
        }
        float power = charge < 0 ? 0.0F : getPowerForTime(charge);
        if (power < 0.1F || level.isClientSide()) {
            return;
        }
        // the bow may change its arrow: Forge's form, then NeoForge's
        net.minecraft.world.entity.projectile.AbstractArrow arrow = customArrow(customArrow(
            new net.minecraft.world.entity.projectile.Arrow(level, player, ammo.copyWithCount(1), bow)), ammo, bow);
        arrow.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, power * 3.0F, 1.0F);
        arrow.setCritArrow(power == 1.0F);
        level.addFreshEntity(arrow);
        if (!player.hasInfiniteMaterials()) {
            ammo.shrink(1);
        }
    }

    /** How far a bow drawn that many ticks is pulled: (t^2 + 2t) / 3 of a second, at most 1. */
    public static float getPowerForTime(int charge) {
        float f = (float) charge / 20.0F;
        f = (f * f + f * 2.0F) / 3.0F;
        return Math.min(f, 1.0F);
    }
}
