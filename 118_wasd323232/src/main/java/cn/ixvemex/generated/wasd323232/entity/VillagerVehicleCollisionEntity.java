/*
 * Acts as an invisible, gravity-free hitbox that follows a VillagerVehicleEntity. A caller stores
 * the parent's entity id, a component key and six local bounds in synched data. Each tick the
 * entity looks the parent up by that id. If the parent is gone, the server discards the hitbox.
 * Otherwise the local box is rotated by the parent's yaw and the entity is placed over the result.
 * Damage and player interaction on the hitbox are passed on to the parent.
 */
package cn.ixvemex.generated.wasd323232.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class VillagerVehicleCollisionEntity extends Entity {
    /**
     * Entity id of the owning vehicle, synced so clients can resolve the parent too; it stays 0
     * until setParent is called.
     */
    private static final EntityDataAccessor<Integer> PARENT_ID = SynchedEntityData.defineId(
            VillagerVehicleCollisionEntity.class,
            EntityDataSerializers.INT
    );
    /**
     * The six bounds form a box relative to the parent's position before rotation, stored as
     * floats; the defaults give a box 0.5 wide and 2 tall, centred horizontally on the parent.
     */
    private static final EntityDataAccessor<Float> MIN_X = SynchedEntityData.defineId(VillagerVehicleCollisionEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> MAX_X = SynchedEntityData.defineId(VillagerVehicleCollisionEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> MIN_Y = SynchedEntityData.defineId(VillagerVehicleCollisionEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> MAX_Y = SynchedEntityData.defineId(VillagerVehicleCollisionEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> MIN_Z = SynchedEntityData.defineId(VillagerVehicleCollisionEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> MAX_Z = SynchedEntityData.defineId(VillagerVehicleCollisionEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<String> COMPONENT_KEY = SynchedEntityData.defineId(
            VillagerVehicleCollisionEntity.class,
            EntityDataSerializers.STRING
    );

    /**
     * Kept only in this instance, not in synched data or save data, so each side must set it
     * itself; it affects canBeCollidedWith but not isPickable.
     */
    private boolean temporarilyNonCollidable;

    public VillagerVehicleCollisionEntity(EntityType<VillagerVehicleCollisionEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(PARENT_ID, 0);
        builder.define(MIN_X, -0.25F);
        builder.define(MAX_X, 0.25F);
        builder.define(MIN_Y, 0.0F);
        builder.define(MAX_Y, 2.0F);
        builder.define(MIN_Z, -0.25F);
        builder.define(MAX_Z, 0.25F);
        builder.define(COMPONENT_KEY, "");
    }

    public void setParent(VillagerVehicleEntity parent) {
        // Only the id is stored, not a reference, so getParent looks the vehicle up through the
        // level on every call.
        entityData.set(PARENT_ID, parent.getId());
    }

    public void setTemporarilyNonCollidable(boolean temporarilyNonCollidable) {
        this.temporarilyNonCollidable = temporarilyNonCollidable;
    }

    public VillagerVehicleEntity getParent() {
        // Returns null when no entity in this level has the stored id, or when that entity is not
        // a VillagerVehicleEntity; callers here treat null as a detached hitbox.
        Entity entity = level().getEntity(entityData.get(PARENT_ID));
        return entity instanceof VillagerVehicleEntity vehicle ? vehicle : null;
    }

    public void setComponentKey(String key) {
        // A null key is stored as an empty string, so getComponentKey never returns null.
        entityData.set(COMPONENT_KEY, key == null ? "" : key);
    }

    public String getComponentKey() {
        return entityData.get(COMPONENT_KEY);
    }

    /**
     * Expects at least six values ordered minX, maxX, minY, maxY, minZ, maxZ, narrowed to float;
     * dimensions refresh at once, but the rotated box is only rebuilt in updateFromParent.
     */
    public void setLocalBounds(double[] bounds) {
        entityData.set(MIN_X, (float) bounds[0]);
        entityData.set(MAX_X, (float) bounds[1]);
        entityData.set(MIN_Y, (float) bounds[2]);
        entityData.set(MAX_Y, (float) bounds[3]);
        entityData.set(MIN_Z, (float) bounds[4]);
        entityData.set(MAX_Z, (float) bounds[5]);
        refreshDimensions();
    }

    @Override
    public void tick() {
        super.baseTick();
        VillagerVehicleEntity parent = getParent();
        // A missing or removed parent detaches the hitbox: the server discards it, while the
        // client skips the update and waits for the removal to come from the server.
        if (parent == null || parent.isRemoved()) {
            if (!level().isClientSide) {
                discard();
            }
            return;
        }
        updateFromParent(parent);
    }

    public void updateFromParent(VillagerVehicleEntity parent) {
        double minX = entityData.get(MIN_X);
        double maxX = entityData.get(MAX_X);
        double minY = entityData.get(MIN_Y);
        double maxY = entityData.get(MAX_Y);
        double minZ = entityData.get(MIN_Z);
        double maxZ = entityData.get(MAX_Z);

        // Rotate the local corners by the parent's yaw and take their horizontal extent.
        double yaw = Math.toRadians(parent.getYRot());
        // Example at yaw 90: cos is about 0 and sin is 1, so worldX = -z and worldZ = x; local x
        // -0.5..0.5 and z -1..2 become x -2..1 and z -0.5..0.5 around the parent.
        double cos = Math.cos(yaw);
        double sin = Math.sin(yaw);
        // Each bound starts at its opposite extreme so the first corner sets it; all four corners
        // are checked because any of them can become extreme after rotation.
        double rotatedMinX = Double.MAX_VALUE;
        double rotatedMaxX = -Double.MAX_VALUE;
        double rotatedMinZ = Double.MAX_VALUE;
        double rotatedMaxZ = -Double.MAX_VALUE;
        for (double x : new double[]{minX, maxX}) {
            for (double z : new double[]{minZ, maxZ}) {
                double worldX = x * cos - z * sin;
                double worldZ = x * sin + z * cos;
                rotatedMinX = Math.min(rotatedMinX, worldX);
                rotatedMaxX = Math.max(rotatedMaxX, worldX);
                rotatedMinZ = Math.min(rotatedMinZ, worldZ);
                rotatedMaxZ = Math.max(rotatedMaxZ, worldZ);
            }
        }

        double actualMinY = parent.getY() + minY;
        // The top is kept at least 0.05 above the bottom, so minY 1 and maxY 0.5 give a top of
        // 1.05; the box never collapses or turns upside down.
        double actualMaxY = parent.getY() + Math.max(minY + 0.05D, maxY);
        // The entity's position is the centre of the rotated box, which differs from the parent's
        // position when the local bounds are off-centre.
        double centerWorldX = parent.getX() + (rotatedMinX + rotatedMaxX) * 0.5D;
        double centerWorldY = (actualMinY + actualMaxY) * 0.5D;
        double centerWorldZ = parent.getZ() + (rotatedMinZ + rotatedMaxZ) * 0.5D;

        setPos(centerWorldX, centerWorldY, centerWorldZ);
        refreshDimensions();
        // setPos and refreshDimensions build an unrotated box from getDimensions, so the rotated
        // box is set last to replace it.
        setBoundingBox(new AABB(
                parent.getX() + rotatedMinX,
                actualMinY,
                parent.getZ() + rotatedMinZ,
                parent.getX() + rotatedMaxX,
                actualMaxY,
                parent.getZ() + rotatedMaxZ
        ));
    }

    @Override
    protected AABB makeBoundingBox() {
        return super.makeBoundingBox();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // Width uses the larger horizontal span, with a floor of 0.05; the defaults give width 0.5
        // and height 2.
        double width = Math.max(0.05D, Math.max(entityData.get(MAX_X) - entityData.get(MIN_X), entityData.get(MAX_Z) - entityData.get(MIN_Z)));
        double height = Math.max(0.05D, entityData.get(MAX_Y) - entityData.get(MIN_Y));
        return EntityDimensions.scalable((float) width, (float) height);
    }

    @Override
    public boolean canBeCollidedWith() {
        // The flag lets things pass through the hitbox while it can still be targeted, because
        // isPickable ignores the flag.
        return !isRemoved() && !temporarilyNonCollidable;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        VillagerVehicleEntity parent = getParent();
        // Damage goes to the parent; with no parent, the hitbox takes none and returns false.
        return parent != null && parent.hurt(source, amount);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        VillagerVehicleEntity parent = getParent();
        // Interaction is forwarded, so using the hitbox acts like using the vehicle; it returns
        // PASS when there is no parent.
        return parent == null ? InteractionResult.PASS : parent.interact(player, hand);
    }

    /**
     * Nothing is written or read here; the parent link, bounds and key exist only in synched data.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }
}
