package cn.ixvemex.generated.idxianidxianaquapir.util;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Client particles of the light wave and its impact column; a server level gets none. */
public final class LightParticles {
    private LightParticles() {
    }

    /** A short trail behind the flying wave, a few sparks a tick. */
    public static void flight(Level level, Vec3 pos, Vec3 motion, int tickCount) {
        // Every method returns here unless the level's flag is set, so a call on a server level
        // adds no particles.
        if (!level.f_46443_) return;
        Vec3 back = motion.m_82490_(-0.25D);
        // Three trail particles per call, plus the spark below on even ticks, gives at most four
        // per tick.
        for (int i = 0; i < 3; i++) {
            Vec3 p = pos.m_82549_(back.m_82490_(i));
            level.m_7106_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_, p.f_82481_, 0.0D, 0.0D, 0.0D);
        }
        // every other tick a spark crosses the trail
        if ((tickCount & 1) == 0) {
            level.m_7106_(ParticleTypes.f_175830_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0.0D, 0.0D, 0.0D);
        }
    }

    /** The opening flash of an impact, with a ring of sparks thrown outwards. */
    public static void burst(Level level, Vec3 pos) {
        if (!level.f_46443_) return;
        level.m_7106_(ParticleTypes.f_123815_, pos.f_82479_, pos.f_82480_ + 0.5D, pos.f_82481_, 0.0D, 0.0D, 0.0D);
        // 16 sparks 22.5 degrees apart, each thrown outwards at 0.3 horizontally and 0.05 upwards.
        for (int i = 0; i < 16; i++) {
            double angle = Math.PI * 2.0D * i / 16.0D;
            level.m_7106_(ParticleTypes.f_123810_, pos.f_82479_, pos.f_82480_ + 0.2D, pos.f_82481_,
                    Math.cos(angle) * 0.3D, 0.05D, Math.sin(angle) * 0.3D);
        }
    }

    /** Motes rising from the column at that height, one turn of a spiral a second. */
    public static void ascend(Level level, Vec3 pos, int age, float height) {
        if (!level.f_46443_) return;
        // PI/10 per tick makes a full turn every 20 ticks, which is one second at 20 ticks per
        // second.
        double angle = age * Math.PI / 10.0D;
        for (int i = 0; i < 2; i++) {
            // The second mote sits half a turn further on, so two opposite strands wind up the 0.6
            // ring.
            double a = angle + Math.PI * i;
            level.m_7106_(ParticleTypes.f_123810_, pos.f_82479_ + Math.cos(a) * 0.6D, pos.f_82480_ + height,
                    pos.f_82481_ + Math.sin(a) * 0.6D, 0.0D, 0.08D, 0.0D);
        }
    }

    /** The column's top breaking up into drifting sparks. */
    public static void dissolve(Level level, Vec3 pos, float top) {
        if (!level.f_46443_) return;
        // 12 sparks 30 degrees apart on a 0.8 ring, each drifting outwards at 0.05.
        for (int i = 0; i < 12; i++) {
            double angle = Math.PI * 2.0D * i / 12.0D;
            level.m_7106_(ParticleTypes.f_175830_, pos.f_82479_ + Math.cos(angle) * 0.8D, pos.f_82480_ + top,
                    pos.f_82481_ + Math.sin(angle) * 0.8D, Math.cos(angle) * 0.05D, 0.02D, Math.sin(angle) * 0.05D);
        }
    }
}
