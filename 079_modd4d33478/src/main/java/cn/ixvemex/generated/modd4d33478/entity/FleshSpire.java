/*
 * Drives one maiden's castle through three phases from a four-tick beat in tick(): a countdown in
 * watchClock, a build that walks a precomputed blueprint with a cursor plus a queue of held-back
 * cells, and upkeep of the finished castle in tendCastle. buildPlan lays out every cell in build
 * order with its material, null meaning plain flesh, and records milestone indices that gate the
 * sanctum search and the progress messages. Finished castles register in a static map keyed by the
 * maiden's UUID, so static queries can scan every castle in a level. save and load persist
 * progress under a plan version and drop project and castle data written under any other value.
 */
package cn.ixvemex.generated.modd4d33478.entity;

import cn.ixvemex.generated.modd4d33478.GeneratedMod;
import cn.ixvemex.generated.modd4d33478.compat.TfthCompat;
import cn.ixvemex.generated.modd4d33478.world.FleshEntombGuard;
import cn.ixvemex.generated.modd4d33478.world.FleshInfection;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The flesh maiden's castle project. After a countdown she picks a site, grows a double-ring
 * castle (outer wall, inner bailey, sanctum and keep) cell by cell from a blueprint, and then
 * keeps tending the finished castle: healing wounds, filling holes and sheltering a flesh
 * mother in the sanctum.
 */
public final class FleshSpire {
    /**
     * Ticks between work beats; tick() counts beat down and acts only when it reaches zero.
     */
    private static final int BUILD_BEAT = 4;
    /**
     * Cap on cells placed per beat, counting cells from retryDeferred as well as fresh cursor
     * cells.
     */
    private static final int BLOCKS_PER_BEAT = 16;
    /**
     * Flesh points charged per build beat, refunded when the beat places nothing.
     */
    private static final int BEAT_COST = 1;
    /**
     * Countdown length in ticks; waitTicks advances by BUILD_BEAT per beat, so the countdown takes
     * 12000 / 4 = 3000 beats.
     */
    private static final int BUILD_COUNTDOWN_TICKS = 12000;
    /**
     * Delay after a failed site search before pickAnchor may run again.
     */
    private static final long ANCHOR_RETRY_TICKS = 100L;
    /**
     * Outer ring geometry as offsets from the anchor: the curtain wall stands on Chebyshev ring 16
     * and the yard floor fills rings 10 to 15; heights are blocks above the anchor.
     */
    private static final int OUTER_R = 16;
    private static final int OUT_YARD_LO = 10;
    private static final int OUT_YARD_R = 15;
    private static final int OUT_WALL_TOP = 7;
    private static final int OUT_WALL_CORE_Y = 4;
    private static final int OUT_MERLON_Y = 8;
    private static final int OUT_CORNER_SKIP = 15;
    private static final int OUT_GATE_Z = 16;
    private static final int OUT_GATE_HALF = 2;
    private static final int OUT_GATE_OPEN_TOP = 5;
    private static final int OUT_TOWER_X = 3;
    private static final int OUT_TOWER_TOP = 13;
    private static final int OUT_TOWER_PLAT = 14;
    private static final int OUT_TOWER_MERLON = 15;
    private static final int OUT_STAIR_RUN = 7;
    /**
     * Cells of one 3x3 outer corner bastion in the positive quadrant, centred on (16, 16);
     * buildPlan mirrors it into each corner with CORNER_SIGNS, and (17, 17) is the outer arris
     * that gets wood.
     */
    private static final int[][] OUT_BASTION = {{15, 15}, {16, 15}, {17, 15}, {15, 16}, {16, 16}, {17, 16}, {15, 17},
            {16, 17}, {17, 17}};
    private static final int OUT_MID_TOP = 10;
    private static final int OUT_MID_PLAT = 11;
    private static final int OUT_MID_MERLON = 12;
    /**
     * Positions along each outer face where buttresses stand 17 out, mirrored into all four
     * quadrants.
     */
    private static final int[] OUT_V = {-12, -6, 6, 12};
    /**
     * Moduli of the sparse bone patterns computed by tileCheck and boneVein.
     */
    private static final int BONE_TILE_MOD = 13;
    private static final int BONE_VEIN_MOD = 23;
    /**
     * Inner ring geometry: the inner wall stands on ring 8, the bailey floor fills rings 0 to 7
     * and the inner gate faces +z at distance 8.
     */
    private static final int WALL_R = 8;
    private static final int YARD_R = 7;
    private static final int WALL_TOP = 8;
    private static final int WALL_CORE_Y = 4;
    private static final int MERLON_Y = 9;
    private static final int GATE_Z = 8;
    private static final int GATE_HALF = 2;
    private static final int GATE_OPEN_TOP = 5;
    private static final int GATE_TOWER_X = 3;
    private static final int GATE_TOP = 13;
    private static final int PORCH_Y = 8;
    private static final int STAIR_RUN = 8;
    /**
     * 2x2 inner corner bastion cells in the positive quadrant; (9, 9) is the outer arris and is
     * built from wood.
     */
    private static final int[][] BASTION = {{8, 8}, {9, 8}, {8, 9}, {9, 9}};
    /**
     * Overhang cells around an inner bastion, laid at one height only: TOWER_BELT for the plain
     * corners and SPOKE_BELT for the spoke corner.
     */
    private static final int[][] BELT = {{10, 10}, {10, 9}, {9, 10}, {10, 8}, {8, 10}};
    private static final int TOWER_TOP = 17;
    private static final int TOWER_BELT = 13;
    private static final int TOWER_PARA = 18;
    private static final int KEEP_R = 4;
    private static final int KEEP_DOOR_HALF = 1;
    private static final int KEEP_DOOR_TOP = 5;
    private static final int HALL_R = 3;
    private static final int HALL_TOP = 9;
    /**
     * The sanctum ceiling layer; the same height appears as the literal 10 in sealedSanctumStand,
     * and sanctumDone is taken right after this layer in buildPlan.
     */
    private static final int SANCTUM_CEIL = 10;
    private static final int DAIS_STEP_R = 2;
    private static final int DAIS_R = 1;
    private static final int THRONE_Y = 3;
    private static final int MOTHER_CLEAR_CELLS = 4;
    private static final int CANOPY_PILLAR_TOP = 6;
    private static final int CANOPY_ROOF = 7;
    private static final int CANOPY_TIER = 8;
    private static final int CANOPY_FINIAL = 9;
    /**
     * Heights of the lower dais canopy that tryRaiseLegacyCanopy strips; that method uses these
     * same heights 5 to 8 as literals.
     */
    private static final int LEGACY_CANOPY_EAVE = 5;
    private static final int LEGACY_CANOPY_ROOF = 6;
    private static final int LEGACY_CANOPY_TIER = 7;
    private static final int LEGACY_CANOPY_SPIRE = 8;
    private static final int KEEP_BODY_TOP = 18;
    private static final int KEEP_BELT = 7;
    private static final int KEEP_GALLERY = 13;
    private static final int KEEP_FLOOR2 = 14;
    private static final int KEEP_PARA = 19;
    private static final int BRIDGE_LAYER = 11;
    private static final int SPOKE_TOP = 24;
    private static final int SPOKE_BELT = 20;
    private static final int SPOKE_PLAT = 25;
    private static final int SPOKE_MERLON = 26;
    /**
     * Squared distance of 30 blocks; build() places nothing while the maiden is farther than this
     * from the site.
     */
    private static final double WORK_RANGE_SQR = 900.0;
    /**
     * Amount by which nearestMother inflates the maiden's bounding box.
     */
    private static final double MOTHER_SEARCH = 32.0;
    /**
     * Minimum ticks between rehome attempts and between retries of a pending invitation.
     */
    private static final long REHOME_INTERVAL = 200L;
    /**
     * Failed prepareCell attempts after which retryDeferred drops a held cell.
     */
    private static final int DEFER_LIMIT = 60;
    /**
     * Successful placements from the deferred queue per beat, and the queue's size cap.
     */
    private static final int DEFER_RETRY_PER_BEAT = 2;
    private static final int DEFER_QUEUE = 64;
    /**
     * Horizontal radius and height handed to unstuckAround around the site or castle.
     */
    private static final int UNSTUCK_RADIUS = 20;
    private static final int UNSTUCK_HEIGHT = 32;
    /**
     * Beats between sweeps in sweepEntombed: 20 beats of 4 ticks, so one sweep every 80 ticks.
     */
    private static final int BREATHE_BEAT = 20;
    private static final long BREATHE_ANNOUNCE_CD = 600L;
    /**
     * Age in ticks a wound must reach before it is healed; younger wounds only bleed particles.
     */
    private static final long WOUND_HEAL_DELAY = 600L;
    /**
     * Cap on tracked wounds; registering one more evicts the oldest.
     */
    private static final int WOUND_QUEUE = 256;
    private static final long WOUND_ANNOUNCE_CD = 600L;
    /**
     * Serves twice: the cap on young wounds given particles per healWounds call, and the
     * repaired-cell count that must be reached before a repair message.
     */
    private static final int WOUND_ANIMATE_PER_TEND = 8;
    /**
     * Sign pairs for the four quadrants; their order matters to ensureCorner, which indexes this
     * array with the UUID hash.
     */
    private static final int[][] CORNER_SIGNS = {{1, 1}, {-1, 1}, {1, -1}, {-1, -1}};

    /**
     * tick() runs watchClock for stage 0 and build for any other value.
     */
    private int stage; // 0 = idle, 1 = building
    private BlockPos anchor; // site of the project under construction
    private int waitTicks; // countdown before the first site is picked
    private long anchorRetryAt; // next game time a failed site search may be retried
    private boolean motherPending; // a mother still has to be brought into the sanctum
    /**
     * Game time of the last pending-mother invitation; load resets it to 0 so the next invitation
     * is not held back by a time from before the load.
     */
    private long lastInvite;

    /**
     * Counts down from BUILD_BEAT in tick().
     */
    private int beat = BUILD_BEAT;
    private long retryAt; // build pauses until this game time
    /**
     * Zero means not chosen yet; ensureCorner fills both from CORNER_SIGNS, so a chosen value is
     * ±1.
     */
    private int spokeSx; // corner that carries the tall spoke tower
    private int spokeSz;
    /**
     * Blueprint of the current project; build and raiseCastleNow rebuild it from anchor when it is
     * null, as after load.
     */
    private Blueprint plan;
    private int cursor; // next blueprint index to place
    /**
     * Insertion order is kept so retryDeferred walks and holdCell evicts the oldest held cell
     * first.
     */
    private final Map<Integer, Integer> deferred = new LinkedHashMap<>(); // blueprint index -> failed attempts
    /**
     * Blueprint indices where the outer ring, inner walls, sanctum ceiling and keep are complete,
     * written by buildPlan; all zero while no plan exists.
     */
    private int[] milestones = new int[4];
    /**
     * Running count of placed cells, used only to thin out dust particles.
     */
    private int placedTotal;
    private boolean shelteredAtCeiling;
    /**
     * Guards the completion escort in finishBuild.
     */
    private boolean shelteredAtFinish;

    // ===== Finished castle =====
    private BlockPos castleAnchor; // null = no castle
    /**
     * Spoke corner of the finished castle, saved separately from the project's spokeSx.
     */
    private int castleSx;
    private int castleSz;
    /**
     * Blueprint regenerated from castleAnchor for repairs and the cell index; null until first
     * needed.
     */
    private Blueprint castlePlan;
    /**
     * Position of scanForHoles in castlePlan, advanced before each read and wrapping at the end.
     */
    private int repairCursor;
    private long lastRepairAnnounce;
    private long lastRehome;
    private long lastBreatheAnnounce;
    private int breatheCd = BREATHE_BEAT;
    /**
     * Beats left until the next tendCastle pass; 0 after recordCastle or load makes the first pass
     * run on the next beat.
     */
    private int tendBeat;
    /**
     * Cells restored since the last repair message; a new message needs at least
     * WOUND_ANIMATE_PER_TEND of them.
     */
    private int repairedSinceAnnounce;
    // Wounded cells (pos asLong) -> game time the wound was registered, oldest first.
    private final Map<Long, Long> wounds = new LinkedHashMap<>();
    /**
     * Null until castleCellIndex builds it; recordCastle and load clear it so it is rebuilt for
     * the current castle.
     */
    private Map<Long, Block> castleCellMats; // cell pos (asLong) -> planned material
    private long lastWoundAnnounce = Long.MIN_VALUE;
    /**
     * Garrison posts and their build time; Long.MIN_VALUE marks the cache invalid.
     */
    private List<BlockPos> garrisonCache = List.of();
    private long garrisonCacheAt = Long.MIN_VALUE;
    private BlockPos sanctumCache;
    private long sanctumCacheAt = Long.MIN_VALUE;
    private LivingEntity castleMotherCache;
    private long castleMotherCacheAt = Long.MIN_VALUE;
    private final FleshMaidenEntity maiden;
    /**
     * tendCastle does its work once every 40 beats, that is every 160 ticks.
     */
    private static final int TEND_BEAT = 40;
    /**
     * Cells restored per tend, and flesh points she must hold before any repair is attempted.
     */
    private static final int REPAIR_PER_TEND = 4;
    private static final int REPAIR_RESERVE = 30;

    /**
     * Parallel lists where index i gives one cell's position and material, null meaning plain
     * flesh. buildPlan lists some positions more than once, so the lists may hold duplicates.
     */
    private static final class Blueprint {
        final java.util.List<BlockPos> cells;
        final java.util.List<Block> mats;

        /**
         * cap only pre-sizes both lists.
         */
        Blueprint(int cap) {
            cells = new ArrayList<>(cap);
            mats = new ArrayList<>(cap);
        }

        int size() { return cells.size(); }
        void add(BlockPos pos, Block mat) { cells.add(pos); mats.add(mat); }
        Block matAt(int index) { return mats.get(index); }
    }

    public FleshSpire(FleshMaidenEntity maiden) { this.maiden = maiden; }

    /** Picks the spoke corner once per maiden, derived from her UUID. */
    private void ensureCorner() {
        // A nonzero spokeSx means a corner was already picked or loaded, and it is kept.
        if (spokeSx != 0) return;
        // floorMod keeps the index in 0..3 even for negative hashes; a hash of -7 gives index 1,
        // the (-1, 1) corner.
        int[] sign = CORNER_SIGNS[Math.floorMod(maiden.m_20148_().hashCode(), 4)];
        spokeSx = sign[0];
        spokeSz = sign[1];
    }

    /** Where a mother should stand inside a sealed sanctum, cached per game tick. */
    public BlockPos sanctumStand() {
        // Off the server there is no stand.
        if (!(maiden.m_9236_() instanceof ServerLevel server)) return null;
        long now = server.m_46467_();
        // A cached result, including null, is reused for the rest of the same game tick.
        if (sanctumCacheAt == now) return sanctumCache;

        // The project under way is tried first, gated by its sanctum milestone; failing that, the
        // finished castle is tried with no milestone check.
        BlockPos sealed = sealedSanctumStand(anchor, cursor, milestones);
        if (sealed == null) sealed = sealedSanctumStand(castleAnchor, Integer.MAX_VALUE, null);
        sanctumCache = sealed;
        sanctumCacheAt = now;
        return sealed;
    }

    /** Whether this maiden owns a sanctum with a usable stand. */
    public boolean hasSanctum() { return sanctumStand() != null; }

    /**
     * Searches above base in a fixed order: the dais top at y + 3, then the square rings 1 to 3
     * around it at that height, then the 7x7 hall floor at y + 1. The first free spot wins; the
     * first standable but occupied spot is remembered in crowded and returned only when no free
     * one exists. Passing null marks skips the milestone gate.
     */
    private BlockPos sealedSanctumStand(BlockPos base, int reached, int[] marks) {
        if (base == null || !(maiden.m_9236_() instanceof ServerLevel server)) return null;
        // marks[2] is the sanctum milestone; a cursor below it means the ceiling has not been
        // reached yet.
        if (marks != null && reached < marks[2]) return null;
        // Both the base and the ceiling cell must be loaded before any block is read.
        if (!server.m_46749_(base) || !server.m_46749_(base.m_7918_(0, 10, 0))) return null;
        if (server.m_8055_(base.m_7918_(0, 10, 0)).m_60795_()) return null; // sanctum ceiling not sealed
        // Runs the canopy strip before searching, so the raised cells above the dais are clear for
        // a standable spot.
        tryRaiseLegacyCanopy(server, base);
        // First occupied-but-standable spot, used only when no free one exists.
        BlockPos[] crowded = new BlockPos[1];
        BlockPos found = hallSpot(server, base.m_7918_(0, 3, 0), crowded);
        if (found != null) return found;
        for (int rr = 1; rr <= 3; rr++) {
            for (int dz = -rr; dz <= rr; dz++) for (int dx = -rr; dx <= rr; dx++) {
                // Keeps only the perimeter of the rr square: 8 cells for rr = 1, 24 for rr = 3.
                if (Math.max(Math.abs(dx), Math.abs(dz)) != rr) continue;
                if ((found = hallSpot(server, base.m_7918_(dx, 3, dz), crowded)) != null) return found;
            }
        }
        // Fall back to the hall floor below the dais.
        for (int dz = -3; dz <= 3; dz++) for (int dx = -3; dx <= 3; dx++) {
            if ((found = hallSpot(server, base.m_7918_(dx, 1, dz), crowded)) != null) return found;
        }
        return crowded[0];
    }

    /**
     * Returns alt when a mother can stand there and the four cells from alt upward hold no
     * occupants; a standable spot with an occupant is stored in crowded[0] if that slot is still
     * empty, then rejected.
     */
    private BlockPos hallSpot(ServerLevel server, BlockPos alt, BlockPos[] crowded) {
        if (!motherStandable(server, alt)) return null;
        for (int y = 0; y < 4; y++) {
            if (!FleshEntombGuard.occupants(server, alt.m_6630_(y)).isEmpty()) {
                if (crowded[0] == null) crowded[0] = alt;
                return null;
            }
        }
        return alt;
    }

    /**
     * Needs a loaded, non-air block below, and for four cells upward the cell itself and four of
     * its neighbours must be passable.
     */
    private static boolean motherStandable(ServerLevel server, BlockPos pos) {
        if (!server.m_46749_(pos) || !server.m_46749_(pos.m_7495_())) return false;
        if (server.m_8055_(pos.m_7495_()).m_60795_()) return false;
        for (int y = 0; y < 4; y++) {
            BlockPos level = pos.m_6630_(y);
            if (!passableCell(server, level)
                    || !passableCell(server, level.m_122029_())
                    || !passableCell(server, level.m_122024_())
                    || !passableCell(server, level.m_122012_())
                    || !passableCell(server, level.m_122019_())) return false;
        }
        return true;
    }

    /**
     * Unloaded cells count as blocked; air passes, and otherwise the block state's shape at this
     * position decides.
     */
    private static boolean passableCell(ServerLevel server, BlockPos pos) {
        if (!server.m_46749_(pos)) return false;
        BlockState state = server.m_8055_(pos);
        return state.m_60795_() || state.m_60812_(server, pos).m_83281_();
    }

    /** Strips the old low canopy over the dais of a finished castle, if it is still there. */
    private void tryRaiseLegacyCanopy(ServerLevel server, BlockPos base) {
        // Only the finished castle is stripped, never a project site.
        if (castleAnchor == null || !base.equals(castleAnchor)) return;
        if (!server.m_46749_(base.m_7918_(0, 6, 0))) return;
        // The centre at y + 6 is the probe: grown material there means the low canopy is still
        // standing, and once it is cleared later calls return here.
        if (!isCastleGrownMaterial(server.m_8055_(base.m_7918_(0, 6, 0)))) return; // already lifted
        // Clears every grown cell of the old eave ring at 5, the 5x5 at 6, the 3x3 at 7 and the
        // top at 8; cells the current plan still wants there are empty afterwards and scanForHoles
        // refills them.
        int dropped = 0;
        for (int[] off : ringOffsets(2)) {
            // Skips the four ring corners, where the canopy pillars stand.
            if (Math.abs(off[0]) == 2 && Math.abs(off[1]) == 2) continue;
            dropped += stripLegacyCell(server, base.m_7918_(off[0], 5, off[1]));
        }
        for (int dz = -2; dz <= 2; dz++) for (int dx = -2; dx <= 2; dx++) {
            dropped += stripLegacyCell(server, base.m_7918_(dx, 6, dz));
        }
        for (int dz = -1; dz <= 1; dz++) for (int dx = -1; dx <= 1; dx++) {
            dropped += stripLegacyCell(server, base.m_7918_(dx, 7, dz));
        }
        dropped += stripLegacyCell(server, base.m_7918_(0, 8, 0));
        // dropped counts cells actually cleared, so the sound and message play only when something
        // changed.
        if (dropped > 0) {
            server.m_5594_(null, base.m_7918_(0, 6, 0), SoundEvents.f_12388_, SoundSource.BLOCKS,
                    0.6F, 0.5F);
            announce("mod_d4d33478.spire.roofraise", 40.0);
        }
    }

    /** Opens the old keep door on the north face of a finished castle, if it is still walled up. */
    private void tryMoveLegacyKeepDoor(ServerLevel server) {
        BlockPos base = castleAnchor;
        if (base == null) return;
        // The current keep door gap is x in -1..1, y 1..5 at z = -4, so grown material at (0, 1,
        // -4) shows the face is still walled.
        BlockPos oldDoor = base.m_7918_(0, 1, -4);
        if (!server.m_46749_(oldDoor) || !isCastleGrownMaterial(server.m_8055_(oldDoor))) return;
        int moved = 0;
        // Clears the whole 3x5 gap, counting only cells that really held grown material.
        for (int y = 1; y <= 5; y++) for (int dx = -1; dx <= 1; dx++)
            moved += stripLegacyCell(server, base.m_7918_(dx, y, -4));
        if (moved > 0) {
            server.m_5594_(null, base.m_7918_(0, 5, -4), SoundEvents.f_12388_, SoundSource.BLOCKS, 0.7F, 0.45F);
            announce("mod_d4d33478.spire.keepdoor", 40.0);
        }
    }

    /** Clears one castle-grown cell to air; returns 1 if it was removed. */
    private int stripLegacyCell(ServerLevel server, BlockPos pos) {
        if (!server.m_46749_(pos)) return 0;
        BlockState state = server.m_8055_(pos);
        // Only castle-grown material is removed; any other block in the shape is left.
        if (state.m_60795_() || !isCastleGrownMaterial(state)) return 0;
        // A refused set counts as nothing removed, keeping the callers' counts exact.
        if (!server.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3)) return 0;
        server.m_8767_(FleshMaidenGoals.BLOOD_DUST, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                pos.m_123343_() + 0.5, 4, 0.25, 0.25, 0.25, 0.01);
        return 1;
    }

    /** Blocks the castle itself is grown from. */
    private static boolean isCastleGrownMaterial(BlockState state) {
        if (state.m_60795_()) return false;
        Block block = state.m_60734_();
        return block == GeneratedMod.FLESH_LOG.get()
                || block == GeneratedMod.FLESH_LEAVES.get()
                || block == GeneratedMod.FLESH_SOIL.get()
                || block == Blocks.f_50453_
                || TfthCompat.isFleshTerritory(state);
    }

    /** Whether the entity is inside the castle footprint (or the site under construction). */
    public boolean isInsideCastle(LivingEntity entity) {
        // Uses the finished castle when there is one, else the project site. The box reaches 17
        // blocks out horizontally and from 1 below to 19 above the anchor; an entity 17 east and
        // 10 up is inside, one 18 east is not.
        BlockPos base = castleAnchor != null ? castleAnchor : anchor;
        if (base == null || entity == null || entity.m_9236_() != maiden.m_9236_()) return false;
        BlockPos pos = entity.m_20183_();
        return Math.max(Math.abs(pos.m_123341_() - base.m_123341_()), Math.abs(pos.m_123343_() - base.m_123343_())) <= 17
                && pos.m_123342_() >= base.m_123342_() - 1 && pos.m_123342_() <= base.m_123342_() + 18 + 1;
    }

    /**
     * Scans every registered castle of the same level; containsPosition reads castleAnchor only,
     * so project sites never count here.
     */
    public static boolean positionInsideAnyCastle(Level level, BlockPos pos) {
        if (level == null || pos == null) return false;
        for (FleshSpire spire : CASTLES.values()) {
            if (spire.maiden.m_9236_() == level && spire.containsPosition(pos)) return true;
        }
        return false;
    }

    /**
     * Same horizontal box as isInsideCastle, from 1 below to 19 above the finished castle's
     * anchor.
     */
    private boolean containsPosition(BlockPos pos) {
        BlockPos base = castleAnchor;
        if (base == null) return false;
        return Math.max(Math.abs(pos.m_123341_() - base.m_123341_()), Math.abs(pos.m_123343_() - base.m_123343_())) <= 17
                && pos.m_123342_() >= base.m_123342_() - 1 && pos.m_123342_() <= base.m_123342_() + 19;
    }

    /** Free standing spots on the wall walks of both rings, cached for 40 ticks. */
    public List<BlockPos> garrisonPosts() {
        BlockPos base = castleAnchor != null ? castleAnchor : anchor;
        if (base == null || !(maiden.m_9236_() instanceof ServerLevel server)) return List.of();
        // During a project no posts exist until the cursor passes the outer ring milestone.
        if (castleAnchor == null && (plan == null || cursor < milestones[0])) return List.of();
        long now = server.m_46467_();
        // Reuses the list for 40 ticks after it was built; invalidateCaches forces a rebuild on
        // the next call.
        if (garrisonCacheAt + 40L > now && garrisonCacheAt != Long.MIN_VALUE) return garrisonCache;
        List<BlockPos> posts = new ArrayList<>(80);
        // Outer walk: ring 16, stand height 8, gate at z 16 with towers at |x| 3, corners from 15
        // skipped. Inner walk: ring 8, stand height 9, gate at z 8, only the |x| = |z| = 8 corners
        // skipped.
        collectWalkPosts(server, base, posts, 16, 8, 16, 3, 15);
        collectWalkPosts(server, base, posts, 8, 9, 8, 3, 8);
        // An empty result is stored as the shared empty list, else an unmodifiable copy.
        garrisonCache = posts.isEmpty() ? List.of() : List.copyOf(posts);
        garrisonCacheAt = now;
        return garrisonCache;
    }

    /**
     * Posts are the crenel gaps, ring cells with odd x + z, since buildPlan puts merlons on even x
     * + z. A post needs air at the stand height and one above, with flesh territory below as the
     * wall top. On ring 16, (1, 16) is skipped by the gate rule, while (5, 16) has an odd sum and
     * is checked.
     */
    private static void collectWalkPosts(ServerLevel server, BlockPos base, List<BlockPos> posts, int radius,
                                         int merlonY, int gateZ, int gateTowerX, int skipCorner) {
        for (int[] o : ringOffsets(radius)) {
            int x = o[0];
            int z = o[1];
            if (Math.abs(x) >= skipCorner && Math.abs(z) >= skipCorner) continue;
            if (z == gateZ && Math.abs(x) <= gateTowerX) continue;
            if (Math.floorMod(x + z, 2) != 1) continue; // crenel gaps between the merlons
            BlockPos stand = base.m_7918_(x, merlonY, z);
            if (server.m_46749_(stand) && server.m_8055_(stand).m_60795_() && server.m_8055_(stand.m_7494_()).m_60795_()
                    && TfthCompat.isFleshTerritory(server.m_8055_(stand.m_7495_()))) {
                posts.add(stand);
            }
        }
    }

    /**
     * Maps the unit's UUID hash onto the post list with floorMod, so a unit keeps the same post
     * while the list is unchanged, and several units may share one; hash 25 with 8 posts gives
     * post 1.
     */
    public BlockPos garrisonPostFor(UUID unitId) {
        List<BlockPos> posts = garrisonPosts();
        if (posts.isEmpty() || unitId == null) return null;
        return posts.get(Math.floorMod(unitId.hashCode(), posts.size()));
    }

    /**
     * Clears all three caches, so the next reads recompute them for the current site or castle.
     */
    private void invalidateCaches() {
        garrisonCache = List.of();
        garrisonCacheAt = Long.MIN_VALUE;
        sanctumCache = null;
        sanctumCacheAt = Long.MIN_VALUE;
        castleMotherCache = null;
        castleMotherCacheAt = Long.MIN_VALUE;
    }

    /** All finished castles, keyed by their maiden's UUID. */
    private static final Map<UUID, FleshSpire> CASTLES = new ConcurrentHashMap<>();
    /**
     * Written by save; load discards project and castle data saved under any other value.
     */
    private static final int PLAN_VERSION = 7;

    /** Whether the entity sits inside any castle's sanctum. */
    public static boolean shelteredInside(LivingEntity entity) {
        if (entity == null || entity.m_9236_().m_5776_()) return false;
        for (FleshSpire spire : CASTLES.values()) {
            if (spire.isInsideSanctum(entity)) return true;
        }
        return false;
    }

    /**
     * Also true when any registered castle's sanctum box holds the entity.
     */
    public static boolean seatedInAnyCastle(LivingEntity entity) {
        if (entity == null || entity.m_9236_().m_5776_()) return false;
        for (FleshSpire spire : CASTLES.values()) {
            if (spire.isInsideSanctum(entity)) return true;
        }
        return false;
    }

    /** Drops every castle of the given level, plus any entry that lost its castle. */
    public static void forgetAllIn(Level level) {
        CASTLES.entrySet().removeIf(entry -> entry.getValue().maiden.m_9236_() == level
                || entry.getValue().castleAnchor == null);
    }

    /** Number of live castles, after pruning removed maidens. */
    public static int shelterCount() {
        CASTLES.entrySet().removeIf(e -> e.getValue().castleAnchor == null
                || e.getValue().maiden.m_213877_());
        return CASTLES.size();
    }

    /** Sanctum interior: the 7x7 hall above the castle anchor. */
    public boolean isInsideSanctum(LivingEntity entity) {
        // The box is |dx|, |dz| ≤ 3 and y from anchor + 1 to anchor + 10, the hall floor up to the
        // ceiling layer; with an anchor at y 64 an entity at y 74 is inside, one at y 75 is not.
        BlockPos base = castleAnchor;
        if (base == null || entity == null || entity.m_9236_() != maiden.m_9236_()) return false;
        BlockPos pos = entity.m_20183_();
        return Math.max(Math.abs(pos.m_123341_() - base.m_123341_()), Math.abs(pos.m_123343_() - base.m_123343_())) <= 3
                && pos.m_123342_() >= base.m_123342_() + 1 && pos.m_123342_() <= base.m_123342_() + 9 + 1;
    }

    // ===== Castle damage tending =====

    /** Records a broken castle cell with the first castle that owns it. */
    public static void noteWound(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) return;
        for (FleshSpire spire : CASTLES.values()) {
            // The first castle in the same level whose envelope holds pos and whose blueprint
            // lists the cell takes the wound; the map's iteration order decides between
            // overlapping castles.
            if (spire.castleAnchor != null && spire.maiden.m_9236_() == level
                    && spire.inCastleEnvelope(pos) && spire.registerWound(level, pos)) return;
        }
    }

    /**
     * 18 blocks out horizontally and from the anchor to 34 above it (26 + 8), tall enough for the
     * spoke tower top at 30.
     */
    private boolean inCastleEnvelope(BlockPos pos) {
        BlockPos base = castleAnchor;
        return base != null
                && Math.max(Math.abs(pos.m_123341_() - base.m_123341_()), Math.abs(pos.m_123343_() - base.m_123343_())) <= 18
                && pos.m_123342_() >= base.m_123342_() && pos.m_123342_() <= base.m_123342_() + 26 + 8;
    }

    private boolean registerWound(ServerLevel level, BlockPos pos) {
        // Only cells of the castle's own blueprint count as wounds.
        Map<Long, Block> castleCells = castleCellIndex();
        if (castleCells == null || !castleCells.containsKey(pos.m_121878_())) return false;
        // A repeated break of a tracked cell keeps the original time, so its heal delay does not
        // restart.
        if (wounds.containsKey(pos.m_121878_())) return false; // already registered
        if (wounds.size() >= WOUND_QUEUE) {
            // Insertion order makes the first key the oldest wound.
            Iterator<Long> oldest = wounds.keySet().iterator();
            if (oldest.hasNext()) { oldest.next(); oldest.remove(); }
        }
        // The value is the registration time that healWounds and scanForHoles compare against
        // WOUND_HEAL_DELAY.
        wounds.put(pos.m_121878_(), level.m_46467_());
        level.m_8767_(FleshMaidenGoals.BLOOD_DUST, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                pos.m_123343_() + 0.5, 14, 0.3, 0.3, 0.3, 0.03);
        level.m_5594_(null, pos, SoundEvents.f_12388_, SoundSource.BLOCKS, 0.6F, 0.55F);
        long now = level.m_46467_();
        // Messages for new wounds are spaced at least 600 ticks apart; the first wound always
        // announces.
        if (lastWoundAnnounce == Long.MIN_VALUE || now - lastWoundAnnounce > WOUND_ANNOUNCE_CD) {
            lastWoundAnnounce = now;
            announceNear(level, pos, "mod_d4d33478.spire.wound", 40.0);
        }
        return true;
    }

    /** Cell position (asLong) to planned material of the finished castle, built lazily. */
    private Map<Long, Block> castleCellIndex() {
        if (castleCellMats != null) return castleCellMats;
        if (castleAnchor == null) return null;
        // Shares the lazily built castlePlan with repairBreaches.
        if (castlePlan == null) castlePlan = buildPlan(castleAnchor);
        Map<Long, Block> index = new HashMap<>(castlePlan.size() * 2);
        for (int i = 0; i < castlePlan.size(); i++) {
            index.put(castlePlan.cells.get(i).m_121878_(), castlePlan.matAt(i));
        }
        castleCellMats = index;
        return index;
    }

    /** Periodic upkeep of the finished castle, every {@code TEND_BEAT} build beats. */
    private void tendCastle() {
        if (castleAnchor == null || !(maiden.m_9236_() instanceof ServerLevel server)) return;
        if (!server.m_46749_(castleAnchor)) return;
        // Chunk and castle checks come before the countdown, so tendBeat only advances while the
        // castle's anchor is loaded.
        if (--tendBeat > 0) return;
        tendBeat = TEND_BEAT;

        // Re-registers each pass, putting the castle back after forgetAllIn or shelterCount pruned
        // it while the maiden still lives.
        if (maiden.m_6084_()) {
            CASTLES.put(maiden.m_20148_(), this);
        }

        // Repairs run first; the legacy door, rehome, invitation and blessing follow, with the
        // blessing last so a mother moved in this pass can already receive it.
        repairBreaches(server);
        tryMoveLegacyKeepDoor(server);
        rehomeShelteredMother(server);
        invitePendingMother(server);
        blessShelteredMother(server);
    }

    /** Heals wounds and fills holes for one flesh point, refunded if nothing was placed. */
    private void repairBreaches(ServerLevel server) {
        if (castlePlan == null) castlePlan = buildPlan(castleAnchor);
        Blueprint plan = castlePlan;
        if (plan.size() == 0) return;
        // No repair while the maiden is more than 60 blocks from the anchor (3600 = 60²).
        if (maiden.m_20238_(Vec3.m_82512_(castleAnchor)) > 3600.0) return;
        // She must hold a reserve of 30 points, yet each tend charges only 1.
        if (!FleshPoints.canAfford(maiden, REPAIR_RESERVE)) return;
        // A zero total means nothing was charged; otherwise total is handed back to refund if no
        // cell closes.
        int total = FleshPoints.spend(maiden, 1);
        if (total == 0) return;

        long now = server.m_46467_();
        // Aged wounds take the budget of 4 first and scanning gets the rest; 3 healed wounds leave
        // 1 for scanForHoles.
        int closed = healWounds(server, REPAIR_PER_TEND, now);
        if (REPAIR_PER_TEND - closed > 0) {
            closed += scanForHoles(server, plan, REPAIR_PER_TEND - closed, now);
        }
        if (closed == 0) {
            FleshPoints.refund(maiden, 1, total);
        }

        // Needs at least 8 restored cells and 600 ticks since the last repair message.
        if (repairedSinceAnnounce >= WOUND_ANIMATE_PER_TEND
                && server.m_46467_() - lastRepairAnnounce > WOUND_ANNOUNCE_CD) {
            lastRepairAnnounce = server.m_46467_();
            repairedSinceAnnounce = 0;
            announce("mod_d4d33478.spire.repair", 40.0);
        }
    }

    /** Closes up to {@code budget} wounds older than the heal delay; fresher ones only bleed. */
    private int healWounds(ServerLevel server, int budget, long now) {
        if (wounds.isEmpty()) return 0;
        int healed = 0;
        int dusted = 0;
        Iterator<Map.Entry<Long, Long>> it = wounds.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Long> wound = it.next();
            BlockPos pos = BlockPos.m_122022_(wound.getKey());
            // Unloaded or out-of-height wounds stay queued for a later pass.
            if (!server.m_46749_(pos) || pos.m_123342_() >= server.m_151558_()) continue;
            // Something already filled the hole.
            if (!server.m_8055_(pos).m_60795_()) {
                it.remove();
                continue;
            }
            // Young wounds stay queued; at most 8 of them get a little dust per call.
            if (now - wound.getValue() < WOUND_HEAL_DELAY) {
                if (dusted < WOUND_ANIMATE_PER_TEND) {
                    dusted++;
                    server.m_8767_(FleshMaidenGoals.BLOOD_DUST, pos.m_123341_() + 0.5,
                            pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 2, 0.25, 0.25, 0.25, 0.01);
                }
                continue;
            }
            // With the budget spent the loop still runs on, so filled holes are still pruned and
            // young wounds still bleed.
            if (healed >= budget) continue;
            // A null material means plain flesh, as in the blueprint.
            Block expected = castleCellIndex().get(wound.getKey());
            // A failed preparation or growth leaves the wound queued for the next tend.
            if (!FleshEntombGuard.prepareCell(server, pos, 1, maiden)
                    || !placeCell(server, pos, expected)) {
                continue;
            }
            it.remove();
            healed++;
            repairedSinceAnnounce++;
            server.m_8767_(FleshMaidenGoals.BLOOD_DUST, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                    pos.m_123343_() + 0.5, 6, 0.3, 0.3, 0.3, 0.02);
            server.m_5594_(null, pos, SoundEvents.f_12388_, SoundSource.BLOCKS, 0.35F, 1.3F);
        }
        return healed;
    }

    /**
     * Walks the castle blueprint a few cells per call: refills empty cells (unless they are
     * fresh wounds) and hardens plain flesh back into the core material.
     */
    private int scanForHoles(ServerLevel server, Blueprint plan, int budget, long now) {
        int healed = 0;
        Map<Long, Block> index = castleCellIndex();
        final Block coreExpected = GeneratedMod.FLESH_OBSIDIAN.get();
        final Block coreScar = FleshInfection.targetFleshBlock();
        for (int seen = 0; seen < 16 && healed < budget; seen++) {
            // Advances before reading, so after a reset to 0 the first cell read is index 1 and
            // index 0 comes at the end of the lap.
            repairCursor = (repairCursor + 1) % plan.size();
            BlockPos pos = plan.cells.get(repairCursor);
            if (!server.m_46749_(pos) || pos.m_123342_() >= server.m_151558_()) continue;
            BlockState current = server.m_8055_(pos);
            Block expected = plan.matAt(repairCursor);
            if (!current.m_60795_()) {
                if (expected == coreExpected && current.m_60734_() == coreScar
                        && FleshInfection.tryHardenCell(server, pos, coreExpected)) {
                    healed++;
                    repairedSinceAnnounce++;
                    server.m_8767_(FleshMaidenGoals.BLOOD_DUST, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                            pos.m_123343_() + 0.5, 2, 0.2, 0.2, 0.2, 0.01);
                }
                continue;
            }
            long key = pos.m_121878_();
            // The wound time is looked up only for cells in the index; a wound younger than the
            // heal delay is left to healWounds.
            Long woundedAt = index.containsKey(key) ? wounds.get(key) : null;
            if (woundedAt != null && now - woundedAt < WOUND_HEAL_DELAY) continue;
            if (!FleshEntombGuard.prepareCell(server, pos, 1, maiden)
                    || !placeCell(server, pos, expected)) continue;
            // A hole regrown here also closes its wound entry.
            if (woundedAt != null) wounds.remove(key);
            healed++;
            repairedSinceAnnounce++;
            server.m_8767_(FleshMaidenGoals.BLOOD_DUST, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                    pos.m_123343_() + 0.5, 2, 0.2, 0.2, 0.2, 0.01);
        }
        return healed;
    }

    // ===== Mother shelter =====

    /** Brings a calm mother who wandered around the castle back into the sanctum. */
    private void rehomeShelteredMother(ServerLevel server) {
        // The interval is measured from the last escort attempt, not from the last call.
        if (server.m_46467_() - lastRehome < REHOME_INTERVAL) return;
        LivingEntity mother = motherInCastle(server);
        if (mother == null || !isInsideCastle(mother)) return;
        // A mother on alert or failing either of the next two state checks is left alone.
        if (FleshMotherAlert.isOnAlert(mother)
                || mother.f_20916_ > 0 || mother.m_6060_()) return;
        if (isInsideSanctum(mother) && !mother.m_5830_()) return; // already in place
        // Only an actual escort attempt resets the interval timer.
        lastRehome = server.m_46467_();
        escortToSanctum(server, mother, "mod_d4d33478.spire.rehome", 24.0);
    }

    /** Retries the pending invitation of a mother into the sanctum. */
    private void invitePendingMother(ServerLevel server) {
        if (!motherPending || server.m_46467_() - lastInvite < REHOME_INTERVAL) return;
        // While the decoy is active lastInvite is not touched, so the retry can run on the first
        // tend after it ends.
        if (maiden.isDecoyActive()) return;
        lastInvite = server.m_46467_();
        escortSeekingMother("mod_d4d33478.spire.escort", 24.0);
    }

    /** Regeneration and resistance for a mother seated in the sanctum while the maiden is near. */
    private void blessShelteredMother(ServerLevel server) {
        // Only while the maiden is within 48 blocks of the anchor (2304 = 48²).
        if (maiden.m_20238_(Vec3.m_82512_(castleAnchor)) > 2304.0) return;
        LivingEntity mother = motherInCastle(server);
        if (mother == null || !isInsideSanctum(mother)) return;
        // Each tend grants both effects for 60 ticks at amplifier 1, and tends come every 160
        // ticks, so the effects lapse between passes; regeneration is skipped at full health.
        int ticks = 60;
        if (mother.m_21223_() < mother.m_21233_()) {
            mother.m_7292_(new MobEffectInstance(MobEffects.f_19605_, ticks, 1, true, false));
        }
        mother.m_7292_(new MobEffectInstance(MobEffects.f_19606_, ticks, 1, true, false));
        server.m_8767_(FleshMaidenGoals.BLOOD_DUST, mother.m_20185_(), mother.m_20186_() + 0.5,
                mother.m_20189_(), 2, 0.3, 0.35, 0.3, 0.01);
    }

    /** The living flesh mother nearest to the castle anchor, cached per game tick. */
    private LivingEntity motherInCastle(ServerLevel server) {
        if (castleAnchor == null) return null;
        long now = server.m_46467_();
        // A cached mother that is no longer alive is searched for again within the same tick.
        if (castleMotherCacheAt == now) {
            LivingEntity cached = castleMotherCache;
            if (cached == null || cached.m_6084_()) return cached;
        }
        // Searches a box 18 out and 25 up and down around the anchor and takes the living flesh
        // mother closest to the anchor's centre.
        LivingEntity found = server.m_6443_(LivingEntity.class,
                        new AABB(castleAnchor).m_82377_(18.0, 25.0, 18.0),
                        e -> e.m_6084_() && TfthCompat.isFleshMother(e.m_6095_()))
                .stream().min(Comparator.comparingDouble(
                        e -> e.m_20238_(Vec3.m_82512_(castleAnchor)))).orElse(null);
        castleMotherCache = found;
        castleMotherCacheAt = now;
        return found;
    }

    /**
     * Outcome of raiseCastleNow: whether the castle was raised, and the message shown for it.
     */
    public record RaiseReceipt(boolean ok, String message) {}

    /** Builds the whole castle at once, at {@code wanted} or at a site she picks herself. */
    public RaiseReceipt raiseCastleNow(ServerLevel server, BlockPos wanted) {
        if (server == null || !maiden.m_6084_()) {
            return new RaiseReceipt(false, "§c这只血肉娘已经不在了，起不了城。");
        }
        // Refuses while the game rule checked here is off.
        if (!server.m_46469_().m_46207_(GameRules.f_46132_)) {
            return new RaiseReceipt(false, "§c游戏规则 mobGriefing 关着，血肉动不了方块（她平时建堡也被这道闸拦着）：想起城先 §e/gamerule mobGriefing true§c。");
        }
        // One castle per maiden: a finished castle blocks another.
        if (castleAnchor != null) {
            return new RaiseReceipt(false, "§c她已经有一座竣工的护母堡§r（一位一城）在 §e" + castleAnchor.m_123344_() + "§c。");
        }

        // A running project is completed in place from its current cursor, so cells already grown
        // stay.
        if (stage == 1 && anchor != null) {
            // Finish the project already under way.
            if (!server.m_46749_(anchor)) {
                return new RaiseReceipt(false,
                        "§c工地（§e" + anchor.m_123344_() + "§c）的区块还没加载：走近一点再下指令。");
            }
            if (plan == null) plan = buildPlan(anchor);
        } else {
            BlockPos picked;
            if (wanted != null) {
                // The heightmap gives the first free cell above the ground; the castle anchor is
                // the block below it.
                BlockPos column = server.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, wanted);
                picked = column.m_7495_(); // the surface block the castle stands on
                // The spoke tower top sits 30 above the anchor, so 26 + 4 must stay below the
                // height limit.
                if (picked.m_123342_() + 26 + 4 >= server.m_151558_()) {
                    return new RaiseReceipt(false, "§c那里太高，整座堡顶到世界边界了。");
                }
                if (!headroomClear(server, column, 6)) {
                    return new RaiseReceipt(false, "§c那里头顶 6 格有遮挡：换个旷一点的地方。");
                }
                if (!cornersGrounded(server, picked)) {
                    return new RaiseReceipt(false, "§c那里四角地面高差超过 2 格：换块平地，或者不点名坐标、让她自己找地方。");
                }
            } else {
                picked = pickAnchor(server);
                if (picked == null) {
                    return new RaiseReceipt(false, "§c她身边 4~12 格找不出能摆下双环堡的实地：挪个地方，或在指令里点名一组坐标。");
                }
            }
            // Same reset as watchClock's site start, except that waitTicks is not touched and no
            // start message is sent.
            anchor = picked;
            stage = 1;
            motherPending = true;
            cursor = 0;
            placedTotal = 0;
            retryAt = 0;
            anchorRetryAt = 0;
            shelteredAtCeiling = false;
            shelteredAtFinish = false;
            deferred.clear();
            invalidateCaches();
            plan = buildPlan(picked);
        }

        // Taken before placement, so the message reports the full plan size even for a resumed
        // project.
        int total = plan.size();
        int[] result = placeAllNow(server);
        // finishBuild clears anchor, so the site is read first.
        BlockPos base = anchor;
        finishBuild(server);

        // motherPending reflects finishBuild's escort attempt and stays true when no mother could
        // be seated.
        String tail = motherPending
                ? "母亲这会儿请不动（不在这片维度/区块没在跑），护母堡每 10 秒会自己再补请一回。"
                : "§a母亲已请进圣殿§r上了圣台。";
        // result[1] counts cells left unplaced: unloaded, out of height, blocked by occupants, or
        // refused by the grow call.
        String wallPart = result[1] > 0
                ? "，§e" + result[1] + " §r格被活人占着留了豁口——竣工后的补墙养护会接着长上"
                : "";
        return new RaiseReceipt(true, "§l血肉娘 · 当场起堡§r　§a护母堡已生成§r：双环图纸 §e"
                + total + "§r 格一口气砌完（砌上 §a" + result[0] + "§r 格" + wallPart + "），城基在 §e"
                + base.m_123344_() + "§r。" + tail);
    }

    /** Places every remaining blueprint cell; returns {placed, holes}. */
    private int[] placeAllNow(ServerLevel server) {
        int placed = 0;
        int holes = 0;
        while (cursor < plan.size()) {
            BlockPos pos = plan.cells.get(cursor);
            Block expected = plan.matAt(cursor);
            cursor++;
            if (pos.m_123342_() >= server.m_151558_() || !server.m_46749_(pos)) {
                holes++;
                continue;
            }
            if (alreadySatisfied(server, pos, expected)) continue;
            // Policy 1 for air cells, 0 for occupied ones; prepareCell decides what each means.
            int policy = server.m_8055_(pos).m_60795_() ? 1 : 0;
            if (!FleshEntombGuard.prepareCell(server, pos, policy, maiden)) {
                holes++;
                continue;
            }
            if (!placeCell(server, pos, expected)) {
                holes++;
                continue;
            }
            placed++;
            // Dust on every 32nd placed cell.
            if (++placedTotal % 32 == 0) {
                server.m_8767_(FleshMaidenGoals.BLOOD_DUST, pos.m_123341_() + 0.5,
                        pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 3, 0.2, 0.2, 0.2, 0.01);
            }
        }
        return new int[]{ placed, holes };
    }

    /** Server tick; does its work once every {@code BUILD_BEAT} ticks. */
    public void tick() {
        // Nothing runs off the server or once the maiden is dead.
        if (maiden.m_9236_().m_5776_() || !maiden.m_6084_()) return;
        if (--beat > 0) return;
        beat = BUILD_BEAT;

        // The sweep and tend run on every beat whatever the stage; each keeps its own slower
        // counter.
        if (stage == 0) watchClock();
        else build();
        sweepEntombed(serverOf(maiden));
        tendCastle();
    }

    /** Periodically frees entities stuck in blocks around the site and around the maiden. */
    private void sweepEntombed(ServerLevel server) {
        if (server == null) return;
        if (--breatheCd > 0) return;
        breatheCd = BREATHE_BEAT;
        // Centred on the site under construction, else the castle, else the maiden herself.
        BlockPos origin = anchor != null ? anchor : castleAnchor != null ? castleAnchor : maiden.m_20183_();
        int freed = FleshEntombGuard.unstuckAround(server, origin, UNSTUCK_RADIUS, UNSTUCK_HEIGHT);
        // Adds a smaller sweep around the maiden when there is no site, or she is more than 16
        // blocks from the centre (256 = 16²).
        if (anchor == null || maiden.m_20238_(Vec3.m_82512_(origin)) > 256.0) {
            freed += FleshEntombGuard.unstuckAround(server, maiden.m_20183_(), 8, 8);
        }
        if (freed > 0 && server.m_46467_() - lastBreatheAnnounce > BREATHE_ANNOUNCE_CD) {
            lastBreatheAnnounce = server.m_46467_();
            announce("mod_d4d33478.spire.breathe", 40.0);
        }
    }

    private static ServerLevel serverOf(FleshMaidenEntity maiden) {
        return maiden.m_9236_() instanceof ServerLevel server ? server : null;
    }

    /** Counts down to the project, then picks a site and starts building. */
    private void watchClock() {
        if (!(maiden.m_9236_() instanceof ServerLevel server)) return;
        if (castleAnchor != null) return; // one castle per maiden
        // Counts to 12000 ticks in 4-tick steps; the call that finds waitTicks at 0 sends the
        // schedule message.
        if (waitTicks < BUILD_COUNTDOWN_TICKS) {
            if (waitTicks == 0) announce("mod_d4d33478.spire.scheduled", 32.0);
            waitTicks = Math.min(BUILD_COUNTDOWN_TICKS, waitTicks + BUILD_BEAT);
            return;
        }
        long now = server.m_46467_();
        // After a failed search the next try waits for anchorRetryAt.
        if (now < anchorRetryAt) return;

        BlockPos picked = pickAnchor(server);
        if (picked == null) {
            anchorRetryAt = now + ANCHOR_RETRY_TICKS;
            return;
        }
        anchor = picked;
        stage = 1;
        motherPending = true;
        cursor = 0;
        placedTotal = 0;
        retryAt = 0;
        anchorRetryAt = 0;
        shelteredAtCeiling = false;
        shelteredAtFinish = false;
        deferred.clear();
        invalidateCaches();
        // The blueprint also sets milestones for this site.
        plan = buildPlan(picked);
        announce("mod_d4d33478.spire.start", 32.0);
    }

    /** The nearest living flesh mother around the maiden. */
    private LivingEntity nearestMother(ServerLevel server) {
        return server.m_6443_(LivingEntity.class,
                        maiden.m_20191_().m_82400_(MOTHER_SEARCH),
                        e -> e.m_6084_() && !e.m_213877_() && TfthCompat.isFleshMother(e.m_6095_()))
                .stream().min(Comparator.comparingDouble(maiden::m_20280_)).orElse(null);
    }

    /**
     * Probes twelve directions on rings 4..12 around the maiden for a site with clear headroom and
     * level corners; prefers solid or convertible ground, else the first usable site.
     */
    private BlockPos pickAnchor(ServerLevel server) {
        BlockPos feet = maiden.m_20183_();
        BlockPos fallback = null;
        // Keeps 30 blocks of room below the height limit, enough for the spoke tower top.
        int clearance = 30;

        for (int rr = 4; rr <= 12; rr++) {
            for (int i = 0; i < 12; i++) {
                // Twelve directions 30 degrees apart; on ring 4, i = 1 gives round(4·cos 30°) = 3
                // and round(4·sin 30°) = 2, a probe at (+3, +2).
                double angle = i * (Math.PI * 2.0 / 12);
                BlockPos probe = feet.m_7918_(
                        (int) Math.round(Math.cos(angle) * rr),
                        0,
                        (int) Math.round(Math.sin(angle) * rr));
                BlockPos column = server.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, probe);
                if (!server.m_46749_(column) || column.m_123342_() + clearance >= server.m_151558_()) continue;
                if (!headroomClear(server, column, 6)) continue;
                BlockPos candidate = column.m_7495_();
                if (!cornersGrounded(server, candidate)) continue;

                // The first probe with convertible, already flesh or any non-air ground is taken
                // at once; an air candidate is only kept as the fallback.
                if (FleshInfection.convertibleAt(server, candidate)
                        || TfthCompat.isFleshTerritory(server.m_8055_(candidate))
                        || !server.m_8055_(candidate).m_60795_()) {
                    return candidate;
                }
                if (fallback == null) fallback = candidate;
            }
        }
        return fallback;
    }

    /** All four corners 18 blocks out must be loaded and within 2 blocks of the site's height. */
    private boolean cornersGrounded(ServerLevel server, BlockPos base) {
        for (int[] signs : CORNER_SIGNS) {
            BlockPos column = server.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    base.m_7918_(18 * signs[0], 0, 18 * signs[1]));
            // The heightmap column is one above the ground, hence base + 1; with base y 64 a
            // corner column at 67 passes and one at 68 fails.
            if (!server.m_46749_(column) || Math.abs(column.m_123342_() - (base.m_123342_() + 1)) > 2) return false;
        }
        return true;
    }

    /**
     * Walks columnHeight cells upward from standPos; every one must be loaded air.
     */
    private static boolean headroomClear(ServerLevel server, BlockPos standPos, int columnHeight) {
        for (int i = 0; i < columnHeight; i++) {
            if (!server.m_46749_(standPos) || !server.m_8055_(standPos).m_60795_()) return false;
            standPos = standPos.m_7494_();
        }
        return true;
    }

    /** One build beat: spends a flesh point and places up to {@code BLOCKS_PER_BEAT} cells. */
    private void build() {
        // Without a site, or off the server, the project falls back to idle.
        if (anchor == null || !(maiden.m_9236_() instanceof ServerLevel server)) {
            stage = 0;
            return;
        }
        if (plan == null) plan = buildPlan(anchor);
        if (!server.m_46749_(anchor)) return;
        // While the anchor is unloaded or the maiden is more than 30 blocks away, the beat does
        // nothing and charges nothing.
        if (maiden.m_20238_(Vec3.m_82512_(anchor)) > WORK_RANGE_SQR) return;
        // Clamps a cursor past the plan's end, as a value from load could be.
        if (cursor > plan.size()) cursor = plan.size();

        long now = server.m_46467_();
        if (now < retryAt) return;

        // Completion needs both the cursor at the end and an empty deferred queue.
        if (cursor >= plan.size() && deferred.isEmpty()) {
            finishBuild(server);
            return;
        }

        int before = cursor;
        // The point is charged before placing; a zero result means she could not pay, and building
        // pauses 60 ticks.
        int total = FleshPoints.spend(maiden, BEAT_COST);
        if (total == 0) {
            retryAt = now + 60L;
            return;
        }

        // Deferred cells are retried first and count towards BLOCKS_PER_BEAT.
        int placed = retryDeferred(server);
        while (placed < BLOCKS_PER_BEAT && cursor < plan.size()) {
            BlockPos pos = plan.cells.get(cursor);
            Block expected = plan.matAt(cursor);

            if (!server.m_46749_(pos)) {
                // Wait for the chunk instead of skipping the cell.
                retryAt = now + 30L;
                break;
            }
            // Cells above the height limit are skipped for good.
            if (pos.m_123342_() >= server.m_151558_()) {
                cursor++;
                continue;
            }
            if (alreadySatisfied(server, pos, expected)) {
                cursor++;
                continue;
            }

            int policy = server.m_8055_(pos).m_60795_() ? 1 : 0;
            // A blocked cell goes to the deferred queue and the cursor moves on.
            if (!FleshEntombGuard.prepareCell(server, pos, policy, maiden)) {
                int held = cursor;
                cursor++;
                holdCell(held);
                continue;
            }
            // A cell the infection refuses is skipped for good.
            if (!placeCell(server, pos, expected)) {
                cursor++;
                continue;
            }

            cursor++;
            placed++;
            if (++placedTotal % 8 == 0) {
                server.m_8767_(FleshMaidenGoals.BLOOD_DUST, pos.m_123341_() + 0.5,
                        pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 3, 0.2, 0.2, 0.2, 0.01);
            }
        }
        // A beat that placed nothing gets its point back.
        if (placed == 0) FleshPoints.refund(maiden, BEAT_COST, total);

        // Milestones are checked against the cursor range covered in this beat.
        announceMilestones(before, cursor);
        if (cursor >= plan.size() && deferred.isEmpty()) finishBuild(server);
    }

    /** Whether the cell already holds what the plan wants (or cannot be changed into it). */
    private static boolean alreadySatisfied(ServerLevel server, BlockPos pos, Block expected) {
        BlockState current = server.m_8055_(pos);
        if (current.m_60795_()) return false;
        if (expected == null) return !FleshInfection.convertibleAt(server, pos);
        return current.m_60734_() == expected
                || !FleshInfection.replaceableWith(server, pos, expected);
    }

    /** Grows or converts the cell into the planned material; a null material means plain flesh. */
    private static boolean placeCell(ServerLevel server, BlockPos pos, Block expected) {
        boolean air = server.m_8055_(pos).m_60795_();
        if (expected == null) {
            return air ? FleshInfection.tryGrowFlesh(server, pos, false)
                    : FleshInfection.tryInfect(server, pos, false);
        }
        return air
                ? FleshInfection.tryGrowBlock(server, pos, expected, false)
                : FleshInfection.tryConvertBlock(server, pos, expected, false);
    }

    /** Retries a few held-back cells per beat, dropping them after {@code DEFER_LIMIT} failures. */
    private int retryDeferred(ServerLevel server) {
        if (deferred.isEmpty() || plan == null) return 0;
        int placed = 0;
        Iterator<Map.Entry<Integer, Integer>> it = deferred.entrySet().iterator();
        // Only successful placements count against the cap of 2, so one beat may walk the whole
        // queue when cells keep failing.
        while (it.hasNext() && placed < DEFER_RETRY_PER_BEAT) {
            Map.Entry<Integer, Integer> held = it.next();
            int index = held.getKey();
            // Indices outside the plan are stale and dropped.
            if (index < 0 || index >= plan.size()) {
                it.remove();
                continue;
            }
            BlockPos pos = plan.cells.get(index);
            Block expected = plan.matAt(index);
            // Unlike the cursor path in build(), an unloaded held cell is dropped rather than
            // waited for.
            if (!server.m_46749_(pos) || pos.m_123342_() >= server.m_151558_()) {
                it.remove();
                continue;
            }
            if (alreadySatisfied(server, pos, expected)) {
                it.remove();
                continue;
            }

            int policy = server.m_8055_(pos).m_60795_() ? 1 : 0;
            if (!FleshEntombGuard.prepareCell(server, pos, policy, maiden)) {
                // Each failed preparation raises the count; the 60th failure removes the cell.
                if (held.getValue() + 1 >= DEFER_LIMIT) it.remove();
                else held.setValue(held.getValue() + 1);
                continue;
            }
            // A refused growth drops the cell at once, as build does for cursor cells.
            if (!placeCell(server, pos, expected)) {
                it.remove();
                continue;
            }
            it.remove();
            placed++;
            if (++placedTotal % 8 == 0) {
                server.m_8767_(FleshMaidenGoals.BLOOD_DUST, pos.m_123341_() + 0.5,
                        pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 3, 0.2, 0.2, 0.2, 0.01);
            }
        }
        return placed;
    }

    /** Holds a blocked cell for later, evicting the oldest one when the queue is full. */
    private void holdCell(int index) {
        // When full, the oldest held cell is evicted before the new one is added.
        if (deferred.size() >= DEFER_QUEUE) {
            Iterator<Integer> oldest = deferred.keySet().iterator();
            if (oldest.hasNext()) { oldest.next(); oldest.remove(); }
        }
        // An index already held keeps its failure count.
        deferred.putIfAbsent(index, 0);
    }

    /** Announces each construction milestone the cursor crossed during this beat. */
    private void announceMilestones(int before, int after) {
        // A milestone fires when it lies in (before, after]; with before 100, after 116 and
        // milestones[0] = 110 the outer-ring message is sent.
        if (before >= after) return;
        if (milestones[0] > before && milestones[0] <= after) {
            announce("mod_d4d33478.spire.outer", 48.0);
        }
        if (milestones[1] > before && milestones[1] <= after) {
            announce("mod_d4d33478.spire.walls", 48.0);
        }
        // Reaching the sanctum ceiling also tries an escort, since sanctumStand now accepts the
        // project site.
        if (milestones[2] > before && milestones[2] <= after) {
            announce("mod_d4d33478.spire.sanctum", 48.0);
            escortSeekingMother("mod_d4d33478.spire.escort", 40.0);
            shelteredAtCeiling = true;
        }
        if (milestones[3] > before && milestones[3] <= after) {
            announce("mod_d4d33478.spire.keep", 48.0);
        }
    }

    /**
     * Records the castle and announces completion once, tries the completion escort, then clears
     * the project; build and raiseCastleNow both end here.
     */
    private void finishBuild(ServerLevel server) {
        if (castleAnchor == null) {
            recordCastle();
            announce("mod_d4d33478.spire.done", 48.0);
        }
        if (!shelteredAtFinish) {
            shelteredAtFinish = true;
            escortSeekingMother("mod_d4d33478.spire.escort", 48.0);
        }
        closeProject();
    }

    /** Brings her own mother, else the castle's, the nearest, or an unclaimed one into the sanctum. */
    private boolean escortSeekingMother(String projectKey, double projectRange) {
        // Nothing happens while no sanctum stand exists.
        if (!(maiden.m_9236_() instanceof ServerLevel server) || sanctumStand() == null) return false;
        LivingEntity mother = maiden.ownMother();
        if (mother == null) mother = motherInCastle(server);
        if (mother == null) mother = nearestMother(server);
        if (mother == null) mother = maiden.acquireNearestUnclaimedMother();
        if (mother == null) return false;
        // A mother already in the sanctum and not stuck counts as seated without being moved.
        boolean seated = (isInsideSanctum(mother) && !mother.m_5830_())
                || escortToSanctum(server, mother, projectKey, projectRange);
        // Clearing motherPending stops further invitations from tendCastle.
        if (seated) motherPending = false;
        return seated;
    }

    /**
     * Escort that refuses a riding mother.
     */
    private boolean escortToSanctum(ServerLevel server, LivingEntity mother,
                                    String projectKey, double projectRange) {
        return escortToSanctum(server, mother, projectKey, projectRange, false);
    }

    /** Moves the mother to the sanctum stand; a riding mother is only lifted off when {@code invited}. */
    private boolean escortToSanctum(ServerLevel server, LivingEntity mother,
                                    String projectKey, double projectRange, boolean invited) {
        if (mother == null || !mother.m_6084_()) return false;
        if (mother.m_20159_()) {
            if (!invited) return false;
            // If the first release leaves her still riding, a second call is tried.
            mother.m_8127_();
            if (mother.m_20159_()) mother.m_19877_();
        }
        // Read after the dismount so the cached stand for this tick is used.
        BlockPos interior = sanctumStand();
        if (interior == null) return false;
        // Already on the stand and not stuck: seated, with no effects or message.
        if (mother.m_20183_().equals(interior) && !mother.m_5830_()) return true;
        // A mother anywhere in the sanctum on a spot that fits her stays where she is.
        if (isInsideSanctum(mother) && !mother.m_5830_()
                && FleshEntombGuard.spotFits(server, mother, mother.m_20183_())) return true;
        if (!FleshEntombGuard.spotFits(server, mother, interior)) return false;

        // Her old position is kept for the departure effect before she is moved.
        Vec3 exit = mother.m_20182_();
        if (!FleshEntombGuard.safeSeat(server, mother, interior)) return false;
        // One unstuck attempt is made if she lands stuck; still stuck counts as failure, although
        // she has been moved.
        if (mother.m_5830_()) {
            FleshEntombGuard.unstuck(server, mother, true);
            if (mother.m_5830_()) return false;
        }
        tunnelFx(server, exit);
        tunnelFx(server, Vec3.m_82539_(interior));
        // Effects at both ends, a sound and the project message mark a completed move.
        server.m_5594_(null, interior, SoundEvents.f_11852_, SoundSource.HOSTILE, 0.8F, 0.7F);
        announce(projectKey, projectRange);
        return true;
    }

    private void tunnelFx(ServerLevel server, Vec3 source) {
        server.m_8767_(ParticleTypes.f_123760_, source.f_82479_, source.f_82480_ + 0.6, source.f_82481_,
                24, 0.4, 0.7, 0.4, 0.05);
        server.m_8767_(FleshMaidenGoals.BLOOD_DUST, source.f_82479_, source.f_82480_ + 0.5, source.f_82481_,
                16, 0.35, 0.4, 0.35, 0.02);
    }

    /** Seats the given mother in the sanctum, lifting her off any mount. */
    public boolean seatMotherInSanctum(LivingEntity mother) {
        // Passes invited = true, so a riding mother is dismounted rather than refused.
        return mother != null && mother.m_6084_()
                && maiden.m_9236_() instanceof ServerLevel server
                && escortToSanctum(server, mother, "mod_d4d33478.spire.escort", 24.0, true);
    }

    // ===== Blueprint =====

    /**
     * The full castle, in build order: outer yard, outer wall with towers and bastions, inner
     * bailey and wall, inner bastions, dais and canopy, keep, spoke tower and yard decoration.
     * Also records the milestone indices for the outer ring, inner walls, sanctum and keep.
     * A null material means plain flesh.
     */
    private Blueprint buildPlan(BlockPos anchor) {
        // The spoke corner must be fixed before any spoke cell is laid out.
        ensureCorner();
        // 7200 only pre-sizes the lists.
        Blueprint p = new Blueprint(7200);
        Block wood = GeneratedMod.FLESH_LOG.get();
        Block leaf = GeneratedMod.FLESH_LEAVES.get();
        Block bone = Blocks.f_50453_;
        Block core = GeneratedMod.FLESH_OBSIDIAN.get();

        // Outer yard floor.
        for (int z = -OUT_YARD_R; z <= OUT_YARD_R; z++) {
            for (int x = -OUT_YARD_R; x <= OUT_YARD_R; x++) {
                int cheb = Math.max(Math.abs(x), Math.abs(z));
                // The outer floor covers rings 10 to 15 only; the inner floor is added later for
                // rings 0 to 7.
                if (cheb >= OUT_YARD_LO && cheb <= OUT_YARD_R) {
                    p.add(anchor.m_7918_(x, 0, z), tileCheck(x, z) ? bone : null);
                }
            }
        }
        // Apron in front of the outer gate.
        for (int z = 17; z <= 18; z++) for (int x = -2; x <= 2; x++) {
            p.add(anchor.m_7918_(x, 0, z), null);
        }
        // Outer curtain wall with a core band and the gate opening.
        List<int[]> outerRing = ringOffsets(OUTER_R);
        for (int y = 1; y <= OUT_WALL_TOP; y++) {
            for (int[] o : outerRing) {
                int x = o[0];
                int z = o[1];
                // Skips the bastion corners, the 5-wide gate opening up to y 5, and the two gate
                // tower columns at |x| 3.
                if (Math.abs(x) >= OUT_CORNER_SKIP && Math.abs(z) >= OUT_CORNER_SKIP
                        || z == OUT_GATE_Z && Math.abs(x) <= OUT_GATE_HALF && y <= OUT_GATE_OPEN_TOP
                        || z == OUT_GATE_Z && Math.abs(x) == OUT_TOWER_X) continue;
                // Material order: core band at y 4, else a bone vein, else plain flesh.
                p.add(anchor.m_7918_(x, y, z), y == OUT_WALL_CORE_Y ? core : boneVein(x, z, y) ? bone : null);
            }
        }
        // Buttresses against the outer wall.
        for (int v : OUT_V) {
            for (int[] sign : CORNER_SIGNS) {
                for (int y = 1; y <= 4; y++) {
                    // Each v gives a 4-high wood buttress 17 out on an x face and on a z face,
                    // capped with bone at 5.
                    p.add(anchor.m_7918_(sign[0] * 17, y, sign[1] * v), wood);
                    p.add(anchor.m_7918_(sign[0] * v, y, sign[1] * 17), wood);
                }
                p.add(anchor.m_7918_(sign[0] * 17, 5, sign[1] * v), bone);
                p.add(anchor.m_7918_(sign[0] * v, 5, sign[1] * 17), bone);
            }
        }
        // Mid towers on the north, east and west faces.
        for (int[] side : new int[][]{{0, -1}, {1, 0}, {-1, 0}}) {
            for (int y = 1; y <= OUT_MID_TOP; y++) {
                for (int w = -1; w <= 1; w++) {
                    p.add(anchor.m_7918_(17 * side[0] + side[1] * w, y, 17 * side[1] + side[0] * w),
                            boneVein(w, y, side[0] + 2) ? bone : null);
                }
            }
            for (int w = -1; w <= 1; w++) {
                p.add(anchor.m_7918_(17 * side[0] + side[1] * w, OUT_MID_PLAT, 17 * side[1] + side[0] * w), null);
            }
            for (int w : new int[]{-1, 1}) {
                p.add(anchor.m_7918_(17 * side[0] + side[1] * w, OUT_MID_MERLON, 17 * side[1] + side[0] * w), null);
            }
            p.add(anchor.m_7918_(17 * side[0], 12, 17 * side[1]), leaf);
            p.add(anchor.m_7918_(17 * side[0], 13, 17 * side[1]), bone);
        }
        // Outer gate towers.
        for (int sx : new int[]{1, -1}) {
            for (int y = 1; y <= OUT_TOWER_TOP; y++) {
                p.add(anchor.m_7918_(sx * 3, y, 16), wood);
            }
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    p.add(anchor.m_7918_((3 + dx) * sx, OUT_TOWER_PLAT, 16 + dz), null);
                    p.add(anchor.m_7918_((3 + dx) * sx, OUT_TOWER_MERLON, 16 + dz), leaf);
                }
            }
            p.add(anchor.m_7918_(sx * 3, 16, 16), leaf);
            p.add(anchor.m_7918_(sx * 3, 17, 16), bone);
        }
        // Outer gate lintel.
        for (int x = -2; x <= 2; x++) {
            p.add(anchor.m_7918_(x, 7, 17), null);
        }
        p.add(anchor.m_7918_(0, 8, 17), leaf);
        p.add(anchor.m_7918_(0, 9, 17), bone);
        // Outer merlons.
        for (int[] o : outerRing) {
            int x = o[0];
            int z = o[1];
            // Merlons stand on even x + z, leaving the odd cells as the crenels collectWalkPosts
            // uses; the gate span up to |x| 3 stays open.
            if (Math.abs(x) >= OUT_CORNER_SKIP && Math.abs(z) >= OUT_CORNER_SKIP
                    || z == OUT_GATE_Z && Math.abs(x) <= 3 || Math.floorMod(x + z, 2) != 0) continue;
            p.add(anchor.m_7918_(x, OUT_MERLON_Y, z), null);
        }
        // Stairs up to the outer wall walk.
        for (int k = 0; k < OUT_STAIR_RUN; k++) {
            int y = 1 + k;
            // Four stairs rising one block per step; on the -z face k = 0 is (-6, 1, -15) and k =
            // 6 is (0, 7, -15), the wall top.
            p.add(anchor.m_7918_(-6 + k, y, -15), null);
            p.add(anchor.m_7918_(-6 + k, y, 15), null);
            p.add(anchor.m_7918_(15, y, -6 + k), null);
            p.add(anchor.m_7918_(-15, y, -6 + k), null);
        }
        // Outer corner bastions with leaf caps.
        for (int[] sign : CORNER_SIGNS) {
            for (int y = 1; y <= OUT_TOWER_TOP; y++) {
                for (int[] cell : OUT_BASTION) {
                    boolean arris = cell[0] == 17 && cell[1] == 17;
                    p.add(anchor.m_7918_(cell[0] * sign[0], y, cell[1] * sign[1]), arris ? wood : null);
                }
            }
            for (int[] cell : OUT_BASTION) {
                p.add(anchor.m_7918_(cell[0] * sign[0], OUT_TOWER_PLAT, cell[1] * sign[1]), null);
            }
            for (int[] cell : OUT_BASTION) {
                if (cell[0] != 16 || cell[1] != 16) {
                    p.add(anchor.m_7918_(cell[0] * sign[0], OUT_TOWER_MERLON, cell[1] * sign[1]), null);
                }
            }
            for (int[] o : ringOffsets(2)) {
                p.add(anchor.m_7918_(16 * sign[0] + o[0], 16, 16 * sign[1] + o[1]), leaf);
            }
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx != 0 || dz != 0) {
                        p.add(anchor.m_7918_(16 * sign[0] + dx, 17, 16 * sign[1] + dz), leaf);
                    }
                }
            }
            p.add(anchor.m_7918_(16 * sign[0], 18, 16 * sign[1]), leaf);
            p.add(anchor.m_7918_(16 * sign[0], 19, 16 * sign[1]), bone);
        }
        // End of the outer ring; garrisonPosts and the first milestone message use this index.
        int outerDone = p.size();

        // Inner bailey floor.
        for (int z = -YARD_R; z <= YARD_R; z++) {
            for (int x = -YARD_R; x <= YARD_R; x++) {
                // The full 15x15 inner floor, dais area included.
                p.add(anchor.m_7918_(x, 0, z), tileCheck(x, z) ? bone : null);
            }
        }
        for (int z = 8; z <= 9; z++) {
            for (int x = -2; x <= 2; x++) {
                p.add(anchor.m_7918_(x, 0, z), null);
            }
        }
        // Inner curtain wall.
        List<int[]> wallRing = ringOffsets(WALL_R);
        for (int y = 1; y <= WALL_TOP; y++) {
            for (int[] o : wallRing) {
                int x = o[0];
                int z = o[1];
                // Only the four corners of ring 8 are skipped here; the inner bastions fill them.
                if (Math.abs(x) == WALL_R && Math.abs(z) == WALL_R
                        || z == GATE_Z && Math.abs(x) <= GATE_HALF && y <= GATE_OPEN_TOP) continue;
                p.add(anchor.m_7918_(x, y, z), y == WALL_CORE_Y ? core : boneVein(x, z, y) ? bone : null);
            }
        }
        // Inner buttresses.
        for (int v : new int[]{-6, -3, 3, 6}) {
            for (int[] sign : CORNER_SIGNS) {
                for (int y = 1; y <= 4; y++) {
                    p.add(anchor.m_7918_(sign[0] * 9, y, sign[1] * v), wood);
                    p.add(anchor.m_7918_(sign[0] * v, y, sign[1] * 9), wood);
                }
                p.add(anchor.m_7918_(sign[0] * 9, 5, sign[1] * v), bone);
                p.add(anchor.m_7918_(sign[0] * v, 5, sign[1] * 9), bone);
            }
        }
        // Inner gate towers.
        for (int sx : new int[]{1, -1}) {
            for (int y = 1; y <= GATE_TOP; y++) {
                p.add(anchor.m_7918_(sx * 3, y, 8), wood);
            }
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    p.add(anchor.m_7918_((3 + dx) * sx, 14, 8 + dz), null);
                    p.add(anchor.m_7918_((3 + dx) * sx, 15, 8 + dz), leaf);
                }
            }
            p.add(anchor.m_7918_(3 * sx, 16, 8), leaf);
            p.add(anchor.m_7918_(3 * sx, 17, 8), bone);
        }
        // Porch over the inner gate.
        for (int x = -2; x <= 2; x++) {
            p.add(anchor.m_7918_(x, PORCH_Y, 9), null);
        }
        p.add(anchor.m_7918_(0, 9, 9), leaf);
        p.add(anchor.m_7918_(0, 10, 9), bone);
        // Inner merlons.
        for (int[] o : wallRing) {
            int x = o[0];
            int z = o[1];
            if (Math.abs(x) == WALL_R && Math.abs(z) == WALL_R
                    || z == GATE_Z && Math.abs(x) <= GATE_TOWER_X || Math.floorMod(x + z, 2) != 0) continue;
            p.add(anchor.m_7918_(x, MERLON_Y, z), null);
        }
        // Stairs up to the inner wall walk.
        for (int k = 0; k < STAIR_RUN; k++) {
            int y = 1 + k;
            p.add(anchor.m_7918_(-6 + k, y, -7), null);
            p.add(anchor.m_7918_(-6 + k, y, 7), null);
            p.add(anchor.m_7918_(7, y, -6 + k), null);
            p.add(anchor.m_7918_(-7, y, -6 + k), null);
        }
        // End of the inner walls, the second milestone.
        int wallsDone = p.size();

        // Inner corner bastions; the spoke corner gets its belt and cap higher up.
        for (int y = 1; y <= TOWER_TOP; y++) {
            for (int[] sign : CORNER_SIGNS) {
                for (int[] cell : BASTION) {
                    boolean arris = cell[0] == 9 && cell[1] == 9;
                    p.add(anchor.m_7918_(cell[0] * sign[0], y, cell[1] * sign[1]), arris ? wood : null);
                }
                // The spoke corner gets no belt at 13; its belt comes at SPOKE_BELT on the taller
                // tower.
                if (y == TOWER_BELT && (sign[0] != spokeSx || sign[1] != spokeSz)) {
                    for (int[] belt : BELT) {
                        p.add(anchor.m_7918_(belt[0] * sign[0], y, belt[1] * sign[1]), null);
                    }
                }
            }
        }
        for (int[] sign : CORNER_SIGNS) {
            // The spoke corner gets no parapet or cap at this height; its tower continues further
            // down the plan.
            if (sign[0] != spokeSx || sign[1] != spokeSz) {
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        p.add(anchor.m_7918_((8 + dx) * sign[0], TOWER_PARA, (8 + dz) * sign[1]), null);
                        if (dx != 0 || dz != 0) {
                            p.add(anchor.m_7918_((8 + dx) * sign[0], 19, (8 + dz) * sign[1]), null);
                        }
                    }
                }
                for (int[] o : ringOffsets(2)) {
                    p.add(anchor.m_7918_(8 * sign[0] + o[0], 20, 8 * sign[1] + o[1]), leaf);
                }
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx != 0 || dz != 0) {
                            p.add(anchor.m_7918_(8 * sign[0] + dx, 21, 8 * sign[1] + dz), leaf);
                        }
                    }
                }
                p.add(anchor.m_7918_(8 * sign[0], 22, 8 * sign[1]), leaf);
                p.add(anchor.m_7918_(8 * sign[0], 23, 8 * sign[1]), bone);
            }
        }

        // Dais steps with bone inlays.
        for (int x = -DAIS_STEP_R; x <= DAIS_STEP_R; x++) {
            for (int z = -DAIS_STEP_R; z <= DAIS_STEP_R; z++) {
                Block inlay = null;
                if (Math.abs(x) == 2 && Math.abs(z) == 2) {
                    inlay = bone;
                }
                if (x == 2 && z == 0) {
                    inlay = bone;
                }
                p.add(anchor.m_7918_(x, 1, z), inlay);
            }
        }
        // The inner 3x3 is listed again at y 1 as plain flesh, which replaces the step entries in
        // castleCellIndex, and is stacked at y 2 with bone corners.
        for (int x = -DAIS_R; x <= DAIS_R; x++) {
            for (int z = -DAIS_R; z <= DAIS_R; z++) {
                p.add(anchor.m_7918_(x, 1, z), null);
                boolean cornerInlay = Math.abs(x) == 1 && Math.abs(z) == 1;
                p.add(anchor.m_7918_(x, 2, z), cornerInlay ? bone : null);
            }
        }
        p.add(anchor.m_7918_(-3, 1, 0), bone);
        for (int y = 2; y <= 4; y++) {
            p.add(anchor.m_7918_(2, y, 0), bone);
        }
        p.add(anchor.m_7918_(-2, 2, 0), bone);
        p.add(anchor.m_7918_(0, 2, 2), bone);
        p.add(anchor.m_7918_(0, 2, -2), bone);
        // Bone ring at y 4 without corners, where the canopy pillars pass.
        for (int[] o : ringOffsets(2)) {
            if (Math.abs(o[0]) == 2 && Math.abs(o[1]) == 2) continue;
            p.add(anchor.m_7918_(o[0], 4, o[1]), bone);
        }
        // Canopy over the dais.
        for (int[] sign : CORNER_SIGNS) {
            for (int y = 2; y <= CANOPY_PILLAR_TOP; y++) {
                p.add(anchor.m_7918_(sign[0] * 2, y, sign[1] * 2), wood);
            }
        }
        for (int[] o : ringOffsets(2)) {
            if (Math.abs(o[0]) == 2 && Math.abs(o[1]) == 2) continue;
            p.add(anchor.m_7918_(o[0], 6, o[1]), wood);
        }
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                p.add(anchor.m_7918_(x, CANOPY_ROOF, z), null);
            }
        }
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                p.add(anchor.m_7918_(x, CANOPY_TIER, z), leaf);
            }
        }
        p.add(anchor.m_7918_(0, CANOPY_FINIAL, 0), bone);
        // Hall corner pillars.
        for (int[] sign : CORNER_SIGNS) {
            p.add(anchor.m_7918_(sign[0] * 3, 1, sign[1] * 3), bone);
            for (int y = 2; y < HALL_TOP; y++) {
                p.add(anchor.m_7918_(sign[0] * 3, y, sign[1] * 3), wood);
            }
            p.add(anchor.m_7918_(sign[0] * 3, HALL_TOP, sign[1] * 3), leaf);
        }

        // Keep walls with a north door, window bands and three floors.
        int sanctumDone = 0;
        List<int[]> keepRing = ringOffsets(KEEP_R);
        int[][] winBands = {{11, 12}, {15, 16}};
        for (int y = 1; y <= KEEP_BODY_TOP; y++) {
            for (int[] o : keepRing) {
                int x = o[0];
                int z = o[1];
                // Door gap on the -z face: |x| ≤ 1 up to y 5.
                if (z == -KEEP_R && Math.abs(x) <= KEEP_DOOR_HALF && y <= KEEP_DOOR_TOP) continue;
                // Face middles get window gaps at y 11–12 and 15–16, with wood jambs just outside
                // each band at 10, 13, 14 and 17.
                boolean midFace = Math.abs(x) == 4 && z == 0 || x == 0 && Math.abs(z) == 4;
                boolean arris = Math.abs(x) == 4 && Math.abs(z) == 4;
                if (midFace) {
                    boolean windowed = false;
                    boolean jamb = false;
                    for (int[] band : winBands) {
                        if (y >= band[0] && y <= band[1]) {
                            windowed = true;
                        }
                        if (y == band[0] - 1 || y == band[1] + 1) {
                            jamb = true;
                        }
                    }
                    if (windowed) continue;
                    p.add(anchor.m_7918_(x, y, z), jamb ? wood : boneVein(x, z, y) ? bone : null);
                    continue;
                }
                p.add(anchor.m_7918_(x, y, z), arris ? wood : boneVein(x, z, y) ? bone : null);
            }
            // Full 7x7 floors inside the keep at 10 (the sanctum ceiling), 14 and 18.
            if (y == SANCTUM_CEIL || y == KEEP_FLOOR2 || y == KEEP_BODY_TOP) {
                for (int dz = -3; dz <= 3; dz++) {
                    for (int dx = -3; dx <= 3; dx++) {
                        p.add(anchor.m_7918_(dx, y, dz), null);
                    }
                }
            }
            // Set right after the ceiling layer; sealedSanctumStand needs the cursor to reach this
            // index.
            if (y == SANCTUM_CEIL) {
                sanctumDone = p.size();
            }
        }
        // Ring 5 belt at 7, alternating gallery cells at 13 and a leaf ring at 19 around the keep,
        // with a 9x9 platform at 19 and alternating merlons at 20.
        for (int[] o : ringOffsets(5)) {
            p.add(anchor.m_7918_(o[0], KEEP_BELT, o[1]), null);
        }
        for (int[] o : ringOffsets(5)) {
            if (Math.floorMod(o[0] + o[1], 2) == 0) {
                p.add(anchor.m_7918_(o[0], KEEP_GALLERY, o[1]), null);
            }
        }
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                p.add(anchor.m_7918_(x, KEEP_PARA, z), null);
            }
        }
        for (int[] o : keepRing) {
            if (Math.floorMod(o[0] + o[1], 2) == 0) {
                p.add(anchor.m_7918_(o[0], 20, o[1]), null);
            }
        }
        for (int[] o : ringOffsets(5)) {
            p.add(anchor.m_7918_(o[0], 19, o[1]), leaf);
        }
        for (int[] sign : CORNER_SIGNS) {
            p.add(anchor.m_7918_(4 * sign[0], 21, 4 * sign[1]), null);
            p.add(anchor.m_7918_(4 * sign[0], 22, 4 * sign[1]), leaf);
            p.add(anchor.m_7918_(4 * sign[0], 23, 4 * sign[1]), bone);
        }
        for (int y = 20; y <= 22; y++) {
            p.add(anchor.m_7918_(0, y, 0), null);
        }
        p.add(anchor.m_7918_(0, 23, 0), leaf);
        p.add(anchor.m_7918_(0, 24, 0), bone);
        // Crest over the keep door.
        p.add(anchor.m_7918_(0, 7, -5), wood);
        p.add(anchor.m_7918_(1, 6, -5), wood);
        p.add(anchor.m_7918_(-1, 6, -5), wood);
        p.add(anchor.m_7918_(0, 8, -5), leaf);
        // End of the keep, the fourth milestone.
        int keepDone = p.size();

        // Bridge from the keep to the spoke bastion, and the spoke tower itself.
        p.add(anchor.m_7918_(4 * spokeSx, BRIDGE_LAYER, 4 * spokeSz), null);
        p.add(anchor.m_7918_(5 * spokeSx, BRIDGE_LAYER, 5 * spokeSz), null);
        p.add(anchor.m_7918_(7 * spokeSx, BRIDGE_LAYER, 7 * spokeSz), null);
        // The spoke bastion continues from 18, above the plain bastions' top at 17, up to 24, with
        // its belt at 20.
        for (int y = 18; y <= SPOKE_TOP; y++) {
            for (int[] cell : BASTION) {
                boolean arris = cell[0] == 9 && cell[1] == 9;
                p.add(anchor.m_7918_(cell[0] * spokeSx, y, cell[1] * spokeSz), arris ? wood : null);
            }
            if (y == SPOKE_BELT) {
                for (int[] belt : BELT) {
                    p.add(anchor.m_7918_(belt[0] * spokeSx, y, belt[1] * spokeSz), null);
                }
            }
        }
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                p.add(anchor.m_7918_((8 + dx) * spokeSx, SPOKE_PLAT, (8 + dz) * spokeSz), null);
                if (dx != 0 || dz != 0) {
                    p.add(anchor.m_7918_((8 + dx) * spokeSx, SPOKE_MERLON, (8 + dz) * spokeSz), null);
                }
            }
        }
        for (int[] o : ringOffsets(2)) {
            p.add(anchor.m_7918_(8 * spokeSx + o[0], 27, 8 * spokeSz + o[1]), leaf);
        }
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx != 0 || dz != 0) {
                    p.add(anchor.m_7918_(8 * spokeSx + dx, 28, 8 * spokeSz + dz), leaf);
                }
            }
        }
        p.add(anchor.m_7918_(8 * spokeSx, 29, 8 * spokeSz), leaf);
        p.add(anchor.m_7918_(8 * spokeSx, 30, 8 * spokeSz), bone);

        // Outer yard decoration: trees, bushes and bone piles.
        for (int[] sign : CORNER_SIGNS) {
            fleshTree(p, anchor, 12 * sign[0], 12 * sign[1], wood, leaf);
        }
        for (int[] spot : new int[][]{{7, -13}, {-7, -13}, {13, 7}, {13, -7}}) {
            boneTree(p, anchor, spot[0], spot[1], bone, leaf);
        }
        for (int[] bush : new int[][]{{3, 13}, {-3, 13}, {13, 3}, {13, -3}, {-13, 3}, {-13, -3}}) {
            p.add(anchor.m_7918_(bush[0], 1, bush[1]), leaf);
            p.add(anchor.m_7918_(bush[0], 2, bush[1]), leaf);
        }
        for (int[] pile : new int[][]{{5, 13}, {-5, 13}, {13, 5}, {-13, 5}, {5, -13}, {-5, -13}, {-13, -5}, {-13, 9},
                {9, -13}, {-9, -13}, {13, 9}, {-13, -9}}) {
            p.add(anchor.m_7918_(pile[0], 1, pile[1]), bone);
            p.add(anchor.m_7918_(pile[0], 2, pile[1]), bone);
        }
        // Replaced on every call, including castlePlan rebuilds for a finished castle.
        milestones = new int[]{outerDone, wallsDone, sanctumDone, keepDone};
        return p;
    }

    /** Sparse bone tiles in the yard floors. */
    private static boolean tileCheck(int x, int z) {
        // Bone where x + 3z + 7 is a multiple of 13; (6, 0) gives 13 and is bone.
        return Math.floorMod(x + 3 * z + 7, BONE_TILE_MOD) == 0;
    }

    /** Sparse bone veins in the walls. */
    private static boolean boneVein(int x, int z, int h) {
        // Bone where x + 2z + 3h is a multiple of 23; (14, 0, 3) gives 23 and is bone.
        return Math.floorMod(x + 2 * z + 3 * h, BONE_VEIN_MOD) == 0;
    }

    /**
     * Five-log trunk, a plus of leaves around it at 5, a full 3x3 of leaves at 6 over the trunk,
     * and one leaf at 7.
     */
    private static void fleshTree(Blueprint plan, BlockPos a, int tx, int tz, Block log, Block leaves) {
        for (int y = 1; y <= 5; y++) {
            plan.add(a.m_7918_(tx, y, tz), log);
        }
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (Math.abs(dx) + Math.abs(dz) == 1) {
                    plan.add(a.m_7918_(tx + dx, 5, tz + dz), leaves);
                }
                plan.add(a.m_7918_(tx + dx, 6, tz + dz), leaves);
            }
        }
        plan.add(a.m_7918_(tx, 7, tz), leaves);
    }

    /**
     * Five-block bone trunk with a leaf on top at 6 and a plus of leaves around it at 5.
     */
    private static void boneTree(Blueprint plan, BlockPos a, int tx, int tz, Block bone, Block leaves) {
        for (int y = 1; y <= 5; y++) {
            plan.add(a.m_7918_(tx, y, tz), bone);
        }
        plan.add(a.m_7918_(tx, 6, tz), leaves);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (Math.abs(dx) + Math.abs(dz) == 1) {
                    plan.add(a.m_7918_(tx + dx, 5, tz + dz), leaves);
                }
            }
        }
    }

    /** Offsets of the square ring at Chebyshev distance {@code r}. */
    private static List<int[]> ringOffsets(int r) {
        // Lists each ring cell once: the rows at -r and r in full, the side columns without their
        // corners, so ring r holds 8r cells, 8 for r = 1.
        List<int[]> out = new ArrayList<>(8 * r);
        for (int i = -r; i <= r; i++) {
            out.add(new int[]{i, -r});
            out.add(new int[]{i, r});
            if (i != -r && i != r) {
                out.add(new int[]{-r, i});
                out.add(new int[]{r, i});
            }
        }
        return out;
    }

    /** Turns the finished project into the maiden's castle. */
    private void recordCastle() {
        // The finished castle reuses the project's site and spoke corner.
        castleAnchor = anchor;
        castleSx = spokeSx;
        castleSz = spokeSz;
        // The castle blueprint and cell index are rebuilt lazily for the new anchor.
        castlePlan = null;
        castleCellMats = null;
        repairCursor = 0;
        repairedSinceAnnounce = 0;
        lastRehome = 0L;
        // tendBeat 0 makes the first tend run on the next beat.
        tendBeat = 0;
        wounds.clear();
        lastWoundAnnounce = Long.MIN_VALUE;
        invalidateCaches();
        // The castle only joins the registry while the maiden lives; tendCastle adds it later
        // otherwise.
        if (castleAnchor != null && maiden.m_6084_()) {
            CASTLES.put(maiden.m_20148_(), this);
        }
    }

    private void closeProject() {
        // waitTicks goes back to 0; watchClock returns early while a castle exists, so no new
        // countdown starts.
        stage = 0;
        waitTicks = 0;
        anchorRetryAt = 0L;
        anchor = null;
        plan = null;
        cursor = 0;
        placedTotal = 0;
        retryAt = 0L;
        shelteredAtCeiling = false;
        shelteredAtFinish = false;
        deferred.clear();
        milestones = new int[4];
        invalidateCaches();
    }

    public void save(CompoundTag tag) {
        // The version lets load reject progress saved for another layout.
        tag.m_128405_("FM_SpireV", PLAN_VERSION);
        tag.m_128405_("FM_SpireStage", stage);
        tag.m_128405_("FM_SpireCursor", cursor);
        tag.m_128405_("FM_SpireWait", waitTicks);
        tag.m_128379_("FM_SpireSeekMother", motherPending);
        // These two keys are removed so they are never left in the tag.
        tag.m_128473_("FM_SpireQuiet");
        tag.m_128405_("FM_SpireSx", spokeSx);
        tag.m_128405_("FM_SpireSz", spokeSz);
        // shelteredAtFinish has no key of its own; load restores both flags from this one.
        tag.m_128379_("FM_SpireSheltered", shelteredAtCeiling);
        tag.m_128473_("FM_SpireBirth");
        if (anchor != null) {
            tag.m_128405_("FM_SpireAX", anchor.m_123341_());
            tag.m_128405_("FM_SpireAY", anchor.m_123342_());
            tag.m_128405_("FM_SpireAZ", anchor.m_123343_());
        } else {
            tag.m_128473_("FM_SpireAX");
            tag.m_128473_("FM_SpireAY");
            tag.m_128473_("FM_SpireAZ");
        }
        if (castleAnchor != null) {
            tag.m_128405_("FM_CastleAX", castleAnchor.m_123341_());
            tag.m_128405_("FM_CastleAY", castleAnchor.m_123342_());
            tag.m_128405_("FM_CastleAZ", castleAnchor.m_123343_());
            // The castle's spoke corner; without a castle these two keys are neither written nor
            // removed.
            tag.m_128405_("FM_CastleSx", castleSx);
            tag.m_128405_("FM_CastleSz", castleSz);
        } else {
            tag.m_128473_("FM_CastleAX");
            tag.m_128473_("FM_CastleAY");
            tag.m_128473_("FM_CastleAZ");
        }
        // Wounds are stored as (pos, ticks already waited) pairs.
        if (!wounds.isEmpty() && maiden.m_9236_() instanceof ServerLevel server) {
            long now = server.m_46467_();
            long[] flat = new long[wounds.size() * 2];
            int i = 0;
            for (Map.Entry<Long, Long> entry : wounds.entrySet()) {
                flat[i++] = entry.getKey();
                // Stored as ticks already waited rather than absolute time, so a wound keeps its
                // progress towards healing even if the game time differs at load.
                flat[i++] = Math.max(0L, now - entry.getValue());
            }
            tag.m_128388_("FM_Wounds", flat);
        } else {
            tag.m_128473_("FM_Wounds");
        }
    }

    public void load(CompoundTag tag) {
        // A missing version key reads as 0, which never matches PLAN_VERSION.
        int savedVersion = tag.m_128441_("FM_SpireV") ? tag.m_128451_("FM_SpireV") : 0;
        // Progress saved under another blueprint layout is discarded.
        boolean layoutOk = savedVersion == PLAN_VERSION;
        stage = layoutOk ? tag.m_128451_("FM_SpireStage") : 0;
        cursor = layoutOk ? Math.max(0, tag.m_128451_("FM_SpireCursor")) : 0;
        // A project in progress resumes with the countdown already complete.
        waitTicks = layoutOk && stage == 1
                ? BUILD_COUNTDOWN_TICKS
                : Math.max(0, Math.min(BUILD_COUNTDOWN_TICKS, tag.m_128451_("FM_SpireWait")));
        shelteredAtCeiling = layoutOk && tag.m_128471_("FM_SpireSheltered");
        shelteredAtFinish = layoutOk && tag.m_128471_("FM_SpireSheltered");
        // Without the flag in the tag, an active project counts as still needing a mother.
        motherPending = layoutOk
                && (tag.m_128441_("FM_SpireSeekMother") ? tag.m_128471_("FM_SpireSeekMother") : stage == 1);
        lastInvite = 0L;
        if (layoutOk && tag.m_128441_("FM_SpireSx") && tag.m_128441_("FM_SpireSz")) {
            spokeSx = tag.m_128451_("FM_SpireSx");
            spokeSz = tag.m_128451_("FM_SpireSz");
        } else {
            // Without saved corner values the corner comes from the UUID, but only while spokeSx
            // is still 0.
            ensureCorner();
        }
        if (layoutOk && tag.m_128441_("FM_SpireAX") && tag.m_128441_("FM_SpireAY") && tag.m_128441_("FM_SpireAZ")) {
            anchor = new BlockPos(tag.m_128451_("FM_SpireAX"), tag.m_128451_("FM_SpireAY"), tag.m_128451_("FM_SpireAZ"));
        } else {
            // Without a saved site the project is idle.
            anchor = null;
            stage = 0;
            shelteredAtCeiling = false;
            shelteredAtFinish = false;
        }
        if (layoutOk && tag.m_128441_("FM_CastleAX") && tag.m_128441_("FM_CastleAY") && tag.m_128441_("FM_CastleAZ")) {
            castleAnchor = new BlockPos(tag.m_128451_("FM_CastleAX"), tag.m_128451_("FM_CastleAY"),
                    tag.m_128451_("FM_CastleAZ"));
            castleSx = tag.m_128451_("FM_CastleSx");
            castleSz = tag.m_128451_("FM_CastleSz");
            // A zero castle corner falls back to the project corner.
            if (castleSx == 0 || castleSz == 0) {
                castleSx = spokeSx;
                castleSz = spokeSz;
            }
            // Registers at once, so static queries see the castle before its first tend.
            CASTLES.put(maiden.m_20148_(), this);
            // A finished castle cancels any saved project.
            if (stage == 1) {
                stage = 0;
                anchor = null;
                cursor = 0;
            }
            // With a castle and no saved flag, a mother is invited again.
            if (layoutOk && !tag.m_128441_("FM_SpireSeekMother")) {
                motherPending = true;
            }
        } else {
            castleAnchor = null;
            // The two-argument remove only drops the entry if it is this instance.
            CASTLES.remove(maiden.m_20148_(), this);
        }
        // Transient state is reset; blueprints are rebuilt lazily from the anchors.
        castlePlan = null;
        castleCellMats = null;
        repairCursor = 0;
        lastRehome = 0L;
        tendBeat = 0;
        plan = null;
        deferred.clear();
        beat = BUILD_BEAT;
        retryAt = 0L;
        // Wounds are only restored for a castle saved under the current layout.
        loadWounds(tag, layoutOk && castleAnchor != null);
        invalidateCaches();
    }

    private void loadWounds(CompoundTag tag, boolean keep) {
        wounds.clear();
        lastWoundAnnounce = Long.MIN_VALUE;
        if (keep && tag.m_128441_("FM_Wounds")) {
            long now = maiden.m_9236_() instanceof ServerLevel server ? server.m_46467_() : 0L;
            long[] flat = tag.m_128467_("FM_Wounds");
            // A trailing unpaired value is ignored.
            for (int i = 0; i + 1 < flat.length; i += 2) {
                // Waited time is clamped to 0..600 and turned back into a registration time. Saved
                // 200 at now 5000 gives 4800, healable from 5400; anything at or over 600 is
                // healable at once.
                long waited = Math.min(Math.max(0L, flat[i + 1]), WOUND_HEAL_DELAY);
                wounds.putIfAbsent(flat[i], now - waited);
            }
        }
    }

    /** Sends a translatable message to players within {@code range} of the maiden. */
    private void announce(String key, double range) {
        // Only on the server; range is measured from the maiden by squared distance.
        if (!(maiden.m_9236_() instanceof ServerLevel server)) return;
        Component message = Component.m_237115_(key);
        double rangeSqr = range * range;
        for (ServerPlayer player : server.m_6907_()) {
            if (player.m_20280_(maiden) <= rangeSqr) {
                player.m_5661_(message, false);
            }
        }
    }

    /** Sends a translatable message to players within horizontal {@code range} of a position. */
    private static void announceNear(ServerLevel server, BlockPos center, String key, double range) {
        Component message = Component.m_237115_(key);
        Vec3 at = Vec3.m_82512_(center);
        double rangeSqr = range * range;
        for (ServerPlayer player : server.m_6907_()) {
            // Uses the player's own height for the target point, so only horizontal distance
            // counts.
            if (player.m_20275_(at.f_82479_, player.m_20186_(), at.f_82481_) <= rangeSqr) {
                player.m_5661_(message, false);
            }
        }
    }
}
