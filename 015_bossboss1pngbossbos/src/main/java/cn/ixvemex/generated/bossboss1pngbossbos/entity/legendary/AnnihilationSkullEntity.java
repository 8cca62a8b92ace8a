/*
 * Moves a large skull projectile on the server by a fixed per-tick step set once by launch. It
 * detonates when the swept box meets a block, when a short downward ray hits ground, or after
 * MAX_AGE ticks. detonate runs only once: it shows visuals, then passes the owner, the point and
 * the blast constants to LegendarySkillCombat.blast and removes the skull. On the client the tick
 * only draws a particle trail, and no entity collision is ever reported.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity.legendary;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * 湮灭恶魂 - 巨型黑色恶魂头颅飞弹.
 * <p>
 * 沿施法方向以固定速度匀速飞行, 碰撞方块或寿命耗尽时引爆毁灭核爆.
 */
public final class AnnihilationSkullEntity extends WitherSkull {

    /** 飞行速度(blocks/tick, ~12 blocks/s). */
    public static final double SPEED = 0.62D;
    /**
     * These four values are only passed through to LegendarySkillCombat.blast in detonate,
     * together with the extra 1.9D argument.
     */
    public static final float BLAST_DAMAGE = 45.0F;
    public static final float BLAST_MIN_DAMAGE = 15.0F;
    public static final double BLAST_DAMAGE_RADIUS = 10.0D;
    public static final double BLAST_CRATER_RADIUS = 9.0D;
    /** 头颅视觉半径. */
    private static final double VISUAL_RADIUS = 2.3D;
    /** 飞行寿命上限(ticks). */
    private static final int MAX_AGE = 340;

    /**
     * Near-black dust at scale 1.5, used both by the server tick and by the client trail.
     */
    private static final DustParticleOptions EMBER_BLACK =
            new DustParticleOptions(new Vector3f(0.02F, 0.02F, 0.03F), 1.5F);

    /**
     * Per-tick displacement. The tick moves by this field, not by any other motion state, and
     * re-applies it through m_20256_, so the path stays straight at SPEED.
     */
    private Vec3 velocity = Vec3.f_82478_;
    /**
     * Counts server ticks only; the pre-increment check fires on the 341st tick.
     */
    private int age;
    /**
     * Keeps detonate to a single blast even when several checks reach it.
     */
    private boolean detonated;

    public AnnihilationSkullEntity(EntityType<? extends AnnihilationSkullEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);
        this.m_37629_(true);
    }

    /** 施法入口: 在枪口位置按方向生成飞弹. */
    public static AnnihilationSkullEntity launch(ServerLevel level, LivingEntity owner, Vec3 muzzle, Vec3 dir) {
        AnnihilationSkullEntity skull = new AnnihilationSkullEntity(LegendarySkillEntities.ANNIHILATION_SKULL.get(), level);
        skull.m_6034_(muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_);
        skull.m_5602_(owner);
        skull.f_36813_ = 0.0D;
        skull.f_36814_ = 0.0D;
        skull.f_36815_ = 0.0D;
        // The step is dir scaled to length SPEED; e.g. dir (3, 0, 4) becomes (0.372, 0, 0.496).
        skull.velocity = dir.m_82541_().m_82490_(SPEED);
        skull.m_20256_(skull.velocity);
        level.m_7967_(skull);
        return skull;
    }

    @Override
    protected boolean m_5603_(Entity target) {
        // 不与任何实体碰撞.
        return false;
    }

    @Override
    public void m_8119_() {
        if (this.m_9236_().f_46443_) {
            this.tickTrail();
            return;
        }
        // Age is checked before moving, so an expired skull explodes where it stands.
        if (++this.age > MAX_AGE) {
            this.detonate(this.m_20182_());
            return;
        }
        Vec3 step = this.velocity;
        Vec3 next = this.m_20182_().m_82549_(step);
        AABB travel = this.m_20191_().m_82386_(step.f_82479_, step.f_82480_, step.f_82481_);
        // A wall hit detonates VISUAL_RADIUS above the next position, the middle of the drawn
        // head.
        Vec3 bodyCenter = next.m_82520_(0.0D, VISUAL_RADIUS, 0.0D);
        // 路径撞到方块时在头颅主体处引爆.
        if (!this.m_9236_().m_45756_(this, travel)) {
            this.detonate(bodyCenter);
            return;
        }
        // Second test: a ray from mid-height at the next position to 0.15 below it catches ground
        // the swept box did not report, and the skull detonates at the hit point.
        Vec3 sphereCenter = next.m_82520_(0.0D, this.m_20206_() * 0.5D, 0.0D);
        HitResult ground = this.m_9236_().m_45547_(new ClipContext(
                sphereCenter,
                next.m_82520_(0.0D, -0.15D, 0.0D),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this
        ));
        if (ground.m_6662_() != HitResult.Type.MISS) {
            this.detonate(ground.m_82450_());
            return;
        }
        // Position is set outright rather than moved through physics; motion and f_19864_ are set
        // again each tick.
        this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        this.m_20256_(this.velocity);
        this.f_19864_ = true;
        ServerLevel sl = (ServerLevel) this.m_9236_();
        sl.m_8767_(EMBER_BLACK,
                next.f_82479_ + (this.f_19796_.m_188500_() - 0.5D) * 3.0D,
                next.f_82480_ + this.m_20206_() * 0.5D + (this.f_19796_.m_188500_() - 0.5D) * 3.0D,
                next.f_82481_ + (this.f_19796_.m_188500_() - 0.5D) * 3.0D,
                2, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    private void detonate(Vec3 at) {
        // Client calls and repeat calls return at once, so only the first server call blasts.
        if (this.detonated || this.m_9236_().f_46443_) {
            return;
        }
        this.detonated = true;
        ServerLevel level = (ServerLevel) this.m_9236_();
        LegendarySkillCombat.blastVisuals(level, at, 6.0F, 0.4F);
        level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_, at.f_82481_, 40, 3.0D, 2.0D, 3.0D, 0.05D);
        LegendarySkillCombat.blast(level, this.m_19749_(), at,
                BLAST_DAMAGE, BLAST_MIN_DAMAGE, BLAST_DAMAGE_RADIUS, BLAST_CRATER_RADIUS, 1.9D);
        this.m_146870_();
    }

    /**
     * Five particles per frame: even i (three of them) use f_123762_ and odd i use dust. They sit
     * on a ring of 0.6–1.1 × VISUAL_RADIUS, i.e. 1.38–2.53 blocks, and drift back against
     * horizontal motion at 20%.
     */
    private void tickTrail() {
        Vec3 center = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.5D, 0.0D);
        for (int i = 0; i < 5; i++) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0D;
            double radius = VISUAL_RADIUS * (0.6D + this.f_19796_.m_188500_() * 0.5D);
            this.m_9236_().m_7106_(
                    i % 2 == 0 ? ParticleTypes.f_123762_ : EMBER_BLACK,
                    center.f_82479_ + Math.cos(angle) * radius,
                    center.f_82480_ + (this.f_19796_.m_188500_() - 0.5D) * VISUAL_RADIUS,
                    center.f_82481_ + Math.sin(angle) * radius,
                    -this.m_20184_().f_82479_ * 0.2D, 0.02D, -this.m_20184_().f_82481_ * 0.2D
            );
        }
        // One extra particle every fifth tick, within ±1.5 blocks horizontally.
        if (this.f_19797_ % 5 == 0) {
            this.m_9236_().m_7106_(ParticleTypes.f_123760_,
                    center.f_82479_ + (this.f_19796_.m_188500_() - 0.5D) * 3.0D,
                    center.f_82480_,
                    center.f_82481_ + (this.f_19796_.m_188500_() - 0.5D) * 3.0D,
                    0.0D, 0.0D, 0.0D);
        }
    }
}
