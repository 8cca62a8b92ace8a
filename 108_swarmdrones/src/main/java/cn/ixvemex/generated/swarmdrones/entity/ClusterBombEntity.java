/*
 * Scatters four small bomblets around a point, moves them on the server with its own gravity and
 * bounce step, holds each within a fixed horizontal radius of its spawn point, and on fuse expiry
 * hands off to DroneBlast.clusterDetonate and removes the bomblet. Clients only draw a trail of
 * particles. Fuse, origin and any owner are kept in saved data.
 */
package cn.ixvemex.generated.swarmdrones.entity;

import cn.ixvemex.generated.swarmdrones.content.ModContent;
import cn.ixvemex.generated.swarmdrones.upgrade.SwarmStats;
import cn.ixvemex.generated.swarmdrones.util.DroneBlast;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class ClusterBombEntity extends Entity {
    /**
     * Base fuse in ticks; scatter adds 0–5 more, giving 40 to 45, so the bomblets go off at
     * slightly different times.
     */
    private static final int FUSE = 40;
    private static final double GRAVITY = 0.045D;
    private static final double SPREAD = 0.85D;
    private static final double JITTER = 0.12D;
    /**
     * Corners start about 1.2 from the origin (0.85 on each axis), so little drift is left before
     * confinement pulls a bomblet back.
     */
    private static final double MAX_RADIUS = 1.4D;

    @Nullable
    private UUID ownerId;
    private SwarmStats stats = SwarmStats.legacy(0);
    private int fuse = FUSE;
    private double originX;
    private double originZ;
    private boolean hasOrigin;

    public ClusterBombEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public static void scatter(ServerLevel level, Vec3 at, @Nullable UUID ownerId, SwarmStats stats) {
        double[][] corners = {
                {SPREAD, SPREAD}, {SPREAD, -SPREAD},
                {-SPREAD, SPREAD}, {-SPREAD, -SPREAD}
        };
        for (int i = 0; i < corners.length; i++) {
            ClusterBombEntity bomb = new ClusterBombEntity(ModContent.CLUSTER_BOMB.get(), level);
            bomb.ownerId = ownerId;
            bomb.stats = stats;
            double offX = corners[i][0] + (level.f_46441_.m_188500_() * 2.0D - 1.0D) * JITTER;
            double offZ = corners[i][1] + (level.f_46441_.m_188500_() * 2.0D - 1.0D) * JITTER;
            bomb.originX = at.f_82479_;
            bomb.originZ = at.f_82481_;
            bomb.hasOrigin = true;
            bomb.m_6034_(at.f_82479_ + offX, at.f_82480_ + 0.3D, at.f_82481_ + offZ);
            // Horizontal launch follows the offset direction at speed 0.015; the 0.0001 floor
            // guards the division for a zero offset.
            double outLen = Math.max(0.0001D, Math.sqrt(offX * offX + offZ * offZ));
            double outSpeed = 0.015D;
            bomb.m_20334_(offX / outLen * outSpeed,
                    0.10D + level.f_46441_.m_188500_() * 0.06D,
                    offZ / outLen * outSpeed);
            bomb.fuse = FUSE + level.f_46441_.m_188503_(6);
            level.m_7967_(bomb);
        }
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            if (f_19796_.m_188503_(3) == 0) {
                m_9236_().m_7106_(ParticleTypes.f_123762_, m_20185_(), m_20186_(), m_20189_(), 0.0D, 0.0D, 0.0D);
            }
            return;
        }
        if (!(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        Vec3 motion = m_20184_();
        Vec3 next = m_20182_().m_82549_(motion);
        // If the block 0.12 below the next position is solid the bomblet bounces: horizontal speed
        // drops to 45% and vertical speed becomes 32% of its size pointing up, so a fall of 0.2
        // turns into a rise of 0.064.
        if (level.m_8055_(BlockPos.m_274561_(next.f_82479_, next.f_82480_ - 0.12D, next.f_82481_)).m_280296_()) {
            motion = new Vec3(motion.f_82479_ * 0.45D, Math.abs(motion.f_82480_) * 0.32D, motion.f_82481_ * 0.45D);
            // On a bounce the height rises by only 0.02, so the bomblet stays above the block it
            // hit.
            next = new Vec3(m_20185_() + motion.f_82479_, m_20186_() + 0.02D, m_20189_() + motion.f_82481_);
        } else {
            motion = motion.m_82520_(0.0D, -GRAVITY, 0.0D);
        }
        m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        m_20256_(motion);
        // Runs after the move, so detonation uses the confined position.
        confineToOrigin();
        if (--fuse <= 0) {
            DroneBlast.clusterDetonate(level, this, m_20182_(), ownerId, stats);
            m_146870_();
        }
    }

    private void confineToOrigin() {
        // A bomblet loaded without an origin takes its current spot as origin on its first tick.
        if (!hasOrigin) {
            originX = m_20185_();
            originZ = m_20189_();
            hasOrigin = true;
            return;
        }
        double dx = m_20185_() - originX;
        double dz = m_20189_() - originZ;
        double distSqr = dx * dx + dz * dz;
        // Outside the radius the position is pulled back onto the circle along the same direction:
        // offset (1.2, 1.0) is 1.562 away and scales by 0.896 to about (1.075, 0.896).
        if (distSqr <= MAX_RADIUS * MAX_RADIUS) {
            return;
        }
        double dist = Math.sqrt(distSqr);
        double scale = MAX_RADIUS / dist;
        m_6034_(originX + dx * scale, m_20186_(), originZ + dz * scale);
        Vec3 motion = m_20184_();
        // Horizontal motion is zeroed only while it still points outward, judged by a positive dot
        // product with the offset.
        if (motion.f_82479_ * dx + motion.f_82481_ * dz > 0.0D) {
            m_20334_(0.0D, motion.f_82480_, 0.0D);
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Fuse", fuse);
        if (ownerId != null) {
            tag.m_128362_("Owner", ownerId);
        }
        tag.m_128379_("HasOrigin", hasOrigin);
        tag.m_128347_("Ox", originX);
        tag.m_128347_("Oz", originZ);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        fuse = tag.m_128441_("Fuse") ? tag.m_128451_("Fuse") : FUSE;
        ownerId = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        // The origin is restored only when HasOrigin, Ox and Oz are all present.
        hasOrigin = tag.m_128471_("HasOrigin") && tag.m_128441_("Ox") && tag.m_128441_("Oz");
        if (hasOrigin) {
            originX = tag.m_128459_("Ox");
            originZ = tag.m_128459_("Oz");
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }
}
