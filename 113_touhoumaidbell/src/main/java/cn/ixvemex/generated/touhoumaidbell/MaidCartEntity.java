/*
 * Rideable cart mob in two variants; a synced tandem flag sets its hitbox, how many maid pullers
 * and player riders it takes, their seats and its dropped item. Pullers and riders are both
 * passengers, listed through CoachmanHelper. Right-clicks go to mobInteract, which harnesses
 * leashed coachman maids one at a time via tryHarness until the count is met and then seats the
 * player, while canAddPassenger applies the same limits to any startRiding. An owner rider holding
 * the cake fishing rod becomes the controller, and the cart drives straight along their yaw at the
 * pullers' speed.
 */
package cn.ixvemex.generated.touhoumaidbell;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 女仆马车：
 *   · 单驾 Maid Cart  —— 1 只女仆拉车，载 1 人。
 *   · 双驾 Maid Cart (Tandem) —— 2 只女仆拉车，载 2 人。
 * 车速 = 拉车女仆 movement_speed 平均值 × {@link #CART_GEAR}。
 */
public class MaidCartEntity extends PathfinderMob {

    /** 车速占拉车女仆移动速度的比例。 */
    private static final double CART_GEAR = 0.75;

    /** 没有拉车女仆时的兜底速度。 */
    private static final double FALLBACK_MAID_SPEED = 0.18;

    /** 套车时搜索女仆的半径（格，{@link #tryHarness} 用）。 */
    private static final double HARNESS_RADIUS = 8.0;

    /** 单驾车身碰撞箱。 */
    private static final EntityDimensions SOLO_SIZE = EntityDimensions.scalable(1.3f, 1.1f);

    /** 双驾车身碰撞箱：比单驾更宽。 */
    private static final EntityDimensions TANDEM_SIZE = EntityDimensions.scalable(1.7f, 1.1f);

    /** 是否为双驾车（同步到客户端）。 */
    private static final EntityDataAccessor<Boolean> DATA_TANDEM =
            SynchedEntityData.defineId(MaidCartEntity.class, EntityDataSerializers.BOOLEAN);

    public MaidCartEntity(EntityType<? extends MaidCartEntity> type, Level level) {
        super(type, level);
        // Keeps the mob despawn rules from removing the cart; checkDespawn and removeWhenFarAway
        // are overridden to the same end.
        this.setPersistenceRequired();
    }

    /**
     * The 0.20 base speed is not the riding speed; ridden travel uses getRiddenSpeed instead.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.20)
                /** step_height 1.0：单格高台阶能上去，双格墙仍是墙。 */
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults to solo, so a new cart stays single until setTandem is called.
        builder.define(DATA_TANDEM, false);
    }

    /** 单驾 / 双驾分型：决定碰撞箱、乘坐位置、载人容量、掉落物品。 */
    public boolean isTandem() {
        return this.entityData.get(DATA_TANDEM);
    }

    /** 尺寸变了须立刻重算包围盒。 */
    public void setTandem(boolean tandem) {
        this.entityData.set(DATA_TANDEM, tandem);
        this.refreshDimensions();
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Clients learn the flag only through sync, so they must resize here or their box would
        // stay at the solo size.
        if (DATA_TANDEM.equals(key)) this.refreshDimensions();
    }

    @Override
    protected Component getTypeName() {
        return Component.translatable(isTandem() ? "entity.touhou_maid_bell.maid_tandem_cart"
                : "entity.touhou_maid_bell.maid_cart");
    }

    @Override
    public boolean canRiderInteract() {
        /** 乘客可与车交互。 */
        return true;
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // Read on every refreshDimensions, which is why both paths that change the flag refresh
        // right after.
        return isTandem() ? TANDEM_SIZE : SOLO_SIZE;
    }

    /**
     * No AI goals are added, so the cart never paths anywhere by itself.
     */
    @Override
    protected void registerGoals() {}

    /** 拉本车的女仆（无则 null）。 */
    public EntityMaid getPullingMaid() {
        return CoachmanHelper.pull(this);
    }

    public boolean isPuller(Entity e) {
        // Any living maid passenger counts here; coachman status is not checked, unlike in
        // canAddPassenger.
        if (!(e instanceof EntityMaid maid) || !maid.isAlive()) return false;
        for (Entity passenger : this.getPassengers()) {
            if (passenger == maid) return true;
        }
        return false;
    }

    /** 拉车女仆数是否已达 {@link #requiredPullers()}。 */
    public boolean isFullyHarnessed() {
        // Example: a tandem cart with one puller gives 1 >= 2, which is false.
        return CoachmanHelper.pullerCount(this) >= requiredPullers();
    }

    /** 单驾需 1 只拉车女仆，双驾需 2 只。 */
    public int requiredPullers() {
        return isTandem() ? 2 : 1;
    }

    /** 车上最多可同时搭载的乘客数：单驾 1、双驾 2。 */
    public int maxRiders() {
        return isTandem() ? 2 : 1;
    }

    /** 车上乘坐的拉车女仆主人，无则 null。 */
    public Player getOwnerRider() {
        // With no pulling maid there is no owner to match, so null comes back even when players
        // are aboard.
        EntityMaid maid = getPullingMaid();
        if (maid == null) return null;
        for (Entity passenger : this.getPassengers()) {
            if (passenger instanceof Player p && CoachmanHelper.isOwner(maid, p)) {
                return p;
            }
        }
        return null;
    }

    /**
     * 乘客准入。
     *   · 拉车女仆：须为车夫、未骑乘、拉车位未满，且与已套女仆同主。
     *   · 玩家：须拉车女仆齐全；主人有空位即可坐入；非主人仅可坐双驾车的空位。
     */
    @Override
    protected boolean canAddPassenger(Entity passenger) {
        if (passenger instanceof EntityMaid maid) {
            if (!CoachmanHelper.isCoachman(maid) || maid.isPassenger()) return false;
            // A full puller set closes the maid seats, so a third maid cannot join a tandem cart.
            if (CoachmanHelper.pullerCount(this) >= requiredPullers()) return false;
            return CoachmanHelper.sameOwnerAsPullers(this, maid);
        }
        if (passenger instanceof Player player) {
            if (!isFullyHarnessed()) return false;  /** 单驾必须 1 只拉车女仆 / 双驾 2 只 */
            EntityMaid maid = getPullingMaid();
            if (maid == null) return false;
            if (CoachmanHelper.isOwner(maid, player)) {
                // Owners may take any free seat, so a solo cart seats only its owner: riders 0 < 1
                // lets them in, 1 < 1 does not.
                return CoachmanHelper.riders(this).size() < maxRiders();
            }
            /** 非主人仅可乘坐双驾车，单驾不放行。 */
            if (isTandem()) {
                return CoachmanHelper.riders(this).size() < maxRiders();
            }
            return false;
        }
        return false;
    }

    /** 右键：拉车女仆未齐时套车；齐了之后坐上去。 */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // All state changes happen on the server; sidedSuccess below gives SUCCESS on the client,
        // so the hand swings, and CONSUME on the server.
        if (!this.level().isClientSide) {
            // Each click harnesses at most one maid, so a tandem cart needs two clicks before
            // anyone can board; a player riding some other vehicle matches no branch and gets no
            // reply.
            if (!isFullyHarnessed()) {
                tryHarness(player);
            } else if (player.isPassenger() && player.getVehicle() == this) {
                /** 已坐在车上：只给下车提示，不改状态。 */
                if (player instanceof ServerPlayer sp) {
                    sp.displayClientMessage(Component.translatable("touhou_maid_bell.cart.dismount_hint"), true);
                }
            } else if (!player.isPassenger()) {
                /** 未乘坐：主人可上车；非主人仅可坐双驾车。 */
                EntityMaid maid = getPullingMaid();
                boolean isOwner = maid != null && CoachmanHelper.isOwner(maid, player);
                if (!isOwner && !isTandem()) {
                    /** 非主人不能坐单驾车：女仆提示座位已预留，并给 actionbar 提示。 */
                    if (maid != null) CoachmanHelper.speak(maid, "chat.touhou_maid_bell.cart.seat_reserved");
                    player.displayClientMessage(Component.translatable("touhou_maid_bell.cart.not_owner"), true);
                } else if (!player.startRiding(this)) {
                    /** canAddPassenger 拒绝：提示座位已满。 */
                    player.displayClientMessage(Component.translatable("touhou_maid_bell.cart.seat_full"), true);
                } else if (isOwner && !CakeFishingRodItem.heldBy(player)) {
                    /** 主人上车但未手持蛋糕钓竿：车不会动，提示拿起钓竿。 */
                    if (player instanceof ServerPlayer sp) {
                        sp.displayClientMessage(Component.translatable("touhou_maid_bell.cart.needs_rod"), true);
                    }
                } else if (!isOwner && player instanceof ServerPlayer sp) {
                    /** 非主人坐上双驾车：提示仅为乘客。 */
                    sp.displayClientMessage(Component.translatable("touhou_maid_bell.cart.passenger_only"), true);
                }
            }
        }
        return InteractionResult.sidedSuccess(this.level().isClientSide);
    }

    /** 把附近最近的、被该玩家牵着且未骑乘的同主车夫女仆套上车。 */
    private void tryHarness(Player player) {
        // Messages need a ServerPlayer, so any other Player type returns at once without
        // harnessing.
        if (!(player instanceof ServerPlayer sp)) return;
        EntityMaid nearest = null;
        // Starting at 8² = 64 limits candidates to within 8 blocks of the cart's position: the box
        // inflated by 8 reaches farther at its corners, and the strict d < best test drops those
        // maids and any at exactly 8.
        double best = HARNESS_RADIUS * HARNESS_RADIUS;
        for (EntityMaid maid : this.level().getEntitiesOfClass(EntityMaid.class, this.getBoundingBox().inflate(HARNESS_RADIUS))) {
            if (!CoachmanHelper.isCoachman(maid) || !maid.isLeashed() || maid.isPassenger()) continue;
            // Only maids owned by the clicking player qualify, even if other players' coachmen are
            // closer.
            if (!CoachmanHelper.isOwner(maid, sp)) continue;
            /** 须与已套上的女仆同主。 */
            if (!CoachmanHelper.sameOwnerAsPullers(this, maid)) continue;
            double d = maid.distanceToSqr(this);
            if (d < best) {
                best = d;
                nearest = maid;
            }
        }
        if (nearest == null) {
            // Example: a tandem cart with one maid harnessed passes need = 2 - 1 = 1 as the
            // message argument.
            int need = requiredPullers() - CoachmanHelper.pullerCount(this);
            /** 附近没有可套的女仆：提示还差几只。 */
            sp.displayClientMessage(Component.translatable(
                    isTandem() ? "touhou_maid_bell.cart.no_driver_tandem" : "touhou_maid_bell.cart.no_driver",
                    need), true);
            return;
        }
        // startRiding goes through canAddPassenger; on refusal the maid stays leashed and no
        // message is sent.
        if (!nearest.startRiding(this)) return;
        /** 套上后解除牵绳并播放音效。 */
        CoachmanFlags.open(nearest);
        // Drops the lead as an item and tells clients, since the cart now holds the maid instead.
        nearest.dropLeash(true, true);
        // A null player makes the sound play for everyone nearby, the clicker included.
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.LEASH_KNOT_BREAK, SoundSource.PLAYERS, 0.8f, 0.8f);
        // Example: the first maid on a tandem cart sends harnessed_one with 1 and 2.
        if (isFullyHarnessed()) {
            sp.displayClientMessage(Component.translatable("touhou_maid_bell.cart.harnessed"), true);
        } else {
            /** 尚未套齐：提示当前进度。 */
            sp.displayClientMessage(Component.translatable("touhou_maid_bell.cart.harnessed_one",
                    CoachmanHelper.pullerCount(this), requiredPullers()), true);
        }
    }

    /** 仅当拉车女仆齐全且主人手持蛋糕钓竿时，由主人操控。 */
    @Override
    public LivingEntity getControllingPassenger() {
        // While this returns null no ridden travel runs, so tickRidden, getRiddenInput and
        // getRiddenSpeed only matter for an owner holding the rod.
        if (!isFullyHarnessed()) return null;
        Player owner = getOwnerRider();
        return (owner != null && CakeFishingRodItem.heldBy(owner)) ? owner : null;
    }

    @Override
    protected void tickRidden(Player rider, Vec3 input) {
        super.tickRidden(rider, input);
        /** 车身朝向跟随骑手。 */
        this.setRot(rider.getYRot(), rider.getXRot() * 0.5f);
        // Setting the previous yaw as well stops the body easing from its old heading, so the cart
        // turns at once.
        this.yRotO = this.getYRot();
        this.yHeadRot = this.getYRot();
        this.yBodyRot = this.getYRot();
        this.setJumping(false);
        /** 拉车女仆与车保持同一朝向。 */
        for (EntityMaid puller : CoachmanHelper.pullers(this)) {
            puller.setYRot(this.getYRot());
            puller.yBodyRot = this.getYRot();
            puller.yHeadRot = this.getYRot();
        }
    }

    /** 始终向前直行；转向由骑手朝向决定。 */
    @Override
    protected Vec3 getRiddenInput(Player rider, Vec3 input) {
        // Rider keys are ignored; the cart moves forward whenever it has a controller and stops
        // only when control is lost, for example when the owner stops holding the rod.
        return new Vec3(0.0F, 0.0F, 1.0F);
    }

    /** 车速 = 拉车女仆平均移动速度 × {@link #CART_GEAR}；无拉车女仆时用兜底速度。 */
    @Override
    protected float getRiddenSpeed(Player rider) {
        // Example: pullers at 0.30 and 0.20 give (0.50 / 2) × 0.75 = 0.1875; with none the result
        // is 0.18 × 0.75 = 0.135.
        List<EntityMaid> pulling = CoachmanHelper.pullers(this);
        if (pulling.isEmpty()) return (float) (FALLBACK_MAID_SPEED * CART_GEAR);
        double sum = 0.0;
        for (EntityMaid puller : pulling) sum += puller.getAttributeValue(Attributes.MOVEMENT_SPEED);
        return (float) ((sum / pulling.size()) * CART_GEAR);
    }

    /** 视觉位移脉冲：相对上一 tick 位置判停走，由客户端同步后的 pos 推定。 */
    private double lastTrackedX;
    private double lastTrackedZ;
    private boolean tracked;
    private int moveTicks;
    /**
     * A stop must last this many client ticks before the cart counts as halted.
     */
    private static final int MOVE_LAG_TICKS = 4;
    /**
     * Squared distance per tick, so any move longer than 0.01 blocks counts.
     */
    private static final double MOVE_SQ = 1.0E-4;

    @Override
    public void tick() {
        super.tick();
        // The server skips tracking; there, isBeingWalked relies on the controller alone.
        if (!this.level().isClientSide) return;
        if (tracked) {
            double dx = this.getX() - lastTrackedX;
            double dz = this.getZ() - lastTrackedZ;
            // Example: a 0.02-block step gives 0.0004 > 0.0001 and resets the count to 4; after
            // that, four still ticks count it down to 0.
            if (dx * dx + dz * dz > MOVE_SQ) moveTicks = MOVE_LAG_TICKS;
            else if (moveTicks > 0) moveTicks--;
        }
        tracked = true;
        lastTrackedX = this.getX();
        lastTrackedZ = this.getZ();
    }

    /** 有人操控，或客户端在最近 {@link #MOVE_LAG_TICKS} tick 内有位移，即视为在走。 */
    public boolean isBeingWalked() {
        return getControllingPassenger() != null || (this.level().isClientSide && moveTicks > 0);
    }

    /**
     * 乘坐点：拉车女仆在车前（双驾左右各 ±0.56，单驾居中）；
     * 玩家坐在车身中部稍后、高 0.55（双驾左右各 ±0.31，单驾居中）。
     */
    @Override
    protected net.minecraft.world.phys.Vec3 getPassengerAttachmentPoint(
            Entity passenger, net.minecraft.world.entity.EntityDimensions dimensions, float partialTick) {
        // Yaw is negated and turned into radians so Vec3.yRot can spin the local seat offset into
        // world space.
        float yawRad = -this.getYRot() * ((float)Math.PI / 180F);
        if (passenger instanceof EntityMaid) {
            java.util.List<EntityMaid> pulling = CoachmanHelper.pullers(this);
            int idx = pulling.indexOf(passenger);
            if (idx < 0) idx = 0;
            double z;
            double x;
            if (isTandem()) {
                z = 1.7;
                // Index 0 sits at -0.56 and any other index at +0.56, both 1.7 ahead of the
                // centre.
                x = idx == 0 ? -0.56 : 0.56;
            } else {
                z = 1.55;
                x = 0.0;
            }
            return new net.minecraft.world.phys.Vec3(x, 0.0, z).yRot(yawRad);
        }
        java.util.List<net.minecraft.world.entity.player.Player> riders = CoachmanHelper.riders(this);
        int idx = riders.indexOf(passenger);
        if (idx < 0) idx = 0;
        // Negative z puts riders behind the centre, a little further back on tandem carts.
        double z = isTandem() ? -0.22 : -0.15;
        double x = isTandem() ? (idx == 0 ? -0.31 : 0.31) : 0.0;
        return new net.minecraft.world.phys.Vec3(x, 0.55, z).yRot(yawRad);
    }

    @Override
    public boolean shouldRiderSit() {
        /** 乘客均为坐姿。 */
        return true;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (this.level().isClientSide) return false;
        /** 有拉车女仆时不可拆；否则仅玩家攻击会拆车并掉落物品。 */
        if (this.getPullingMaid() != null) return false;
        // One player hit is enough whatever the amount: health never drops, the cart is removed
        // and its item is dropped.
        if (source.getEntity() instanceof Player player) {
            this.spawnAtLocation(this.dropItem());
            this.discard();
            return true;
        }
        return false;
    }

    private ItemStack dropItem() {
        // The item matches the variant, so placing it again restores the same kind of cart.
        return new ItemStack(isTandem() ? ModContent.MAID_TANDEM_CART.get() : ModContent.MAID_CART.get());
    }

    /** 不受摔落伤害。 */
    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    /** 永不自然消失。 */
    @Override
    public void checkDespawn() {
    }

    /** 远离玩家时也不移除。 */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        /** 有拉车女仆时无敌；否则仅可被玩家伤害。 */
        if (this.getPullingMaid() != null) return true;
        // Damage with no entity or a non-player entity behind it is blocked.
        return !(source.getEntity() instanceof Player);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Tandem", isTandem());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // getBoolean returns false when Tandem is absent, so such a tag loads as a solo cart;
        // setTandem also resizes the box.
        setTandem(tag.getBoolean("Tandem"));
    }
}
