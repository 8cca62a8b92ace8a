/*
 * Keeps a client-side list of at most 24 gas clouds and, on each tick call, spawns particles for
 * every live cloud until its lifetime runs out. add appends a cloud, tick advances each cloud and
 * emits its particles, and clear empties the list. Clouds are never drawn directly, only through
 * particles added to the current client level.
 */
package cn.ixvemex.generated.swarmdrones.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Vector3f;

@OnlyIn(Dist.CLIENT)
public final class GasCloudFx {

    private static final int MAX_CLOUDS = 24;
    private static final List<Cloud> CLOUDS = new ArrayList<>();

    private GasCloudFx() {
    }

    /**
     * Position, radius, lifetime and colour are fixed at creation; life is the only mutable field
     * and counts ticks from 0.
     */
    private static final class Cloud {
        final double x;
        final double y;
        final double z;
        final float radius;
        final int total;
        final Vector3f color;
        final long seed;
        int life;

        Cloud(double x, double y, double z, float radius, int total, int tint, float seed) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.radius = radius;
            // Lifetimes below 20 ticks are raised to 20.
            this.total = Math.max(20, total);
            // tint is read as 0xRRGGBB and its top byte is ignored; 0x80FF40 gives about (0.50,
            // 1.0, 0.25).
            this.color = new Vector3f(((tint >> 16) & 0xFF) / 255.0F, ((tint >> 8) & 0xFF) / 255.0F, (tint & 0xFF) / 255.0F);
            this.seed = (long) (seed * 1000.0F);
        }
    }

    public static void add(double x, double y, double z, float radius, int ticks, int tint, float seed) {
        // When full, the oldest cloud is dropped first; adds append, so it is at index 0.
        if (CLOUDS.size() >= MAX_CLOUDS) {
            CLOUDS.remove(0);
        }
        CLOUDS.add(new Cloud(x, y, z, radius, ticks, tint, seed));
    }

    public static void tick() {
        if (CLOUDS.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // Without a level, all pending clouds are dropped rather than kept.
        if (level == null) {
            CLOUDS.clear();
            return;
        }
        Iterator<Cloud> it = CLOUDS.iterator();
        while (it.hasNext()) {
            Cloud c = it.next();
            c.life++;
            // life is incremented before this check, so a 20-tick cloud emits on ticks 1 to 19 and
            // is removed on the 20th.
            if (c.life >= c.total) {
                it.remove();
                continue;
            }
            float t = (float) c.life / (float) c.total;
            // Density rises over the first 12% and falls over the last 30%. For total 100 and life
            // 6, t = 0.06 gives 0.5, so count is round(2.0) = 2; mid-life gives 4.
            float density = Mth.m_14036_(t / 0.12F, 0.0F, 1.0F) * Mth.m_14036_((1.0F - t) / 0.30F, 0.0F, 1.0F);
            int count = Math.round(4 * density);
            // Spread grows to 1.35 × radius by the end of the cloud's life.
            float spread = c.radius * (1.0F + 0.35F * t);
            DustParticleOptions dust = new DustParticleOptions(c.color, 2.4F);
            for (int i = 0; i < count; i++) {
                double ang = level.f_46441_.m_188500_() * Math.PI * 2;
                // Taking the square root of the random value spreads points evenly over the disc's
                // area instead of bunching them at the centre.
                double rr = Math.sqrt(level.f_46441_.m_188500_()) * spread;
                double px = c.x + Math.cos(ang) * rr;
                double pz = c.z + Math.sin(ang) * rr;
                double py = c.y + 0.05 + level.f_46441_.m_188500_() * 0.55;
                level.m_7106_(dust, px, py, pz, Math.cos(ang) * 0.008, 0.004 + level.f_46441_.m_188500_() * 0.004, Math.sin(ang) * 0.008);
            }
            // About one tick in six per cloud adds one particle of a second kind; the check below
            // adds a third kind about one tick in ten.
            if (level.f_46441_.m_188503_(6) == 0) {
                double ang = level.f_46441_.m_188500_() * Math.PI * 2;
                double rr = Math.sqrt(level.f_46441_.m_188500_()) * spread;
                level.m_7106_(ParticleTypes.f_123755_, c.x + Math.cos(ang) * rr, c.y + 0.15, c.z + Math.sin(ang) * rr, 0.0, 0.01, 0.0);
            }
            if (level.f_46441_.m_188503_(10) == 0) {
                double ang = level.f_46441_.m_188500_() * Math.PI * 2;
                double rr = Math.sqrt(level.f_46441_.m_188500_()) * spread;
                level.m_7106_(ParticleTypes.f_123811_, c.x + Math.cos(ang) * rr, c.y + 0.12, c.z + Math.sin(ang) * rr, 0.0, 0.0, 0.0);
            }
        }
    }

    public static void clear() {
        CLOUDS.clear();
    }
}
