/*
 * Ring-shaped sword wave that grows from its spawn point over its lifetime, with the radius
 * derived from age alone. On the client each tick draws 36 jittered particles around the ring plus
 * smoke every fourth tick. On the server each tick finds living entities whose horizontal
 * footprint overlaps the band between the previous radius minus WIDTH and the current radius, with
 * no block between center and target. Each such entity is hurt once for 35 wave damage credited to
 * the owner and given a 60-tick effect, tracked by UUID in struck. The entity is removed after
 * LIFETIME ticks or once its owner is gone or dead.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import cn.ixvemex.generated.bossboss1pngbossbos.item.ChiyouSwordItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

/**
 * 环形剑气：半径在 16 tick 内从 0.35 扩张到 7.5，对环带内且无方块阻挡的生物各造成一次伤害。
 * 客户端只负责绘制粒子，命中判定在服务端进行。
 */
public final class ChiyouWaveEntity extends Projectile {
    /**
     * Equals radiusAt's final value, 0.35 + 7.15, although radiusAt does not read this constant.
     */
    public static final double RADIUS = 7.5;
    public static final double WIDTH = 0.65;
    public static final int LIFETIME = 16;
    private static final DustParticleOptions RED_MIST = new DustParticleOptions(new Vector3f(0.52F, 0.006F, 0.012F), 0.72F);
    private static final DustParticleOptions DARK_MIST = new DustParticleOptions(new Vector3f(0.012F, 0.01F, 0.01F), 1.18F);
    private static final DustParticleOptions INK_MIST = new DustParticleOptions(new Vector3f(0.025F, 0.022F, 0.022F), 1.45F);

    /**
     * UUIDs already hit by this wave; filled only on the server, it keeps each entity to one hit
     * per wave.
     */
    private final Set<UUID> struck = new HashSet<>();

    public ChiyouWaveEntity(EntityType<? extends ChiyouWaveEntity> type, Level level) {
        super(type, level);
        m_20242_(true);
    }

    /**
     * Empty: ring state comes from age and position, with no extra tracked values.
     */
    @Override protected void m_8097_() {}

    public static double radiusAt(float age) {
        // Example: age 8 gives progress 0.5 and radius 0.35 + 3.575 = 3.925; ages past 16 stay at
        // 7.5 and negative ages at 0.35.
        float progress = Math.max(0.0F, Math.min(1.0F, age / LIFETIME));
        return 0.35 + 7.15 * progress;
    }

    /** 按半径、角度、内缩量与高度计算环上相对于中心的位置。 */
    public static Vec3 point(double radius, double angle, double visualInset, double height) {
        // A positive inset pulls the point inward and a negative one pushes it outward; the clamp
        // at 0 keeps large insets from flipping to the opposite side.
        double drawn = Math.max(0.0, radius - visualInset);
        return new Vec3(Math.cos(angle) * drawn, height, Math.sin(angle) * drawn);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        double radius = radiusAt(f_19797_);

        if (m_9236_().f_46443_) {
            // 按序号把粒子分为红色锋边、暗色内层与墨色散雾三类。
            if (f_19797_ > LIFETIME) return;
            for (int index = 0; index < 36; index++) {
                double angle = Math.PI * 2 * (index + f_19796_.m_188500_()) / 36.0;
                // Index 0, 3, 6 and so on are sharp; of the rest, even indices are dark and odd
                // ones ink, with sharp taking precedence for indices such as 6.
                boolean sharp = index % 3 == 0;
                boolean outerBias = index % 2 == 0;
                // Example: at radius 3.925 the band is 2.425 deep; early, small radii fall back to
                // WIDTH.
                double visibleThickness = Math.max(WIDTH, radius - 1.5);
                // Sharp points sit 0.16 to 0.34 outside the ring, dark ones inward by up to 82% of
                // the band (never past center), ink ones at random within 48% of it.
                double visualInset = sharp
                        ? -0.16 - f_19796_.m_188500_() * 0.18
                        : outerBias
                        ? Math.min(visibleThickness * 0.82, radius)
                        : f_19796_.m_188500_() * visibleThickness * 0.48;
                Vec3 point = m_20182_().m_82549_(point(radius, angle,
                        visualInset, (f_19796_.m_188500_() - 0.5) * (sharp ? 0.18 : 0.30)));
                m_9236_().m_7106_(sharp ? RED_MIST : outerBias ? DARK_MIST : INK_MIST,
                        point.f_82479_, point.f_82480_, point.f_82481_,
                        Math.cos(angle) * (sharp ? 0.07 : 0.025), 0.012, Math.sin(angle) * (sharp ? 0.07 : 0.025));
            }
            if (f_19797_ % 4 == 0) {
                double angle = f_19796_.m_188500_() * Math.PI * 2;
                Vec3 smoke = m_20182_().m_82549_(point(radius, angle, -0.18, (f_19796_.m_188500_() - 0.5) * 0.28));
                m_9236_().m_7106_(ParticleTypes.f_123762_, smoke.f_82479_, smoke.f_82480_, smoke.f_82481_,
                        Math.cos(angle) * 0.012, 0.018, Math.sin(angle) * 0.012);
            }
            return;
        }

        // Discards instead of hitting once past LIFETIME or when the owner is not a living, alive
        // entity.
        if (f_19797_ > LIFETIME || !(m_19749_() instanceof LivingEntity owner) || !owner.m_6084_()) {
            m_146870_();
            return;
        }
        // 以上一 tick 的半径减去环宽为内径，扩张时不会漏判。
        double innerRadius = Math.max(0.0, radiusAt(f_19797_ - 1) - WIDTH);
        AABB sweptArea = new AABB(
                m_20185_() - radius, m_20186_() - 0.85, m_20189_() - radius,
                m_20185_() + radius, m_20186_() + 0.85, m_20189_() + radius);
        // Excludes the owner, dead entities, the owner's allies and anything already struck.
        List<LivingEntity> victims = m_9236_().m_6443_(LivingEntity.class, sweptArea,
                entity -> entity != owner && entity.m_6084_() && !owner.m_7307_(entity)
                        && !struck.contains(entity.m_20148_()));
        for (LivingEntity victim : victims) {
            AABB box = victim.m_20191_();
            // Closest point of the target's box to the center, and below, its farthest corner;
            // together they test whether any part of the box lies in the band.
            double closestX = Math.max(box.f_82288_, Math.min(m_20185_(), box.f_82291_));
            double closestZ = Math.max(box.f_82290_, Math.min(m_20189_(), box.f_82293_));
            double distance = Math.hypot(closestX - m_20185_(), closestZ - m_20189_());
            double farthest = Math.hypot(
                    Math.max(Math.abs(box.f_82288_ - m_20185_()), Math.abs(box.f_82291_ - m_20185_())),
                    Math.max(Math.abs(box.f_82290_ - m_20189_()), Math.abs(box.f_82293_ - m_20189_())));
            // 完全在环外或完全在环带内侧的目标跳过。
            if (distance > radius || farthest < innerRadius) continue;

            // 中心到目标之间有方块阻挡时不命中。
            Vec3 hitPoint = new Vec3(closestX, Math.max(box.f_82289_, Math.min(m_20186_(), box.f_82292_)), closestZ);
            HitResult blocker = m_9236_().m_45547_(new ClipContext(m_20182_(), hitPoint,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            // A blocked target is not marked as struck, so a later tick can still hit it.
            if (blocker.m_6662_() != HitResult.Type.MISS) continue;

            // Recorded before hurting, so even a hurt call with no effect counts as this entity's
            // one hit.
            struck.add(victim.m_20148_());
            victim.m_6469_(ChiyouSwordItem.damageSource(owner, ChiyouSwordItem.WAVE_DAMAGE),
                    35.0F);
            // 命中者附加 3 秒状态效果。
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 1));
        }
        if (f_19797_ >= LIFETIME) m_146870_();
    }

    /**
     * Inflated by 8 so the drawn ring, up to 7.5 out, stays inside the render bounds.
     */
    @Override public AABB m_6921_() { return m_20191_().m_82400_(8.0); }
    /**
     * Compares squared distance, so it renders within 128 blocks.
     */
    @Override public boolean m_6783_(double distance) { return distance < 128 * 128; }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
