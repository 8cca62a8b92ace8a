/*
 * A stationary, non-colliding fog that, on the server, hits living entities inside its box with
 * magic damage once per second and heals undead ones instead, while showing mist and playing
 * sounds until its deadline. While not ignited it searches nearby entities and blocks for fire
 * every five ticks. Once fire is found it sets a synced ignited flag, shows flames only, and cuts
 * its deadline to at most six more ticks. Clients keep a static map from entity id to a wider
 * burning box for each ignited fog, which isMistBurning queries. Age, deadline and the ignited
 * flag persist in save data.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.effect.SoulBurnLogic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class PoisonFogEntity extends Entity {

    /**
     * Half the horizontal size: the entity is 10 wide, the effect box reaches 5 blocks each way,
     * and the client burning zone reaches three times that.
     */
    public static final float RADIUS = 5.0F;
    /**
     * Default deadline: 200 ticks, 10 seconds at 20 ticks per second.
     */
    public static final int LIFETIME_TICKS = 200;

    private static final int BURN_OUT_TICKS = 6;
    /**
     * Applied once per PULSE_INTERVAL of 20 ticks, so the amount per pulse equals the per-second
     * rate.
     */
    private static final float DAMAGE_PER_SECOND = 1.6F;
    private static final float HEAL_PER_SECOND = 1.6F;

    /**
     * Synced to clients; a change reaches onSyncedDataUpdated, which refreshes the client zone
     * map.
     */
    private static final EntityDataAccessor<Boolean> DATA_IGNITED =
            SynchedEntityData.defineId(PoisonFogEntity.class, EntityDataSerializers.BOOLEAN);

    private static final int MIST_PARTICLES_LOW = 7;
    private static final int MIST_PARTICLES_HIGH = 5;
    private static final double MIST_LOW_HEIGHT = 0.15D;
    private static final double MIST_HIGH_HEIGHT = 0.5D;
    private static final int PULSE_INTERVAL = 20;
    private static final int IGNITE_CHECK_INTERVAL = 5;
    private static final int AMBIENT_SOUND_INTERVAL = 38;
    private static final float FOG_HEIGHT = 2.6F;
    private static final double VERTICAL_SLACK = 1.0D;

    private static final String AGE_TAG = "Age";
    private static final String DEADLINE_TAG = "Deadline";
    private static final String IGNITED_TAG = "Ignited";

    // Client-side burning zones of ignited fogs, keyed by entity id.
    private static final Map<Integer, AABB> IGNITED_ZONES = new HashMap<>();
    /**
     * Level the zone map belongs to; isMistBurning answers false for any other level.
     */
    private static Level zoneLevel;

    private int age;
    /**
     * Age at which the fog discards itself; ignite can only lower it, and it is restored from save
     * data.
     */
    private int deadline = LIFETIME_TICKS;

    public PoisonFogEntity(EntityType<? extends PoisonFogEntity> type, Level level) {
        super(type, level);
        // No physics and no gravity keep the fog at the position where it was placed.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_IGNITED, false);
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return EntityDimensions.fixed(RADIUS * 2.0F, FOG_HEIGHT);
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean isIgnited() {
        return this.entityData.get(DATA_IGNITED);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Only clients mirror ignition into the zone map; the server never fills it.
        if (key == DATA_IGNITED && this.level().isClientSide) {
            updateClientZones();
        }
    }

    @Override
    public void tick() {
        super.tick();

        // Clients run no gameplay; refreshing the entry every tick keeps the zone box on the fog's
        // current position.
        if (this.level().isClientSide) {
            updateClientZones();
            return;
        }

        // Age counts server ticks, so the first tick sees age 1.
        this.age++;

        // Fire checks run at ages 5, 10, 15 and so on, and stop once the fog is ignited.
        if (!isIgnited() && this.age % IGNITE_CHECK_INTERVAL == 0 && hasFireSourceNearby()) {
            ignite();
        }

        // An ignited fog skips mist, sounds and pulses, and only burns until its deadline.
        if (isIgnited()) {
            spawnFlameParticles();
            if (this.age >= this.deadline) {
                this.discard();
            }
            return;
        }

        spawnMistParticles();

        if (this.age == 1) {
            playCastSound();
        }
        // Ambient sound plays at age 1 and then at 38, 76 and so on.
        if (this.age == 1 || this.age % AMBIENT_SOUND_INTERVAL == 0) {
            playAmbientSound();
        }

        // Pulses run at ages 20, 40, … 200. The pulse comes before the deadline check, so an
        // unignited fog gets 10 pulses, the last one on its discard tick.
        if (this.age % PULSE_INTERVAL == 0) {
            applyPulse();
        }

        if (this.age >= this.deadline) {
            this.discard();
        }
    }

    private void ignite() {
        this.entityData.set(DATA_IGNITED, true);
        // Takes the minimum so ignition never extends life: ignited at age 50 gives deadline 56,
        // at age 197 it stays 200.
        this.deadline = Math.min(this.deadline, this.age + BURN_OUT_TICKS);
        // Together with the flame call that tick() makes right after ignite, the ignition tick
        // sends three 20-particle bursts.
        spawnFlameParticles();
        spawnFlameParticles();
    }

    private void updateClientZones() {
        // A fog ticking in a different level than the stored one clears every entry left from the
        // previous level.
        if (zoneLevel != this.level()) {
            IGNITED_ZONES.clear();
            zoneLevel = this.level();
        }
        if (isIgnited()) {
            IGNITED_ZONES.put(this.getId(), burningZone());
        } else {
            IGNITED_ZONES.remove(this.getId());
        }
    }

    private AABB burningZone() {
        // 15 blocks each way horizontally, and from 1 below to 2.5 above the fog's Y.
        double reach = RADIUS * 3.0D;
        return new AABB(this.getX() - reach, this.getY() - VERTICAL_SLACK,
                this.getZ() - reach, this.getX() + reach, this.getY() + 2.5D,
                this.getZ() + reach);
    }

    public static boolean isMistBurning(Level level, double x, double y, double z) {
        // Static query for client code: false when no fog is ignited or the level differs;
        // otherwise true if any burning box contains the point.
        if (IGNITED_ZONES.isEmpty() || level != zoneLevel) return false;
        for (AABB box : IGNITED_ZONES.values()) {
            if (box.contains(x, y, z)) return true;
        }
        return false;
    }

    @Override
    public void remove(RemovalReason reason) {
        super.remove(reason);
        // Drops this fog's zone on removal, so a discarded fog does not keep reporting
        // burning.
        IGNITED_ZONES.remove(this.getId());
    }

    @Override
    public void onClientRemoval() {
        super.onClientRemoval();
        // Client removal does not pass through remove(), so the zone is dropped here too.
        IGNITED_ZONES.remove(this.getId());
    }

    private void applyPulse() {
        AABB area = effectBox();
        // The area query already limits targets to entities whose boxes overlap the effect box.
        List<LivingEntity> targets = this.level().getEntitiesOfClass(LivingEntity.class, area);
        for (LivingEntity target : targets) {
            if (target.isSpectator()) {
                continue;
            }
            // Spectators are skipped; undead-tagged entities gain 1.6 health per pulse instead of
            // taking damage.
            if (target.getType().is(EntityTypeTags.UNDEAD)) {
                target.heal(HEAL_PER_SECOND);
            } else {
                target.hurt(this.level().damageSources().magic(), DAMAGE_PER_SECOND);
            }
        }
    }

    private AABB effectBox() {
        // 10 by 10 horizontally, from 1 block below to 2.6 above the fog's Y, matching the entity
        // height.
        return new AABB(this.getX() - RADIUS, this.getY() - VERTICAL_SLACK,
                this.getZ() - RADIUS, this.getX() + RADIUS, this.getY() + FOG_HEIGHT,
                this.getZ() + RADIUS);
    }

    private void playCastSound() {
        // A null player makes the sound reach every nearby listener.
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                GeneratedMod.MUMMY_FOG_CAST.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
    }

    private void playAmbientSound() {
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                GeneratedMod.MUMMY_FOG_AMBIENT.get(), SoundSource.HOSTILE, 0.8F, 1.0F);
    }

    private boolean hasFireSourceNearby() {
        // One block larger than the effect box on each horizontal side and on top.
        AABB area = new AABB(
                this.getX() - RADIUS - 1.0D, this.getY() - VERTICAL_SLACK, this.getZ() - RADIUS - 1.0D,
                this.getX() + RADIUS + 1.0D, this.getY() + FOG_HEIGHT + 1.0D, this.getZ() + RADIUS + 1.0D);

        for (Entity nearby : this.level().getEntities(this, area)) {
            if (nearby.isOnFire() && nearby != this) {
                return true;
            }
            // These types count as fire sources even when they are not burning.
            if (nearby instanceof Blaze
                    || nearby instanceof LargeFireball
                    || nearby instanceof SmallFireball
                    || nearby instanceof SoulforgeFireballEntity
                    || nearby instanceof SoulFurnaceFireballEntity) {
                return true;
            }
            if (nearby instanceof LivingEntity living && SoulBurnLogic.isSoulBurning(living)) {
                return true;
            }
            if (nearby instanceof AbstractArrow arrow && arrow.isOnFire()) {
                return true;
            }
        }

        // Look for fire-source blocks within a sphere around the middle of the fog column.
        double reach = RADIUS + 1.0D;

        // Scans the cube of positions covering the search range. Positions whose centre is more
        // than 6 blocks from the point 1.3 above the fog's Y are skipped, so the cube's corners
        // are not tested.
        BlockPos min = BlockPos.containing(this.getX() - reach, this.getY() - VERTICAL_SLACK, this.getZ() - reach);
        BlockPos max = BlockPos.containing(this.getX() + reach, this.getY() + FOG_HEIGHT + VERTICAL_SLACK, this.getZ() + reach);
        double reachSqr = reach * reach;
        double centerY = this.getY() + FOG_HEIGHT * 0.5D;

        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (pos.distToCenterSqr(this.getX(), centerY, this.getZ()) > reachSqr) {
                continue;
            }
            BlockState state = this.level().getBlockState(pos);
            if (isFireSource(state)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isFireSource(BlockState state) {
        // Matches the fire and campfire block tags, lava, magma blocks and the four torch blocks.
        return state.is(BlockTags.FIRE)
                || state.is(Blocks.LAVA)
                || state.is(Blocks.MAGMA_BLOCK)
                || state.is(BlockTags.CAMPFIRES)
                || state.is(Blocks.TORCH)
                || state.is(Blocks.WALL_TORCH)
                || state.is(Blocks.SOUL_TORCH)
                || state.is(Blocks.SOUL_WALL_TORCH);
    }

    private void spawnMistParticles() {
        if (this.level() instanceof ServerLevel server) {
            // Two layers of mist, each with zero speed: 7 particles at 0.15 height spread 3.75
            // horizontally, and 5 at 0.5 height spread 2.5.
            server.sendParticles(GeneratedMod.MUMMY_MIST.get(),
                    this.getX(), this.getY() + MIST_LOW_HEIGHT, this.getZ(),
                    MIST_PARTICLES_LOW, RADIUS * 0.75D, 0.0D, RADIUS * 0.75D, 0.0D);
            server.sendParticles(GeneratedMod.MUMMY_MIST.get(),
                    this.getX(), this.getY() + MIST_HIGH_HEIGHT, this.getZ(),
                    MIST_PARTICLES_HIGH, RADIUS * 0.5D, 0.0D, RADIUS * 0.5D, 0.0D);
        }
    }

    private void spawnFlameParticles() {
        if (this.level() instanceof ServerLevel server) {
            // 20 flames spread 3 blocks horizontally and 0.2 vertically, with a small speed of
            // 0.01.
            server.sendParticles(ParticleTypes.FLAME,
                    this.getX(), this.getY() + 0.35D, this.getZ(),
                    20, RADIUS * 0.6D, 0.2D, RADIUS * 0.6D, 0.01D);
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt(AGE_TAG, this.age);
        tag.putInt(DEADLINE_TAG, this.deadline);
        tag.putBoolean(IGNITED_TAG, isIgnited());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.age = tag.getInt(AGE_TAG);
        // A tag without Deadline falls back to 200. Setting the synced flag restores the ignited
        // look on clients.
        this.deadline = tag.contains(DEADLINE_TAG) ? tag.getInt(DEADLINE_TAG) : LIFETIME_TICKS;
        this.entityData.set(DATA_IGNITED, tag.getBoolean(IGNITED_TAG));
    }
}
