/*
 * A hitbox piece of a XiGundamEntity that keeps no state of its own and hands damage, interaction,
 * naming and pick results to its parent. The parent places it with syncBounds and hides it with
 * deactivate. While inactive, it refuses picking, attacks, projectile hits, collisions and damage,
 * and it reports itself as not alive. It is never saved, and pushes do nothing to it.
 */
package cn.ixvemex.generated.gshifthudhud.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

/**
 * Lightweight NeoForge part entity of XiGundamEntity.
 *
 * Its bounds and rotation are assigned directly by the parent through syncBounds.
 */
public final class GundamPartEntity extends PartEntity<XiGundamEntity> {

	private final XiGundamEntity parent;
	private final String partName;
	private final EntityDimensions fallbackDimensions;
	/**
	 * False until the first syncBounds call and again after deactivate; it gates every interaction
	 * override and decides whether syncBounds keeps the previous position for interpolation.
	 */
	private boolean active;

	public GundamPartEntity(XiGundamEntity parent, String partName, float width, float height) {
		super(parent);
		this.parent = parent;
		this.partName = partName;
		// Only reported through getDimensions; the working bounding box comes from syncBounds.
		this.fallbackDimensions = EntityDimensions.fixed(width, height);
		// Makes an active part count as an entity that blocks block placement in its space.
		this.blocksBuilding = true;
		this.setNoGravity(true);
	}

	public XiGundamEntity parent() {
		return this.parent;
	}

	public String partName() {
		return this.partName;
	}

	/**
	 * The position is the box's bottom centre, matching the feet-position convention. On the first
	 * sync after activation, the old position and rotation are set to the new values so rendering
	 * does not slide in from a stale spot; later, the current values become the old ones before
	 * the move.
	 */
	void syncBounds(AABB bounds, float yRot, float xRot) {
		Vec3 center = bounds.getCenter();
		double newX = center.x;
		double newY = bounds.minY;
		double newZ = center.z;
		double oldX = this.active ? this.getX() : newX;
		double oldY = this.active ? this.getY() : newY;
		double oldZ = this.active ? this.getZ() : newZ;
		this.xo = oldX;
		this.yo = oldY;
		this.zo = oldZ;
		this.xOld = oldX;
		this.yOld = oldY;
		this.zOld = oldZ;
		this.yRotO = this.active ? this.getYRot() : yRot;
		this.xRotO = this.active ? this.getXRot() : xRot;
		this.active = true;
		this.setPos(newX, newY, newZ);
		// This must follow setPos, because setPos rebuilds the box from the fallback dimensions.
		this.setBoundingBox(bounds);
		this.setYRot(yRot);
		this.setXRot(xRot);
		this.setDeltaMovement(Vec3.ZERO);
	}

	/**
	 * Collapses the part to a zero-size box at the parent's centre, with the old positions set
	 * equal so no interpolated movement is drawn.
	 */
	void deactivate() {
		this.active = false;
		Vec3 center = this.parent.getBoundingBox().getCenter();
		this.setPos(center.x, center.y, center.z);
		this.setBoundingBox(new AABB(center, center));
		this.xo = center.x;
		this.yo = center.y;
		this.zo = center.z;
		this.xOld = center.x;
		this.yOld = center.y;
		this.zOld = center.z;
		this.setDeltaMovement(Vec3.ZERO);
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
	public EntityDimensions getDimensions(Pose pose) {
		return this.fallbackDimensions;
	}

	@Override
	public boolean shouldBeSaved() {
		return false;
	}

	@Override
	public boolean isPickable() {
		return this.active && this.parent.isPickable();
	}

	@Override
	public boolean isAttackable() {
		return this.active && this.parent.isAttackable();
	}

	@Override
	public boolean canBeHitByProjectile() {
		return this.active && this.parent.canBeHitByProjectile();
	}

	@Override
	public boolean isAlive() {
		return this.active && this.parent.isAlive();
	}

	@Override
	public boolean canBeCollidedWith() {
		return this.active && !this.parent.isRemoved();
	}

	@Override
	public boolean canCollideWith(Entity other) {
		// Never collides with its parent, the parent's passengers, sibling parts of the same
		// parent, or anything riding in the parent's vehicle.
		if (!this.active || other == this.parent || this.parent.hasPassenger(other)) {
			return false;
		}
		if (other instanceof GundamPartEntity part && part.parent == this.parent) {
			return false;
		}
		return other.canBeCollidedWith() && !other.isPassengerOfSameVehicle(this.parent);
	}

	@Override
	public boolean isPushable() {
		return false;
	}

	@Override
	public void push(Entity entity) {
	}

	@Override
	public void push(double x, double y, double z) {
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		// Passes itself along so the parent's hurtFromPart receives the struck part; the result is
		// the parent's.
		return this.active && this.parent.hurtFromPart(this, source, amount);
	}

	@Override
	public InteractionResult interact(Player player, InteractionHand hand) {
		return this.active ? this.parent.interact(player, hand) : InteractionResult.PASS;
	}

	@Override
	public InteractionResult interactAt(Player player, Vec3 location, InteractionHand hand) {
		// The hit location is ignored; interaction goes through the same parent path as interact.
		return this.interact(player, hand);
	}

	@Override
	public Entity getRootVehicle() {
		// Reporting the parent's root vehicle makes root-vehicle owner checks, like those in the
		// projectiles here, treat a part the same as its parent.
		return this.parent.getRootVehicle();
	}

	@Override
	public boolean is(Entity entity) {
		// Returns true for the parent as well as the part itself.
		return entity == this || this.parent.is(entity);
	}

	@Override
	public ItemStack getPickResult() {
		return this.parent.getPickResult();
	}

	@Override
	public Component getName() {
		return this.parent.getName();
	}
}
