/*
 * Each tick, spawns ambient particles around black-hole hazards, space folds, water orbs and
 * shards within 64 blocks of the camera. Particles for each effect are spawned only when its
 * EschatonRenderSettings entry is not fancy. Water orbs and shards are both gated by the DEBUG
 * setting. Every helper draws from the client level's random source, so particle placement varies
 * each call.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class EschatonCompatibleParticles {
    private static final double RANGE = 64.0D;

    private EschatonCompatibleParticles() {
    }

    static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a loaded level there is nothing to query or spawn into.
        if (minecraft.level == null) {
            return;
        }
        Vec3 camera = minecraft.gameRenderer.getMainCamera().getPosition();
        // Search cube extends 64 blocks from the camera in every axis.
        AABB box = new AABB(camera, camera).inflate(RANGE);
        if (!EschatonRenderSettings.isFancy(EschatonRenderSettings.Effect.BLACK_HOLE)) {
            for (EschatonHazardEntity hole : minecraft.level.getEntitiesOfClass(EschatonHazardEntity.class, box)) {
                blackHole(minecraft, hole);
            }
        }
        if (!EschatonRenderSettings.isFancy(EschatonRenderSettings.Effect.SPACE_FOLD)) {
            for (SpaceFoldEntity fold : minecraft.level.getEntitiesOfClass(SpaceFoldEntity.class, box)) {
                spaceFold(minecraft, fold);
            }
        }
        if (!EschatonRenderSettings.isFancy(EschatonRenderSettings.Effect.DEBUG)) {
            for (WaterOrbEntity orb : minecraft.level.getEntitiesOfClass(WaterOrbEntity.class, box)) {
                waterOrb(minecraft, orb);
            }
            for (EschatonShardEntity shard : minecraft.level.getEntitiesOfClass(EschatonShardEntity.class, box)) {
                shards(minecraft, shard);
            }
        }
    }

    /**
     * Six portal particles are placed on a random ring 1 to 4 blocks out, within ±1 vertically.
     * Each one's velocity is 0.12 of its offset toward a point 0.35 above the centre, so it drifts
     * inward. A soul particle rises from the middle.
     */
    private static void blackHole(Minecraft minecraft, EschatonHazardEntity entity) {
        Vec3 c = entity.position();
        for (int i = 0; i < 6; i++) {
            double angle = minecraft.level.random.nextDouble() * Math.PI * 2.0;
            double radius = 1.0 + minecraft.level.random.nextDouble() * 3.0;
            double x = c.x + Math.cos(angle) * radius;
            double z = c.z + Math.sin(angle) * radius;
            double y = c.y + (minecraft.level.random.nextDouble() - 0.5) * 2.0;
            minecraft.level.addParticle(ParticleTypes.PORTAL, x, y, z, (c.x - x) * 0.12, (c.y + 0.35 - y) * 0.12, (c.z - z) * 0.12);
        }
        minecraft.level.addParticle(ParticleTypes.SOUL, c.x, c.y + 0.4, c.z, 0.0, 0.02, 0.0);
    }

    /**
     * Ten end-rod particles are placed on a sphere of radius 10 * progress^0.35 * (1 - close). At
     * progress 0.5 and close 0 that is about 7.85 blocks. Nothing is spawned once the fold has
     * fully closed or the radius is 0.05 or less.
     */
    private static void spaceFold(Minecraft minecraft, SpaceFoldEntity entity) {
        float close = entity.getCloseProgress();
        if (close >= 1.0F) {
            return;
        }
        float progress = Math.max(0.0F, Math.min(1.0F, entity.getProgress()));
        double radius = 10.0 * Math.pow(progress, 0.35) * (1.0 - close);
        if (radius <= 0.05) {
            return;
        }
        Vec3 c = entity.position().add(0.0, 1.0, 0.0);
        for (int i = 0; i < 10; i++) {
            double theta = minecraft.level.random.nextDouble() * Math.PI * 2.0;
            // Taking acos of a uniform value in [-1, 1] spreads the points evenly over the sphere
            // surface instead of bunching them at the poles.
            double phi = Math.acos(2.0 * minecraft.level.random.nextDouble() - 1.0);
            double x = c.x + radius * Math.sin(phi) * Math.cos(theta);
            double y = c.y + radius * Math.cos(phi);
            double z = c.z + radius * Math.sin(phi) * Math.sin(theta);
            minecraft.level.addParticle(ParticleTypes.END_ROD, x, y, z, 0.0, 0.0, 0.0);
        }
    }

    /**
     * A shockwave orb draws a ring of 24 clouds whose radius grows to 40 blocks over its first 20
     * ticks, reaching 20 at tick 10. A normal orb scatters eight splash-and-bubble pairs 0.6 to
     * 0.9 blocks around its middle height.
     */
    private static void waterOrb(Minecraft minecraft, WaterOrbEntity entity) {
        Vec3 c = entity.position().add(0.0, entity.getBbHeight() * 0.5, 0.0);
        if (entity.isShockwave()) {
            float t = Math.min(1.0F, entity.tickCount / 20.0F);
            double radius = 40.0F * t;
            int count = 24;
            for (int i = 0; i < count; i++) {
                double angle = i * ((Math.PI * 2.0) / count);
                minecraft.level.addParticle(ParticleTypes.CLOUD, c.x + Math.cos(angle) * radius, c.y, c.z + Math.sin(angle) * radius, 0.0, 0.02, 0.0);
            }
            return;
        }
        for (int i = 0; i < 8; i++) {
            double angle = minecraft.level.random.nextDouble() * Math.PI * 2.0;
            double radius = 0.6 + minecraft.level.random.nextDouble() * 0.3;
            double x = c.x + Math.cos(angle) * radius;
            double z = c.z + Math.sin(angle) * radius;
            double y = c.y + (minecraft.level.random.nextDouble() - 0.5) * 0.8;
            minecraft.level.addParticle(ParticleTypes.SPLASH, x, y, z, 0.0, 0.02, 0.0);
            minecraft.level.addParticle(ParticleTypes.BUBBLE, x, y, z, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Ten end-rod particles fill a shell between 0.35 and 1.0 of the shard radius, in uniformly
     * random directions.
     */
    private static void shards(Minecraft minecraft, EschatonShardEntity entity) {
        Vec3 c = entity.position();
        float radius = entity.getRadius();
        for (int i = 0; i < 10; i++) {
            double theta = minecraft.level.random.nextDouble() * Math.PI * 2.0;
            double phi = Math.acos(2.0 * minecraft.level.random.nextDouble() - 1.0);
            double r = radius * (0.35 + 0.65 * minecraft.level.random.nextDouble());
            double x = c.x + r * Math.sin(phi) * Math.cos(theta);
            double y = c.y + r * Math.cos(phi);
            double z = c.z + r * Math.sin(phi) * Math.sin(theta);
            minecraft.level.addParticle(ParticleTypes.END_ROD, x, y, z, 0.0, 0.0, 0.0);
        }
    }
}
