/*
 * Runs a stationary machine that, on the server, gives one energy point to nearby players at a
 * fixed tick period, sleeps by day and upgrades itself over time. Each server tick first refreshes
 * the synced day-sleep flag, then advances the upgrade counter, then counts toward the next energy
 * payout. The synced flags it writes are read back by the public getters, so client copies see the
 * server's state. triggerEmpowered forces the upgrade, shortens the payout period and keeps the
 * sensor awake by day. The awake, upgraded and empowered flags and the upgrade counter persist
 * through NBT.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.player.EnergyData;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class MoonlightSensorEntity extends MachineryEntity {
    /**
     * Flags and the animation countdown are kept in entity data so client copies see the server's
     * values; upgradeTicks and energyTicks below are server-only fields.
     */
    private static final EntityDataAccessor<Boolean> DATA_UPGRADED =
            SynchedEntityData.defineId(MoonlightSensorEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_AWAKENED =
            SynchedEntityData.defineId(MoonlightSensorEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_DAY_SLEEPING =
            SynchedEntityData.defineId(MoonlightSensorEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_EMPOWERED =
            SynchedEntityData.defineId(MoonlightSensorEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_UPGRADE_ANIMATION_TICKS =
            SynchedEntityData.defineId(MoonlightSensorEntity.class, EntityDataSerializers.INT);
    /**
     * Tick counts: 2400 awake ticks to upgrade and a 20-tick upgrade animation. Energy is paid
     * every 32, 20 or 10 ticks for normal, upgraded and empowered sensors. The radius is measured
     * in chunks.
     */
    private static final int UPGRADE_TICKS = 2400;
    private static final int UPGRADE_ANIMATION_TICKS = 20;
    private static final int NORMAL_ENERGY_PERIOD = 32;
    private static final int UPGRADED_ENERGY_PERIOD = 20;
    private static final int EMPOWERED_ENERGY_PERIOD = 10;
    private static final int ENERGY_CHUNK_RADIUS = 2;

    /**
     * Counts awake ticks toward UPGRADE_TICKS and stops growing once the upgraded flag is set.
     */
    private int upgradeTicks;
    /**
     * Ticks since the last payout; it is not saved, so it restarts at zero after a load.
     */
    private int energyTicks;

    public MoonlightSensorEntity(EntityType<? extends MoonlightSensorEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_UPGRADED, false);
        builder.define(DATA_AWAKENED, false);
        builder.define(DATA_DAY_SLEEPING, false);
        builder.define(DATA_EMPOWERED, false);
        builder.define(DATA_UPGRADE_ANIMATION_TICKS, 0);
    }

    @Override
    protected BlockState getDeathParticleState() {
        return Blocks.DAYLIGHT_DETECTOR.defaultBlockState();
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            return;
        }
        // Runs before the sleep and short-circuit checks, so particles still show on ticks that
        // produce no energy.
        if (isEmpowered()) {
            spawnEmpoweredStarParticles();
        }

        // Writes the synced flag only when it changes, keeping it equal to isDaySleeping for
        // shouldRenderSleepingIndicator; this also replaces the false that wake() writes once day
        // sleeping applies again.
        boolean sleeping = isDaySleeping();
        if (entityData.get(DATA_DAY_SLEEPING) != sleeping) {
            entityData.set(DATA_DAY_SLEEPING, sleeping);
        }

        // Upgrade progress counts only awake ticks, but it still counts while short-circuited,
        // since that check comes later. The threshold branch runs once, because isUpgraded is true
        // from the next tick on.
        if (!isUpgraded()) {
            if (!sleeping) {
                upgradeTicks++;
            }
            if (upgradeTicks >= UPGRADE_TICKS) {
                entityData.set(DATA_UPGRADED, true);
                entityData.set(DATA_UPGRADE_ANIMATION_TICKS, UPGRADE_ANIMATION_TICKS);
                level().playSound(null, blockPosition(), GeneratedMod.MOONLIGHT_SENSOR_UPGRADE.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
            }
        } else if (getUpgradeAnimationTicks() > 0) {
            entityData.set(DATA_UPGRADE_ANIMATION_TICKS, getUpgradeAnimationTicks() - 1);
        }

        if (sleeping) {
            return;
        }
        if (isShortCircuited()) {
            return;
        }

        // Example: an upgraded, non-empowered sensor uses 20, so energyTicks returns early at 1 to
        // 19 and pays on the 20th counted tick. Sleeping or short-circuited ticks return earlier
        // and leave the counter unchanged.
        int energyPeriod = isEmpowered() ? EMPOWERED_ENERGY_PERIOD : isUpgraded() ? UPGRADED_ENERGY_PERIOD : NORMAL_ENERGY_PERIOD;
        if (++energyTicks < energyPeriod) {
            return;
        }
        energyTicks = 0;

        // Also binds the ServerLevel needed for getPlayers; client levels have already returned
        // above.
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Every player within the chunk radius receives one energy point.
        ChunkPos sensorChunk = chunkPosition();
        // Uses chessboard distance in chunks, so a 5×5 square of chunks around the sensor
        // qualifies. A player two chunks east and one north gets energy; one three chunks away
        // does not.
        for (Player player : serverLevel.getPlayers(candidate -> isWithinEnergyRange(sensorChunk, candidate.chunkPosition()))) {
            EnergyData.add(player, 1);
        }
    }

    private static boolean isWithinEnergyRange(ChunkPos sensorChunk, ChunkPos playerChunk) {
        return sensorChunk.getChessboardDistance(playerChunk) <= ENERGY_CHUNK_RADIUS;
    }

    public boolean isUpgraded() {
        return entityData.get(DATA_UPGRADED);
    }

    public int getUpgradeAnimationTicks() {
        return entityData.get(DATA_UPGRADE_ANIMATION_TICKS);
    }

    /**
     * Maps the remaining countdown to 0..1, interpolated with partialTick. Example: 10 ticks left
     * at partialTick 0.5 gives remaining 9.5 and progress 1 - 9.5/20 = 0.525. At 0 ticks the value
     * clamps to 1, and an unupgraded sensor reports 0.
     */
    public float getUpgradeAnimationProgress(float partialTick) {
        if (!isUpgraded()) {
            return 0.0f;
        }
        float remaining = getUpgradeAnimationTicks() - partialTick;
        return Math.max(0.0f, Math.min(1.0f, 1.0f - remaining / UPGRADE_ANIMATION_TICKS));
    }

    // Sleeps during the day unless empowered; waking only keeps an unupgraded sensor awake.
    public boolean isDaySleeping() {
        return !isEmpowered() && level().isDay() && (isUpgraded() || !isPermanentlyAwake());
    }

    public boolean isEmpowered() {
        return entityData.get(DATA_EMPOWERED);
    }

    public boolean shouldRenderSleepingIndicator() {
        return entityData.get(DATA_DAY_SLEEPING);
    }

    public boolean isPermanentlyAwake() {
        return entityData.get(DATA_AWAKENED);
    }

    /**
     * Server only. Sets the permanent-awake flag and clears the sleeping flag at once, though tick
     * recomputes that flag from isDaySleeping on the next tick.
     */
    public void wake() {
        if (!level().isClientSide) {
            entityData.set(DATA_AWAKENED, true);
            entityData.set(DATA_DAY_SLEEPING, false);
        }
    }

    @Override
    public void triggerEmpowered() {
        if (level().isClientSide || isShortCircuited()) {
            return;
        }
        entityData.set(DATA_UPGRADED, true);
        entityData.set(DATA_UPGRADE_ANIMATION_TICKS, UPGRADE_ANIMATION_TICKS);
        entityData.set(DATA_EMPOWERED, true);
        upgradeTicks = UPGRADE_TICKS;
        startEvocationEffect();
        level().playSound(null, blockPosition(), GeneratedMod.MOONLIGHT_SENSOR_UPGRADE.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
    }

    private void spawnEmpoweredStarParticles() {
        // Sends one END_ROD particle every 8 ticks, 0.62 to 0.90 above the entity's position,
        // spread 0.34 horizontally and 0.18 vertically.
        if (tickCount % 8 != 0 || !(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        serverLevel.sendParticles(
                ParticleTypes.END_ROD,
                getX(),
                getY() + 0.62 + random.nextDouble() * 0.28,
                getZ(),
                1,
                0.34,
                0.18,
                0.34,
                0.012
        );
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Awake", isPermanentlyAwake());
        tag.putBoolean("Upgraded", isUpgraded());
        tag.putBoolean("Empowered", isEmpowered());
        tag.putInt("UpgradeTicks", upgradeTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Flags here are only ever set to true; otherwise they keep their false defaults. A
        // counter of 2400 or more also marks the sensor upgraded even if the flag is absent. The
        // animation countdown is not restored, so a loaded sensor does not replay the animation.
        upgradeTicks = tag.getInt("UpgradeTicks");
        if (tag.getBoolean("Upgraded") || upgradeTicks >= UPGRADE_TICKS) {
            entityData.set(DATA_UPGRADED, true);
        }
        if (tag.getBoolean("Empowered")) {
            entityData.set(DATA_EMPOWERED, true);
        }
        if (tag.getBoolean("Awake")) {
            entityData.set(DATA_AWAKENED, true);
        }
    }
}
