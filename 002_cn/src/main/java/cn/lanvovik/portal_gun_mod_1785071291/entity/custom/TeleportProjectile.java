/*
 * Flies as a throwable item projectile that carries teleport parameters: target block coordinates,
 * a dimension id, a random-mode flag, an evilMorty flag and a lifetime in ticks. When it hits a
 * block or an entity on the server, it spawns a TeleportMarkEntity near the hit point, copies
 * every parameter onto it and then discards itself. Each parameter is held twice, in a plain field
 * that the hit handlers and save code read and in a synced data slot that carries it to clients.
 * The setters write both copies, onSyncedDataUpdated copies slot changes back into the fields, and
 * loading goes through the same setters.
 */
package cn.lanvovik.portal_gun_mod_1785071291.entity.custom;

import cn.lanvovik.portal_gun_mod_1785071291.entity.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 携带传送目标的投掷物——
 * <ul>
 *   <li>{@link ThrowableItemProjectile} 的飞行物理（重力、命中检测、命中事件）；</li>
 *   <li>以 {@code getDefaultItem()} 返回的物品作为外观；</li>
 *   <li>命中后在命中处生成 {@link TeleportMarkEntity}（见 {@link #onHitBlock}），
 *       并把目标坐标、维度等参数传给它。</li>
 * </ul>
 */
public class TeleportProjectile extends ThrowableItemProjectile {

    /**
     * These synced slots mirror the fields below, and each needs a default in defineSynchedData.
     * The setters write to them so that clients tracking the projectile receive the values.
     */
    private static final EntityDataAccessor<Integer> TARGET_X = SynchedEntityData.defineId(TeleportProjectile.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TARGET_Y = SynchedEntityData.defineId(TeleportProjectile.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TARGET_Z = SynchedEntityData.defineId(TeleportProjectile.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DIMENSION = SynchedEntityData.defineId(TeleportProjectile.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> RANDOM_MODE = SynchedEntityData.defineId(TeleportProjectile.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> EVIL_MORTY = SynchedEntityData.defineId(TeleportProjectile.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> LIFETIME = SynchedEntityData.defineId(TeleportProjectile.class, EntityDataSerializers.INT);

    /**
     * These defaults equal the slot defaults, so a projectile whose setters were never called
     * yields a mark aimed at (0, 64, 0) in dimension 0 with a lifetime of 140 ticks.
     */
    private int targetX = 0;
    private int targetY = 64;
    private int targetZ = 0;
    private int dimension = 0;
    private boolean randomMode = false;
    private boolean evilMorty = false;
    private int lifetime = 140;

    /**
     * This constructor sets no owner, so unless one is assigned later, computeFacingYaw falls back
     * to the projectile's own yaw.
     */
    public TeleportProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    /**
     * Records the shooter as owner, which computeFacingYaw later reads to turn the mark toward it.
     */
    public TeleportProjectile(Level level, LivingEntity shooter) {
        super(ModEntities.TELEPORT_PROJECTILE.get(), shooter, level);
    }

    public void setTargetCoords(int x, int y, int z) {
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        this.entityData.set(TARGET_X, x);
        this.entityData.set(TARGET_Y, y);
        this.entityData.set(TARGET_Z, z);
    }

    public void setDimension(int dimension) {
        this.dimension = dimension;
        this.entityData.set(DIMENSION, dimension);
    }

    public void setRandomMode(boolean randomMode) {
        this.randomMode = randomMode;
        this.entityData.set(RANDOM_MODE, randomMode);
    }

    public void setEvilMorty(boolean evilMorty) {
        this.evilMorty = evilMorty;
        this.entityData.set(EVIL_MORTY, evilMorty);
    }

    public void setLifetime(int ticks) {
        this.lifetime = ticks;
        this.entityData.set(LIFETIME, ticks);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The parent's slots must be defined first, and the seven defaults here must stay equal to
        // the field initializers.
        super.defineSynchedData(builder);
        builder.define(TARGET_X, 0);
        builder.define(TARGET_Y, 64);
        builder.define(TARGET_Z, 0);
        builder.define(DIMENSION, 0);
        builder.define(RANDOM_MODE, false);
        builder.define(EVIL_MORTY, false);
        builder.define(LIFETIME, 140);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        // Runs whenever a slot changes, including when a client receives an update, and copies
        // only the changed slot into its field. On the server the setter has already written the
        // same value.
        super.onSyncedDataUpdated(accessor);
        if (TARGET_X.equals(accessor)) this.targetX = this.entityData.get(TARGET_X);
        else if (TARGET_Y.equals(accessor)) this.targetY = this.entityData.get(TARGET_Y);
        else if (TARGET_Z.equals(accessor)) this.targetZ = this.entityData.get(TARGET_Z);
        else if (DIMENSION.equals(accessor)) this.dimension = this.entityData.get(DIMENSION);
        else if (RANDOM_MODE.equals(accessor)) this.randomMode = this.entityData.get(RANDOM_MODE);
        else if (EVIL_MORTY.equals(accessor)) this.evilMorty = this.entityData.get(EVIL_MORTY);
        else if (LIFETIME.equals(accessor)) this.lifetime = this.entityData.get(LIFETIME);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.SLIME_BALL;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        // Sends a burst from the server at the hit point: ten slime-block particles spread 0.3 on
        // each axis with speed 0.1.
        if (!level().isClientSide) {
            ServerLevel serverLevel = (ServerLevel) level();
            serverLevel.sendParticles(
                    new BlockParticleOption(ParticleTypes.BLOCK, Blocks.SLIME_BLOCK.defaultBlockState()),
                    result.getLocation().x,
                    result.getLocation().y,
                    result.getLocation().z,
                    10, 0.3, 0.3, 0.3, 0.1
            );
        }
        if (level().isClientSide) return;

        TeleportMarkEntity mark = new TeleportMarkEntity(ModEntities.TELEPORT_MARK.get(), level());
        // 击中生物时由 findPortalSpawnPosition 决定标签位置，朝向取自射手位置
        Vec3 position = TeleportMarkEntity.findPortalSpawnPosition(level(), result.getLocation().x, result.getLocation().y, result.getLocation().z);
        mark.setPos(position.x, position.y, position.z);
        mark.setTargetCoords(targetX, targetY, targetZ);
        mark.setDimension(dimension);
        mark.setRandomMode(randomMode);
        mark.setEvilMorty(evilMorty);
        mark.setLifetime(lifetime);
        // Turns the mark toward the shooter; unlike onHitBlock, this path never calls setFallen.
        mark.setFacingYaw(computeFacingYaw(result.getLocation()));
        level().addFreshEntity(mark);
        // Discarding after the mark is added ends the flight, so the projectile cannot hit again
        // and spawn a second mark.
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        if (!level().isClientSide) {
            ServerLevel serverLevel = (ServerLevel) level();
            serverLevel.sendParticles(
                    new BlockParticleOption(ParticleTypes.BLOCK, Blocks.SLIME_BLOCK.defaultBlockState()),
                    result.getLocation().x,
                    result.getLocation().y,
                    result.getLocation().z,
                    10, 0.3, 0.3, 0.3, 0.1
            );
        }
        // 标签实体只在服务端生成
        if (level().isClientSide) return;

        TeleportMarkEntity mark = new TeleportMarkEntity(ModEntities.TELEPORT_MARK.get(), level());
        // Only a hit on a block's top face counts as fallen; side and bottom hits use
        // findPortalSpawnPosition instead.
        boolean fallen = result.getDirection() == Direction.UP;
        Vec3 position;
        if (fallen) {
            // 标签倒在地面：水平方向居中到方块中心，高度略高于命中点
            Vec3 center = Vec3.atBottomCenterOf(new BlockPos(
                    (int) Math.floor(result.getLocation().x), 0, (int) Math.floor(result.getLocation().z)));
            // X and Z snap to the centre of the hit column, and Y is the hit height plus 0.2; the
            // BlockPos Y of 0 feeds only the horizontal centre. Example: a hit at (10.7, 65.0,
            // -3.2) floors to columns 10 and -4 and gives (10.5, 65.2, -3.5).
            position = new Vec3(center.x, result.getLocation().y + 0.2, center.z);
        } else {
            position = TeleportMarkEntity.findPortalSpawnPosition(level(), result.getLocation().x, result.getLocation().y, result.getLocation().z);
        }
        mark.setPos(position.x, position.y, position.z);
        mark.setTargetCoords(targetX, targetY, targetZ);
        mark.setDimension(dimension);
        mark.setRandomMode(randomMode);
        mark.setEvilMorty(evilMorty);
        mark.setLifetime(lifetime);
        mark.setFacingYaw(computeFacingYaw(result.getLocation()));
        mark.setFallen(fallen);
        level().addFreshEntity(mark);
        discard();
    }

    /** 标签朝向为 "命中点→射手" 的水平方向；无射手或重合时沿用自身朝向。 */
    private float computeFacingYaw(Vec3 hitPos) {
        // Yaw is atan2(dx, dz) in degrees, pointing from the hit point toward the owner, in the
        // range -180 to 180. Example: an owner 5 blocks toward +X gives atan2(5, 0) = 90, and an
        // owner toward +Z gives 0.
        if (getOwner() != null) {
            double dx = getOwner().getX() - hitPos.x;
            double dz = getOwner().getZ() - hitPos.z;
            // When the owner is exactly above or below the hit point, both differences are zero
            // and there is no direction, so the projectile's own yaw is used.
            if (dx != 0 || dz != 0) {
                return (float) Math.toDegrees(Math.atan2(dx, dz));
            }
        }
        return getYRot();
    }

    @Override
    public void tick() {
        super.tick();
        // Portal particles are drawn locally on the client every tick at the current position,
        // leaving a trail.
        if (level().isClientSide) {
            level().addParticle(ParticleTypes.PORTAL, getX(), getY(), getZ(), 0, 0, 0);
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("TargetX", targetX);
        tag.putInt("TargetY", targetY);
        tag.putInt("TargetZ", targetZ);
        tag.putInt("Dimension", dimension);
        tag.putBoolean("RandomMode", randomMode);
        tag.putBoolean("EvilMorty", evilMorty);
        tag.putInt("Lifetime", lifetime);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Loading through the setters refreshes the synced slots as well. A missing key reads as 0
        // or false, so a tag without these keys yields target Y 0 and lifetime 0 rather than the
        // defaults of 64 and 140.
        setTargetCoords(tag.getInt("TargetX"), tag.getInt("TargetY"), tag.getInt("TargetZ"));
        setDimension(tag.getInt("Dimension"));
        setRandomMode(tag.getBoolean("RandomMode"));
        setEvilMorty(tag.getBoolean("EvilMorty"));
        setLifetime(tag.getInt("Lifetime"));
    }
}
