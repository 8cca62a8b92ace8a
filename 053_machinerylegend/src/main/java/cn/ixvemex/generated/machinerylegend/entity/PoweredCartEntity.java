/*
 * A furnace-looking minecart that ignores rails and stays still until a player's main-hand
 * interaction on the server sends it driving at 0.3 blocks per tick, horizontally away from that
 * player. Each driven server tick it moves, tries a one-block step-up when blocked on the ground,
 * and stops its horizontal motion for good if it is still blocked. It then hits living entities
 * that RebellionLogic lets it attack and whose boxes touch it. After 400 driven ticks it explodes
 * without breaking blocks and discards itself. The server-side driven field is mirrored into
 * synced data so clients run minecart movement only while driven.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.effect.RebellionLogic;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class PoweredCartEntity extends AbstractMinecart {

    private static final EntityDataAccessor<Boolean> DATA_DRIVEN =
            SynchedEntityData.defineId(PoweredCartEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * 400 ticks, 20 seconds of driving before detonation.
     */
    private static final int DRIVE_LIFETIME_TICKS = 400;
    private static final float CONTACT_DAMAGE = 250.0F;
    private static final float EXPLOSION_DAMAGE = 120.0F;
    private static final double DRIVE_SPEED = 0.30D;
    /**
     * A small downward motion while grounded keeps the cart pressed to the ground.
     */
    private static final double GROUND_Y_VELOCITY = -0.03D;
    /**
     * Horizontal lengths at or below this count as zero.
     */
    private static final double HORIZONTAL_EPSILON = 1.0E-7D;
    private static final double STEP_HEIGHT = 1.0D;

    /**
     * Every entity caught in the explosion takes a flat 120 damage, and no block is destroyed.
     */
    private static final ExplosionDamageCalculator EXPLOSION_CALCULATOR = new ExplosionDamageCalculator() {
        @Override
        public float getEntityDamageAmount(Explosion explosion, Entity entity) {
            return EXPLOSION_DAMAGE;
        }

        @Override
        public boolean shouldBlockExplode(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state, float power) {
            return false;
        }
    };

    private static final String DRIVEN_TAG = "Driven";
    private static final String DIRECTION_X_TAG = "DirectionX";
    private static final String DIRECTION_Z_TAG = "DirectionZ";
    private static final String DRIVE_TICKS_TAG = "DriveTicks";

    private boolean driven;
    /**
     * Guards against a second explosion.
     */
    private boolean detonated;
    private double directionX;
    private double directionZ;
    private int driveTicks;

    public PoweredCartEntity(EntityType<? extends PoweredCartEntity> type, Level level) {
        super(type, level);
        // Rail use is turned off again on interaction and on load.
        this.setCanUseRail(false);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.03D;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public void push(Entity entity) {
    }

    @Override
    public boolean canCollideWith(Entity entity) {
        // Once driven, the cart stops colliding with entities, so it passes into targets and
        // damages them instead of being stopped.
        return !this.driven && super.canCollideWith(entity);
    }

    @Override
    public void push(Vec3 movement) {
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_DRIVEN, false);
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return EntityDimensions.fixed(1.5F, 1.0F);
    }

    @Override
    public AbstractMinecart.Type getMinecartType() {
        return AbstractMinecart.Type.FURNACE;
    }

    @Override
    public BlockState getDefaultDisplayBlockState() {
        return Blocks.FURNACE.defaultBlockState().setValue(BlockStateProperties.LIT, true);
    }

    @Override
    protected Item getDropItem() {
        return GeneratedMod.POWERED_CART.get();
    }

    @Override
    public ItemStack getPickResult() {
        return new ItemStack(GeneratedMod.POWERED_CART.get());
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // The off-hand call is ignored, so one click is handled once.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        // The client reports success without changing state; the server decides.
        if (this.level().isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // A cart that is already driven keeps its first direction.
        if (this.driven) {
            return InteractionResult.SUCCESS;
        }

        // Example: player at (0, 0), cart at (3, 4) gives length 5, direction (0.6, 0.8) and
        // velocity (0.18, 0, 0.24).
        double awayX = this.getX() - player.getX();
        double awayZ = this.getZ() - player.getZ();
        double horizontalLength = Math.sqrt(awayX * awayX + awayZ * awayZ);
        // A player standing in the cart's own column gives no direction, so the interaction fails.
        if (horizontalLength <= HORIZONTAL_EPSILON) {
            return InteractionResult.FAIL;
        }

        this.directionX = awayX / horizontalLength;
        this.directionZ = awayZ / horizontalLength;
        this.driven = true;
        this.entityData.set(DATA_DRIVEN, true);
        this.driveTicks = 0;
        this.setCanUseRail(false);
        // Yaw in degrees from the direction: (0, 1) gives 0 and (1, 0) gives -90.
        this.setYRot((float) (Math.atan2(-this.directionX, this.directionZ) * (180.0D / Math.PI)));
        this.setXRot(0.0F);
        this.setDeltaMovement(this.directionX * DRIVE_SPEED, 0.0D, this.directionZ * DRIVE_SPEED);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void tick() {
        if (this.level().isClientSide()) {
            // Clients run full minecart movement only while the synced flag is set; otherwise they
            // pin motion to zero.
            if (this.entityData.get(DATA_DRIVEN)) {
                super.tick();
            } else {
                this.baseTick();
                this.setDeltaMovement(Vec3.ZERO);
            }
            return;
        }

        this.baseTick();
        // baseTick can remove the cart, and a removed cart must not move.
        if (this.isRemoved()) {
            return;
        }
        if (!this.driven) {
            this.setDeltaMovement(Vec3.ZERO);
            return;
        }

        this.driveTicks++;
        // The tick that brings driveTicks to 400 detonates instead of moving.
        if (this.driveTicks >= DRIVE_LIFETIME_TICKS) {
            this.detonate();
            return;
        }

        final boolean wasOnGround = this.onGround();
        final double oldX = this.getX();
        final double oldY = this.getY();
        final double oldZ = this.getZ();
        final AABB originalBox = this.getBoundingBox();
        final Vec3 horizontalMotion = new Vec3(
                this.directionX * DRIVE_SPEED,
                0.0D,
                this.directionZ * DRIVE_SPEED);
        final Vec3 oldMotion = this.getDeltaMovement();
        // Grounded carts use -0.03; airborne ones keep their previous vertical speed minus
        // gravity, so a fall speeds up tick by tick.
        final double verticalMotion = wasOnGround ? GROUND_Y_VELOCITY : oldMotion.y - this.getGravity();
        final Vec3 requestedMotion = horizontalMotion.add(0.0D, verticalMotion, 0.0D);

        this.move(MoverType.SELF, requestedMotion);

        final double requestedHorizontal = horizontalMotion.horizontalDistance();
        final double movedHorizontal = Math.sqrt(square(this.getX() - oldX) + square(this.getZ() - oldZ));
        // Blocked means a collision, or less than 20% of 0.3 (0.06 blocks) actually moved.
        final boolean blocked = requestedHorizontal > HORIZONTAL_EPSILON
                && (this.horizontalCollision || movedHorizontal < requestedHorizontal * 0.20D);

        // A step-up moves the cart one block up at its old spot and retries horizontal motion
        // only, with the same 20% rule. If that also fails, the cart goes back and loses its
        // direction.
        if (blocked && this.canStepOver(wasOnGround, horizontalMotion, originalBox)) {
            this.setPos(oldX, oldY + STEP_HEIGHT, oldZ);
            this.setOnGround(false);
            this.move(MoverType.SELF, horizontalMotion);

            final double steppedDistance = Math.sqrt(square(this.getX() - oldX) + square(this.getZ() - oldZ));
            if (this.horizontalCollision || steppedDistance < requestedHorizontal * 0.20D) {
                this.setPos(oldX, oldY, oldZ);
                this.stopHorizontalMotion(oldMotion.y);
            } else {
                // Vertical speed resets to zero after a successful step.
                this.setDeltaMovement(this.directionX * DRIVE_SPEED, 0.0D, this.directionZ * DRIVE_SPEED);
            }
        } else if (blocked) {
            this.setPos(oldX, oldY, oldZ);
            this.stopHorizontalMotion(oldMotion.y);
        } else {
            // Keeps the vertical speed that move produced and restores full horizontal speed.
            this.setDeltaMovement(this.directionX * DRIVE_SPEED, this.getDeltaMovement().y, this.directionZ * DRIVE_SPEED);
        }

        this.setYRot((float) (Math.atan2(-this.directionX, this.directionZ) * (180.0D / Math.PI)));
        this.setXRot(0.0F);
        // Runs after movement so contact is tested at the cart's new position.
        this.damageHostilesInContact();
    }

    private boolean canStepOver(boolean wasOnGround, Vec3 horizontalMotion, AABB originalBox) {
        // Only carts that were on the ground may step.
        if (!wasOnGround || horizontalMotion.horizontalDistanceSqr() <= HORIZONTAL_EPSILON) {
            return false;
        }
        AABB liftedBox = originalBox.move(0.0D, STEP_HEIGHT, 0.0D);
        AABB liftedForwardBox = liftedBox.move(horizontalMotion.x, 0.0D, horizontalMotion.z);
        // Both the raised box and the raised box shifted one tick forward must be free.
        return this.level().noCollision(this, liftedBox) && this.level().noCollision(this, liftedForwardBox);
    }

    private void stopHorizontalMotion(double verticalMotion) {
        // With a zero direction, later ticks request no horizontal motion and blocked stays false,
        // so the cart only falls or sits until the detonation timer runs out.
        this.directionX = 0.0D;
        this.directionZ = 0.0D;
        this.setDeltaMovement(0.0D, verticalMotion, 0.0D);
    }

    private void damageHostilesInContact() {
        AABB box = this.getBoundingBox();
        // Keeps entities that are alive, allowed by RebellionLogic, and whose boxes intersect the
        // cart's box.
        List<LivingEntity> targets = this.level().getEntitiesOfClass(
                LivingEntity.class,
                box,
                entity -> entity.isAlive()
                        && RebellionLogic.canMachineAttack(this, entity)
                        && entity.getBoundingBox().intersects(box));
        for (LivingEntity target : targets) {
            MachineryEntity.clearInvulnerabilityForMachineryAttack(target);
            // 250 damage every driven tick of contact, using the fell-out-of-world damage source.
            target.hurt(this.level().damageSources().fellOutOfWorld(), CONTACT_DAMAGE);
        }
    }

    private void detonate() {
        if (this.detonated || this.level().isClientSide()) {
            return;
        }
        this.detonated = true;
        // Power 1, no fire and no block interaction, with the custom calculator setting entity
        // damage.
        this.level().explode(
                this,
                this.level().damageSources().explosion(this, this),
                EXPLOSION_CALCULATOR,
                this.getX(),
                this.getY(),
                this.getZ(),
                1.0F,
                false,
                Level.ExplosionInteraction.NONE);
        this.discard();
    }

    private static double square(double value) {
        return value * value;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean(DRIVEN_TAG, this.driven);
        tag.putDouble(DIRECTION_X_TAG, this.directionX);
        tag.putDouble(DIRECTION_Z_TAG, this.directionZ);
        tag.putInt(DRIVE_TICKS_TAG, this.driveTicks);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.driven = tag.getBoolean(DRIVEN_TAG);
        this.directionX = tag.getDouble(DIRECTION_X_TAG);
        this.directionZ = tag.getDouble(DIRECTION_Z_TAG);
        this.driveTicks = tag.getInt(DRIVE_TICKS_TAG);
        // Re-syncs the driven flag so loaded carts look and move correctly on clients, and keeps
        // rail use off.
        this.entityData.set(DATA_DRIVEN, this.driven);
        this.setCanUseRail(false);
    }
}
