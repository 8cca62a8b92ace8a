/*
 * A slime-ball-textured shot that flies without gravity. It deals a fixed 20 damage to the entity
 * it hits, credited as a thrown hit from its owner, and is removed on the server after any hit,
 * whether on a block or an entity.
 */
package cn.lanvovik.portal_gun_mod_1785071291.entity.custom;

import cn.lanvovik.portal_gun_mod_1785071291.entity.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/** Plasma pistol shot: flies without gravity and deals 20 damage; gone on any hit. */
public class PlasmaProjectile extends ThrowableItemProjectile {
	/**
	 * The same for every shot; unlike LaserProjectile there is no setter.
	 */
	private static final int DAMAGE = 20;

	public PlasmaProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
		super(type, level);
	}

	public PlasmaProjectile(Level level, LivingEntity shooter) {
		super(ModEntities.PLASMA_PROJECTILE.get(), shooter, level);
		// Only the shooter constructor turns gravity off.
		setNoGravity(true);
	}

	@Override
	protected Item getDefaultItem() {
		return Items.SLIME_BALL;
	}

	@Override
	protected void onHitEntity(EntityHitResult result) {
		super.onHitEntity(result);
		// super.onHit in onHit below dispatches here first, so the 20 damage lands before the
		// discard.
		result.getEntity().hurt(damageSources().thrown(this, getOwner()), DAMAGE);
	}

	@Override
	protected void onHit(HitResult result) {
		super.onHit(result);
		// Removal happens on the server only; the client copy follows when the server's removal
		// arrives.
		if (!level().isClientSide) {
			discard();
		}
	}
}
