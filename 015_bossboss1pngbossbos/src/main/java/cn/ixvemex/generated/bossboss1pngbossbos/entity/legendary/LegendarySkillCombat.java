/*
 * Shared helpers that skill code uses to settle explosions. blast queues a task on the server
 * executor that first breaks terrain with destroyArea and then damages and pushes entities with
 * hurtArea. That task is wrapped in runSafely, so a thrown error is logged and that settlement is
 * dropped. blastVisuals only plays the sound and particles and does no damage. skillTargetValid is
 * the target filter that other skill entities apply.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity.legendary;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 传奇凋零技能的结算公共工具。
 * <p>技能代码经由这里的 {@link #runSafely} 包裹：
 * 任意步骤抛出异常时只记录警告并跳过本次结算，不再向上抛出。
 */
public final class LegendarySkillCombat {

    private static final Logger LOGGER = LoggerFactory.getLogger("legendary_wither_skills");

    private LegendarySkillCombat() {
    }

    /**
     * 安全执行一段技能代码：任何 Throwable 都被捕获并记录。
     * 调用结果等同于"本次技能跳过"。
     */
    public static void runSafely(String step, Runnable action) {
        // Catching Throwable rather than Exception also swallows errors, not just exceptions. The
        // step label is used only in the warning message.
        try {
            action.run();
        } catch (Throwable t) {
            LOGGER.warn("[传奇凋零] {} 执行失败（已跳过，不影响游戏）", step, t);
        }
    }

    /** 爆炸视听（单发音效 + 爆炸/烟尘粒子）。 */
    public static void blastVisuals(ServerLevel level, Vec3 center, float volume, float pitch) {
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                SoundEvents.f_11913_, SoundSource.MASTER, volume, pitch);
        level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_,
                1, 0.0, 0.0, 0.0, 0.0);
        level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_, center.f_82481_,
                1, 0.0, 0.0, 0.0, 0.0);
        level.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_, center.f_82481_,
                24, 1.6, 1.2, 1.6, 0.08);
    }

    /**
     * 统一的爆炸结算：
     * 在服务器线程任务队列里先轰掉地形，
     * 再对范围内实体造成衰减伤害 + 远离击退，全程包在 runSafely 里。
     *
     * @param maxDamage     爆心伤害
     * @param minDamage     边缘伤害
     * @param damageRadius  伤害半径
     * @param breakRadius   地形破坏半径（<=0 不破坏地形）
     * @param knockback     最大击退强度
     */
    public static void blast(ServerLevel level, @Nullable Entity owner, Vec3 center,
                             float maxDamage, float minDamage, double damageRadius,
                             double breakRadius, double knockback) {
        // The work is queued on the server's task executor instead of running inline, so it
        // happens after the caller returns. Terrain is handled first, then entities.
        level.m_7654_().execute(() -> runSafely("技能爆炸结算", () -> {
            if (breakRadius > 0.0) {
                destroyArea(level, center, breakRadius, owner);
            }
            hurtArea(level, center, maxDamage, minDamage, damageRadius, knockback, owner);
        }));
    }

    /** 按球形轰击地形：内圈必砸、外圈按距离概率砸、边缘稀疏。 */
    public static void destroyArea(ServerLevel level, Vec3 center, double radius, @Nullable Entity owner) {
        // Scans a cube of side 2r+1 around the block that holds the center. r rounds the radius
        // up, so a radius of 4.2 scans offsets -5..5.
        int r = (int) Math.ceil(radius);
        int cx = floor(center.f_82479_);
        int cy = floor(center.f_82480_);
        int cz = floor(center.f_82481_);
        // This is compared with the plain distance d, not a squared value. Cells within 60% of the
        // radius always break.
        double innerSq = radius * 0.6;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    // This is the distance to the cell's middle. Only the vertical term uses the
                    // center's offset inside its block; the horizontal terms measure from the
                    // block corner.
                    double d = Math.sqrt((dx + 0.5) * (dx + 0.5) + (dy + 0.5 - (center.f_82480_ - cy))
                            * (dy + 0.5 - (center.f_82480_ - cy)) + (dz + 0.5) * (dz + 0.5));
                    if (d > radius) {
                        continue;
                    }
                    // Outside the inner zone, a cell breaks with probability (1 - d/radius) * 1.5.
                    // With radius 5, d = 3.5 gives 0.45 and d = 4.5 gives 0.15, so the edge thins
                    // out.
                    if (d > innerSq && level.m_213780_().m_188501_() > (float) ((1.0 - d / radius) * 1.5)) {
                        continue;
                    }
                    cursor.m_122178_(cx + dx, cy + dy, cz + dz);
                    BlockState state = level.m_8055_(cursor);
                    // Air and any cell holding fluid, including waterlogged blocks, are left
                    // alone.
                    if (state.m_60795_() || !state.m_60819_().m_76178_()) {
                        continue;
                    }
                    // A negative hardness marks unbreakable blocks such as bedrock, so those are
                    // never destroyed here.
                    if (state.m_60800_(level, cursor) < 0.0F) {
                        continue;
                    }
                    // Breaks the block with drops enabled and credits it to the owner. An
                    // immutable copy is passed because cursor is reused on every iteration.
                    level.m_46953_(cursor.m_7949_(), true, owner);
                }
            }
        }
    }

    /** 对范围内实体施加爆炸伤害与远离击退（靠近中心反馈更重）。 */
    public static void hurtArea(ServerLevel level, Vec3 center, float maxDamage, float minDamage,
                                double radius, double knockback, @Nullable Entity owner) {
        // The query box is padded 2 beyond the radius, so entities whose mid-height lies inside
        // the sphere are found even when their feet are outside. The exact sphere test happens per
        // target.
        double pad = radius + 2.0;
        AABB area = new AABB(center.f_82479_ - pad, center.f_82480_ - pad, center.f_82481_ - pad,
                center.f_82479_ + pad, center.f_82480_ + pad, center.f_82481_ + pad);
        // The result goes into a separate list that the loop owns. The filter drops the owner,
        // every WitherBoss and any entity that is not alive.
        List<LivingEntity> targets = new ArrayList<>(level.m_6443_(LivingEntity.class, area,
                le -> le != owner && !(le instanceof WitherBoss) && le.m_6084_()));
        for (LivingEntity target : targets) {
            runSafely("爆炸伤害结算", () -> {
                double dx = target.m_20185_() - center.f_82479_;
                // Distance is measured to the target's mid-height, not to its feet.
                double dy = target.m_20186_() + target.m_20206_() * 0.5 - center.f_82480_;
                double dz = target.m_20189_() - center.f_82481_;
                double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
                if (d > radius) {
                    return;
                }
                double ratio = 1.0 - d / radius;
                // Damage falls linearly from maxDamage at the center to 35% of it at the edge, and
                // never goes below minDamage. With max 20, min 4 and radius 8, d = 4 gives ratio
                // 0.5 and 20 * 0.675 = 13.5 damage; d = 8 gives 7.
                float damage = (float) Math.max(minDamage, maxDamage * (0.35 + 0.65 * ratio));
                // Damage is credited to the owner only while the owner is a living entity that is
                // still alive; otherwise a generic source is used.
                DamageSource src = owner instanceof LivingEntity le && le.m_6084_()
                        ? level.m_269111_().m_269333_(le)
                        : level.m_269111_().m_269425_();
                target.m_6469_(src, damage);
                if (knockback > 0.0) {
                    double push = knockback * ratio;
                    double horizontal = Math.sqrt(dx * dx + dz * dz);
                    // When the target is almost directly above or below the center, the horizontal
                    // direction is random, with each axis in [-0.5, 0.5).
                    double nx = horizontal > 0.001 ? dx / horizontal : level.m_213780_().m_188500_() - 0.5;
                    double nz = horizontal > 0.001 ? dz / horizontal : level.m_213780_().m_188500_() - 0.5;
                    Vec3 current = target.m_20184_();
                    // Knockback is added to the current velocity and scaled by ratio, so it fades
                    // to zero at the edge. It also gets an upward part of 0.6 * push + 0.1.
                    target.m_20334_(current.f_82479_ + nx * push, current.f_82480_ + push * 0.6 + 0.1,
                            current.f_82481_ + nz * push);
                }
            });
        }
    }

    private static int floor(double value) {
        // Rounds toward negative infinity. 2.7 gives 2; -0.5 casts to 0, which is above the value,
        // so the method returns -1.
        int i = (int) value;
        return value < (double) i ? i - 1 : i;
    }

    /** 技能效果的标准目标过滤：排除施法者、已死亡实体、凋灵、旁观模式玩家。 */
    public static boolean skillTargetValid(LivingEntity entity, @Nullable Entity owner) {
        // Also excludes spectator players, which the filter inside hurtArea does not.
        return entity != owner
                && entity.m_6084_()
                && !(entity instanceof WitherBoss)
                && !(entity instanceof Player player && player.m_5833_());
    }
}
