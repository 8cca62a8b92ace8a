/*
 * Defines a projectile entity that moves itself. On each tick it ages, applies drag and gravity,
 * and on the server first scans for a nearby living target. A hit applies piercing damage plus the
 * Flame, Punch and scar effects, counts toward the pierce limit and skips movement for that tick.
 * Without a hit it probes its path in half-block steps and is removed at the first non-air block,
 * or else moves to the end of the step. Damage and launch direction live in synched entity data so
 * clients can read them; the owner UUID, pierce count and effect levels are plain server-side
 * fields set by the launch methods and setters.
 */
package com.brisarel;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.slf4j.LoggerFactory;

/**
 * 能量箭：裂弦发出的箭。用原版箭材质显示（见 EnergyArrowRenderer）；
 * 命中实体造成穿透伤害并继续飞行，命中数达到穿透数后消失。
 */
public class EnergyArrow extends Entity {

    /**
     * Launch direction and damage are synched to clients; m_8097_ registers their defaults as
     * direction (0, 0, 1) and damage 6.
     */
    private static final EntityDataAccessor<Float> DATA_DIR_X =
            SynchedEntityData.m_135353_(EnergyArrow.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_DIR_Y =
            SynchedEntityData.m_135353_(EnergyArrow.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_DIR_Z =
            SynchedEntityData.m_135353_(EnergyArrow.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_DAMAGE =
            SynchedEntityData.m_135353_(EnergyArrow.class, EntityDataSerializers.f_135029_);


    /** 默认穿透实体数、飞行速度、最长存活 tick 数。 */
    public static final int MAX_PIERCE = 3;
    public static final double SPEED = 2.4;
    /**
     * The arrow is removed on the first tick its age counter f_19797_ is above this value.
     */
    public static final int MAX_LIFE = 200;
    /** 箭重力（m/tick²）。 */
    public static final double GRAVITY = 0.05;

    /** 箭能命中的最大实体数。 */
    private int pierceCount = MAX_PIERCE;
    /** 燃烧秒数（Flame）。 */
    private int flameSeconds = 0;
    /** 击退等级（Punch）。 */
    private int punchLevel = 0;
    /** 命中时施加的裂痕等级。 */
    private int scarLevel = 0;
    /** 发射者 UUID（只记 UUID：实体对象跨 tick 可能失效）。 */
    private java.util.UUID ownerUUID;

    /**
     * Clamped to at least 1, so a value of 0 or less still lets the arrow hit one target before it
     * is removed.
     */
    public void setPierceCount(int n) {
        this.pierceCount = Math.max(1, n);
    }

    /**
     * Negative values clamp to 0, which hitScan treats as off; the Punch and scar setters below
     * work the same way.
     */
    public void setFlameSeconds(int s) {
        this.flameSeconds = Math.max(0, s);
    }

    public void setPunchLevel(int p) {
        this.punchLevel = Math.max(0, p);
    }

    public void setScarLevel(int lv) {
        this.scarLevel = Math.max(0, lv);
    }
    /** 已命中过的实体（同一支箭不重复命中同一只）。 */
    private final Set<java.util.UUID> alreadyHit = new HashSet<>();
    /**
     * Hits so far. hitScan compares it with pierceCount after each hit, and it is saved under
     * Pierced.
     */
    private int pierced;
    /**
     * Mirrors DATA_DAMAGE so it can be written to NBT; damage() reads the synched copy instead.
     */
    private float damage = 6.0F;

    public EnergyArrow(EntityType<? extends EnergyArrow> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_DAMAGE, 6.0F);
        this.f_19804_.m_135372_(DATA_DIR_X, 0.0F);
        this.f_19804_.m_135372_(DATA_DIR_Y, 0.0F);
        this.f_19804_.m_135372_(DATA_DIR_Z, 1.0F);
    }

    /** 同步的飞行方向。 */
    public net.minecraft.world.phys.Vec3 direction() {
        return new net.minecraft.world.phys.Vec3(
                this.f_19804_.m_135370_(DATA_DIR_X),
                this.f_19804_.m_135370_(DATA_DIR_Y),
                this.f_19804_.m_135370_(DATA_DIR_Z));
    }

    public float damage() {
        return this.f_19804_.m_135370_(DATA_DAMAGE);
    }

    public net.minecraft.world.entity.Entity owner() {
        // The owner is looked up by UUID in the server level on each call; on the client, or when
        // the lookup finds nothing, the result is null.
        if (ownerUUID == null) return null;
        return m_9236_() instanceof net.minecraft.server.level.ServerLevel sl
                ? sl.m_8791_(ownerUUID) : null;
    }

    /**
     * Unlike launch, this starts at the shooter's position with no 0.6-block forward offset and
     * uses the speed passed in; the diag line runs before the velocity is set, so it logs the old
     * velocity.
     */
    public void launchFromBow(ServerPlayer shooter, float dmg, double speed) {
        this.ownerUUID = shooter.m_20148_();
        this.f_19804_.m_135381_(DATA_DAMAGE, dmg);
        this.damage = dmg;
        Vec3 look = shooter.m_20154_();
        this.m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
        diag("LAUNCH shooter=" + shooter.m_20183_() + " look=" + look + " speed=" + speed
                + " -> pos=" + this.m_20182_() + " vel=" + this.m_20184_());
        this.m_20256_(look.m_82490_(speed));
        this.f_19804_.m_135381_(DATA_DIR_X, (float) look.f_82479_);
        this.f_19804_.m_135381_(DATA_DIR_Y, (float) look.f_82480_);
        this.f_19804_.m_135381_(DATA_DIR_Z, (float) look.f_82481_);
        // Yaw is atan2(x, z) in degrees, so a look of (0, 0, 1) gives 0 and (1, 0, 0) gives 90;
        // pitch is atan2(y, horizontal length), so straight up gives 90.
        this.m_146922_((float) (Math.atan2(look.f_82479_, look.f_82481_) * 180.0 / Math.PI));
        this.m_146926_((float) (Math.atan2(look.f_82480_,
                Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_)) * 180.0 / Math.PI));
    }

    public void launch(ServerPlayer shooter, float dmg) {
        this.ownerUUID = shooter.m_20148_();
        this.f_19804_.m_135381_(DATA_DAMAGE, dmg);
        this.damage = dmg;
        Vec3 look = shooter.m_20154_();
        // Spawns 0.6 blocks ahead along the look vector and 0.15 below the shooter's m_20188_
        // height, so the arrow starts in front of the shooter.
        this.m_6034_(shooter.m_20185_() + look.f_82479_ * 0.6,
                shooter.m_20188_() - 0.15 + look.f_82480_ * 0.6,
                shooter.m_20189_() + look.f_82481_ * 0.6);
        this.m_20256_(look.m_82490_(SPEED));
        this.f_19804_.m_135381_(DATA_DIR_X, (float) look.f_82479_);
        this.f_19804_.m_135381_(DATA_DIR_Y, (float) look.f_82480_);
        this.f_19804_.m_135381_(DATA_DIR_Z, (float) look.f_82481_);
        this.m_146922_((float) (Math.atan2(look.f_82479_, look.f_82481_) * 180.0 / Math.PI));
        this.m_146926_((float) (Math.atan2(look.f_82480_,
                Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_)) * 180.0 / Math.PI));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_19797_ > MAX_LIFE) {
            m_146870_();
            return;
        }

        Vec3 motion = this.m_20184_();
        // 阻力 + 重力（水中阻力更大）
        motion = motion.m_82490_(this.m_20069_() ? 0.6 : 0.99);
        // Gravity is applied after drag: in air, (0, 0, 2.4) becomes (0, 0, 2.376) and then (0,
        // -0.05, 2.376).
        motion = motion.m_82520_(0.0, -GRAVITY, 0.0);
        // A squared length under 1e-8, which is a speed below 1e-4, removes the arrow instead of
        // leaving it hanging in place.
        if (motion.m_82556_() < 1.0e-8) {
            m_146870_();
            return;
        }
        // 服务端先判实体命中，命中则本 tick 不再移动
        if (this.m_9236_() instanceof ServerLevel serverLevel && hitScan(serverLevel)) {
            // Returning here keeps the arrow where it is for this tick, and the drag and gravity
            // computed above are not stored either.
            return;
        }
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(motion);
        // 步进判方块（每 0.5 格一次）：避免高速箭单步穿过薄墙
        int steps = Math.max(1, (int) Math.ceil(motion.m_82553_() / 0.5));
        // At 2.4 blocks per tick, ceil(2.4 / 0.5) = 5 probes are made at fractions 0.2 to 1.0 of
        // the step; the starting point itself is not probed.
        for (int i = 1; i <= steps; i++) {
            Vec3 probe = from.m_82549_(motion.m_82490_(i / (double) steps));
            BlockPos blockPos = BlockPos.m_274446_(probe);
            // 任何非空气方块（含液体）都会让箭消失
            if (!m_9236_().m_8055_(blockPos).m_60795_()) {
                m_146870_();
                return;
            }
        }
        // Moves to the end of the step and stores the damped velocity for the next tick.
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        this.m_20256_(motion);
    }

    /** 诊断日志：JVM 系统属性 eternity.arrowdiag=true 开启。 */
    public static final boolean DIAGNOSTIC = Boolean.getBoolean("eternity.arrowdiag");

    /**
     * DIAGNOSTIC is read once when the class loads, so changing the property later has no effect.
     */
    private static void diag(String msg) {
        if (DIAGNOSTIC) {
            LoggerFactory.getLogger("eternity-arrow").info("[arrow] {}", msg);
        }
    }

    /**
     * Picks the nearest eligible living entity in the box. It skips an entity that fails the first
     * two checks, the owner, anything already hit, and anything for which m_7307_ with the owner
     * is true. It returns true only when it hit something, and at most one entity is hit per tick.
     */
    private boolean hitScan(ServerLevel level) {
        Entity owner = owner();
        Vec3 here = this.m_20182_();
        // 实体命中判定放宽：碰撞箱外延 0.9 格 + 按速度的余量，取最近的目标
        AABB box = this.m_20191_()
                .m_82400_(0.9 + this.m_20184_().m_82553_() * 0.5);
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity candidate : level.m_45976_(LivingEntity.class, box)) {
            if (!candidate.m_6084_() || candidate.m_5833_() || candidate == owner
                    || this.alreadyHit.contains(candidate.m_20148_())
                    || owner != null && candidate.m_7307_(owner)) {
                continue;
            }
            double d = candidate.m_20238_(here);
            if (d < bestDist) {
                bestDist = d;
                best = candidate;
            }
        }
        if (best == null) {
            diag("tick " + f_19797_ + " at " + here + " found NO target in box " + box
                    + " (owner " + (owner == null ? "NULL" : owner.m_7755_().getString()) + ")");
            return false;
        }
        diag("tick " + f_19797_ + " HIT " + best.m_7755_().getString()
                + " hp=" + best.m_21223_() + " owner=" + (owner == null ? "NULL" : owner.m_7755_().getString())
                + " damage=" + damage() + " pierced=" + pierced + "/" + pierceCount);
        // 穿透伤害：有射手时用裂弦的伤害来源，否则用魔法伤害
        DamageSource source = owner instanceof LivingEntity living
                ? Riftstring.source(level, living)
                : level.m_269111_().m_269264_();
        // The shooter passed to levelFor is null when the owner is missing or not a living entity.
        PiercingDamage.pierce(source, best, damage(), "裂弦·能量箭",
                PiercingDamage.levelFor(owner instanceof LivingEntity shooter ? shooter : null, best));
        diag("   -> pierce returned, hp now " + best.m_21223_());
        // Recorded by UUID, so the same target is skipped on later ticks while the arrow keeps
        // flying through it.
        alreadyHit.add(best.m_20148_());
        pierced++;
        // Flame：点燃目标；Punch：沿射手到目标的方向推开目标
        if (this.flameSeconds > 0) {
            best.m_20254_(this.flameSeconds);
        }
        if (this.punchLevel > 0 && owner instanceof LivingEntity shooter) {
            Vec3 push = best.m_20182_().m_82546_(shooter.m_20182_());
            // A near-zero offset between target and shooter has no direction, so no push is
            // applied.
            if (push.m_82556_() > 1.0e-6) {
                // The horizontal push is normalised, so it does not scale with distance: Punch 1
                // gives 0.3 horizontally.
                push = new Vec3(push.f_82479_, 0.0, push.f_82481_).m_82541_();
                best.m_5997_(push.f_82479_ * 0.3 * this.punchLevel, 0.1, push.f_82481_ * 0.3 * this.punchLevel);
            }
        }
        if (this.scarLevel > 0) {
            RiftScar.mark(best, this.scarLevel);
        }
        // Removal comes on the hit that reaches pierceCount: with the default of 3, the third
        // distinct target ends the arrow.
        if (pierced >= pierceCount) {
            m_146870_();    // 穿够了 → 灭
        }
        return true;
    }

    /**
     * Restores the three values m_7380_ writes, and pushes the loaded damage back into synched
     * data so damage() matches it.
     */
    protected void m_7378_(CompoundTag tag) {
        this.pierced = tag.m_128451_("Pierced");
        this.damage = tag.m_128457_("Damage");
        this.f_19804_.m_135381_(DATA_DAMAGE, this.damage);
        this.f_19797_ = tag.m_128451_("Age");
    }

    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Pierced", this.pierced);
        tag.m_128350_("Damage", this.damage);
        tag.m_128405_("Age", this.f_19797_);
    }

    @Override
    public boolean m_6783_(double distance) {
        // The threshold is 64 squared, which is 4096.
        return distance < 64.0 * 64.0;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's entity spawning packet so the client can create this custom entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
