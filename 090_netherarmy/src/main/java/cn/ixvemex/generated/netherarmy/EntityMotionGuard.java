/*
 * Clamps entity velocity and per-tick movement so that no component is NaN or infinite and the
 * vector length stays at or below 64 blocks per tick. The tick-event handler and guardMovementStep
 * both pass their vector through clamp. clamp hands back the same object when nothing changed, so
 * callers detect a clamp by reference comparison and only then call warn. warn shares one atomic
 * counter across all callers and prints only the first eight clamps.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * 实体速度与位移的兜底限幅。
 *
 * <p>把实体的速度向量限制在 {@value #MAX_SPEED_PER_TICK}（方块／tick）以内，
 * NaN／无穷大的分量一并归零，避免它们流进 {@code move()}。
 *
 * <p>有两处入口：{@link #onEntityTick} 在实体 tick 前钳住速度，
 * {@link #guardMovementStep} 钳住单 tick 的位移。每次限幅都会记进日志（有条数上限）。
 */
public final class EntityMotionGuard {

    /** 单 tick 内允许的最大位移（方块）。 */
    public static final double MAX_SPEED_PER_TICK = 64.0;

    /** 日志条数上限，超出后不再打印。 */
    private static final int MAX_WARNINGS = 8;

    /**
     * Counts every clamp since class load, and keeps counting after printing stops; it is atomic
     * so concurrent callers each get a distinct number.
     */
    private static final AtomicInteger WARNINGS = new AtomicInteger();

    private EntityMotionGuard() {}

    /** 非有限分量归零，超过上限时按比例缩放进上限；无需改动时返回原对象。 */
    public static Vec3 clamp(final Vec3 motion) {
        final double x = finite(motion.x);
        final double y = finite(motion.y);
        final double z = finite(motion.z);
        // The squared length is compared with the squared limit, so the common in-range case needs
        // no square root. A very large finite component can still square to infinity; scale then
        // becomes zero and the result is the zero vector.
        final double lengthSqr = x * x + y * y + z * z;
        final double maxSqr = MAX_SPEED_PER_TICK * MAX_SPEED_PER_TICK;
        if (lengthSqr <= maxSqr) {
            // Returns the same instance when zeroing changed nothing, e.g. (1, 2, 3). A NaN
            // component makes this comparison false, so a new, zeroed vector comes back instead.
            return x == motion.x && y == motion.y && z == motion.z
                ? motion
                : new Vec3(x, y, z);
        }
        // Scales uniformly, which keeps the direction: (0, 128, 0) has length 128, scale 0.5, and
        // the result is (0, 64, 0).
        final double scale = MAX_SPEED_PER_TICK / Math.sqrt(lengthSqr);
        return new Vec3(x * scale, y * scale, z * scale);
    }

    private static double finite(final double value) {
        return Double.isFinite(value) ? value : 0.0;
    }

    /**
     * 钳住一次单 tick 位移，发生限幅时记一条日志。
     */
    public static Vec3 guardMovementStep(final Entity entity, final Vec3 movement) {
        final Vec3 clamped = clamp(movement);
        if (clamped != movement) {
            warn(entity, movement, clamped, "单 tick 位移");
        }
        return clamped;
    }

    /**
     * 在实体 tick 之前钳住它当前的速度。
     */
    @SubscribeEvent
    public static void onEntityTick(final EntityTickEvent.Pre event) {
        final Entity entity = event.getEntity();
        final Vec3 motion = entity.getDeltaMovement();
        final Vec3 clamped = clamp(motion);
        if (clamped == motion) {
            return;
        }

        entity.setDeltaMovement(clamped);
        warn(entity, motion, clamped, "速度");
    }

    public static void warn(
        final Entity entity,
        final Vec3 before,
        final Vec3 after,
        final String what
    ) {
        final int count = WARNINGS.incrementAndGet();
        if (count > MAX_WARNINGS) {
            return;
        }
        GeneratedMod.LOGGER.warn(
            "[netherarmy] 实体 {}（id={}）的{}超出安全范围，已限幅：{} → {}，位置 ({}, {}, {})（第 {} 条，超出后不再打印）。"
                + "这类速度通常来自外部模组把速度算爆，本模组在此兜底，避免 move() 的碰撞盒溢出把游戏崩掉。",
            BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()),
            entity.getId(),
            what,
            before,
            after,
            entity.getX(),
            entity.getY(),
            entity.getZ(),
            count
        );
    }
}
