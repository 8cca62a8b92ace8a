/*
 * A player-owned flying combat drone whose behaviour runs entirely on the server tick. Each
 * powered tick drains one unit of battery and serves a remote-pilot session if one is open.
 * Otherwise it refreshes targets from the owner's recent fights and attacks an assigned player if
 * one is set; failing that it runs the current mode (protect, sweep, follow or patrol). Every
 * branch ends in engageTarget, which fires the laser, or hoverAt, which moves the drone, and both
 * move through moveToward's cached flying path. Owner, modes, battery, power state, target player
 * and patrol centre live in synced entity data and are saved to NBT. Laser beam start and stop are
 * broadcast as packets, and the stop packet is sent only once per beam.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;

public final class DroneEntity extends FlyingMob implements GeoEntity {
    /**
     * Values for DATA_MODE. Every setter, the name lookups and the load path wrap with floorMod,
     * so an out-of-range value such as -1 becomes 3 (patrol) instead of being rejected.
     */
    public static final int MODE_PROTECT = 0;
    public static final int MODE_SWEEP = 1;
    public static final int MODE_FOLLOW = 2;
    public static final int MODE_PATROL = 3;
    public static final int MODE_COUNT = 4;
    public static final int SWEEP_ALL = 0;
    public static final int SWEEP_HOSTILE = 1;
    public static final int SWEEP_MODE_COUNT = 2;
    public static final int PATROL_AUTOMATIC = 0;
    public static final int PATROL_MANUAL = 1;
    public static final int PATROL_MODE_COUNT = 2;
    /**
     * In limited operation the drone still picks and reports targets but keeps its laser off.
     * Breaking blocks in the way is allowed only in unrestricted operation.
     */
    public static final int OPERATION_LIMITED = 0;
    public static final int OPERATION_UNRESTRICTED = 1;
    public static final int OPERATION_COUNT = 2;
    /**
     * Each powered server tick removes one unit. A full battery therefore lasts 48000 ticks, which
     * is 40 minutes at 20 ticks per second.
     */
    public static final int BATTERY_CAPACITY_TICKS = 48000;
    // 巡逻区域的水平半径。
    public static final double PATROL_RADIUS = 12.0D;
    // 扫荡模式的水平索敌范围。
    public static final double SWEEP_RANGE = 32.0D;
    // 激光最大射程。
    public static final double LASER_RANGE = 64.0D;
    public static final double COLLISION_WIDTH = 0.9D;
    public static final double COLLISION_HEIGHT = 1.25D;
    /**
     * Compared as a squared distance (64) when a session starts. The running session check leaves
     * distance out, so the drone may fly beyond 8 blocks once piloting has begun.
     */
    public static final double CONTROL_RANGE = 8.0D;

    /**
     * The beam packet goes out on every tick the target is visible, but damage is applied at most
     * once per this many ticks.
     */
    private static final int ATTACK_COOLDOWN_TICKS = 12;
    // 主人受击后的目标可保护时间，单位为 tick。
    private static final int OWNER_TARGET_TIMEOUT_TICKS = 200;
    // 与主人相关的目标允许的最大距离。
    private static final double OWNER_TARGET_RANGE = 64.0D;
    /**
     * Half-height of the patrol box around the centre. The horizontal half-width is PATROL_RADIUS.
     */
    private static final double PATROL_VERTICAL_RANGE = 18.0D;
    private static final double SWEEP_VERTICAL_RANGE = 24.0D;
    /**
     * Largest step in blocks per tick that moveToward takes. Approaching an out-of-range target
     * scales it by 1.35 (0.594), closing in on a target in range by 1.15 (0.506).
     */
    private static final double MOVE_SPEED = 0.44D;
    /**
     * Length of each piloted step after the key input has been normalised.
     */
    private static final double REMOTE_MOVE_SPEED = 0.68D;
    /**
     * Horizontal distance targetCombatPosition keeps between the drone and its target.
     */
    private static final double COMBAT_STANDOFF = 8.0D;
    private static final double PROTECT_HOVER_HEIGHT = 3.2D;
    private static final double FOLLOW_HOVER_HEIGHT = 3.0D;
    private static final double SWEEP_HOVER_HEIGHT = 4.0D;
    private static final double PATROL_HOVER_HEIGHT = 3.5D;
    /**
     * Ticks between path rebuilds in moveToward while the destination stays within 1.5 blocks of
     * the cached one.
     */
    private static final int NAVIGATION_RECALCULATE_TICKS = 10;
    private static final int OBSTACLE_BREAK_TICKS = 8;
    private static final DustParticleOptions RED_LASER_DUST =
            new DustParticleOptions(new Vector3f(1.0F, 0.015F, 0.015F), 1.0F);

    /**
     * Every accessor below is defined in defineSynchedData, so its value reaches clients tracking
     * the drone. Only server-side code writes them.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
            SynchedEntityData.defineId(DroneEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.defineId(DroneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_BATTERY =
            SynchedEntityData.defineId(DroneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_POWERED =
            SynchedEntityData.defineId(DroneEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_SWEEP_MODE =
            SynchedEntityData.defineId(DroneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_PATROL_MODE =
            SynchedEntityData.defineId(DroneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_OPERATION =
            SynchedEntityData.defineId(DroneEntity.class, EntityDataSerializers.INT);
    /**
     * A player the drone attacks whatever its mode. tickAssignedPlayer resolves the UUID every
     * tick, and an offline player resolves to null, which disables it.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_TARGET_PLAYER =
            SynchedEntityData.defineId(DroneEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    /**
     * Stored as floats, so the centre is rounded to float precision when written and when read
     * back.
     */
    private static final EntityDataAccessor<Vector3f> DATA_PATROL_CENTER =
            SynchedEntityData.defineId(DroneEntity.class, EntityDataSerializers.VECTOR3);
    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    // 记录安装的是无人机电池还是微宇电池，用于回收时还原电池物品。
    private boolean droneBattery;
    // 遭遇、主人求援和手动巡逻目标均有独立有效期。
    private Entity protectionTarget;
    /**
     * Set only by onOwnerAttacked while in manual patrol mode, and kept only while the target
     * stays alive, attackable and inside the patrol box.
     */
    private Entity manualTarget;
    // 记录主人受击/攻击时间戳的基线，用于识别新的战斗事件。
    private UUID trackedOwnerUuid;
    /**
     * Baselines for the owner's vanilla hurt and attack timestamps. A strictly larger value seen
     * in updateOwnerTargets counts as a new event.
     */
    private int ownerHurtTimestamp = -1;
    private int ownerAttackTimestamp = -1;
    /**
     * Absolute tickCount deadlines after which the matching target is dropped.
     */
    private int protectionTargetUntil;
    private int manualTargetUntil;
    private int attackCooldown;
    /**
     * Starting at the minimum int lets the first depletion notice through. The long cast in tick
     * keeps the subtraction from overflowing.
     */
    private int lastEmptyNoticeTick = Integer.MIN_VALUE;
    // 索敌只在进入新目标时播报，避免激光攻击期间重复刷屏。
    private Entity patrolReportedTarget;
    // 使用 A* 导航的目标缓存，减少每 tick 重算路径的开销。
    private Vec3 navigationTarget = Vec3.ZERO;
    /**
     * Path to navigationTarget, rebuilt by moveToward when navigationRefresh runs out or the
     * destination moves.
     */
    private Path navigationPath;
    private int navigationRefresh;
    private int obstacleBreakCooldown;
    // 记录激光是否处于激活状态，停止时只需广播一次。
    private boolean laserBeamActive;
    /**
     * Remote session state. The timeout counts down once per tick and is reset to 20 by
     * startRemoteControl and by each accepted input. The attack cooldown counts down only while a
     * pilot is attached.
     */
    private UUID remotePilotUuid;
    private Vec3 remotePilotAnchor = Vec3.ZERO;
    private int remotePilotTimeout;
    private int remoteAttackCooldown;
    /**
     * Guards die so that a second call before removal cannot trigger another explosion.
     */
    private boolean deathExplosionTriggered;

    /**
     * Gravity is disabled here and again each tick, so only the drone's own move calls change its
     * height. Persistence keeps it from despawning.
     */
    public DroneEntity(EntityType<? extends DroneEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
        noPhysics = false;
        noCulling = true;
        setPersistenceRequired();
    }

    /**
     * Used only to compute paths for moveToward. The drone never follows the navigation itself and
     * moves with explicit move calls instead.
     */
    @Override
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, level);
        navigation.setCanOpenDoors(false);
        navigation.setCanPassDoors(false);
        navigation.setCanFloat(true);
        return navigation;
    }

    /**
     * FOLLOW_RANGE reuses the 64-block owner target range. Knockback resistance 1.0 cancels
     * knockback from hits.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return FlyingMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 75.0D)
                .add(Attributes.FLYING_SPEED, 0.60D)
                .add(Attributes.MOVEMENT_SPEED, 0.18D)
                .add(Attributes.FOLLOW_RANGE, OWNER_TARGET_RANGE)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D);
    }

    /**
     * Left empty on purpose, so no vanilla goals compete with the tick logic for movement or
     * targeting.
     */
    @Override
    protected void registerGoals() {
        // 目标选择和自由飞行由 drone tick 完全自行控制，避免原版 AI 插手移动。
    }

    /**
     * Returns null if the entity type fails to create, the spawn box is blocked, or the level
     * refuses the entity; the caller must handle all three. The owner's current hurt and attack
     * timestamps are copied in so fights that happened before spawning do not count as new events.
     */
    public static DroneEntity create(ServerLevel level, Player player, Vec3 position) {
        DroneEntity drone = GeneratedMod.DRONE.get().create(level);
        if (drone == null) {
            return null;
        }

        drone.setOwnerUuid(player.getUUID());
        drone.trackedOwnerUuid = player.getUUID();
        drone.ownerHurtTimestamp = player.getLastHurtByMobTimestamp();
        drone.ownerAttackTimestamp = player.getLastHurtMobTimestamp();
        // 以无人机出生点为初始巡逻中心。
        drone.setPatrolCenter(position);
        drone.setHealth(drone.getMaxHealth());
        drone.moveTo(position.x, position.y, position.z, player.getYRot(), 0.0F);
        if (!level.noCollision(drone, drone.getBoundingBox()) || !level.addFreshEntity(drone)) {
            return null;
        }
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, position.x, position.y + 0.5D, position.z, 28, 0.45D, 0.35D, 0.45D, 0.035D);
        return drone;
    }

    /**
     * Resolves the owner only among players present in this drone's level. An offline owner or one
     * in another dimension yields null, which every behaviour treats as "no owner".
     */
    public Player getOwner() {
        UUID owner = getOwnerUuid();
        return owner == null ? null : level().getPlayerByUUID(owner);
    }

    public UUID getOwnerUuid() {
        return entityData.get(DATA_OWNER).orElse(null);
    }

    public boolean isOwnedBy(Player player) {
        return player != null && player.getUUID().equals(getOwnerUuid());
    }

    /**
     * Searches a box 256 blocks beyond the player's bounding box. If the player owns several
     * drones there, it returns whichever the entity lookup lists first.
     */
    public static DroneEntity findForOwner(Player player) {
        if (player == null) {
            return null;
        }
        // 在玩家周围 256 格内查找其拥有的无人机。
        return player.level().getEntitiesOfClass(
                        DroneEntity.class,
                        player.getBoundingBox().inflate(256.0D),
                        drone -> drone.isAlive() && drone.isOwnedBy(player))
                .stream()
                .findFirst()
                .orElse(null);
    }

    /**
     * Needs the owner alive, not spectating, in the same level, within CONTROL_RANGE and holding a
     * remote in either hand. Power and battery are not checked, so an unpowered drone still
     * passes.
     */
    public boolean canBeControlledBy(Player player) {
        return player != null
                && player.isAlive()
                && !player.isSpectator()
                && level() == player.level()
                && isOwnedBy(player)
                && distanceToSqr(player) <= CONTROL_RANGE * CONTROL_RANGE
                && hasRemote(player);
    }

    /**
     * Same as canBeControlledBy, plus the drone must be switched on and have battery left.
     * startRemoteControl requires this.
     */
    public boolean canBeRemoteControlledBy(Player player) {
        return player != null
                && player.isAlive()
                && !player.isSpectator()
                && level() == player.level()
                && isOwnedBy(player)
                && distanceToSqr(player) <= CONTROL_RANGE * CONTROL_RANGE
                && hasRemote(player)
                && isPoweredOn()
                && hasBatteryPower();
    }

    /**
     * The check repeated during a live session. It matches canBeRemoteControlledBy except for
     * distance, so moving away does not end piloting.
     */
    private boolean isRemoteSessionValid(Player player) {
        return player != null
                && player.isAlive()
                && !player.isSpectator()
                && level() == player.level()
                && isOwnedBy(player)
                && hasRemote(player)
                && isPoweredOn()
                && hasBatteryPower();
    }

    public boolean isRemoteControlledBy(Player player) {
        return player != null && player.getUUID().equals(remotePilotUuid);
    }

    public static DroneEntity findRemoteControlledBy(Player player) {
        if (player == null) {
            return null;
        }
        return player.level().getEntitiesOfClass(
                        DroneEntity.class,
                        player.getBoundingBox().inflate(256.0D),
                        drone -> drone.isAlive() && drone.isRemoteControlledBy(player))
                .stream()
                .findFirst()
                .orElse(null);
    }

    public static boolean hasRemote(Player player) {
        return player != null && (player.getMainHandItem().is(GeneratedMod.DRONE_REMOTE.get())
                || player.getOffhandItem().is(GeneratedMod.DRONE_REMOTE.get()));
    }

    /**
     * Fails when another player already pilots the drone. The same pilot calling again succeeds
     * and moves the anchor to their current position.
     */
    public boolean startRemoteControl(ServerPlayer player) {
        if (!canBeRemoteControlledBy(player)) {
            return false;
        }
        if (remotePilotUuid != null && !remotePilotUuid.equals(player.getUUID())) {
            return false;
        }
        remotePilotUuid = player.getUUID();
        remotePilotAnchor = player.position();
        remotePilotTimeout = 20;
        setDeltaMovement(Vec3.ZERO);
        return true;
    }

    /**
     * Does nothing unless the given player is the current pilot. A pilot that is a ServerPlayer is
     * sent a DroneRemoteStatePayload with false.
     */
    public void stopRemoteControl(Player player) {
        if (!isRemoteControlledBy(player)) {
            return;
        }
        remotePilotUuid = null;
        remotePilotAnchor = Vec3.ZERO;
        remotePilotTimeout = 0;
        setDeltaMovement(Vec3.ZERO);
        if (player instanceof ServerPlayer serverPlayer) {
            PacketDistributor.sendToPlayer(serverPlayer, new ModNetworking.DroneRemoteStatePayload(getId(), false));
        }
    }

    /**
     * Ends the session as soon as it stops being valid. Otherwise it puts the pilot back at the
     * anchor and clears their velocity so they stay where piloting began.
     */
    public void maintainRemotePilot(ServerPlayer player) {
        if (!isRemoteControlledBy(player)) {
            return;
        }
        if (!isRemoteSessionValid(player)) {
            stopRemoteControl(player);
            return;
        }
        // 遥控期间把玩家固定在开始遥控时的位置。
        player.setPos(remotePilotAnchor);
        player.setDeltaMovement(Vec3.ZERO);
    }

    /**
     * An invalid caller reaches stopRemoteControl, which ignores anyone who is not the pilot.
     * Example: yaw 0 with forward and up pressed gives (0,0,1) plus (0,1,0), normalised and scaled
     * to about (0, 0.48, 0.48). At the pitch clamp of ±89° the flat view has a squared length near
     * 0.0003, below 0.001, so forward falls back to +Z whatever the yaw.
     */
    public void acceptRemoteInput(ServerPlayer player, boolean right, boolean left, boolean forward,
                                   boolean backward, boolean up, boolean down, float yaw, float pitch) {
        if (!isRemoteControlledBy(player) || !isRemoteSessionValid(player)) {
            stopRemoteControl(player);
            return;
        }
        remotePilotTimeout = 20;
        setYRot(yaw);
        setYHeadRot(yaw);
        float clampedPitch = Math.max(-89.0F, Math.min(89.0F, pitch));
        setXRot(clampedPitch);
        // 按水平视角方向把按键输入换算为位移。
        Vec3 view = Vec3.directionFromRotation(clampedPitch, yaw);
        Vec3 planarView = new Vec3(view.x, 0.0D, view.z);
        Vec3 forwardVector = planarView.lengthSqr() < 0.001D ? new Vec3(0.0D, 0.0D, 1.0D) : planarView.normalize();
        Vec3 leftVector = new Vec3(-forwardVector.z, 0.0D, forwardVector.x);
        Vec3 movement = forwardVector.scale((forward ? 1.0D : 0.0D) - (backward ? 1.0D : 0.0D))
                .add(leftVector.scale((left ? 1.0D : 0.0D) - (right ? 1.0D : 0.0D)))
                .add(0.0D, (up ? 1.0D : 0.0D) - (down ? 1.0D : 0.0D), 0.0D);
        if (movement.lengthSqr() > 0.001D) {
            moveRemote(movement.normalize().scale(REMOTE_MOVE_SPEED));
        } else {
            setDeltaMovement(Vec3.ZERO);
        }
    }

    /**
     * Tries the full step. If it is blocked, the vertical part is dropped; if the flat step is
     * blocked too, it moves nothing. Example: climbing into a ceiling while moving forward keeps
     * the horizontal movement. Velocity is then zeroed so nothing carries into the next tick.
     */
    private void moveRemote(Vec3 motion) {
        Vec3 allowed = motion;
        if (!level().noCollision(this, getBoundingBox().move(allowed))) {
            allowed = new Vec3(motion.x, 0.0D, motion.z);
            if (!level().noCollision(this, getBoundingBox().move(allowed))) {
                allowed = Vec3.ZERO;
            }
        }
        move(MoverType.SELF, allowed);
        setDeltaMovement(Vec3.ZERO);
    }

    /**
     * The ray is clipped against block colliders first. Candidates are found in a box around the
     * shortened segment grown by one block, only entities whose box the segment crosses are kept,
     * and the one nearest the eye is chosen. Passing the pilot as owner keeps the pilot out of the
     * candidates. A hit does 7 damage, and every shot starts a 12-tick cooldown that tick counts
     * down.
     */
    public void remoteAttack(ServerPlayer player) {
        if (!isRemoteControlledBy(player) || !isRemoteSessionValid(player) || remoteAttackCooldown > 0) {
            return;
        }
        remoteAttackCooldown = 12;
        // 服务端以当前视线重新求射线，客户端发送的只是攻击意图而不是目标本身。
        Vec3 origin = getEyePosition();
        Vec3 direction = getLookAngle();
        Vec3 end = origin.add(direction.scale(LASER_RANGE));
        Vec3 clipEnd = level().clip(new ClipContext(origin, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getLocation();
        Entity target = level().getEntities(this, new AABB(origin, clipEnd).inflate(1.0D), entity -> isValidTarget(entity, player)).stream()
                .filter(entity -> entity.getBoundingBox().clip(origin, clipEnd).isPresent())
                .min((first, second) -> Double.compare(first.distanceToSqr(origin), second.distanceToSqr(origin)))
                .orElse(null);
        Vec3 beamEnd = clipEnd;
        if (target != null) {
            // 重置原版攻击无敌时间，使连续开火都能造成伤害。
            target.invulnerableTime = 0;
            target.hurt(level().damageSources().mobAttack(this), 7.0F);
            // Without a hit the beam ends at the block hit point or at full range. With a hit it
            // ends at 58% of the target's height.
            beamEnd = target.position().add(0.0D, target.getBbHeight() * 0.58D, 0.0D);
        }
        setYRot(yRotFromVector(direction));
        setYHeadRot(getYRot());
        laserBeamActive = true;
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                this,
                ModNetworking.LaserBeamPayload.droneActive(getId(), beamEnd));
        level().playSound(null, blockPosition(), GeneratedMod.DRONE_LASER_FIRE_SOUND.get(), SoundSource.HOSTILE, 0.8F, 1.0F);
    }

    /**
     * floorMod maps any int to a mode, and every remainder not named falls to protect.
     */
    public static Component modeName(int mode) {
        return switch (Math.floorMod(mode, MODE_COUNT)) {
            case MODE_SWEEP -> Component.translatable("drone_mode.generated_mod.sweep");
            case MODE_FOLLOW -> Component.translatable("drone_mode.generated_mod.follow");
            case MODE_PATROL -> Component.translatable("drone_mode.generated_mod.patrol");
            default -> Component.translatable("drone_mode.generated_mod.protect");
        };
    }

    public static Component sweepModeName(int sweepMode) {
        return Math.floorMod(sweepMode, SWEEP_MODE_COUNT) == SWEEP_HOSTILE
                ? Component.translatable("drone_sweep.generated_mod.hostile")
                : Component.translatable("drone_sweep.generated_mod.all");
    }

    public static Component operationModeName(int operationMode) {
        return Math.floorMod(operationMode, OPERATION_COUNT) == OPERATION_UNRESTRICTED
                ? Component.translatable("drone_operation.generated_mod.unrestricted")
                : Component.translatable("drone_operation.generated_mod.limited");
    }

    public Component targetPlayerName() {
        Player target = getTargetPlayer();
        return target == null ? Component.translatable("drone_target.generated_mod.none") : target.getDisplayName();
    }

    public static Component patrolModeName(int patrolMode) {
        return Math.floorMod(patrolMode, PATROL_MODE_COUNT) == PATROL_MANUAL
                ? Component.translatable("drone_patrol.generated_mod.manual")
                : Component.translatable("drone_patrol.generated_mod.automatic");
    }

    /**
     * Acts only in protect mode with battery left; the powered flag is not checked here. The
     * attacker must resolve to a valid living entity within 64 blocks of the owner, and it then
     * becomes the protection target for 200 ticks.
     */
    public void onOwnerDamaged(DamageSource source) {
        if (level().isClientSide || getMode() != MODE_PROTECT || !hasBatteryPower()) {
            return;
        }
        Player owner = getOwner();
        LivingEntity attacker = resolveAttacker(source);
        // 忽略没有实体来源的伤害和主人范围外的来源，避免误攻击无辜实体。
        if (owner != null && isTargetInOwnerRange(attacker, owner)) {
            protectionTarget = attacker;
            protectionTargetUntil = tickCount + OWNER_TARGET_TIMEOUT_TICKS;
        }
    }

    /**
     * The two checks that follow are exclusive, since the mode holds one value at a time, so at
     * most one target slot is filled. The manual patrol slot also needs the target inside the
     * patrol box.
     */
    public void onOwnerAttacked(Entity target) {
        if (level().isClientSide || !hasBatteryPower() || !isTargetInOwnerRange(target, getOwner())) {
            return;
        }
        // 主人对目标的攻击视为求援；保护模式直接接管，手动巡逻仅接管范围内目标。
        if (getMode() == MODE_PROTECT) {
            protectionTarget = target;
            protectionTargetUntil = tickCount + OWNER_TARGET_TIMEOUT_TICKS;
        }
        if (getMode() == MODE_PATROL && getPatrolMode() == PATROL_MANUAL && isInsidePatrolArea(target)) {
            manualTarget = target;
            manualTargetUntil = tickCount + OWNER_TARGET_TIMEOUT_TICKS;
        }
    }

    /**
     * Notifies every live drone the owner has within 256 blocks, not just the first found.
     */
    public static void notifyOwnerDamaged(Player owner, DamageSource source) {
        if (owner == null || owner.level().isClientSide) {
            return;
        }
        ownedDrones(owner).forEach(drone -> drone.onOwnerDamaged(source));
    }

    public static void notifyOwnerAttacked(Player owner, Entity target) {
        if (owner == null || owner.level().isClientSide || target == null) {
            return;
        }
        ownedDrones(owner).forEach(drone -> drone.onOwnerAttacked(target));
    }

    private static List<DroneEntity> ownedDrones(Player owner) {
        return owner.level().getEntitiesOfClass(
                DroneEntity.class,
                owner.getBoundingBox().inflate(256.0D),
                drone -> drone.isAlive() && drone.isOwnedBy(owner));
    }

    /**
     * Checks in order the causing entity, then the direct entity. A living entity is returned as
     * is, and a projectile is replaced by its living owner. Damage with neither, such as falling,
     * yields null, which later range checks reject.
     */
    private LivingEntity resolveAttacker(DamageSource source) {
        if (source == null) {
            return null;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) {
            return living;
        }
        if (attacker instanceof Projectile projectile && projectile.getOwner() instanceof LivingEntity owner) {
            return owner;
        }
        Entity direct = source.getDirectEntity();
        if (direct instanceof LivingEntity living) {
            return living;
        }
        if (direct instanceof Projectile projectile && projectile.getOwner() instanceof LivingEntity owner) {
            return owner;
        }
        return null;
    }

    public static boolean hasControlBoard(Player player) {
        return false;
    }

    private static boolean isBatteryItem(ItemStack stack) {
        return stack.is(GeneratedMod.DRONE_BATTERY.get())
                || stack.is(GeneratedMod.MICROCOSMIC_BATTERY.get());
    }

    private void setOwnerUuid(UUID owner) {
        entityData.set(DATA_OWNER, owner == null ? Optional.empty() : Optional.of(owner));
    }

    public int getMode() {
        return entityData.get(DATA_MODE);
    }

    /**
     * Ignored on the client. On the server the mode is wrapped and all transient targets are
     * cleared, so a target picked under the old mode is not carried over.
     */
    public void setMode(int mode) {
        if (!level().isClientSide) {
            entityData.set(DATA_MODE, Math.floorMod(mode, MODE_COUNT));
            clearTargets();
        }
    }

    public int getSweepMode() {
        return entityData.get(DATA_SWEEP_MODE);
    }

    public void setSweepMode(int mode) {
        if (!level().isClientSide) {
            entityData.set(DATA_SWEEP_MODE, Math.floorMod(mode, SWEEP_MODE_COUNT));
            clearTargets();
        }
    }

    public int getPatrolMode() {
        return entityData.get(DATA_PATROL_MODE);
    }

    public int getOperationMode() {
        return entityData.get(DATA_OPERATION);
    }

    public void setOperationMode(int mode) {
        if (!level().isClientSide) {
            entityData.set(DATA_OPERATION, Math.floorMod(mode, OPERATION_COUNT));
            clearTargets();
        }
    }

    public Player getTargetPlayer() {
        UUID uuid = entityData.get(DATA_TARGET_PLAYER).orElse(null);
        return uuid == null ? null : level().getPlayerByUUID(uuid);
    }

    /**
     * Returns true only when a player was assigned. Passing null clears the assignment and returns
     * false.
     */
    public boolean setTargetPlayer(ServerPlayer target) {
        if (level().isClientSide) {
            return false;
        }
        entityData.set(DATA_TARGET_PLAYER, target == null ? Optional.empty() : Optional.of(target.getUUID()));
        clearTargets();
        return target != null;
    }

    public void clearTargetPlayer() {
        if (!level().isClientSide) {
            entityData.set(DATA_TARGET_PLAYER, Optional.empty());
            clearTargets();
        }
    }

    public void setPatrolMode(int mode) {
        if (!level().isClientSide) {
            entityData.set(DATA_PATROL_MODE, Math.floorMod(mode, PATROL_MODE_COUNT));
            clearTargets();
        }
    }

    public int getBatteryTicks() {
        return entityData.get(DATA_BATTERY);
    }

    /**
     * Battery charge and the powered flag are separate. A drone can have charge while switched
     * off, as after shutdown.
     */
    public boolean hasBatteryPower() {
        return getBatteryTicks() > 0;
    }

    public boolean isPoweredOn() {
        return entityData.get(DATA_POWERED);
    }

    /**
     * Keeps the remaining battery; only the powered flag is cleared. An online pilot is released
     * through stopRemoteControl so they get the state packet. For an offline pilot the session
     * fields are just reset.
     */
    public void shutdown() {
        if (level().isClientSide || isRemoved()) {
            return;
        }
        Player pilot = remotePilotUuid == null ? null : level().getPlayerByUUID(remotePilotUuid);
        if (pilot != null) {
            stopRemoteControl(pilot);
        } else {
            remotePilotUuid = null;
            remotePilotAnchor = Vec3.ZERO;
            remotePilotTimeout = 0;
        }
        setPowered(false);
        stopLaserBeam();
        setDeltaMovement(Vec3.ZERO);
        level().playSound(null, blockPosition(), GeneratedMod.DRONE_POWER_OFF_SOUND.get(), SoundSource.HOSTILE, 0.8F, 1.0F);
    }

    /**
     * The flag can only become true while charge remains. For example, setPowered(true) on an
     * empty battery stores false.
     */
    private void setPowered(boolean powered) {
        if (!level().isClientSide) {
            entityData.set(DATA_POWERED, powered && hasBatteryPower());
        }
    }

    /**
     * This public overload always records the battery kind as microcosmic for later drops and
     * pickup.
     */
    public void installBattery(int ticks) {
        installBattery(ticks, false);
    }

    private void installBattery(int ticks, boolean droneBattery) {
        if (!level().isClientSide) {
            // Clamped to 1..48000: a request of 0 installs 1 tick and 60000 installs 48000. The
            // drone is switched on in the same step.
            entityData.set(DATA_BATTERY, Math.max(1, Math.min(BATTERY_CAPACITY_TICKS, ticks)));
            entityData.set(DATA_POWERED, true);
            this.droneBattery = droneBattery;
        }
    }

    public Vec3 getPatrolCenter() {
        Vector3f center = entityData.get(DATA_PATROL_CENTER);
        return new Vec3(center.x(), center.y(), center.z());
    }

    /**
     * Null is ignored. Any change clears the current targets and the report cache.
     */
    public void setPatrolCenter(Vec3 center) {
        if (!level().isClientSide && center != null) {
            entityData.set(DATA_PATROL_CENTER, new Vector3f((float) center.x, (float) center.y, (float) center.z));
            // 变更索敌坐标后重置临时目标和巡逻播报缓存，避免沿用新区域外的旧目标。
            clearTargets();
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 0, DroneEntity::animationPredicate));
    }

    private static PlayState animationPredicate(AnimationState<DroneEntity> state) {
        // 使用静态模型，不播放具体动画。
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * A fresh drone starts with no charge and unpowered, so tick leaves it idle until a battery is
     * installed.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_OWNER, Optional.empty());
        builder.define(DATA_MODE, MODE_PROTECT);
        builder.define(DATA_BATTERY, 0);
        builder.define(DATA_POWERED, false);
        builder.define(DATA_SWEEP_MODE, SWEEP_ALL);
        builder.define(DATA_PATROL_MODE, PATROL_AUTOMATIC);
        builder.define(DATA_OPERATION, OPERATION_LIMITED);
        builder.define(DATA_TARGET_PLAYER, Optional.empty());
        builder.define(DATA_PATROL_CENTER, new Vector3f());
    }

    /**
     * The pilot UUID is written, but the load path clears the pilot without reading it, so a
     * reload always ends piloting.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        UUID owner = getOwnerUuid();
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
        tag.putInt("Mode", getMode());
        tag.putInt("SweepMode", getSweepMode());
        tag.putInt("PatrolMode", getPatrolMode());
        tag.putInt("OperationMode", getOperationMode());
        UUID targetPlayer = entityData.get(DATA_TARGET_PLAYER).orElse(null);
        if (targetPlayer != null) {
            tag.putUUID("TargetPlayer", targetPlayer);
        }
        tag.putInt("BatteryTicks", getBatteryTicks());
        tag.putBoolean("Powered", isPoweredOn());
        tag.putBoolean("DroneBattery", droneBattery);
        if (remotePilotUuid != null) {
            tag.putUUID("RemotePilot", remotePilotUuid);
        }
        Vec3 center = getPatrolCenter();
        tag.putDouble("PatrolX", center.x);
        tag.putDouble("PatrolY", center.y);
        tag.putDouble("PatrolZ", center.z);
    }

    /**
     * Mode values are wrapped and the battery clamped to 0..48000. A missing Powered key means
     * powered if any charge remains, and no charge always forces unpowered. A save without patrol
     * coordinates centres patrol on the position the drone was loaded at.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setOwnerUuid(tag.hasUUID("Owner") ? tag.getUUID("Owner") : null);
        entityData.set(DATA_MODE, Math.floorMod(tag.getInt("Mode"), MODE_COUNT));
        entityData.set(DATA_SWEEP_MODE, Math.floorMod(tag.getInt("SweepMode"), SWEEP_MODE_COUNT));
        entityData.set(DATA_PATROL_MODE, Math.floorMod(tag.getInt("PatrolMode"), PATROL_MODE_COUNT));
        entityData.set(DATA_OPERATION, Math.floorMod(tag.getInt("OperationMode"), OPERATION_COUNT));
        entityData.set(DATA_TARGET_PLAYER, tag.hasUUID("TargetPlayer") ? Optional.of(tag.getUUID("TargetPlayer")) : Optional.empty());
        entityData.set(DATA_BATTERY, Math.max(0, Math.min(BATTERY_CAPACITY_TICKS, tag.getInt("BatteryTicks"))));
        entityData.set(DATA_POWERED, tag.contains("Powered") ? tag.getBoolean("Powered") : getBatteryTicks() > 0);
        if (!hasBatteryPower()) {
            entityData.set(DATA_POWERED, false);
        }
        droneBattery = tag.getBoolean("DroneBattery");
        remotePilotUuid = null;
        remotePilotTimeout = 0;
        if (tag.contains("PatrolX") && tag.contains("PatrolY") && tag.contains("PatrolZ")) {
            entityData.set(DATA_PATROL_CENTER, new Vector3f(
                    (float) tag.getDouble("PatrolX"),
                    (float) tag.getDouble("PatrolY"),
                    (float) tag.getDouble("PatrolZ")));
        } else {
            Vec3 current = position();
            entityData.set(DATA_PATROL_CENTER, new Vector3f((float) current.x, (float) current.y, (float) current.z));
        }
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
    public boolean isPushable() {
        return false;
    }

    /**
     * Rejects damage on the client, to a removed drone, from sources it is immune to, and
     * non-finite or non-positive amounts. Larger hits are capped, so a 200-point hit is passed on
     * as 75.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isRemoved() || isInvulnerableTo(source) || !Float.isFinite(amount) || amount <= 0.0F) {
            return false;
        }
        // 单次伤害上限为最大生命值。
        return super.hurt(source, Math.min(amount, 75.0F));
    }

    /**
     * Any pilot is released first so they receive the state packet before the block-breaking
     * explosion of power 2.
     */
    @Override
    public void die(DamageSource source) {
        if (isRemoved()) {
            return;
        }
        if (!level().isClientSide && !deathExplosionTriggered) {
            deathExplosionTriggered = true;
            // 死亡时先结束远程接管，再引发小型爆炸。
            Player pilot = remotePilotUuid == null ? null : level().getPlayerByUUID(remotePilotUuid);
            if (pilot != null) {
                stopRemoteControl(pilot);
            }
            level().explode(this, getX(), getY(), getZ(), 2.0F, Level.ExplosionInteraction.TNT);
        }
        super.die(source);
    }

    /**
     * Always drops one drone item. A battery holding charge is returned as the kind that was
     * installed, carrying the remaining ticks.
     */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        spawnAtLocation(new ItemStack(GeneratedMod.DRONE_ITEM.get()));
        int ticks = getBatteryTicks();
        if (ticks > 0) {
            ItemStack battery = new ItemStack(droneBattery ? GeneratedMod.DRONE_BATTERY.get() : GeneratedMod.MICROCOSMIC_BATTERY.get());
            if (droneBattery) {
                DroneBatteryItem.setRemainingTicks(battery, ticks);
            } else {
                MicrocosmicBatteryItem.setRemainingTicks(battery, ticks);
            }
            spawnAtLocation(battery);
        }
    }

    @Override
    protected SoundEvent getDeathSound() {
        return GeneratedMod.DRONE_POWER_OFF_SOUND.get();
    }

    /**
     * The client answers SUCCESS without acting, and the server decides. Checks run in order:
     * ownership, installing a battery when the drone has none, switching on with a battery item
     * when it has charge, opening the screen when a remote is held, and otherwise a hint to hold a
     * remote.
     */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (level().isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (!isOwnedBy(player)) {
            player.displayClientMessage(Component.translatable("message.generated_mod.drone_not_owner"), true);
            return InteractionResult.CONSUME;
        }

        ItemStack stack = player.getItemInHand(hand);
        // Falls back to the off-hand even when it holds no remote, so the remote check further
        // down is still needed.
        ItemStack remote = player.getMainHandItem().is(GeneratedMod.DRONE_REMOTE.get()) ? player.getMainHandItem() : player.getOffhandItem();
        if (isBatteryItem(stack) && !hasBatteryPower()) {
            boolean droneBattery = stack.is(GeneratedMod.DRONE_BATTERY.get());
            int ticks = droneBattery ? DroneBatteryItem.remainingTicks(stack) : MicrocosmicBatteryItem.remainingTicks(stack);
            // 空的微宇电池只有在能量网络已充能时才能按满电安装。
            if (ticks <= 0 && !droneBattery
                    && (level().getServer() == null || !EnergyNetworkState.isBatteryCharged(level().getServer()))) {
                player.displayClientMessage(Component.translatable("message.generated_mod.drone_battery_empty"), true);
                return InteractionResult.CONSUME;
            }
            int installedTicks = ticks > 0 ? ticks : BATTERY_CAPACITY_TICKS;
            // One item is taken from the held stack before its charge moves into the drone.
            stack.shrink(1);
            installBattery(installedTicks, droneBattery);
            player.displayClientMessage(Component.translatable("message.generated_mod.drone_powered"), true);
            level().playSound(null, blockPosition(), GeneratedMod.IMPLANT_CONTROL_SOUND.get(), SoundSource.PLAYERS, 0.75F, 1.2F);
            return InteractionResult.CONSUME;
        }

        if (isBatteryItem(stack) && hasBatteryPower()) {
            if (!isPoweredOn()) {
                setPowered(true);
                player.displayClientMessage(Component.translatable("message.generated_mod.drone_powered_on"), true);
                level().playSound(null, blockPosition(), GeneratedMod.DRONE_POWER_ON_SOUND.get(), SoundSource.PLAYERS, 0.75F, 1.2F);
            } else {
                player.displayClientMessage(Component.translatable("message.generated_mod.drone_already_powered"), true);
            }
            return InteractionResult.CONSUME;
        }

        if (remote.is(GeneratedMod.DRONE_REMOTE.get())) {
            if (player instanceof ServerPlayer serverPlayer) {
                PacketDistributor.sendToPlayer(serverPlayer, new ModNetworking.DroneOpenScreenPayload(getId()));
            }
            return InteractionResult.CONSUME;
        }

        player.displayClientMessage(Component.translatable("message.generated_mod.drone_need_remote"), true);
        return InteractionResult.CONSUME;
    }

    /**
     * Only the owner can pick it up. The drone item and any charged battery go to the inventory or
     * are dropped at the drone, and the entity is then removed without dying, so no explosion or
     * death loot happens.
     */
    public void pickup(Player player) {
        if (level().isClientSide || !isOwnedBy(player)) {
            return;
        }
        giveOrDrop(player, new ItemStack(GeneratedMod.DRONE_ITEM.get()));
        int ticks = getBatteryTicks();
        if (ticks > 0) {
            boolean droneBattery = this.droneBattery;
            ItemStack battery = new ItemStack(droneBattery ? GeneratedMod.DRONE_BATTERY.get() : GeneratedMod.MICROCOSMIC_BATTERY.get());
            if (droneBattery) {
                DroneBatteryItem.setRemainingTicks(battery, ticks);
            } else {
                MicrocosmicBatteryItem.setRemainingTicks(battery, ticks);
            }
            giveOrDrop(player, battery);
        }
        player.displayClientMessage(Component.translatable("message.generated_mod.drone_retrieved"), true);
        discard();
    }

    /**
     * If the inventory cannot take the stack, it is dropped at the drone's position with the
     * normal pickup delay.
     */
    private void giveOrDrop(Player player, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        if (!player.addItem(stack)) {
            ItemEntity drop = new ItemEntity(level(), getX(), getY(), getZ(), stack);
            drop.setDefaultPickUpDelay();
            level().addFreshEntity(drop);
        }
    }

    /**
     * Everything after the client return runs on the server. While unpowered the drone holds still
     * and does nothing else.
     */
    @Override
    public void tick() {
        super.tick();
        setNoGravity(true);
        if (level().isClientSide) {
            return;
        }

        Player owner = getOwner();
        if (!isPoweredOn()) {
            stopLaserBeam();
            setDeltaMovement(Vec3.ZERO);
            return;
        }

        if (hasBatteryPower()) {
            int ticks = getBatteryTicks();
            entityData.set(DATA_BATTERY, ticks - 1);
            // A value of 1 means this tick used the last unit. The drone switches off right away,
            // and the owner is warned no more than once per 40 ticks.
            if (ticks == 1) {
                entityData.set(DATA_POWERED, false);
                stopLaserBeam();
                if (owner != null && (long) tickCount - lastEmptyNoticeTick > 40) {
                    owner.displayClientMessage(Component.translatable("message.generated_mod.drone_battery_depleted"), true);
                    lastEmptyNoticeTick = tickCount;
                }
            }
        }

        // With no charge, an online pilot is released through stopRemoteControl and an offline one
        // is simply cleared.
        if (!hasBatteryPower()) {
            stopLaserBeam();
            setDeltaMovement(Vec3.ZERO);
            if (remotePilotUuid != null) {
                ServerPlayer pilot = level().getServer() == null ? null
                        : level().getServer().getPlayerList().getPlayer(remotePilotUuid);
                if (pilot != null) {
                    stopRemoteControl(pilot);
                } else {
                    remotePilotUuid = null;
                    remotePilotAnchor = Vec3.ZERO;
                    remotePilotTimeout = 0;
                }
            }
            return;
        }

        // The pilot is looked up across the whole server, not only this level. The session ends
        // when 20 ticks pass without input or the pilot goes offline. While it lasts, automatic
        // targeting and the normal attack and block-breaking cooldowns are paused.
        if (remotePilotUuid != null) {
            // 远程接管期间关闭自动索敌和攻击。
            ServerPlayer pilot = level().getServer() == null ? null
                    : level().getServer().getPlayerList().getPlayer(remotePilotUuid);
            if (--remotePilotTimeout <= 0 || pilot == null) {
                if (pilot != null) {
                    stopRemoteControl(pilot);
                } else {
                    remotePilotUuid = null;
                    remotePilotAnchor = Vec3.ZERO;
                    remotePilotTimeout = 0;
                    setDeltaMovement(Vec3.ZERO);
                }
            }
            if (remotePilotUuid != null) {
                if (remoteAttackCooldown > 0) {
                    remoteAttackCooldown--;
                }
                return;
            }
        }

        // Runs before the assigned-player check, so owner fight events keep updating even while an
        // assigned player overrides the modes.
        updateOwnerTargets(owner);
        if (tickAssignedPlayer(owner)) {
            if (attackCooldown > 0) {
                attackCooldown--;
            }
            if (obstacleBreakCooldown > 0) {
                obstacleBreakCooldown--;
            }
            return;
        }
        switch (getMode()) {
            case MODE_SWEEP -> tickSweep(owner);
            case MODE_FOLLOW -> tickFollow(owner);
            case MODE_PATROL -> tickPatrol(owner);
            default -> tickProtect(owner);
        }

        // Cooldowns tick down after the behaviour runs. A shot on tick T sets 12 and drops
        // straight to 11, reaches 0 on T+11, and the next shot comes on T+12, exactly 12 ticks
        // later.
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        if (obstacleBreakCooldown > 0) {
            obstacleBreakCooldown--;
        }
    }

    /**
     * Polls the owner's vanilla timestamps each tick, so hits are noticed even without a notify
     * call. With no usable owner everything is cleared, and the tracked UUID is reset so baselines
     * are taken again when the owner returns.
     */
    private void updateOwnerTargets(Player owner) {
        if (owner == null || !owner.isAlive() || owner.isSpectator()) {
            trackedOwnerUuid = null;
            protectionTarget = null;
            manualTarget = null;
            patrolReportedTarget = null;
            return;
        }
        // 主人重新被追踪时只重设基线，不能把已有的时间戳误算成本次事件。
        if (!owner.getUUID().equals(trackedOwnerUuid)) {
            trackedOwnerUuid = owner.getUUID();
            ownerHurtTimestamp = owner.getLastHurtByMobTimestamp();
            ownerAttackTimestamp = owner.getLastHurtMobTimestamp();
            protectionTarget = null;
            manualTarget = null;
        }

        int lastHurt = owner.getLastHurtByMobTimestamp();
        if (lastHurt > ownerHurtTimestamp) {
            ownerHurtTimestamp = lastHurt;
            // The last attacking mob can be null when the timestamp moved, so the last damage
            // source is resolved as a fallback.
            LivingEntity hurtBy = owner.getLastHurtByMob();
            if (hurtBy == null) {
                hurtBy = resolveAttacker(owner.getLastDamageSource());
            }
            if (getMode() == MODE_PROTECT && isTargetInOwnerRange(hurtBy, owner)) {
                protectionTarget = hurtBy;
                protectionTargetUntil = tickCount + OWNER_TARGET_TIMEOUT_TICKS;
            }
        }
        int lastAttack = owner.getLastHurtMobTimestamp();
        if (lastAttack > ownerAttackTimestamp) {
            ownerAttackTimestamp = lastAttack;
            onOwnerAttacked(owner.getLastHurtMob());
        }

        // Targets expire once they become invalid, leave the owner's 64-block range (manual
        // targets: the patrol box) or pass their deadline.
        if (!isTargetInOwnerRange(protectionTarget, owner) || tickCount > protectionTargetUntil) {
            protectionTarget = null;
        }
        if (!isManualPatrolTargetValid(manualTarget) || tickCount > manualTargetUntil) {
            manualTarget = null;
        }
    }

    /**
     * The owner is never treated as the assigned target. In limited operation nothing moves the
     * drone on this path, so it only reports and stays where it is. Returning true skips the mode
     * behaviour for this tick.
     */
    private boolean tickAssignedPlayer(Player owner) {
        Player target = getTargetPlayer();
        if (target == null || !target.isAlive() || target.isSpectator() || target == owner || target.level() != level()) {
            return false;
        }
        reportTargetIfNeeded(target);
        if (getOperationMode() == OPERATION_LIMITED) {
            stopLaserBeam();
        } else {
            engageTarget(target);
        }
        return true;
    }

    /**
     * Without an owner the drone hovers 3.2 blocks above the patrol centre. With no target it
     * keeps to ownerGuardPosition.
     */
    private void tickProtect(Player owner) {
        if (owner == null || !owner.isAlive()) {
            stopLaserBeam();
            hoverAt(getPatrolCenter().add(0.0D, PROTECT_HOVER_HEIGHT, 0.0D), 0.20D);
            return;
        }
        if (protectionTarget != null) {
            reportTargetIfNeeded(protectionTarget);
            if (getOperationMode() == OPERATION_LIMITED) {
                stopLaserBeam();
            } else {
                engageTarget(protectionTarget);
            }
            return;
        }
        stopLaserBeam();
        hoverAt(ownerGuardPosition(owner), 0.22D);
    }

    /**
     * Never fires. It holds a point 2.8 blocks behind the owner's flat view direction and 3 blocks
     * up, at speed 0.32.
     */
    private void tickFollow(Player owner) {
        stopLaserBeam();
        if (owner == null || !owner.isAlive()) {
            hoverAt(getPatrolCenter().add(0.0D, FOLLOW_HOVER_HEIGHT, 0.0D), 0.20D);
            return;
        }
        Vec3 look = owner.getLookAngle();
        Vec3 horizontal = new Vec3(look.x, 0.0D, look.z);
        Vec3 forward = horizontal.lengthSqr() < 0.01D ? new Vec3(0.0D, 0.0D, 1.0D) : horizontal.normalize();
        hoverAt(owner.position().subtract(forward.scale(2.8D)).add(0.0D, FOLLOW_HOVER_HEIGHT, 0.0D), 0.32D);
    }

    /**
     * The search box is square, 64 by 48 blocks, around the owner or the patrol centre if the
     * owner is absent. In hostile mode only entities implementing Enemy qualify.
     */
    private void tickSweep(Player owner) {
        Vec3 searchCenter = owner == null || !owner.isAlive() ? getPatrolCenter() : owner.position();
        Entity target = nearestTarget(searchCenter, SWEEP_RANGE, SWEEP_VERTICAL_RANGE,
                getSweepMode() == SWEEP_HOSTILE
                        ? entity -> isValidTarget(entity, owner) && entity instanceof Enemy
                        : entity -> isValidTarget(entity, owner));
        if (target != null) {
            reportTargetIfNeeded(target);
            if (getOperationMode() == OPERATION_LIMITED) {
                stopLaserBeam();
            } else {
                engageTarget(target);
            }
            return;
        }
        stopLaserBeam();
        if (owner == null || !owner.isAlive()) {
            hoverAt(getPatrolCenter().add(0.0D, SWEEP_HOVER_HEIGHT, 0.0D), 0.20D);
            return;
        }
        // 没有目标时在玩家上方绕圈巡游。
        double angle = (tickCount % 300) * Math.PI * 2.0D / 300.0D;
        hoverAt(owner.position().add(Math.cos(angle) * 7.0D, SWEEP_HOVER_HEIGHT, Math.sin(angle) * 7.0D), 0.24D);
    }

    /**
     * Automatic patrol picks the nearest Enemy in the patrol box. Manual patrol attacks only what
     * the owner last hit inside the box.
     */
    private void tickPatrol(Player owner) {
        Entity target = null;
        boolean automatic = getPatrolMode() == PATROL_AUTOMATIC;
        if (automatic) {
            target = nearestTarget(getPatrolCenter(), PATROL_RADIUS, PATROL_VERTICAL_RANGE,
                    entity -> isValidTarget(entity, owner) && entity instanceof Enemy);
        } else if (isManualPatrolTargetValid(manualTarget)) {
            target = manualTarget;
        }
        // 重置播报缓存，使下一个目标会再次播报。
        if (target == null) {
            patrolReportedTarget = null;
        }

        if (target != null) {
            reportTargetIfNeeded(target);
            if (getOperationMode() == OPERATION_LIMITED) {
                stopLaserBeam();
            } else {
                engageTarget(target);
            }
            return;
        }
        stopLaserBeam();
        Vec3 center = getPatrolCenter();
        // A 480-tick orbit at radius 11 around the centre, bobbing ±0.55 blocks twice per lap.
        double angle = (tickCount % 480) * Math.PI * 2.0D / 480.0D;
        double radius = PATROL_RADIUS - 1.0D;
        hoverAt(center.add(Math.cos(angle) * radius, PATROL_HOVER_HEIGHT + Math.sin(angle * 2.0D) * 0.55D,
                Math.sin(angle) * radius), 0.26D);
    }

    /**
     * Sends a chat message, not the action bar, once per distinct target. The cache is shared by
     * all modes and is reset here only by patrol and clearTargets.
     */
    private void reportTargetIfNeeded(Entity target) {
        Player owner = getOwner();
        if (owner != null && target != null && target != patrolReportedTarget) {
            owner.displayClientMessage(Component.translatable("message.generated_mod.drone_target_found",
                    target.getDisplayName()), false);
            patrolReportedTarget = target;
        }
    }

    /**
     * A valid target beyond 64 blocks is chased at 0.594 with no shot fired, and an invalid one
     * only stops the beam. In range the drone closes to its standoff point at 0.506, faces the
     * target and needs line of sight before the beam is shown and damage is dealt.
     */
    private void engageTarget(Entity target) {
        if (!isValidTarget(target, getOwner()) || distanceToSqr(target) > LASER_RANGE * LASER_RANGE) {
            stopLaserBeam();
            if (isValidTarget(target, getOwner())) {
                moveToward(targetCombatPosition(target), MOVE_SPEED * 1.35D);
            }
            return;
        }
        moveToward(targetCombatPosition(target), MOVE_SPEED * 1.15D);
        faceTarget(target);
        Vec3 impact = target.position().add(0.0D, target.getBbHeight() * 0.58D, 0.0D);
        if (!hasLineOfSight(target)) {
            stopLaserBeam();
            return;
        }
        laserBeamActive = true;
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                this,
                ModNetworking.LaserBeamPayload.droneActive(getId(), impact));
        if (attackCooldown <= 0) {
            attackCooldown = ATTACK_COOLDOWN_TICKS;
            level().playSound(null, blockPosition(), GeneratedMod.DRONE_LASER_FIRE_SOUND.get(), SoundSource.HOSTILE, 0.8F, 1.0F);
            // 每次激光都重置原版无敌时间，使连续命中都能造成伤害。
            target.invulnerableTime = 0;
            // The particles appear only when the hurt call reports that damage landed.
            if (target.hurt(level().damageSources().mobAttack(this), 5.0F)
                    && level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(RED_LASER_DUST, impact.x, impact.y, impact.z,
                        12, 0.22D, 0.22D, 0.22D, 0.025D);
                serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, impact.x, impact.y, impact.z,
                        6, 0.15D, 0.15D, 0.15D, 0.025D);
            }
        }
    }

    /**
     * A point 8 blocks from the target on the drone's side, raised by whichever is larger, 1.8 or
     * three quarters of the target's height. For a 1.95-tall mob, 0.75 × 1.95 = 1.46, so 1.8 is
     * used. If the drone is directly above the target, +Z is used as the direction.
     */
    private Vec3 targetCombatPosition(Entity target) {
        Vec3 retreat = position().subtract(target.position());
        Vec3 horizontal = new Vec3(retreat.x, 0.0D, retreat.z);
        Vec3 direction = horizontal.lengthSqr() < 0.01D ? new Vec3(0.0D, 0.0D, 1.0D) : horizontal.normalize();
        return target.position().add(direction.scale(COMBAT_STANDOFF))
                .add(0.0D, Math.max(1.8D, target.getBbHeight() * 0.75D), 0.0D);
    }

    /**
     * 1.9 blocks behind the owner's flat view direction and 3.2 blocks up. A near-vertical look
     * falls back to +Z.
     */
    private Vec3 ownerGuardPosition(Player owner) {
        Vec3 look = owner.getLookAngle();
        Vec3 horizontal = new Vec3(look.x, 0.0D, look.z);
        Vec3 forward = horizontal.lengthSqr() < 0.01D ? new Vec3(0.0D, 0.0D, 1.0D) : horizontal.normalize();
        return owner.position().subtract(forward.scale(1.9D)).add(0.0D, PROTECT_HOVER_HEIGHT, 0.0D);
    }

    private void faceTarget(Entity target) {
        if (target == null) {
            return;
        }
        Vec3 to = target.position().subtract(position());
        if (to.horizontalDistanceSqr() < 0.0001D) {
            return;
        }
        // atan2 minus 90 degrees gives vanilla yaw, where 0 faces +Z. A target along +X gives -90.
        float yRot = (float)(Math.atan2(to.z, to.x) * 180.0D / Math.PI) - 90.0F;
        setYRot(yRot);
        setYHeadRot(yRot);
    }

    /**
     * Within about 0.14 blocks, a squared distance of 0.02, the drone stops instead of hunting
     * back and forth around the point.
     */
    private void hoverAt(Vec3 target, double speed) {
        if (distanceToSqr(target) < 0.02D) {
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        moveToward(target, speed);
    }

    private void moveToward(Vec3 target, double speed) {
        Vec3 delta = target.subtract(position());
        if (delta.length() < 0.01D) {
            navigationPath = null;
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        // 以固定间隔或目标明显变化后重新计算路径。
        if (navigationRefresh-- <= 0 || navigationPath == null || !target.closerThan(navigationTarget, 1.5D)) {
            navigationTarget = target;
            navigationRefresh = NAVIGATION_RECALCULATE_TICKS;
            navigationPath = navigation.createPath(BlockPos.containing(target), 1);
        }
        // Heads for the next path node, or straight for the target when there is no path or it is
        // finished. A node closer than about 0.87 blocks is passed.
        Vec3 waypoint = navigationPath == null || navigationPath.isDone()
                ? target : navigationPath.getNextEntityPos(this);
        if (position().distanceToSqr(waypoint) < 0.75D && navigationPath != null && !navigationPath.isDone()) {
            navigationPath.advance();
            waypoint = navigationPath.isDone() ? target : navigationPath.getNextEntityPos(this);
        }
        delta = waypoint.subtract(position());
        if (delta.lengthSqr() < 0.0001D) {
            delta = target.subtract(position());
        }
        // The step is capped at speed without overshooting. A delta of 5 at speed 0.44 is scaled
        // to 0.44, while a delta of 0.2 is taken whole.
        Vec3 step = delta.scale(Math.min(1.0D, speed / Math.max(0.01D, delta.length())));

        // 前方受阻时先尝试破坏障碍，否则沿六个方向寻找可通行的绕行位移。
        if (!level().noCollision(this, getBoundingBox().move(step)) && !breakObstacleAhead(step)) {
            Vec3[] detours = {
                    new Vec3(step.x, step.y + speed, step.z),
                    new Vec3(step.x, step.y - speed, step.z),
                    new Vec3(step.x + speed, step.y, step.z),
                    new Vec3(step.x - speed, step.y, step.z),
                    new Vec3(step.x, step.y, step.z + speed),
                    new Vec3(step.x, step.y, step.z - speed)
            };
            for (Vec3 detour : detours) {
                if (level().noCollision(this, getBoundingBox().move(detour))) {
                    step = detour;
                    break;
                }
            }
        }

        move(MoverType.SELF, step);
        setDeltaMovement(Vec3.ZERO);
        if (delta.horizontalDistanceSqr() > 0.01D) {
            faceDirection(delta);
        }
    }

    /**
     * Scans every block cell touched by the moved box grown by 0.08. The first eligible block is
     * broken and drops its items, and then an 8-tick cooldown starts. A negative destroy speed
     * marks an unbreakable block such as bedrock.
     */
    private boolean breakObstacleAhead(Vec3 step) {
        if (getOperationMode() != OPERATION_UNRESTRICTED || obstacleBreakCooldown > 0
                || !(level() instanceof ServerLevel serverLevel)) {
            return false;
        }
        AABB obstacleSweep = getBoundingBox().move(step).inflate(0.08D);
        for (int x = (int) Math.floor(obstacleSweep.minX); x <= (int) Math.floor(obstacleSweep.maxX); x++) {
            for (int y = (int) Math.floor(obstacleSweep.minY); y <= (int) Math.floor(obstacleSweep.maxY); y++) {
                for (int z = (int) Math.floor(obstacleSweep.minZ); z <= (int) Math.floor(obstacleSweep.maxZ); z++) {
                    BlockPos position = new BlockPos(x, y, z);
                    BlockState state = serverLevel.getBlockState(position);
                    // 跳过空气、流体、带方块实体的方块和不可破坏的方块。
                    if (!state.isAir() && state.getFluidState().isEmpty() && !state.hasBlockEntity()
                            && state.getDestroySpeed(serverLevel, position) >= 0.0F) {
                        if (serverLevel.destroyBlock(position, true, this, 32)) {
                            obstacleBreakCooldown = OBSTACLE_BREAK_TICKS;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private void faceDirection(Vec3 direction) {
        float yRot = yRotFromVector(direction);
        setYRot(yRot);
        setYHeadRot(yRot);
    }

    private static float yRotFromVector(Vec3 direction) {
        return (float)(Math.atan2(direction.z, direction.x) * 180.0D / Math.PI) - 90.0F;
    }

    /**
     * Ranks entities by squared distance to the search centre, not to the drone, and returns null
     * when none match.
     */
    private Entity nearestTarget(Vec3 center, double horizontalRange, double verticalRange, Predicate<Entity> predicate) {
        AABB area = new AABB(
                center.x - horizontalRange, center.y - verticalRange, center.z - horizontalRange,
                center.x + horizontalRange, center.y + verticalRange, center.z + horizontalRange);
        return level().getEntities(this, area, predicate).stream()
                .min((a, b) -> Double.compare(a.distanceToSqr(center), b.distanceToSqr(center)))
                .orElse(null);
    }

    /**
     * A box test, not a distance test. An entity 10 blocks east and 10 north counts as inside even
     * though it is 14.1 blocks away.
     */
    private boolean isInsidePatrolArea(Entity entity) {
        if (entity == null) {
            return false;
        }
        Vec3 center = getPatrolCenter();
        return Math.abs(entity.getX() - center.x) <= PATROL_RADIUS
                && Math.abs(entity.getZ() - center.z) <= PATROL_RADIUS
                && Math.abs(entity.getY() - center.y) <= PATROL_VERTICAL_RANGE;
    }

    private boolean isManualPatrolTargetValid(Entity entity) {
        return isValidTarget(entity, getOwner()) && isInsidePatrolArea(entity);
    }

    /**
     * Within 64 blocks of the owner, a squared distance of 4096. A null owner always fails.
     */
    private boolean isTargetInOwnerRange(Entity entity, Player owner) {
        return owner != null && isValidTarget(entity, owner)
                && entity.distanceToSqr(owner) <= OWNER_TARGET_RANGE * OWNER_TARGET_RANGE;
    }

    /**
     * Other players and passive mobs pass, so sweep-all attacks anything attackable that is not
     * excluded. When owner is null there is no owner to exclude.
     */
    private boolean isValidTarget(Entity entity, Player owner) {
        return entity != null
                && entity.isAlive()
                && !entity.isSpectator()
                // 排除不可攻击的实体，避免反复空打。
                && entity.isAttackable()
                && entity.level() == level()
                && entity != this
                && entity != owner
                && !(entity instanceof DroneEntity)
                && !(entity instanceof Projectile)
                && !(entity instanceof ItemEntity);
    }

    /**
     * Resets every transient target, deadline and cooldown so the next tick starts target
     * selection from scratch.
     */
    private void clearTargets() {
        protectionTarget = null;
        manualTarget = null;
        patrolReportedTarget = null;
        protectionTargetUntil = 0;
        manualTargetUntil = 0;
        attackCooldown = 0;
        stopLaserBeam();
    }

    /**
     * Returns early unless a beam is marked active, so callers may run it every tick and still
     * send one stop packet per beam.
     */
    private void stopLaserBeam() {
        if (!laserBeamActive || level().isClientSide) {
            return;
        }
        laserBeamActive = false;
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                this,
                ModNetworking.LaserBeamPayload.stopped(getId()));
    }
}
