/*
 * Defines an orb particle that, when spawned, looks for the nearest MagicChestEntity within 8
 * blocks on each axis. If it finds one, it flies over 40 ticks along a parabolic arc to the middle
 * height of that chest. If not, it drifts upward for 10 ticks. The target and arc height are fixed
 * in the constructor, and tick replaces the default motion completely, so later chest movement and
 * the supplied velocity have no effect. The orb fades and shrinks over the final 30% of its life.
 */
package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.entity.MagicChestEntity;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MagicOrbParticle extends TextureSheetParticle {
    private static final int TRAVEL_TICKS = 40;
    private static final int IDLE_TICKS = 10;
    private static final double SEARCH_RADIUS = 8.0D;
    private static final double ARC_HEIGHT_RATIO = 0.45D;
    private static final double MIN_ARC_HEIGHT = 0.7D;
    private static final double MAX_ARC_HEIGHT = 2.4D;

    private final float startAlpha = 1.0F;
    private final float startQuadSize = 0.32F;
    private final Vec3 from;
    private final Vec3 to;
    private final double arcHeight;

    private MagicOrbParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);
        this.quadSize = this.startQuadSize;
        this.friction = 1.0F;
        this.gravity = 0.0F;
        this.hasPhysics = false;
        this.rCol = 1.0F;
        this.gCol = 1.0F;
        this.bCol = 1.0F;
        this.alpha = this.startAlpha;
        this.from = new Vec3(x, y, z);
        // The target is captured once, so a chest that moves afterwards is not followed.
        this.to = findChestCenter(level, this.from);
        this.arcHeight = this.to == null ? 0.0D : arcHeightFor(this.from, this.to);
        // With no chest found, the short idle lifetime applies.
        this.lifetime = this.to != null ? TRAVEL_TICKS : IDLE_TICKS;
        this.setSpriteFromAge(sprites);
    }

    /**
     * The arc height is 0.45 times the horizontal distance, clamped to the range 0.7 to 2.4, and
     * height differences are ignored. For example, 4 blocks gives 1.8, 1 block gives 0.7, and 10
     * blocks gives 2.4.
     */
    private static double arcHeightFor(Vec3 from, Vec3 to) {
        double dx = to.x - from.x;
        double dz = to.z - from.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        return Math.max(MIN_ARC_HEIGHT, Math.min(MAX_ARC_HEIGHT, horizontal * ARC_HEIGHT_RATIO));
    }

    private static Vec3 findChestCenter(ClientLevel level, Vec3 around) {
        // The search area is a cube extending 8 blocks each way. Chests are then compared by
        // squared distance from their feet position, and the first one found wins any tie.
        AABB area = new AABB(around, around).inflate(SEARCH_RADIUS);
        MagicChestEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (MagicChestEntity chest : level.getEntitiesOfClass(MagicChestEntity.class, area)) {
            double distance = chest.position().distanceToSqr(around);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = chest;
            }
        }
        // The orb aims at half of the chest's bounding box height above its position.
        return best == null ? null : best.position().add(0.0D, best.getBbHeight() * 0.5D, 0.0D);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public void tick() {
        // Saving the previous position keeps rendering interpolation smooth, because super.tick is
        // not called.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        this.age++;
        // The orb is removed once its age reaches the lifetime, so the last drawn tick is at age
        // lifetime - 1.
        if (this.age >= this.lifetime) {
            remove();
            return;
        }

        float progress = (float) this.age / (float) this.lifetime;
        if (this.to != null) {
            Vec3 base = this.from.lerp(this.to, progress);
            // The value 4h·p(1-p) is zero at both ends and peaks at h when p is 0.5. For example,
            // with h = 1.8 and p = 0.25 it gives 1.35 above the straight line.
            double arc = 4.0D * this.arcHeight * progress * (1.0D - progress);
            setPos(base.x, base.y + arc, base.z);
        } else {
            // With no target, the orb rises 0.02 per tick, about 0.18 blocks over its idle life.
            setPos(this.x, this.y + 0.02D, this.z);
        }

        // The fade stays at 0 until 70% progress and then rises linearly to 1. For example, age 34
        // of 40 gives a progress of 0.85 and a fade of 0.5, which means an alpha of 0.5 and a size
        // of 0.28.
        float fade = progress < 0.7F ? 0.0F : (progress - 0.7F) / 0.3F;
        this.alpha = this.startAlpha * (1.0F - fade);
        this.quadSize = this.startQuadSize * (1.0F - 0.25F * fade);
    }

    public static MagicOrbParticle create(
            SpriteSet sprites,
            ClientLevel level,
            double x,
            double y,
            double z,
            double xd,
            double yd,
            double zd
    ) {
        // The velocity arguments are dropped, and the constructor always starts the orb at rest.
        return new MagicOrbParticle(level, x, y, z, sprites);
    }
}
