/*
 * Entity renderers for three accessory effects, built from LightRender ribbons, cores and rings.
 * Step draws a flat square with a spine and angled strands. Orbit draws lights circling the owner;
 * each slot reforms or fades according to the entity's bitmask and per-slot ages. Bolt draws a
 * glowing core with a tail pointing opposite its motion.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class AccessoryRenderers {
    public static final class Step extends EntityRenderer<LightStepEntity> {
        public Step(EntityRendererProvider.Context context) { super(context); }
        @Override public ResourceLocation getTextureLocation(LightStepEntity entity) {
            return GeneratedMod.id("textures/item/prismatic_sigil.png");
        }

        @Override
        public void render(LightStepEntity entity, float yaw, float partial,
                           PoseStack poses, MultiBufferSource buffers, int light) {
            double radius = entity.radius();
            double y = 0.12D;
            // The step dims from alpha 190 to 100 during its last 20 ticks.
            int alpha = entity.remaining() < 20 ? 100 : 190;
            for (int i = 0; i < 4; i++) {
                // These coordinates trace the square corner to corner:
                // (-r,-r)→(-r,r)→(r,r)→(r,-r)→(-r,-r). Each edge's color is offset by the entity
                // id, so neighbouring steps differ.
                Vec3 a = new Vec3(i < 2 ? -radius : radius, y, i % 3 == 0 ? -radius : radius);
                Vec3 b = new Vec3(i == 0 ? -radius : i == 1 ? radius : i == 2 ? radius : -radius,
                    y, i == 0 ? radius : i == 1 ? radius : -radius);
                LightRender.ribbon(poses, buffers, a, b, 0.016D, LightRender.color(i + entity.getId()), alpha);
            }
            LightRender.ribbon(poses, buffers, new Vec3(0D, y, -radius), new Vec3(0D, y, radius), 0.027D, 0xFFF4DC, alpha);
            for (int ring = 0; ring < 7; ring++) {
                for (int side : new int[] {-1, 1}) {
                    // Strands start at evenly spaced points along the spine and reach forward by
                    // 0.3r. Their half-width follows sin((ring+1)π/8), so ring 0 spans about 0.38r
                    // and ring 3 spans the full r.
                    double z = -radius + ring * radius * 2D / 7D;
                    double half = radius * Math.sin((ring + 1) * Math.PI / 8D);
                    LightRender.ribbon(poses, buffers, new Vec3(0D, y, z),
                        new Vec3(side * half, y, z + radius * 0.3D), 0.045D, LightRender.color(ring), alpha);
                }
            }
        }
    }

    public static final class Orbit extends EntityRenderer<RelicOrbitEntity> {
        public Orbit(EntityRendererProvider.Context context) { super(context); }
        @Override public ResourceLocation getTextureLocation(RelicOrbitEntity entity) {
            return GeneratedMod.id("textures/item/rainbow_relic.png");
        }

        @Override
        public void render(RelicOrbitEntity entity, float yaw, float partial,
                           PoseStack pose, MultiBufferSource buffers, int light) {
            Entity owner = entity.owner();
            // Without an owner there is no centre to orbit, so nothing is drawn.
            if (owner == null) return;
            Vec3 relicPosition = entity.getPosition(partial);
            // The owner's offset from the relic moves the pose origin to the owner. All slot
            // offsets below are then relative to the owner.
            Vec3 ownerPosition = owner.getPosition(partial).subtract(relicPosition);
            // Adding partial ticks to game time keeps orbit motion smooth between ticks.
            double age = entity.level().getGameTime() + partial;
            double ownerYaw = Mth.rotLerp(partial, owner.yRotO, owner.getYRot());
            pose.pushPose();
            pose.translate(ownerPosition.x, ownerPosition.y, ownerPosition.z);
            for (int slot = 0; slot < entity.count(); slot++) {
                double slotAge = entity.appearanceAge(slot, partial);
                // A cleared bit marks a spent slot. For 10 ticks after vanishing it shows three
                // spreading rays whose alpha fades linearly, so a vanish age of 5 gives 90.
                if ((entity.mask() & (1L << slot)) == 0L) {
                    double vanishAge = entity.vanishAge(slot, partial);
                    if (vanishAge < 10D) {
                        Vec3 remnant = formingOffset(age, slot, entity, ownerYaw, 1D);
                        for (int ray = 0; ray < 3; ray++) {
                            double angle = ray * Math.PI * 2D / 3D + slot;
                            Vec3 diffusion = new Vec3(Math.cos(angle), 0.35D, Math.sin(angle))
                                .scale(0.10D + vanishAge * 0.035D);
                            LightRender.ribbon(pose, buffers, remnant.add(diffusion),
                                remnant.add(diffusion.scale(0.5D)), 0.016D, LightRender.color(slot), (int) (180D * (1D - vanishAge / 10D)));
                        }
                    }
                    continue;
                }

                // Progress goes from 0 to 1 over the configured reformation ticks and drives the
                // core size. The core grows from 12% to the full light size.
                double progress = reformation(slotAge);
                Vec3 eye = formingOffset(age, slot, entity, ownerYaw, progress);
                int color = LightRender.color(slot);
                pose.pushPose();
                pose.translate(eye.x, eye.y, eye.z);
                LightRender.core(pose, buffers, PresentationConfig.current.lightSize() * (0.12D + progress * 0.88D), color);
                // Sparks and the expanding ring show only while the slot is reforming. Their width
                // and alpha shrink to zero as progress reaches 1.
                if (progress < 1D) {
                    double spread = 0.55D * (1D - progress) + 0.035D;
                    for (int spark = 0; spark < 3; spark++) {
                        double angle = age * 0.22D + spark * Math.PI * 2D / 3D + slot;
                        Vec3 point = new Vec3(Math.cos(angle) * spread,
                            Math.sin(angle * 1.7D) * spread * 0.6D, Math.sin(angle) * spread);
                        LightRender.ribbon(pose, buffers, point, point.scale(0.45D),
                            0.018D * (1D - progress), color, (int) (200D * (1D - progress)));
                    }
                    LightRender.ring(pose, buffers, 0.06D + progress * 0.24D, 0D, 0.016D,
                        color, (int) (150D * (1D - progress)));
                }
                pose.popPose();

                int trail = PresentationConfig.current.orbitTrail();
                // Trail segment i covers the interval from i * 0.75 down to (i-1) * 0.75 ticks in
                // the past, clamped to the slot's age so it never reaches back before the slot
                // reappeared. For example, with slotAge 1.0, segment 1 spans 0.75→0 and segment 2
                // spans 1.0→0.75, and the loop then stops.
                for (int i = 1; i <= trail && slotAge >= (i - 1) * 0.75D; i++) {
                    double oldAge = Math.min(slotAge, i * 0.75D);
                    double newAge = (i - 1) * 0.75D;
                    LightRender.ribbon(pose, buffers,
                        formingOffset(age - oldAge, slot, entity, ownerYaw, reformation(slotAge - oldAge)),
                        formingOffset(age - newAge, slot, entity, ownerYaw, reformation(slotAge - newAge)),
                        0.025D * progress, color, (int) (Math.max(10, 170 - i * 12) * progress));
                }
            }
            pose.popPose();
        }

        private static double reformation(double age) {
            return EncounterMotion.ease(age / PresentationConfig.current.reformationTicks());
        }

        /**
         * Uses the same orbit shape as AccessoryMath.orbitHeight, but speed, tilt and bob come
         * from the config. At progress 0 the point sits 1.4× farther out and 0.18 lower, then
         * contracts onto the orbit.
         */
        private static Vec3 formingOffset(double age, int slot, RelicOrbitEntity relic, double ownerYaw, double progress) {
            PresentationConfig config = PresentationConfig.current;
            double orbitAge = age * config.orbitSpeed();
            double angle = AccessoryMath.orbitAngle(orbitAge, slot, relic.count());
            double relativeYaw = angle - Math.toRadians(ownerYaw) - Math.PI / 2D;
            double side = Math.sin(relativeYaw);
            double bobRate = 0.1D + (slot % 5) * 0.007D;
            Vec3 formed = new Vec3(Math.cos(angle) * relic.radius(),
                1.1D - config.orbitTilt() * Math.cos(relativeYaw)
                    + 0.14D * side * side * Math.sin(orbitAge * bobRate + 2.3999632297D * slot) * config.orbitBob(),
                Math.sin(angle) * relic.radius());
            // For example, progress 0.5 gives a 1.2× radius and a drop of 0.09.
            double scale = 1.4D - 0.4D * progress;
            return new Vec3(formed.x * scale, formed.y - 0.18D * (1D - progress), formed.z * scale);
        }
    }

    public static final class Bolt extends EntityRenderer<AccessoryBoltEntity> {
        public Bolt(EntityRendererProvider.Context context) { super(context); }
        @Override public ResourceLocation getTextureLocation(AccessoryBoltEntity entity) {
            return GeneratedMod.id("textures/item/prismatic_shard.png");
        }
        @Override
        public void render(AccessoryBoltEntity entity, float yaw, float partial,
                           PoseStack poses, MultiBufferSource buffers, int light) {
            LightRender.core(poses, buffers, 0.11D, LightRender.color(entity.hue()));
            // The tail runs backward along 85% of the per-tick velocity, so faster bolts draw
            // longer streaks.
            LightRender.ribbon(poses, buffers, Vec3.ZERO, entity.getDeltaMovement().scale(-0.85D),
                0.055D, LightRender.color(entity.hue()), 170);
        }
    }
}
