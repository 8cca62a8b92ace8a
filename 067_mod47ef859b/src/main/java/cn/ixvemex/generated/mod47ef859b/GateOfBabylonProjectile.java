/*
 * Runs a projectile entity on the server that moves by a fixed step each tick along its launch
 * direction, with no gravity or physics. Each server tick it draws a dust trail, finds the first
 * block along the step, and sweeps for entities up to that block, falling back to ender dragon
 * parts. An entity hit deals damage and removes the shell. A block hit either removes bedrock and
 * keeps flying, or embeds the shell, which then counts stuck ticks until it dissolves. Kind,
 * scale, stuck state, stuck age and a random seed live in synced entity data for clients to read,
 * while the owner UUID stays on the server and is saved to NBT.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

import org.joml.Vector3f;

/** A gate shell: flies straight on the server, strikes entities or sticks in blocks. */
public final class GateOfBabylonProjectile extends Entity {
    /**
     * Values synced to clients; DATA_STATE is 0 while flying and 1 once stuck, which is the only
     * value isStuck tests.
     */
    private static final EntityDataAccessor<Integer> DATA_WEAPON = SynchedEntityData.defineId(
            GateOfBabylonProjectile.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_SCALE = SynchedEntityData.defineId(
            GateOfBabylonProjectile.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Byte> DATA_STATE = SynchedEntityData.defineId(
            GateOfBabylonProjectile.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Integer> DATA_STUCK_AGE = SynchedEntityData.defineId(
            GateOfBabylonProjectile.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SEED = SynchedEntityData.defineId(
            GateOfBabylonProjectile.class, EntityDataSerializers.INT);

    private static final DustParticleOptions GOLD_DUST = new DustParticleOptions(
            new Vector3f(1.00F, 0.72F, 0.16F), 1.5F);
    private static final DustParticleOptions PALE_DUST = new DustParticleOptions(
            new Vector3f(1.00F, 0.94F, 0.66F), 1.1F);
    /**
     * A tick's path gets one gold particle per 1.35 blocks, capped at three: a 3.5-block step
     * gives 3.5 / 1.35 = 2.59, rounded up to 3.
     */
    private static final double TRAIL_SPACING = 1.35D;
    private static final int TRAIL_MAX_STEPS = 3;

    /**
     * Null means no owner: canHit then accepts the owner's check for every candidate, and strike
     * attributes damage to the shell itself.
     */
    private UUID ownerId;
    /**
     * Counts flight ticks only; it is not written to NBT, so a reloaded shell starts counting from
     * 0 again.
     */
    private int life;
    /**
     * Keeps dissolve from playing its burst and sound twice.
     */
    private boolean dissolved;

    public GateOfBabylonProjectile(EntityType<? extends GateOfBabylonProjectile> type, Level level) {
        super(type, level);
        // With noPhysics set, tick moves the shell itself through setPos instead of relying on the
        // entity's own movement.
        this.noPhysics = true;
        this.noCulling = true;
        this.setNoGravity(true);
    }

    /** Server-side creation and initialisation. */
    public static void fire(ServerLevel level, Entity owner, int kind, float scale,
            Vec3 origin, Vec3 direction) {
        // If create returns null, nothing is spawned and the call is silently dropped.
        GateOfBabylonProjectile projectile = GeneratedMod.GATE_PROJECTILE.get().create(level);
        if (projectile == null) {
            return;
        }
        projectile.ownerId = owner == null ? null : owner.getUUID();
        projectile.entityData.set(DATA_WEAPON, kind);
        projectile.entityData.set(DATA_SCALE, scale);
        projectile.entityData.set(DATA_SEED, level.random.nextInt());

        projectile.setPos(origin.x, origin.y, origin.z);
        // Setting the old position and rotation to the launch values keeps the first rendered
        // frame from interpolating in from elsewhere.
        projectile.xOld = origin.x;
        projectile.yOld = origin.y;
        projectile.zOld = origin.z;
        projectile.setYRot(GateOfBabylonData.yawOf(direction));
        projectile.setXRot(GateOfBabylonData.pitchOf(direction));
        projectile.yRotO = projectile.getYRot();
        projectile.xRotO = projectile.getXRot();
        // With a unit-length direction the shell covers 3.5 blocks per tick, so the 120-tick
        // lifetime limits flight to about 420 blocks.
        projectile.setDeltaMovement(direction.scale(3.5D));
        level.addFreshEntity(projectile);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_WEAPON, 0);
        builder.define(DATA_SCALE, 1.0F);
        builder.define(DATA_STATE, (byte) 0);
        builder.define(DATA_STUCK_AGE, 0);
        builder.define(DATA_SEED, 0);
    }

    public int weaponKind() {
        return this.entityData.get(DATA_WEAPON);
    }

    public float renderScale() {
        return this.entityData.get(DATA_SCALE);
    }

    public boolean isStuck() {
        return this.entityData.get(DATA_STATE) == 1;
    }

    public int stuckAge() {
        return this.entityData.get(DATA_STUCK_AGE);
    }

    public int visualSeed() {
        return this.entityData.get(DATA_SEED);
    }

    @Override
    public void tick() {
        // Clients only run the base tick; every collision and state change below happens on the
        // server and reaches clients through synced data.
        super.tick();
        if (this.level().isClientSide) {
            return;
        }
        if (this.isStuck()) {
            int age = this.stuckAge() + 1;
            this.entityData.set(DATA_STUCK_AGE, age);
            // Once stuck, the shell is dissolved after 90 ticks of synced age.
            if (age >= 90) {
                this.dissolve();
            }
            return;
        }
        this.life++;
        Vec3 motion = this.getDeltaMovement();
        // Discards the shell after 120 flight ticks, or at once if its squared speed falls below
        // 1e-7.
        if (this.life > 120 || motion.lengthSqr() < 1.0E-7D) {
            this.discard();
            return;
        }

        Vec3 from = this.position();
        Vec3 to = from.add(motion);
        // The trail is drawn before collisions are checked, so it covers the whole step even when
        // the shell stops part-way.
        this.spoorTrail(from, to);

        BlockHitResult blockHit = this.level().clip(new ClipContext(
                from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // Ends the entity sweep at the block hit point, so entities behind a wall are not struck.
        Vec3 reach = blockHit.getType() != HitResult.Type.MISS ? blockHit.getLocation() : to;

        // Sweep for entities along this tick's path up to any block hit; ender dragon parts are
        // checked separately.
        AABB sweep = this.getBoundingBox().expandTowards(reach.subtract(from)).inflate(0.42D);
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
                this.level(), this, from, reach, sweep, this::canHit);
        // Dragon parts are checked only when the normal sweep finds nothing.
        if (entityHit == null) {
            entityHit = this.dragonPartHit(from, reach);
        }
        // An entity hit wins over a block hit found in the same tick.
        if (entityHit != null) {
            this.strike(entityHit.getEntity());
            return;
        }
        if (blockHit.getType() != HitResult.Type.MISS) {
            BlockPos hitPos = blockHit.getBlockPos();
            if (ModConfig.DAMAGE_BLOCKS.get()
                    && NoblePhantasmDestruction.isTerrainDestructionAllowed(this.level())
                    && this.level().getBlockState(hitPos).is(Blocks.BEDROCK)) {
                // With block damage and terrain destruction allowed, a bedrock block that is hit
                // is removed and the shell keeps flying.
                this.level().setBlock(hitPos, Blocks.AIR.defaultBlockState(),
                        net.minecraft.world.level.block.Block.UPDATE_CLIENTS
                                | net.minecraft.world.level.block.Block.UPDATE_KNOWN_SHAPE);
                // The burst plays at the start of this step, because the shell has not been moved
                // yet.
                this.groundBurst();
                this.setPos(to.x, to.y, to.z);
                return;
            }
            // Pulls the resting point back 0.18 blocks against the flight direction, so the shell
            // sits just outside the surface it hit.
            Vec3 point = blockHit.getLocation().subtract(motion.normalize().scale(0.18D));
            this.setPos(point.x, point.y, point.z);
            this.setDeltaMovement(Vec3.ZERO);
            // Setting state to stuck sends the next tick into the stuck-age branch above.
            this.entityData.set(DATA_STATE, (byte) 1);
            this.entityData.set(DATA_STUCK_AGE, 0);
            this.groundBurst();
            return;
        }
        this.setPos(to.x, to.y, to.z);
    }

    /** Small dust trail along this tick's path so the flight is legible. */
    private void spoorTrail(Vec3 from, Vec3 to) {
        double distance = from.distanceTo(to);
        // Steps are clamped to between 1 and 3. Each point is placed at the middle of its segment,
        // so with 3 steps t is 1/6, 1/2 and 5/6.
        int steps = (int) Mth.clamp(
                Math.ceil(distance / TRAIL_SPACING), 1, TRAIL_MAX_STEPS);
        ServerLevel server = (ServerLevel) this.level();
        for (int i = 0; i < steps; i++) {
            double t = (i + 0.5D) / steps;
            Vec3 point = from.lerp(to, t);
            server.sendParticles(GOLD_DUST, point.x, point.y, point.z,
                    1, 0.035D, 0.035D, 0.035D, 0.0D);
            // The pale dust is added only at the first point, and only on even life ticks.
            if (i == 0 && (this.life & 1) == 0) {
                server.sendParticles(PALE_DUST, point.x, point.y, point.z,
                        1, 0.025D, 0.025D, 0.025D, 0.0D);
            }
        }
    }

    private boolean canHit(Entity entity) {
        if (entity == this || !entity.isAlive() || entity.isSpectator() || !entity.isPickable()) {
            return false;
        }
        // Shells never collide with other shells.
        if (entity instanceof GateOfBabylonProjectile) {
            return false;
        }
        // Hits on the owner are ruled out by UUID, so the owner does not need to be loaded for the
        // check to work.
        return this.ownerId == null || !this.ownerId.equals(entity.getUUID());
    }

    private void strike(Entity target) {
        // If the owner's UUID is set but no entity with it is loaded, getEntity gives null, and
        // damageSource then falls back to the shell as attacker.
        Entity owner = this.ownerId == null ? this : ((ServerLevel) this.level()).getEntity(this.ownerId);
        DamageSource source = damageSource(target, owner);
        if (target instanceof LivingEntity living) {
            // Living targets take a fixed 20 damage plus a push of 0.55 along the flight direction
            // horizontally and 0.16 upward.
            DamagePenetration.hurt(living, source, 20.0F);
            Vec3 push = this.getDeltaMovement().normalize().scale(0.55D);
            living.push(push.x, 0.16D, push.z);
        } else {
            // Non-living targets such as dragon parts take the piercing variant of the source.
            target.hurt(DamagePenetration.piercing(target, source), 20.0F);
        }
        this.airBurst();
        this.discard();
    }

    private DamageSource damageSource(Entity target, Entity owner) {
        Entity attacker = owner == null ? this : owner;
        // Endermen dodge projectile damage, so a player's shell counts as a direct player attack.
        if (target instanceof EnderMan && attacker instanceof Player player) {
            return this.level().damageSources().playerAttack(player);
        }
        // In every other case a trident source is used, with the shell as the direct entity and
        // the attacker as the cause.
        return this.level().damageSources().trident(this, attacker);
    }

    private EntityHitResult dragonPartHit(Vec3 from, Vec3 to) {
        // Dragons are searched in a box 8 blocks larger than the path sweep. Each live, pickable
        // part's box is grown by 0.42 and clipped against the path, and the hit point nearest to
        // the start, by squared distance, is returned.
        AABB sweep = new AABB(from, to).inflate(0.77D);
        List<EnderDragon> dragons = this.level().getEntitiesOfClass(EnderDragon.class,
                sweep.inflate(8.0D), dragon -> dragon.isAlive() && !dragon.isSpectator());
        EntityHitResult best = null;
        double bestDistance = Double.MAX_VALUE;
        for (EnderDragon dragon : dragons) {
            for (PartEntity<?> part : dragon.getParts()) {
                if (part == null || !part.isAlive() || !part.isPickable()) {
                    continue;
                }
                Optional<Vec3> hit = part.getBoundingBox().inflate(0.42D).clip(from, to);
                if (hit.isEmpty()) {
                    continue;
                }
                double distance = from.distanceToSqr(hit.get());
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new EntityHitResult(part, hit.get());
                }
            }
        }
        return best;
    }

    /** Burst when a shell hits an entity. */
    private void airBurst() {
        Vec3 at = this.position();
        ServerLevel server = (ServerLevel) this.level();
        // The entity-hit burst is larger than groundBurst and adds an explosion and end-rod
        // particles.
        server.sendParticles(ParticleTypes.EXPLOSION, at.x, at.y, at.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        server.sendParticles(GOLD_DUST, at.x, at.y, at.z, 7, 0.38D, 0.38D, 0.38D, 0.09D);
        server.sendParticles(ParticleTypes.FLAME, at.x, at.y, at.z, 4, 0.22D, 0.22D, 0.22D, 0.15D);
        server.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z, 2, 0.2D, 0.2D, 0.2D, 0.14D);
        GateOfBabylonSounds.impact(server, at);
    }

    private void groundBurst() {
        Vec3 at = this.position();
        ServerLevel server = (ServerLevel) this.level();
        server.sendParticles(GOLD_DUST, at.x, at.y, at.z, 5, 0.22D, 0.16D, 0.22D, 0.05D);
        server.sendParticles(ParticleTypes.FLAME, at.x, at.y, at.z, 3, 0.16D, 0.12D, 0.16D, 0.11D);
        GateOfBabylonSounds.impact(server, at);
    }

    /** Removes a stuck shell with a small fade-out burst. */
    private void dissolve() {
        if (this.dissolved) {
            return;
        }
        this.dissolved = true;
        Vec3 at = this.position();
        ServerLevel server = (ServerLevel) this.level();
        server.sendParticles(GOLD_DUST, at.x, at.y, at.z, 5, 0.22D, 0.22D, 0.22D, 0.05D);
        server.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z, 2, 0.12D, 0.12D, 0.12D, 0.05D);
        GateOfBabylonSounds.dissolve(server, at);
        this.discard();
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Rendered up to 256 blocks away, compared against the squared distance.
        return distance < 256.0D * 256.0D;
    }

    @Override
    public boolean isPickable() {
        // Not pickable, so sweeps that require isPickable, including the canHit check here, skip
        // shells.
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Only the owner UUID is read back; without the tag, ownerId keeps its current value.
        if (tag.hasUUID("Owner")) {
            this.ownerId = tag.getUUID("Owner");
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.ownerId != null) {
            tag.putUUID("Owner", this.ownerId);
        }
    }
}
