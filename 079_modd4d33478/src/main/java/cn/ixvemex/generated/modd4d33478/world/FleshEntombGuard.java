/*
 * Keeps living entities out of block cells that are about to be filled, and moves flesh kin that
 * are stuck inside blocks. prepareCell is the gate before a placement. It finds the occupants
 * whose boxes overlap the cell deeply and refuses if the policy or any occupant forbids a move.
 * Otherwise it lifts kin onto the cell or nearby through findEscape and teleportClear.
 * unstuckAround and rescueFromWall free entities already inside walls: the search goes straight up
 * first, then in rings, and only unstuckAround's path may carve a flesh block with nibbleVent.
 * Every move is checked by fitsAt, which needs a floor and a collision-free box at the target.
 */
package cn.ixvemex.generated.modd4d33478.world;

import cn.ixvemex.generated.modd4d33478.compat.TfthCompat;
import cn.ixvemex.generated.modd4d33478.entity.FleshMaidenEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class FleshEntombGuard {

    /**
     * Policy under which any occupant at all makes prepareCell fail.
     */
    public static final int REFUSE = 0;

    /**
     * Policy under which occupants that are all flesh kin may be moved off the cell.
     */
    public static final int LIFT_KIN = 1;

    /**
     * With more kin than this in one cell, the rest stay put and the final occupancy check fails.
     */
    private static final int MAX_LIFTS_PER_CELL = 8;
    /**
     * Caps teleports per sweep; because the list is sorted first, the nearest trapped kin are the
     * ones freed.
     */
    private static final int MAX_UNSTUCK_PER_SWEEP = 6;
    /**
     * The upward search runs dy from 0 to 8 inclusive, so nine cells are tried.
     */
    private static final int LIFT_HEADROOM = 8;
    private static final int SIDE_SEARCH = 4;
    /**
     * Example: a box 0.6 wide must overlap the cell by at least 0.18 on both x and z to count as
     * an occupant.
     */
    private static final double GRAZE_RATIO = 0.30;

    private FleshEntombGuard() {
    }

    public static boolean prepareCell(ServerLevel server, BlockPos pos, int policy) {
        return prepareCell(server, pos, policy, null);
    }

    /**
     * Returns true only if the cell is loaded and holds no occupant once the policy has been
     * applied; the immovable entity always blocks.
     */
    public static boolean prepareCell(ServerLevel server, BlockPos pos, int policy, LivingEntity immovable) {
        if (server == null || pos == null || !server.m_46749_(pos)) return false;
        List<LivingEntity> here = occupants(server, pos);
        // An empty cell passes under either policy.
        if (here.isEmpty()) return true;
        if (policy == REFUSE) return false;
        // Only flesh kin may be moved out of the way; anything else blocks the cell.
        for (LivingEntity e : here) {
            if (e == immovable || !TfthCompat.isFleshKin(e.m_6095_())) return false;
            // A maiden carrying the mother is never moved, so the whole cell is refused.
            if (e instanceof FleshMaidenEntity m && m.isCarryingMother()) return false;
        }
        int lifted = 0;
        // Occupants are queried again, dropping passengers, so a kin that is riding something is
        // not lifted and still counts as an occupant below.
        for (LivingEntity kin : kinOccupying(server, pos)) {
            if (lifted >= MAX_LIFTS_PER_CELL) break;
            if (liftOntoBlock(server, kin, pos)) lifted++;
        }
        // Success comes from a fresh query, so passengers, kin past the cap and failed lifts all
        // make this return false.
        return occupants(server, pos).isEmpty();
    }

    /**
     * Returns living entities that are alive, not removed, not spectators and not armor stands,
     * and whose boxes overlap the cell deeply; returns an empty list for null or unloaded input.
     */
    public static List<LivingEntity> occupants(ServerLevel server, BlockPos pos) {
        if (server == null || pos == null || !server.m_46749_(pos)) return List.of();
        AABB cell = new AABB(pos);
        return server.m_6443_(LivingEntity.class, cell,
                e -> e.m_6084_() && !e.m_213877_() && !e.m_5833_()
                        && !(e instanceof ArmorStand)
                        && deepOverlap(e.m_20191_(), cell));
    }

    // Ignores grazing contact: the box must cover a share of its own width inside the cell on both horizontal axes.
    private static boolean deepOverlap(AABB box, AABB cell) {
        // Overlap lengths on x and z; they are zero or negative when the boxes are apart on that
        // axis.
        double ox = Math.min(box.f_82291_, cell.f_82291_) - Math.max(box.f_82288_, cell.f_82288_);
        double oz = Math.min(box.f_82293_, cell.f_82293_) - Math.max(box.f_82290_, cell.f_82290_);
        // Vertical overlap must be positive, so an entity whose feet only touch the top face of
        // the cell is not an occupant.
        if (Math.min(box.f_82292_, cell.f_82292_) - Math.max(box.f_82289_, cell.f_82289_) <= 0.0) return false;
        return ox >= box.m_82362_() * GRAZE_RATIO && oz >= box.m_82385_() * GRAZE_RATIO;
    }

    /**
     * Returns how many trapped kin near origin were moved, at most MAX_UNSTUCK_PER_SWEEP.
     */
    public static int unstuckAround(ServerLevel server, BlockPos origin, int radius, int height) {
        if (server == null || origin == null || !server.m_46749_(origin)) return 0;
        // Example: radius 3 and height 10 inflate the unit cell by 5 vertically, giving origin.y-5
        // to origin.y+6, then shift it up 5, so it covers origin.y to origin.y+11.
        AABB box = new AABB(origin).m_82377_(radius, Math.max(4.0, height / 2.0), radius)
                .m_82386_(0.0, height / 2.0, 0.0);
        List<LivingEntity> trapped = server.m_6443_(LivingEntity.class, box,
                FleshEntombGuard::isTrappedKin);
        if (trapped.isEmpty()) return 0;
        // Sorted by squared distance to the centre of the origin block.
        trapped.sort(Comparator.comparingDouble(e -> e.m_20238_(Vec3.m_82512_(origin))));
        int freed = 0;
        for (LivingEntity e : trapped) {
            if (freed >= MAX_UNSTUCK_PER_SWEEP) break;
            if (unstuck(server, e)) freed++;
        }
        return freed;
    }

    /**
     * A candidate is alive, present, not a spectator, not riding anything, of a kin type, not a
     * maiden in the middle of a wall maneuver, and reported as inside a wall.
     */
    public static boolean isTrappedKin(LivingEntity e) {
        if (e == null || !e.m_6084_() || e.m_213877_() || e.m_5833_()) return false;
        if (e.m_20159_() || !TfthCompat.isFleshKin(e.m_6095_())) return false;
        if (e instanceof FleshMaidenEntity m && m.isWallManeuvering()) return false;
        return e.m_5830_();
    }

    public static boolean unstuck(ServerLevel server, LivingEntity entity) {
        return unstuck(server, entity, true);
    }

    /**
     * allowCarve decides whether flesh blocks around the body may be removed when no free spot is
     * found.
     */
    public static boolean unstuck(ServerLevel server, LivingEntity entity, boolean allowCarve) {
        if (server == null || entity == null || !entity.m_6084_()) return false;
        BlockPos feet = entity.m_20183_();
        BlockPos stand = findEscape(server, entity, feet);
        if (stand == null && allowCarve) stand = nibbleVent(server, entity, feet);
        if (stand == null) return false;
        return teleportClear(server, entity, stand);
    }

    /**
     * Never carves, and does not check for kin, so it moves any entity on a server level that is
     * not a passenger and not a maneuvering maiden.
     */
    public static void rescueFromWall(LivingEntity entity) {
        if (entity.m_20159_()) return;
        if (entity instanceof FleshMaidenEntity m
                && m.isWallManeuvering()) return;
        if (entity.m_9236_() instanceof ServerLevel srv) unstuck(srv, entity, false);
    }

    public static boolean spotFits(ServerLevel server, LivingEntity entity, BlockPos stand) {
        return fitsAt(server, entity, stand, null);
    }

    /**
     * Moves the entity only if the spot fits, and returns true only if it is not in a wall
     * afterwards.
     */
    public static boolean safeSeat(ServerLevel server, LivingEntity entity, BlockPos stand) {
        return teleportClear(server, entity, stand);
    }

    private static List<LivingEntity> kinOccupying(ServerLevel server, BlockPos pos) {
        return occupants(server, pos).stream()
                .filter(e -> !e.m_20159_())
                .filter(e -> TfthCompat.isFleshKin(e.m_6095_()))
                .toList();
    }

    /**
     * The cell above the target comes first, with the target counted as floor because it is about
     * to be filled.
     */
    private static boolean liftOntoBlock(ServerLevel server, LivingEntity entity, BlockPos cell) {
        BlockPos preferred = cell.m_7494_();
        BlockPos stand = fitsAt(server, entity, preferred, cell) ? preferred
                : findEscape(server, entity, preferred, cell);
        if (stand == null) return false;
        return teleportClear(server, entity, stand, cell);
    }

    private static BlockPos findEscape(ServerLevel server, LivingEntity entity, BlockPos origin) {
        return findEscape(server, entity, origin, null);
    }

    // Searches straight up first, then rings of growing radius around the origin.
    private static BlockPos findEscape(ServerLevel server, LivingEntity entity, BlockPos origin,
                                       BlockPos pendingFloor) {
        // An unloaded origin falls back to the entity's own block position.
        if (!server.m_46749_(origin)) origin = entity.m_20183_();
        for (int dy = 0; dy <= LIFT_HEADROOM; dy++) {
            BlockPos up = origin.m_6630_(dy);
            if (fitsAt(server, entity, up, pendingFloor)) return up;
        }
        for (int r = 1; r <= SIDE_SEARCH; r++) {
            // Each ring only probes dy 0 to 3, and the radius loop is outermost, so a nearer cell
            // 3 blocks up wins over a farther cell at the same level.
            for (int dy = 0; dy <= 3; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    for (int dx = -r; dx <= r; dx++) {
                        // Keeps only the square ring's edge: radius 1 gives 8 cells and radius 2
                        // gives 16.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                        BlockPos probe = origin.m_7918_(dx, dy, dz);
                        if (fitsAt(server, entity, probe, pendingFloor)) return probe;
                    }
                }
            }
        }
        return null;
    }

    // Clears a flesh block around the entity's body to open a spot it can stand in.
    private static BlockPos nibbleVent(ServerLevel server, LivingEntity entity, BlockPos feet) {
        List<BlockPos> candidates = new ArrayList<>(6);
        candidates.add(feet);
        candidates.add(feet.m_7494_());
        candidates.add(entity.m_20183_());
        AABB box = entity.m_20191_();
        candidates.add(BlockPos.m_274446_(box.m_82399_()));
        // The head cell is taken just below the top of the box so that a head flush with a block
        // boundary maps to the block it is actually in.
        BlockPos headCell = BlockPos.m_274561_(
                box.m_82399_().f_82479_, box.f_82292_ - 0.05, box.m_82399_().f_82481_);
        candidates.add(headCell);
        candidates.add(headCell.m_7494_());
        for (BlockPos p : candidates) {
            if (!server.m_46749_(p)) continue;
            BlockState s = server.m_8055_(p);
            // Only non-air blocks that count as flesh territory are removed.
            if (s.m_60795_() || !TfthCompat.isFleshTerritory(s)) continue;
            if (!server.m_7731_(p, Blocks.f_50016_.m_49966_(), 3)) continue;
            server.m_8767_(ParticleTypes.f_123796_, p.m_123341_() + 0.5, p.m_123342_() + 0.5,
                    p.m_123343_() + 0.5, 8, 0.25, 0.25, 0.25, 0.02);
            server.m_5594_(null, p, SoundEvents.f_12388_,
                    SoundSource.BLOCKS, 0.4f, 0.7f);
            // Removed blocks stay air even when neither p nor the cell above it fits and the loop
            // moves on.
            if (fitsAt(server, entity, p, null)) return p;
            BlockPos up = p.m_7494_();
            if (fitsAt(server, entity, up, null)) return up;
        }
        return null;
    }

    // pendingFloor is a cell about to be filled: it counts as floor but the entity must not overlap it.
    private static boolean fitsAt(ServerLevel server, LivingEntity entity, BlockPos stand,
                                  BlockPos pendingFloor) {
        // Both the standing cell and the floor under it must be loaded.
        if (!server.m_46749_(stand) || !server.m_46749_(stand.m_7495_())) return false;
        BlockPos floorPos = stand.m_7495_();
        boolean pending = pendingFloor != null && pendingFloor.equals(floorPos);
        BlockState floor = server.m_8055_(floorPos);
        // The floor must be non-air and solid unless it is the pending cell.
        if (!pending && (floor.m_60795_() || !floor.m_280296_())) return false;

        // Shifts the current box so its bottom centre sits at the standing cell's bottom centre;
        // from (10.3, 64, 5.7) to cell (12, 65, 5) the offset is (2.2, 1, -0.2).
        AABB moved = entity.m_20191_()
                .m_82386_(stand.m_123341_() + 0.5 - entity.m_20185_(), stand.m_123342_() - entity.m_20186_(),
                        stand.m_123343_() + 0.5 - entity.m_20189_());
        if (pending) {
            AABB cell = new AABB(pendingFloor);
            // Intersection is strict, so a box resting exactly on the pending cell's top face
            // still fits.
            if (moved.m_82381_(cell)) return false;
        }
        return server.m_45756_(entity, moved);
    }

    private static boolean teleportClear(ServerLevel server, LivingEntity entity, BlockPos stand) {
        return teleportClear(server, entity, stand, null);
    }

    private static boolean teleportClear(ServerLevel server, LivingEntity entity, BlockPos stand,
                                         BlockPos pendingFloor) {
        // Fit is checked again at move time.
        if (stand == null || !fitsAt(server, entity, stand, pendingFloor)) return false;
        double x = stand.m_123341_() + 0.5, y = stand.m_123342_(), z = stand.m_123343_() + 0.5;
        if (entity.m_20159_()) entity.m_8127_();
        entity.m_6021_(x, y, z);
        if (entity instanceof Mob mob) {
            // Stops navigation so the mob does not follow its old path back into the block.
            mob.m_21573_().m_26573_();
        }
        // Clearing velocity and fall distance and flagging an impulse stops the jump from causing
        // fall damage and gets the zero motion sent to clients.
        entity.m_20256_(Vec3.f_82478_);
        entity.m_183634_();
        entity.f_19812_ = true;
        server.m_8767_(ParticleTypes.f_123796_, x, y + 0.4, z, 4,
                0.2, 0.15, 0.2, 0.01);
        // Success means the entity is no longer inside a wall after the move.
        return !entity.m_5830_();
    }
}
