/*
 * Holds still and, on the server, pulls valid living targets within PULL_RADIUS of a core point
 * toward it each tick, then explodes once at DURATION_TICKS through LegendarySkillCombat.blast.
 * The owner is fetched from the base class each tick, so a dead or missing caster gives null for
 * both the target filter and the blast. The client copy draws nothing here and only removes itself
 * five ticks after the duration.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity.legendary;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 黑洞.
 * <p>
 * 在指定位置悬浮, 持续把范围内的目标向核心牵引, 持续时间结束后爆炸.
 */
public final class BlackHoleEntity extends LegendaryFieldEntity {

    public static final int DURATION_TICKS = 120; // 6s
    public static final double PULL_RADIUS = 6.0D;
    public static final float FINAL_DAMAGE = 75.0F;
    public static final float FINAL_MIN_DAMAGE = 25.0F;
    public static final double FINAL_DAMAGE_RADIUS = 14.0D;
    public static final double FINAL_CRATER_RADIUS = 8.0D;

    /**
     * One-shot guard for the explosion branch.
     */
    private boolean exploded;

    public BlackHoleEntity(EntityType<? extends BlackHoleEntity> type, Level level) {
        super(type, level);
    }

    /** 在指定位置生成一个黑洞. */
    public static void spawn(ServerLevel level, LivingEntity owner, Vec3 center) {
        BlackHoleEntity hole = new BlackHoleEntity(LegendarySkillEntities.BLACK_HOLE.get(), level);
        hole.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);
        hole.setOwnerId(owner.m_19879_());
        level.m_7967_(hole);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11894_, SoundSource.HOSTILE, 1.6F, 0.7F);
    }

    /** 视觉/引力中心: 实体位置上方 0.9 格. */
    private Vec3 core() {
        return this.m_20182_().m_82520_(0.0D, 0.9D, 0.0D);
    }

    @Override
    public void m_8119_() {
        if (this.m_9236_().f_46443_) {
            // The client copy is removed after tick 125 (DURATION_TICKS + 5).
            if (this.f_19797_ > DURATION_TICKS + 5) {
                this.m_146870_();
            }
            return;
        }
        // Ticks 0–119 pull; tick 120 is the first to explode.
        if (this.f_19797_ >= DURATION_TICKS && !this.exploded) {
            this.exploded = true;
            Vec3 center = this.core();
            LegendarySkillCombat.blastVisuals((ServerLevel) this.m_9236_(), center, 5.0F, 0.45F);
            ((ServerLevel) this.m_9236_()).m_8767_(ParticleTypes.f_235902_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            LegendarySkillCombat.blast((ServerLevel) this.m_9236_(), this.getSkillOwner(), center,
                    FINAL_DAMAGE, FINAL_MIN_DAMAGE, FINAL_DAMAGE_RADIUS, FINAL_CRATER_RADIUS, 2.4D);
            this.m_146870_();
            return;
        }

        LivingEntity owner = this.getSkillOwner();
        Vec3 center = this.core();
        // The query cube's half-width of 7.5 is wider than PULL_RADIUS; the exact sphere test
        // follows below.
        double box = PULL_RADIUS + 1.5D;
        AABB area = new AABB(center.f_82479_ - box, center.f_82480_ - box, center.f_82481_ - box,
                center.f_82479_ + box, center.f_82480_ + box, center.f_82481_ + box);
        for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class, area,
                living -> LegendarySkillCombat.skillTargetValid(living, owner))) {
            double dx = center.f_82479_ - target.m_20185_();
            // The pull aims at a point 45% of the target's height above its base.
            double dy = center.f_82480_ - (target.m_20186_() + target.m_20206_() * 0.45D);
            double dz = center.f_82481_ - target.m_20189_();
            double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Skips targets within 0.2 blocks, where dividing by d would blow up the direction,
            // and those beyond the sphere.
            if (d < 0.2D || d > PULL_RADIUS) {
                continue;
            }
            // Strength falls linearly from 0.62 at the core to 0.14 at the rim; at d = 3 it is
            // 0.14 + 0.48 × 0.5 = 0.38.
            double strength = 0.14D + 0.48D * (1.0D - d / PULL_RADIUS);
            Vec3 mv = target.m_20184_();
            // Keeps 55% of current motion and adds the unit direction times strength, with the
            // vertical part at 80% plus a constant 0.055 lift.
            target.m_20334_(
                    mv.f_82479_ * 0.55D + (dx / d) * strength,
                    mv.f_82480_ * 0.55D + (dy / d) * strength * 0.80D + 0.055D,
                    mv.f_82481_ * 0.55D + (dz / d) * strength
            );
            target.f_19812_ = true;
            if (target instanceof ServerPlayer sp) {
                sp.f_19864_ = true; // 玩家靠客户端预测身体, 需强制 delta 同步
            }
        }

        // 爆炸前 20 tick 播放收缩音效
        if (this.f_19797_ == 100) {
            ((ServerLevel) this.m_9236_()).m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                    SoundEvents.f_215772_, SoundSource.HOSTILE, 1.5F, 0.8F);
        }
    }
}
