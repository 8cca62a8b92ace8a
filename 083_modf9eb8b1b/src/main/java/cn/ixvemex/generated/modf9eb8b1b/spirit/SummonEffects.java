/*
 * Plays the one-shot summon visuals and sounds on the server around a block position. ring places
 * evenly spaced single particles on a horizontal circle. play layers two ground rings, a column of
 * small rings, 50 randomly placed rising particles, sparks and glow near the top, and two sounds.
 */
package cn.ixvemex.generated.modf9eb8b1b.spirit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * 英灵召唤特效 —— 魔法阵 + 光柱 + 闪烁 + 召唤音效。
 *
 * 效果包括地面环形魔法阵、逐级上升的传送门粒子环、
 * 上浮的末地烛粒子，以及信标激活 + 末影人传送音。
 * 由 {@link ServantManager#summon} 调用。
 */
public final class SummonEffects {

    private SummonEffects() {}

    /** 在脚下位置（方块底部）播放完整召唤特效。 */
    public static void play(ServerLevel level, BlockPos feet) {
        // These are the coordinates of the centre of the block's bottom face; every layer is
        // placed relative to them.
        double cx = feet.getX() + 0.5, cy = feet.getY(), cz = feet.getZ() + 0.5;
        RandomSource rnd = level.getRandom();

        // ① 地面魔法阵：附魔粒子外环 + 门户内环。
        ring(level, ParticleTypes.ENCHANT, cx, cy + 0.06, cz, 1.15, 48);
        ring(level, ParticleTypes.PORTAL, cx, cy + 0.04, cz, 1.4, 40);

        // ② 光柱：由脚底至 2.5 格高，沿竖环逐级上升。
        for (double h = 0.10; h <= 2.5; h += 0.16) {
            ring(level, ParticleTypes.PORTAL, cx, cy + h, cz, 0.5, 10);
        }

        // ③ 魔力上涌：颗粒上浮。
        for (int i = 0; i < 50; i++) {
            double ang = rnd.nextFloat() * Math.PI * 2;
            // Each particle lands 0.2 to 1.4 blocks from the centre at a random angle, at a height
            // between 0 and 2.2 blocks.
            double rad = 0.2 + rnd.nextFloat() * 1.2;
            level.sendParticles(ParticleTypes.END_ROD,
                    cx + Math.cos(ang) * rad, cy + rnd.nextFloat() * 2.2,
                    cz + Math.sin(ang) * rad, 1, 0, 0.4, 0, 0);
        }

        // ④ 显现：顶部电火花 + 辉光。
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, cx, cy + 2.35, cz,
                14, 0.45, 0.25, 0.45, 0.05);
        level.sendParticles(ParticleTypes.GLOW, cx, cy + 1.1, cz, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.GLOW, cx, cy + 0.2, cz, 1, 0, 0, 0, 0);

        // ⑤ 音效：信标激活音 + 传送音。
        level.playSound(null, feet, SoundEvents.BEACON_ACTIVATE,
                SoundSource.MASTER, 0.9f, 1.4f);
        level.playSound(null, feet, SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.MASTER, 1.2f, 0.8f);
    }

    private static <T extends ParticleOptions> void ring(
            ServerLevel level, T particle, double cx, double cy, double cz, double radius, int points) {
        for (int i = 0; i < points; i++) {
            // Points are spaced 2π/points apart, for example 36° for 10 points, starting on the +x
            // axis.
            double a = 2 * Math.PI * i / points;
            level.sendParticles(particle,
                    cx + Math.cos(a) * radius, cy, cz + Math.sin(a) * radius, 1, 0, 0, 0, 0);
        }
    }
}
