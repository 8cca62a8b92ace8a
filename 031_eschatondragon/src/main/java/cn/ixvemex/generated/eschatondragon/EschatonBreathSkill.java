/*
 * Each tick of the breath ability first takes a cost through EschatonSkillCost.charge. It then
 * traces a beam from the player's eyes that can glance off entities several times and spread into
 * a ring of jets when it meets a block. Living entities near any traced segment are damaged, and
 * the path points go to the caster and to players tracking it. traceBreath builds the segments and
 * display points, and spreadFan appends the wall jets to the same segment list. applyBreathDamage
 * then tests candidates against every segment, and sendBreathPath packs the points as offsets from
 * the eye. Range, and a 0–1 force derived from it, come from an optional attribute that is looked
 * up once and cached in static fields.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

final class EschatonBreathSkill {
    /**
     * Flat damage per hit; the max-health ratio below is applied only when this hurt call
     * succeeds.
     */
    private static final float BREATH_DAMAGE = 4.0F;
    private static final float BREATH_HEALTH_RATIO = 0.008F;
    /**
     * Erosion is refreshed to 40 ticks on every hit, and its amplifier climbs one step per hit up
     * to 4 (five stacks).
     */
    private static final int EROSION_DURATION_TICKS = 40;
    private static final int EROSION_MAX_STACKS = 5;
    /**
     * Range is (6 + attribute value) * 2.8, clamped to [28, 72]; an attribute value of 10 gives
     * 44.8 blocks.
     */
    private static final double BREATH_RANGE_OFFSET = 6.0D;
    private static final double BREATH_RANGE_SCALE = 2.8D;
    private static final double BREATH_RANGE_MIN = 28.0D;
    private static final double BREATH_RANGE_MAX = 72.0D;
    private static final double BREATH_RANGE_FALLBACK = 28.0D;

    /**
     * The loop runs for slide 0..3, so at most four beam traces: the first plus three glances.
     */
    private static final int BREATH_MAX_SLIDES = 3;
    /**
     * After glancing off an entity, 60% of the length still left carries on.
     */
    private static final double BREATH_SLIDE_KEEP = 0.6D;
    private static final double BREATH_SURFACE_OFFSET = 0.03D;

    /**
     * Spread constants are interpolated by force, so a longer-range breath gets wider and longer
     * wall jets.
     */
    private static final int BREATH_SPREAD_RAYS = 12;
    private static final double BREATH_SPREAD_KEEP = 0.6D;
    private static final double BREATH_SPREAD_RAY_SCALE_MIN = 1.9D;
    private static final double BREATH_SPREAD_RAY_SCALE_MAX = 3.6D;
    private static final double BREATH_SPREAD_MIN_LENGTH_MIN = 2.5D;
    private static final double BREATH_SPREAD_MIN_LENGTH_MAX = 5.5D;
    private static final double BREATH_SPREAD_MAX_LENGTH_MIN = 6.0D;
    private static final double BREATH_SPREAD_MAX_LENGTH_MAX = 13.0D;
    private static final double BREATH_SPREAD_SURFACE_OFFSET = 0.05D;

    /**
     * Cached holder; the resolved flag makes the lookup happen once even when it finds nothing, so
     * a missing attribute is not searched for again.
     */
    private static net.minecraft.core.Holder<Attribute> breathRangeAttribute;
    private static boolean breathRangeResolved;
    /**
     * sizeScale spans 0.5 at minimum force to 1.0 at full force.
     */
    private static final double BREATH_SIZE_SCALE_MIN = 0.5D;

    private EschatonBreathSkill() {
    }

    /**
     * Returns 0 without doing anything when charge refuses, and 1 after a breath has been traced,
     * applied and sent.
     */
    static int tick(ServerPlayer player) {
        if (!EschatonSkillCost.charge(player, 0.05F, 1.0F)) {
            return 0;
        }
        ServerLevel level = player.serverLevel();
        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        double range = breathRange(player);
        // With range 44.8, force is (44.8 - 28) / 44 ≈ 0.38, and sizeScale is 0.5 + 0.5 * 0.38 ≈
        // 0.69.
        double force = breathForce(player);
        double sizeScale = lerp(BREATH_SIZE_SCALE_MIN, 1.0D, force);

        BreathPath path = traceBreath(level, player, start, look, range, force, sizeScale);
        // Must run after traceBreath, because spreadFan appends the wall-jet segments to
        // path.segments().
        applyBreathDamage(level, player, start, range, sizeScale, path.segments());
        sendBreathPath(player, start, path, sizeScale);
        return 1;
    }

    /**
     * Maps range onto 0..1 between the min and max range; with the fallback range of 28 the force
     * is 0.
     */
    private static double breathForce(ServerPlayer player) {
        double span = BREATH_RANGE_MAX - BREATH_RANGE_MIN;
        if (span <= 0.0D) {
            return 0.0D;
        }
        return net.minecraft.util.Mth.clamp((breathRange(player) - BREATH_RANGE_MIN) / span, 0.0D, 1.0D);
    }

    private static double lerp(double from, double to, double t) {
        return from + (to - from) * t;
    }

    private static double breathRange(ServerPlayer player) {
        net.minecraft.core.Holder<Attribute> attribute = breathRangeAttribute();
        if (attribute == null) {
            return BREATH_RANGE_FALLBACK;
        }
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) {
            return BREATH_RANGE_FALLBACK;
        }
        return net.minecraft.util.Mth.clamp((BREATH_RANGE_OFFSET + instance.getValue()) * BREATH_RANGE_SCALE, BREATH_RANGE_MIN, BREATH_RANGE_MAX);
    }

    private static net.minecraft.core.Holder<Attribute> breathRangeAttribute() {
        if (!breathRangeResolved) {
            breathRangeResolved = true;
            // Absent attribute leaves null, so breathRange returns the 28-block fallback.
            breathRangeAttribute = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.fromNamespaceAndPath("dragonsurvival", "dragon_breath_range")).orElse(null);
        }
        return breathRangeAttribute;
    }


    /**
     * forwardOffset is the beam distance already covered before this segment starts, which feeds
     * the profile radius; wallJet marks fan rays, which clamp the projection and use the wall-jet
     * radius.
     */
    private record BreathSegment(Vec3 from, Vec3 to, double forwardOffset, boolean wallJet) {
    }

    /**
     * trunk is the polyline that starts at the eye; branches are fan-ray endpoints; hitNormal
     * stays zero unless a block face ended the beam.
     */
    private record BreathPath(List<BreathSegment> segments, List<Vec3> trunk, List<Vec3> branches, Vec3 hitNormal) {
    }

    private static BreathPath traceBreath(ServerLevel level, ServerPlayer player, Vec3 eye, Vec3 look, double range, double force, double sizeScale) {
        List<BreathSegment> segments = new ArrayList<>();
        List<Vec3> trunk = new ArrayList<>();
        trunk.add(eye);
        List<Vec3> branches = new ArrayList<>();
        Vec3 hitNormal = Vec3.ZERO;

        Vec3 dir = look;
        Vec3 origin = eye;
        double travelled = 0.0D;
        double remaining = range;

        // Each pass clips blocks and entities over the remaining length. An entity strictly nearer
        // than any block makes the beam glance and continue. A block hit, or nothing within range,
        // ends the loop. It also stops once remaining drops to 0.1 or below, so after a final
        // glance the trunk ends at that entity hit.
        for (int slide = 0; slide <= BREATH_MAX_SLIDES && remaining > 0.1D; slide++) {
            Vec3 end = origin.add(dir.scale(remaining));
            BlockHitResult blockHit = level.clip(new ClipContext(origin, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            boolean hitBlock = blockHit.getType() == HitResult.Type.BLOCK;
            double blockDistance = hitBlock ? blockHit.getLocation().distanceTo(origin) : Double.MAX_VALUE;
            // The entity search is limited to squared distance remaining² inside the segment's
            // box, widened by 0.3.
            EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(player, origin, end, new AABB(origin, end).inflate(0.3D), breathTargetFilter(player), remaining * remaining);
            double entityDistance = entityHit != null ? entityHit.getLocation().distanceTo(origin) : Double.MAX_VALUE;

            if (entityDistance < blockDistance && entityDistance < remaining) {
                Vec3 hit = entityHit.getLocation();
                segments.add(new BreathSegment(origin, hit, travelled, false));
                trunk.add(hit);
                travelled += entityDistance;
                // With 44.8 remaining and an entity at 10, the next pass gets (44.8 - 10) * 0.6 =
                // 20.88.
                remaining = (remaining - entityDistance) * BREATH_SLIDE_KEEP;
                // The glance normal points horizontally from the entity's box centre to the hit
                // point. If that is near zero it falls back to the horizontal look direction, then
                // to straight up for a vertical look.
                Vec3 normal = hit.subtract(entityHit.getEntity().getBoundingBox().getCenter());
                normal = new Vec3(normal.x, 0.0D, normal.z);
                if (normal.lengthSqr() < 1.0E-4D) {
                    normal = new Vec3(dir.x, 0.0D, dir.z);
                    if (normal.lengthSqr() < 1.0E-4D) {
                        normal = new Vec3(0.0D, 1.0D, 0.0D);
                    }
                }
                normal = normal.normalize();
                dir = slideDirection(dir, normal);
                // The next trace starts slightly off the hit point, both outward along the normal
                // and along the new direction.
                origin = hit.add(normal.scale(BREATH_SURFACE_OFFSET)).add(dir.scale(BREATH_SURFACE_OFFSET));
                continue;
            }
            // remaining here still includes the distance to the block, so the fan length budget is
            // 0.6 of the pre-impact remaining.
            if (hitBlock && blockDistance < remaining) {
                Vec3 hit = blockHit.getLocation();
                segments.add(new BreathSegment(origin, hit, travelled, false));
                trunk.add(hit);
                travelled += blockDistance;
                Direction face = blockHit.getDirection();
                Vec3i faceNormal = face.getNormal();
                hitNormal = new Vec3(faceNormal.getX(), faceNormal.getY(), faceNormal.getZ());
                branches.addAll(spreadFan(level, player, segments, hit, faceNormal, travelled, remaining * BREATH_SPREAD_KEEP, force, sizeScale));
            } else {
                segments.add(new BreathSegment(origin, end, travelled, false));
                trunk.add(end);
            }
            break;
        }

        return new BreathPath(segments, trunk, branches, hitNormal);
    }

    /**
     * Ray length is the smallest of spreadLength, maxLength and baseReach, where baseReach is at
     * least minLength. At force 0, maxLength is 6 and minLength is 2.5 * 0.5 = 1.25, so every jet
     * is at most 6 blocks long.
     */
    private static List<Vec3> spreadFan(ServerLevel level, ServerPlayer player, List<BreathSegment> segments, Vec3 impact, Vec3i faceNormal, double forwardOffset, double spreadLength, double force, double sizeScale) {
        List<Vec3> endpoints = new ArrayList<>();
        double rayScale = lerp(BREATH_SPREAD_RAY_SCALE_MIN, BREATH_SPREAD_RAY_SCALE_MAX, force);
        double minLength = lerp(BREATH_SPREAD_MIN_LENGTH_MIN, BREATH_SPREAD_MIN_LENGTH_MAX, force) * sizeScale;
        double maxLength = lerp(BREATH_SPREAD_MAX_LENGTH_MIN, BREATH_SPREAD_MAX_LENGTH_MAX, force);
        double baseReach = Math.max(minLength, rayScale * EschatonBreathProfile.radiusAt(forwardOffset) * sizeScale);
        double length = Math.min(Math.min(spreadLength, maxLength), baseReach);
        // Too short a fan adds no rays and leaves segments unchanged.
        if (length <= 0.1D) {
            return endpoints;
        }

        Vec3 normal = new Vec3(faceNormal.getX(), faceNormal.getY(), faceNormal.getZ()).normalize();
        // u and v form an orthonormal basis in the face plane. The reference is world up unless
        // the face is nearly a floor or ceiling, where X is used so the cross product is not zero.
        Vec3 reference = Math.abs(normal.y) < 0.9D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
        Vec3 u = normal.cross(reference).normalize();
        Vec3 v = normal.cross(u).normalize();
        Vec3 start = impact.add(normal.scale(BREATH_SPREAD_SURFACE_OFFSET));

        for (int i = 0; i < BREATH_SPREAD_RAYS; i++) {
            // Twelve rays spaced 30 degrees apart around the impact point.
            double angle = (Math.PI * 2.0D) * i / BREATH_SPREAD_RAYS;
            Vec3 spread = u.scale(Math.cos(angle)).add(v.scale(Math.sin(angle))).normalize();
            Vec3 rayEnd = start.add(spread.scale(length));
            BlockHitResult hit = level.clip(new ClipContext(start, rayEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            Vec3 stop = hit.getType() == HitResult.Type.BLOCK ? hit.getLocation() : rayEnd;
            // Added to the caller's segment list, so damage covers the jets; every ray carries the
            // impact's forwardOffset.
            segments.add(new BreathSegment(start, stop, forwardOffset, true));
            endpoints.add(stop);
        }
        return endpoints;
    }

    /**
     * Points are sent as offsets from the eye, while the eye itself is sent as absolute float
     * coordinates.
     */
    private static void sendBreathPath(ServerPlayer player, Vec3 eye, BreathPath path, double sizeScale) {
        List<Vec3> trunk = new ArrayList<>(path.trunk().size());
        for (Vec3 point : path.trunk()) {
            trunk.add(point.subtract(eye));
        }
        List<Vec3> branches = new ArrayList<>(path.branches().size());
        for (Vec3 point : path.branches()) {
            branches.add(point.subtract(eye));
        }
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new EschatonBreathPayload(player.getId(), (float) eye.x, (float) eye.y, (float) eye.z, (float) sizeScale, trunk, branches, (float) path.hitNormal().x, (float) path.hitNormal().y, (float) path.hitNormal().z));
    }

    /**
     * Removes the normal component of the direction, which assumes a unit normal. Heading straight
     * into the surface leaves a zero tangent, so world up (or X for a near-vertical normal) is
     * projected instead. If even that degenerates, the normal itself is returned.
     */
    private static Vec3 slideDirection(Vec3 direction, Vec3 normal) {
        Vec3 tangent = direction.subtract(normal.scale(direction.dot(normal)));
        if (tangent.lengthSqr() < 1.0E-4D) {
            Vec3 fallback = Math.abs(normal.y) < 0.9D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
            tangent = fallback.subtract(normal.scale(fallback.dot(normal)));
        }
        return tangent.lengthSqr() < 1.0E-4D ? normal : tangent.normalize();
    }

    /**
     * The same filter is used for the beam's entity clip and for damage candidates, so the caster
     * is never hit or blocked by its own breath.
     */
    private static java.util.function.Predicate<Entity> breathTargetFilter(ServerPlayer player) {
        return entity -> entity != player && entity.isAlive() && !entity.isInvulnerable() && !entity.isSpectator() && entity.isPickable();
    }

    private static void applyBreathDamage(ServerLevel level, ServerPlayer player, Vec3 eye, double range, double sizeScale, List<BreathSegment> streams) {
        // The candidate cube reaches range plus 26 blocks around the eye, so it covers the whole
        // beam including jets.
        double margin = 13.0D + 9.0D + 4.0D;
        AABB broad = new AABB(eye, eye).inflate(range + margin);
        List<LivingEntity> candidates = level.getEntitiesOfClass(LivingEntity.class, broad, breathTargetFilter(player));
        if (candidates.isEmpty()) {
            return;
        }

        DamageSource breath = GeneratedMod.breathDamage(level, player);
        // Every segment is checked against every candidate, so an entity touched by several
        // segments gets hurt, ignition and erosion once per segment in the same tick.
        for (BreathSegment stream : streams) {
            damageAlongSegment(breath, stream, candidates, sizeScale);
        }
    }

    /**
     * Projects the target's box centre onto the segment axis. A trunk segment skips targets whose
     * projection falls outside [0, length], while a wall jet clamps it to the ray. The target is
     * then hit if the nearest point of its box lies within the profile radius of that axis point.
     */
    private static void damageAlongSegment(DamageSource breath, BreathSegment segment, List<LivingEntity> candidates, double sizeScale) {
        Vec3 from = segment.from();
        double length = from.distanceTo(segment.to());
        if (length <= 1.0E-4D) {
            return;
        }
        Vec3 dir = segment.to().subtract(from).scale(1.0D / length);
        for (LivingEntity target : candidates) {
            AABB box = target.getBoundingBox();
            double along = box.getCenter().subtract(from).dot(dir);
            if (segment.wallJet()) {
                along = net.minecraft.util.Mth.clamp(along, 0.0D, length);
            } else if (along < 0.0D || along > length) {
                continue;
            }
            Vec3 axisPoint = from.add(dir.scale(along));
            Vec3 closest = new Vec3(
                    net.minecraft.util.Mth.clamp(axisPoint.x, box.minX, box.maxX),
                    net.minecraft.util.Mth.clamp(axisPoint.y, box.minY, box.maxY),
                    net.minecraft.util.Mth.clamp(axisPoint.z, box.minZ, box.maxZ));
            // On the trunk the radius follows the distance along the whole beam; a wall jet's
            // radius depends only on the impact offset.
            double radius = (segment.wallJet()
                    ? EschatonBreathProfile.wallJetRadius(segment.forwardOffset())
                    : EschatonBreathProfile.radiusAt(segment.forwardOffset() + along)) * sizeScale;
            if (axisPoint.distanceToSqr(closest) > radius * radius) {
                continue;
            }
            if (target.hurt(breath, BREATH_DAMAGE)) {
                GeneratedMod.trueDamageByMaxHealth(target, breath, BREATH_HEALTH_RATIO);
            }
            // Fire and erosion apply even when hurt returned false.
            target.igniteForSeconds(5.0F);
            MobEffectInstance current = target.getEffect(GeneratedMod.EROSION);
            // No effect gives amplifier 0, and an existing amplifier 2 becomes 3; it never exceeds
            // 4.
            int amplifier = current == null ? 0 : Math.min(current.getAmplifier() + 1, EROSION_MAX_STACKS - 1);
            target.addEffect(new MobEffectInstance(GeneratedMod.EROSION, EROSION_DURATION_TICKS, amplifier, false, false, true));
        }
    }
}
