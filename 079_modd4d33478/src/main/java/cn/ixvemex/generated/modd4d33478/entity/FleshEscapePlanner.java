/*
 * Chooses where the flesh maiden should run when threats, an extra hazard point or a home position
 * are present, and keeps that choice across calls through a caller-owned Commit. nextDestination
 * gathers hazard positions, reuses the committed destination while stillWorthHolding accepts it,
 * and otherwise runs planTier in strict mode and then in loose mode. planTier samples standable
 * cells on sixteen headings at four ring distances, ranks them with scoreCandidate, and returns
 * the best one that passes finalistOk and a navigation path check in routeOk. The chosen point and
 * its horizontal heading are written back into the Commit, whose heading then rotates sampling and
 * adds a scoring bonus.
 */
package cn.ixvemex.generated.modd4d33478.entity;

import cn.ixvemex.generated.modd4d33478.world.FleshEntombGuard;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Path-tested escape selector for the flesh maiden that keeps to a stable direction.
 */
final class FleshEscapePlanner {

    /**
     * Destination state kept between calls; dest being non-null is what marks a commitment as
     * held, and the other fields are only meaningful while it is.
     */
    static final class Commit {
        Vec3 dest;
        double dirX;
        double dirZ;
        /**
         * Value of the maiden's f_19797_ counter when dest was chosen; Integer.MIN_VALUE is the
         * unset sentinel restored by clear.
         */
        int settledAt = Integer.MIN_VALUE;
        int fails;

        /**
         * Counts a failed attempt to follow dest; the second failure (MAX_FAILS) drops the whole
         * commitment so the next plan starts fresh.
         */
        void noteFail() {
            fails++;
            if (fails >= MAX_FAILS) {
                clear();
            }
        }

        boolean held() {
            return dest != null;
        }

        void clear() {
            dest = null;
            dirX = 0.0;
            dirZ = 0.0;
            settledAt = Integer.MIN_VALUE;
            fails = 0;
        }
    }

    private static final int DIRECTIONS = 16;
    /**
     * Sampling distances per heading, tried far to near, so each heading contributes up to four
     * candidates and 16 headings up to 64.
     */
    private static final double[] RINGS = {14.0, 10.0, 6.5, 3.5};
    /**
     * Only the twelve best-scoring candidates are ever considered for the expensive checks.
     */
    private static final int FINALISTS = 12;
    /**
     * Upper bound on path computations per planTier call.
     */
    private static final int PATH_PROBES = 5;
    private static final int HAZARD_SCAN = 26;
    private static final int HAZARD_CAP = 16;
    private static final int COLUMN_SCAN = 3;
    /**
     * Three blocks, squared; within this the maiden counts as arrived and path or hazard checks
     * near the start are skipped.
     */
    private static final double ARRIVE_SQR = 9.0;
    private static final int HOLD_MAX_TICKS = 160;
    private static final int HOLD_MIN_TICKS = 16;
    private static final int MAX_FAILS = 2;
    private static final double STRICT_ROUTE_CLEAR = 3.2;
    private static final double LOOSE_ROUTE_CLEAR = 2.2;
    private static final double LOOSE_DEST_CLEAR = 3.2;
    /**
     * 4.5 blocks squared; hazards already this close to the start are ignored for route clearance,
     * since any route would pass them.
     */
    private static final double NEAR_START_SQR = 20.25;
    private static final int MAX_NODE_DROP = 4;
    private static final int STRICT_DEST_DROP = 3;
    private static final int LOOSE_DEST_DROP = 5;
    private static final int MIN_EXITS = 2;
    private static final double HOME_BONUS = 6.0;
    /**
     * 12 blocks squared: a hazard this close to home, and not right at the maiden, marks home as
     * contested.
     */
    private static final double HOME_CONTEST_SQR = 144.0;
    private static final double COMMIT_BONUS = 4.0;

    private FleshEscapePlanner() {
    }

    /**
     * Returns the point to run to, or null when there is nothing to flee, the level is not a
     * ServerLevel, or neither tier finds a route. A null here does not clear an existing Commit
     * unless the no-hazard, no-home case applies.
     */
    static Vec3 nextDestination(
        FleshMaidenEntity maiden,
        LivingEntity mother,
        LivingEntity primary,
        Vec3 fireHazard,
        BlockPos home,
        Commit commit
    ) {
        if (!(maiden.m_9236_() instanceof ServerLevel server)) {
            return null;
        }

        Vec3 origin = maiden.m_20182_();
        List<Vec3> hazards = gatherHazards(maiden, mother, primary, fireHazard);
        // With no home and no hazards there is nothing to plan for, so the stale commitment is
        // dropped as well.
        if (home == null && hazards.isEmpty()) {
            commit.clear();
            return null;
        }

        // A held destination is returned unchanged until it is reached, expires or becomes unsafe;
        // this is what keeps the direction stable between ticks.
        if (commit.held()) {
            if (commit.fails >= MAX_FAILS) {
                commit.clear();
            } else if (stillWorthHolding(server, maiden, origin, hazards, commit)) {
                return commit.dest;
            } else {
                commit.clear();
            }
        }

        // Strict mode demands wider hazard clearance, two exits and smaller drops; loose mode is
        // only tried when strict finds nothing.
        Vec3 picked = planTier(server, maiden, origin, hazards, home, commit, true);
        if (picked == null) {
            picked = planTier(server, maiden, origin, hazards, home, commit, false);
        }
        if (picked == null) {
            return null;
        }

        // The heading ignores height, so a target straight above or below gives a length near
        // zero.
        Vec3 dir = new Vec3(picked.f_82479_ - origin.f_82479_, 0.0, picked.f_82481_ - origin.f_82481_);
        double len = dir.m_82553_();
        commit.dest = picked;
        commit.settledAt = maiden.f_19797_;
        commit.fails = 0;
        // Below this length the division would blow up, so the previous dirX and dirZ values are
        // left as they are.
        if (len > 0.0001) {
            commit.dirX = dir.f_82479_ / len;
            commit.dirZ = dir.f_82481_ / len;
        }
        return picked;
    }

    /**
     * Walks outward on each of the 16 headings and takes the first dry standing cell per heading;
     * the overall winner is the one with the fewest steps, and on equal steps the earlier heading
     * wins because of the strict comparison. Example: range 5 with a dry cell at step 3 east and
     * step 2 north returns the north cell. A range below 1 returns null.
     */
    static Vec3 nearestShore(FleshMaidenEntity maiden, int range) {
        if (!(maiden.m_9236_() instanceof ServerLevel server)) {
            return null;
        }
        Vec3 origin = maiden.m_20182_();
        Vec3 best = null;
        double bestCost = Double.MAX_VALUE;
        for (int i = 0; i < DIRECTIONS; i++) {
            double angle = i * (Math.PI * 2.0 / DIRECTIONS);
            double dx = Math.cos(angle);
            double dz = Math.sin(angle);
            for (int step = 1; step <= range; step++) {
                Vec3 cell = roughStand(server, maiden, origin, origin.f_82479_ + dx * step, origin.f_82481_ + dz * step, true);
                if (cell == null) {
                    continue;
                }
                double cost = step;
                if (cost < bestCost) {
                    bestCost = cost;
                    best = cell;
                }
                // Only the first dry cell on a heading counts, farther ones are never nearer.
                break;
            }
        }
        return best;
    }

    /**
     * Loose stand probe at one column, searching up and down from the maiden's own height rather
     * than from the target's.
     */
    static Vec3 standNear(ServerLevel server, FleshMaidenEntity maiden, double x, double z) {
        return roughStand(server, maiden, maiden.m_20182_(), x, z, false);
    }

    /**
     * Builds the hazard list: entities around the maiden that FleshMaidenGoals.isFleeThreat
     * accepts, then the primary entity, then the extra hazard point.
     */
    private static List<Vec3> gatherHazards(
        FleshMaidenEntity maiden,
        LivingEntity mother,
        LivingEntity primary,
        Vec3 fireHazard
    ) {
        List<Vec3> hazards = new ArrayList<>();
        Level level = maiden.m_9236_();
        if (level instanceof ServerLevel server) {
            for (LivingEntity entity : server.m_6443_(
                LivingEntity.class,
                maiden.m_20191_().m_82377_(HAZARD_SCAN, 10.0, HAZARD_SCAN),
                other -> FleshMaidenGoals.isFleeThreat(maiden, other, mother)
            )) {
                hazards.add(entity.m_20182_());
                // The cap applies only to scanned entities; primary and fireHazard may still be
                // appended, so the list can reach HAZARD_CAP + 2.
                if (hazards.size() >= HAZARD_CAP) {
                    break;
                }
            }
        }
        // primary is added only when it is not mother and passes both liveness checks, and it may
        // duplicate an entity already found by the scan.
        if (primary != null && primary != mother && primary.m_6084_() && !primary.m_213877_()) {
            hazards.add(primary.m_20182_());
        }
        if (fireHazard != null) {
            hazards.add(fireHazard);
        }
        return hazards;
    }

    /**
     * Decides whether the committed dest may be kept: arrival ends it, the first HOLD_MIN_TICKS
     * keep it regardless of hazards, more than HOLD_MAX_TICKS ends it, and otherwise it must stay
     * free of nearby burning blocks and loosely clear of every hazard.
     */
    private static boolean stillWorthHolding(
        ServerLevel server,
        FleshMaidenEntity maiden,
        Vec3 origin,
        List<Vec3> hazards,
        Commit commit
    ) {
        Vec3 dest = commit.dest;
        if (origin.m_82557_(dest) <= ARRIVE_SQR) {
            return false;
        }
        // With settledAt still at its sentinel the subtraction wraps to a negative age, which
        // skips both timing rules and falls through to the safety checks.
        int age = maiden.f_19797_ - commit.settledAt;
        if (age >= 0 && age < HOLD_MIN_TICKS) {
            return true;
        }
        if (age > HOLD_MAX_TICKS) {
            return false;
        }
        BlockPos destCell = new BlockPos(Mth.m_14107_(dest.f_82479_), Mth.m_14107_(dest.f_82480_), Mth.m_14107_(dest.f_82481_));
        if (burningNear(server, destCell, 1)) {
            return false;
        }
        // Uses the loose thresholds even when the commit came from a strict plan, so a kept route
        // is judged less harshly than a new one.
        for (Vec3 hazard : hazards) {
            if (hazard.m_82557_(origin) < NEAR_START_SQR) {
                continue;
            }
            if (segmentClearance(origin, dest, hazard) < LOOSE_ROUTE_CLEAR * LOOSE_ROUTE_CLEAR) {
                return false;
            }
            if (horizontalDistSqr(dest, hazard) < LOOSE_DEST_CLEAR * LOOSE_DEST_CLEAR) {
                return false;
            }
        }
        return true;
    }

    /**
     * One planning pass: optional home candidate, ring samples, sort by score, then check
     * finalists in order. Returns null when the pool is empty, no finalist passes, or the non-home
     * probe budget runs out.
     */
    private static Vec3 planTier(
        ServerLevel server,
        FleshMaidenEntity maiden,
        Vec3 origin,
        List<Vec3> hazards,
        BlockPos home,
        Commit commit,
        boolean strict
    ) {
        Vec3 homeAt = home == null ? null : new Vec3(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5);
        boolean homeBesieged = homeAt != null && homeContested(homeAt, hazards, origin);
        List<Cand> pool = new ArrayList<>();
        // A contested home is still offered when the maiden is within 16 blocks of it (256
        // squared).
        if (homeAt != null && (!homeBesieged || origin.m_82557_(homeAt) < 256.0)) {
            double score = scoreCandidate(origin, homeAt, hazards, homeAt, commit, true);
            pool.add(new Cand(homeAt, score + HOME_BONUS, true));
        }

        // Sampling starts from the committed heading if one exists, otherwise from the maiden's
        // facing, so headings stay aligned with the previous choice.
        double base = commit.dirX * commit.dirX + commit.dirZ * commit.dirZ > 1.0e-6
            ? Math.atan2(commit.dirZ, commit.dirX)
            : yawToAngle(maiden.m_146908_());
        for (int i = 0; i < DIRECTIONS; i++) {
            double angle = base + i * (Math.PI * 2.0 / DIRECTIONS);
            double dx = Math.cos(angle);
            double dz = Math.sin(angle);
            for (double ring : RINGS) {
                Vec3 cell = roughStand(server, maiden, origin, origin.f_82479_ + dx * ring, origin.f_82481_ + dz * ring, false);
                if (cell != null) {
                    pool.add(new Cand(cell, scoreCandidate(origin, cell, hazards, homeAt, commit, false), false));
                }
            }
        }
        if (pool.isEmpty()) {
            return null;
        }
        // Highest score first; ties keep insertion order, which puts home ahead of ring cells.
        pool.sort(Comparator.comparingDouble((Cand cand) -> cand.score).reversed());
        int probes = 0;
        for (int i = 0; i < pool.size() && i < FINALISTS; i++) {
            Cand cand = pool.get(i);
            if (!finalistOk(server, maiden, cand, strict)) {
                continue;
            }
            if (cand.home) {
                // A home candidate beyond the probe budget is skipped rather than ending the
                // search, so lower non-home finalists still get their turn.
                if (probes++ < PATH_PROBES && routeOk(server, maiden, origin, hazards, cand, strict, true)) {
                    return cand.at;
                }
                continue;
            }
            // Each non-home finalist that passed finalistOk costs one probe; the sixth such
            // attempt ends the tier with null.
            if (probes++ >= PATH_PROBES) {
                return null;
            }
            if (routeOk(server, maiden, origin, hazards, cand, strict, false)) {
                return cand.at;
            }
        }
        return null;
    }

    /**
     * Higher is better. Route clearance counts double and is capped at 12 blocks, destination
     * clearance is weighted 1.3 and capped at 14, so with no hazards the base is 12*2 + 14*1.3 =
     * 42.2.
     */
    private static double scoreCandidate(
        Vec3 origin,
        Vec3 at,
        List<Vec3> hazards,
        Vec3 homeAt,
        Commit commit,
        boolean isHome
    ) {
        double routeClear = Double.MAX_VALUE;
        double destClear = Double.MAX_VALUE;
        double originNearest = Double.MAX_VALUE;
        for (Vec3 hazard : hazards) {
            double dest = horizontalDistSqr(at, hazard);
            if (dest < destClear) {
                destClear = dest;
            }
            double here = horizontalDistSqr(origin, hazard);
            if (here < originNearest) {
                originNearest = here;
            }
            // Hazards near the start still count toward destination and start distance but not
            // toward route clearance.
            if (here < NEAR_START_SQR) {
                continue;
            }
            double route = segmentClearance(origin, at, hazard);
            if (route < routeClear) {
                routeClear = route;
            }
        }

        double score = Math.min(Math.sqrt(routeClear), 12.0) * 2.0 + Math.min(Math.sqrt(destClear), 14.0) * 1.3;
        // Penalises ending closer to the nearest hazard than the maiden already is: hazard 4
        // blocks from the target but 6 from the start gives 4 < 5, so 7 is taken off.
        if (Math.sqrt(destClear) < Math.sqrt(originNearest) - 1.0) {
            score -= 7.0;
        }
        if (homeAt != null) {
            // With a home, distance gained toward home dominates: moving 4 blocks closer adds 6;
            // moving away subtracts.
            double gain = origin.m_82554_(homeAt) - at.m_82554_(homeAt);
            score += gain * 1.5;
        } else if (!isHome) {
            // Without a home, plain travel distance adds a small bonus, at most 14 * 0.12 = 1.68.
            score += Math.min(origin.m_82554_(at), 14.0) * 0.12;
        }
        // Candidates in the committed direction gain up to COMMIT_BONUS; those at 90 degrees or
        // more gain nothing, never a penalty.
        if (commit.dirX * commit.dirX + commit.dirZ * commit.dirZ > 1.0e-6) {
            Vec3 want = new Vec3(at.f_82479_ - origin.f_82479_, 0.0, at.f_82481_ - origin.f_82481_);
            double len = want.m_82553_();
            if (len > 0.0001) {
                double dot = want.f_82479_ / len * commit.dirX + want.f_82481_ / len * commit.dirZ;
                score += COMMIT_BONUS * Math.max(0.0, dot);
            }
        }
        // Each block of height change costs half a point.
        score -= Math.abs(at.f_82480_ - origin.f_82480_) * 0.5;
        return score;
    }

    /**
     * Cheap standing checks for a finalist; home always passes, others need no nearby burning
     * block, a limited drop below, enough open sides and FleshEntombGuard.spotFits.
     */
    private static boolean finalistOk(ServerLevel server, FleshMaidenEntity maiden, Cand cand, boolean strict) {
        if (cand.home) {
            return true;
        }
        BlockPos stand = new BlockPos(Mth.m_14107_(cand.at.f_82479_), Mth.m_14107_(cand.at.f_82480_), Mth.m_14107_(cand.at.f_82481_));
        int maxDrop = strict ? STRICT_DEST_DROP : LOOSE_DEST_DROP;
        if (burningNear(server, stand, 1)) {
            return false;
        }
        if (dropBelow(server, stand) > maxDrop) {
            return false;
        }
        // Strict mode needs two usable sides, loose mode only one.
        if (exitsAround(server, stand) < (strict ? MIN_EXITS : 1)) {
            return false;
        }
        return FleshEntombGuard.spotFits(server, maiden, stand);
    }

    /**
     * Builds a real path to the candidate and rejects it if the path stops short, ends near a
     * hazard, drops too sharply, passes near a hazard away from the start, or crosses an
     * unwalkable node.
     */
    private static boolean routeOk(
        ServerLevel server,
        FleshMaidenEntity maiden,
        Vec3 origin,
        List<Vec3> hazards,
        Cand cand,
        boolean strict,
        boolean homeRoute
    ) {
        Path path = maiden.m_21573_().m_26524_(cand.at.f_82479_, cand.at.f_82480_, cand.at.f_82481_, 0);
        if (path == null) {
            return false;
        }
        int count = path.m_77398_();
        if (count < 1) {
            return false;
        }

        Node end = path.m_77395_();
        if (end != null) {
            double progress = Math.hypot(end.f_77271_ + 0.5 - origin.f_82479_, end.f_77273_ + 0.5 - origin.f_82481_);
            double wanted = homeRoute ? 0.5 : 1.2;
            // A path whose end node is within 1.2 blocks of the start (0.5 for home) counts as
            // going nowhere, unless the target itself is already within ARRIVE_SQR.
            if (progress < wanted && origin.m_82557_(cand.at) > ARRIVE_SQR) {
                return false;
            }
        }

        // Home routes always use the loose clearance, even in a strict pass.
        double limit = strict && !homeRoute ? STRICT_ROUTE_CLEAR : LOOSE_ROUTE_CLEAR;
        if (!homeRoute && end != null) {
            Vec3 endAt = new Vec3(end.f_77271_ + 0.5, end.f_77272_, end.f_77273_ + 0.5);
            for (Vec3 hazard : hazards) {
                if (horizontalDistSqr(endAt, hazard) < limit * limit) {
                    return false;
                }
            }
        }

        // Samples at most about 24 nodes from the first 64: a 50-node path checks nodes 0, 2, ...
        // 48; a 100-node path uses step 4 up to node 60.
        int cap = Math.min(count, 64);
        int step = Math.max(1, count / 24);
        int dropLimit = homeRoute ? 3 : strict ? 2 : 3;
        int prevY = Integer.MIN_VALUE;
        for (int i = 0; i < cap; i += step) {
            Node node = path.m_77375_(i);
            if (node == null) {
                continue;
            }
            // The drop is measured between sampled nodes, so with a step above 1 it covers several
            // path nodes at once.
            if (prevY != Integer.MIN_VALUE && node.f_77272_ < prevY - dropLimit) {
                return false;
            }
            prevY = node.f_77272_;

            Vec3 at = new Vec3(node.f_77271_ + 0.5, node.f_77272_, node.f_77273_ + 0.5);
            // Nodes within ARRIVE_SQR of the start skip the hazard test, matching the start
            // exemption in the scoring.
            if (at.m_82557_(origin) >= ARRIVE_SQR) {
                for (Vec3 hazard : hazards) {
                    if (horizontalDistSqr(at, hazard) < limit * limit) {
                        return false;
                    }
                }
            }
            if (!nodeWalkable(server, node, homeRoute)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rejects a node when it or its floor is unloaded, either is one of the three block types
     * burningNear looks for, or for non-home routes the node sits in two stacked f_49990_ blocks
     * or has a drop deeper than MAX_NODE_DROP.
     */
    private static boolean nodeWalkable(ServerLevel server, Node node, boolean homeRoute) {
        BlockPos pos = new BlockPos(node.f_77271_, node.f_77272_, node.f_77273_);
        if (!server.m_46749_(pos) || !server.m_46749_(pos.m_7495_())) {
            return false;
        }
        BlockState here = server.m_8055_(pos);
        BlockState floor = server.m_8055_(pos.m_7495_());
        if (here.m_60713_(Blocks.f_49991_) || floor.m_60713_(Blocks.f_49991_)) {
            return false;
        }
        if (here.m_60713_(Blocks.f_50083_) || here.m_60713_(Blocks.f_50084_)) {
            return false;
        }
        if (floor.m_60713_(Blocks.f_50083_) || floor.m_60713_(Blocks.f_50084_)) {
            return false;
        }
        if (!homeRoute && here.m_60713_(Blocks.f_49990_)
            && server.m_8055_(pos.m_7494_()).m_60713_(Blocks.f_49990_)) {
            return false;
        }
        return homeRoute || dropBelow(server, pos) <= MAX_NODE_DROP;
    }

    /**
     * Finds a standing cell in one column by checking heights in the order base, base-1, base+1,
     * base-2, base+2 up to three blocks away, so lower cells win ties. A cell needs a loaded,
     * solid, non-air floor that is not a burning type, and both it and the cell above must not
     * block motion unless they are f_49990_. dry additionally requires no fluid and no f_49990_.
     */
    private static Vec3 roughStand(ServerLevel server, FleshMaidenEntity maiden, Vec3 origin, double x, double z, boolean dry) {
        int baseY = (int) Math.floor(origin.f_82480_);
        int bx = Mth.m_14107_(x);
        int bz = Mth.m_14107_(z);
        for (int dy = 0; dy <= COLUMN_SCAN; dy++) {
            for (int sgn = 0; sgn <= 1; sgn++) {
                int y = sgn == 0 ? baseY - dy : baseY + dy;
                if (dy == 0 && sgn == 1) {
                    continue;
                }
                BlockPos cell = new BlockPos(bx, y, bz);
                if (!server.m_46749_(cell) || !server.m_46749_(cell.m_7495_())) {
                    continue;
                }
                BlockState floor = server.m_8055_(cell.m_7495_());
                if (floor.m_60795_() || !floor.m_280296_()) {
                    continue;
                }
                if (floor.m_60713_(Blocks.f_49991_) || floor.m_60713_(Blocks.f_50083_) || floor.m_60713_(Blocks.f_50084_)) {
                    continue;
                }
                BlockState here = server.m_8055_(cell);
                if (here.m_280555_() && !here.m_60713_(Blocks.f_49990_)) {
                    continue;
                }
                if (dry && (!here.m_60819_().m_76178_() || here.m_60713_(Blocks.f_49990_))) {
                    continue;
                }
                if (server.m_8055_(cell.m_7494_()).m_280555_()
                    && !server.m_8055_(cell.m_7494_()).m_60713_(Blocks.f_49990_)) {
                    continue;
                }
                return new Vec3(bx + 0.5, y, bz + 0.5);
            }
        }
        return null;
    }

    /**
     * Counts open cells under stand before the first motion-blocking, non-f_49990_ block: solid
     * directly beneath gives 0, two open cells then solid gives 2. Unloaded cells, f_49991_, or no
     * floor within six blocks all report the maximum of 6.
     */
    private static int dropBelow(ServerLevel server, BlockPos stand) {
        for (int dy = 1; dy <= 6; dy++) {
            BlockPos probe = stand.m_6625_(dy);
            if (!server.m_46749_(probe)) {
                return 6;
            }
            BlockState state = server.m_8055_(probe);
            if (state.m_60713_(Blocks.f_49991_)) {
                return 6;
            }
            if (state.m_280555_() && !state.m_60713_(Blocks.f_49990_)) {
                return dy - 1;
            }
        }
        return 6;
    }

    /**
     * Counts the four horizontal neighbours where feet and head space are passable and the block
     * under the neighbour is not air; unloaded neighbours never count.
     */
    private static int exitsAround(ServerLevel server, BlockPos stand) {
        int exits = 0;
        for (BlockPos side : new BlockPos[]{
            stand.m_122029_(),
            stand.m_122024_(),
            stand.m_122012_(),
            stand.m_122019_()
        }) {
            if (!server.m_46749_(side)) {
                continue;
            }
            BlockState feet = server.m_8055_(side);
            BlockState head = server.m_8055_(side.m_7494_());
            boolean free = !feet.m_280555_() || feet.m_60713_(Blocks.f_49990_);
            boolean tall = !head.m_280555_() || head.m_60713_(Blocks.f_49990_);
            if (free && tall && !server.m_8055_(side.m_7495_()).m_60795_()) {
                exits++;
            }
        }
        return exits;
    }

    /**
     * True when any loaded block in the box around center, radius wide horizontally and one block
     * up and down, is f_49991_, f_50083_ or f_50084_.
     */
    private static boolean burningNear(ServerLevel server, BlockPos center, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos probe = center.m_7918_(dx, dy, dz);
                    if (!server.m_46749_(probe)) {
                        continue;
                    }
                    BlockState state = server.m_8055_(probe);
                    if (state.m_60713_(Blocks.f_49991_) || state.m_60713_(Blocks.f_50083_) || state.m_60713_(Blocks.f_50084_)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Hazards right next to the maiden do not make home contested, only those near home and away
     * from her.
     */
    private static boolean homeContested(Vec3 homeAt, List<Vec3> hazards, Vec3 origin) {
        for (Vec3 hazard : hazards) {
            if (horizontalDistSqr(homeAt, hazard) < HOME_CONTEST_SQR && hazard.m_82557_(origin) > NEAR_START_SQR) {
                return true;
            }
        }
        return false;
    }

    // Squared horizontal distance from the point to the start->end segment; points projecting near the start are ignored.
    private static double segmentClearance(Vec3 start, Vec3 end, Vec3 point) {
        // Horizontal only; height differences never affect clearance.
        double vx = end.f_82479_ - start.f_82479_;
        double vz = end.f_82481_ - start.f_82481_;
        double lengthSqr = vx * vx + vz * vz;
        // A near-zero segment collapses to plain distance from the start.
        if (lengthSqr < 1.0e-4) {
            return horizontalDistSqr(start, point);
        }
        double t = ((point.f_82479_ - start.f_82479_) * vx + (point.f_82481_ - start.f_82481_) * vz) / lengthSqr;
        // Projection below 0.18 of the segment means the point is beside or behind the start: on a
        // 10-block segment a hazard projecting 1.5 blocks along gives t = 0.15 and is ignored.
        if (t < 0.18) {
            return Double.MAX_VALUE;
        }
        t = Math.min(1.0, t);
        double dx = point.f_82479_ - (start.f_82479_ + vx * t);
        double dz = point.f_82481_ - (start.f_82481_ + vz * t);
        return dx * dx + dz * dz;
    }

    private static double horizontalDistSqr(Vec3 first, Vec3 second) {
        double dx = first.f_82479_ - second.f_82479_;
        double dz = first.f_82481_ - second.f_82481_;
        return dx * dx + dz * dz;
    }

    /**
     * Converts a yaw to the atan2 angle used for headings; yaw 0 gives PI/2, whose cosine 0 and
     * sine 1 point along +Z.
     */
    private static double yawToAngle(float yRot) {
        return Math.PI / 2.0 + Math.toRadians(yRot);
    }

    /**
     * A scored sample point; home marks the single home candidate, which skips finalistOk and uses
     * the home rules in routeOk.
     */
    private static final class Cand {
        final Vec3 at;
        final double score;
        final boolean home;

        Cand(Vec3 at, double score, boolean home) {
            this.at = at;
            this.score = score;
            this.home = home;
        }
    }
}
