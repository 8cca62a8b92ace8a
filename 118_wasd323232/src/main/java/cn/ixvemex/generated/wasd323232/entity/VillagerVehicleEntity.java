/*
 * Keeps a vehicle's component list and derives seats, flight ability, weapon choice, speaker
 * sounds and render values from it. Assembly code calls setComponents and the flag setters. On
 * each tick the server first spawns one collision box per component, then the driver's last input
 * (stored by applyClientInput) turns and moves the entity, the UFO beam lifts entities and speaker
 * components send sounds. Seats map passenger UUIDs to indices in a map pruned lazily by
 * seatIndexFor. localOffset turns a component's block coordinates into a yaw-rotated offset that
 * collision boxes, beam, guns and speakers all share. Saving round-trips components through
 * VehicleBlueprintData, plus the flags and the ammo container.
 */
package cn.ixvemex.generated.wasd323232.entity;

import cn.ixvemex.generated.wasd323232.VillagerVehicleClientConfig;
import cn.ixvemex.generated.wasd323232.VillagerVehicleConfig;
import cn.ixvemex.generated.wasd323232.block.VillagerMaterialBlock;
import cn.ixvemex.generated.wasd323232.block.VillagerMaterialBlockEntity;
import cn.ixvemex.generated.wasd323232.inventory.AmmoChestMenu;
import cn.ixvemex.generated.wasd323232.item.ModItems;
import cn.ixvemex.generated.wasd323232.item.VehicleBlueprintData;
import cn.ixvemex.generated.wasd323232.network.ModPackets;
import cn.ixvemex.generated.wasd323232.util.Msg;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A vehicle assembled from villager blocks: its components (offsets from the assembly origin), seats on
 * its frame modules, driving from the driver's input, propeller and UFO flight with the UFO beam, the
 * weapon modules with their ammo, speakers and the values the renderer draws.
 */
public class VillagerVehicleEntity extends Entity implements MenuProvider {
    /**
     * Record equality covers every field, and isActiveWeaponComponent relies on it. key() uses
     * only x, y and z, so two components at the same coordinates share a key, and
     * weaponAtComponentKey returns the first weapon among them in list order.
     */
    public record ComponentData(int x, int y, int z, int facing, int angle, int connectedMask, String connections,
                                String module, boolean head, boolean turretLimiter, boolean sign, String signData,
                                boolean greenRobe, boolean mobRiding, boolean expression, boolean cryingFace,
                                boolean armedOutfit, boolean beard, boolean soundModule, int soundIntervalSeconds,
                                int soundPlayMode, int soundTrackSource, String soundTrackName, boolean whiteRobe) {
        /** The key a collision box and the weapon packet name this component by. */
        public String key() {
            // For example, a component at x=1, y=0, z=-2 has the key "1,0,-2".
            return x + "," + y + "," + z;
        }
    }

    /** A speaker component's settings, as the client's playback reads them. */
    public record SpeakerState(int mode, int intervalSeconds, int trackSource, String trackName) {
    }

    /**
     * Module names are matched with equals against ComponentData.module, so a component counts
     * only on an exact match.
     */
    private static final String UFO = "UFO";
    private static final String UFO_CORE = "UFO核心";
    private static final String SMALL_PROPELLER = "小螺旋桨";
    private static final String CANNON = "大炮";
    /**
     * Ground speed is wheels times 0.05, capped at 0.4, so 8 wheels reach the cap; 3 wheels give
     * 0.15 blocks per tick at full forward input.
     */
    private static final double SPEED_PER_WHEEL = 0.05D;
    private static final double MAX_GROUND_SPEED = 0.4D;
    /**
     * Flight speed ignores the wheel count.
     */
    private static final double FLY_SPEED = 0.35D;
    private static final double BEAM_LENGTH = 16.0D;

    /**
     * Empty until setComponents runs; seatCount still reports 1 seat for an empty list.
     */
    private List<ComponentData> components = List.of();
    private boolean frame;
    private int wheels;
    private boolean propeller;
    private int gear;
    private boolean machineGun;
    private boolean cannon;
    private int quality;
    private int originX;
    private int originY;
    private int originZ;

    /**
     * Maps passenger UUID to seat index. Entries of riders who left outside stopPassenger stay
     * until the next seatIndexFor call prunes them.
     */
    private final Map<UUID, Integer> seats = new HashMap<>();
    /**
     * The four input fields hold the driver's latest input; tick zeroes them whenever there is no
     * driver.
     */
    private float inputStrafe;
    private float inputForward;
    private boolean inputJumping;
    private boolean inputDescending;
    private boolean flying;
    private boolean hovering;
    private boolean propellerOff;
    private boolean beamActive;
    private int beamAmplifier;
    private boolean weaponMode;
    @Nullable private UUID weaponOperator;
    @Nullable private ComponentData activeWeapon;
    /**
     * Game time before which fire refuses to shoot.
     */
    private long nextFireGameTime;
    /**
     * The 27 slots are handed to AmmoChestMenu as the same container, so menu changes land
     * directly in the ammo fire draws from.
     */
    private final SimpleContainer ammo = new SimpleContainer(27);
    /**
     * Not saved, so a reloaded vehicle spawns its collision boxes again on its first server tick.
     */
    private boolean collisionSpawned;
    /**
     * One schedule per component index; -1 means not yet scheduled.
     */
    private long[] nextSoundGameTime = new long[0];
    private float walkPosition;
    private float walkSpeed;

    public VillagerVehicleEntity(EntityType<? extends VillagerVehicleEntity> type, Level level) {
        super(type, level);
    }

    public VillagerVehicleEntity(Level level, double x, double y, double z) {
        this(ModEntities.VILLAGER_VEHICLE.get(), level);
        setPos(x, y, z);
    }

    /**
     * No entity data is registered, so none of this state is synced through entity data.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /** A track name in a blueprint field: ',' and '|' separate fields and entries, so it is URL-encoded. */
    public static String encodeTrackField(String name) {
        // Null becomes an empty string. URLEncoder turns ',' into %2C and '|' into %7C, so "a,b"
        // is stored as "a%2Cb".
        return URLEncoder.encode(name == null ? "" : name, StandardCharsets.UTF_8);
    }

    public static String decodeTrackField(String field) {
        try {
            return URLDecoder.decode(field, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return field;
        }
    }

    // ---- set up at assembly ----
    public void setComponents(List<ComponentData> components) {
        // The list is stored as an unmodifiable copy. The first weapon module in list order
        // becomes the active weapon, or null if there is none.
        this.components = List.copyOf(components);
        activeWeapon = components.stream().filter(c -> VillagerMaterialBlock.isWeaponModule(c.module())).findFirst().orElse(null);
    }

    public List<ComponentData> getComponents() {
        return components;
    }

    public void setFrame(boolean frame) { this.frame = frame; }
    public void setWheels(int wheels) { this.wheels = wheels; }
    public void setPropeller(boolean propeller) { this.propeller = propeller; }
    public void setGear(int gear) { this.gear = gear; }
    public void setMachineGun(boolean machineGun) { this.machineGun = machineGun; }
    public void setCannon(boolean cannon) { this.cannon = cannon; }
    public void setQuality(int quality) { this.quality = quality; }

    public void setAssemblyOrigin(int x, int y, int z) {
        originX = x;
        originY = y;
        originZ = z;
    }

    // ---- seats: the driver frame is seat 0, each passenger frame one more ----
    private int seatCount() {
        // Counts driver and passenger frame modules; the floor of 1 lets a vehicle with no frames
        // still seat a driver.
        int count = 0;
        for (ComponentData c : components) {
            if (VillagerMaterialBlock.isDriverFrameModule(c.module()) || VillagerMaterialBlock.isPassengerFrameModule(c.module())) count++;
        }
        return Math.max(1, count);
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        return getPassengers().size() < seatCount();
    }

    /** The seat the passenger holds; a new rider takes the lowest free one. -1 if it does not ride this. */
    public int seatIndexFor(Entity passenger) {
        if (passenger == null || passenger.getVehicle() != this) return -1;
        // Frees the seats of UUIDs no longer among the passengers before any lookup, so a rider
        // who dismounted some other way does not keep a seat.
        seats.keySet().removeIf(id -> getPassengers().stream().noneMatch(p -> p.getUUID().equals(id)));
        Integer seat = seats.get(passenger.getUUID());
        if (seat != null) return seat;
        // Hands out the lowest free index. With seats {A:0, B:2} and a count of 3, a new rider
        // gets seat 1.
        for (int i = 0; i < seatCount(); i++) {
            if (!seats.containsValue(i)) {
                seats.put(passenger.getUUID(), i);
                return i;
            }
        }
        return -1;
    }

    /** Using the vehicle (or one of its collision boxes) seats the player, while a seat is free. */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (player.getVehicle() == this) return InteractionResult.PASS;
        // The client only reports success; seating happens on the server.
        if (level().isClientSide) return InteractionResult.SUCCESS;
        if (player.isPassenger() || !canAddPassenger(player) || !player.startRiding(this)) return InteractionResult.PASS;
        // Assigns the seat at once, so the first rider gets seat 0 and becomes the driver.
        seatIndexFor(player);
        return InteractionResult.CONSUME;
    }

    public boolean isDriver(Player player) {
        // Also assigns a seat as a side effect if the player has none yet.
        return seatIndexFor(player) == 0;
    }

    @Nullable
    @Override
    public LivingEntity getControllingPassenger() {
        // The driver is the first player passenger holding seat 0.
        for (Entity passenger : getPassengers()) {
            if (passenger instanceof Player player && isDriver(player)) return player;
        }
        return null;
    }

    /** Moves the player to the next free seat (wrapping round); with none free it stays. */
    public void cycleSeat(Player player) {
        int current = seatIndexFor(player);
        if (current < 0) return;
        int count = seatCount();
        // Tries the seats after the current one, wrapping round. With count 4, current 1 and seat
        // 2 taken, seat 3 is chosen and shown as "4 of 4" (one-based).
        for (int step = 1; step < count; step++) {
            int next = (current + step) % count;
            if (!seats.containsValue(next)) {
                seats.put(player.getUUID(), next);
                player.displayClientMessage(Msg.of("vehicle.seat_switched", next + 1, count), true);
                return;
            }
        }
        player.displayClientMessage(Msg.of("vehicle.no_free_seat"), true);
    }

    public void stopPassenger(Player player) {
        // Weapon mode is released before the seat is dropped, so a dismounting operator does not
        // leave the guns held.
        if (isWeaponOperator(player)) setWeaponMode(false);
        seats.remove(player.getUUID());
        player.stopRiding();
    }

    // ---- driving and flight ----
    public void applyClientInput(float strafe, float forward, boolean jumping, boolean descending,
                                 boolean flyToggle, boolean hoverToggle, boolean unused) {
        // Input is clamped to -1..1, which bounds turn rate and speed.
        inputStrafe = Mth.clamp(strafe, -1.0F, 1.0F);
        inputForward = Mth.clamp(forward, -1.0F, 1.0F);
        inputJumping = jumping;
        inputDescending = descending;
        // Flight toggles only while canFly holds, and switching flight off also clears hovering.
        if (flyToggle && canFly()) {
            flying = !flying;
            if (!flying) hovering = false;
        }
        // Hover toggles only while flying; the last parameter is never read.
        if (hoverToggle && flying) hovering = !hovering;
    }

    private boolean canFly() {
        return (propeller && !propellerOff) || hasUfoFlight();
    }

    public boolean hasPropeller() { return propeller; }
    public boolean hasUfoCore() { return components.stream().anyMatch(c -> UFO_CORE.equals(c.module())); }

    /** UFO modules strictly over half the components, as the wand's assembly check counts them. */
    public boolean hasUfoFlight() {
        // True only when UFO modules are strictly more than half. 3 of 5 gives 6 > 5, true; 2 of 4
        // gives 4 > 4, false; an empty list gives false.
        long ufo = components.stream().filter(c -> UFO.equals(c.module())).count();
        return ufo * 2 > components.size();
    }

    public boolean isFlying() { return flying; }
    public boolean isHovering() { return hovering; }
    public boolean isPropellerOff() { return propellerOff; }
    /**
     * Also true when no propeller is fitted at all.
     */
    public boolean isPropellerStopped() { return propellerOff || !propeller; }
    public boolean isBeamActive() { return beamActive; }

    public void requestPropellerToggle() {
        propellerOff = !propellerOff;
        // Switching the propeller off grounds the vehicle unless UFO flight still carries it.
        // Switching it back on does not resume flight.
        if (propellerOff && !hasUfoFlight()) {
            flying = false;
            hovering = false;
        }
    }

    public void requestBeamToggle() {
        // Without a UFO core this always ends false, so the beam can only turn on with one.
        beamActive = hasUfoCore() && !beamActive;
    }

    public void setBeamStrengthAmplifier(int amplifier) {
        beamAmplifier = Mth.clamp(amplifier, 0, 2);
    }

    @Override
    public void tick() {
        super.tick();
        // Deferred to the first server tick because construction leaves components empty;
        // collisionSpawned keeps it to once per loaded instance.
        if (!level().isClientSide && !collisionSpawned) spawnCollisionBoxes();
        LivingEntity driver = getControllingPassenger();
        // With no driver the input is cleared. Motion is rebuilt from input every tick, so the
        // vehicle then stops and only falls.
        if (driver == null) {
            inputForward = 0.0F;
            inputStrafe = 0.0F;
            inputJumping = false;
            inputDescending = false;
        }
        // Strafe steers instead of sliding sideways: full strafe turns the yaw by 4 degrees per
        // tick.
        setYRot(getYRot() - inputStrafe * 4.0F);
        double speed = flying ? FLY_SPEED : Math.min(MAX_GROUND_SPEED, wheels * SPEED_PER_WHEEL);
        Vec3 look = Vec3.directionFromRotation(0.0F, getYRot());
        double vertical;
        if (flying) {
            // Jump wins over descend. Hovering holds height; otherwise a flying vehicle sinks 0.02
            // per tick.
            vertical = inputJumping ? 0.2D : inputDescending ? -0.2D : hovering ? 0.0D : -0.02D;
        } else {
            // Airborne ground vehicles fall at a constant 0.08 per tick, since motion is replaced
            // each tick and never accumulates.
            vertical = onGround() ? 0.0D : -0.08D;
        }
        // Movement follows only the facing direction, scaled by forward input; negative input
        // reverses. Four wheels at input 1 move 0.2 blocks per tick.
        Vec3 motion = new Vec3(look.x * speed * inputForward, vertical, look.z * speed * inputForward);
        setDeltaMovement(motion);
        move(MoverType.SELF, motion);
        // walkSpeed feeds the walk animation values read by walkAnimation and walkAmount.
        walkSpeed = (float) Math.abs(speed * inputForward);
        walkPosition += walkSpeed;
        if (!level().isClientSide && beamActive) applyBeam();
        if (level() instanceof ServerLevel serverLevel) speakerTick(serverLevel);
    }

    /**
     * The speaker components play as a speaker block does (VillagerMaterialBlock's server sound tick), keyed
     * "v:<vehicle id>:<component index>" and sent from where the component is now.
     */
    private void speakerTick(ServerLevel level) {
        // Any change in component count resets every schedule to -1.
        if (nextSoundGameTime.length != components.size()) {
            nextSoundGameTime = new long[components.size()];
            Arrays.fill(nextSoundGameTime, -1L);
        }
        long now = level.getGameTime();
        for (int i = 0; i < components.size(); i++) {
            ComponentData c = components.get(i);
            if (!c.soundModule()) continue;
            // Loop mode sends on the first tick, then once per heartbeat interval.
            if (c.soundPlayMode() == VillagerMaterialBlockEntity.SOUND_MODE_LOOP) {
                if (nextSoundGameTime[i] >= 0 && now < nextSoundGameTime[i]) continue;
                nextSoundGameTime[i] = now + VillagerMaterialBlockEntity.SOUND_LOOP_HEARTBEAT_TICKS;
            } else if (nextSoundGameTime[i] < 0) {
                nextSoundGameTime[i] = now + c.soundIntervalSeconds() * 20L;
                continue;
            } else if (now < nextSoundGameTime[i]) {
                continue;
            } else {
                // Later plays wait the interval plus 0 to 19 ticks of random jitter.
                nextSoundGameTime[i] = now + c.soundIntervalSeconds() * 20L + level.getRandom().nextInt(20);
            }
            // Component 3 of vehicle id 12 is keyed "v:12:3".
            ModPackets.sendSpeakerSoundToTracking(this, speakerSoundPosition(i), "v:" + getId() + ":" + i,
                    c.soundPlayMode(), c.soundTrackSource(), c.soundTrackName());
        }
    }

    /** One collision box per component, each named by its component key. */
    private void spawnCollisionBoxes() {
        // Set before spawning, so this runs once even if a spawn fails.
        collisionSpawned = true;
        for (ComponentData c : components) {
            VillagerVehicleCollisionEntity box = new VillagerVehicleCollisionEntity(ModEntities.VILLAGER_VEHICLE_COLLISION.get(), level());
            box.setParent(this);
            box.setComponentKey(c.key());
            double[] local = localOffset(c);
            // Each box spans one block on x and z around the component's offset and two blocks up
            // from its y.
            box.setLocalBounds(new double[] {local[0] - 0.5, local[0] + 0.5, local[1], local[1] + 2.0, local[2] - 0.5, local[2] + 0.5});
            box.setPos(getX() + local[0], getY() + local[1], getZ() + local[2]);
            level().addFreshEntity(box);
        }
    }

    /** Lifts the entities in the beam's column below the vehicle: levitation for 10 ticks. */
    private void applyBeam() {
        Vec3 origin = ufoBeamOrigin();
        Vec3 end = ufoBeamEnd(origin, ufoBeamDirection());
        // A 3 by 3 column centred on the origin, from the beam's end 16 blocks below up to the
        // origin's height.
        AABB column = new AABB(origin.x - 1.5, end.y, origin.z - 1.5, origin.x + 1.5, origin.y, origin.z + 1.5);
        // Only living entities count, and the vehicle's own riders are excluded. The 10-tick
        // effect is renewed every active tick, so it lingers at most 10 ticks after the beam
        // stops.
        for (Entity entity : level().getEntities(this, column, e -> e instanceof LivingEntity && e.getVehicle() != this)) {
            ((LivingEntity) entity).addEffect(new MobEffectInstance(MobEffects.LEVITATION, 10, beamAmplifier));
        }
    }

    /** Under the UFO core (the vehicle's position without one). */
    public Vec3 ufoBeamOrigin() {
        // The first UFO core in list order sets the origin.
        for (ComponentData c : components) {
            if (UFO_CORE.equals(c.module())) {
                double[] local = localOffset(c);
                return new Vec3(getX() + local[0], getY() + local[1], getZ() + local[2]);
            }
        }
        return position();
    }

    public Vec3 ufoBeamDirection() {
        return new Vec3(0.0D, -1.0D, 0.0D);
    }

    public Vec3 ufoBeamEnd(Vec3 origin, Vec3 direction) {
        return origin.add(direction.scale(BEAM_LENGTH));
    }

    // ---- weapons ----
    public boolean hasActiveWeapon() {
        // Needs both a weapon component and the assembled machine gun or cannon flag.
        return activeWeapon != null && (machineGun || cannon);
    }

    public String activeWeaponName() {
        return activeWeapon == null ? "" : activeWeapon.module();
    }

    public boolean isActiveWeaponComponent(ComponentData component) {
        return component != null && component.equals(activeWeapon);
    }

    @Nullable
    public ComponentData weaponAtComponentKey(String key) {
        for (ComponentData c : components) {
            if (c.key().equals(key) && VillagerMaterialBlock.isWeaponModule(c.module())) return c;
        }
        return null;
    }

    public boolean isWeaponMode() {
        return weaponMode;
    }

    public void setWeaponMode(boolean weaponMode) {
        this.weaponMode = weaponMode;
        // Turning the mode off also clears the operator; turning it on here leaves the operator
        // unchanged.
        if (!weaponMode) weaponOperator = null;
    }

    public boolean isWeaponOperator(Player player) {
        return weaponMode && player != null && player.getUUID().equals(weaponOperator);
    }

    public void beginWeaponControl(Player player) {
        beginWeaponControl(player, activeWeapon);
    }

    public void beginWeaponControl(Player player, ComponentData component) {
        // A null component keeps the current active weapon.
        if (component != null) activeWeapon = component;
        weaponMode = true;
        weaponOperator = player.getUUID();
    }

    /** As a gun block fires (VillagerMaterialBlock.fireGun): cadence first, then one round of ammo. */
    public void fire(Player player) {
        Level level = level();
        if (level.isClientSide || activeWeapon == null) return;
        // The cannon module fires shells; any other weapon module fires bullets.
        boolean shell = CANNON.equals(activeWeapon.module());
        // Cadence is checked before ammo is taken, so firing during cooldown spends nothing.
        if (level.getGameTime() < nextFireGameTime) return;
        ItemStack round = takeAmmo(shell ? ModItems.BODY_SHELL.get().getDefaultInstance() : ModItems.HEAD_BULLET.get().getDefaultInstance());
        if (round.isEmpty()) {
            player.displayClientMessage(Msg.of("block.no_ammo"), true);
            return;
        }
        // The cooldown is 24 ticks for shells and 4 for bullets. It is set only once a round was
        // taken, so an empty attempt adds no cooldown.
        nextFireGameTime = level.getGameTime() + (shell ? 24 : 4);
        float yaw = player.getYRot();
        float pitch = Mth.clamp(player.getXRot(), -60.0F, 60.0F);
        Vec3 direction = Vec3.directionFromRotation(pitch, yaw);
        double[] local = localOffset(activeWeapon);
        // Shots leave 1.15 above the weapon component and 1.05 blocks along the aim, clear of the
        // vehicle.
        Vec3 origin = new Vec3(getX() + local[0], getY() + local[1] + 1.15, getZ() + local[2]).add(direction.scale(1.05));
        if (shell) {
            BodyShellEntity body = new BodyShellEntity(ModEntities.BODY_SHELL.get(), level, player);
            body.setPos(origin);
            // Shells launch 12 degrees above the aim (lower pitch looks up) at speed 0.9 with
            // spread 1; bullets use speed 3 and no spread.
            body.shootFromRotation(player, pitch - 12.0F, yaw, 0.0F, 0.9F, 1.0F);
            body.lockVisualRotation(yaw, pitch);
            body.setBreakBlocks(VillagerVehicleConfig.CANNON_BREAK_BLOCKS.get());
            level.addFreshEntity(body);
        } else {
            HeadBulletEntity bullet = new HeadBulletEntity(ModEntities.HEAD_BULLET.get(), level, player);
            bullet.setPos(origin);
            bullet.shootFromRotation(player, pitch, yaw, 0.0F, 3.0F, 0.0F);
            bullet.lockVisualRotation(yaw, pitch);
            level.addFreshEntity(bullet);
        }
        // A null player makes the sound audible to everyone nearby, the shooter included.
        level.playSound(null, blockPosition(), SoundEvents.VILLAGER_HURT, SoundSource.PLAYERS, 1.0F, 1.7F);
    }

    private ItemStack takeAmmo(ItemStack kind) {
        for (int i = 0; i < ammo.getContainerSize(); i++) {
            // Takes one item from the first slot holding that item.
            if (!ammo.getItem(i).isEmpty() && ammo.getItem(i).is(kind.getItem())) return ammo.removeItem(i, 1);
        }
        return ItemStack.EMPTY;
    }

    /** Moves a gun block's ammo into the vehicle's ammo chest. */
    public void loadAmmoFromBlock(VillagerMaterialBlockEntity be) {
        for (int i = 0; i < be.getContainerSize(); i++) {
            // Each slot of the block is emptied into the ammo container.
            ItemStack stack = be.removeItemNoUpdate(i);
            if (!stack.isEmpty()) ammo.addItem(stack);
        }
    }

    public float weaponYaw(float partialTick) {
        Player operator = operator();
        // With no operator riding, the guns follow the vehicle's yaw and a level pitch.
        return operator == null ? getYRot() : operator.getYRot();
    }

    public float weaponPitch(float partialTick) {
        Player operator = operator();
        return operator == null ? 0.0F : Mth.clamp(operator.getXRot(), -60.0F, 60.0F);
    }

    /** Keeps the operator's look inside the guns' pitch range. */
    public void clampOperatorLook(Player player) {
        player.setXRot(Mth.clamp(player.getXRot(), -60.0F, 60.0F));
    }

    @Nullable
    private Player operator() {
        // The operator counts only while still riding this vehicle.
        if (weaponOperator == null) return null;
        for (Entity passenger : getPassengers()) {
            if (passenger instanceof Player player && player.getUUID().equals(weaponOperator)) return player;
        }
        return null;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("villager_vehicle.container.villager_ammo_chest");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new AmmoChestMenu(containerId, inventory, ammo);
    }

    // ---- speakers ----
    @Nullable
    public SpeakerState speakerState(int componentIndex) {
        // An out-of-range index, or a component without a speaker, gives null.
        if (componentIndex < 0 || componentIndex >= components.size()) return null;
        ComponentData c = components.get(componentIndex);
        return c.soundModule() ? new SpeakerState(c.soundPlayMode(), c.soundIntervalSeconds(), c.soundTrackSource(), c.soundTrackName()) : null;
    }

    @Nullable
    public Vec3 speakerSoundPosition(int componentIndex) {
        if (componentIndex < 0 || componentIndex >= components.size()) return null;
        double[] local = localOffset(components.get(componentIndex));
        // Sounds come from one block above the component.
        return new Vec3(getX() + local[0], getY() + local[1] + 1.0, getZ() + local[2]);
    }

    // ---- render values ----
    /** A component's offset from the vehicle's position (the footprint's middle), turned by its yaw. */
    private double[] localOffset(ComponentData c) {
        // Footprint bounds span all components, on x and z only.
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
        for (ComponentData other : components) {
            minX = Math.min(minX, other.x());
            maxX = Math.max(maxX, other.x());
            minZ = Math.min(minZ, other.z());
            maxZ = Math.max(maxZ, other.z());
        }
        // The offset is measured from the footprint's middle. For x from 0 to 2 the middle is
        // (0+2+1)/2 = 1.5, so x=0 gives 0.5 - 1.5 = -1.0.
        double lx = c.x() + 0.5 - (minX + maxX + 1) / 2.0;
        double lz = c.z() + 0.5 - (minZ + maxZ + 1) / 2.0;
        // x and z are rotated by the current yaw; y is the raw component y.
        double yaw = Math.toRadians(getYRot());
        double cos = Math.cos(yaw);
        double sin = Math.sin(yaw);
        return new double[] {lx * cos - lz * sin, c.y(), lx * sin + lz * cos};
    }

    /** Where components of that module orbit: the middle of them, in block units of the footprint (x, z). */
    @Nullable
    public double[] orbitCenterFor(ComponentData component) {
        return middleOf(component.module());
    }

    @Nullable
    private double[] middleOf(String module) {
        // Averages block centres. UFOs at x 0 and 3 give (0.5+3.5)/2 = 2.0. Null when no component
        // has the module.
        double x = 0, z = 0;
        int n = 0;
        for (ComponentData c : components) {
            if (!module.equals(c.module())) continue;
            x += c.x() + 0.5;
            z += c.z() + 0.5;
            n++;
        }
        return n == 0 ? null : new double[] {x / n, z / n};
    }

    private float spin(float partialTick, float degreesPerTick) {
        // At 10 degrees per tick and tickCount 40, this gives 400 % 360 = 40 degrees.
        return ((tickCount + partialTick) * degreesPerTick) % 360.0F;
    }

    public float propellerVisualSpeed() {
        // Zero when stopped, so the orbit angle freezes at 0.
        return isPropellerStopped() ? 0.0F : VillagerVehicleClientConfig.propellerMaxSpinSpeed();
    }

    public float propellerOrbitAngle(float partialTick) {
        return spin(partialTick, propellerVisualSpeed());
    }

    public float smallPropellerSpinAngle(float partialTick) {
        // Small propellers spin whenever one exists, regardless of the main propeller's state.
        boolean any = components.stream().anyMatch(c -> SMALL_PROPELLER.equals(c.module()));
        return any ? spin(partialTick, VillagerVehicleClientConfig.smallPropellerMaxSpinSpeed()) : 0.0F;
    }

    public float ufoOrbitAngle(float partialTick) {
        return hasUfoFlight() && VillagerVehicleClientConfig.ufoVillagerRotate() ? spin(partialTick, VillagerVehicleClientConfig.ufoMaxSpinSpeed()) : 0.0F;
    }

    /** The middle of the UFO modules, as orbitCenterFor gives it. */
    @Nullable
    public double[] ufoOrbitCenter() {
        return middleOf(UFO);
    }

    public float walkAnimation(float partialTick) {
        return walkPosition + walkSpeed * partialTick;
    }

    public float walkAmount(float partialTick) {
        // Reaches 1 once walkSpeed hits 0.25; 0.15 gives 0.6.
        return Math.min(1.0F, walkSpeed * 4.0F);
    }

    // ---- saving ----
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Seats, input, hovering, beam and weapon mode are not saved. On load, setComponents picks
        // the first weapon again as the active one.
        tag.putString("Components", VehicleBlueprintData.encode(components));
        tag.putBoolean("Frame", frame);
        tag.putInt("Wheels", wheels);
        tag.putBoolean("Propeller", propeller);
        tag.putInt("Gear", gear);
        tag.putBoolean("MachineGun", machineGun);
        tag.putBoolean("Cannon", cannon);
        tag.putInt("Quality", quality);
        tag.putInt("OriginX", originX);
        tag.putInt("OriginY", originY);
        tag.putInt("OriginZ", originZ);
        tag.putBoolean("Flying", flying);
        tag.putBoolean("PropellerOff", propellerOff);
        tag.put("Ammo", ammo.createTag(registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Components are restored first, so the active weapon is recomputed before the flags are
        // read.
        setComponents(VehicleBlueprintData.decode(tag.getString("Components")));
        frame = tag.getBoolean("Frame");
        wheels = tag.getInt("Wheels");
        propeller = tag.getBoolean("Propeller");
        gear = tag.getInt("Gear");
        machineGun = tag.getBoolean("MachineGun");
        cannon = tag.getBoolean("Cannon");
        quality = tag.getInt("Quality");
        setAssemblyOrigin(tag.getInt("OriginX"), tag.getInt("OriginY"), tag.getInt("OriginZ"));
        flying = tag.getBoolean("Flying");
        propellerOff = tag.getBoolean("PropellerOff");
        // Ammo returns into the same container the menu uses.
        ammo.fromTag(tag.getList("Ammo", Tag.TAG_COMPOUND), registryAccess());
    }
}
