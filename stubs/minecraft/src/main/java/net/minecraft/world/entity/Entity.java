// Stand-in for Minecraft's Entity: an identity, a place and a motion in a level.
package net.minecraft.world.entity;

import net.minecraft.util.RandomSource;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ClipContext;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;

public abstract class Entity implements net.minecraft.world.scores.ScoreHolder, net.minecraft.world.level.entity.EntityAccess {
    private static int nextId;
    public int tickCount;
    private Entity vehicle;
    private final java.util.List<Entity> passengers = new java.util.ArrayList<>();
    /** The position at the start of this tick (for drawing between ticks). */
    public double xOld, yOld, zOld;
    /** Ticks of hurt immunity left (kept as mods set it). */
    public int invulnerableTime;
    private int id = ++nextId;
    public float fallDistance;
    /** Set for an entity that passes through blocks (vanilla: spectators, some projectiles). */
    public boolean noPhysics;
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    private EntityType<?> type;
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean removed;
    private boolean sprinting;
    private boolean shiftKeyDown;
    // no physics: an entity stands on the ground unless set otherwise
    private boolean onGround = true;
    private final Set<String> tags = new HashSet<>();
    private int remainingFireTicks;
    private boolean silent;
    private boolean invisible;
    private boolean invulnerable;
    public float yRotO;
    /** The pitch at the start of this tick (for drawing between ticks). */
    public float xRotO;
    private boolean canUpdate = true;
    /** The position at the start of the tick (set by moveTo), drawing interpolates from it. */
    public double xo;
    public double yo;
    public double zo;
    public float yHeadRot;
    CompoundTag persistentData;
    private boolean noGravity;
    /** The values the server syncs to clients, each kind of entity defining its own. */
    protected final SynchedEntityData entityData = new SynchedEntityData(this);

    protected Entity(Level level) {
        this.level = level;
        defineSynchedData();
        defineSynchedData(new SynchedEntityData.Builder(entityData));
        entityData.onUpdate = accessor -> onSyncedDataUpdated(java.util.List.of(SynchedEntityData.DataValue.of(accessor, entityData)));
    }

    /** A synced value changed (part 081). */
    public void onSyncedDataUpdated(net.minecraft.network.syncher.EntityDataAccessor<?> accessor) {
    }

    /** Synced values changed, as the client hears of them: each one's own hook in turn. */
    public void onSyncedDataUpdated(java.util.List<SynchedEntityData.DataValue<?>> values) {
        for (SynchedEntityData.DataValue<?> value : values) {
            onSyncedDataUpdated(value.accessor());
        }
    }

    protected void defineSynchedData() {
    }

    /** 1.21's form. */
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public int getId() {
        return id;
    }

    protected Entity(EntityType<?> type, Level level) {
        this(level);
        this.type = type;
        if (type.dimensions != null) {
            dimensions = type.dimensions;
        }
    }

    public EntityType<?> getType() {
        return type;
    }

    /** NeoForge's data attachments: the value of each type, made from its default when first asked for. */
    public final java.util.Map<net.neoforged.neoforge.attachment.AttachmentType<?>, Object> attachments = new java.util.HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getData(java.util.function.Supplier<net.neoforged.neoforge.attachment.AttachmentType<T>> type) {
        return (T) attachments.computeIfAbsent(type.get(), net.neoforged.neoforge.attachment.AttachmentType::create);
    }

    @SuppressWarnings("unchecked")
    public <T> T setData(java.util.function.Supplier<net.neoforged.neoforge.attachment.AttachmentType<T>> type, T data) {
        return (T) attachments.put(type.get(), data);
    }

    /** The same, by the attachment type itself rather than its holder (part 002). */
    @SuppressWarnings("unchecked")
    public <T> T getData(net.neoforged.neoforge.attachment.AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, net.neoforged.neoforge.attachment.AttachmentType::create);
    }

    @SuppressWarnings("unchecked")
    public <T> T setData(net.neoforged.neoforge.attachment.AttachmentType<T> type, T data) {
        return (T) attachments.put(type, data);
    }

    /** Takes the value off; the old one, or null (part 002). */
    @SuppressWarnings("unchecked")
    public <T> T removeData(net.neoforged.neoforge.attachment.AttachmentType<T> type) {
        return (T) attachments.remove(type);
    }

    /** The value attached of the type, or null when none was made. */
    @SuppressWarnings("unchecked")
    public <T> T getExistingDataOrNull(net.neoforged.neoforge.attachment.AttachmentType<T> type) {
        return (T) attachments.get(type);
    }

    /** Forge's patch: what the entity offers of the capability (its attached providers). */
    public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(net.minecraftforge.common.capabilities.Capability<T> capability, net.minecraft.core.Direction side) {
        return capability.of(this);
    }

    /** NeoForge's entity capabilities: what the capability's provider for this entity's type gives (null: none). */
    public <T> T getCapability(net.neoforged.neoforge.capabilities.EntityCapability<T, Void> capability) {
        return capability.getCapability(this, null);
    }

    public net.minecraft.core.RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    /** The name of its type. */
    protected Component getTypeName() {
        return Component.translatable(type.getDescriptionId());
    }

    private Component customName;
    private boolean customNameVisible;
    /** Set when the motion was changed from outside, so that it is sent to the players. */
    public boolean hurtMarked;

    public Component getCustomName() {
        return customName;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public void setCustomName(Component name) {
        customName = name;
    }

    /** The server of the level the entity is in (null on the client). */
    public net.minecraft.server.MinecraftServer getServer() {
        return level == null ? null : level.getServer();
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean visible) {
        customNameVisible = visible;
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    /** The height at that fraction of the entity's height. */
    public double getY(double scale) {
        return y + getBbHeight() * scale;
    }

    /** The later form of hurt, on the server's level. */
    public boolean hurtServer(net.minecraft.server.level.ServerLevel level, net.minecraft.world.damagesource.DamageSource source, float amount) {
        return hurt(source, amount);
    }

    public Component getDisplayName() {
        return getName();
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** The height of the eyes above the ground. */
    public double getEyeY() {
        return getY() + getEyeHeight();
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void setPos(double x, double y, double z) {
        setBox = null;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    /** Moves the entity there at once. */
    /** Moves it there, keeping the destination's chunk loaded a moment (the stand-in's chunks are always loaded). */
    public final void teleportToWithTicket(double x, double y, double z) {
        teleportTo(x, y, z);
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    /** What the entity looks at within the distance: the first block on its line of sight. */
    public HitResult pick(double distance, float partialTicks, boolean fluids) {
        Vec3 from = getEyePosition();
        Vec3 to = from.add(getViewVector(partialTicks).scale(distance));
        return level().clip(new ClipContext(from, to, ClipContext.Block.OUTLINE, fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    /** The size worked out by refreshDimensions; until then a player's, 0.6 wide and 1.8 high, for every entity. */
    protected EntityDimensions dimensions;
    private Pose pose = Pose.STANDING;

    public float getBbWidth() {
        return dimensions == null ? 0.6F : dimensions.width();
    }

    public float getBbHeight() {
        return dimensions == null ? 1.8F : dimensions.height();
    }

    public Pose getPose() {
        return pose;
    }

    /** A new pose takes its size at once (vanilla: through the synced pose's update). */
    public void setPose(Pose pose) {
        if (this.pose != pose) {
            this.pose = pose;
            refreshDimensions();
        }
    }

    /** The size in that pose: its type's, where the type's builder gave one, else the stand-in's 0.6 x 1.8. */
    public EntityDimensions getDimensions(Pose pose) {
        return type != null && type.dimensions != null ? type.dimensions : EntityDimensions.scalable(0.6F, 1.8F);
    }

    /** Works the size out anew for the pose, as the loaders' size hooks change it. */
    public void refreshDimensions() {
        EntityDimensions next = getDimensions(pose);
        for (standin.GameListener listener : standin.GameEvents.LISTENERS) {
            next = listener.entitySize(this, pose, dimensions, next);
        }
        dimensions = next;
    }

    /** A box set by setBoundingBox, kept until the entity moves (part 081). */
    private AABB setBox;

    public void setBoundingBox(AABB box) {
        setBox = box;
    }

    public AABB getBoundingBox() {
        if (setBox != null) {
            return setBox;
        }
        return makeBoundingBox();
    }

    /** The box around the entity where it stands, from its size (an entity may make its own). */
    protected AABB makeBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    /** The chunk the entity stands in. */
    public ChunkPos chunkPosition() {
        return new ChunkPos(BlockPos.containing(x, y, z));
    }

    /** Whether the eyes are in water. */
    public boolean isUnderWater() {
        return level.getBlockState(BlockPos.containing(getEyePosition())).getFluidState().is(FluidTags.WATER);
    }

    /** The eye height of the pose's size (1.20 entities may give their own). */
    public float getEyeHeight() {
        return getStandingEyeHeight(getPose(), dimensions);
    }

    /** The size's eye height; until a size is worked out, as vanilla's default: 0.85 of the height. */
    protected float getStandingEyeHeight(Pose pose, EntityDimensions size) {
        return size == null ? getBbHeight() * 0.85F : size.eyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    /** The eyes, between the old and the new position. */
    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(xo + (x - xo) * partialTick, yo + (y - yo) * partialTick + getEyeHeight(), zo + (z - zo) * partialTick);
    }

    /** The position between the old and the new one. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (x - xo) * partialTick, yo + (y - yo) * partialTick, zo + (z - zo) * partialTick);
    }

    /** The pitch as drawn (the stand-in does not interpolate rotations). */
    public float getViewXRot(float partialTick) {
        return getXRot();
    }

    /** The yaw as drawn (the stand-in does not interpolate rotations). */
    public float getViewYRot(float partialTick) {
        return getYRot();
    }

    public float getYHeadRot() {
        return yHeadRot;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    public void resetFallDistance() {
        fallDistance = 0.0F;
    }

    /** Forge's: whether the entity ticks (its level skips one that can't). */
    public boolean canUpdate() {
        return canUpdate;
    }

    public void canUpdate(boolean value) {
        canUpdate = value;
    }

    public double distanceToSqr(Entity other) {
        return position().subtract(other.position()).lengthSqr();
    }

    /** The unit vector the entity looks along (rotations are not interpolated here). */
    public Vec3 getViewVector(float partialTicks) {
        return calculateViewVector(xRot, yRot);
    }

    /** The unit vector along that pitch and yaw, in degrees. */
    public final Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = xRot * (Math.PI / 180.0);
        double yaw = -yRot * (Math.PI / 180.0);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** Turns the entity to a yaw and pitch (kept within a turn). */
    protected void setRot(float yRot, float xRot) {
        setYRot(yRot % 360.0F);
        setXRot(xRot % 360.0F);
    }

    /** Whether other entities push it (collisions are the engine's). */
    public boolean isPushable() {
        return false;
    }

    /** Whether fire can't hurt it. */
    public boolean fireImmune() {
        return false;
    }

    /** The mouse turns the entity: 0.15 degrees a unit, the pitch kept within straight up and down. */
    public void turn(double yRot, double xRot) {
        setXRot(net.minecraft.util.Mth.clamp(getXRot() + (float) xRot * 0.15F, -90.0F, 90.0F));
        setYRot(getYRot() + (float) yRot * 0.15F);
    }

    /** Where the entity's attachment points are (its name tag over its head...). */
    public EntityAttachments getAttachments() {
        return new EntityAttachments(getBbWidth(), getBbHeight());
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    /** The horizontal direction the entity faces. */
    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void moveTo(double x, double y, double z) {
        moveTo(new Vec3(x, y, z));
    }

    public void moveTo(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
        xo = pos.x;
        yo = pos.y;
        zo = pos.z;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** A player uses the entity with that hand; most entities have no use action. */
    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** A player uses the entity at that point on it (before interact; most entities pass). */
    public InteractionResult interactAt(Player player, net.minecraft.world.phys.Vec3 location, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void push(double dx, double dy, double dz) {
        setDeltaMovement(deltaMovement.add(dx, dy, dz));
    }

    /** Pushed by an entity it touches (collisions are the engine's: nothing calls it here). */
    public void push(Entity entity) {
    }

    /** A player touches it (as items and orbs are picked up). */
    public void playerTouch(net.minecraft.world.entity.player.Player player) {
    }

    /** Whether clients draw it at that squared distance from the camera (within 64 blocks by default, as its box allows). */
    public boolean shouldRenderAtSqrDistance(double distance) {
        AABB box = getBoundingBox();
        double size = (box.getXsize() + box.getYsize() + box.getZsize()) / 3.0 * 64.0;
        return distance < size * size;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    /** Landing after a fall: only living entities take fall damage (LivingEntity's); this one takes none. */
    public boolean causeFallDamage(float fallDistance, float damageMultiplier, DamageSource source) {
        return false;
    }

    /** Only living entities take damage; this one refuses it. */
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    /** Vanilla's answer, then the loaders' (NeoForge's EntityInvulnerabilityCheckEvent, part 031). */
    public boolean isInvulnerableTo(DamageSource source) {
        boolean invulnerable = isRemoved() || this.invulnerable;
        for (standin.GameListener listener : standin.GameEvents.LISTENERS) {
            invulnerable = listener.invulnerableTo(this, source, invulnerable);
        }
        return invulnerable;
    }

    /** Whether water fills the block at its feet. */
    public boolean isInWater() {
        return level.getBlockState(blockPosition()).getFluidState().is(FluidTags.WATER);
    }

    /** Whether a block that stops movement fills the spot at its eyes (where vanilla's suffocation checks). */
    public boolean isInWall() {
        if (noPhysics) {
            return false;
        }
        return level().getBlockState(BlockPos.containing(getX(), getEyeY(), getZ())).blocksMotion();
    }

    /** The sounds it makes play in this category. */
    public net.minecraft.sounds.SoundSource getSoundSource() {
        return net.minecraft.sounds.SoundSource.NEUTRAL;
    }

    /** A game event made by it where it stands. */
    public void gameEvent(net.minecraft.world.level.gameevent.GameEvent event) {
        level().gameEvent(this, event, blockPosition());
    }

    public boolean isInWaterOrBubble() {
        return isInWater();
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        remainingFireTicks = ticks;
    }

    /** Sets the entity on fire for that long, unless it burns longer already. */
    public void setSecondsOnFire(int seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, seconds * 20);
    }

    /** 1.21's form of setSecondsOnFire. */
    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20.0F));
    }

    public String getScoreboardName() {
        return getStringUUID();
    }

    /** The scoreboard team the entity is on, or null. */
    public PlayerTeam getTeam() {
        return level().getServer() == null ? null : level().getServer().getScoreboard().getPlayersTeam(getScoreboardName());
    }

    private boolean glowingTag;

    /** The outline seen through walls (set by commands and mods, as the Glowing effect's). */
    public void setGlowingTag(boolean glowing) {
        glowingTag = glowing;
    }

    public boolean hasGlowingTag() {
        return glowingTag;
    }

    /** The forced form: mounts even where the vehicle would refuse a rider (the stand-in's vehicles refuse none). */
    public boolean startRiding(Entity vehicle, boolean force) {
        return startRiding(vehicle);
    }

    /** Whether the two are on one team. */
    public boolean isAlliedTo(Entity other) {
        PlayerTeam team = getTeam();
        return team != null && team == other.getTeam();
    }

    /** Mounts the vehicle unless a loader's listener stops it. */
    public boolean startRiding(Entity vehicle) {
        if (vehicle == this || this.vehicle != null || standin.GameEvents.any(l -> l.entityMount(this, vehicle, true))) {
            return false;
        }
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    /** Leaves its vehicle and lets its riders off. */
    public void unRide() {
        ejectPassengers();
        stopRiding();
    }

    /** Where a rider stands after leaving it: on top of it. */
    public net.minecraft.world.phys.Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new net.minecraft.world.phys.Vec3(x, getBoundingBox().maxY, z);
    }

    /** Moves the rider to its seat. */
    protected void positionRider(Entity passenger, MoveFunction moveFunction) {
        net.minecraft.world.phys.Vec3 seat = getPassengerRidingPosition(passenger);
        moveFunction.accept(passenger, seat.x, seat.y, seat.z);
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    /** Gets off, unless a loader's listener stops the dismount (part 003: NeoForge's EntityMountEvent, as vanilla's removeVehicle asks). */
    public void stopRiding() {
        removeVehicle();
    }

    /** Gets off its vehicle. */
    public void removeVehicle() {
        if (vehicle != null) {
            Entity from = vehicle;
            if (standin.GameEvents.any(l -> l.entityMount(this, from, false))) {
                return;
            }
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : new java.util.ArrayList<>(passengers)) {
            passenger.stopRiding();
        }
    }

    public java.util.List<Entity> getPassengers() {
        return java.util.List.copyOf(passengers);
    }

    public Entity getVehicle() {
        return vehicle;
    }

    // part 081 (trolley problem): vehicles and their riders, vanilla's defaults
    /** Set for an entity that keeps blocks from being placed in it. */
    public boolean blocksBuilding;
    /** Set for an entity drawn even out of view. */
    public boolean noCulling;

    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    /** The vehicle at the bottom of the stack the entity rides in (itself if it rides nothing). */
    public Entity getRootVehicle() {
        Entity root = this;
        while (root.getVehicle() != null) {
            root = root.getVehicle();
        }
        return root;
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    /** The rider that steers it (none by default). */
    public LivingEntity getControllingPassenger() {
        return null;
    }

    /** Where a rider sits: its position and the seat's place on it. */
    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return new Vec3(x, y, z).add(getPassengerAttachmentPoint(passenger, getDimensions(Pose.STANDING), 1.0F));
    }

    /** The seat's place on it: on top of its box. */
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float partialTick) {
        return new Vec3(0.0D, getBbHeight(), 0.0D);
    }

    /** Whether its riders sit. */
    public boolean shouldRiderSit() {
        return true;
    }

    /** Whether a rider may use things while riding it. */
    public boolean canRiderInteract() {
        return false;
    }

    /** Whether this side runs its AI: the server. */
    public boolean isEffectiveAi() {
        return !level.isClientSide;
    }

    public boolean isControlledByLocalInstance() {
        return false;
    }

    private float maxUpStep$1_20;

    /** How high it steps up while moving (none by default; 1.20's setMaxUpStep sets it). */
    public float maxUpStep() {
        return maxUpStep$1_20;
    }

    public void setMaxUpStep(float maxUpStep) {
        this.maxUpStep$1_20 = maxUpStep;
    }

    /** The client's smooth move to a position the server sent: the stand-in puts it there at once. */
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        setPos(x, y, z);
        setRot(yRot, xRot);
    }

    public int getBlockX() {
        return net.minecraft.util.Mth.floor(x);
    }

    public int getBlockY() {
        return net.minecraft.util.Mth.floor(y);
    }

    public int getBlockZ() {
        return net.minecraft.util.Mth.floor(z);
    }

    /** Has its motion sent to clients (the stand-in's client sees the server's entities). */
    protected void markHurt() {
    }

    /**
     * Moves by the vector, axis by axis (y, then x, then z), stopped where its box would go into a
     * block; a side move that a block stops goes up on it where the block is no higher than
     * maxUpStep. (The stand-in's blocks are full cubes.)
     */
    public void move(MoverType type, Vec3 movement) {
        if (noPhysics) {
            setPos(x + movement.x, y + movement.y, z + movement.z);
            return;
        }
        double[] step = {0, movement.y, 0, movement.x, 0, 0, 0, 0, movement.z};
        horizontalCollision = false;
        verticalCollision = false;
        verticalCollisionBelow = false;
        for (int axis = 0; axis < 3; axis++) {
            double dx = step[axis * 3 + 0], dy = step[axis * 3 + 1], dz = step[axis * 3 + 2];
            if (dx == 0 && dy == 0 && dz == 0) {
                continue;
            }
            if (level.noCollision(this, getBoundingBox().move(dx, dy, dz))) {
                setPos(x + dx, y + dy, z + dz);
                // a move up leaves the ground (part 003), as vanilla's: nothing below it was met
                onGround &= dy <= 0;
            } else if (dy == 0 && maxUpStep() > 0 && level.noCollision(this, getBoundingBox().move(dx, maxUpStep(), dz))) {
                setPos(x + dx, y + maxUpStep(), z + dz);
            } else {
                if (dy < 0) {
                    onGround = true;
                    verticalCollisionBelow = true;
                }
                if (dy != 0) {
                    verticalCollision = true;
                } else {
                    horizontalCollision = true;
                }
            }
        }
        stepOnBlockBelow();
    }

    /** Having moved: on the ground and not sneaking, it steps on the block under it. */
    protected void stepOnBlockBelow() {
        if (onGround && !isShiftKeyDown()) {
            BlockPos on = BlockPos.containing(x, y - 0.2, z);
            net.minecraft.world.level.block.state.BlockState under = level.getBlockState(on);
            under.getBlock().stepOn(level, on, under, this);
        }
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** A sound from the entity, heard by everyone near (the stand-in's level records it); none when silent. */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!silent && level instanceof ServerLevel server) {
            server.playedSounds.add(new ServerLevel.PlayedSound(sound, x, y, z, volume, pitch));
        }
    }

    /** Whether it is made of part entities (NeoForge's addition; part 003). */
    public boolean isMultipartEntity() {
        return false;
    }

    /** Whether the level writes it to disk with its chunk (part 003). */
    public boolean shouldBeSaved() {
        return !isRemoved();
    }

    /** The parts of a multipart entity, or null for a plain one (NeoForge's addition). */
    public net.neoforged.neoforge.entity.PartEntity<?>[] getParts() {
        return null;
    }

    /** The data mods keep on the entity (Forge's and NeoForge's addition). */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    /** Saves the entity with its type's id, as a chunk saves it; false for one that is not saved (a player). */
    public boolean save(CompoundTag tag) {
        if (type == null || type == EntityType.PLAYER || removed) {
            return false;
        }
        tag.putString("id", type.toString());
        saveWithoutId(tag);
        return true;
    }

    /** The entity's saved data (the stand-in keeps no position in it: loading places it anew). */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putUUID("UUID", uuid);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putBoolean("Silent", silent);
        tag.putBoolean("NoGravity", noGravity);
        if (persistentData != null) {
            tag.put("ForgeData", persistentData.copy());
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        if (tag.hasUUID("UUID")) {
            uuid = tag.getUUID("UUID");
        }
        invulnerable = tag.getBoolean("Invulnerable");
        silent = tag.getBoolean("Silent");
        noGravity = tag.getBoolean("NoGravity");
        if (tag.contains("Motion")) {
            ListTag motion = tag.getList("Motion", 6);
            setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        }
        if (tag.contains("ForgeData")) {
            persistentData = tag.getCompound("ForgeData").copy();
        }
        readAdditionalSaveData(tag);
    }

    /** Writes the entity's own data (each kind of entity adds its fields). */
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    /** Crouching: the stand-in's players crouch while they sneak. */
    public boolean isCrouching() {
        return shiftKeyDown;
    }

    public boolean isInvisibleTo(net.minecraft.world.entity.player.Player player) {
        return !isSpectator() && isInvisible();
    }

    /** Whether the name tag shows (vanilla: a custom name that is set to show; players override it). */
    public boolean shouldShowName() {
        return false;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public RandomSource getRandom() {
        return random;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    /** Whether a player's attack may hit it (living entities; others say so themselves). */
    public boolean isAttackable() {
        return true;
    }

    /** Whether a look at it picks it out (a plain entity is not picked; a living one is). */
    public boolean isPickable() {
        return false;
    }

    /** How far its box grows for a pick. */
    public float getPickRadius() {
        return 0.0F;
    }

    /** Whether it takes an attack its own way, so that no damage follows (a plain entity does not). */
    public boolean skipAttackInteraction(Entity attacker) {
        return false;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    /** Removed for that reason (the first one given stays); riders get off, and a killed or discarded entity gets off its own vehicle; the first time, it hears of it (onRemovedFromLevel). */
    public void remove(RemovalReason reason) {
        boolean wasRemoved = removed;
        removed = true;
        if (removalReason == null) {
            removalReason = reason;
        }
        if (removalReason.shouldDestroy()) {
            stopRiding();
        }
        ejectPassengers();
        if (!wasRemoved) {
            onRemovedFromLevel();
            onRemovedFromWorld();
        }
    }

    private RemovalReason removalReason;

    /** Whether fluids push it (yes, unless it says otherwise). */
    public boolean isPushedByFluid() {
        return true;
    }

    /** Whether powder snow freezes it. */
    public boolean canFreeze() {
        return true;
    }

    /** Whether its box moved by the offset would be free of blocks (the stand-in's blocks are whole cubes). */
    public boolean isFree(double dx, double dy, double dz) {
        net.minecraft.world.phys.AABB box = getBoundingBox().move(dx, dy, dz);
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    if (level().getBlockState(new net.minecraft.core.BlockPos(x, y, z)).blocksMotion()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** After a melee hit: the attacker's thorns and the target's enchantment reactions (the stand-in's enchantments react to nothing). */
    public void doEnchantDamageEffects(LivingEntity attacker, Entity target) {
    }

    /** Drops a copy of the stack offsetY above its feet. */
    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(net.minecraft.world.item.ItemStack stack, float offsetY) {
        if (stack.isEmpty() || level().isClientSide()) {
            return null;
        }
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level(), getX(), getY() + offsetY, getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }

    /** Marks it removed for the reason, as its level does when it takes it out. */
    public void setRemoved(RemovalReason reason) {
        remove(reason);
    }

    /** Why the entity was removed; null while it is in its level. */
    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() {
            return destroy;
        }
    }

    /** Forge's (1.20): moves the entity to another level, where the teleporter puts it; null when it gives no place. */
    public Entity changeDimension(net.minecraft.server.level.ServerLevel destination, net.minecraftforge.common.util.ITeleporter teleporter) {
        if (standin.GameEvents.any(l -> l.travelToDimension(this, destination.dimension()))) {
            return null;
        }
        net.minecraft.world.level.portal.PortalInfo info = teleporter.getPortalInfo(this, destination, l -> null);
        if (info == null || !(level instanceof net.minecraft.server.level.ServerLevel from)) {
            return null;
        }
        from.releaseEntity(this);
        setLevel(destination);
        setPos(info.pos.x, info.pos.y, info.pos.z);
        setDeltaMovement(info.speed);
        setYRot(info.yRot);
        setXRot(info.xRot);
        destination.addFreshEntity(this);
        return this;
    }

    /** 1.21's: moves the entity to the transition's level, place, motion and facing, then runs its after-step. */
    public Entity changeDimension(net.minecraft.world.level.portal.DimensionTransition transition) {
        if (!(level instanceof net.minecraft.server.level.ServerLevel from)) {
            return null;
        }
        from.releaseEntity(this);
        setLevel(transition.newLevel());
        setPos(transition.pos().x, transition.pos().y, transition.pos().z);
        setDeltaMovement(transition.speed());
        setYRot(transition.yRot());
        setXRot(transition.xRot());
        transition.newLevel().addFreshEntity(this);
        transition.postDimensionTransition().onTransition(this);
        return this;
    }

    /** Frozen through by powder snow: the frozen ticks reach the 140 it takes. */
    public boolean isFullyFrozen() {
        return ticksFrozen >= 140;
    }

    private int ticksFrozen;
    private int airSupply = 300;

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        ticksFrozen = ticks;
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int air) {
        airSupply = air;
    }

    /** The air an entity holds when full (300 ticks). */
    public int getMaxAirSupply() {
        return 300;
    }

    /** Puts the fire out. */
    public void clearFire() {
        remainingFireTicks = 0;
    }

    /** The burning flag the clients see; the stand-in's burning is the fire ticks alone. */
    public void setSharedFlagOnFire(boolean onFire) {
    }

    /** Removed as killed (a living entity dies of it instead). */
    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    /** A command source at the entity, with a non-player's permission level 0 (a player's source is the player's own). */
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        return new net.minecraft.commands.CommandSourceStack(getServer(), this, 0, getScoreboardName());
    }

    /** The last position and yaw become the present ones (nothing is drawn between the two). */
    public void setOldPosAndRot() {
        xo = xOld = x;
        yo = yOld = y;
        zo = zOld = z;
        yRotO = yRot;
    }

    /** The entity's own part of a tick: the last position is kept, the tick counted, a fire burns down. */
    public void baseTick() {
        xOld = x;
        yOld = y;
        zOld = z;
        tickCount++;
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
        checkInsideBlocks();
    }

    /** On the server, the blocks its body is in hear of it, feet up (part 081 for players; part 053 for all). */
    protected void checkInsideBlocks() {
        if (!(level() instanceof net.minecraft.server.level.ServerLevel server) || isRemoved()) {
            return;
        }
        BlockPos feet = blockPosition();
        int top = Math.max(feet.getY(), net.minecraft.util.Mth.floor(getBoundingBox().maxY - 1.0E-7D));
        for (int y = feet.getY(); y <= top && !isRemoved(); y++) {
            BlockPos pos = new BlockPos(feet.getX(), y, feet.getZ());
            server.getBlockState(pos).entityInside(server, pos, this);
        }
    }

    /** Drops one of the item that far above the entity's feet (1.20's form). */
    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(net.minecraft.world.level.ItemLike item, int offsetY) {
        net.minecraft.world.entity.item.ItemEntity drop = new net.minecraft.world.entity.item.ItemEntity(level(), getX(), getY() + offsetY, getZ(), new net.minecraft.world.item.ItemStack(item));
        level().addFreshEntity(drop);
        return drop;
    }

    /** Drops one of the item at the entity's feet. */
    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(net.minecraft.world.level.ItemLike item) {
        return spawnAtLocation(new net.minecraft.world.item.ItemStack(item));
    }

    /** Drops the stack as an item at the entity's feet. */
    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(net.minecraft.world.item.ItemStack stack) {
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level(), getX(), getY(), getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }

    public float getVisualRotationYInDegrees() {
        return getYRot();
    }

    /** One game tick: the entity moves by its motion (unless it moves itself), and a fire burns down (its damage is the engine's). */
    public void tick() {
        baseTick();
        // vanilla's own Entity.tick moves nothing: the motion here stands in for its subclasses' own moves
        // (living things, projectiles, items); a mod's class right under Entity (part 081) or Projectile moves itself
        Class<?> parent = getClass().getSuperclass();
        boolean ownMover = (parent == Entity.class || parent == net.minecraft.world.entity.projectile.Projectile.class)
            && !getClass().getName().startsWith("net.minecraft.");
        if (!Vec3.ZERO.equals(deltaMovement) && !ownMover) {
            setPos(x + deltaMovement.x, y + deltaMovement.y, z + deltaMovement.z);
        }
    }

    /** 26.x's name of getTags: the entity's own tags, to read and change. */
    public Set<String> entityTags() {
        return tags;
    }

    /** 26.x: set when the motion was changed from outside, so that it is sent to the clients (the stand-in has none to send to). */
    public boolean syncVelocity;

    /** Its motion changed this tick and is to be sent to the clients. */
    public boolean hasImpulse;

    /** The victim's death credits its killer (a player counts the kill). */
    public void awardKillScore(Entity killed, int score, net.minecraft.world.damagesource.DamageSource source) {
    }

    /** The entity killed the victim (the victim's death calls this on its killer); true as vanilla's. */
    public boolean killedEntity(net.minecraft.server.level.ServerLevel level, LivingEntity victim) {
        return true;
    }

    /** A player starts seeing the entity (it was added to the player's level). */
    public void startSeenByPlayer(net.minecraft.server.level.ServerPlayer player) {
    }

    /** A player stops seeing the entity. */
    public void stopSeenByPlayer(net.minecraft.server.level.ServerPlayer player) {
    }

    /** Whether the last move was stopped sideways or up/down by a block. */
    public boolean horizontalCollision;
    public boolean verticalCollision;

    /** The stand-in's world holds no lava. */
    public boolean isInLava() {
        return false;
    }

    /** Whether it shows the outline: its glowing tag (the Glowing effect's outline is the client's). */
    public boolean isCurrentlyGlowing() {
        return hasGlowingTag();
    }

    /** Whether projectiles may hit it. */
    public boolean canBeHitByProjectile() {
        return isAlive() && isPickable();
    }

    /** Whether other entities stand on or bump into it as into a block (most don't). */
    public boolean canBeCollidedWith() {
        return false;
    }

    /** Whether it bumps into that entity. */
    public boolean canCollideWith(Entity other) {
        return other.canBeCollidedWith() && !isPassengerOfSameVehicle(other);
    }

    public boolean isPassengerOfSameVehicle(Entity other) {
        return vehicle != null && vehicle == other.vehicle;
    }

    /** An entity event (a byte a server sent) arrives on the client; most entities have none. */
    public void handleEntityEvent(byte id) {
    }

    /** NeoForge's: how deep it stands in that fluid (the stand-in's world has no fluids). */
    public double getFluidTypeHeight(net.neoforged.neoforge.fluids.FluidType type) {
        return 0.0D;
    }

    /** NeoForge's: the fluid it stands deepest in (none in the stand-in's world). */
    public net.neoforged.neoforge.fluids.FluidType getMaxHeightFluidType() {
        return net.neoforged.neoforge.fluids.FluidType.EMPTY;
    }

    private int portalCooldown;

    /** Whether it stands in water or in the rain. */
    public boolean isInWaterOrRain() {
        return isInWater() || level().isRainingAt(blockPosition());
    }

    /** The same, bubble columns being water to the stand-in. */
    public boolean isInWaterRainOrBubble() {
        return isInWaterOrRain();
    }

    /** The light at its spot as a share of full light (0..1). */
    public float getLightLevelDependentMagicValue() {
        return level().getMaxLocalRawBrightness(blockPosition()) / 15.0F;
    }

    /** Forge's: it has just joined its level (the level starts tracking it). */
    public void onAddedToWorld() {
    }

    /** The packet that shows it to a client that starts seeing it. */
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getAddEntityPacket() {
        return new net.minecraft.network.protocol.game.ClientboundAddEntityPacket(this);
    }

    /** Whether a camera at that spot draws it: by its squared distance (shouldRenderAtSqrDistance). */
    public boolean shouldRender(double cameraX, double cameraY, double cameraZ) {
        double dx = getX() - cameraX;
        double dy = getY() - cameraY;
        double dz = getZ() - cameraZ;
        return shouldRenderAtSqrDistance(dx * dx + dy * dy + dz * dz);
    }

    /** NeoForge's: it has just been taken out of its level (killed, discarded, unloaded). */
    public void onRemovedFromLevel() {
    }

    /** The client's level has taken it out, as the server said (the stand-in's client levels take none out). */
    public void onClientRemoval() {
    }

    /** Struck by lightning: set on fire for 8 seconds and hurt by 5. */
    public void thunderHit(net.minecraft.server.level.ServerLevel level, LightningBolt lightning) {
        igniteForSeconds(8.0F);
        hurt(damageSources().lightningBolt(), 5.0F);
    }

    /** It may not go through a portal for the next 300 ticks. */
    public void setPortalCooldown() {
        portalCooldown = 300;
    }

    public boolean isOnPortalCooldown() {
        return portalCooldown > 0;
    }

    /** The fall each tick when gravity applies (an entity's own; none by default). */
    protected double getDefaultGravity() {
        return 0.0D;
    }

    public double getGravity() {
        return isNoGravity() ? 0.0D : getDefaultGravity();
    }

    /** Whether flames are drawn on it: while it burns, unless a spectator. */
    public boolean displayFireAnimation() {
        return isOnFire() && !isSpectator();
    }

    // part 003
    /** Whether its last move was stopped by a block below. */
    public boolean verticalCollisionBelow;
    /** How far it has walked (the walk animation reads it; the stand-in does not advance it). */
    public float walkDist;
    public float walkDistO;

    /** Takes another id (multipart entities number their parts after the parent). */
    public void setId(int id) {
        this.id = id;
    }

    public boolean hasPassenger(Entity entity) {
        return getPassengers().contains(entity);
    }

    /** Whether that is this entity (a part entity answers for its parent). */
    public boolean is(Entity entity) {
        return this == entity;
    }

    /** The stack a pick-block gives for it; none by default. */
    public net.minecraft.world.item.ItemStack getPickResult() {
        return null;
    }

    /** Moves to a place and rotation at once, keeping the old position for interpolation. */
    public void absMoveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot % 360.0F);
        setXRot(Math.max(-90.0F, Math.min(90.0F, xRot)) % 360.0F);
        yRotO = getYRot();
        xRotO = getXRot();
    }

    /** Puts the rider where it sits on this vehicle. */
    public void positionRider(Entity passenger) {
        if (hasPassenger(passenger)) {
            passenger.setPos(getPassengerRidingPosition(passenger));
        }
    }

    /** 1.20's form of lerpTo, with the teleport flag (put there at once either way). */
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        lerpTo(x, y, z, yRot, xRot, steps);
    }

    /** The box the renderer culls it by: its own box. */
    public AABB getBoundingBoxForCulling() {
        return getBoundingBox();
    }

    /** Pushes it away from an entity it touches (collisions are the engine's: nothing calls it here). */
    protected void doPush(Entity entity) {
        entity.push(this);
    }

    /** Whether a value of that attachment type was made for it (part 003). */
    public boolean hasData(java.util.function.Supplier<? extends net.neoforged.neoforge.attachment.AttachmentType<?>> type) {
        return attachments.containsKey(type.get());
    }

    /** Sends the attachment to the clients that see it (the stand-in's client shares the server's entities). */
    public void syncData(java.util.function.Supplier<? extends net.neoforged.neoforge.attachment.AttachmentType<?>> type) {
    }

    /** Forge's hook: the entity has left its level (heard once, as it is removed). */
    public void onRemovedFromWorld() {
    }

    /** A point within the entity's width (times scale) of its centre, on x. */
    public double getRandomX(double scale) {
        return getX() + getBbWidth() * (2.0D * random.nextDouble() - 1.0D) * scale;
    }

    /** A height within the entity's box. */
    public double getRandomY() {
        return getY() + getBbHeight() * random.nextDouble();
    }

    /** A point within the entity's width (times scale) of its centre, on z. */
    public double getRandomZ(double scale) {
        return getZ() + getBbWidth() * (2.0D * random.nextDouble() - 1.0D) * scale;
    }

    /** Sneaking as seen by others (vanilla: crouching hides the name tag). */
    public boolean isDiscrete() {
        return isShiftKeyDown();
    }

    /** Swimming: the swimming pose. */
    public boolean isSwimming() {
        return getPose() == Pose.SWIMMING;
    }

    /** Whether it muffles vibrations (wool-like entities do). */
    public boolean dampensVibrations() {
        return false;
    }

    /** 1.20's fall bookkeeping as it moves: landing takes the fall (the block's fallOn), falling adds up. */
    protected void checkFallDamage(double y, boolean onGround, net.minecraft.world.level.block.state.BlockState state, net.minecraft.core.BlockPos pos) {
        if (onGround) {
            if (fallDistance > 0.0F) {
                state.getBlock().fallOn(level(), state, pos, this, fallDistance);
            }
            fallDistance = 0.0F;
        } else if (y < 0.0D) {
            fallDistance -= (float) y;
        }
    }
    /** Whether it takes riders at all (1.20.5+; the vehicle's own canAddPassenger says whether this one). */
    protected boolean couldAcceptPassenger() {
        return true;
    }

    /** Where the client's smooth move is heading (none in progress: where it is). */
    public double lerpTargetX() {
        return getX();
    }

    public double lerpTargetY() {
        return getY();
    }

    public double lerpTargetZ() {
        return getZ();
    }

    public float lerpTargetYRot() {
        return getYRot();
    }

    public float lerpTargetXRot() {
        return getXRot();
    }

    /** A rider turned (its vehicle may hold it to a range of angles); nothing by default. */
    public void onPassengerTurned(Entity entity) {
    }

    /** One step of a smooth move: a 1/steps share of the way to the target position and rotation. */
    protected void lerpPositionAndRotationStep(int steps, double targetX, double targetY, double targetZ, double targetYRot, double targetXRot) {
        double share = 1.0 / steps;
        double nx = net.minecraft.util.Mth.lerp(share, getX(), targetX);
        double ny = net.minecraft.util.Mth.lerp(share, getY(), targetY);
        double nz = net.minecraft.util.Mth.lerp(share, getZ(), targetZ);
        float ny2 = net.minecraft.util.Mth.rotLerp((float) share, getYRot(), (float) targetYRot);
        float nx2 = (float) net.minecraft.util.Mth.lerp(share, getXRot(), targetXRot);
        setPos(nx, ny, nz);
        setRot(ny2, nx2);
    }

    /** The direction of its up, turned with its rotation (the view vector 90 degrees higher). */
    public net.minecraft.world.phys.Vec3 getUpVector(float partialTicks) {
        float pitch = (getXRot() - 90.0F) * ((float) Math.PI / 180.0F);
        float yaw = -getYRot() * ((float) Math.PI / 180.0F);
        float cosYaw = (float) Math.cos(yaw);
        float sinYaw = (float) Math.sin(yaw);
        float cosPitch = (float) Math.cos(pitch);
        float sinPitch = (float) Math.sin(pitch);
        return new net.minecraft.world.phys.Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    /** Sets it on fire for that many ticks, unless it burns longer already (1.21). */
    public void igniteForTicks(int ticks) {
        if (getRemainingFireTicks() < ticks) {
            setRemainingFireTicks(ticks);
        }
    }

    /** Turns its body (only a living entity has one: nothing here). */
    public void setYBodyRot(float yBodyRot) {
    }

    public boolean hasPose(Pose pose) {
        return getPose() == pose;
    }

    /** The block it stands on: the one that far below its feet. */
    public net.minecraft.core.BlockPos getOnPos(float offset) {
        return net.minecraft.core.BlockPos.containing(getX(), getY() - offset, getZ());
    }

    public net.minecraft.core.BlockPos getOnPos() {
        return getOnPos(1.0E-5F);
    }

    /** The block it stands on, as the game found it before 1.20 (a fifth of a block down). */
    public net.minecraft.core.BlockPos getOnPosLegacy() {
        return getOnPos(0.2F);
    }

    /** The block whose friction and speed it walks with (half a block down). */
    public net.minecraft.core.BlockPos getBlockPosBelowThatAffectsMyMovement() {
        return getOnPos(0.500001F);
    }

    /** Forge's: whether it has been added to its level and not removed. */
    public boolean isAddedToWorld() {
        return !isRemoved() && level() != null && (level().getEntity(getId()) == this);
    }

    /** A tick while riding: its own tick, then it is placed on its vehicle. */
    public void rideTick() {
        setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        tick();
        if (getVehicle() != null) {
            getVehicle().positionRider(this);
        }
    }

    /** Forge's: the capability of this entity, from no side. */
    public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(net.minecraftforge.common.capabilities.Capability<T> capability) {
        return getCapability(capability, null);
    }

    /** Below the world's floor: it is removed (a living entity is hurt by the void instead). */
    protected void onBelowWorld() {
        discard();
    }

    /** Whether it keeps ticking however far from players (players do). */
    public boolean isAlwaysTicking() {
        return false;
    }

    /** 1.20's: how far above its feet its riders sit. */
    public double getPassengersRidingOffset() {
        return getBbHeight() * 0.75D;
    }

    // part 090 (nether army)
    /** Turns to look at the target point from the anchor (feet or eyes). */
    public void lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor anchor, net.minecraft.world.phys.Vec3 target) {
        net.minecraft.world.phys.Vec3 from = anchor.apply(this);
        double dx = target.x - from.x;
        double dy = target.y - from.y;
        double dz = target.z - from.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        setXRot(net.minecraft.util.Mth.wrapDegrees((float) (-(Math.atan2(dy, horizontal) * 180.0F / (float) Math.PI))));
        setYRot(net.minecraft.util.Mth.wrapDegrees((float) (Math.atan2(dz, dx) * 180.0F / (float) Math.PI) - 90.0F));
    }
    /** Called once the entity is in a level (1.21). */
    public void onAddedToLevel() {
    }

    /** How deep the entity stands in the fluid (0 out of it): the stand-in's fluids fill their block. */
    public double getFluidHeight(net.minecraft.tags.TagKey<net.minecraft.world.level.material.Fluid> fluid) {
        net.minecraft.core.BlockPos pos = blockPosition();
        return level().getFluidState(pos).is(fluid) ? Math.min(1.0, pos.getY() + 1.0 - getY()) : 0.0;
    }

    /** The fluid depth from which the entity swims up rather than jumps (0.4 a block). */
    public double getFluidJumpThreshold() {
        return getEyeHeight() < 0.4 ? 0.0 : 0.4;
    }

    private boolean swimming090;

    public void setSwimming(boolean swimming) {
        this.swimming090 = swimming;
    }

    /** Vanilla's raw position set, with no other update. */
    public void setPosRaw(double x, double y, double z) {
        setPos(x, y, z);
    }

    /** The unit vector it faces. */
    public net.minecraft.world.phys.Vec3 getForward() {
        return net.minecraft.world.phys.Vec3.directionFromRotation(getXRot(), getYRot());
    }
    /** Sets its position again, refreshing its box. */
    public void reapplyPosition() {
        setPos(getX(), getY(), getZ());
    }

    /** Whether fluids push it (not a spectator or flying player). */
    public boolean isAffectedByFluids() {
        return true;
    }

    /** Adds the input, turned by its facing and scaled by the speed, to its motion. */
    public void moveRelative(float speed, net.minecraft.world.phys.Vec3 input) {
        double length = input.lengthSqr();
        if (length < 1.0E-7) {
            return;
        }
        net.minecraft.world.phys.Vec3 move = (length > 1.0 ? input.normalize() : input).scale(speed);
        float sin = (float) Math.sin(getYRot() * (float) (Math.PI / 180.0));
        float cos = (float) Math.cos(getYRot() * (float) (Math.PI / 180.0));
        setDeltaMovement(getDeltaMovement().add(move.x * cos - move.z * sin, move.y, move.z * cos + move.x * sin));
    }

    /** Pulls it down by its gravity this tick. */
    protected void applyGravity() {
        double gravity = getGravity();
        if (gravity != 0.0) {
            setDeltaMovement(getDeltaMovement().add(0.0, -gravity, 0.0));
        }
    }
    /** Moves it to the block's spot (its corner), turned so. */
    public void moveTo(net.minecraft.core.BlockPos pos, float yRot, float xRot) {
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot);
    }


    /** NeoForge's patch (1.21): whether the block the entity stands in holds a fluid of that type. */
    public boolean isInFluidType(net.neoforged.neoforge.fluids.FluidType type) {
        return level().getFluidState(blockPosition()).getType() instanceof net.neoforged.neoforge.fluids.BaseFlowingFluid fluid
                && fluid.getNeoFluidType() == type;
    }

    /** Back in the world after being removed (a respawned or restored entity). */
    public void revive() {
        removed = false;
        removalReason = null;
    }

    /** How much a block it stands in slows it this tick (cobweb, berry bush); zero: not stuck. */
    public net.minecraft.world.phys.Vec3 stuckSpeedMultiplier = net.minecraft.world.phys.Vec3.ZERO;

    public void makeStuckInBlock(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.phys.Vec3 multiplier) {
        fallDistance = 0.0F;
        stuckSpeedMultiplier = multiplier;
    }

    /** Forge 1.20's one-level form: to the same place in the other level. */
    public Entity changeDimension(net.minecraft.server.level.ServerLevel destination) {
        return changeDimension(new net.minecraft.world.level.portal.DimensionTransition(destination, position(), getDeltaMovement(), getYRot(), getXRot(), entity -> {
        }));
    }
}
