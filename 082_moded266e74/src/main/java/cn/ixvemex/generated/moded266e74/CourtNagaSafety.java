/*
 * Pulls a mob back onto a ring around its home point once a recovery timer is due. Each call gives
 * the timer a delay from NagaRecovery, based on the mob's offset from the home floor. When the
 * timer is due, it searches two radii for a spot that is loaded, inside the world border, solid,
 * dry and free of collisions. It then moves the mob and its parts there and resets the charging,
 * dazed and movement-goal state. Callers pass the same Timer on every call, since it carries the
 * countdown between calls.
 */
package cn.ixvemex.generated.moded266e74;

import cn.ixvemex.generated.moded266e74.mixin.NagaHomeAccessor;
import cn.ixvemex.generated.moded266e74.mixin.NagaMovementAccessor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.entity.PartEntity;

public final class CourtNagaSafety {
    private CourtNagaSafety() {}

    public static void tick(Mob mob, GlobalPos home, NagaRecovery.Timer timer) {
        // Outside a server level, or when either mob state check fails, the timer is ticked with 0
        // and nothing else happens.
        if (!(mob.m_9236_() instanceof ServerLevel level) || !mob.m_6084_() || mob.m_21525_()) {
            timer.tick(0);
            return;
        }
        // The floor lies two blocks below home; candidate ground blocks sit at this height and the
        // mob is placed one block above.
        int floor = home.m_122646_().m_123342_() - 2;
        LivingEntity target = mob.m_5448_();
        // The target counts as lower only within 76 blocks of home on each horizontal axis, with
        // feet between 2.5 and 0.5 below the floor; a floor of 62 accepts y from 59.5 up to, but
        // not including, 61.5.
        boolean lower = target != null && target.m_6084_() && target.m_9236_() == level
                && Math.abs(target.m_20185_() - home.m_122646_().m_123341_()) <= 76.0
                && Math.abs(target.m_20189_() - home.m_122646_().m_123343_()) <= 76.0
                && target.m_20186_() >= floor - 2.5 && target.m_20186_() < floor - 0.5;
        int delay = NagaRecovery.delay(mob.m_20185_() - home.m_122646_().m_123341_(), mob.m_20186_() - floor,
                mob.m_20189_() - home.m_122646_().m_123343_(), lower);
        NagaHomeAccessor naga = (NagaHomeAccessor) mob;
        // 眩晕时不再等待，立即尝试复位
        if (delay > 1 && naga.serpentsCourt$isDazed()) {
            delay = 1;
        }
        // The search runs only when the timer reports due, and attempted() is called first whether
        // or not a spot is found.
        if (!timer.tick(delay)) {
            return;
        }
        timer.attempted();
        // Angle of the mob as seen from home, so the first candidate lies on the mob's side.
        double direction = Math.atan2(mob.m_20189_() - home.m_122646_().m_123343_(),
                mob.m_20185_() - home.m_122646_().m_123341_());
        // 依次尝试两个半径；从当前方向开始左右交替取角度
        for (int radius : new int[] {44, 30}) {
            for (int i = 0; i < 32; i++) {
                // Steps run 0, 1, -1, 2, -2 … 15, -15, 16, each worth π/16, so the 32 angles cover
                // the whole circle and the last one faces directly away from the mob.
                int step = (i + 1) / 2 * (i % 2 == 0 ? -1 : 1);
                double angle = direction + step * Math.PI / 16.0;
                BlockPos ground = home.m_122646_()
                        .m_7918_((int) Math.round(Math.cos(angle) * radius), -2,
                                (int) Math.round(Math.sin(angle) * radius));
                double x = ground.m_123341_() + 0.5;
                double y = floor + 1;
                double z = ground.m_123343_() + 0.5;
                // Shifts the mob's current box to the candidate position without changing its
                // size.
                AABB box = mob.m_20191_().m_82386_(x - mob.m_20185_(), y - mob.m_20186_(), z - mob.m_20189_());
                BlockPos min = BlockPos.m_274561_(box.f_82288_ - 1.0, floor, box.f_82290_ - 1.0);
                BlockPos max = BlockPos.m_274561_(box.f_82291_ + 1.0, box.f_82292_ + 1.0, box.f_82293_ + 1.0);
                // The region checked spans one block past the box on each side and above it, from
                // the floor layer up.
                if (!level.m_46832_(min, max) || !level.m_6857_().m_61935_(box)) {
                    continue;
                }
                boolean supported = true;
                for (BlockPos p : BlockPos.m_121940_(
                        BlockPos.m_274561_(box.f_82288_, floor, box.f_82290_),
                        BlockPos.m_274561_(box.f_82291_, floor, box.f_82293_))) {
                    BlockState state = level.m_8055_(p);
                    // Every floor block under the box must hold no fluid and have a sturdy top
                    // face, or the candidate is skipped.
                    if (!state.m_60819_().m_76178_() || !state.m_60783_(level, p, Direction.UP)) {
                        supported = false;
                        break;
                    }
                }
                if (supported && !level.m_46855_(box) && level.m_45756_(mob, box)) {
                    // The offset is taken before moving so the parts can be shifted by the same
                    // amount and keep their place relative to the body.
                    double dx = x - mob.m_20185_();
                    double dy = y - mob.m_20186_();
                    double dz = z - mob.m_20189_();
                    mob.m_21573_().m_26573_();
                    mob.m_6021_(x, y, z);
                    mob.m_20334_(0.0, 0.0, 0.0);
                    mob.f_19789_ = 0.0F;
                    mob.m_6853_(true);
                    mob.f_19864_ = true;
                    PartEntity<?>[] parts = mob.getParts();
                    if (parts != null) {
                        for (PartEntity<?> part : parts) {
                            part.m_6034_(part.m_20185_() + dx, part.m_20186_() + dy, part.m_20189_() + dz);
                            part.m_146867_();
                        }
                    }
                    // Clears charging and dazed, then forces every goal implementing
                    // NagaMovementAccessor to circle; only the first spot that passes is used.
                    naga.serpentsCourt$setCharging(false);
                    naga.serpentsCourt$setDazed(false);
                    for (WrappedGoal goal : mob.f_21345_.m_148105_()) {
                        if (goal.m_26015_() instanceof NagaMovementAccessor movement) {
                            movement.serpentsCourt$forceCircle();
                        }
                    }
                    return;
                }
            }
        }
    }
}
