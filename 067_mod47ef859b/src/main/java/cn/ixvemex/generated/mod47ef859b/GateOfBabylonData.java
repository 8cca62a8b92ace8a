/*
 * Builds a seeded portal layout and a firing schedule for a capacity, and maps caster-relative
 * portal offsets into world coordinates from a yaw. portals seeds one java.util.Random, draws
 * every per-portal size, phase, weapon and height floor, places positions greedily with
 * scatterConstellation, pushes overlaps apart with relaxUnbounded, then shuffles the output order.
 * Because every draw comes from that Random in a fixed order, the same seed and capacity give the
 * same list. schedule uses a second generator derived from the seed to give each portal index one
 * fire tick. The sizing helpers share columns, rows and spacing, while facing, portalWorld, yawOf
 * and pitchOf share one yaw convention.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Pure data for Gate of Babylon: deterministic portal layout, firing schedule and the
 * yaw-relative projection of portals into world space.
 */
public final class GateOfBabylonData {
    private GateOfBabylonData() {}

    public static final double HIT_INFLATE = 0.42;
    public static final int EMERGE_TICKS = 20;
    /**
     * Added to every tick that schedule produces, so no shot fires before this tick.
     */
    public static final int PORTAL_STAGGER = 2;
    public static final int CLOSE_TAIL_TICKS = 26;
    public static final int FLIGHT_LIFE = 120;
    public static final int STUCK_TICKS = 90;
    public static final double FLIGHT_SPEED = 3.5;
    public static final float DAMAGE = 20F;
    public static final double SPREAD = 0.62;
    public static final double AIM_RANGE = 96;

    /**
     * Base radius of a portal: each portal's radius is this times its scale, and the size helpers
     * use it for edge margins.
     */
    public static final float PORTAL_RADIUS = 1.72F;
    public static final float PORTAL_GAP = 1.30F;
    public static final float WALL_DEPTH = 2.45F;
    public static final float WALL_CENTER_Y = 1.70F;
    /**
     * Lowest value of each portal's depthBack height floor, and the level that lift keeps the
     * bottom grid row above.
     */
    public static final float WALL_FLOOR_Y = 0.95F;
    public static final double WALL_ASPECT = 2.0;
    private static final int SCATTER_CANDIDATES_BASE = 48;
    private static final int SCATTER_CANDIDATES_PER_PORTAL = 2;
    private static final int SCATTER_CANDIDATES_MAX = 320;
    private static final int RELAX_PASSES = 40;
    private static final float SEPARATION_MARGIN = 1.12F;
    private static final float SPILL_CHANCE = 0.08F;
    private static final float SPILL_MIN = 0.18F;
    private static final float SPILL_MAX = 0.85F;
    private static final float SPILL_SIDEWAYS_MIN = 0.55F;
    private static final float SPILL_UPWARD_MAX = 0.75F;
    private static final float RELAX_YIELD_STEP = 0.02F;
    private static final float RELAX_YIELD_MAX = 0.16F;

    /**
     * Volley sizes: each has a translation key, a minimum and maximum round count and the
     * tick window over which its rounds are fired.
     */
    public enum Volley {
        SMALL("gate.volley.small", 5, 8, 30),
        MEDIUM("gate.volley.medium", 15, 25, 54),
        LARGE("gate.volley.large", 46, 54, 96),
        ULTRA("gate.volley.ultra", 150, 200, 150),
        DOMINION("gate.volley.dominion", 1_600, 1_600, 140);

        private final String translationKey;
        private final int minimum;
        private final int maximum;
        private final int window;

        Volley(final String translationKey, final int minimum, final int maximum, final int window) {
            this.translationKey = translationKey;
            this.minimum = minimum;
            this.maximum = maximum;
            this.window = window;
        }

        public boolean isDominion() { return this == DOMINION; }

        public String translationKey() { return translationKey; }

        public int minimum() { return minimum; }

        public int maximum() { return maximum; }

        public int window() { return window; }

        /**
         * Draws uniformly from minimum to maximum inclusive, and the +1 is what makes maximum
         * reachable. SMALL gives 5 + nextInt(4), so 5 to 8. DOMINION has equal bounds, so
         * nextInt(1) returns 0 and the roll is always 1600.
         */
        public int roll(final RandomSource random) {
            return minimum + random.nextInt(maximum - minimum + 1);
        }

        /** Cycles through the volley sizes, wrapping at both ends. */
        public Volley shift(final int delta) {
            // floorMod keeps negative offsets in range: SMALL.shift(-1) gives floorMod(-1, 5) = 4,
            // which is DOMINION.
            Volley[] values = values();
            return values[Math.floorMod(ordinal() + delta, values.length)];
        }

        /**
         * Any int maps to a constant instead of throwing, so byOrdinal(7) gives LARGE and
         * byOrdinal(-1) gives DOMINION.
         */
        public static Volley byOrdinal(final int ordinal) {
            Volley[] values = values();
            return values[Math.floorMod(ordinal, values.length)];
        }
    }

    /**
     * A portal's placement relative to the caster (right, up, back), its animation phase,
     * its scale and the weapon slot it holds.
     */
    public record Portal(
        float right,
        float up,
        float back,
        float phase,
        float scale,
        int weapon
    ) {}

    /**
     * tick is the volley-relative tick at which the portal with index portal fires, as built by
     * schedule.
     */
    public record Shot(int tick, int portal) {}

    public static final int WEAPON_MERODACH = 0;
    public static final int WEAPON_CALADBOLG = 1;
    public static final int WEAPON_HARPE = 2;
    public static final int WEAPON_GRAM = 3;
    public static final int WEAPON_VAJRA = 4;
    public static final int WEAPON_LANCE = 5;

    /** Weapon slot to weapon kind; Merodach, Gram and Lance appear twice. */
    private static final int[] WEAPONS = {0, 0, 1, 2, 3, 3, 4, 5, 5};

    /**
     * Wraps any slot into the nine-entry table with floorMod, so slot 9 resolves like slot 0 and
     * negative slots do not throw.
     */
    public static int weaponKind(final int primaryWeapon) {
        return WEAPONS[Math.floorMod(primaryWeapon, WEAPONS.length)];
    }

    private static final float WEAPON_SIZE_K = 0.62F;

    /**
     * For a portal scale of 1.0, weaponScale gives 1.76 and this returns 0.62 × 1.76 = 1.0912.
     */
    public static float weaponRenderScale(final float scale) {
        return WEAPON_SIZE_K * weaponScale(scale);
    }

    /** Model half-extent per weapon kind in 1/16 block. */
    private static final float[] WEAPON_HALF_UNITS = {21.6F, 22.4F, 20.4F, 22.4F, 22.0F, 23.6F};

    /**
     * Converts the kind's half-extent from sixteenths to blocks and multiplies it by the render
     * scale. Kind 0 at scale 1.0 gives 21.6 / 16 × 1.0912 ≈ 1.473. The index is reduced modulo the
     * six-entry table.
     */
    public static double weaponHalfLength(final float scale, final int weapon) {
        int k = Math.floorMod(weapon, WEAPON_HALF_UNITS.length);
        return WEAPON_HALF_UNITS[k] / 16.0 * weaponRenderScale(scale);
    }

    public static float weaponScale(final float scale) {
        return 1.48F * scale + 0.28F;
    }

    /**
     * Places the muzzle 0.02 beyond the weapon's half-length, so kind 0 at scale 1.0 gives about
     * 1.493.
     */
    public static double muzzleOffset(final float scale, final int weapon) {
        return weaponHalfLength(scale, weapon) + 0.02;
    }

    /**
     * Builds the portal layout deterministically from the seed, so server and clients agree.
     */
    public static List<Portal> portals(final long seed, final int capacity) {
        Random random = new Random(seed);
        // A capacity below 1 is treated as 1, so the returned list is never empty.
        int count = Math.max(1, capacity);
        float sizeFactor = sizeFactor(count);
        float halfWidth = scatterHalfWidth(count);
        float halfHeight = scatterHalfHeight(count);
        // For one portal, scatterHalfHeight is about 2.793, so the scatter centre sits at about
        // 1.35 + 0.950 = 2.30.
        float centerHeight = 1.35F + halfHeight * 0.34F;
        // Tiered by count: up to 10 portals use 0.68, up to 28 use 0.82, and beyond that 0.92.
        // scatterConstellation shrinks the cluster area by this factor.
        float furthestEdgeBias = count <= 10 ? 0.68F : count <= 28 ? 0.82F : 0.92F;
        // Grows with sqrt(count) but is capped. At 100 portals the term is 10 × 0.34 = 3.4, giving
        // a span of 5.0. From 153 portals on, the 4.2 cap holds and the span stays at 5.8.
        float depthSpan = 1.6F + Math.min(4.2F, (float) Math.sqrt(count) * 0.34F);

        float[] localScale = new float[count];
        float[] portalRadius = new float[count];
        float[] phase = new float[count];
        int[] weapon = new int[count];
        float[] depthBack = new float[count];
        // All per-portal draws happen here, in index order, before any position is chosen. The
        // scale is sizeFactor × 0.68 to 1.24, the radius follows from it, the weapon slot is 0 to
        // 8, and depthBack, from 0.95 to 1.67, is the base of that portal's height floor.
        for (int k = 0; k < count; k++) {
            localScale[k] = sizeFactor * (0.68F + random.nextFloat() * 0.56F);
            portalRadius[k] = PORTAL_RADIUS * localScale[k];
            phase[k] = random.nextFloat() * (float) (Math.PI * 2);
            weapon[k] = random.nextInt(WEAPONS.length);
            depthBack[k] = WALL_FLOOR_Y + random.nextFloat() * 0.72F;
        }
        float[] right = new float[count];
        float[] up = new float[count];
        float[] back = new float[count];
        scatterConstellation(random, count, halfWidth, halfHeight, centerHeight,
            furthestEdgeBias, depthSpan, portalRadius, depthBack, right, up, back);
        // Scatter only avoids portals placed earlier. Relaxation then revisits every pair, using
        // the radii and floors drawn above.
        relaxUnbounded(count, portalRadius, depthBack, right, up, back);

        // A Fisher–Yates shuffle of indices, drawn after layout, so list position k is generally
        // not the k-th placed portal.
        int[] identitySlot = new int[count];
        for (int k = 0; k < count; k++) identitySlot[k] = k;
        // Shuffle the output order after positions have formed.
        for (int k = count - 1; k > 0; k--) {
            int j = random.nextInt(k + 1);
            int swap = identitySlot[k];
            identitySlot[k] = identitySlot[j];
            identitySlot[j] = swap;
        }

        List<Portal> portals = new ArrayList<>(count);
        for (int k = 0; k < count; k++) {
            int source = identitySlot[k];
            // Up is raised to at least 0.65 only on output; the arrays used during relaxation
            // never see this bound.
            portals.add(new Portal(right[source], Math.max(0.65F, up[source]), back[source],
                phase[source], localScale[source], weapon[source]));
        }
        return portals;
    }

    /** Clustered candidates plus exterior probes, ranked by separation in 3D. */
    private static void scatterConstellation(final Random random, final int count, final float maxRight,
            final float maxUp, final float centerHeight,
            final float furthestEdgeBias, final float depthSpan, final float[] portalRadius,
            final float[] depthBack, final float[] right, final float[] up, final float[] back) {
        // Four ellipse centres. The first two sit at ±0.58 of the biased width and the other two
        // anywhere in ±0.70. Each is jittered by up to ±0.24 and gets its own horizontal and
        // vertical radius.
        final int parentCount = 4;
        float[] parentRight = new float[parentCount];
        float[] parentUp = new float[parentCount];
        float[] parentRadiusRight = new float[parentCount];
        float[] parentRadiusUp = new float[parentCount];
        float wallRight = maxRight * furthestEdgeBias;
        float wallUp = maxUp * furthestEdgeBias;
        for (int parent = 0; parent < parentCount; parent++) {
            float side = parent == 0 ? -0.58F : parent == 1 ? 0.58F : random.nextFloat() * 1.4F - 0.70F;
            parentRight[parent] = (side + (random.nextFloat() - 0.5F) * 0.48F) * wallRight;
            parentUp[parent] = centerHeight
                + (random.nextFloat() * 1.05F - 0.12F) * wallUp;
            parentRadiusRight[parent] = wallRight * (0.42F + random.nextFloat() * 0.44F);
            parentRadiusUp[parent] = wallUp * (0.38F + random.nextFloat() * 0.46F);
        }
        // Candidates per portal are 28 plus the count, capped at 96, so from 68 portals on every
        // portal tries 96.
        int ranking = Math.min(96, 28 + count);
        // Portals are placed one at a time in index order. Each keeps its best-scoring candidate,
        // scored only against portals already placed. Every candidate's draws are consumed even
        // when it loses, which keeps the random sequence fixed.
        for (int k = 0; k < count; k++) {
            float bestGap = -Float.MAX_VALUE;
            float bestRight = 0;
            float bestUp = centerHeight;
            float bestBack = WALL_DEPTH;
            for (int sample = 0; sample < ranking; sample++) {
                float candidateRight;
                float candidateUp;
                double clusterDistance;
                // About 76% of candidates come from an ellipse around a random parent; the rest
                // are exterior probes on an arc around the centre.
                if (random.nextFloat() < 0.76F) {
                    int parent = random.nextInt(parentCount);
                    double angle = random.nextDouble() * (float) (Math.PI * 2);
                    // u = 1 - r × 0.92 runs from 1 down to 0.08, so sqrt(-ln u) × 0.68 runs from 0
                    // to about 1.08. Cluster candidates therefore stay below the 1.35 penalty
                    // threshold.
                    double clusterRadius = Math.sqrt(-Math.log(Math.max(0.06, 1.0 - random.nextDouble() * 0.92))) * 0.68;
                    candidateRight = (float) (parentRight[parent] + Math.cos(angle) * clusterRadius
                        * parentRadiusRight[parent]);
                    candidateUp = (float) (parentUp[parent] + Math.sin(angle) * clusterRadius
                        * parentRadiusUp[parent]);
                    clusterDistance = clusterRadius;
                } else {
                    // The angle spans -0.35 to π + 0.35 radians, an upper arc dipping just below
                    // horizontal on each side. The radius is 0.78 to 1.56 of the wall extents, so
                    // only probes beyond 1.35 are penalised.
                    double angle = -0.35 + random.nextDouble() * (Math.PI + 0.70);
                    double radius = 0.78 + 0.78 * Math.pow(random.nextDouble(), 1.35);
                    candidateRight = (float) (Math.cos(angle) * radius * wallRight * (0.85 + 0.45 * Math.sin(angle)));
                    candidateUp = (float) (centerHeight + Math.sin(angle) * radius * wallUp * 1.12);
                    clusterDistance = radius;
                }
                // A candidate below its floor is lifted to a random height up to 1.25 above it
                // instead of being clamped, so floored candidates do not pile up on one line.
                float floor = depthBack[k] + 0.018F * Math.abs(candidateRight);
                if (candidateUp < floor) candidateUp = floor + random.nextFloat() * 1.25F;
                // Keep the space directly around the caster clear.
                if (Math.abs(candidateRight) < 1.35F && candidateUp < 2.3F) {
                    // A candidate inside the box is moved sideways to 1.4 to 2.25 from centre on
                    // its own side, with exactly 0 going right. Its height is kept.
                    candidateRight = (1.4F + random.nextFloat() * 0.85F) * (candidateRight < 0 ? -1 : 1);
                }
                // Two uniform draws sum to a triangular value, and subtracting 0.80 gives -0.80 to
                // 1.20 peaking at 0.20, so depth leans slightly behind WALL_DEPTH. The quadratic
                // term pushes wide candidates further back.
                float candidateBack = WALL_DEPTH
                    + (random.nextFloat() + random.nextFloat() - 0.80F) * depthSpan * 0.78F
                    + 0.045F * (candidateRight * candidateRight / Math.max(6.0F, maxRight));
                // For one portal, depthSpan is 1.94, so depth is kept within 1.6 to about 5.26.
                candidateBack = Mth.clamp(candidateBack, 1.6F, WALL_DEPTH + depthSpan * 1.45F);
                float gap = separation3D(k, candidateRight, candidateUp, candidateBack, right, up, back, portalRadius);
                // Candidates far outside their cluster are penalised.
                float outerPenalty = (float) Math.max(0.0, clusterDistance - 1.35) * 1.5F;
                // Strict > keeps the earliest of equal scores. For k = 0, separation3D returns
                // Float.MAX_VALUE, which absorbs any small penalty, so the first portal takes its
                // first candidate.
                float score = gap - outerPenalty;
                if (score > bestGap) {
                    bestGap = score;
                    bestRight = candidateRight;
                    bestUp = candidateUp;
                    bestBack = candidateBack;
                }
            }
            right[k] = bestRight;
            up[k] = bestUp;
            back[k] = bestBack;
        }
    }

    /**
     * Returns the smallest surface gap to portals 0 to assigned-1, using portalRadius[assigned] as
     * the candidate's radius. A negative result means overlap, and with none assigned it is
     * Float.MAX_VALUE. Because depth is weighted by 0.22, portals 2 apart only in depth count as
     * about 0.94 apart.
     */
    private static float separation3D(final int assigned, final float candidateRight, final float candidateUp,
            final float candidateBack, final float[] right, final float[] up, final float[] back,
            final float[] portalRadius) {
        float nearest = Float.MAX_VALUE;
        for (int other = 0; other < assigned; other++) {
            float deltaRight = candidateRight - right[other];
            float deltaUp = candidateUp - up[other];
            float deltaBack = candidateBack - back[other];
            // Depth separation counts, but weaker than separation on the wall plane.
            float crossDepth = (float) Math.sqrt(deltaRight * deltaRight + deltaUp * deltaUp
                + 0.22F * deltaBack * deltaBack);
            float gap = crossDepth - (portalRadius[assigned] + portalRadius[other]);
            if (gap < nearest) nearest = gap;
        }
        return nearest;
    }

    /**
     * Pushes overlapping portals apart on the wall plane and keeps each above its local floor.
     */
    private static void relaxUnbounded(final int count, final float[] portalRadius, final float[] depthBack,
            final float[] right, final float[] up, final float[] back) {
        // The required centre distance is the radii sum × (1.14 - depth credit). With radii of 1.0
        // each and a depth difference of 2, the credit is 0.12 and the minimum is 2 × 1.02 = 2.04.
        // The credit reaches its 0.28 cap from a depth difference of about 4.67.
        float relaxationMargin = 1.14F;
        // Pairs are updated in place, so later pairs see moves made earlier in the same pass.
        // moved tracks only pair pushes, not floor lifts, so the loop ends after the first pass
        // with no pushes or after RELAX_PASSES.
        for (int pass = 0; pass < RELAX_PASSES; pass++) {
            boolean moved = false;
            for (int first = 0; first < count; first++) {
                for (int second = first + 1; second < count; second++) {
                    float dx = right[second] - right[first];
                    float dy = up[second] - up[first];
                    float dz = Math.abs(back[second] - back[first]);
                    // Depth difference slightly reduces the required projected distance.
                    float depthCredit = Math.min(0.28F, dz * 0.06F);
                    float minimum = (portalRadius[first] + portalRadius[second])
                        * (relaxationMargin - depthCredit);
                    float rr = dx * dx + dy * dy;
                    if (rr >= minimum * minimum) continue;
                    float distance = (float) Math.sqrt(rr);
                    // Coincident centres have no direction, so the pair is separated along +right
                    // with the distance taken as 1.
                    if (distance < 1.0e-4F) {
                        dx = 1.0F;
                        dy = 0.0F;
                        distance = 1.0F;
                    }
                    // Each portal moves half the shortfall along the line between them, bringing
                    // the pair to the minimum distance. A distance of 1.5 against 2.04 moves each
                    // by 0.27.
                    float push = (minimum - distance) * 0.5F;
                    float unitX = dx / distance;
                    float unitY = dy / distance;
                    right[first] -= unitX * push;
                    up[first] -= unitY * push;
                    right[second] += unitX * push;
                    up[second] += unitY * push;
                    moved = true;
                }
            }
            // The floor rises with horizontal distance from the centre.
            for (int k = 0; k < count; k++) {
                float floor = depthBack[k] + 0.02F * Math.abs(right[k]);
                if (up[k] < floor) up[k] = floor;
            }
            if (!moved) break;
        }
    }

    /**
     * Computes sqrt(8 / capacity) clamped between sizeFloor and 1.12. Eight portals give 1.0, two
     * give 2.0 capped to 1.12, and fifty give 0.4 raised to the 0.60 floor.
     */
    public static float sizeFactor(final int capacity) {
        float raw = (float) Math.sqrt(8.0 / Math.max(1, capacity));
        return Mth.clamp(raw, sizeFloor(capacity), 1.12F);
    }

    /**
     * The floor is 0.60 up to 96 portals and falls linearly to 0.56 at 190, staying there. For
     * example, 143 gives progress 0.5 and a floor of 0.58.
     */
    public static float sizeFloor(final int capacity) {
        float progress = Mth.clamp((capacity - 96.0F) / 94.0F, 0.0F, 1.0F);
        return 0.60F - 0.04F * progress;
    }

    /**
     * Returns 2 for up to 8 portals and 1 up to 96. Above that, the value times capacity is 110,
     * so 200 gives 0.55.
     */
    public static float emergeStagger(final int capacity) {
        if (capacity <= 8) return 2.0F;
        if (capacity <= 96) return 1.0F;
        return 110.0F / capacity;
    }

    /**
     * For 8 portals, sizeFactor is 1, so the spacing is 2 × 1.72 × 1.3 + 0.12 = 4.592.
     */
    public static float spacing(final int capacity) {
        return 2.0F * PORTAL_RADIUS * sizeFactor(capacity) * PORTAL_GAP + 0.12F;
    }

    /**
     * Eight portals give ceil(sqrt(16)) = 4 columns, and rows then gives 2.
     */
    private static int columns(final int count) {
        // Roughly twice as many columns as rows.
        return Math.max(1, (int) Math.ceil(Math.sqrt(Math.max(1, count) * 2.0)));
    }

    private static int rows(final int count, final int columns) {
        return (int) Math.ceil((double) Math.max(1, count) / columns);
    }

    /**
     * belowBase is the bottom row's height for a grid centred at 1.7. With 2 rows and spacing
     * 4.592, it is 1.7 - 2.296 = -0.596, so the lift is 0.95 + 0.596 = 1.546 and
     * wallCenterHeight(8) is 3.246.
     */
    private static float lift(final int rows, final float spacing) {
        float belowBase = 1.7F - (rows - 1) * 0.5F * spacing;
        return Math.max(0.0F, WALL_FLOOR_Y - belowBase);
    }

    public static float wallCenterHeight(final int capacity) {
        int count = Math.max(1, capacity);
        int columns = columns(count);
        return WALL_CENTER_Y + lift(rows(count, columns), spacing(count));
    }

    /**
     * Half the grid width plus a margin of 1.45 scaled radii. For 8 portals this is 3 × 0.5 ×
     * 4.592 + 2.494 ≈ 9.38.
     */
    public static float scatterHalfWidth(final int capacity) {
        int count = Math.max(1, capacity);
        return (columns(count) - 1) * 0.5F * spacing(count) + PORTAL_RADIUS * sizeFactor(count) * 1.45F;
    }

    /**
     * For 8 portals this is 1 × 0.5 × 4.592 + 2.494 ≈ 4.79.
     */
    public static float scatterHalfHeight(final int capacity) {
        int count = Math.max(1, capacity);
        int columns = columns(count);
        return (rows(count, columns) - 1) * 0.5F * spacing(count)
            + PORTAL_RADIUS * sizeFactor(count) * 1.45F;
    }

    public static float wallHalfWidth(final int capacity) { return scatterHalfWidth(capacity); }

    public static float wallHalfHeight(final int capacity) { return scatterHalfHeight(capacity); }

    /**
     * The furthest portal edge from the centre line plus a fixed margin; an empty list returns
     * only the margin.
     */
    public static float boundsHalfWidth(final List<Portal> portals) {
        float halfWidth = 0;
        for (Portal portal : portals) {
            halfWidth = Math.max(halfWidth, Math.abs(portal.right()) + PORTAL_RADIUS * portal.scale());
        }
        return halfWidth + 1.0320001F;
    }

    /**
     * Measured around wallCenterHeight for the list size, not around the portals' own mean height.
     * An empty list is sized as one portal there and returns only the margin.
     */
    public static float boundsHalfHeight(final List<Portal> portals) {
        float centerHeight = wallCenterHeight(portals.size());
        float halfHeight = 0;
        for (Portal portal : portals) {
            halfHeight = Math.max(halfHeight, Math.abs(portal.up() - centerHeight)
                + PORTAL_RADIUS * portal.scale());
        }
        return halfHeight + 1.0320001F;
    }

    /** One shot per portal, each at a random tick within the volley window, sorted by tick. */
    public static List<Shot> schedule(final long seed, final int capacity, final Volley volley) {
        // A separate generator derived from the seed, rather than new Random(seed), so the
        // schedule does not replay the layout's draw sequence.
        Random random = new Random(seed * -7046029254386353131L + 7146057691288625177L);
        List<Shot> shots = new ArrayList<>(Math.max(1, capacity));
        // Rejection sampling with these marks gives each index 0 to capacity-1 exactly one shot.
        // For a capacity of 0 or less, the loop never runs and the list is empty; the array is
        // sized at least 1 so it is not negative.
        boolean[] sniped = new boolean[Math.max(1, capacity)];
        for (int i = 0; i < capacity; i++) {
            int portal;
            do portal = random.nextInt(capacity);
            while (sniped[portal]);
            sniped[portal] = true;
            // The tick is PORTAL_STAGGER plus 0 to window-1, so SMALL shots land on ticks 2 to 31.
            shots.add(new Shot(PORTAL_STAGGER + random.nextInt(volley.window()), portal));
        }
        // List.sort is stable, so shots on the same tick keep their draw order.
        shots.sort(Comparator.comparingInt(Shot::tick));
        return shots;
    }

    /** y=0 horizontal direction the caster faces, from a yaw in degrees (Minecraft's frame). */
    public static Vec3 facing(final float yawDegrees) {
        // Yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0).
        float yaw = yawDegrees * Mth.DEG_TO_RAD;
        return new Vec3(-Mth.sin(yaw), 0, Mth.cos(yaw));
    }

    /** A portal's world position: right and up relative to the caster, back opposite the facing. */
    public static Vec3 portalWorld(final Vec3 caster, final float yawDegrees, final Portal portal) {
        // right maps along (-cos, -sin), perpendicular to facing, and back is subtracted along
        // facing. At yaw 0, a portal with right 2, up 3 and back 2.45 lands at the caster + (-2,
        // 3, -2.45).
        float yaw = yawDegrees * Mth.DEG_TO_RAD;
        float sinYaw = Mth.sin(yaw);
        float cosYaw = Mth.cos(yaw);
        double wallRightX = -cosYaw;
        double wallRightZ = -sinYaw;
        double inwardX = -sinYaw;
        double inwardZ = cosYaw;
        return new Vec3(
            caster.x + wallRightX * portal.right() - inwardX * portal.back(),
            caster.y + portal.up(),
            caster.z + wallRightZ * portal.right() - inwardZ * portal.back());
    }

    /** The yaw whose {@link #facing} is this horizontal direction. */
    public static float yawOf(final Vec3 direction) {
        // The inverse of facing: facing(90) = (-1, 0, 0) gives atan2(1, 0) = 90 degrees. Only x
        // and z are used, so y and length do not change the result.
        return (float) (Mth.atan2(-direction.x, direction.z) * 180.0 / Math.PI);
    }

    public static float pitchOf(final Vec3 direction) {
        // y is clamped to [-1, 1] so asin stays defined, and the sign is flipped: y = 0.5 gives
        // -30 degrees.
        return (float) (-Math.asin(Mth.clamp(direction.y, -1, 1)) * 180.0 / Math.PI);
    }
}
