/*
 * An invisible extra hitbox entity that rides a NetherCarrier as a nose or rear part. Its size
 * comes from a synced kind byte, and hits taken on it are forwarded to the carrier. Each server
 * tick it finds its carrier, first through the vehicle it rides and then by the saved owner UUID.
 * It re-mounts if it has come off, and discards itself once the carrier is dead or has been
 * missing for more than 60 ticks in a row. The kind and owner are saved to entity NBT and restored
 * on load.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * 方块载体的附属碰撞箱：按种类（鼻部/尾部）作为乘客挂在 {@link NetherCarrier} 上，
 * 可被选中和被投射物命中，受到的伤害转给载体。无重力、不发声、免疫火焰；
 * 载体死亡或长时间找不到载体时自行移除。
 */
public class CarrierHitbox extends Entity {

    /**
     * Kind values stored in DATA_KIND; any value other than KIND_NOSE is treated as rear.
     */
    public static final int KIND_NOSE = 0;
    public static final int KIND_REAR = 1;

    /** 鼻部碰撞箱尺寸。 */
    static final EntityDimensions NOSE_DIMENSIONS = EntityDimensions.scalable(3.6F, 3.2F);
    /** 尾部碰撞箱尺寸。 */
    static final EntityDimensions REAR_DIMENSIONS = EntityDimensions.scalable(3.6F, 4.4F);
    /** 锚点相对载体脚点的前移距离：鼻部箱中心在前方。 */
    static final double NOSE_CENTER_AHEAD = 4.45D;
    /** 锚点相对载体脚点的后移距离：尾部箱中心在后方。 */
    static final double REAR_CENTER_BEHIND = 2.65D;

    /** 找不到载体时等待多少 tick 再移除自身。 */
    private static final int ORPHAN_GRACE_TICKS = 60;

    /**
     * Synced so that clients build the same kind-sized bounding box.
     */
    private static final EntityDataAccessor<Byte> DATA_KIND =
            SynchedEntityData.defineId(CarrierHitbox.class, EntityDataSerializers.BYTE);

    /**
     * The UUID of the carrier, used to find it again when the hitbox is not riding.
     */
    private UUID owner;
    /**
     * Consecutive server ticks without a carrier; reset to 0 whenever the carrier is found.
     */
    private int orphanTicks;

    public CarrierHitbox(EntityType<? extends CarrierHitbox> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.setSilent(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) {
        data.define(DATA_KIND, (byte) 0);
    }

    /**
     * The kind must be set before the hitbox is used. Setting the position to itself rebuilds the
     * bounding box with the new kind's dimensions.
     */
    void setup(NetherCarrier carrier, int kind) {
        this.owner = carrier.getUUID();
        this.entityData.set(DATA_KIND, (byte) kind);
        this.setPos(this.getX(), this.getY(), this.getZ());
    }

    int getKind() {
        return this.entityData.get(DATA_KIND);
    }

    /**
     * Signed distance along the carrier's heading: +4.45 for the nose (in front) and -2.65 for the
     * rear (behind).
     */
    double anchorOffset() {
        return this.getKind() == KIND_NOSE ? NOSE_CENTER_AHEAD : -REAR_CENTER_BEHIND;
    }

    private EntityDimensions kindDimensions() {
        return this.getKind() == KIND_NOSE ? NOSE_DIMENSIONS : REAR_DIMENSIONS;
    }

    // 碰撞箱尺寸由种类决定。
    @Override
    protected AABB makeBoundingBox() {
        // The box is built from the kind's dimensions around the current position: 3.6 by 3.2 for
        // the nose, 3.6 by 4.4 for the rear.
        return this.kindDimensions().makeBoundingBox(this.position());
    }

    public void refreshDimensions() {
        this.setBoundingBox(this.makeBoundingBox());
    }

    /** 当前宿主：优先取正在骑乘的载体，否则在服务端按保存的 owner UUID 查找。 */
    @org.jetbrains.annotations.Nullable
    NetherCarrier carrier() {
        if (this.getVehicle() instanceof NetherCarrier carrier) {
            return carrier;
        }
        // The UUID lookup works only on a server level, so on the client a hitbox that is not
        // riding has no carrier.
        if (this.owner != null && this.level() instanceof ServerLevel server
                && server.getEntity(this.owner) instanceof NetherCarrier carrier) {
            return carrier;
        }
        return null;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) return;
        NetherCarrier carrier = this.carrier();
        if (carrier == null) {
            // 宿主可能尚未加载，先等一段宽限时间再移除。
            if (++this.orphanTicks > ORPHAN_GRACE_TICKS) this.discard();
            return;
        }
        this.orphanTicks = 0;
        if (!carrier.isAlive()) {
            this.discard();
            return;
        }
        // 脱离骑乘时重新骑上载体。
        if (this.getVehicle() == null) {
            // Forces the hitbox back onto the carrier, then rebuilds its box for the current kind.
            this.startRiding(carrier, true);
            this.refreshDimensions();
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (this.level().isClientSide()) return false;
        NetherCarrier carrier = this.carrier();
        // With no living carrier the hit is refused, and the hitbox itself takes no damage.
        if (carrier == null || !carrier.isAlive()) return false;
        // 来自载体自身的伤害不转发。
        if (source.getEntity() == carrier || source.getDirectEntity() == carrier) {
            return false;
        }
        // The carrier's answer decides whether the hit counts.
        return carrier.hurt(source, amount);
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean canBeHitByProjectile() {
        return true;
    }

    @Override
    public boolean canBeCollidedWith() {
        // Other entities do not collide with the hitbox; it is only a target for picking and
        // projectiles.
        return false;
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public void push(Entity entity) {
    }

    @Override
    public void push(double x, double y, double z) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // A missing kind tag reads as 0, which loads as a nose hitbox.
        this.entityData.set(DATA_KIND, (byte) tag.getInt("CarrierHitboxKind"));
        if (tag.hasUUID("CarrierHitboxOwner")) this.owner = tag.getUUID("CarrierHitboxOwner");
        // The box is rebuilt because the loaded kind may differ from the default.
        this.refreshDimensions();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("CarrierHitboxKind", this.getKind());
        if (this.owner != null) tag.putUUID("CarrierHitboxOwner", this.owner);
    }

    @Override
    public Pose getPose() {
        return Pose.STANDING;
    }
}
