/*
 * A hold-to-fire item that sends a beam every use tick for up to 20 ticks. Each tick it raycasts
 * from the eye to the first matching entity within 15 blocks, or else to the first block. It then
 * draws a particle spiral from a point beside the hand to that end, and on the server hands the
 * target to BeamEffects. Two static collections keyed by player UUID track the current use:
 * ACTIVE_HITS sends the first contact with a target to apply and later ones to update, and
 * DURABILITY_APPLIED limits durability loss to once per use. Both ways a use can end go through
 * applyCooldown, which clears the hit set and starts a 200-tick cooldown.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1675;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2390;
import net.minecraft.class_2394;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3966;

import org.joml.Vector3f;

public final class BeamLampItem extends class_1792 {
    private static final double RANGE = 15.0;
    /**
     * Also returned as the use duration, so elapsed ticks are 20 minus the remaining count.
     */
    private static final int MAX_USE_TICKS = 20;
    /**
     * 20 * 10 = 200 ticks.
     */
    private static final int COOLDOWN_TICKS = MAX_USE_TICKS * 10;
    private static final int MAX_DURABILITY = 30;

    public enum Mode {
        EXPAND,
        SHRINK
    }

    private static final class_2394 EXPANSION_BEAM_PARTICLE = new class_2390(new Vector3f(0.04F, 0.12F, 0.85F), 0.55F);
    private static final class_2394 SHRINKING_BEAM_PARTICLE = new class_2390(new Vector3f(0.35F, 0.78F, 1.0F), 0.55F);
    /**
     * Maps a player UUID to the UUIDs of targets hit in the current use. It is reset when a use
     * starts and removed in applyCooldown.
     */
    private static final Map<UUID, Set<UUID>> ACTIVE_HITS = new HashMap<>();
    /**
     * Player UUIDs already charged durability for the current use. Both end paths call
     * applyCooldown, and add returning false stops a second charge.
     */
    private static final Set<UUID> DURABILITY_APPLIED = new HashSet<>();

    private final Mode mode;

    public BeamLampItem(Mode mode) {
        super(new class_1792.class_1793().method_7889(1).method_7895(MAX_DURABILITY));
        this.mode = mode;
    }

    /**
     * Returns early, without starting a use, while the item is on the cooldown set by
     * applyCooldown. Otherwise it resets both per-player records, then fires the first beam at
     * elapsed 0, which is stage 1.
     */
    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (user.method_7357().method_7904(stack.method_7909())) {
            return class_1271.method_22431(stack);
        }

        user.method_6019(hand);
        DURABILITY_APPLIED.remove(user.method_5667());
        ACTIVE_HITS.put(user.method_5667(), new HashSet<>());

        BeamRaycastResult raycast = raycast(world, user);
        spawnBeam(world, handBeamStart(user), raycast.end());
        if (!world.field_9236) {
            applyHit(world, user, raycast, 0);
            // The sound and the pitch depend on the mode: pitch 0.8 for EXPAND and 1.2 for SHRINK.
            world.method_43128(null, user.method_23317(), user.method_23318(), user.method_23321(), mode == Mode.EXPAND ? class_3417.field_14891 : class_3417.field_19344, class_3419.field_15248, 0.8F, mode == Mode.EXPAND ? 0.8F : 1.2F);
        }
        return class_1271.method_22428(stack);
    }

    @Override
    public void method_7852(class_1937 world, class_1309 user, class_1799 stack, int remainingUseTicks) {
        if (!(user instanceof class_1657 player)) {
            return;
        }

        BeamRaycastResult raycast = raycast(world, player);
        spawnBeam(world, handBeamStart(player), raycast.end());
        if (!world.field_9236) {
            // Example: 12 remaining ticks give an elapsed count of 8, which BeamEffects maps to
            // stage 2.
            int elapsedTicks = MAX_USE_TICKS - remainingUseTicks;
            applyHit(world, player, raycast, elapsedTicks);
        }
    }

    @Override
    public void method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
        applyCooldown(user, stack);
    }

    @Override
    public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) {
        applyCooldown(user, stack);
        return stack;
    }

    @Override
    public class_1839 method_7853(class_1799 stack) {
        return class_1839.field_8953;
    }

    @Override
    public int method_7881(class_1799 stack, class_1309 user) {
        return MAX_USE_TICKS;
    }

    /**
     * computeIfAbsent covers ticks where no set exists yet. Set.add returning true marks the first
     * contact with this target during the use.
     */
    private void applyHit(class_1937 world, class_1657 user, BeamRaycastResult raycast, int elapsedTicks) {
        class_1309 target = raycast.target();
        if (target == null) {
            return;
        }

        Set<UUID> hitTargets = ACTIVE_HITS.computeIfAbsent(user.method_5667(), ignored -> new HashSet<>());
        if (hitTargets.add(target.method_5667())) {
            BeamEffects.apply(target, mode, elapsedTicks);
        } else {
            BeamEffects.update(target, mode, elapsedTicks);
        }
    }

    private void applyCooldown(class_1309 user, class_1799 stack) {
        if (user instanceof class_1657 player) {
            ACTIVE_HITS.remove(player.method_5667());
            player.method_7357().method_7906(stack.method_7909(), COOLDOWN_TICKS);
            // Durability is charged only on the server, only when method_7337 is false, at most
            // once per use, and only when method_7963 holds.
            if (!player.method_37908().field_9236 && !player.method_7337() && DURABILITY_APPLIED.add(player.method_5667()) && stack.method_7963()) {
                stack.method_7970(1, player, class_1309.method_56079(player.method_6058()));
            }
        }
    }

    /**
     * Builds two unit vectors perpendicular to the beam. The reference axis switches when the beam
     * is nearly vertical, so the cross product is not close to zero. The beam gets about three
     * rings per block, each a center point plus six points on a circle whose radius grows from
     * 0.04 to 0.46 and turns 1.8 radians along the beam. A 15-block beam gives 45 steps, 46 rings
     * and 322 particles. Beams shorter than 0.01 draw nothing.
     */
    private void spawnBeam(class_1937 world, class_243 start, class_243 end) {
        class_2394 particle = mode == Mode.EXPAND ? EXPANSION_BEAM_PARTICLE : SHRINKING_BEAM_PARTICLE;
        class_243 beam = end.method_1020(start);
        double length = beam.method_1033();
        if (length < 0.01) {
            return;
        }

        class_243 direction = beam.method_1029();
        class_243 reference = Math.abs(direction.field_1351) < 0.9 ? new class_243(0.0, 1.0, 0.0) : new class_243(1.0, 0.0, 0.0);
        class_243 side = direction.method_1036(reference).method_1029();
        class_243 up = side.method_1036(direction).method_1029();
        int steps = Math.max(1, (int) Math.ceil(length * 3.0));
        for (int i = 0; i <= steps; i++) {
            double progress = (double) i / steps;
            class_243 center = start.method_1019(beam.method_1021(progress));
            spawnParticle(world, particle, center);

            double radius = 0.04 + progress * 0.42;
            int ringParticles = 6;
            for (int ring = 0; ring < ringParticles; ring++) {
                double angle = (Math.PI * 2.0 * ring / ringParticles) + progress * 1.8;
                class_243 offset = side.method_1021(Math.cos(angle) * radius).method_1019(up.method_1021(Math.sin(angle) * radius));
                spawnParticle(world, particle, center.method_1019(offset));
            }
        }
    }

    private void spawnParticle(class_1937 world, class_2394 particle, class_243 point) {
        // Particles are sent only from the server world, so calls made on the client draw nothing.
        if (!world.field_9236 && world instanceof class_3218 serverWorld) {
            serverWorld.method_14199(particle, point.field_1352, point.field_1351, point.field_1350, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Starts at the eye position, then moves 0.5 along a direction 80 degrees off the player's
     * yaw, 0.12 along the look direction and 0.35 down.
     */
    private class_243 handBeamStart(class_1657 user) {
        class_243 rightHandOffset = user.method_5631(0.0F, user.method_36454() + 80.0F).method_1021(0.5);
        return user.method_5836(1.0F)
                .method_1019(rightHandOffset)
                .method_1019(user.method_5828(1.0F).method_1021(0.12))
                .method_1031(0.0, -0.35, 0.0);
    }

    /**
     * The block raycast caps the beam first. The entity search sweeps the player's box along the
     * look direction by that length, grows it by 1, and uses the squared beam length as its limit,
     * so entities beyond the hit block are ignored. An entity hit moves the beam end to the hit
     * point.
     */
    private BeamRaycastResult raycast(class_1937 world, class_1657 user) {
        class_243 start = user.method_5836(1.0F);
        class_243 direction = user.method_5828(1.0F);
        class_243 maxEnd = start.method_1019(direction.method_1021(RANGE));
        class_239 blockHit = world.method_17742(new class_3959(start, maxEnd, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, user));
        class_243 beamEnd = blockHit.method_17783() == class_239.class_240.field_1333 ? maxEnd : blockHit.method_17784();
        class_238 searchBox = user.method_5829().method_18804(direction.method_1021(beamEnd.method_1020(start).method_1033())).method_1014(1.0);
        Predicate<class_1297> predicate = entity -> entity instanceof class_1309 && entity.method_5805() && entity != user;
        class_3966 entityHit = class_1675.method_18075(user, start, beamEnd, searchBox, predicate, beamEnd.method_1025(start));
        class_1309 target = entityHit != null && entityHit.method_17782() instanceof class_1309 living ? living : null;
        if (entityHit != null) {
            beamEnd = entityHit.method_17784();
        }
        return new BeamRaycastResult(start, beamEnd, target);
    }

    private record BeamRaycastResult(class_243 start, class_243 end, class_1309 target) {
    }

    public Mode getMode() {
        return mode;
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        return class_1269.field_5811;
    }
}
