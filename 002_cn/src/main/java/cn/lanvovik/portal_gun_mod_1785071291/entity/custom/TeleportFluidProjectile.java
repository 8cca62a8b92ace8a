package cn.lanvovik.portal_gun_mod_1785071291.entity.custom;

import cn.lanvovik.portal_gun_mod_1785071291.item.ModItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/** Thrown teleport fluid: ClientSetup gives it a renderer, nothing in the mod throws it; a plain thrown item. */
public class TeleportFluidProjectile extends ThrowableItemProjectile {
	public TeleportFluidProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
		super(type, level);
	}

	@Override
	protected Item getDefaultItem() {
		// The holder is read only when called, after registration has bound it.
		return ModItems.TELEPORT_FLUID.get();
	}
}
