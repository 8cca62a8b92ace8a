/*
 * A server-driven orb seeks a target, pulls it in, holds it through a timed green phase and then
 * removes it and matching entities in every dimension; after beginCollapse it instead counts down
 * to an explosion effect and discards itself. A target comes from a core item's data
 * (setTargetFromCore), from captureContact, or from a touching check run while seeking. tick runs
 * a priority state machine on the server: green phase first, then collapse, then seeking. Synced
 * data carries the state to clients, where tick only spawns particles. The counters live on the
 * server and go to NBT.
 */
package cn.ixvemex.generated.generatedmod.entity;

import cn.ixvemex.generated.generatedmod.GeneratedMod;
import cn.ixvemex.generated.generatedmod.OmegaModule;
import cn.ixvemex.generated.generatedmod.item.OmegaCoreItem;
import cn.ixvemex.generated.generatedmod.world.BannedEntitiesData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustColorTransitionOptions;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class OmegaOrbEntity extends Entity {
    /**
     * Gates all server logic in tick, captureContact and beginCollapse. It stays false until
     * setTargetFromCore or a loaded save sets it.
     */
    private static final EntityDataAccessor<Boolean> ACTIVE = SynchedEntityData.defineId(OmegaOrbEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Tracks whether a green phase is running, so server beams and client particles turn green.
     */
    private static final EntityDataAccessor<Boolean> GREEN = SynchedEntityData.defineId(OmegaOrbEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> COLLAPSING = SynchedEntityData.defineId(OmegaOrbEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Mirrors the server-only collapseTicks so clients can size their shrinking collapse ring.
     */
    private static final EntityDataAccessor<Integer> COLLAPSE_REMAINING = SynchedEntityData.defineId(OmegaOrbEntity.class, EntityDataSerializers.INT);
    /**
     * Written every tick as age times 17 degrees, wrapped into the range 0 to 360.
     */
    private static final EntityDataAccessor<Float> ROLL = SynchedEntityData.defineId(OmegaOrbEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Built once: 26 unit vectors toward the faces, edges and corners of a cube, along which beams
     * are drawn.
     */
    private static final Vec3[] BEAM_DIRECTIONS = createBeamDirections();

    /**
     * Green phase length in ticks; burst particles run only for the first GREEN_BURST_TICKS of it.
     */
    private static final int GREEN_PHASE_TICKS = 60;
    private static final int GREEN_BURST_TICKS = 40;
    private static final int COLLAPSE_TICKS = 30;
    private static final double BEAM_LENGTH = 12.0D;

    /**
     * Stays ZERO unless setController or a loaded save sets it; this class only saves and loads
     * it.
     */
    private BlockPos controller = BlockPos.ZERO;
    /**
     * Entity type registry key in its "namespace:path" string form; an empty string turns off the
     * search by type.
     */
    private String targetType = "";
    /**
     * Null means no known target. Set from the core, a contact or a type search; cleared when a
     * green phase ends or a collapse begins.
     */
    private UUID targetUuid;
    private int greenTicks;
    private int greenBurstTicks;
    private int collapseTicks;
    /**
     * Per-instance tick counter that is not saved. It drives the rotation and the every-2 and
     * every-5 tick cadences.
     */
    private int age;

    public OmegaOrbEntity(final EntityType<? extends OmegaOrbEntity> type, final Level level) {
        super(type, level);
        this.noCulling = true;
        this.setNoGravity(true);
    }

    /**
     * Skipping (0,0,0) leaves 26 of the 27 offsets. Normalizing makes a corner such as (1,1,1)
     * length 1, so all beams match in length.
     */
    private static Vec3[] createBeamDirections() {
        final ArrayList<Vec3> directions = new ArrayList<>(26);
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    if (x != 0 || y != 0 || z != 0) {
                        directions.add(new Vec3(x, y, z).normalize());
                    }
                }
            }
        }
        return directions.toArray(Vec3[]::new);
    }

    public void setController(final BlockPos pos) {
        // Stores an immutable copy, so later changes to a mutable position passed in do not move
        // the controller.
        this.controller = pos.immutable();
    }

    public void setActive(final boolean active) {
        this.entityData.set(ACTIVE, active);
    }

    public boolean isActive() {
        return this.entityData.get(ACTIVE);
    }

    public void captureContact(final Entity target) {
        // Ignored on the client, while inactive, and while a green phase already runs, so a second
        // contact neither restarts the 60-tick timer nor swaps the target.
        if (this.level().isClientSide() || !this.isActive() || this.greenTicks > 0 || target == this) {
            return;
        }
        // Dead, removed and spectating entities, and other orbs, are never captured.
        if (target.isRemoved() || !target.isAlive() || target.isSpectator() || target instanceof OmegaOrbEntity) {
            return;
        }
        // The UUID must be stored first, because eliminateTarget looks the target up again by UUID
        // when the phase ends.
        this.targetUuid = target.getUUID();
        this.beginGreenPhase(target);
    }

    public void setTargetFromCore(final ItemStack stack) {
        final CustomData data = OmegaCoreItem.data(stack);
        final CompoundTag tag = data.copyTag();
        // Yields an empty string when the key is absent, which leaves the type search off.
        this.targetType = tag.getString("TargetType");
        if (tag.contains("TargetUuid")) {
            try {
                // A malformed UUID string is ignored and targetUuid keeps its prior value.
                this.targetUuid = UUID.fromString(tag.getString("TargetUuid"));
            } catch (final IllegalArgumentException ignored) {
            }
        }
        // Activates even when no target data was read; the orb then just beams until something
        // touches it.
        this.setActive(true);
    }

    public void beginCollapse() {
        // Ignored on the client, while inactive, or when a countdown already runs, so it cannot be
        // restarted.
        if (this.level().isClientSide() || !this.isActive() || this.collapseTicks > 0) {
            return;
        }
        // Cancels any green phase: zeroing greenTicks lets tick reach the collapse branch, and
        // clearing the UUID means nothing gets eliminated.
        this.greenTicks = 0;
        this.targetUuid = null;
        this.entityData.set(GREEN, false);
        this.collapseTicks = COLLAPSE_TICKS;
        // Both values are set at once so clients switch to collapse particles without waiting a
        // tick.
        this.entityData.set(COLLAPSE_REMAINING, this.collapseTicks);
        this.entityData.set(COLLAPSING, true);
    }

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
        builder.define(ACTIVE, false)
                .define(GREEN, false)
                .define(COLLAPSING, false)
                .define(COLLAPSE_REMAINING, 0)
                .define(ROLL, 0.0F);
    }

    @Override
    public void tick() {
        // Rotation advances 13 degrees per tick on both sides.
        super.tick();
        this.age++;
        this.setRot((this.age * 13.0F) % 360.0F, 0.0F);
        this.entityData.set(ROLL, (this.age * 17.0F) % 360.0F);

        // Clients only draw from synced data; everything below runs on the server.
        if (this.level().isClientSide()) {
            this.spawnClientParticles();
            return;
        }

        if (!this.isActive()) {
            return;
        }

        final ServerLevel serverLevel = (ServerLevel) this.level();
        // The green phase takes priority over collapse and seeking. Example: capture sets
        // greenTicks to 60; 60 server ticks later it reaches 0, the target is eliminated, and the
        // still-active orb resumes seeking.
        if (this.greenTicks > 0) {
            this.greenTicks--;
            if (this.greenBurstTicks > 0) {
                this.greenBurstTicks--;
            }
            // Reasserted every tick because after a load greenTicks comes from the save while
            // GREEN starts false.
            this.entityData.set(GREEN, true);
            if (this.age % 2 == 0) {
                this.spawnServerBeams(serverLevel);
                this.spawnGreenBurstParticles(serverLevel);
            }
            if (this.greenTicks == 0) {
                // Must run before targetUuid is cleared, since eliminateTarget reads it.
                this.eliminateTarget();
                this.entityData.set(GREEN, false);
                this.targetUuid = null;
            }
            return;
        }

        // Counts down from 30; COLLAPSING is reasserted in case it was lost, and at 0 the
        // explosion effect plays before discard.
        if (this.collapseTicks > 0) {
            this.collapseTicks--;
            this.entityData.set(COLLAPSE_REMAINING, this.collapseTicks);
            this.entityData.set(COLLAPSING, true);
            if (this.age % 2 == 0) {
                this.spawnServerCollapseParticles(serverLevel);
            }
            if (this.collapseTicks == 0) {
                this.spawnServerExplosion(serverLevel);
                this.discard();
            }
            return;
        }

        // Seeking, including each pull step, runs only every fifth tick.
        if (this.age % 5 == 0) {
            this.resolveAndCaptureTarget(serverLevel);
        }

        if (this.age % 2 == 0) {
            this.spawnServerBeams(serverLevel);
        }
    }

    private void resolveAndCaptureTarget(final ServerLevel serverLevel) {
        // A touching entity wins over the stored target.
        final Entity touchingTarget = this.findTouchingTarget(serverLevel);
        if (touchingTarget != null) {
            this.targetUuid = touchingTarget.getUUID();
            this.beginGreenPhase(touchingTarget);
            return;
        }

        // getEntity only searches this level, so a target elsewhere or unloaded falls through to
        // the type search.
        Entity target = this.targetUuid == null ? null : serverLevel.getEntity(this.targetUuid);
        if (target == null && !this.targetType.isEmpty()) {
            // Linear scan where the first match in iteration order wins; its UUID is cached so
            // later passes use the direct lookup.
            for (final Entity candidate : serverLevel.getAllEntities()) {
                final ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(candidate.getType());
                if (key != null && key.toString().equals(this.targetType) && candidate != this && !(candidate instanceof OmegaOrbEntity)) {
                    target = candidate;
                    this.targetUuid = candidate.getUUID();
                    break;
                }
            }
        }

        if (target == null || target.isRemoved() || target == this || target instanceof OmegaOrbEntity) {
            return;
        }

        final Vec3 toOrb = this.position().subtract(target.position());
        final double distance = toOrb.length();
        // A near-zero gap counts as contact, which also avoids dividing by that distance below.
        if (distance <= 0.001D) {
            this.beginGreenPhase(target);
            return;
        }

        // Pull the target toward the orb with a clamped step size
        final Vec3 pull = toOrb.scale(Math.min(0.35D, Math.max(0.08D, distance * 0.22D)) / distance);
        target.setDeltaMovement(pull);
        // Moves the position directly as well as setting velocity; hurtMarked flags the new
        // velocity to be sent to clients.
        target.setPos(target.getX() + pull.x, target.getY() + pull.y, target.getZ() + pull.z);
        target.hurtMarked = true;
    }

    private Entity findTouchingTarget(final ServerLevel serverLevel) {
        // The box is grown 0.45 blocks on each side; passing this orb as the excluded entity keeps
        // it out of the results.
        final AABB contactBox = this.getBoundingBox().inflate(0.45D);
        return serverLevel.getEntities(this, contactBox, candidate ->
                        candidate.isAlive()
                                && !candidate.isSpectator()
                                && !(candidate instanceof OmegaOrbEntity)
                                && candidate.getBoundingBox().intersects(contactBox)
                ).stream()
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
    }

    private void beginGreenPhase(final Entity target) {
        this.greenTicks = GREEN_PHASE_TICKS;
        this.greenBurstTicks = GREEN_BURST_TICKS;
        this.entityData.set(GREEN, true);
        // Stops the target and snaps it onto the orb's position for the whole phase's start.
        target.setDeltaMovement(Vec3.ZERO);
        target.setPos(this.getX(), this.getY(), this.getZ());
        target.playSound(SoundEvents.GENERIC_EXPLODE.value(), 8.0F, 0.55F);
        if (this.level() instanceof ServerLevel serverLevel) {
            // A null player means the erased sound reaches every nearby player.
            serverLevel.playSound(null, this.blockPosition(), OmegaModule.ENTITY_ERASED_SOUND.get(), SoundSource.BLOCKS, 2.0F, 1.0F);
        }
    }

    private void eliminateTarget() {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        final Entity target = this.targetUuid == null ? null : serverLevel.getEntity(this.targetUuid);
        // A target that is gone, unloaded or in another dimension is neither banned nor removed.
        if (target == null || target.isRemoved()) {
            return;
        }

        final BannedEntitiesData data = BannedEntitiesData.get(serverLevel);
        // Records the target in the level's BannedEntitiesData before any removal.
        data.ban(target);

        final UUID targetId = target.getUUID();
        final boolean playerTarget = target instanceof Player;
        final boolean itemTarget = target instanceof ItemEntity;

        // Players and items are matched by UUID, everything else by entity type across all dimensions
        for (final ServerLevel dimension : serverLevel.getServer().getAllLevels()) {
            // Copies the entities first, so the discard calls below do not alter the collection
            // being iterated.
            final ArrayList<Entity> snapshot = new ArrayList<>();
            dimension.getAllEntities().forEach(snapshot::add);
            for (final Entity other : snapshot) {
                if (other == this) {
                    continue;
                }
                final boolean sameTarget;
                if (playerTarget || itemTarget) {
                    sameTarget = other.getUUID().equals(targetId);
                } else {
                    // Matches every loaded entity of the same type, the target included; capturing
                    // one zombie removes all loaded zombies.
                    sameTarget = other.getType() == target.getType();
                }

                if (sameTarget) {
                    if (other instanceof ServerPlayer serverPlayer) {
                        // Players go through kill() and die normally, while other entities are
                        // discarded without dying.
                        serverPlayer.kill();
                    } else {
                        other.discard();
                    }
                }
            }
        }
    }

    private void spawnServerBeams(final ServerLevel level) {
        final Vector3f color = this.entityData.get(GREEN) ? new Vector3f(0.15F, 1.0F, 0.18F) : new Vector3f(1.0F, 1.0F, 1.0F);
        final DustParticleOptions dust = new DustParticleOptions(color, 1.25F);
        // Green doubles the particles sent per beam point.
        final int particlesPerPoint = this.entityData.get(GREEN) ? 2 : 1;
        for (final Vec3 direction : BEAM_DIRECTIONS) {
            // 24 points spaced 0.5 apart reach 12 blocks; across 26 directions that is 624
            // sendParticles calls per pass.
            for (int step = 1; step <= 24; step++) {
                final double distance = step * 0.5D;
                level.sendParticles(
                        dust,
                        this.getX() + direction.x * distance,
                        this.getY() + direction.y * distance,
                        this.getZ() + direction.z * distance,
                        particlesPerPoint,
                        0.018D,
                        0.018D,
                        0.018D,
                        0.0D
                );
            }
        }
    }

    private void spawnGreenBurstParticles(final ServerLevel level) {
        // Limited to the first 40 of the 60 green ticks; at every other tick that gives about 20
        // bursts.
        if (this.greenBurstTicks <= 0) {
            return;
        }
        final DustParticleOptions greenDust = new DustParticleOptions(new Vector3f(0.08F, 1.0F, 0.12F), 1.35F);
        final int count = 18;
        for (int i = 0; i < count; i++) {
            final double angle = level.getRandom().nextDouble() * Math.PI * 2.0D;
            // Random points on a ring 0.35–1.6 blocks wide, within 0.75 blocks above or below the
            // orb.
            final double radius = 0.35D + level.getRandom().nextDouble() * 1.25D;
            final double x = this.getX() + Math.cos(angle) * radius;
            final double y = this.getY() + (level.getRandom().nextDouble() - 0.5D) * 1.5D;
            final double z = this.getZ() + Math.sin(angle) * radius;
            level.sendParticles(greenDust, x, y, z, 1, (level.getRandom().nextDouble() - 0.5D) * 0.12D, (level.getRandom().nextDouble() - 0.5D) * 0.12D, (level.getRandom().nextDouble() - 0.5D) * 0.12D, 0.02D);
        }
    }

    private void spawnServerCollapseParticles(final ServerLevel level) {
        final Vector3f color = new Vector3f(0.25F, 0.85F, 1.0F);
        final DustParticleOptions dust = new DustParticleOptions(color, 1.35F);
        // The ring shrinks with the countdown: 29 remaining gives 0.35 + 1.305 = 1.655, and 0
        // gives 0.35.
        final double radius = 0.35D + this.collapseTicks * 0.045D;
        for (int i = 0; i < 26; i++) {
            // 26 evenly spaced points rotate 0.24 radians per tick; the height uses 1.7 times the
            // angle, so the ring wobbles.
            final double angle = this.age * 0.24D + (i * Math.PI * 2.0D / 26.0D);
            final double y = Math.sin(angle * 1.7D) * radius;
            final double x = this.getX() + Math.cos(angle) * radius;
            final double z = this.getZ() + Math.sin(angle) * radius;
            // Points at a spot 0.5 above the orb, scaled to length 0.08.
            final Vec3 inward = new Vec3(this.getX() - x, this.getY() + 0.5D - ( this.getY() + y ), this.getZ() - z).normalize().scale(0.08D);
            level.sendParticles(dust, x, this.getY() + 0.5D + y, z, 1, inward.x, inward.y, inward.z, 0.0D);
            // Every third point adds a second particle, which is 9 of the 26 points.
            if (i % 3 == 0) {
                level.sendParticles(ParticleTypes.TRIAL_SPAWNER_DETECTED_PLAYER, x, this.getY() + 0.5D + y, z, 1, inward.x, inward.y, inward.z, 0.0D);
            }
        }
    }

    private void spawnServerExplosion(final ServerLevel level) {
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, this.getX(), this.getY() + 0.5D, this.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(ParticleTypes.FLASH, this.getX(), this.getY() + 0.5D, this.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.playSound(null, this.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 2.5F, 0.7F);
    }

    private void spawnClientParticles() {
        // Clients draw every other tick by their own age count.
        if (this.age % 2 != 0) {
            return;
        }
        final Level level = this.level();
        if (this.entityData.get(COLLAPSING)) {
            // progress is remaining over 30, floored at 0.08. With 15 remaining it is 0.5, giving
            // radius 0.625 and inward speed 0.04 + 0.5 × 0.08 = 0.08.
            final double progress = Math.max(0.08D, this.entityData.get(COLLAPSE_REMAINING) / (double) COLLAPSE_TICKS);
            for (int i = 0; i < 20; i++) {
                final double angle = this.age * 0.24D + (i * Math.PI * 2.0D / 20.0D);
                final double radius = 0.25D + progress * 0.75D;
                final double x = this.getX() + Math.cos(angle) * radius;
                final double y = this.getY() + 0.5D + Math.sin(angle * 1.7D) * radius;
                final double z = this.getZ() + Math.sin(angle) * radius;
                final Vec3 inward = new Vec3(this.getX() - x, this.getY() + 0.5D - y, this.getZ() - z).normalize().scale(0.04D + (1.0D - progress) * 0.08D);
                level.addParticle(new DustColorTransitionOptions(new Vector3f(0.2F, 0.8F, 1.0F), new Vector3f(1.0F, 1.0F, 1.0F), 1.5F), x, y, z, inward.x, inward.y, inward.z);
            }
            // During the last couple of ticks an explosion puff is added at the center.
            if (this.entityData.get(COLLAPSE_REMAINING) <= 2) {
                level.addParticle(ParticleTypes.EXPLOSION, this.getX(), this.getY() + 0.5D, this.getZ(), 0.0D, 0.0D, 0.0D);
            }
            return;
        }

        // Outside a collapse: 10 dust points on a 0.45-block wobbling ring plus one END_ROD at the
        // center.
        final Vector3f color = this.entityData.get(GREEN) ? new Vector3f(0.1F, 1.0F, 0.12F) : new Vector3f(1.0F, 1.0F, 1.0F);
        for (int i = 0; i < 10; i++) {
            final double a = this.age * 0.12D + (i * Math.PI * 2.0D / 10.0D);
            level.addParticle(new DustColorTransitionOptions(color, color, 1.5F), this.getX() + Math.cos(a) * 0.45D, this.getY() + Math.sin(a * 1.7D) * 0.45D, this.getZ() + Math.sin(a) * 0.45D, 0.0D, 0.02D, 0.0D);
        }
        level.addParticle(ParticleTypes.END_ROD, this.getX(), this.getY(), this.getZ(), 0.0D, 0.0D, 0.0D);
    }

    @Override
    protected void addAdditionalSaveData(final CompoundTag tag) {
        tag.putInt("ControllerX", this.controller.getX());
        tag.putInt("ControllerY", this.controller.getY());
        tag.putInt("ControllerZ", this.controller.getZ());
        tag.putBoolean("Active", this.isActive());
        tag.putString("TargetType", this.targetType);
        // The key is omitted when there is no target, and reading then leaves targetUuid null.
        if (this.targetUuid != null) {
            tag.putString("TargetUuid", this.targetUuid.toString());
        }
        // greenBurstTicks and age are not saved, so a green phase resumed after loading shows no
        // burst particles.
        tag.putInt("GreenTicks", this.greenTicks);
        tag.putInt("CollapseTicks", this.collapseTicks);
    }

    @Override
    protected void readAdditionalSaveData(final CompoundTag tag) {
        this.controller = new BlockPos(tag.getInt("ControllerX"), tag.getInt("ControllerY"), tag.getInt("ControllerZ"));
        this.setActive(tag.getBoolean("Active"));
        this.targetType = tag.getString("TargetType");
        if (tag.contains("TargetUuid")) {
            try {
                this.targetUuid = UUID.fromString(tag.getString("TargetUuid"));
            } catch (final IllegalArgumentException ignored) {
            }
        }
        this.greenTicks = tag.getInt("GreenTicks");
        this.collapseTicks = tag.getInt("CollapseTicks");
        // COLLAPSING is restored here, while GREEN and COLLAPSE_REMAINING get set on the next
        // server tick.
        this.entityData.set(COLLAPSING, this.collapseTicks > 0);
    }
}
