/*
 * Static cast helper that keeps no state between casts. The caster's position and eye height
 * decide where the sound, particles and line appear.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/** 阿诺撒：播放音效，在玩家周围生成三圈粒子，并发送台词。 */
public final class RegulusArosa {
    private RegulusArosa() {
    }

    public static void cast(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 eye = player.m_146892_();
        level.m_6263_(null, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), RegulusSounds.AROSA.get(), SoundSource.PLAYERS, 3.0F, 1.0F);
        for (int ring = 0; ring < 3; ring++) {
            // The radius grows 0.9 per ring, giving circles of 0.8, 1.7 and 2.6 blocks.
            double radius = 0.8 + ring * 0.9;
            for (int index = 0; index < 16; index++) {
                // There are sixteen points per ring, 22.5 degrees apart. For example, index 4
                // gives an angle of π/2, which lies straight along +z.
                double angle = Math.PI * 2.0 * index / 16.0;
                double x = player.m_20185_() + Math.cos(angle) * radius;
                double z = player.m_20189_() + Math.sin(angle) * radius;
                // Particles sit 1.2 below eye height rather than at the feet.
                level.m_8767_(ParticleTypes.f_123809_, x, eye.f_82480_ - 1.2, z, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        player.m_5661_(Component.m_237113_("§4雷古勒斯：§f「阿诺撒！」"), false);
    }
}
