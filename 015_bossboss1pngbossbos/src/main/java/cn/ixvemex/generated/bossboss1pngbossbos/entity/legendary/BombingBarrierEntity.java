/*
 * Encloses a 20×20, 20-high zone standing on the ground under the boss. While it lives, it keeps
 * living entities and ender pearls from crossing its side walls and makes the owning boss attack
 * the trapped target nearest to it. The entity's own server tick adds it to the static ACTIVE list
 * and runs the attack logic, but wall blocking only runs when containAll is called for a level,
 * which walks ACTIVE. Crossing is judged from each entity's last and current horizontal position,
 * with a segment test for paths that cut through between ticks. containsAny and teleportCrosses
 * answer queries for other code.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity.legendary;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.LegendaryWither;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.ShadowlessEscape;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 轰炸结界 (荒王: 生成一个用于监禁玩家的高大的结界屏障,
 * 使得玩家无法逃离, 持续18秒).
 * <p>
 * 召唤时在荒王位置的地表生成 20x20 水平 × 20 格高的结界围墙.
 * 实体与末影珍珠无法水平穿越围墙; 荒王持续攻击结界内离它最近的目标.
 */
public final class BombingBarrierEntity extends LegendaryFieldEntity {

    public static final int DURATION_TICKS = 360; // 18s
    /** 结界半边长(blocks): 总水平尺寸 2×HALF_SIZE. */
    public static final double HALF_SIZE = 10.0D;
    public static final double WALL_HEIGHT = 20.0D;
    /** 荒王对结界内目标的攻击间隔(ticks). */
    private static final int ATTACK_INTERVAL = 10;

    public BombingBarrierEntity(EntityType<? extends BombingBarrierEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    /** 召唤: 在荒王当前位置(地表)生成结界并设其攻击目标. */
    public static void spawn(ServerLevel level, LegendaryWither boss, LivingEntity initialTarget) {
        // The heightmap column is read at the floored boss x and z, while the barrier takes the
        // exact coordinates; the zone floor is that column's top.
        int x = Mth.m_14107_(boss.m_20185_());
        int z = Mth.m_14107_(boss.m_20189_());
        double floorY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
        BombingBarrierEntity barrier = new BombingBarrierEntity(LegendarySkillEntities.BOMBING_BARRIER.get(), level);
        barrier.m_6034_(boss.m_20185_(), floorY, boss.m_20189_());
        barrier.setOwnerId(boss.m_19879_());
        level.m_7967_(barrier);
        // A null initialTarget, or one that fails m_6084_, is allowed and leaves the boss's target
        // unchanged.
        if (initialTarget != null && initialTarget.m_6084_()) {
            boss.m_6710_(initialTarget);
        }
        level.m_6263_(null, boss.m_20185_(), floorY, boss.m_20189_(), SoundEvents.f_12554_, SoundSource.HOSTILE, 2.0F, 0.55F);
    }

    /** 结界体: 以实体位置为底面中心, 20×20 水平、20 格高. */
    public AABB volume() {
        return new AABB(this.m_20185_() - HALF_SIZE, this.m_20186_(), this.m_20189_() - HALF_SIZE,
                this.m_20185_() + HALF_SIZE, this.m_20186_() + WALL_HEIGHT, this.m_20189_() + HALF_SIZE);
    }

    @Override
    public AABB m_6921_() {
        return volume();
    }

    @Override
    public boolean m_6783_(double distance) {
        return true; // 盒子跨度大, 距中心超渲染范围仍画
    }

    /** 判定实体包围盒是否与结界体相交. */
    public boolean contains(LivingEntity entity) {
        // Box intersection, so partial overlap counts, and unlike containsHorizontal the height
        // range matters.
        return volume().m_82381_(entity.m_20191_());
    }

    /**
     * 水平坐标是否在结界内(±HALF_SIZE), 纵坐标不参与判定.
     */
    private boolean containsHorizontal(double x, double z) {
        // Strict bounds: a point exactly on a wall line counts as outside.
        return x > this.m_20185_() - HALF_SIZE && x < this.m_20185_() + HALF_SIZE
                && z > this.m_20189_() - HALF_SIZE && z < this.m_20189_() + HALF_SIZE;
    }

    /**
     * xz 平面上的线段是否与结界水平范围相交(单看终点会漏掉高速穿越).
     */
    private boolean segmentCrossesWalls(double x0, double z0, double x1, double z1) {
        // Clips the segment against the zone rectangle with t running from 0 (start) to 1 (end),
        // each side narrowing [tMin, tMax]. Example: zone x in [-10, 10], z fixed at 0 inside, x
        // from -12 to 12. That gives p0 = -24, q0 = -2, t = 0.083 into tMin, and p1 = 24, q1 = 22,
        // t = 0.917 into tMax; the interval stays non-empty, so the path crosses.
        double dx = x1 - x0;
        double dz = z1 - z0;
        double tMin = 0.0D;
        double tMax = 1.0D;
        double[] p = {-dx, dx, -dz, dz};
        double[] q = {
                x0 - (this.m_20185_() - HALF_SIZE),
                (this.m_20185_() + HALF_SIZE) - x0,
                z0 - (this.m_20189_() - HALF_SIZE),
                (this.m_20189_() + HALF_SIZE) - z0
        };
        for (int i = 0; i < 4; i++) {
            // A near-zero step on an axis cannot be divided by, so only the side test decides that
            // axis.
            if (Math.abs(p[i]) < 1.0e-9D) {
                if (q[i] < 0.0D) {
                    return false; // 平行且在界外, 整条线段不可能相交
                }
            } else {
                double t = q[i] / p[i];
                if (p[i] < 0.0D) {
                    tMin = Math.max(tMin, t);
                } else {
                    tMax = Math.min(tMax, t);
                }
                if (tMin > tMax) {
                    return false;
                }
            }
        }
        return tMax >= 0.0D && tMin <= 1.0D;
    }

    /** 服务端已激活的结界注册表. */
    private static final List<BombingBarrierEntity> ACTIVE = new ArrayList<>();

    @Override
    public void onRemovedFromWorld() {
        // Leaves the registry as soon as the entity leaves the world; containAll also prunes
        // removed entries.
        ACTIVE.remove(this);
        super.onRemovedFromWorld();
    }

    /** 对指定维度内所有激活的结界执行一次围墙阻拦. */
    public static void containAll(ServerLevel level) {
        // ACTIVE is shared by all levels, so this pruning also drops other levels' barriers; each
        // one re-adds itself on its next server tick.
        ACTIVE.removeIf(b -> b.m_213877_() || b.m_9236_() != level);
        for (BombingBarrierEntity barrier : ACTIVE) {
            barrier.containTick();
        }
    }

    /**
     * 围墙只按水平坐标阻拦, 纵向移动不受限制.
     * 检测带在结界外水平扩 4 格, 向下 32 格、向上 96 格.
     */
    private void containTick() {
        AABB band = new AABB(this.m_20185_() - HALF_SIZE - 4.0D, this.m_20186_() - 32.0D, this.m_20189_() - HALF_SIZE - 4.0D,
                this.m_20185_() + HALF_SIZE + 4.0D, this.m_20186_() + WALL_HEIGHT + 96.0D, this.m_20189_() + HALF_SIZE + 4.0D);
        // Skips entities failing m_6084_, those passing m_5833_ or m_20159_, and any whose tick
        // count is 1 or less.
        for (LivingEntity entity : this.m_9236_().m_6443_(LivingEntity.class, band,
                living -> living.m_6084_() && !living.m_5833_() && !living.m_20159_() && living.f_19797_ > 1)) {
            if (entity instanceof Player player && ShadowlessEscape.isActive(player)) {
                continue; // 无影遁生效中的玩家不受围墙阻拦
            }
            // Last tick's x and z are compared with the current ones; y never takes part.
            boolean wasInside = this.containsHorizontal(entity.f_19854_, entity.f_19856_);
            boolean isInside = this.containsHorizontal(entity.m_20185_(), entity.m_20189_());
            if (wasInside != isInside) {
                this.blockCrossing(entity); // 本 tick 水平跨过了围墙
            } else if (!wasInside && this.segmentCrossesWalls(entity.f_19854_, entity.f_19856_, entity.m_20185_(), entity.m_20189_())) {
                this.blockCrossing(entity); // 两端都在外侧, 但路径穿过了结界
            } else {
                this.clampBodyOutOfWall(entity); // 身体卡进围墙时推回内侧
            }
        }
        // Pearls are checked once per call, after living entities.
        this.stopPearls();
    }

    /**
     * 实体中心在结界内但包围盒伸出围墙时, 把它推回内侧并清除朝墙外的速度.
     */
    private void clampBodyOutOfWall(LivingEntity entity) {
        // The shift equals the overhang: a wall at minX = 0 and a box from -0.3 to 0.3 give shiftX
        // = 0.3. A box wider than the zone on an axis fails both tests there and is not shifted.
        if (!this.containsHorizontal(entity.m_20185_(), entity.m_20189_())) {
            return; // 在围墙外
        }
        double minX = this.m_20185_() - HALF_SIZE;
        double maxX = this.m_20185_() + HALF_SIZE;
        double minZ = this.m_20189_() - HALF_SIZE;
        double maxZ = this.m_20189_() + HALF_SIZE;
        AABB box = entity.m_20191_();
        double shiftX = 0.0D;
        double shiftZ = 0.0D;
        if (box.f_82288_ < minX && box.f_82291_ < maxX) shiftX = minX - box.f_82288_;
        else if (box.f_82291_ > maxX && box.f_82288_ > minX) shiftX = maxX - box.f_82291_;
        if (box.f_82290_ < minZ && box.f_82293_ < maxZ) shiftZ = minZ - box.f_82290_;
        else if (box.f_82293_ > maxZ && box.f_82290_ > minZ) shiftZ = maxZ - box.f_82293_;
        if (shiftX == 0.0D && shiftZ == 0.0D) {
            return; // 未触墙
        }
        entity.m_6034_(entity.m_20185_() + shiftX, entity.m_20186_(), entity.m_20189_() + shiftZ);
        Vec3 v = entity.m_20184_();
        double vx = v.f_82479_;
        double vz = v.f_82481_;
        // Only speed pointing back out through the touched wall is cleared; inward and vertical
        // motion remain.
        if ((shiftX > 0 && vx < 0) || (shiftX < 0 && vx > 0)) vx = 0;
        if ((shiftZ > 0 && vz < 0) || (shiftZ < 0 && vz > 0)) vz = 0;
        if (vx != v.f_82479_ || vz != v.f_82481_) {
            entity.m_20334_(vx, v.f_82480_, vz);
            entity.f_19864_ = true;
        }
        // Players also get their corrected position through f_8906_, since their client moves its
        // own body.
        if (entity instanceof ServerPlayer self) {
            self.f_8906_.m_9774_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), self.m_146908_(), self.m_146909_());
        }
    }

    /**
     * Players are corrected through their own connection; other entities through a teleport packet
     * sent to every server player within 128 blocks of the entity's box.
     */
    private void blockCrossing(LivingEntity entity) {
        Vec3 velocity = entity.m_20184_();
        // 水平退回上一 tick 的位置并清除水平速度, 纵坐标保持不变.
        entity.m_6034_(entity.f_19854_, entity.m_20186_(), entity.f_19856_);
        entity.m_20334_(0.0D, velocity.f_82480_, 0.0D);
        entity.f_19864_ = true;
        if (entity instanceof ServerPlayer self) {
            self.f_8906_.m_9774_(entity.f_19854_, entity.m_20186_(), entity.f_19856_, self.m_146908_(), self.m_146909_());
        } else if (entity.m_9236_() instanceof ServerLevel level) {
            // 非玩家实体: 向附近玩家广播传送封包, 让客户端位置立即与服务端对齐.
            ClientboundTeleportEntityPacket packet = new ClientboundTeleportEntityPacket(entity);
            AABB watch = entity.m_20191_().m_82377_(128.0D, 128.0D, 128.0D);
            for (ServerPlayer watcher : level.m_45976_(ServerPlayer.class, watch)) {
                watcher.f_8906_.m_9829_(packet);
            }
        }
    }

    /** 目标是否处于任一结界内. */
    public static boolean containsAny(LivingEntity target) {
        // Always false on the client. The scan grows the target's box by the zone size plus one,
        // so any barrier whose zone could reach the target is found, then contains decides.
        if (target.m_9236_().f_46443_) return false;
        AABB scan = target.m_20191_().m_82377_(HALF_SIZE + 1.0D, WALL_HEIGHT + 1.0D, HALF_SIZE + 1.0D);
        for (BombingBarrierEntity barrier : target.m_9236_().m_6443_(BombingBarrierEntity.class, scan, Entity::m_6084_)) {
            if (barrier.contains(target)) return true;
        }
        return false;
    }

    /**
     * 从 from 传送到 to 是否会水平跨过任一结界的围墙(传送前调用以拒绝穿墙传送).
     */
    public static boolean teleportCrosses(Level level, Vec3 from, Vec3 to) {
        // Always false on the client. Only the horizontal positions of the two endpoints are
        // compared; the scan covers both plus HALF_SIZE + 1 in every direction.
        if (level.f_46443_) return false;
        AABB scan = new AABB(Math.min(from.f_82479_, to.f_82479_), Math.min(from.f_82480_, to.f_82480_), Math.min(from.f_82481_, to.f_82481_),
                Math.max(from.f_82479_, to.f_82479_), Math.max(from.f_82480_, to.f_82480_), Math.max(from.f_82481_, to.f_82481_)).m_82400_(HALF_SIZE + 1.0D);
        for (BombingBarrierEntity barrier : level.m_6443_(BombingBarrierEntity.class, scan, Entity::m_6084_)) {
            boolean wasInside = barrier.containsHorizontal(from.f_82479_, from.f_82481_);
            boolean isInside = barrier.containsHorizontal(to.f_82479_, to.f_82481_);
            if (wasInside != isInside) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void m_8119_() {
        // After the base tick, both client and server copies remove themselves at tick 360.
        super.m_8119_();
        if (this.f_19797_ >= DURATION_TICKS) {
            this.m_146870_();
            return;
        }
        if (this.m_9236_().f_46443_) {
            return;
        }
        // Registered on the first server tick, and again after containAll has pruned it.
        if (!ACTIVE.contains(this)) {
            ACTIVE.add(this);
        }
        this.attackTrappedTargets();
    }

    /** 水平跨过围墙的末影珍珠立即销毁. */
    private void stopPearls() {
        // Scans 2 blocks past the zone, skips pearls in their first tick, and removes any whose
        // horizontal position crossed a wall line since last tick.
        AABB scan = this.volume().m_82377_(2.0D, 2.0D, 2.0D);
        for (ThrownEnderpearl pearl : this.m_9236_().m_6443_(ThrownEnderpearl.class, scan, Entity::m_6084_)) {
            if (pearl.f_19797_ <= 1) continue;
            boolean wasInside = this.containsHorizontal(pearl.f_19854_, pearl.f_19856_);
            boolean isInside = this.containsHorizontal(pearl.m_20185_(), pearl.m_20189_());
            if (wasInside != isInside) {
                pearl.m_146870_();
            }
        }
    }

    /** 锁定结界内离荒王最近的目标, 每 ATTACK_INTERVAL tick 对其发动一次攻击. */
    private void attackTrappedTargets() {
        // Nothing happens unless the owner resolves to a live LegendaryWither.
        if (!(this.getSkillOwner() instanceof LegendaryWither boss) || !boss.m_6084_()) {
            return;
        }
        LivingEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class, this.volume(),
                living -> LegendarySkillCombat.skillTargetValid(living, boss) && this.contains(living))) {
            double d = boss.m_20280_(target);
            if (d < nearestDistance) {
                nearest = target;
                nearestDistance = d;
            }
        }
        if (nearest == null) {
            return;
        }
        // The target is set every tick, but the attack fires only on ticks divisible by
        // ATTACK_INTERVAL, twice a second, wrapped by runSafely under its label.
        boss.m_6710_(nearest);
        if (this.f_19797_ % ATTACK_INTERVAL == 0) {
            LivingEntity attackTarget = nearest;
            LegendarySkillCombat.runSafely("轰炸结界追击", () -> boss.m_6504_(attackTarget, 0.0F));
        }
    }
}
