/*
 * Client tick handler that emits purple dust particles around clouds listed by
 * ThunderCloudCoreEntity.dissipating(), only in the END phase and only with a level and player
 * present. It skips clouds that are in another level, removed, no longer dissipating, beyond
 * MAX_DISTANCE_SQR from the camera point, or not visible. Each remaining cloud gets a particle
 * count driven by its dissipation progress, capped by a shared budget of 30 per tick. emit then
 * places those particles on a rotating ring with outward and tangential drift.
 */
package cn.ixvemex.generated.thundercloud.client;

import cn.ixvemex.generated.thundercloud.animation.CloudLifecycle;
import cn.ixvemex.generated.thundercloud.config.CloudTypeSpec;
import cn.ixvemex.generated.thundercloud.entity.ThunderCloudCoreEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;

import org.joml.Vector3f;

/**
 * Client-side purple dust particles emitted while a cloud is dissipating.
 *
 * <p>The particles are local presentation effects and are never added to the cloud mesh. Emission
 * is limited by a per-tick budget shared across all dissipating clouds.</p>
 */
public final class CloudDissipationParticles {

    private static final DustParticleOptions BRIGHT_PURPLE =
            new DustParticleOptions(new Vector3f(0.67F, 0.35F, 0.95F), 1.25F);
    private static final DustParticleOptions PALE_PURPLE =
            new DustParticleOptions(new Vector3f(0.88F, 0.72F, 1.0F), 0.9F);
    private static final RandomSource RANDOM = RandomSource.m_216327_();
    private static final int MAX_PARTICLES_PER_TICK = 30;
    private static final double MAX_DISTANCE_SQR = 192.0D * 192.0D;

    private CloudDissipationParticles() {
    }

    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // An empty set returns before touching the client instance at all.
        if (ThunderCloudCoreEntity.dissipating().isEmpty()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null || minecraft.f_91074_ == null || minecraft.m_91104_()) {
            return;
        }

        Vec3 camera = minecraft.f_91074_.m_146892_();
        // Per-tick particle budget shared across all dissipating clouds.
        int remaining = MAX_PARTICLES_PER_TICK;
        for (ThunderCloudCoreEntity cloud : ThunderCloudCoreEntity.dissipating()) {
            if (cloud.m_9236_() != level || cloud.m_213877_() || !cloud.isDissipating()
                    || cloud.m_20238_(camera) > MAX_DISTANCE_SQR) {
                continue;
            }
            // Sampled at partial tick 0, which means the current whole tick.
            CloudLifecycle.Frame frame = cloud.getAnimationFrame(0.0F);
            // Not visible means dissipation has reached 1 or formation is still 0.
            if (!frame.visible()) {
                continue;
            }
            double dissipation = frame.dissipation();
            // The count follows a sine arch over dissipation: 1 at 0 and at 1, and 5 at 0.5. Below
            // 0.06, 8 more are added as an opening burst, so 0.03 gives 1 + 0 + 8 = 9.
            int count = 1 + (int) Math.round(4.0D * Math.sin(Math.PI * dissipation));
            if (dissipation < 0.06D) {
                count += 8;
            }
            // Example: three fresh clouds take 9 each, a fourth gets the remaining 3, and the loop
            // stops.
            count = Math.min(remaining, count);
            emit(level, cloud, frame, count);
            remaining -= count;
            if (remaining <= 0) {
                break;
            }
        }
    }

    private static void emit(ClientLevel level, ThunderCloudCoreEntity cloud,
                             CloudLifecycle.Frame frame, int count) {
        CloudTypeSpec spec = cloud.getVisualSpec();
        double radius = spec.clampedRadius();
        // The emission ring widens smoothly as dissipation progresses.
        double expansion = 1.0D + CloudLifecycle.smooth(frame.dissipation()) * 0.18D;
        Vec3 center = cloud.getStormCenter();
        long age = level.m_46467_();

        for (int i = 0; i < count; i++) {
            // The square root pushes samples toward the rim, and fraction spans 0.20 to 0.96 of
            // the radius.
            double fraction = 0.20D + Math.sqrt(RANDOM.m_188500_()) * 0.76D;
            // Adding the level time times 0.055 rotates the ring each tick, and the seed angle
            // from the low bits of m_20148_() gives each cloud its own offset.
            double angle = RANDOM.m_188500_() * Math.PI * 2.0D + age * 0.055D
                    + SpiralCloudFlow.seedAngle(cloud.m_20148_().getLeastSignificantBits());
            double distance = radius * fraction * expansion;
            double x = center.f_82479_ + Math.cos(angle) * distance;
            double z = center.f_82481_ + Math.sin(angle) * distance;
            // Vertical spread grows with fraction, from 0.28 to about 0.68 of the clamped
            // thickness.
            double y = center.f_82480_ + (RANDOM.m_188500_() * 2.0D - 1.0D)
                    * spec.clampedThickness() * (0.28D + fraction * 0.42D);

            // Outward drift speeds up as dissipation progresses; a tangential part keeps a spiral motion.
            double outward = 0.018D + frame.dissipation() * 0.045D;
            // Outward speed runs from 0.018 to 0.063, and the tangent term shrinks from 0.025 near
            // the middle to about 0.014 at the rim.
            double tangent = 0.025D * (1.0D - fraction * 0.45D);
            // The tangent term uses the outward direction turned by 90 degrees, which produces the
            // spiral.
            double vx = Math.cos(angle) * outward - Math.sin(angle) * tangent;
            double vz = Math.sin(angle) * outward + Math.cos(angle) * tangent;
            double vy = 0.008D + RANDOM.m_188500_() * 0.020D;

            // One particle in four, on average, uses the pale colour.
            level.m_7106_(RANDOM.m_188503_(4) == 0 ? (ParticleOptions) PALE_PURPLE : BRIGHT_PURPLE,
                    x, y, z, vx, vy, vz);
        }
    }
}
