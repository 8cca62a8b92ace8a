package cn.lanvovik.portal_gun_mod_1785071291.entity.custom;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The shield's 20-tick visual: bound to its protector at an offset, it follows him and is gone
 * after LIFETIME ticks (or at once when the protector is gone). Not saved.
 */
public class ShieldEntity extends Entity {
	private static final int LIFETIME = 20;
	private UUID ownerId;
	private Vec3 offset = Vec3.ZERO;

	public ShieldEntity(EntityType<?> type, Level level) {
		super(type, level);
		// Collisions never push it; its position changes only through setPos.
		this.noPhysics = true;
	}

	public void bindToOwner(UUID ownerId, Vec3 offset) {
		this.ownerId = ownerId;
		this.offset = offset;
	}

	@Override
	public void tick() {
		super.tick();
		if (level().isClientSide) {
			return;
		}
		// The base tick counts tickCount up from 0, so the shield is removed on its 20th tick.
		if (tickCount >= LIFETIME) {
			discard();
			return;
		}
		// A shield that was never bound stays where it spawned until LIFETIME.
		if (ownerId != null) {
			// Only players are looked up: an id of any other entity reads as gone and removes the
			// shield.
			Entity owner = level().getPlayerByUUID(ownerId);
			if (owner == null) {
				discard();
				return;
			}
			Vec3 at = owner.position().add(offset);
			setPos(at.x, at.y, at.z);
		}
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
	}

	@Override
	public boolean shouldBeSaved() {
		// It is never written to a save, so the empty save hooks never matter.
		return false;
	}
}
