/*
 * A redstone-textured shot that flies straight without gravity. It hurts the entity it hits by a
 * per-shot damage value, credited as a thrown hit from its owner, and then removes itself on the
 * server after any hit.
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

/** Laser gun shot: flies without gravity and deals the damage the gun set; gone on any hit. */
public class LaserProjectile extends ThrowableItemProjectile {
	/**
	 * Stays 5 unless setDamage is called before the shot hits something.
	 */
	private int damage = 5;

	public LaserProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
		super(type, level);
	}

	public LaserProjectile(Level level, LivingEntity shooter) {
		super(ModEntities.LASER_PROJECTILE.get(), shooter, level);
		// Only this constructor turns gravity off; the type-and-level constructor keeps the
		// default.
		setNoGravity(true);
	}

	public void setDamage(int damage) {
		this.damage = damage;
	}

	@Override
	protected Item getDefaultItem() {
		return Items.REDSTONE;
	}

	@Override
	protected void onHitEntity(EntityHitResult result) {
		super.onHitEntity(result);
		// The vanilla onHit dispatches here through super.onHit, so the damage is dealt before
		// onHit below discards the shot.
		result.getEntity().hurt(damageSources().thrown(this, getOwner()), damage);
	}

	@Override
	protected void onHit(HitResult result) {
		super.onHit(result);
		// The server alone removes the shot, and the client copy goes away when that removal
		// reaches it.
		if (!level().isClientSide) {
			discard();
		}
	}
}
