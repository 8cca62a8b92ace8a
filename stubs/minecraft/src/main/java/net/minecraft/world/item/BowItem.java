// Stand-in for Minecraft's BowItem: drawn over time (shooting is the engine's and not here).
package net.minecraft.world.item;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Item.Properties properties) {
        super(properties);
    }

    /** The player starts drawing the bow, given ammunition or in creative. */
    @Override
    public net.minecraft.world.InteractionResultHolder<ItemStack> use(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!player.getAbilities().instabuild && player.getProjectile(stack).isEmpty()) {
            return net.minecraft.world.InteractionResultHolder.fail(stack);
        }
        player.startUsingItem(hand);
        return net.minecraft.world.InteractionResultHolder.consume(stack);
    }

    /** A bow is held drawn as long as the player likes. */
    @Override
    public int getUseDuration(ItemStack stack) {
        return 72000;
    }

    /** Forge's: the arrow the bow shoots, which the bow may change. */
    public net.minecraft.world.entity.projectile.AbstractArrow customArrow(net.minecraft.world.entity.projectile.AbstractArrow arrow) {
        return arrow;
    }

    /** How far a bow drawn that many ticks is pulled: (t^2 + 2t) / 3 of a second, at most 1. */
    public static float getPowerForTime(int charge) {
        float f = (float) charge / 20.0F;
        f = (f * f + f * 2.0F) / 3.0F;
        return Math.min(f, 1.0F);
    }
}
