/*
 * A timed portal entity that, on the server, moves nearby entities to a stored destination or a
 * random spot, then opens a linked return portal near the landing point that leads back. State is
 * kept twice, once in plain fields that the logic reads and once in synced entity data, and
 * onSyncedDataUpdated mirrors the synced values back into the fields. tick drives everything: it
 * counts down the lifetime, emits particles, waits out the cooldown, then sends at most one entity
 * per tick through teleportEntity. The first such pass calls spawnReturnPortal, which creates a
 * mark that sends one entity back and then closes. Helpers clamp positions to the build height and
 * search for two-block air gaps.
 */
package cn.lanvovik.portal_gun_mod_1785071291.entity.custom;

import cn.lanvovik.portal_gun_mod_1785071291.entity.ModEntities;
import cn.lanvovik.portal_gun_mod_1785071291.sound.ModSounds;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.slf4j.Logger;

public class TeleportMarkEntity extends Entity {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * 20 * 7 = 140 ticks, which is seven seconds at the standard 20 ticks per second; tick lowers
     * it by one per server tick and closes the mark at zero.
     */
    public static final int DEFAULT_LIFETIME = 20 * 7;
    /**
     * Ticks during which tick teleports nothing; it is set after each forward teleport and by
     * setReturnPortal, so a new return portal waits 40 ticks before it can act.
     */
    private static final int PORTAL_COOLDOWN = 40;
    /**
     * Per-entity guard in game ticks: an entity that this mark moved less than 40 ticks ago is
     * skipped, even when the cooldown has ended.
     */
    private static final int ENTITY_TELEPORT_PROTECTION = 40;

    /**
     * Synced copies of the fields below, so the client sees them; the initial values are set in
     * defineSynchedData.
     */
    private static final EntityDataAccessor<Integer> TARGET_X =
            SynchedEntityData.defineId(TeleportMarkEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TARGET_Y =
            SynchedEntityData.defineId(TeleportMarkEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TARGET_Z =
            SynchedEntityData.defineId(TeleportMarkEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LIFETIME =
            SynchedEntityData.defineId(TeleportMarkEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DIMENSION =
            SynchedEntityData.defineId(TeleportMarkEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> RANDOM_MODE =
            SynchedEntityData.defineId(TeleportMarkEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> IS_RETURN =
            SynchedEntityData.defineId(TeleportMarkEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> COOLDOWN =
            SynchedEntityData.defineId(TeleportMarkEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> RETURN_TARGET_X =
            SynchedEntityData.defineId(TeleportMarkEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> RETURN_TARGET_Y =
            SynchedEntityData.defineId(TeleportMarkEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> RETURN_TARGET_Z =
            SynchedEntityData.defineId(TeleportMarkEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> RETURN_DIMENSION =
            SynchedEntityData.defineId(TeleportMarkEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> EVIL_MORTY =
            SynchedEntityData.defineId(TeleportMarkEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> FACING_YAW =
            SynchedEntityData.defineId(TeleportMarkEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> FALLEN =
            SynchedEntityData.defineId(TeleportMarkEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Server-side working values, read by tick and the helpers; the defaults match those in
     * defineSynchedData. Dimension ids are 0 for the overworld, 1 for the nether and 2 for the
     * end, and getDimensionKey treats any other id as the overworld.
     */
    private int targetX = 0;
    private int targetY = 64;
    private int targetZ = 0;
    private int lifetime = DEFAULT_LIFETIME;
    private float facingYaw = 0;
    private int dimension = 0;
    private boolean randomMode = false;
    private boolean isReturn = false;
    private int cooldown = 0;
    private int returnTargetX = 0;
    private int returnTargetY = 64;
    private int returnTargetZ = 0;
    private int returnDimension = 0;
    /**
     * Links between a forward mark and its return portal; they are not saved, so they last only
     * while both entities stay loaded.
     */
    private boolean spawnedReturnPortal = false;
    private TeleportMarkEntity returnPortalEntity = null;
    private TeleportMarkEntity sourceMark = null;
    private boolean evilMorty = false;
    private boolean fallen = false;

    /**
     * Game time, keyed by entity UUID, at which this mark last moved that entity; a return portal
     * also writes into its source mark's map.
     */
    private final Map<UUID, Long> lastTeleportTimes = new HashMap<>();

    public TeleportMarkEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Each setter writes both the field and the synced value, so server logic and clients agree
     * without waiting for a sync round trip.
     */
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

    public boolean isEvilMorty() { return evilMorty; }

    /**
     * Also written every tick by tick, so a value set here is the number of ticks left from this
     * point on.
     */
    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
        this.entityData.set(LIFETIME, lifetime);
    }

    public void setFacingYaw(float yaw) {
        this.facingYaw = yaw;
        this.entityData.set(FACING_YAW, yaw);
    }

    public float getFacingYaw() { return facingYaw; }

    public boolean isFallen() { return fallen; }

    public void setFallen(boolean fallen) {
        this.fallen = fallen;
        this.entityData.set(FALLEN, fallen);
    }

    public int getLifetimeRemaining() { return lifetime; }

    /**
     * Turns this mark into a one-way return portal and starts it with a full cooldown. This gives
     * the entity that just arrived time to step clear before the portal can take it back.
     */
    public void setReturnPortal(int x, int y, int z, int dim) {
        this.isReturn = true;
        this.returnTargetX = x;
        this.returnTargetY = y;
        this.returnTargetZ = z;
        this.returnDimension = dim;
        this.cooldown = PORTAL_COOLDOWN;
        this.entityData.set(IS_RETURN, true);
        this.entityData.set(RETURN_TARGET_X, x);
        this.entityData.set(RETURN_TARGET_Y, y);
        this.entityData.set(RETURN_TARGET_Z, z);
        this.entityData.set(RETURN_DIMENSION, dim);
        this.entityData.set(COOLDOWN, PORTAL_COOLDOWN);
    }

    /**
     * Registers every synced key with its default; each key defined here must also be handled in
     * onSyncedDataUpdated or the client field never changes.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(TARGET_X, 0);
        builder.define(TARGET_Y, 64);
        builder.define(TARGET_Z, 0);
        builder.define(LIFETIME, DEFAULT_LIFETIME);
        builder.define(DIMENSION, 0);
        builder.define(RANDOM_MODE, false);
        builder.define(IS_RETURN, false);
        builder.define(COOLDOWN, 0);
        builder.define(RETURN_TARGET_X, 0);
        builder.define(RETURN_TARGET_Y, 64);
        builder.define(RETURN_TARGET_Z, 0);
        builder.define(RETURN_DIMENSION, 0);
        builder.define(EVIL_MORTY, false);
        builder.define(FACING_YAW, 0f);
        builder.define(FALLEN, false);
    }

    /**
     * Copies the synced value that changed into its field, so getters such as getFacingYaw and
     * isFallen return the server's values on the client.
     */
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> pKey) {
        super.onSyncedDataUpdated(pKey);
        if (TARGET_X.equals(pKey)) targetX = this.entityData.get(TARGET_X);
        else if (TARGET_Y.equals(pKey)) targetY = this.entityData.get(TARGET_Y);
        else if (TARGET_Z.equals(pKey)) targetZ = this.entityData.get(TARGET_Z);
        else if (LIFETIME.equals(pKey)) lifetime = this.entityData.get(LIFETIME);
        else if (DIMENSION.equals(pKey)) dimension = this.entityData.get(DIMENSION);
        else if (RANDOM_MODE.equals(pKey)) randomMode = this.entityData.get(RANDOM_MODE);
        else if (IS_RETURN.equals(pKey)) isReturn = this.entityData.get(IS_RETURN);
        else if (COOLDOWN.equals(pKey)) cooldown = this.entityData.get(COOLDOWN);
        else if (RETURN_TARGET_X.equals(pKey)) returnTargetX = this.entityData.get(RETURN_TARGET_X);
        else if (RETURN_TARGET_Y.equals(pKey)) returnTargetY = this.entityData.get(RETURN_TARGET_Y);
        else if (RETURN_TARGET_Z.equals(pKey)) returnTargetZ = this.entityData.get(RETURN_TARGET_Z);
        else if (RETURN_DIMENSION.equals(pKey)) returnDimension = this.entityData.get(RETURN_DIMENSION);
        else if (EVIL_MORTY.equals(pKey)) evilMorty = this.entityData.get(EVIL_MORTY);
        else if (FACING_YAW.equals(pKey)) facingYaw = this.entityData.get(FACING_YAW);
        else if (FALLEN.equals(pKey)) fallen = this.entityData.get(FALLEN);
    }

    @Override
    public void tick() {
        super.tick();
        // All lifetime, teleport and spawn logic runs on the server only; clients just receive the
        // synced data.
        if (level().isClientSide()) return;

        lifetime--;
        this.entityData.set(LIFETIME, lifetime);

        // Closing plays the sound and removes the mark before any teleport check, so a mark never
        // moves anything on its last tick.
        if (lifetime <= 0) {
            level().playSound(null, this.getX(), this.getY(), this.getZ(),
                    ModSounds.PORTAL_CLOSE.get(), SoundSource.NEUTRAL, 1.0F, 1.0F);
            discard();
            return;
        }

        // Sends particles on every fourth remaining tick; with 140 ticks that means bursts at 136,
        // 132, and so on, each of 8 green dust particles spread 1.3, 1.6 and 0.2 blocks.
        if (lifetime % 4 == 0) {
            ((ServerLevel) level()).sendParticles(
                    new DustParticleOptions(new Vector3f(0.2f, 1.0f, 0.2f), 1.0f),
                    this.getX(), this.getY(), this.getZ(),
                    8, 1.3, 1.6, 0.2, 0.02);
        }

        // While cooling down, tick returns early, so no entities are scanned until the counter
        // reaches 0.
        if (cooldown > 0) {
            cooldown--;
            this.entityData.set(COOLDOWN, cooldown);
            return;
        }

        AABB portalAABB;
        // A fallen mark's box sits higher, from 0.6 below to 1.8 above its position, while an
        // upright mark's box spans 1.2 each way; both extend 1.3 blocks horizontally.
        if (fallen) {
            portalAABB = new AABB(
                    this.getX() - 1.3, this.getY() - 0.6, this.getZ() - 1.3,
                    this.getX() + 1.3, this.getY() + 1.8, this.getZ() + 1.3);
        } else {
            portalAABB = new AABB(
                    this.getX() - 1.3, this.getY() - 1.2, this.getZ() - 1.3,
                    this.getX() + 1.3, this.getY() + 1.2, this.getZ() + 1.3);
        }
        // Candidates are gathered from a wider box, but only those touching the portal box are teleported
        AABB detectionAABB = portalAABB.inflate(1.0);

        // Other marks and teleport projectiles are excluded so portals never move each other or
        // the shots that create them.
        List<Entity> entities = level().getEntitiesOfClass(Entity.class, detectionAABB,
                e -> !(e instanceof TeleportMarkEntity)
                        && !(e instanceof TeleportProjectile)
                        && e.isAlive());

        long currentTime = level().getGameTime();

        for (Entity entity : entities) {
            UUID uuid = entity.getUUID();
            Long lastTime = lastTeleportTimes.get(uuid);
            // Uses game time, so a gap of 40 ticks or more clears the guard; an entity moved at
            // tick 1000 is ignored here until tick 1040.
            if (lastTime != null && (currentTime - lastTime) < ENTITY_TELEPORT_PROTECTION) continue;

            if (!entity.getBoundingBox().intersects(portalAABB)) continue;

            // A return portal takes exactly one entity back and then removes itself. The mark it
            // leads back to protects the entity too, so it is not sent straight through again.
            if (isReturn) {
                teleportEntity(entity, returnTargetX, returnTargetY, returnTargetZ, returnDimension, false);
                lastTeleportTimes.put(uuid, currentTime);
                if (sourceMark != null) sourceMark.lastTeleportTimes.put(uuid, sourceMark.level().getGameTime());
                level().playSound(null, this.getX(), this.getY(), this.getZ(),
                        ModSounds.PORTAL_CLOSE.get(), SoundSource.NEUTRAL, 1.0F, 1.0F);
                discard();
                return;
            }

            int tx = targetX;
            int ty = targetY;
            int tz = targetZ;
            int td = dimension;

            // Random mode replaces the stored x and z with values in -10000..10000 (nextInt(20001)
            // gives 0..20000). The y comes from a top-down scan of the target column, and the
            // stored y is kept only when the target level cannot be found.
            if (randomMode) {
                Random random = new Random();
                tx = random.nextInt(20001) - 10000;
                tz = random.nextInt(20001) - 10000;
                ServerLevel targetLevel = getServerLevel(getDimensionKey(td));
                if (targetLevel != null) {
                    ty = findRandomSafeY(targetLevel, tx, tz);
                }
            }

            // The source block and dimension are read before the teleport so they can become the
            // return portal's target.
            int sourceX = this.blockPosition().getX();
            int sourceY = this.blockPosition().getY();
            int sourceZ = this.blockPosition().getZ();
            int sourceDimension = getCurrentDimensionId();

            teleportEntity(entity, tx, ty, tz, td, true);
            lastTeleportTimes.put(uuid, currentTime);

            level().playSound(null, this.getX(), this.getY(), this.getZ(),
                    ModSounds.PORTAL_CLOSE.get(), SoundSource.NEUTRAL, 1.0F, 1.0F);

            // The flag is set even when spawnReturnPortal exits before creating a portal;
            // returnPortalEntity then stays null, so later passes do not try again.
            if (!spawnedReturnPortal || (returnPortalEntity != null && !returnPortalEntity.isAlive())) {
                spawnedReturnPortal = true;
                // The arguments are swapped on purpose. The destination becomes the return
                // portal's location, and this mark's own block and dimension become its target, so
                // the return portal leads back here. Only the first entity to pass through creates
                // one, and another is created once that one has closed.
                spawnReturnPortal(tx, ty, tz, td, sourceX, sourceY, sourceZ, sourceDimension, entity);
            }

            // The cooldown is restarted and tick returns, so only one entity is moved per tick
            // even when several are inside the box.
            cooldown = PORTAL_COOLDOWN;
            this.entityData.set(COOLDOWN, cooldown);
            return;
        }
    }

    /**
     * Resolves the target level, finds an air gap near the requested block, and then moves the
     * entity. Players go through teleportTo with the level, other entities go through
     * changeDimension when the level differs, and a plain position change is used otherwise. An
     * unknown level is logged and the entity stays put.
     */
    private void teleportEntity(Entity entity, int toX, int toY, int toZ, int toDim, boolean isForward) {
        ResourceKey<Level> targetDimensionKey = getDimensionKey(toDim);
        ServerLevel targetLevel = getServerLevel(targetDimensionKey);

        if (targetLevel == null) {
            LOGGER.error("TeleportMarkEntity: cannot find ServerLevel for dimension {} (id {})", targetDimensionKey, toDim);
            return;
        }

        BlockPos targetBlockPos = new BlockPos(toX, toY, toZ);
        Vec3 safePos = findSafePosition(targetLevel, targetBlockPos);

        if (entity instanceof ServerPlayer serverPlayer) {
            // Players get 15 ticks of blindness before the move.
            serverPlayer.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 15));
            serverPlayer.teleportTo(targetLevel, safePos.x, safePos.y, safePos.z,
                    serverPlayer.getYRot(), serverPlayer.getXRot());
        } else if (targetLevel != entity.level()) {
            Vec3 velocity = entity.getDeltaMovement();
            // Keeps the entity's velocity and rotation across the dimension change.
            entity.changeDimension(new DimensionTransition(
                    targetLevel, safePos, velocity, entity.getYRot(), entity.getXRot(), DimensionTransition.DO_NOTHING));
        } else {
            entity.teleportTo(safePos.x, safePos.y, safePos.z);
        }

        // Resets fall distance so any drop before the teleport does not count toward damage on
        // landing.
        entity.fallDistance = 0;
    }

    /**
     * The from values give the return portal's location and the to values its target. The portal
     * is placed at a safe spot near the destination and then raised by findPortalSpawnPosition. It
     * copies this mark's remaining lifetime and evil morty flag, and it faces the way the entity
     * that came through was facing.
     */
    private void spawnReturnPortal(int fromX, int fromY, int fromZ, int fromDim,
                                   int toX, int toY, int toZ, int toDim, Entity fallingEntity) {
        MinecraftServer server = level().getServer();
        if (server == null) return;

        // If the destination level is missing, no return portal is created and returnPortalEntity
        // is left as it was.
        ServerLevel targetLevel = server.getLevel(getDimensionKey(fromDim));
        if (targetLevel == null) return;

        Vec3 portalOrigin = findSafePosition(targetLevel, new BlockPos(fromX, fromY, fromZ));
        TeleportMarkEntity returnPortal = new TeleportMarkEntity(ModEntities.TELEPORT_MARK.get(), targetLevel);
        Vec3 spawnPos = findPortalSpawnPosition(targetLevel, portalOrigin.x, portalOrigin.y, portalOrigin.z);
        returnPortal.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
        returnPortal.setReturnPortal(toX, toY, toZ, toDim);
        returnPortal.setTargetCoords(toX, toY, toZ);
        returnPortal.setDimension(toDim);
        returnPortal.setEvilMorty(evilMorty);
        returnPortal.setLifetime(this.lifetime);

        if (fallingEntity != null) {
            returnPortal.setFacingYaw(fallingEntity.getYRot());
        }

        // The two-way link is stored so this mark can tell when its return portal has closed, and
        // so the return portal can protect an entity it sends back here from this mark.
        targetLevel.addFreshEntity(returnPortal);
        this.returnPortalEntity = returnPortal;
        returnPortal.sourceMark = this;
    }

    private static final int PORTAL_FALL_DISTANCE = 3;

    /**
     * Places a portal two blocks above the landing block (floor(y) - 1 + 3), clamped to minBuild +
     * 1 ... maxBuild - 2, at the block's bottom centre. For example, landing at (10.7, 64.0, -3.2)
     * gives (10.5, 66, -2.5).
     */
    public static Vec3 findPortalSpawnPosition(Level level, double landingX, double landingY, double landingZ) {
        int minY = level.getMinBuildHeight() + 1;
        int maxY = level.getMaxBuildHeight() - 2;
        int portalY = Math.max(minY, Math.min((int) Math.floor(landingY) - 1 + PORTAL_FALL_DISTANCE, maxY));
        return Vec3.atBottomCenterOf(new BlockPos(
                (int) Math.floor(landingX), portalY, (int) Math.floor(landingZ)));
    }

    /**
     * Inverse of getDimensionKey for the three vanilla dimensions; any other dimension maps to 0,
     * and getDimensionKey turns 0 back into the overworld.
     */
    private int getCurrentDimensionId() {
        ResourceKey<Level> dim = level().dimension();
        if (dim == Level.NETHER) return 1;
        if (dim == Level.END) return 2;
        return 0;
    }

    private ResourceKey<Level> getDimensionKey(int dimensionId) {
        return switch (dimensionId) {
            case 1 -> Level.NETHER;
            case 2 -> Level.END;
            default -> Level.OVERWORLD;
        };
    }

    /**
     * Returns null when there is no server or no level for the key; callers check for null before
     * using the result.
     */
    private ServerLevel getServerLevel(ResourceKey<Level> dimensionKey) {
        MinecraftServer server = level().getServer();
        return server != null ? server.getLevel(dimensionKey) : null;
    }

    /**
     * Returns the first y above the highest solid block in the column, used for random-mode
     * destinations.
     */
    private static int findRandomSafeY(ServerLevel level, int x, int z) {
        int maxY = level.getMaxBuildHeight() - 2;
        int minY = level.getMinBuildHeight();
        BlockPos.MutableBlockPos checkPos = new BlockPos.MutableBlockPos(x, maxY, z);

        // The scan runs from the top down. The first non-air block, below the nether's bedrock
        // roof (under its logical height of 128), is treated as the ground, and the spot one
        // block above it is returned. The minY layer itself is never checked. A column that is
        // all air returns maxY.
        boolean aboveCeiling = level.dimension() == Level.NETHER;
        for (int y = maxY; y > minY; y--) {
            checkPos.setY(y);
            boolean air = level.getBlockState(checkPos).isAir();
            // In the nether, every block is skipped until an air block below minY + 128 is
            // reached, and that air block itself is skipped too. From the next y down, the first
            // solid block returns y + 1.
            if (aboveCeiling) {
                if (air && y < minY + 128) aboveCeiling = false;
                continue;
            }
            if (!air) {
                return y + 1;
            }
        }
        return maxY;
    }

    /**
     * Finds feet and head air blocks near the target and returns the bottom centre of the feet
     * block.
     */
    private Vec3 findSafePosition(ServerLevel level, BlockPos targetPos) {
        BlockPos.MutableBlockPos mutablePos = targetPos.mutable();
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight();

        // Clamps y into minY + 1 ... maxY - 2 so the head check stays inside the world. For
        // example, a target y of 400 with max build height 320 starts at 318.
        int safeY = Math.max(minY + 1, Math.min(targetPos.getY(), maxY - 2));
        mutablePos.setY(safeY);

        // Searches upward first, starting at the clamped y itself, so the nearest gap at or above
        // the target wins over one below it.
        for (int y = mutablePos.getY(); y < maxY - 1; y++) {
            mutablePos.setY(y);
            BlockState blockState = level.getBlockState(mutablePos);
            BlockState headState = level.getBlockState(mutablePos.above());
            if (blockState.isAir() && headState.isAir()) {
                return Vec3.atBottomCenterOf(mutablePos);
            }
        }

        mutablePos.setY(safeY);
        // Runs only when nothing above was open; it searches down to minY + 2.
        for (int y = mutablePos.getY(); y > minY + 1; y--) {
            mutablePos.setY(y);
            BlockState blockState = level.getBlockState(mutablePos);
            BlockState headState = level.getBlockState(mutablePos.above());
            if (blockState.isAir() && headState.isAir()) {
                return Vec3.atBottomCenterOf(mutablePos);
            }
        }

        // With no gap in either direction, the entity is placed at maxY - 2, where it may end up
        // inside blocks.
        mutablePos.setY(maxY - 2);
        return Vec3.atBottomCenterOf(mutablePos);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("TargetX", targetX);
        tag.putInt("TargetY", targetY);
        tag.putInt("TargetZ", targetZ);
        tag.putInt("Lifetime", lifetime);
        tag.putInt("Dimension", dimension);
        tag.putBoolean("RandomMode", randomMode);
        tag.putBoolean("IsReturn", isReturn);
        tag.putInt("Cooldown", cooldown);
        tag.putInt("ReturnTargetX", returnTargetX);
        tag.putInt("ReturnTargetY", returnTargetY);
        tag.putInt("ReturnTargetZ", returnTargetZ);
        tag.putInt("ReturnDimension", returnDimension);
        tag.putBoolean("EvilMorty", evilMorty);
        tag.putFloat("FacingYaw", facingYaw);
        tag.putBoolean("Fallen", fallen);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        setTargetCoords(tag.getInt("TargetX"), tag.getInt("TargetY"), tag.getInt("TargetZ"));
        lifetime = tag.getInt("Lifetime");
        this.entityData.set(LIFETIME, lifetime);
        setDimension(tag.getInt("Dimension"));
        setRandomMode(tag.getBoolean("RandomMode"));
        isReturn = tag.getBoolean("IsReturn");
        this.entityData.set(IS_RETURN, isReturn);
        cooldown = tag.getInt("Cooldown");
        this.entityData.set(COOLDOWN, cooldown);
        returnTargetX = tag.getInt("ReturnTargetX");
        this.entityData.set(RETURN_TARGET_X, returnTargetX);
        returnTargetY = tag.getInt("ReturnTargetY");
        this.entityData.set(RETURN_TARGET_Y, returnTargetY);
        returnTargetZ = tag.getInt("ReturnTargetZ");
        this.entityData.set(RETURN_TARGET_Z, returnTargetZ);
        returnDimension = tag.getInt("ReturnDimension");
        this.entityData.set(RETURN_DIMENSION, returnDimension);
        evilMorty = tag.getBoolean("EvilMorty");
        this.entityData.set(EVIL_MORTY, evilMorty);
        facingYaw = tag.getFloat("FacingYaw");
        this.entityData.set(FACING_YAW, facingYaw);
        fallen = tag.getBoolean("Fallen");
        this.entityData.set(FALLEN, fallen);
    }
}
