/*
 * Runs a shrinking vortex for DURATION_TICKS. Each server tick it takes the current radius from
 * radiusAt and pulls targets toward a point 0.45 above the entity. Every 20 ticks it also damages
 * targets inside that radius. Targets must pass LegendarySkillCombat.skillTargetValid against the
 * owner returned by getSkillOwner. The client draws particles sized by the same radiusAt, so both
 * sides use one ring size for a given age.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity.legendary;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class WitherVortexEntity extends LegendaryFieldEntity {
    /**
     * Lifetime in ticks, and also the span over which radiusAt shrinks from 8 to 3.
     */
    public static final int DURATION_TICKS = 100;
    public static final double START_RADIUS = 8.0D;
    public static final double END_RADIUS = 3.0D;
    public static final int DAMAGE_PER_SECOND = 4;

    private static final DustParticleOptions BLACK_MIST = new DustParticleOptions(
            new Vector3f(0.015F, 0.012F, 0.020F), 1.1F);
    private static final DustParticleOptions DEEP_PURPLE = new DustParticleOptions(
            new Vector3f(0.13F, 0.05F, 0.18F), 0.85F);

    public WitherVortexEntity(EntityType<? extends WitherVortexEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Unlike the erosion field, nothing in the world is changed before m_7967_. The owner is kept
     * by its m_19879_ id.
     */
    public static void spawn(ServerLevel level, LivingEntity owner, Vec3 center) {
        WitherVortexEntity vortex = new WitherVortexEntity(LegendarySkillEntities.WITHER_VORTEX.get(), level);
        vortex.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);
        vortex.setOwnerId(owner.m_19879_());
        level.m_7967_(vortex);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                SoundEvents.f_12554_, SoundSource.HOSTILE, 1.4F, 0.6F);
    }

    // Shrinks linearly from START_RADIUS to END_RADIUS over the lifetime
    public static double radiusAt(int age) {
        // t is clamped to 1, so ages past 100 stay at END_RADIUS. Age 50 gives 8 + (3 - 8) × 0.5 =
        // 5.5.
        float t = Math.min(1.0F, age / (float) DURATION_TICKS);
        return START_RADIUS + (END_RADIUS - START_RADIUS) * t;
    }

    private Vec3 center() {
        // Pulling, damage and particles all use this raised point rather than the entity's own
        // position.
        return m_20182_().m_82520_(0.0D, 0.45D, 0.0D);
    }

    @Override
    public void m_8119_() {
        if (m_9236_().f_46443_) {
            tickVisuals();
            if (f_19797_ > DURATION_TICKS + 10) {
                m_146870_();
            }
            return;
        }
        // The server ends after age 100, so the last pull runs at age 100 itself.
        if (f_19797_ > DURATION_TICKS) {
            Vec3 end = center();
            ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123759_,
                    end.f_82479_, end.f_82480_, end.f_82481_,
                    20, 1.2D, 0.8D, 1.2D, 0.05D);
            m_146870_();
            return;
        }
        double radius = radiusAt(f_19797_);
        Vec3 center = center();
        LivingEntity owner = getSkillOwner();
        // The box is one block wider than the radius on each side. The distance checks below trim
        // it to a sphere.
        AABB area = new AABB(center.f_82479_ - radius - 1.0D, center.f_82480_ - radius - 1.0D,
                center.f_82481_ - radius - 1.0D, center.f_82479_ + radius + 1.0D,
                center.f_82480_ + radius + 1.0D, center.f_82481_ + radius + 1.0D);
        // Pull targets toward the center, stronger the closer they are
        for (LivingEntity target : m_9236_().m_6443_(LivingEntity.class, area,
                le -> LegendarySkillCombat.skillTargetValid(le, owner))) {
            double dx = center.f_82479_ - target.m_20185_();
            // Aims at 0.4 of m_20206_ above the target's m_20186_.
            double dy = center.f_82480_ - (target.m_20186_() + target.m_20206_() * 0.4D);
            double dz = center.f_82481_ - target.m_20189_();
            double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Targets nearer than 0.3 are skipped so that d never becomes a near-zero divisor.
            // Targets beyond the current radius are skipped too.
            if (d < 0.3D || d > radius) {
                continue;
            }
            // Strength runs from 0.045 at the edge up to 0.12 at the centre. At radius 8, a target
            // 4 away gets 0.045 + 0.075 × 0.5 = 0.0825.
            double strength = 0.045D + 0.075D * (1.0D - d / radius);
            Vec3 mv = target.m_20184_();
            // Horizontal velocity gains the full pull. Vertical velocity is damped to 90%, then
            // gains 55% of the pull plus a 0.008 lift.
            target.m_20334_(mv.f_82479_ + dx / d * strength,
                    mv.f_82480_ * 0.9D + dy / d * strength * 0.55D + 0.008D,
                    mv.f_82481_ + dz / d * strength);
        }
        // Every 20 ticks the box is queried again. Only targets whose squared distance to the
        // centre is within radius squared take 4 damage inside runSafely.
        if (f_19797_ % 20 == 0) {
            for (LivingEntity target : m_9236_().m_6443_(LivingEntity.class, area,
                    le -> LegendarySkillCombat.skillTargetValid(le, owner))) {
                if (target.m_20238_(center) <= radius * radius) {
                    LegendarySkillCombat.runSafely("凋零漩涡伤害结算",
                            () -> target.m_6469_(m_9236_().m_269111_().m_269425_(), 4.0F));
                }
            }
        }
    }

    private void tickVisuals() {
        if (f_19797_ > DURATION_TICKS) {
            return;
        }
        double radius = radiusAt(f_19797_);
        Vec3 center = center();
        double spin = f_19797_ * 0.22D;
        // Each tick spawns 26 particles at a random 55% to 100% of the radius. Their velocity
        // follows the tangent of the circle, so they swirl around the centre.
        for (int i = 0; i < 26; i++) {
            double angle = spin + Math.PI * 2.0D * i / 26.0D + f_19796_.m_188500_() * 0.12D;
            double ring = radius * (0.55D + f_19796_.m_188500_() * 0.45D);
            double px = center.f_82479_ + Math.cos(angle) * ring;
            double pz = center.f_82481_ + Math.sin(angle) * ring;
            double py = center.f_82480_ + (f_19796_.m_188500_() - 0.5D) * 1.8D;
            // Every fourth point uses DEEP_PURPLE. Of the others, indices 3, 6, 9, 15, 18 and 21
            // also spawn a falling particle.
            boolean edge = i % 4 == 0;
            m_9236_().m_7106_(edge ? DEEP_PURPLE : BLACK_MIST, px, py, pz,
                    -Math.sin(angle) * 0.05D, -0.02D, Math.cos(angle) * 0.05D);
            if (!edge && i % 3 == 0) {
                m_9236_().m_7106_(ParticleTypes.f_123762_, px, py, pz, 0.0D, -0.05D, 0.0D);
            }
        }
        // Every sixth tick, one particle rises from a random spot within 0.3 of the radius on each
        // horizontal axis.
        if (f_19797_ % 6 == 0) {
            m_9236_().m_7106_(ParticleTypes.f_123746_,
                    center.f_82479_ + (f_19796_.m_188500_() - 0.5D) * radius * 0.6D,
                    center.f_82480_ + (f_19796_.m_188500_() - 0.5D) * 0.8D,
                    center.f_82481_ + (f_19796_.m_188500_() - 0.5D) * radius * 0.6D,
                    0.0D, 0.03D, 0.0D);
        }
    }
}
