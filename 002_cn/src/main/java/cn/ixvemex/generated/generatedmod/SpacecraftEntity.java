/*
 * Defines a rideable flying vehicle that a player pilots by sending key flags through
 * setPilotInput, which the server turns into velocity and movement each tick. The craft only moves
 * while EnergyNetworkState reports a charged battery. While piloted it also attacks or lures
 * monsters within 16 blocks, depending on the defense mode. Defense mode, speed level, the moving
 * flag and hatch state are synced entity data that clients read for sound and the GeckoLib hatch
 * animation. Clients never simulate movement and only interpolate toward positions from lerpTo.
 * The travel id and return anchor move between craft instances through copyTravelStateFrom and
 * persist in NBT.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.VehicleEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

public final class SpacecraftEntity extends VehicleEntity implements GeoEntity {
    public static final int MAX_PASSENGERS = 4;
    private static final double VANILLA_CREATIVE_MOVE_SPEED = 0.5D;
    private static final int MAX_SPEED_LEVEL = 2;
    private static final double SPEED_STEP_FACTOR = 1.0D;
    private static final float MODEL_SCALE = 2.0F;
    /**
     * Ticks an input stays valid after setPilotInput. Because tick compares before incrementing,
     * flags set at inputAge 0 drive the craft for nine ticks and are cleared on the tenth unless
     * refreshed.
     */
    private static final int INPUT_TIMEOUT = 8;
    /**
     * Upper bound on client interpolation steps; lerpTo clamps the requested count into 1..2.
     */
    private static final int NETWORK_LERP_STEPS = 2;
    /**
     * Squared distance of 16, so a network update more than 4 blocks away teleports instead of
     * interpolating.
     */
    private static final double NETWORK_SNAP_DISTANCE_SQR = 16.0D;
    private static final float NETWORK_SNAP_ROTATION = 90.0F;
    /**
     * Fraction of the gap to the target velocity closed each tick while a direction is held; the
     * deceleration factor applies when the target is zero.
     */
    private static final double MOTION_ACCELERATION = 0.55D;
    private static final double MOTION_DECELERATION = 0.7D;
    /**
     * Squared speed threshold, about 0.0032 blocks per tick, below which velocity is treated as
     * zero and the craft as not moving.
     */
    private static final double MOVEMENT_EPSILON_SQR = 1.0E-5D;
    /**
     * Degrees of yaw added or removed per tick while left or right is held.
     */
    private static final float TURN_SPEED = 4.0F;
    /**
     * Last game tick each player's interaction was handled, shared by every spacecraft because it
     * is static. A second call in the same tick, such as interactAt and interact both reaching
     * handleInteraction, is consumed without acting.
     */
    private static final Map<UUID, Long> LAST_INTERACTION_TICK = new HashMap<>();
    /**
     * Defense mode is kept in 0..2: mode 1 fires lasers and mode 2 spawns decoys in
     * runDefenseSystems, and mode 0 does neither.
     */
    private static final EntityDataAccessor<Integer> DEFENSE_MODE = SynchedEntityData.defineId(SpacecraftEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SPEED_LEVEL = SynchedEntityData.defineId(SpacecraftEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> MOVING = SynchedEntityData.defineId(SpacecraftEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> HATCH_OPEN = SynchedEntityData.defineId(SpacecraftEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Counts hatch toggles, so the animation can tell a hatch that was never opened (0) from one
     * closed after opening.
     */
    private static final EntityDataAccessor<Integer> HATCH_SEQUENCE = SynchedEntityData.defineId(SpacecraftEntity.class, EntityDataSerializers.INT);
    /**
     * Seat positions in sixteenths of a block in model space, indexed by passenger order so index
     * 0 is the pilot's seat. positionRider scales them by MODEL_SCALE and rotates them by yaw.
     */
    private static final Vec3[] MODEL_SEAT_OFFSETS = {
            new Vec3(-0.5D, 31.0D / 16.0D, 0.0D),
            new Vec3(13.0D / 16.0D, 31.0D / 16.0D, 0.0D),
            new Vec3(-0.375D, 31.0D / 16.0D, 14.0D / 16.0D),
            new Vec3(13.0D / 16.0D, 31.0D / 16.0D, 13.0D / 16.0D)
    };

    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    private boolean inputLeft;
    private boolean inputRight;
    private boolean inputForward;
    private boolean inputBackward;
    private boolean inputJump;
    private boolean inputDown;
    /**
     * Starts at the timeout so the first server tick without any setPilotInput call counts as
     * stale input.
     */
    private int inputAge = INPUT_TIMEOUT;
    private int defenseCooldown;
    private int lureCooldown;
    /**
     * UUIDs of the decoys from the latest lure wave; the next wave discards these entities before
     * spawning new ones.
     */
    private final List<UUID> decoyIds = new ArrayList<>();
    /**
     * Moving state from the previous tick, used to play the start sound only on the transition
     * from still to moving.
     */
    private boolean wasMoving;
    /**
     * Remaining client interpolation steps; at 0 the lerpTarget getters report the current
     * position and rotation.
     */
    private int lerpSteps;
    private double lerpX;
    private double lerpY;
    private double lerpZ;
    private float lerpYRot;
    private float lerpXRot;
    /**
     * Starts 40 below tick zero so the first unpowered control attempt passes the 40-tick gap
     * check.
     */
    private int lastNoPowerNoticeTick = -40;
    /**
     * Random per new entity, then replaced by the saved value on load or by the source's value in
     * copyTravelStateFrom.
     */
    private UUID travelId = UUID.randomUUID();
    /**
     * Guards the return coordinates below, which are only saved and loaded while this is true.
     */
    private boolean hasReturnAnchor;
    private double returnX;
    private double returnY;
    private double returnZ;
    private float returnYRot;

    public SpacecraftEntity(EntityType<? extends SpacecraftEntity> type, Level level) {
        super(type, level);
        // Gravity is also turned off again on every tick.
        setNoGravity(true);
        this.noPhysics = false;
    }

    /**
     * Replaces all six flags at once and resets the input age, so it must be called again within
     * the timeout to keep the craft under control.
     */
    public void setPilotInput(boolean left, boolean right, boolean forward, boolean backward, boolean jump, boolean down) {
        inputLeft = left;
        inputRight = right;
        inputForward = forward;
        inputBackward = backward;
        inputJump = jump;
        inputDown = down;
        inputAge = 0;
    }

    /**
     * The first passenger is the pilot, so boarding order decides who steers.
     */
    public boolean isPilot(Player player) {
        return getFirstPassenger() == player;
    }

    public int getDefenseMode() {
        return entityData.get(DEFENSE_MODE);
    }

    public int getSpeedLevel() {
        return entityData.get(SPEED_LEVEL);
    }

    public boolean isMovingForSound() {
        // Clients read the synced flag because they only interpolate and have no real velocity,
        // while the server derives it from the current velocity.
        return level().isClientSide ? entityData.get(MOVING) : getDeltaMovement().lengthSqr() > MOVEMENT_EPSILON_SQR;
    }

    public boolean isHatchOpen() {
        return entityData.get(HATCH_OPEN);
    }

    public int getHatchSequence() {
        return entityData.get(HATCH_SEQUENCE);
    }

    /**
     * Server-side only. The sequence is bumped on every toggle, so after the first toggle it stays
     * above zero and the animation plays hatch_close rather than hatch_closed.
     */
    public void toggleHatch() {
        if (!level().isClientSide) {
            entityData.set(HATCH_OPEN, !isHatchOpen());
            entityData.set(HATCH_SEQUENCE, getHatchSequence() + 1);
        }
    }

    /**
     * Copies synced state through the same server-only clamp for defense mode and direct sets for
     * the rest, along with travel id and return anchor. Position, passengers, pilot input and
     * cooldowns are not copied.
     */
    public void copyTravelStateFrom(SpacecraftEntity source) {
        setDefenseMode(source.getDefenseMode());
        entityData.set(SPEED_LEVEL, source.getSpeedLevel());
        entityData.set(HATCH_OPEN, source.isHatchOpen());
        entityData.set(HATCH_SEQUENCE, source.getHatchSequence());
        travelId = source.travelId;
        hasReturnAnchor = source.hasReturnAnchor;
        returnX = source.returnX;
        returnY = source.returnY;
        returnZ = source.returnZ;
        returnYRot = source.returnYRot;
    }

    public UUID getTravelId() {
        return travelId;
    }

    public boolean hasReturnAnchor() {
        return hasReturnAnchor;
    }

    public void setReturnAnchor(double x, double y, double z, float yRot) {
        hasReturnAnchor = true;
        returnX = x;
        returnY = y;
        returnZ = z;
        returnYRot = yRot;
    }

    public double getReturnX() {
        return returnX;
    }

    public double getReturnY() {
        return returnY;
    }

    public double getReturnZ() {
        return returnZ;
    }

    public float getReturnYRot() {
        return returnYRot;
    }

    /**
     * False whenever the level has no server to query.
     */
    public boolean hasBatteryPower() {
        return level().getServer() != null && EnergyNetworkState.isBatteryCharged(level().getServer());
    }

    /**
     * Speed in blocks per tick grows by one base step per level: level 0 gives 0.5, level 1 gives
     * 1.0 and level 2 gives 1.5.
     */
    public double getMoveSpeed() {
        return VANILLA_CREATIVE_MOVE_SPEED * (1.0D + (double) getSpeedLevel() * SPEED_STEP_FACTOR);
    }

    /**
     * Clamps to 0..2, so 5 becomes 2 and -1 becomes 0; calls on the client change nothing.
     */
    public void setDefenseMode(int mode) {
        if (!level().isClientSide) {
            entityData.set(DEFENSE_MODE, Math.max(0, Math.min(2, mode)));
        }
    }

    /**
     * Steps through 0, 1, 2 and back to 0.
     */
    public void cycleDefenseMode() {
        setDefenseMode((getDefenseMode() + 1) % 3);
    }

    /**
     * Adds delta and clamps to 0..MAX_SPEED_LEVEL, so +1 at level 2 stays at 2; calls on the
     * client change nothing.
     */
    public void changeSpeed(int delta) {
        if (!level().isClientSide) {
            entityData.set(SPEED_LEVEL, Math.max(0, Math.min(MAX_SPEED_LEVEL, getSpeedLevel() + delta)));
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition length of 0 switches between hatch animations at once.
        controllers.add(new AnimationController<>(this, "hatch_controller", 0, SpacecraftEntity::hatchAnimation));
    }

    /**
     * Chooses one held animation from synced state: "animation" while open, "hatch_close" once
     * closed after any toggle, and "hatch_closed" before any toggle.
     */
    private static PlayState hatchAnimation(AnimationState<SpacecraftEntity> state) {
        SpacecraftEntity entity = state.getAnimatable();
        if (entity.isHatchOpen()) {
            return state.setAndContinue(RawAnimation.begin().thenPlayAndHold("animation"));
        }
        if (entity.getHatchSequence() > 0) {
            return state.setAndContinue(RawAnimation.begin().thenPlayAndHold("hatch_close"));
        }
        return state.setAndContinue(RawAnimation.begin().thenPlayAndHold("hatch_closed"));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    protected boolean couldAcceptPassenger() {
        // At most four riders, one per seat offset.
        return getPassengers().size() < MAX_PASSENGERS;
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        return getPassengers().size() < MAX_PASSENGERS;
    }

    public boolean couldAcceptPassengerForInteraction() {
        return couldAcceptPassenger();
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean canBeCollidedWith() {
        return !isRemoved();
    }

    @Override
    public boolean canRiderInteract() {
        return true;
    }

    /**
     * Returning false keeps the server authoritative, so clients only follow the positions sent
     * through lerpTo.
     */
    @Override
    public boolean isControlledByLocalInstance() {
        return false;
    }

    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        if (!level().isClientSide) {
            setPos(x, y, z);
            setRot(yRot, xRot);
            return;
        }

        double diffSqr = distanceToSqr(x, y, z);
        float yawDiff = Math.abs(Mth.wrapDegrees(yRot - getYRot()));
        if (diffSqr > NETWORK_SNAP_DISTANCE_SQR || yawDiff > NETWORK_SNAP_ROTATION) {
            setPos(x, y, z);
            setRot(yRot, xRot);
            lerpSteps = 0;
            return;
        }

        lerpX = x;
        lerpY = y;
        lerpZ = z;
        lerpYRot = yRot;
        lerpXRot = xRot;
        lerpSteps = Math.max(1, Math.min(NETWORK_LERP_STEPS, steps));
    }

    /**
     * While interpolating, these report the destination rather than the current position.
     */
    @Override
    public double lerpTargetX() {
        return lerpSteps > 0 ? lerpX : getX();
    }

    @Override
    public double lerpTargetY() {
        return lerpSteps > 0 ? lerpY : getY();
    }

    @Override
    public double lerpTargetZ() {
        return lerpSteps > 0 ? lerpZ : getZ();
    }

    @Override
    public float lerpTargetYRot() {
        return lerpSteps > 0 ? lerpYRot : getYRot();
    }

    @Override
    public float lerpTargetXRot() {
        return lerpSteps > 0 ? lerpXRot : getXRot();
    }

    /**
     * Passes the remaining count before decrementing, so with 2 steps the first tick covers half
     * the gap and the second tick lands on the target.
     */
    private void tickClientLerp() {
        if (lerpSteps > 0) {
            this.lerpPositionAndRotationStep(lerpSteps--, lerpX, lerpY, lerpZ, lerpYRot, lerpXRot);
        }
    }

    /**
     * Does nothing when a passenger turns; the craft's yaw changes only through pilot input in
     * applyMovementInput.
     */
    @Override
    public void onPassengerTurned(Entity entity) {
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        return handleInteraction(player, hand);
    }

    @Override
    public InteractionResult interactAt(Player player, Vec3 position, InteractionHand hand) {
        return handleInteraction(player, hand);
    }

    /**
     * Off-hand clicks pass. The client reports success right away while the server does the work.
     * On the server, sneaking toggles the hatch and shows its new state on the action bar, and
     * otherwise the player is sent a prompt payload with this entity's id and whether the level is
     * a microcosm. Every handled server call returns CONSUME.
     */
    private InteractionResult handleInteraction(Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        if (level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        long gameTime = level().getGameTime();
        // Long.MIN_VALUE matches no real game time, so a player's first interaction always
        // proceeds.
        Long lastTick = LAST_INTERACTION_TICK.getOrDefault(player.getUUID(), Long.MIN_VALUE);
        if (lastTick == gameTime) {
            return InteractionResult.CONSUME;
        }
        LAST_INTERACTION_TICK.put(player.getUUID(), gameTime);

        if (player.isSecondaryUseActive()) {
            toggleHatch();
            player.displayClientMessage(Component.translatable(isHatchOpen()
                    ? "message.generated_mod.hatch_open"
                    : "message.generated_mod.hatch_closed"), true);
        } else if (player instanceof ServerPlayer serverPlayer) {
            ModNetworking.sendToPlayer(serverPlayer, new ModNetworking.SpacecraftPromptPayload(getId(), MicrocosmDimensions.isMicrocosm(level())));
        }
        return InteractionResult.CONSUME;
    }

    /**
     * Forced riding skips vanilla ride checks, so the seat limit and the not-already-riding test
     * here are the only guards; the rider is then snapped to its seat.
     */
    public void boardPlayer(Player player) {
        if (!player.isPassenger() && couldAcceptPassenger() && player.startRiding(this, true)) {
            alignPassenger(player);
        }
    }

    public void alignPassenger(Entity passenger) {
        if (hasPassenger(passenger)) {
            positionRider(passenger);
        }
    }

    /**
     * Seats follow passenger list order. For example, seat 0 at yaw 0 is (-0.5, 1.9375, 0) scaled
     * to (-1, 3.875, 0), then rotated 180 degrees to (1, 3.875, 0) from the craft's position.
     * Indexes outside the table leave the rider unmoved.
     */
    @Override
    protected void positionRider(Entity passenger, MoveFunction moveFunction) {
        int seatIndex = getPassengers().indexOf(passenger);
        if (seatIndex < 0 || seatIndex >= MAX_PASSENGERS) {
            return;
        }

        Vec3 offset = MODEL_SEAT_OFFSETS[seatIndex].scale(MODEL_SCALE).yRot((float) Math.toRadians(180.0D - getYRot()));
        moveFunction.accept(passenger, getX() + offset.x, getY() + offset.y, getZ() + offset.z);
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        // Riders land 5 blocks to the side along (cos yaw, sin yaw), with the pilot on the
        // opposite side from everyone else. At yaw 0 the pilot lands at x-5 and other riders at
        // x+5, 0.2 above the craft's base.
        double yaw = Math.toRadians(getYRot());
        double side = passenger == getFirstPassenger() ? -1.0D : 1.0D;
        return new Vec3(getX() + Math.cos(yaw) * 5.0D * side, getY() + 0.2D, getZ() + Math.sin(yaw) * 5.0D * side);
    }

    @Override
    public void tick() {
        super.tick();
        setNoGravity(true);

        // Clients only advance interpolation; all movement, defense and dismount logic below is
        // server-side.
        if (level().isClientSide) {
            tickClientLerp();
            return;
        }

        // Only a living player in the pilot seat drives. Otherwise input is cleared every tick, so
        // the craft stays at zero velocity.
        if (getFirstPassenger() instanceof Player pilot && pilot.isAlive()) {
            if (inputAge++ > INPUT_TIMEOUT) {
                clearInput();
            }

            // Without power, velocity is zeroed each tick instead of decelerating, so the craft
            // stops at once.
            if (hasBatteryPower()) {
                applyMovementInput();
            } else {
                boolean pilotAttemptedControl = inputLeft || inputRight || inputForward || inputBackward || inputJump || inputDown;
                setDeltaMovement(Vec3.ZERO);
                wasMoving = false;
                // The no-power notice is repeated at most once every 40 ticks, and only while the
                // pilot is pressing a key. lastNoPowerNoticeTick starts at -40, so the first
                // attempt always shows it.
                if (pilotAttemptedControl && tickCount - lastNoPowerNoticeTick >= 40) {
                    pilot.displayClientMessage(Component.translatable("message.generated_mod.spacecraft_unpowered"), true);
                    lastNoPowerNoticeTick = tickCount;
                }
            }

            // Runs in both branches so collisions apply; when unpowered the velocity is zero and
            // the craft stays put.
            move(MoverType.SELF, getDeltaMovement());

            boolean moving = isMovingForSound();
            if (entityData.get(MOVING) != moving) {
                entityData.set(MOVING, moving);
            }
            // A null player argument plays the sound to every nearby player, pilot included.
            if (moving && !wasMoving) {
                level().playSound(null, blockPosition(), GeneratedMod.SPACECRAFT_FLIGHT_START_SOUND.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
            }
            wasMoving = moving;
            // Flags the entity as having an impulse while it moves so its motion is sent to
            // clients.
            hasImpulse = moving;

            runDefenseSystems((ServerLevel) level());
        } else {
            clearInput();
        }

        // On the server, any sneaking living rider is dismounted every tick, whether or not there
        // is a pilot.
        for (Entity passenger : getPassengers()) {
            if (passenger instanceof LivingEntity living && living.isShiftKeyDown()) {
                living.stopRiding();
            }
        }
    }

    /**
     * Left and right cancel each other, as do forward and backward. Forward at yaw 0 is +Z and at
     * yaw 90 is -X, and pitch is always reset to 0.
     */
    private void applyMovementInput() {
        float targetYaw = 0.0F;
        targetYaw -= inputLeft ? TURN_SPEED : 0.0F;
        targetYaw += inputRight ? TURN_SPEED : 0.0F;
        if (targetYaw != 0.0F) {
            setYRot(Mth.wrapDegrees(getYRot() + targetYaw));
            setYHeadRot(getYRot());
            setYBodyRot(getYRot());
        }
        setXRot(0.0F);

        double yaw = Math.toRadians(getYRot());
        Vec3 forward = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        Vec3 horizontal = Vec3.ZERO;
        horizontal = horizontal.add(inputForward ? forward : Vec3.ZERO);
        horizontal = horizontal.subtract(inputBackward ? forward : Vec3.ZERO);
        if (horizontal.lengthSqr() > 1.0D) {
            horizontal = horizontal.normalize();
        }

        // Holding both or neither vertical key gives no vertical motion.
        double vertical = inputJump == inputDown ? 0.0D : inputJump ? getMoveSpeed() : -getMoveSpeed();
        Vec3 targetVelocity = horizontal.scale(getMoveSpeed()).add(0.0D, vertical, 0.0D);
        // Example at speed level 0 from rest with forward held: the target is 0.5, so speed goes
        // 0.275 and then about 0.399. After release the speed shrinks by 70% per tick, about
        // 0.120, 0.036, 0.011 and 0.0032, and snaps to zero on the fifth tick once its square
        // drops to 1e-5 or below.
        double blend = targetVelocity.lengthSqr() > MOVEMENT_EPSILON_SQR ? MOTION_ACCELERATION : MOTION_DECELERATION;
        Vec3 next = getDeltaMovement().lerp(targetVelocity, blend);
        setDeltaMovement(next.lengthSqr() <= MOVEMENT_EPSILON_SQR ? Vec3.ZERO : next);
    }

    /**
     * Cooldowns only count down on ticks with a live pilot. Monsters are searched in the bounding
     * box grown by 16 blocks. Mode 1 lasers every found monster, with 10 ticks between volleys.
     * Mode 2 replaces the previous decoys with new ones every 40 ticks. Nothing fires when no
     * monster is found.
     */
    private void runDefenseSystems(ServerLevel level) {
        if (defenseCooldown > 0) {
            defenseCooldown--;
        }
        if (lureCooldown > 0) {
            lureCooldown--;
        }

        List<LivingEntity> monsters = level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(16.0D), entity -> entity instanceof Monster && entity.isAlive());
        if (getDefenseMode() == 1 && defenseCooldown <= 0 && !monsters.isEmpty()) {
            for (LivingEntity monster : monsters) {
                fireColorLaser(level, monster);
            }
            defenseCooldown = 10;
        } else if (getDefenseMode() == 2 && lureCooldown <= 0 && !monsters.isEmpty()) {
            for (UUID decoyId : decoyIds) {
                Entity oldDecoy = level.getEntity(decoyId);
                if (oldDecoy != null) {
                    oldDecoy.discard();
                }
            }
            decoyIds.clear();
            for (LivingEntity monster : monsters) {
                spawnDecoy(level, monster);
            }
            lureCooldown = 40;
        }
    }

    /**
     * Six dust colors, each as 5 particles around a point 2 blocks above the craft. The spread on
     * each axis is the offset to the target's mid-height divided by 28, so a target 14 blocks away
     * on X gives 0.5. The target then takes 75 generic damage, and a power 1.25 explosion from
     * this craft goes off at its feet without breaking blocks.
     */
    private void fireColorLaser(ServerLevel level, LivingEntity target) {
        Vector3f[] colors = {
                new Vector3f(1.0F, 0.05F, 0.05F),
                new Vector3f(1.0F, 0.65F, 0.03F),
                new Vector3f(0.10F, 1.0F, 0.15F),
                new Vector3f(0.05F, 0.80F, 1.0F),
                new Vector3f(0.20F, 0.15F, 1.0F),
                new Vector3f(0.90F, 0.05F, 1.0F)
        };
        Vec3 start = position().add(0.0D, 2.0D, 0.0D);
        Vec3 end = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
        for (int i = 0; i < colors.length; i++) {
            // Uses the vanilla sendParticles overload where the three values after the count are
            // random spread, not velocity.
            level.sendParticles(new DustParticleOptions(colors[i], 1.5F), start.x, start.y, start.z, 5,
                    (end.x - start.x) / 28.0D, (end.y - start.y) / 28.0D, (end.z - start.z) / 28.0D, 0.02D);
        }
        target.hurt(level.damageSources().generic(), 75.0F);
        level.explode(this, target.getX(), target.getY(), target.getZ(), 1.25F, false, Level.ExplosionInteraction.NONE);
    }

    /**
     * Zombies and zombie villagers get a villager, skeletons and strays a wolf, and creepers a
     * cat; any other monster gets no decoy.
     */
    private void spawnDecoy(ServerLevel level, LivingEntity target) {
        Entity entity = null;
        if (target.getType() == EntityType.ZOMBIE || target.getType() == EntityType.ZOMBIE_VILLAGER) {
            entity = EntityType.VILLAGER.create(level);
        } else if (target.getType() == EntityType.SKELETON || target.getType() == EntityType.STRAY) {
            entity = EntityType.WOLF.create(level);
        } else if (target.getType() == EntityType.CREEPER) {
            entity = EntityType.CAT.create(level);
        } else {
            return;
        }

        if (entity == null) {
            return;
        }
        // The decoy appears 2 blocks from the craft toward the target and 0.5 up, then is launched
        // toward it; a target at the craft's exact position normalizes to a zero vector and gets a
        // decoy at the craft.
        Vec3 away = target.position().subtract(position()).normalize();
        entity.moveTo(position().add(away.scale(2.0D)).add(0.0D, 0.5D, 0.0D));
        entity.setDeltaMovement(away.scale(0.45D).add(0.0D, 0.25D, 0.0D));
        entity.addTag("generated_mod_spacecraft_decoy");
        // Persistence keeps decoy mobs from despawning before the next wave discards them.
        if (entity instanceof Mob mob) {
            mob.setPersistenceRequired();
        }
        // Only decoys actually added to the level are tracked for later removal; the poof
        // particles are sent either way.
        if (level.addFreshEntity(entity)) {
            decoyIds.add(entity.getUUID());
        }
        level.sendParticles(ParticleTypes.POOF, entity.getX(), entity.getY() + 0.5D, entity.getZ(), 8, 0.2D, 0.2D, 0.2D, 0.04D);
    }

    /**
     * Also zeroes velocity and the moving flags, so losing input stops the craft at once and a
     * later start plays the sound again.
     */
    private void clearInput() {
        inputLeft = inputRight = inputForward = inputBackward = inputJump = inputDown = false;
        setDeltaMovement(Vec3.ZERO);
        wasMoving = false;
        if (!level().isClientSide && entityData.get(MOVING)) {
            entityData.set(MOVING, false);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults are mode 0, speed level 0, not moving, hatch closed, and no toggles yet.
        builder.define(DEFENSE_MODE, 0);
        builder.define(SPEED_LEVEL, 0);
        builder.define(MOVING, false);
        builder.define(HATCH_OPEN, false);
        builder.define(HATCH_SEQUENCE, 0);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("DefenseMode", getDefenseMode());
        tag.putInt("SpeedLevel", getSpeedLevel());
        tag.putBoolean("HatchOpen", isHatchOpen());
        tag.putInt("HatchSequence", getHatchSequence());
        if (travelId != null) {
            tag.putUUID("TravelId", travelId);
        }
        tag.putBoolean("HasReturnAnchor", hasReturnAnchor);
        // Return coordinates are written only while an anchor exists.
        if (hasReturnAnchor) {
            tag.putDouble("ReturnX", returnX);
            tag.putDouble("ReturnY", returnY);
            tag.putDouble("ReturnZ", returnZ);
            tag.putFloat("ReturnYRot", returnYRot);
        }
    }

    /**
     * Values are clamped to the same ranges the setters enforce, and absent keys read as 0 or
     * false. Without a saved TravelId the randomly generated one is kept.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        entityData.set(DEFENSE_MODE, Math.max(0, Math.min(2, tag.getInt("DefenseMode"))));
        entityData.set(SPEED_LEVEL, Math.max(0, Math.min(MAX_SPEED_LEVEL, tag.getInt("SpeedLevel"))));
        entityData.set(HATCH_OPEN, tag.getBoolean("HatchOpen"));
        entityData.set(HATCH_SEQUENCE, Math.max(0, tag.getInt("HatchSequence")));
        if (tag.hasUUID("TravelId")) {
            travelId = tag.getUUID("TravelId");
        }
        hasReturnAnchor = tag.getBoolean("HasReturnAnchor");
        if (hasReturnAnchor) {
            returnX = tag.getDouble("ReturnX");
            returnY = tag.getDouble("ReturnY");
            returnZ = tag.getDouble("ReturnZ");
            returnYRot = tag.getFloat("ReturnYRot");
        }
    }

    @Override
    protected Item getDropItem() {
        return GeneratedMod.SPACESHIP.get();
    }

    /**
     * A fixed 12-block-wide by 6-block-tall box for every pose.
     */
    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return EntityDimensions.scalable(12.0F, 6.0F);
    }
}
