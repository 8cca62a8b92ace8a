/*
 * Spawns dust that lives longer, ignores gravity, drifts at half speed and shrinks toward a small
 * floor size near the end of its life.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.DustParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.DustParticleOptions;

public class EABeamDustParticle extends DustParticle {

    public EABeamDustParticle(ClientLevel level, double x, double y, double z,
                                double vx, double vy, double vz,
                                DustParticleOptions options, SpriteSet sprites) {
        super(level, x, y, z, vx, vy, vz, options, sprites);
        // Lifetime is stretched 2.5 times but capped at 160 ticks, so 40 becomes 100 while 80
        // would be 200 and is held at 160.
        lifetime = Math.min((int) (lifetime * 2.5f), 160);
        gravity = 0.0f;
        xd *= 0.5;
        yd *= 0.5;
        zd *= 0.5;
    }

    @Override
    public float getQuadSize(float partialTick) {
        // Shrink over the last 40% of the particle's life
        float fade = (lifetime - age) / (lifetime * 0.4f);
        // With lifetime 100 and age 70, fade is 30 / 40 = 0.75; at age 100 it reaches 0 and is
        // raised to 0.06.
        return super.getQuadSize(partialTick) * Math.max(0.06f, Math.min(1.0f, fade));
    }
}
