// Stand-in for Minecraft's ProjectileWeaponItem: the base of bows and crossbows.
package net.minecraft.world.item;

public abstract class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Item.Properties properties) {
        super(properties);
    }
    // part 090 (nether army)
    /** The ammo it shoots from the inventory (arrows). */
    public java.util.function.Predicate<ItemStack> getAllSupportedProjectiles() {
        // Abstract in Minecraft; here every weapon defaults to arrows.
        return stack -> stack.is(net.minecraft.tags.ItemTags.ARROWS);
    }

    /** The ammo it shoots from the off hand (arrows; a crossbow also fireworks). */
    public java.util.function.Predicate<ItemStack> getSupportedHeldProjectiles() {
        return getAllSupportedProjectiles();
    }

    /** NeoForge's hook: the arrow as the weapon makes it (unchanged). */
    public net.minecraft.world.entity.projectile.AbstractArrow customArrow(net.minecraft.world.entity.projectile.AbstractArrow arrow,
            ItemStack projectileStack, ItemStack weaponStack) {
        return arrow;
    }
    /** The ammo the entity holds in a hand that the weapon shoots, else none. */
    public static ItemStack getHeldProjectile(net.minecraft.world.entity.LivingEntity entity, java.util.function.Predicate<ItemStack> predicate) {
        if (predicate.test(entity.getItemInHand(net.minecraft.world.InteractionHand.OFF_HAND))) {
            return entity.getItemInHand(net.minecraft.world.InteractionHand.OFF_HAND);
        }
        return predicate.test(entity.getItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND))
            ? entity.getItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND) : ItemStack.EMPTY;
    }
    /** NeoForge's forms, by the weapon's stack. */
    public java.util.function.Predicate<ItemStack> getAllSupportedProjectiles(ItemStack weapon) {
        return getAllSupportedProjectiles();
    }

    public java.util.function.Predicate<ItemStack> getSupportedHeldProjectiles(ItemStack weapon) {
        return getSupportedHeldProjectiles();
    }
}
