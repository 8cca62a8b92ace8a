package cn.ixvemex.generated.mod47ef859b.client;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side tracking for the Excalibur release flow.
 *
 * Holds three state maps keyed by caster:
 *   1. Charge  — caster is charging the cast.
 *   2. Windup  — overhead windup before the slash.
 *   3. Beam    — the slash and beam visual with its aftermath window.
 */
public final class ExcaliburChargeState {

    private static final Map<UUID, Charge> CHARGES = new HashMap<>();
    private static final Map<UUID, Windup> WINDUPS = new HashMap<>();
    private static final Map<UUID, Beam> BEAMS = new HashMap<>();

    public static final int SLASH_TICKS = 14;

    private ExcaliburChargeState() {
    }

    /**
     * Mirror the server's cast state:
     *   0 — start a charge, or update the length and intensity of an existing one.
     *   1 — mark the charge complete.
     *   3 — end the charge and begin the windup.
     *   other — clear charge and windup.
     */
    public static void apply(UUID casterId, int chargeTicks, float intensity, byte state) {
        if (state == 0) {
            Charge existing = CHARGES.get(casterId);
            if (existing == null) {
                // A zero or negative length from the server falls back to 234 ticks.
                Charge created = new Charge(chargeTicks > 0 ? chargeTicks : 234);
                created.intensity = intensity;
                CHARGES.put(casterId, created);
            } else if (chargeTicks > 0) {
                existing.totalTicks = chargeTicks;
                existing.intensity = intensity;
            }
        } else if (state == 1) {
            Charge existing = CHARGES.get(casterId);
            if (existing != null) {
                // Mark complete and snap age forward to at least the full charge length.
                existing.complete = true;
                // Age moves only forward, so progress reads 1 at once and an older age is never
                // rewound.
                if (existing.age < existing.totalTicks) {
                    existing.age = existing.totalTicks;
                }
            }
        } else if (state == 3) {
            // Windup phase: charge ends, overhead sword windup begins.
            CHARGES.remove(casterId);
            // The windup replaces the charge; zero or a negative value falls back to 48 ticks.
            WINDUPS.put(casterId, new Windup(chargeTicks > 0 ? chargeTicks : 48));
        } else {
            CHARGES.remove(casterId);
            WINDUPS.remove(casterId);
        }
    }

    public static void beginLocal(UUID casterId, int chargeTicks) {
        // A server-created charge is left as is, so a local prediction never resets the server's
        // length or intensity.
        if (!CHARGES.containsKey(casterId)) {
            Charge created = new Charge(chargeTicks > 0 ? chargeTicks : 234);
            created.intensity = 1.0f;
            CHARGES.put(casterId, created);
        }
    }

    public static void beginBeam(UUID casterId, Vec3 origin, Vec3 direction, Vec3 impact,
                                 int beamTicks, int aftermathTicks,
                                 int length, int halfWidth, int halfHeight) {
        // Starting a beam ends any charge or windup, so a caster holds at most one beam phase.
        CHARGES.remove(casterId);
        WINDUPS.remove(casterId);
        BEAMS.put(casterId, new Beam(
                origin,
                direction.normalize(),
                impact,
                Math.max(1, beamTicks),
                Math.max(0, aftermathTicks),
                Math.max(1, length),
                Math.max(1, halfWidth),
                Math.max(1, halfHeight)
        ));
    }

    public static void tick() {
        Iterator<Map.Entry<UUID, Charge>> chargeIt = CHARGES.entrySet().iterator();
        while (chargeIt.hasNext()) {
            Charge charge = chargeIt.next().getValue();
            charge.age++;
            // Orphan guard: incomplete charges that run far past their length drop out.
            if (!charge.complete && charge.age > charge.totalTicks + 600) {
                chargeIt.remove();
            }
        }
        Iterator<Map.Entry<UUID, Windup>> windupIt = WINDUPS.entrySet().iterator();
        while (windupIt.hasNext()) {
            Windup windup = windupIt.next().getValue();
            windup.age++;
            // The windup lingers 8 ticks past its nominal length before removal.
            if (windup.age > windup.totalTicks + 8) {
                windupIt.remove();
            }
        }
        Iterator<Map.Entry<UUID, Beam>> beamIt = BEAMS.entrySet().iterator();
        while (beamIt.hasNext()) {
            Beam beam = beamIt.next().getValue();
            beam.age++;
            // The beam is kept 60 ticks beyond the beam and aftermath time; for example 40+20 is
            // removed after age 120.
            if (beam.age > beam.beamTicks + beam.aftermathTicks + 60) {
                beamIt.remove();
            }
        }
    }

    public static void clear() {
        CHARGES.clear();
        WINDUPS.clear();
        BEAMS.clear();
    }

    /**
     * Orphan cleanup: a charge whose caster has been absent from the client level
     * for more than 100 consecutive calls is dropped, even if no cancel payload
     * arrives. Beam visuals are already time bounded.
     */
    public static void pruneMissing(ClientLevel level) {
        Set<UUID> present = new HashSet<>();
        for (Player p : level.players()) {
            present.add(p.getUUID());
        }
        // The missing count resets whenever the caster shows up again, so only consecutive
        // absences count.
        CHARGES.entrySet().removeIf(e -> {
            if (present.contains(e.getKey())) {
                e.getValue().missingTicks = 0;
                return false;
            }
            e.getValue().missingTicks++;
            return e.getValue().missingTicks > 100;
        });
        // Purge windups for casters no longer in the level unless a beam is still playing.
        WINDUPS.keySet().removeIf(id -> !present.contains(id) && !BEAMS.containsKey(id));
    }

    public static Charge charge(UUID casterId) {
        return CHARGES.get(casterId);
    }

    public static Collection<Charge> charges() {
        // This returns the live collection, not a copy, so callers see later changes.
        return CHARGES.values();
    }

    public static Collection<Beam> beams() {
        return BEAMS.values();
    }

    public static Map<UUID, Charge> chargeMap() {
        return Collections.unmodifiableMap(CHARGES);
    }

    public static Map<UUID, Windup> windupMap() {
        return Collections.unmodifiableMap(WINDUPS);
    }

    public static Map<UUID, Beam> beamMap() {
        return Collections.unmodifiableMap(BEAMS);
    }

    public static Beam beam(UUID casterId) {
        return BEAMS.get(casterId);
    }

    public static Windup windup(UUID casterId) {
        return WINDUPS.get(casterId);
    }

    /** 0..1 progress during charge, or 1 if fully charged. 0 if not charging. */
    public static float chargeProgress(UUID casterId) {
        Charge charge = CHARGES.get(casterId);
        // A charge marked complete reports 1 because its age was snapped to totalTicks.
        return charge != null && charge.totalTicks > 0
                ? Math.min(1f, charge.age / (float) charge.totalTicks) : 0f;
    }

    public static boolean isCharging(UUID casterId) {
        return CHARGES.containsKey(casterId);
    }

    public static float windupProgress(UUID casterId) {
        Windup windup = WINDUPS.get(casterId);
        // The result is -1, not 0, when there is no windup, so it can be told apart from a windup
        // that has just started.
        return windup != null && windup.totalTicks > 0
                ? Math.min(1f, windup.age / (float) windup.totalTicks) : -1f;
    }

    public static boolean isWindingUp(UUID casterId) {
        return WINDUPS.containsKey(casterId);
    }

    /** True while the caster has an active charge, windup or beam. */
    public static boolean isBusy(UUID casterId) {
        return CHARGES.containsKey(casterId) || WINDUPS.containsKey(casterId) || BEAMS.containsKey(casterId);
    }

    /** 0..1 progress of the slash swing, or -1 when no beam is active. */
    public static float slashProgress(UUID casterId) {
        Beam beam = BEAMS.get(casterId);
        if (beam == null) {
            return -1f;
        }
        // The swing takes 14 ticks; age 7 gives 0.5, and the value stays at 1 for the rest of the
        // beam.
        return Math.min(1f, beam.age / (float) SLASH_TICKS);
    }

    public static final class Charge {
        public int age;
        public int totalTicks;
        public boolean complete;
        public float intensity = 1.0f;
        /** Number of consecutive prune passes in which this charge's caster was missing from the level. */
        public int missingTicks;

        private Charge(int totalTicks) {
            this.totalTicks = totalTicks;
        }
    }

    public static final class Windup {
        public int age;
        public final int totalTicks;

        private Windup(int totalTicks) {
            this.totalTicks = totalTicks;
        }
    }

    public static final class Beam {
        public final Vec3 origin;
        public final Vec3 direction;
        public final Vec3 impact;
        public final int beamTicks;
        public final int aftermathTicks;
        public final int length;
        public final int halfWidth;
        public final int halfHeight;
        public int age;

        private Beam(Vec3 origin, Vec3 direction, Vec3 impact, int beamTicks, int aftermathTicks,
                     int length, int halfWidth, int halfHeight) {
            this.origin = origin;
            this.direction = direction;
            this.impact = impact;
            this.beamTicks = beamTicks;
            this.aftermathTicks = aftermathTicks;
            this.length = length;
            this.halfWidth = halfWidth;
            this.halfHeight = halfHeight;
        }

        public double impactDistance() {
            if (impact == null) {
                return length;
            }
            double axial = impact.subtract(origin).dot(direction);
            // Impact distance along the beam is clamped to at least 6 blocks and at most the beam
            // length; an impact behind the origin still gives 6.
            return Math.max(6.0, Math.min(length, axial));
        }
    }
}
