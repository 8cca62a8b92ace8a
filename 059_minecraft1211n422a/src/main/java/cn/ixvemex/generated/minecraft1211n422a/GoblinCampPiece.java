/*
 * Builds a goblin camp within one structure piece. A heightmap grid saved at creation is
 * bilinearly interpolated into a surface height for each column, and a seeded GoblinCampLayout
 * supplies the plots, roads and gates. For non-legacy pieces, postProcess runs once per chunk with
 * a clipping box and goes through the same stages in order: terrain, roads, each plot's builder,
 * the palisade, then the underground lair. Where stages overlap, later ones overwrite earlier
 * blocks, and every placement goes through put in coordinates relative to the piece's minimum
 * corner. Nothing built is stored. The lair plan, plot bases and block choices are recomputed from
 * the layout seed and positions, so every chunk and every query method (spawn points, cages, lair
 * columns) agrees. Pieces loaded from saves without a layout version are legacy: they build
 * nothing and answer queries from fixed 41-wide numbers or empty results.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import cn.ixvemex.generated.minecraft1211n422a.GoblinCampLayout.Kind;
import cn.ixvemex.generated.minecraft1211n422a.GoblinCampLayout.Plot;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * The goblin camp: a palisaded camp of plots laid out by {@link GoblinCampLayout}, with an
 * underground lair beneath its centre. Camps saved before the layout version are legacy and
 * build nothing here.
 */
public final class GoblinCampPiece extends StructurePiece {
    /**
     * Side of the square height-sample grid for non-legacy camps, so heights must hold 9*9 = 81
     * values; any other length makes interpolated fall back to minY + 12.
     */
    public static final int GRID = 9;

    /**
     * World-Y samples in row-major order with z as the row index; the length picks the grid: 25
     * for the legacy 5x5 path, 81 for GRID.
     */
    private final int[] heights;
    /**
     * Rebuilt from size and seed both at construction and on load, so all plot, road and gate
     * geometry follows from those two values.
     */
    private final GoblinCampLayout layout;
    /**
     * True only for pieces loaded from a tag without camp_layout_version; such pieces never write
     * that key, so they stay legacy across every later save.
     */
    private final boolean legacy;

    /**
     * Chest loot tables for lodges, the chief's lodge, the shaman hut, the gathering plot and the
     * lair larder.
     */
    private static final ResourceKey<LootTable> CHIEF_LOOT = loot("goblin_chief");
    private static final ResourceKey<LootTable> TENT_LOOT = loot("goblin_tent");
    private static final ResourceKey<LootTable> SHAMAN_LOOT = loot("goblin_shaman");
    private static final ResourceKey<LootTable> SUPPLY_LOOT = loot("goblin_supplies");
    private static final ResourceKey<LootTable> LARDER_LOOT = loot("goblin_larder");

    private static ResourceKey<LootTable> loot(String name) {
        return ResourceKey.create(Registries.LOOT_TABLE,
                ResourceLocation.fromNamespaceAndPath("dimensional_mana", "chests/" + name));
    }

    /**
     * Lair heights are local Y counted up from the box bottom, which is 12 below the lowest height
     * sample. baseY never yields less than local 11, so the packed mud seal at 10 always stays
     * under the surface. LAIR_STAND is the first air layer above the floor.
     */
    private static final int LAIR_FLOOR = 2;
    private static final int LAIR_CEIL = 9;
    private static final int LAIR_SEAL = 10;
    private static final int LAIR_STAND = 3;

    /**
     * Orientation is cleared, so the base piece applies no rotation of its own; every turn comes
     * from each plot's facing through at.
     */
    public GoblinCampPiece(BlockPos origin, int[] heights, GoblinCampLayout.Size size, long seed) {
        super(GeneratedMod.GOBLIN_CAMP_PIECE.get(), 0, bounds(origin, heights, size));
        this.setOrientation(null);
        // A copy, so later writes to the caller's array cannot shift the camp's surface.
        this.heights = heights.clone();
        this.layout = new GoblinCampLayout(size, seed);
        this.legacy = false;
    }

    /**
     * Rebuilds a piece from saved data, so each chunk of a reloaded camp regenerates the same
     * layout.
     */
    public GoblinCampPiece(CompoundTag tag) {
        super(GeneratedMod.GOBLIN_CAMP_PIECE.get(), tag);
        // Pre-layout camps carry no camp_layout_version.
        this.legacy = !tag.contains("camp_layout_version");
        // A missing camp_size reads as 0 and an out-of-range value is clamped into the enum, so
        // loading never fails on a bad ordinal.
        GoblinCampLayout.Size size = GoblinCampLayout.Size.values()[Mth.clamp(
                tag.getInt("camp_size"), 0, GoblinCampLayout.Size.values().length - 1)];
        // No length check here; interpolated and oldGround return fixed fallbacks when the array
        // has the wrong size.
        this.heights = tag.getIntArray("heights");
        // A missing layout_seed reads as 0. Legacy pieces still get a layout object, but none of
        // their query or build paths read it.
        this.layout = new GoblinCampLayout(size, tag.getLong("layout_seed"));
        this.setOrientation(null);
    }

    /** Bounds from 12 below the lowest height sample to 20 above the highest. */
    private static BoundingBox bounds(BlockPos origin, int[] heights, GoblinCampLayout.Size size) {
        // An empty array makes both ends fall back to the origin's Y. Example: samples from 64 to
        // 70 give a box from Y 52 to 90, so local Y 0 is world 52.
        int min = Arrays.stream(heights).min().orElse(origin.getY());
        int max = Arrays.stream(heights).max().orElse(origin.getY());
        return new BoundingBox(origin.getX(), min - 12, origin.getZ(),
                origin.getX() + size.width - 1, max + 20, origin.getZ() + size.depth - 1);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putIntArray("heights", heights);
        // Legacy pieces write only heights, which keeps them legacy on reload; the version value 2
        // marks the current format.
        if (!legacy) {
            tag.putInt("camp_layout_version", 2);
            tag.putInt("camp_size", layout.size.ordinal());
            tag.putLong("layout_seed", layout.seed);
        }
    }

    /** Pre-layout camps are not rebuilt by this piece. */
    public boolean isLegacy() {
        return legacy;
    }

    public int campWidth() {
        // Legacy footprints are a fixed 41 by 41, matching the span oldGround interpolates over.
        return legacy ? 41 : layout.size.width;
    }

    public int campDepth() {
        return legacy ? 41 : layout.size.depth;
    }

    /** 0 small, 1 medium, 2 large; legacy camps report 0. */
    public int sizeTier() {
        return legacy ? 0 : layout.size.ordinal();
    }

    /**
     * Every local coordinate in this class, Y included, is an offset from the bounding box's
     * minimum corner.
     */
    private BlockPos world(int x, int y, int z) {
        return new BlockPos(this.boundingBox.minX() + x, this.boundingBox.minY() + y,
                this.boundingBox.minZ() + z);
    }

    public BlockPos campCenter() {
        // The legacy centre is column 20 of the 41-wide footprint, with its height read from the
        // 5x5 grid.
        if (legacy) return world(20, oldGround(20, 20), 20);
        // baseY is the surface block itself, so this is the ground block at the layout centre, not
        // the air above it.
        return world(layout.cx, baseY(layout.cx, layout.cz), layout.cz);
    }

    /** Spawn point inside the chief's lodge. */
    public BlockPos chiefSpawnPos() {
        // For legacy camps, stands one block above the highest ground found over the fixed
        // rectangle x 13..27, z 8..18.
        if (legacy) {
            int top = 7; // oldGround's fallback floor
            for (int x = 13; x <= 27; x++)
                for (int z = 8; z <= 18; z++) top = Math.max(top, oldGround(x, z));
            return world(20, top + 1, 15);
        }
        Plot chief = layout.chief();
        // plotBase is the lodge floor, so +1 is the first air layer. The offsets of 2 and 1 are
        // applied directly to the plot centre rather than through wx/wz, so they do not turn with
        // the plot's facing.
        return world(chief.x() + 2, plotBase(chief) + 1, chief.z() + 1);
    }

    /** Surface standing points for camp residents: two per plot plus each road's midpoint. */
    public List<BlockPos> residentPositions() {
        List<BlockPos> out = new ArrayList<>();
        if (legacy) return out;
        for (Plot p : layout.plots) {
            // Rubbish, timber and chief plots give no standing points here; every other plot kind
            // gives exactly two.
            if (p.kind() == Kind.RUBBISH || p.kind() == Kind.TIMBER || p.kind() == Kind.CHIEF) continue;
            // Offsets are plot-local (u, v) and pass through wx/wz, so they turn with the plot.
            // The default case covers gathering plots and any other kind not listed.
            int[][] stand = switch (p.kind()) {
                case HUT -> new int[][]{{2, 1}, {2, 2}};
                case SHAMAN -> new int[][]{{-1, 1}, {1, 1}};
                case FIRE -> new int[][]{{-2, 2}, {2, 2}};
                default -> new int[][]{{-1, 1}, {1, 1}};
            };
            for (int[] s : stand)
                out.add(world(p.wx(s[0], s[1]), plotBase(p) + 1, p.wz(s[0], s[1])));
        }
        for (GoblinCampLayout.Road r : layout.roads) {
            // Integer midpoint of the road's end coordinates: ends at x 4 and 11 give x 7. The
            // point stands one above the surface there.
            int mx = (r.x1() + r.x2()) / 2;
            int mz = (r.z1() + r.z2()) / 2;
            out.add(world(mx, baseY(mx, mz) + 1, mz));
        }
        return out;
    }

    /** Standing points in the rubbish pit. */
    public List<BlockPos> rubbishPositions() {
        List<BlockPos> out = new ArrayList<>();
        if (legacy) return out;
        Plot r = layout.rubbish();
        int y = plotBase(r) - 1; // just above the pit's mud floor
        // Five points across x at the pit centre's z, added as direct offsets without wx/wz. When
        // halfD exceeds 1, two more points go one row further in z.
        for (int u = -2; u <= 2; u++) out.add(world(r.x() + u, y, r.z()));
        if (r.halfD() > 1) for (int u : new int[]{-1, 1}) out.add(world(r.x() + u, y, r.z() + 1));
        return out;
    }

    /** Standing spot in the gathering plot. */
    public BlockPos gatheringPos() {
        if (legacy) return campCenter().above(2);
        for (Plot p : layout.plots) {
            // The first gathering plot in layout order is used. With none, this falls back to two
            // above the camp centre, as legacy camps do.
            if (p.kind() == Kind.GATHERING) return world(p.x(), plotBase(p) + 1, p.z());
        }
        return campCenter().above(2);
    }

    /** Whether a column lies over the lair or its surrounding walls. */
    public boolean isLairColumn(BlockPos pos) {
        if (legacy) return false;
        // The lair plan is recomputed on every call. near() also counts the one-column wall ring
        // around each room, so wall columns report true.
        List<Room> rooms = lairPlan().rooms();
        // World X and Z are turned into local columns before testing against the room rectangles.
        return nearLair(rooms, pos.getX() - this.boundingBox.minX(), pos.getZ() - this.boundingBox.minZ());
    }

    /** One floor position inside each lair cage. */
    public List<BlockPos> cagePositions() {
        List<BlockPos> out = new ArrayList<>();
        if (legacy) return out;
        LairPlan plan = lairPlan();
        int cells = plan.cells();
        // Must stay in step with the cage loop in lair. Cages are 4 wide, starting cells*2 columns
        // below cx. Cell (+2, +2) of each cage is interior floor, left free by the hay at (+1, +1)
        // and the composter at (+1, +2). Example: 3 cells at cx 20 give cages at x 14, 18, 22 and
        // points at x 16, 20, 24.
        int cageX0 = layout.cx - cells * 2;
        int z0 = layout.cz - 2;
        for (int i = 0; i < cells; i++) out.add(world(cageX0 + i * 4 + 2, LAIR_STAND, z0 + 2));
        return out;
    }

    /** A rectangular lair room or corridor, in structure-local columns. */
    private record Room(int x, int z, int halfW, int halfD) {
        /**
         * Inclusive on both axes, so a room spans 2*halfW+1 by 2*halfD+1 columns; halfW 1 gives a
         * three-wide corridor.
         */
        boolean contains(int px, int pz) {
            return Math.abs(px - x) <= halfW && Math.abs(pz - z) <= halfD;
        }

        /**
         * One column wider than contains on every side; lair fills that extra ring with wall
         * blocks.
         */
        boolean near(int px, int pz) {
            return Math.abs(px - x) <= halfW + 1 && Math.abs(pz - z) <= halfD + 1;
        }
    }

    /** The lair plan in structure-local coords: rooms (main room first), ladder shafts
     *  {x, z, top} and cage count. Deterministic from the layout, so callers recompute it. */
    private record LairPlan(List<Room> rooms, List<int[]> shafts, int cells) {
    }

    /**
     * Main room half-width by camp size; with the half-depths below, small gives a 15 by 9 room
     * and large a 23 by 13 room.
     */
    private int lairHalfW() {
        return switch (layout.size) {
            case SMALL -> 7;
            case MEDIUM -> 9;
            case LARGE -> 11;
        };
    }

    private int lairHalfD() {
        return switch (layout.size) {
            case SMALL -> 4;
            case MEDIUM -> 5;
            case LARGE -> 6;
        };
    }

    /**
     * Index 0 of rooms must stay the main room, because inCorridor skips only that index.
     * Corridors and hut rooms follow in the order their huts are picked.
     */
    private LairPlan lairPlan() {
        int cx = layout.cx;
        int cz = layout.cz;
        int hw = lairHalfW();
        int hd = lairHalfD();
        List<Room> rooms = new ArrayList<>();
        rooms.add(new Room(cx, cz, hw, hd));
        List<int[]> shafts = new ArrayList<>();
        // Legacy camps get only the main room.
        if (legacy) return new LairPlan(rooms, shafts, 2);
        // The chief's shaft sits inside the main room (hd is at least 4) and climbs to the chief
        // plot's floor height, wherever that plot stands.
        shafts.add(new int[]{cx + 4, cz + 3, plotBase(layout.chief())});
        List<Plot> huts = new ArrayList<>();
        for (Plot p : layout.plots)
            if (p.kind() == Kind.HUT) huts.add(p);
        // Nearest huts first, by Manhattan distance from the layout centre. Equal distances are
        // ordered by a seeded hash, so the choice does not depend on the order of the plot list.
        huts.sort(Comparator
                .comparingInt((Plot p) -> Math.abs(p.x() - cx) + Math.abs(p.z() - cz))
                .thenComparingInt(p -> hash(p.x(), p.z(), 31, 1000)));
        // At most one linked hut for small camps and two for larger ones.
        int limit = layout.size == GoblinCampLayout.Size.SMALL ? 1 : 2;
        int built = 0;
        for (Plot p : huts) {
            if (built >= limit) break;
            int tx = p.wx(p.halfW() - 1, p.halfD() - 1); // an inner corner of the hut
            int tz = p.wz(p.halfW() - 1, p.halfD() - 1);
            // A hut whose inner corner is more than 44 columns away is passed over without ending
            // the loop, so the next hut in order can still be linked.
            if (Math.abs(tx - cx) + Math.abs(tz - cz) > 44) continue;
            // Nearest point of the main room: an L-shaped corridor (z leg first, then x leg).
            int sx = Mth.clamp(tx, cx - hw, cx + hw);
            // Clamping the target into the main room rectangle gives the room's nearest point.
            // Example: centre (20, 20), hw 7, hd 4 and target (35, 30) give start (27, 24). The z
            // leg Room(27, 27, 1, 3) then covers z 24..30, and the x leg Room(31, 30, 4, 1) covers
            // x 27..35.
            int sz = Mth.clamp(tz, cz - hd, cz + hd);
            // A leg is left out when the target already lies within the main room's span on that
            // axis.
            if (tz != sz) rooms.add(new Room(sx, (sz + tz) / 2, 1, Math.abs(tz - sz) / 2));
            if (tx != sx) rooms.add(new Room((sx + tx) / 2, tz, Math.abs(tx - sx) / 2, 1));
            // With half size 2, this room also covers the last column a leg misses when its length
            // is odd, since integer halving rounds down: x 27 to 34 gives a leg of 27..33, and the
            // room covers 32..36.
            rooms.add(new Room(tx, tz, 2, 2)); // a small room under the hut
            // The shaft climbs to the hut's median floor height, where lair places its trapdoor.
            shafts.add(new int[]{tx, tz, plotBase(p)});
            built++;
        }
        // Cage count is 2, 3 or 4 for the small, medium and large tiers.
        return new LairPlan(rooms, shafts, 2 + layout.size.ordinal());
    }

    private static boolean inLair(List<Room> rooms, int x, int z) {
        for (Room r : rooms) if (r.contains(x, z)) return true;
        return false;
    }

    private static boolean nearLair(List<Room> rooms, int x, int z) {
        for (Room r : rooms) if (r.near(x, z)) return true;
        return false;
    }

    /** Mixed earthy floor. */
    private BlockState lairFloor(int x, int z) {
        // n is 0..11: coarse dirt for 4 values, sand, rooted dirt and podzol for 2 each, gravel
        // and mud for 1 each.
        int n = hash(x, z, 41, 12);
        return (n < 4 ? Blocks.COARSE_DIRT
                : n < 6 ? Blocks.SAND
                : n < 8 ? Blocks.ROOTED_DIRT
                : n < 10 ? Blocks.PODZOL
                : n == 10 ? Blocks.GRAVEL
                : Blocks.MUD).defaultBlockState();
    }

    /** Walls: vertical spruce log strips among cobblestone, packed mud and planks. */
    private BlockState lairWall(int x, int y, int z) {
        // Hashed on x and z only, so each wall column keeps one material from floor to ceiling,
        // which gives vertical strips. n of 0 (1 in 12) is a log, 1-4 cobblestone, 5-8 packed mud
        // and 9-11 planks.
        int n = hash(x, z, 53, 12);
        if (n == 0) return log(Direction.Axis.Y);
        if (n < 5) return Blocks.COBBLESTONE.defaultBlockState();
        if (n < 9) return Blocks.PACKED_MUD.defaultBlockState();
        return Blocks.SPRUCE_PLANKS.defaultBlockState();
    }

    private BlockState lairCeiling(int x, int z) {
        // 3 in 12 ceiling blocks are X-axis logs, 1 in 12 packed mud, the rest spruce planks.
        int n = hash(x, z, 59, 12);
        if (n < 3) return log(Direction.Axis.X);
        if (n < 4) return Blocks.PACKED_MUD.defaultBlockState();
        return Blocks.SPRUCE_PLANKS.defaultBlockState();
    }

    /**
     * Connected on all four sides, so the cage walls join around corners without neighbour
     * updates, which put does not trigger.
     */
    private BlockState fenceAll() {
        return Blocks.SPRUCE_FENCE.defaultBlockState()
                .setValue(BlockStateProperties.EAST, true).setValue(BlockStateProperties.WEST, true)
                .setValue(BlockStateProperties.NORTH, true).setValue(BlockStateProperties.SOUTH, true);
    }

    private void chestAt(WorldGenLevel level, BoundingBox box, int x, int y, int z, ResourceKey<LootTable> loot) {
        // The loot seed mixes the layout seed with the chest's local x and z, so the same chest
        // gets the same seed whichever chunk builds it. chest() uses the same formula with plot
        // coordinates.
        RandomSource r = RandomSource.create(layout.seed ^ x * 73856093L ^ z * 19349663L);
        createChest(level, box, r, world(x, y, z), loot, facing(Blocks.CHEST, Direction.SOUTH));
    }

    /** Corridors and hut rooms (everything but the main room) stay bare. */
    private static boolean inCorridor(List<Room> rooms, int x, int z) {
        // Starts at 1 to skip the main room. Corridor legs start on the main room's edge row or
        // column, so furniture that lands where a corridor joins the main room is skipped as well.
        for (int i = 1; i < rooms.size(); i++) if (rooms.get(i).contains(x, z)) return true;
        return false;
    }

    private void furnish(WorldGenLevel level, BoundingBox box, List<Room> rooms,
                         BlockState state, int x, int y, int z) {
        // Keeps corridors and hut rooms bare.
        if (inCorridor(rooms, x, z)) return;
        put(level, box, state, x, y, z);
    }

    private void lair(WorldGenLevel level, BoundingBox box) {
        if (legacy) return;
        LairPlan plan = lairPlan();
        List<Room> rooms = plan.rooms();
        int cx = layout.cx;
        int cz = layout.cz;
        int hw = lairHalfW();
        int hd = lairHalfD();
        // Scans the whole footprint rather than the chunk box; put clips each block, so only the
        // current chunk is written.
        for (int x = 0; x < layout.size.width; x++) {
            for (int z = 0; z < layout.size.depth; z++) {
                // Columns outside every room's wall ring are left untouched.
                if (!nearLair(rooms, x, z)) continue;
                boolean inside = inLair(rooms, x, z);
                // Stone base and floor under rooms and their walls alike.
                put(level, box, Blocks.STONE, x, 0, z);
                put(level, box, Blocks.STONE, x, 1, z);
                // The floor layer is hashed per column and lies under walls as well as rooms.
                put(level, box, lairFloor(x, z), x, LAIR_FLOOR, z);
                if (inside) {
                    // Room columns get air from 3 to 8 and a ceiling block at 9. Wall-ring columns
                    // get wall blocks from 3 up to 9, so each room is closed at the sides and the
                    // top.
                    for (int y = LAIR_FLOOR + 1; y < LAIR_CEIL; y++)
                        put(level, box, Blocks.AIR, x, y, z);
                    put(level, box, lairCeiling(x, z), x, LAIR_CEIL, z);
                } else {
                    for (int y = LAIR_FLOOR + 1; y <= LAIR_CEIL; y++)
                        put(level, box, lairWall(x, y, z), x, y, z);
                }
                // Packed mud seal over the whole lair.
                for (int y = LAIR_SEAL; y <= LAIR_SEAL; y++)
                    put(level, box, Blocks.PACKED_MUD, x, y, z);
            }
        }
        // Cages in the main room: 2/3/4 cells by tier.
        int cells = plan.cells();
        // The cage row is centred on cx, spanning cells*4 columns: 4 cells at cx 30 run from x 22
        // to 37. The z span is cz-2 to cz+1.
        int cageX0 = cx - cells * 2;
        int z0 = cz - 2;
        for (int i = 0; i < cells; i++) {
            // Cages sit 4 apart and are 4 wide, so neighbours share no wall; two fence rows stand
            // between them.
            int x0 = cageX0 + i * 4;
            for (int u = 0; u <= 3; u++) {
                for (int v = 0; v <= 3; v++) {
                    int x = x0 + u;
                    int z = z0 + v;
                    // A plank roof three above the stand layer covers the whole 4 by 4 cell, walls
                    // included.
                    put(level, box, Blocks.SPRUCE_PLANKS, x, LAIR_STAND + 3, z);
                    boolean wall = u == 0 || u == 3 || v == 0 || v == 3;
                    if (wall) {
                        // The door is the second column of the +z wall; only its bottom block is a
                        // gate, with fences above it.
                        boolean door = v == 3 && u == 1;
                        for (int y = LAIR_STAND; y <= LAIR_STAND + 2; y++) {
                            if (door && y == LAIR_STAND) {
                                put(level, box, facing(Blocks.SPRUCE_FENCE_GATE, Direction.SOUTH), x, y, z);
                            } else {
                                put(level, box, fenceAll(), x, y, z);
                            }
                        }
                    }
                }
            }
            // Hay and composter fill two of the four interior floor cells, leaving the two at u =
            // 2 for cagePositions.
            put(level, box, Blocks.HAY_BLOCK, x0 + 1, LAIR_STAND, z0 + 1);
            put(level, box, Blocks.COMPOSTER, x0 + 1, LAIR_STAND, z0 + 2);
        }
        // Hay stacks along the far wall.
        for (int i = 0; i < 3; i++)
            furnish(level, box, rooms, Blocks.HAY_BLOCK.defaultBlockState(),
                    cx - 2 + i * 2, LAIR_STAND, cz + hd - 1);
        // The second layer goes only on the outer two stacks, so the middle stack stays one block
        // high.
        for (int i = 0; i < 3; i++)
            if (i != 1) furnish(level, box, rooms, Blocks.HAY_BLOCK.defaultBlockState(),
                    cx - 2 + i * 2, LAIR_STAND + 1, cz + hd - 1);
        // Pumpkins and a melon, barrels with the larder chest, a crafting table, and
        // lantern posts along the far wall.
        furnish(level, box, rooms, Blocks.PUMPKIN.defaultBlockState(),
                cx - hw + 2, LAIR_STAND, cz + hd - 2);
        furnish(level, box, rooms, Blocks.MELON.defaultBlockState(),
                cx - hw + 3, LAIR_STAND, cz + hd - 2);
        furnish(level, box, rooms, Blocks.PUMPKIN.defaultBlockState(),
                cx - hw + 2, LAIR_STAND, cz + hd - 3);
        for (int i = 0; i < 3; i++)
            furnish(level, box, rooms, Blocks.BARREL.defaultBlockState(), cx + hw - 1, LAIR_STAND, cz - 2 + i);
        // chestAt does not check corridors itself, so the same test furnish applies is made here.
        if (!inCorridor(rooms, cx + hw - 1, cz - 3))
            chestAt(level, box, cx + hw - 1, LAIR_STAND, cz - 3, LARDER_LOOT);
        furnish(level, box, rooms, Blocks.CRAFTING_TABLE.defaultBlockState(),
                cx - hw + 1, LAIR_STAND, cz - hd + 1);
        // Posts every 4 columns from 3 in at each side: hw 7 gives posts at cx-4, cx and cx+4.
        for (int x = cx - hw + 3; x <= cx + hw - 3; x += 4) {
            if (inCorridor(rooms, x, cz + hd - 2)) continue;
            // Logs rise from the stand layer to just under the ceiling, and the lantern hangs at
            // ceiling-1, one row nearer the centre than the post.
            for (int y = LAIR_STAND; y < LAIR_CEIL; y++) put(level, box, log(Direction.Axis.Y), x, y, cz + hd - 2);
            put(level, box, Blocks.LANTERN.defaultBlockState().setValue(BlockStateProperties.HANGING, true),
                    x, LAIR_CEIL - 1, cz + hd - 3);
        }
        // Ladder shafts up to a trapdoor in each linked plot's floor.
        for (int[] s : plan.shafts()) {
            // Shaft entries are {x, z, top}, as built by lairPlan.
            int x = s[0];
            int z = s[1];
            int top = s[2];
            // The ladder runs from the stand layer up to one below the plot floor. Packed mud at
            // z-1 gives the south-facing ladder a block to rest against all the way up, through
            // the seal and any ground.
            for (int y = LAIR_STAND; y < top; y++) {
                put(level, box, Blocks.PACKED_MUD, x, y, z - 1);
                put(level, box, facing(Blocks.LADDER, Direction.SOUTH), x, y, z);
            }
            // The trapdoor replaces the floor block at the plot's base height, opening the shaft
            // into the building above.
            put(level, box, facing(Blocks.SPRUCE_TRAPDOOR, Direction.SOUTH), x, top, z);
        }
    }

    // ── Computed heights ───────────────────────────────────────────────────────

    private int oldGround(int x, int z) {
        if (heights.length != 25) return 7; // malformed heights
        // The legacy grid is 5x5 over a 41 by 41 footprint; the world Y is then made local.
        return interpolated(x, z, 41, 41, 5) - this.boundingBox.minY();
    }

    /** Bilinear interpolation of the grid x grid heightmap into a world Y at (x,z); grid 5
     *  rounds up, other grids round to nearest. Mismatched data gives minY + 12. */
    private int interpolated(int x, int z, int width, int depth, int grid) {
        if (heights.length != grid * grid) return this.boundingBox.minY() + 12;
        // Maps the column onto grid coordinates: with width 41 and grid 5, x 25 gives gx 2.5, so
        // the value comes from samples 2 and 3 equally.
        float gx = Mth.clamp(x, 0, width - 1) * (grid - 1f) / (width - 1f);
        float gz = Mth.clamp(z, 0, depth - 1) * (grid - 1f) / (depth - 1f);
        // Capping the cell at grid-2 keeps x0+1 inside the array. At the far edge, x 40 gives gx
        // 4, cell 3 and fx 1, so the last sample is used exactly.
        int x0 = Math.min((int) gx, grid - 2);
        int z0 = Math.min((int) gz, grid - 2);
        float fx = gx - x0;
        float fz = gz - z0;
        // The four weights always sum to 1, so the result stays between the lowest and highest
        // neighbouring samples. Example: samples 64 and 70 with fx 0.2 and fz 0 give 65.2.
        float y = (1 - fx) * (1 - fz) * heights[z0 * grid + x0]
                + fx * (1 - fz) * heights[z0 * grid + x0 + 1]
                + (1 - fx) * fz * heights[(z0 + 1) * grid + x0]
                + fx * fz * heights[(z0 + 1) * grid + x0 + 1];
        // In the 65.2 example, grid 5 gives 66 through ceil, and any other grid gives 65 through
        // rounding.
        return grid == 5 ? (int) Math.ceil(y) : Math.round(y);
    }

    /** Structure-local top block (walkable surface) at a column, one lower away from the edges. */
    private int baseY(int x, int z) {
        // Distance in columns to the nearest footprint edge; columns 4 or more in are lowered one
        // block. Example: width 41 and x 2 give margin 2 and no drop; x 10, z 10 give margin 10
        // and a drop of one.
        int margin = Math.min(Math.min(x, layout.size.width - 1 - x), Math.min(z, layout.size.depth - 1 - z));
        return interpolated(x, z, layout.size.width, layout.size.depth, GRID) - this.boundingBox.minY() - (margin >= 4 ? 1 : 0);
    }

    /** Median of the surface heights at a plot's centre and four corners. */
    private int plotBase(Plot p) {
        // Samples the centre and the four corners through wx/wz, then takes the middle of the five
        // sorted values, so one outlying corner cannot raise or sink the plot. Example: 14, 15,
        // 15, 16, 20 give 15.
        int[] ys = {
                baseY(p.x(), p.z()),
                baseY(p.wx(-p.halfW(), -p.halfD()), p.wz(-p.halfW(), -p.halfD())),
                baseY(p.wx(p.halfW(), -p.halfD()), p.wz(p.halfW(), -p.halfD())),
                baseY(p.wx(-p.halfW(), p.halfD()), p.wz(-p.halfW(), p.halfD())),
                baseY(p.wx(p.halfW(), p.halfD()), p.wz(p.halfW(), p.halfD()))
        };
        Arrays.sort(ys);
        return ys[2];
    }

    /** Stable hash in [0, bound) from the layout seed, a position and a salt. */
    private int hash(int x, int z, int salt, int bound) {
        // Large multipliers spread x, z and salt before the xor-shift and multiply steps. A
        // different salt gives an unrelated pattern at the same position.
        long v = layout.seed ^ (x * 341873128712L) ^ (z * 132897987521L) ^ (salt * 42595009L);
        v ^= v >>> 33;
        v *= 0xff51afd7ed558ccdL;
        v ^= v >>> 33;
        // floorMod with a positive bound gives 0..bound-1 even when v is negative, where % would
        // give a negative result.
        return (int) Math.floorMod(v, (long) bound);
    }

    // ── Placement helpers (structure-local coords; bounds-clipped by `put`) ────

    private void put(WorldGenLevel level, BoundingBox box, BlockState state, int localX, int localY, int localZ) {
        BlockPos pos = world(localX, localY, localZ);
        // Placed only inside both the piece's own box and the box postProcess was handed, so each
        // chunk pass writes only its own blocks.
        if (this.boundingBox.isInside(pos) && box.isInside(pos)) {
            // Only UPDATE_CLIENTS is set, so neighbours get no block updates; fences and similar
            // blocks keep exactly the connection states set here.
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        }
    }

    private void put(WorldGenLevel level, BoundingBox box, Block block, int localX, int localY, int localZ) {
        put(level, box, block.defaultBlockState(), localX, localY, localZ);
    }

    private static Rotation rotation(Plot p) {
        // Facings 1..3 map to quarter turns; 0 or any other value means no rotation.
        return switch (p.facing()) {
            case 1 -> Rotation.CLOCKWISE_90;
            case 2 -> Rotation.CLOCKWISE_180;
            case 3 -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    /** Plot-local (u,v) to structure coords, with the state rotated to the plot's facing;
     *  +v is the plot's entrance side. */
    private void at(WorldGenLevel level, BoundingBox box, Plot p, int localY, BlockState state, int u, int v) {
        // The block state is rotated with the plot, and (u, v) is placed through wx/wz, so
        // facing-dependent blocks keep their direction relative to the plot.
        put(level, box, state.rotate(rotation(p)), p.wx(u, v), localY, p.wz(u, v));
    }

    private void at(WorldGenLevel level, BoundingBox box, Plot p, int localY, Block block, int u, int v) {
        at(level, box, p, localY, block.defaultBlockState(), u, v);
    }

    /**
     * true connects along X for runs that go east-west; false connects along Z.
     */
    private BlockState fence(boolean eastWest) {
        return Blocks.SPRUCE_FENCE.defaultBlockState()
                .setValue(BlockStateProperties.EAST, eastWest).setValue(BlockStateProperties.WEST, eastWest)
                .setValue(BlockStateProperties.NORTH, !eastWest).setValue(BlockStateProperties.SOUTH, !eastWest);
    }

    private BlockState log(Direction.Axis axis) {
        return Blocks.SPRUCE_LOG.defaultBlockState().setValue(BlockStateProperties.AXIS, axis);
    }

    private BlockState facing(Block block, Direction dir) {
        return block.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, dir);
    }

    /** Fills a column up to columnTopY (stone, dirt in the top two) from six blocks below the
     *  lower of columnTopY and the natural surface, then places the top block. */
    private void support(WorldGenLevel level, BoundingBox box, int localX, int columnTopY, int localZ, Block top) {
        // Example: target 15 and natural surface 13 give a fill from 7 to 14, with stone at 7..12,
        // dirt at 13..14 and the top block at 15.
        int natural = baseY(localX, localZ);
        int fillTop = Math.min(columnTopY, natural);
        // The fill starts six below whichever is lower, the target or the ground, and never below
        // local 0. It raises a pad where the target is higher and refills where it is lower;
        // blocks above the target are left as they are.
        for (int y = Math.max(0, fillTop - 6); y < columnTopY; y++) {
            put(level, box, y >= columnTopY - 2 ? Blocks.DIRT : Blocks.STONE, localX, y, localZ);
        }
        put(level, box, top, localX, columnTopY, localZ);
    }

    // ── Terrain ────────────────────────────────────────────────────────────────

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator chunkGenerator,
                            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        // Legacy pieces place nothing in any chunk.
        if (legacy) return;
        // Terrain comes first, so later stages can overwrite its cleared air and refilled ground.
        terrain(level, box);
        roads(level, box);
        for (Plot p : layout.plots) {
            switch (p.kind()) {
                case HUT, CHIEF -> lodge(level, box, p);
                case SHAMAN -> shaman(level, box, p);
                case FIRE -> firepit(level, box, p);
                case GATHERING -> gathering(level, box, p);
                case RUBBISH -> rubbish(level, box, p);
                case TIMBER -> timber(level, box, p);
                default -> { }
            }
        }
        palisade(level, box);
        // The lair is carved last, so terrain and foundation fills below the surface cannot
        // overwrite its rooms and walls.
        lair(level, box);
    }

    private void terrain(WorldGenLevel level, BoundingBox box) {
        // Limits the work to where the chunk box meets the camp footprint; when they do not meet,
        // x0 exceeds x1 and nothing is placed.
        int x0 = Math.max(0, box.minX() - this.boundingBox.minX());
        int x1 = Math.min(layout.size.width - 1, box.maxX() - this.boundingBox.minX());
        int z0 = Math.max(0, box.minZ() - this.boundingBox.minZ());
        int z1 = Math.min(layout.size.depth - 1, box.maxZ() - this.boundingBox.minZ());
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                // Each column is cleared from one above the surface up to the top of the piece
                // box.
                int y = baseY(x, z);
                // Clear everything above the surface.
                for (int cy = y + 1; cy <= this.boundingBox.getYSpan() - 1; cy++) {
                    put(level, box, Blocks.AIR, x, cy, z);
                }
                // Coarse dirt, podzol or grass in 3x3 patches.
                int blob = hash(Math.floorDiv(x, 3), Math.floorDiv(z, 3), 1, 12);
                // The blob hash is taken per 3 by 3 cell: values 0-4 (5 in 12) give coarse dirt,
                // 5-7 podzol, 8-11 grass.
                Block top = blob < 5 ? Blocks.COARSE_DIRT
                        : blob < 8 ? Blocks.PODZOL : Blocks.GRASS_BLOCK;
                // support rebuilds the column up to the surface, so cuts and dips under the
                // interpolated height are filled.
                support(level, box, x, y, z, top);
            }
        }
    }

    private void roads(WorldGenLevel level, BoundingBox box) {
        for (int x = 0; x < layout.size.width; x++) {
            for (int z = 0; z < layout.size.depth; z++) {
                // Only the surface block is swapped, with nothing cleared above it.
                if (!layout.isRoad(x, z, 1)) continue;
                // 1 in 6 road blocks is coarse dirt, the rest dirt path.
                int n = hash(x, z, 2, 6);
                put(level, box, n == 0 ? Blocks.COARSE_DIRT : Blocks.DIRT_PATH, x, baseY(x, z), z);
            }
        }
    }

    // ── Plot architecture ──────────────────────────────────────────────────────

    /** Levels the plot at its median height, rims it with cobblestone and clears the space above. */
    private int foundation(WorldGenLevel level, BoundingBox box, Plot p, boolean wood) {
        // The returned top is the floor level every plot builder places its structure on.
        int top = plotBase(p);
        for (int u = -p.halfW(); u <= p.halfW(); u++) {
            for (int v = -p.halfD(); v <= p.halfD(); v++) {
                int x = p.wx(u, v);
                int z = p.wz(u, v);
                // Every cell of the plot is raised or refilled to the median base, with planks for
                // built plots and coarse dirt otherwise.
                support(level, box, x, top, z, wood ? Blocks.SPRUCE_PLANKS : Blocks.COARSE_DIRT);
                // On the outer ring, the block one below the floor becomes cobblestone, 1 in 3
                // mossy, replacing the dirt support laid there.
                if (Math.abs(u) == p.halfW() || Math.abs(v) == p.halfD()) {
                    put(level, box, hash(x, z, 5, 3) == 0 ? Blocks.MOSSY_COBBLESTONE : Blocks.COBBLESTONE,
                            x, top - 1, z);
                }
                // Fourteen layers of air over each cell remove terrain and trees above the
                // levelled plot.
                for (int cy = top + 1; cy <= top + 14; cy++) {
                    put(level, box, Blocks.AIR, x, cy, z);
                }
            }
        }
        return top;
    }

    /** Wool for walls and roofs: gray patches in 2x2 cells, otherwise the plot style's colour. */
    private Block cloth(Plot p, int u, int v) {
        // Patches use 2 by 2 world cells, so neighbouring plots share one patch grid. n is 0..10:
        // 0-1 gray, 2 light gray, 3-10 the style colour.
        int n = hash(Math.floorDiv(p.wx(u, v), 2), Math.floorDiv(p.wz(u, v), 2), 7, 11);
        if (n < 2) return Blocks.GRAY_WOOL;
        if (n == 2) return Blocks.LIGHT_GRAY_WOOL;
        return p.style() == 0 ? Blocks.BROWN_WOOL : p.style() == 1 ? Blocks.GRAY_WOOL : Blocks.GREEN_WOOL;
    }

    private void lodge(WorldGenLevel level, BoundingBox box, Plot p) {
        // Builds on a plank floor at the plot's median base.
        int top = foundation(level, box, p, true);
        int w = p.halfW();
        int d = p.halfD();
        boolean chief = p.kind() == Kind.CHIEF;
        // Walls, rising toward the middle under the gabled roof.
        for (int u = -w; u <= w; u++) {
            for (int v = -d; v <= d; v++) {
                boolean edge = Math.abs(u) == w || Math.abs(v) == d;
                if (!edge) continue;
                // Wall height falls from the middle: w 4 gives 7 blocks at u 0 and 3 blocks at the
                // side walls.
                int wall = 3 + w - Math.abs(u);
                // Non-chief lodges get a one-wide doorway at u 0; the chief's is three wide.
                boolean doorway = v == d && Math.abs(u) <= (chief ? 1 : 0);
                for (int cy = top + 1; cy <= top + wall; cy++) {
                    if (doorway && cy <= top + 3) continue; // three-high doorway
                    // Side-wall corners and middle studs are logs.
                    boolean post = Math.abs(u) == w && (v == -d || v == d || v == 0);
                    // The bottom row is planks, posts are logs, and everything else is wool.
                    BlockState state = post ? log(Direction.Axis.Y)
                            : cy == top + 1 ? Blocks.SPRUCE_PLANKS.defaultBlockState()
                            : cloth(p, u, v).defaultBlockState();
                    at(level, box, p, cy, state, u, v);
                }
            }
        }
        // Gabled roof one block wider than the walls: log ridge, dark oak end ribs.
        for (int u = -w - 1; u <= w + 1; u++) {
            // For every |u| up to w, the roof height equals the wall top, so the roof replaces the
            // top wall block. The extra columns at u = ±(w+1) sit at top+3 as eaves.
            int topY = top + 3 + Math.max(0, w - Math.abs(u));
            for (int v = -d - 1; v <= d + 1; v++) {
                boolean ridge = chief && v == 0;
                // Rafter bands run across the front and back overhangs; the chief's roof adds one
                // over the middle.
                boolean rafter = v == -d - 1 || v == d + 1 || ridge;
                // Non-chief lodges of style 2 get a plank roof instead of wool.
                BlockState roof = u == 0
                        ? log(Direction.Axis.Z)
                        : rafter ? Blocks.DARK_OAK_PLANKS.defaultBlockState()
                        : p.style() == 2 && !chief
                        ? Blocks.SPRUCE_PLANKS.defaultBlockState()
                        : cloth(p, u, v).defaultBlockState();
                at(level, box, p, topY, roof, u, v);
            }
        }
        // Door jambs and lintel.
        int jamb = chief ? 2 : 1;
        // Jambs stand one column outside the doorway: at ±1 for huts and ±2 for the chief.
        for (int side : new int[]{-jamb, jamb}) {
            for (int cy = top + 1; cy <= top + 3; cy++) {
                at(level, box, p, cy, log(Direction.Axis.Y), side, d);
            }
        }
        // The lintel spans the jambs one above the three-high opening.
        for (int u = -jamb; u <= jamb; u++) {
            at(level, box, p, top + 4, log(Direction.Axis.X), u, d);
        }
        // Porch posts stand one row in front of the entrance wall.
        for (int u : new int[]{-2, 2}) {
            int x = p.wx(u, d + 1);
            int z = p.wz(u, d + 1);
            // Porch posts reach one below the lower of floor and ground.
            int stub = Math.max(1, Math.min(top, baseY(x, z)) - 1);
            // Example: floor 15 and ground 12 give a post from 11 to 18, so it always meets the
            // ground.
            for (int cy = stub; cy <= top + 3; cy++) {
                at(level, box, p, cy, log(Direction.Axis.Y), u, d + 1);
            }
        }
        for (int u = -2; u <= 2; u++) {
            at(level, box, p, top + 4, log(Direction.Axis.X), u, d + 1); // porch beam
        }
        // Hangs just under the ridge overhang, which is at top+3+w at u 0.
        at(level, box, p, top + 2 + w,
                Blocks.LANTERN.defaultBlockState().setValue(BlockStateProperties.HANGING, true), 0, d + 1);
        // The interior goes first; approach then lays the path outside the door.
        interior(level, box, p, top, chief);
        approach(level, box, p, top);
    }

    private void interior(WorldGenLevel level, BoundingBox box, Plot p, int top, boolean chief) {
        int w = p.halfW();
        int d = p.halfD();
        // The back of the plot is at -v, since +v is the entrance side.
        for (int u = -w + 1; u <= -w + 2; u++) { // wool bedding in the back corner
            for (int v = -d + 1; v <= -d + 3; v++) {
                at(level, box, p, top + 1, v == -d + 1 ? Blocks.LIGHT_GRAY_WOOL : Blocks.BROWN_WOOL, u, v);
            }
        }
        for (int u = -1; u <= 1; u++) { // central carpet runner
            for (int v = -1; v <= d - 1; v++) {
                // The bedding overlaps the runner only when w is 3 or less.
                if (u >= -w + 1 && u <= -w + 2 && v >= -d + 1 && v <= -d + 3) continue; // skip the bedding
                at(level, box, p, top + 1, chief ? Blocks.RED_CARPET : Blocks.GRAY_CARPET, u, v);
            }
        }
        // The chest stands in the back corner on the +u side.
        chest(level, box, p, top + 1, w - 1, -d + 1, chief ? CHIEF_LOOT : TENT_LOOT);
        at(level, box, p, top + 1, Blocks.CRAFTING_TABLE, w - 1, 0);
        at(level, box, p, top + 1, Blocks.BARREL, w - 1, -d + 2);
        // The lantern stands on the crafting table.
        at(level, box, p, top + 2, Blocks.LANTERN, w - 1, 0);
        // The throne faces the door, with log arms topped by slabs and a wool back under the
        // skull.
        if (chief) { // throne with a skull above it
            at(level, box, p, top + 1, facing(Blocks.DARK_OAK_STAIRS, Direction.NORTH), 0, -d + 1);
            for (int side : new int[]{-1, 1}) {
                at(level, box, p, top + 1, Blocks.DARK_OAK_LOG, side, -d + 1);
                at(level, box, p, top + 2, Blocks.SPRUCE_SLAB, side, -d + 1);
            }
            for (int cy = top + 2; cy <= top + 3; cy++) {
                at(level, box, p, cy, Blocks.BROWN_WOOL, 0, -d + 1);
            }
            at(level, box, p, top + 4, Blocks.SKELETON_SKULL, 0, -d + 1);
        }
    }

    private void shaman(WorldGenLevel level, BoundingBox box, Plot p) {
        int top = foundation(level, box, p, true);
        // Layers 1-3 are 9 wide, 4-5 are 7, 6-7 are 5 and 8-9 are 3.
        for (int cy = 1; cy <= 9; cy++) { // stepped, hollow dome
            int half = cy <= 3 ? 4 : cy <= 5 ? 3 : cy <= 7 ? 2 : 1;
            // On layers 3, 5, 7 and 9, the hollow test uses the next layer's half, so they are
            // filled one ring further in and form a ledge under the narrower layer above. Example:
            // layer 3 fills distances 3 and 4, while layer 1 fills only 4.
            int nextHalf = (cy == 3 || cy == 5 || cy == 7 || cy == 9) ? half - 1 : half;
            for (int u = -half; u <= half; u++) {
                for (int v = -half; v <= half; v++) {
                    // Layer 9 skips no cells, so it is a solid 3 by 3 cap.
                    if (Math.max(Math.abs(u), Math.abs(v)) < nextHalf && cy < 9) continue; // hollow inside
                    // A three-wide, three-high opening on the entrance side.
                    if (v == 4 && Math.abs(u) <= 1 && cy <= 3) continue; // doorway
                    boolean corner = Math.abs(u) == half && Math.abs(v) == half;
                    // Hashing per layer with cy as the salt gives 2 in 7 brown wool; the rest is
                    // light gray on layers 3, 6 and 9 and red terracotta elsewhere.
                    Block body = corner ? Blocks.SPRUCE_LOG
                            : hash(p.wx(u, v), p.wz(u, v), cy, 7) < 2 ? Blocks.BROWN_WOOL
                            : cy % 3 == 0 ? Blocks.LIGHT_GRAY_WOOL : Blocks.RED_TERRACOTTA;
                    at(level, box, p, top + cy, body, u, v);
                }
            }
        }
        // Pole with a skull on top.
        for (int cy = 10; cy <= 11; cy++) {
            // The pole stands on the solid cap at layer 9.
            at(level, box, p, top + cy, Blocks.SPRUCE_FENCE, 0, 0);
        }
        at(level, box, p, top + 12, Blocks.SKELETON_SKULL, 0, 0);
        for (int u = -2; u <= 2; u++) { // carpet floor
            for (int v = -2; v <= 2; v++) {
                if (v == 1 && Math.abs(u) == 1) continue;
                at(level, box, p, top + 1, Blocks.BROWN_CARPET, u, v);
            }
        }
        at(level, box, p, top + 1, Blocks.BREWING_STAND, -3, -2);
        at(level, box, p, top + 1, Blocks.CAULDRON, -3, 0);
        at(level, box, p, top + 1, Blocks.MOSSY_COBBLESTONE, 0, -3);
        at(level, box, p, top + 2, Blocks.SKELETON_SKULL, 0, -3);
        at(level, box, p, top + 1, Blocks.BROWN_WOOL, -3, 2);
        at(level, box, p, top + 1, Blocks.LIGHT_GRAY_WOOL, -3, 3);
        at(level, box, p, top + 2, Blocks.LANTERN, 0, -2);
        // Placed after the carpet, so this plank replaces the carpet at (0, -2) and holds the
        // lantern.
        at(level, box, p, top + 1, Blocks.SPRUCE_PLANKS, 0, -2);
        chest(level, box, p, top + 1, 3, -2, SHAMAN_LOOT);
        approach(level, box, p, top);
    }

    private void gathering(WorldGenLevel level, BoundingBox box, Plot p) {
        // Builds on a coarse dirt floor.
        int top = foundation(level, box, p, false);
        for (int u : new int[]{-4, 4}) { // corner posts
            for (int v : new int[]{-4, 4}) {
                for (int cy = 1; cy <= 4; cy++) {
                    at(level, box, p, top + cy, log(Direction.Axis.Y), u, v);
                }
            }
        }
        for (int u = -5; u <= 5; u++) { // roof, raised toward the middle
            for (int v = -5; v <= 5; v++) {
                // The roof rises in steps toward the middle: |u| 0 gives 7, 1-2 give 6 and 3 or
                // more give 5 above the floor.
                int y = 5 + Math.max(0, (4 - Math.abs(u)) / 2);
                // Front and back roof edges are plank boards; the inner rows are wool.
                at(level, box, p, top + y, Math.abs(v) == 5 ? Blocks.SPRUCE_PLANKS : cloth(p, u, v), u, v);
            }
        }
        for (int u = -4; u <= 4; u++) { // rear beam
            at(level, box, p, top + 4, log(Direction.Axis.X), u, -4);
        }
        // A north-south railing between the two posts on the -u side; at rotates it with the plot.
        for (int v = -3; v <= 3; v++) { // side railing
            at(level, box, p, top + 1, fence(false), -4, v);
        }
        // Fence posts topped with pressure plates form the table.
        for (int u = -2; u <= 2; u++) { // long table
            at(level, box, p, top + 1, Blocks.SPRUCE_FENCE, u, -1);
            at(level, box, p, top + 2, Blocks.SPRUCE_PRESSURE_PLATE, u, -1);
        }
        // Benches stand on both sides of the table, at v -3 and 2.
        bench(level, box, p, top, 0, -3, 2);
        bench(level, box, p, top, 0, 2, 2);
        chest(level, box, p, top + 1, 3, -3, SUPPLY_LOOT);
        at(level, box, p, top + 1, Blocks.BARREL, 3, 0);
        at(level, box, p, top + 2, Blocks.LANTERN, 3, 0);
        approach(level, box, p, top);
    }

    private void bench(WorldGenLevel level, BoundingBox box, Plot p, int top, int u, int v, int half) {
        // Each bench is 2*half+1 long: X-axis logs with slabs on top, turned with the plot.
        for (int i = -half; i <= half; i++) { // log seat topped with slabs
            at(level, box, p, top + 1, log(Direction.Axis.X), u + i, v);
            at(level, box, p, top + 2, Blocks.SPRUCE_SLAB, u + i, v);
        }
    }

    private void firepit(WorldGenLevel level, BoundingBox box, Plot p) {
        int top = foundation(level, box, p, false);
        for (int u = -1; u <= 1; u++) { // stone ring
            for (int v = -1; v <= 1; v++) {
                // Cobblestone replaces the floor under the ring, and slabs go around the open
                // centre.
                at(level, box, p, top, Blocks.COBBLESTONE, u, v);
                if (u == 0 && v == 0) continue;
                at(level, box, p, top + 1, Blocks.COBBLESTONE_SLAB, u, v);
            }
        }
        at(level, box, p, top + 1, Blocks.CAMPFIRE, 0, 0);
        // Cobblestone wall posts at u ±2; the beam placed next replaces their top block at top+4.
        for (int u : new int[]{-2, 2}) { // cobblestone wall posts + beam over the fire
            for (int cy = 1; cy <= 4; cy++) {
                at(level, box, p, top + cy, Blocks.COBBLESTONE_WALL, u, 0);
            }
        }
        for (int u = -2; u <= 2; u++) {
            at(level, box, p, top + 4, log(Direction.Axis.X), u, 0);
        }
        // The chain hangs from the beam, and the cauldron sits right above the campfire.
        at(level, box, p, top + 3, Blocks.CHAIN, 0, 0);
        at(level, box, p, top + 2, Blocks.CAULDRON, 0, 0);
        bench(level, box, p, top, 0, -3, 2); // benches on either side
        bench(level, box, p, top, 0, 3, 2);
        at(level, box, p, top + 1, Blocks.BARREL, -4, -1);
        at(level, box, p, top + 1, Blocks.HAY_BLOCK, 4, 2);
    }

    private void rubbish(WorldGenLevel level, BoundingBox box, Plot p) {
        // No foundation: the pit is sunk below the plot's median base instead of levelled at it.
        int top = plotBase(p);
        // The pit is always 7 wide in u, whatever the plot's halfW.
        for (int u = -3; u <= 3; u++) { // sunken mud pit with a mossy rim
            for (int v = -p.halfD(); v <= p.halfD(); v++) {
                boolean rim = Math.abs(u) == 3 || Math.abs(v) == p.halfD();
                // The rim is one below the base and the floor two below, so the pit is one block
                // deep inside the rim.
                int floor = rim ? top - 1 : top - 2;
                // support takes local coordinates, so the plot offset goes through wx/wz here
                // rather than through at.
                support(level, box, p.wx(u, v), floor, p.wz(u, v), rim ? Blocks.MOSSY_COBBLESTONE : Blocks.MUD);
                // Clears from just above the floor to three above the base, removing terrain left
                // over the pit.
                for (int cy = floor + 1; cy <= top + 3; cy++) {
                    at(level, box, p, cy, Blocks.AIR, u, v);
                }
                // 1 in 3 rim blocks get a moss carpet on top.
                if (rim && hash(p.wx(u, v), p.wz(u, v), 9, 3) == 0) {
                    at(level, box, p, top, Blocks.MOSS_CARPET, u, v);
                }
            }
        }
        at(level, box, p, top - 1, Blocks.BONE_BLOCK, -2, 0);
        at(level, box, p, top - 2, Blocks.ROOTED_DIRT, 2, 0); // grass growing on rooted dirt
        // Grass on the rooted dirt, in the pit's air layer.
        at(level, box, p, top - 1, Blocks.SHORT_GRASS, 2, 0);
    }

    private void timber(WorldGenLevel level, BoundingBox box, Plot p) {
        // Builds on a coarse dirt floor.
        int top = foundation(level, box, p, false);
        for (int u = -3; u <= 3; u++) { // log pile: two rows with a shorter one on top
            for (int v : new int[]{-1, 1}) {
                at(level, box, p, top + 1, log(Direction.Axis.X), u, v);
            }
            if (Math.abs(u) < 3) {
                at(level, box, p, top + 2, log(Direction.Axis.X), u, 0);
            }
        }
        at(level, box, p, top + 1, Blocks.OAK_LOG, -3, 0); // one odd oak log
    }

    private void chest(WorldGenLevel level, BoundingBox box, Plot p, int localY, int u, int v,
                       ResourceKey<LootTable> loot) {
        // The same seed formula as chestAt, so a chest's loot seed depends only on the layout seed
        // and its position.
        RandomSource cr = RandomSource.create(layout.seed ^ p.wx(u, v) * 73856093L ^ p.wz(u, v) * 19349663L);
        // The chest is turned with the plot, like blocks placed through at.
        createChest(level, box, cr, world(p.wx(u, v), localY, p.wz(u, v)), loot,
                facing(Blocks.CHEST, Direction.SOUTH).rotate(rotation(p)));
    }

    /** Three-wide path out of the plot entrance, following the ground by at most one block per step. */
    private void approach(WorldGenLevel level, BoundingBox box, Plot p, int top) {
        // y carries the path height from step to step.
        int y = top;
        for (int step = 1; step <= 8; step++) {
            int v = p.halfD() + step;
            int cz0 = p.wz(0, v);
            int cx0 = p.wx(0, v);
            // Stops at the first step whose centre comes within two columns of the footprint edge,
            // so the path never reaches the palisade line at column 1 or width-2.
            if (cx0 < 2 || cx0 >= layout.size.width - 2 || cz0 < 2 || cz0 >= layout.size.depth - 2) break;
            int natural = baseY(cx0, cz0);
            // Example: floor 14 and ground 11 from step 3 give 13, 12, then 11, after which y
            // follows the ground one block per step.
            y = step <= 2 ? top : y + Mth.clamp(natural - y, -1, 1); // level stretch, then ±1 slope
            for (int u = -1; u <= 1; u++) {
                int x = p.wx(u, v);
                int z = p.wz(u, v);
                // Side cells near the edge are skipped one by one, while the centre line goes on.
                if (x < 2 || x >= layout.size.width - 2 || z < 2 || z >= layout.size.depth - 2) continue;
                boolean clearOfOtherPlots = true;
                // Cells inside any other plot are left alone, so a path cannot cut into a
                // neighbour's foundation.
                for (Plot q : layout.plots) {
                    if (q != p && q.contains(x, z, 0)) clearOfOtherPlots = false;
                }
                if (!clearOfOtherPlots) continue;
                support(level, box, x, y, z, Blocks.COARSE_DIRT);
                // Three blocks of air keep the path walkable under overhangs or slopes.
                for (int cy = 1; cy <= 3; cy++) { // headroom
                    put(level, box, Blocks.AIR, x, y + cy, z);
                }
            }
        }
    }

    // ── Palisade ───────────────────────────────────────────────────────────────

    private void palisade(WorldGenLevel level, BoundingBox box) {
        // Side 0 is z = 1, side 2 is z = depth-2, side 1 is x = width-2 and side 3 is x = 1.
        for (int side = 0; side < 4; side++) {
            boolean northSouth = side % 2 == 0; // sides 0/2 run along X
            // t runs from 1 to width-2 (or depth-2), so each side includes both corner columns,
            // and corners are built twice.
            int length = (northSouth ? layout.size.width : layout.size.depth) - 2;
            int lastPost = 1;
            for (int t = 1; t <= length; t++) {
                int x = northSouth ? t : (side == 1 ? layout.size.width - 2 : 1);
                int z = northSouth ? (side == 0 ? 1 : layout.size.depth - 2) : t;
                boolean gapped = false;
                for (GoblinCampLayout.Gate g : layout.gates) {
                    if (Math.abs(x - g.x()) + Math.abs(z - g.z()) <= 2) gapped = true;
                }
                // Posts 2-4 apart, spacing hashed per position and side.
                boolean postCol = t == lastPost || t == length;
                // The next post lands 2-4 columns on. Example: a post at t 1 with hash 1 sets the
                // next at 4; there, hash 0 sets the next at 6. The last column of a side is always
                // a post.
                if (postCol) lastPost = t + 2 + hash(x, z, side, 3);
                // Spacing is updated before the gap check, so the post rhythm carries on through
                // the gap.
                if (gapped) continue; // gates build their own frame
                int top = baseY(x, z);
                // Palisade height follows each column's surface, not a plot base.
                if (postCol) {
                    // Posts are 3-5 logs tall with a fence cap.
                    int log = 3 + hash(x, z, 13, 3); // log posts, 3-5 tall
                    for (int cy = 1; cy <= log; cy++) {
                        put(level, box, log(Direction.Axis.Y), x, top + cy, z);
                    }
                    put(level, box, fence(northSouth), x, top + log + 1, z);
                } else { // plank base with two fence rows
                    // Panels are a plank base with two fence rows connected along the side's
                    // direction.
                    put(level, box, Blocks.SPRUCE_PLANKS, x, top + 1, z);
                    put(level, box, fence(northSouth), x, top + 2, z);
                    put(level, box, fence(northSouth), x, top + 3, z);
                }
            }
        }
        // Gates are built after all four sides, so their frames replace any palisade blocks they
        // overlap.
        for (GoblinCampLayout.Gate g : layout.gates) gate(level, box, g);
    }

    /** Gateway through the palisade with wool banners over it. */
    private void gate(WorldGenLevel level, BoundingBox box, GoblinCampLayout.Gate g) {
        // Reuses the plot coordinate frame for the 7-wide run through the wall.
        Plot s = new Plot(Kind.HUT, g.x(), g.z(), 3, 1, g.facing(), 0);
        // The whole gate uses the surface height at the gate point, making its ground level across
        // the run.
        int top = baseY(g.x(), g.z());
        for (int i = -3; i <= 3; i++) {
            int x = s.wx(i, 0);
            int z = s.wz(i, 0);
            // Each column of the run is refilled to that height with coarse dirt, then cleared six
            // blocks up.
            support(level, box, x, top, z, Blocks.COARSE_DIRT);
            for (int cy = 1; cy <= 6; cy++) {
                at(level, box, s, top + cy, Blocks.AIR, i, 0);
            }
            // End posts get five logs, a fence and a torch above.
            if (Math.abs(i) == 3) { // log posts with fence caps and torches
                for (int cy = 1; cy <= 5; cy++) {
                    at(level, box, s, top + cy, log(Direction.Axis.Y), i, 0);
                }
                at(level, box, s, top + 6, Blocks.SPRUCE_FENCE, i, 0);
                at(level, box, s, top + 7, Blocks.TORCH, i, 0);
            } else {
                // Inner columns get a beam at top+5 and an open gate at ground level, so the way
                // through stays passable.
                at(level, box, s, top + 5, log(Direction.Axis.X), i, 0);
                at(level, box, s, top + 1,
                        facing(Blocks.SPRUCE_FENCE_GATE, Direction.SOUTH).setValue(BlockStateProperties.OPEN, true), i, 0);
            }
        }
        // Banners: red flanked by brown.
        at(level, box, s, top + 6, Blocks.BROWN_WOOL, -1, 0);
        // The wool sits on the beam, one above it at top+6.
        at(level, box, s, top + 6, Blocks.RED_WOOL, 0, 0);
        at(level, box, s, top + 6, Blocks.BROWN_WOOL, 1, 0);
    }
}
