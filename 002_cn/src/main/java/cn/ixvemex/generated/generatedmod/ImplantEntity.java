/*
 * An entity tied to one owning player that snaps to the owner every tick and acts according to its
 * mode. Owner UUID, mode and grabbed entity id are synced entity data, so the client-side GeckoLib
 * controller can choose an animation from the mode. On the server, each tick first checks that the
 * owner still qualifies. If the owner fails, it tells the owner and nearby clients the implant is
 * inactive and removes itself. Attack mode sweeps an area around the owner on a cooldown, and
 * control mode holds the grabbed entity in front of the owner's eyes. Mine, cut and default modes
 * differ only in their animation.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

public class ImplantEntity extends Entity implements GeoEntity {
    /**
     * Modes are the ints 0 to 4, and setMode wraps any value into that range using MODE_COUNT.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ATTACK = 1;
    public static final int MODE_MINE = 2;
    public static final int MODE_CONTROL = 3;
    public static final int MODE_CUT = 4;
    public static final int MODE_COUNT = 5;

    /**
     * Ticks between attack sweeps.
     */
    public static final int ATTACK_COOLDOWN = 18;

    /**
     * Blocks added to each side of the owner's bounding box to make the attack area.
     */
    private static final int ATTACK_HALF = 4;
    private static final int ATTACK_DAMAGE = 6;
    /**
     * For its first 3 ticks the entity plays the "occur" animation, whatever its mode.
     */
    private static final int SUMMON_ANIM_TICKS = 3;
    /**
     * These are synced to clients so the animation predicate and client code see the owner, mode
     * and grab.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
            SynchedEntityData.defineId(ImplantEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.defineId(ImplantEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_GRABBED =
            SynchedEntityData.defineId(ImplantEntity.class, EntityDataSerializers.INT);

    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    /**
     * Server-only counter that starts at 0, so the first attack-mode tick sweeps at once.
     */
    private int attackCooldown;

    public ImplantEntity(EntityType<? extends ImplantEntity> type, Level level) {
        super(type, level);
        // No physics, so the entity does not collide while it sits inside the owner.
        this.noPhysics = true;
    }

    /**
     * Returns null when the entity type cannot create an instance, and callers must handle that.
     * Otherwise it places the entity 0.2 above the owner's feet with no grab and adds it to the
     * level.
     */
    public static ImplantEntity create(ServerLevel level, Player owner, int mode) {
        ImplantEntity entity = GeneratedMod.IMPLANT.get().create(level);
        if (entity == null) {
            return null;
        }
        entity.setOwnerUuid(owner.getUUID());
        entity.moveTo(owner.getX(), owner.getY() + 0.2D, owner.getZ(), owner.getYRot(), 0.0F);
        entity.setMode(mode);
        entity.setGrabbedId(-1);
        level.addFreshEntity(entity);
        return entity;
    }

    public Player getOwner() {
        UUID owner = getOwnerUuid();
        // Null when no owner is set or the owner is not a player in this level.
        return owner == null ? null : level().getPlayerByUUID(owner);
    }

    public UUID getOwnerUuid() {
        return entityData.get(DATA_OWNER).orElse(null);
    }

    private void setOwnerUuid(UUID owner) {
        entityData.set(DATA_OWNER, owner == null ? Optional.empty() : Optional.of(owner));
    }

    public int getMode() {
        return entityData.get(DATA_MODE);
    }

    public void setMode(int mode) {
        // floorMod keeps cycling in range: setMode(5) stores 0 and setMode(-1) stores 4.
        entityData.set(DATA_MODE, Math.floorMod(mode, MODE_COUNT));
    }

    public int getGrabbedId() {
        return entityData.get(DATA_GRABBED);
    }

    /**
     * -1 means nothing is grabbed, and tickControl and the attack filter both rely on that.
     */
    public void setGrabbedId(int id) {
        entityData.set(DATA_GRABBED, id);
    }

    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 0, ImplantEntity::animationPredicate));
    }

    private static PlayState animationPredicate(AnimationState<ImplantEntity> state) {
        ImplantEntity implant = state.getAnimatable();
        if (implant.tickCount < SUMMON_ANIM_TICKS) {
            return state.setAndContinue(RawAnimation.begin().thenPlayAndHold("occur"));
        }

        return switch (implant.getMode()) {
            case MODE_CONTROL -> state.setAndContinue(RawAnimation.begin().thenPlayAndHold("catch"));
            case MODE_MINE -> state.setAndContinue(RawAnimation.begin().thenLoop("wakuang"));
            case MODE_CUT -> state.setAndContinue(RawAnimation.begin().thenLoop("cut"));
            case MODE_DEFAULT -> state.setAndContinue(RawAnimation.begin().thenPlayAndHold("occur"));
            // Since setMode wraps the value, only MODE_ATTACK reaches this branch.
            default -> state.setAndContinue(RawAnimation.begin().thenLoop("attack"));
        };
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_OWNER, Optional.empty());
        builder.define(DATA_MODE, MODE_DEFAULT);
        // -1 matches the "nothing grabbed" marker used by tickControl.
        builder.define(DATA_GRABBED, -1);
    }

    /**
     * The save hooks read and write nothing, so the owner, mode and grab are not kept in the
     * entity's saved data.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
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
    public EntityDimensions getDimensions(Pose pose) {
        // Together with isPickable and hurt returning false, this tiny box keeps the entity from
        // being targeted or damaged.
        return EntityDimensions.scalable(0.01F, 0.01F);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // All behaviour runs on the server; clients only follow the synced data and position.
        if (level().isClientSide) {
            return;
        }

        Player owner = getOwner();
        // 64.0 * 64.0 is 4096, compared with the squared distance, so the implant is dismissed
        // once the owner is more than 64 blocks away, for example after a teleport.
        if (owner == null
                || !owner.isAlive()
                || owner.isSpectator()
                || !ImplantData.canUseImplants(owner)
                || !ImplantData.hasImplant(owner, ImplantSlotType.SPINE, GeneratedMod.MULTIFUNCTIONAL_SPINE.get())
                || owner.distanceToSqr(this) > 64.0 * 64.0) {
            notifyDismiss();
            discard();
            return;
        }

        // The same 0.2 offset used in create, reapplied each tick so the entity follows the owner.
        setPos(owner.getX(), owner.getY() + 0.2D, owner.getZ());
        setYRot(owner.getYRot());
        setXRot(0.0F);
        setDeltaMovement(Vec3.ZERO);

        switch (getMode()) {
            case MODE_ATTACK -> tickAttack(owner);
            case MODE_CONTROL -> tickControl(owner);
            default -> {
            }
        }
    }

    private void tickAttack(Player owner) {
        // Sweeps every 18 ticks. After a sweep the counter is 18, the next 17 ticks take it from
        // 17 down to 1 and return, and the 18th tick reaches 0 and sweeps.
        attackCooldown--;
        if (attackCooldown > 0) {
            return;
        }
        attackCooldown = ATTACK_COOLDOWN;

        // Grows the box by 4 on every side, so a 0.6 by 1.8 player box becomes 8.6 wide and 9.8
        // tall.
        AABB area = owner.getBoundingBox().inflate(ATTACK_HALF);
        boolean hit = false;
        // Leaves out the owner, all implant entities and the currently grabbed entity, so a held
        // target is not struck by its own holder's sweep.
        for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, area,
                entity -> entity.isAlive() && entity != owner && entity.getType() != GeneratedMod.IMPLANT.get()
                        && entity.getId() != getGrabbedId())) {
            // Each target is hurt as a player attack by the owner, and hit becomes true if any of
            // them took the damage.
            hit |= target.hurt(owner.damageSources().playerAttack(owner), ATTACK_DAMAGE);
        }

        if (level() instanceof ServerLevel serverLevel) {
            if (hit) {
                // The particle shows only when something was hurt, but the sweep sound plays on
                // every sweep, even a miss.
                serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK, owner.getX(), owner.getEyeY() - 0.2D, owner.getZ(), 1, 0.25D, 0.1D, 0.25D, 0.0D);
            }
            serverLevel.playSound(null, owner.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.85F, 1.0F);
        }
    }

    private void tickControl(Player owner) {
        int grabbedId = getGrabbedId();
        if (grabbedId < 0) {
            return;
        }

        Entity grabbed = level().getEntity(grabbedId);
        // The grab is released when the entity is gone or dead, is the owner or an implant, or is
        // a player who is not a spectator.
        if (grabbed == null || !grabbed.isAlive() || grabbed == owner || grabbed instanceof ImplantEntity
                || (grabbed instanceof Player && !grabbed.isSpectator())) {
            setGrabbedId(-1);
            return;
        }

        // Hold the grabbed entity three blocks in front of the owner's eyes
        Vec3 look = owner.getLookAngle();
        Vec3 target = owner.getEyePosition().add(look.scale(3.0D));
        // Lowers the entity by half its height so that its middle, not its feet, sits at the point
        // 3 blocks ahead.
        grabbed.teleportTo(target.x, target.y - grabbed.getBbHeight() * 0.5D, target.z);
        // Clears velocity so the held entity does not drift between the per-tick teleports.
        grabbed.setDeltaMovement(Vec3.ZERO);
    }

    private void notifyDismiss() {
        // Only a server-side owner who is a ServerPlayer can be sent the packet.
        if (!(level() instanceof ServerLevel) || !(getOwner() instanceof ServerPlayer owner)) {
            return;
        }
        // Goes to the owner and every client tracking the owner, marking that owner's implant as
        // inactive in the default mode.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(owner,
                new ModNetworking.ImplantStatePayload(owner.getId(), false, MODE_DEFAULT));
    }
}
