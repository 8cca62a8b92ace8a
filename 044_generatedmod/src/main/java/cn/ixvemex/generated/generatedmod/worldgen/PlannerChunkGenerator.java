/*
 * Generates noise terrain only for chunks that overlap a square planned region, and adds forced
 * structures, ground foundations and per-cell spawn rules from the RuntimePlan held by the
 * PlannerBiomeSource. In m_255037_, starts the plan disallows are replaced with
 * StructureStart.f_73561_. One candidate forced-structure cell may then be picked by hashing, and
 * its structure is built against a flattened height context and moved onto the best sampled spot.
 * The moved bounds go into a shared concurrent map of foundations keyed by chunk, which the
 * m_214194_ and m_213609_ overrides later read to level the ground under and around each
 * structure. Spawn lists are filtered per cell and can gain forced entities at one configured
 * height.
 */
package cn.ixvemex.generated.generatedmod.worldgen;

import cn.ixvemex.generated.generatedmod.GeneratedMod;
import cn.ixvemex.generated.generatedmod.data.FilterMode;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.registries.ForgeRegistries;

public final class PlannerChunkGenerator extends NoiseBasedChunkGenerator {

    /**
     * The biome source field decodes only as a PlannerBiomeSource, so the constructor always gets
     * one and plan() can read the plan from it.
     */
    public static final Codec<PlannerChunkGenerator> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            PlannerBiomeSource.CODEC.fieldOf("biome_source").forGetter(PlannerChunkGenerator::plannerBiomeSource),
            NoiseGeneratorSettings.f_64431_.fieldOf("settings").forGetter(NoiseBasedChunkGenerator::m_224341_)
    ).apply(instance, PlannerChunkGenerator::new));

    /**
     * Each salt is XORed in before a separate RuntimePlan.mix call, so the cell pick, the percent
     * roll and the structure-id pick each get their own hash value.
     */
    private static final long STRUCTURE_SELECTION_SALT = 0x21f0aaad915f3d59L;
    private static final long STRUCTURE_CHANCE_SALT = 0x6c8e9cf570932bd5L;
    private static final long STRUCTURE_ID_SALT = 0x4f1bbcdc6762c2f5L;
    /**
     * Width of the sloped skirt around a foundation's core on every side; it also widens the set
     * of chunks a foundation is registered into.
     */
    private static final int FOUNDATION_MARGIN = 8;
    /**
     * Caps how far a foundation core reaches from its structure's center on each axis, and sets
     * the square in which the flattened height context answers; a structure 200 blocks wide
     * centered at x=0 gets a core of -64..64.
     */
    private static final int MAX_FOUNDATION_RADIUS = 64;

    private final PlannerBiomeSource plannerBiomeSource;
    /**
     * Keyed by chunkKey; compute swaps in a new immutable list each time, so readers see a whole
     * list. The shown code only adds entries, so the map keeps every foundation this generator
     * registers.
     */
    private final Map<Long, List<ForcedFoundation>> forcedFoundations = new ConcurrentHashMap<>();
    /**
     * Set only on the thread that is building a forced structure, so height queries from other
     * threads keep using the normal terrain.
     */
    private final ThreadLocal<SurfacePlacement> forcedSurfaceContext = new ThreadLocal<>();

    public PlannerChunkGenerator(PlannerBiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource, settings);
        this.plannerBiomeSource = biomeSource;
    }

    @Override
    protected Codec<? extends ChunkGenerator> m_6909_() {
        return GeneratedMod.PLANNER_CHUNK_GENERATOR.get();
    }

    // While a forced structure is being generated, report a flat surface around its placement.
    @Override
    public int m_214096_(int blockX, int blockZ, Heightmap.Types heightmap, LevelHeightAccessor heightAccessor, RandomState randomState) {
        // The match is a square, not a circle, and it ignores the heightmap type: a placement at
        // x=100 answers baseY for every x in 36..164 whose z is also within range.
        SurfacePlacement forcedSurface = forcedSurfaceContext.get();
        if (forcedSurface != null
                && Math.abs(blockX - forcedSurface.x()) <= MAX_FOUNDATION_RADIUS
                && Math.abs(blockZ - forcedSurface.z()) <= MAX_FOUNDATION_RADIUS) {
            return forcedSurface.baseY();
        }
        return super.m_214096_(blockX, blockZ, heightmap, heightAccessor, randomState);
    }

    @Override
    public CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender, RandomState randomState, StructureManager structureManager, ChunkAccess chunk) {
        // Outside the square the future completes at once with the chunk unchanged, so no noise
        // fill is written there.
        if (!intersectsPlannedWorld(chunk.m_7697_())) {
            return CompletableFuture.completedFuture(chunk);
        }
        return super.m_213974_(executor, blender, randomState, structureManager, chunk);
    }

    @Override
    public void m_214194_(WorldGenRegion region, StructureManager structureManager, RandomState randomState, ChunkAccess chunk) {
        // super.m_214194_ runs first so that the foundation blocks written afterwards overwrite
        // its surface.
        if (intersectsPlannedWorld(chunk.m_7697_())) {
            super.m_214194_(region, structureManager, randomState, chunk);
            // Restoring before applying puts foundations for starts recorded in this or
            // neighbouring chunks into the map, even when this generator instance never registered
            // them in createForcedStructure.
            restoreForcedFoundations(structureManager, chunk);
            applyForcedFoundations(chunk);
        }
    }

    @Override
    public void m_213679_(
            WorldGenRegion region,
            long seed,
            RandomState randomState,
            BiomeManager biomeManager,
            StructureManager structureManager,
            ChunkAccess chunk,
            GenerationStep.Carving carving
    ) {
        // Carving is skipped for chunks outside the planned square.
        if (intersectsPlannedWorld(chunk.m_7697_())) {
            super.m_213679_(region, seed, randomState, biomeManager, structureManager, chunk, carving);
        }
    }

    @Override
    public void m_255037_(RegistryAccess registryAccess, ChunkGeneratorStructureState structureState,
                          StructureManager structureManager, ChunkAccess chunk, StructureTemplateManager templateManager) {
        // No starts are created outside the square, not even the ones from super.
        if (!intersectsPlannedWorld(chunk.m_7697_())) {
            return;
        }
        super.m_255037_(registryAccess, structureState, structureManager, chunk, templateManager);

        Registry<Structure> structures = registryAccess.m_175515_(Registries.f_256944_);
        int blockX = chunk.m_7697_().m_151390_();
        int blockZ = chunk.m_7697_().m_151393_();
        // Iterates over a snapshot, so replacing starts inside the loop cannot disturb the
        // iteration.
        for (Map.Entry<Structure, StructureStart> entry : new ArrayList<>(chunk.m_6633_().entrySet())) {
            ResourceLocation id = structures.m_7981_(entry.getKey());
            // One position, blockX/blockZ, decides for every start in the chunk; ids the registry
            // cannot name are kept.
            if (id != null && !plan().allowsStructure(blockX, blockZ, id)) {
                chunk.m_213792_(entry.getKey(), StructureStart.f_73561_);
            }
        }

        // Runs after the filter loop, so the forced start placed here is never removed by
        // allowsStructure in this call.
        createForcedStructure(registryAccess, structureState, chunk, templateManager, structures);
    }

    private void createForcedStructure(
            RegistryAccess registryAccess,
            ChunkGeneratorStructureState structureState,
            ChunkAccess chunk,
            StructureTemplateManager templateManager,
            Registry<Structure> structures
    ) {
        List<RuntimePlan.RuntimeCell> candidates = plan().forcedStructureCellsForChunk(chunk.m_7697_());
        if (candidates.isEmpty()) {
            return;
        }

        long seed = structureState.m_254887_();
        // The result is deterministic for a given seed, chunk and profile. Shifting the profile
        // id's hash into the high 32 bits lets two profiles on the same seed make different
        // choices.
        long chunkHash = RuntimePlan.mix(
                seed ^ chunk.m_7697_().m_45588_() ^ STRUCTURE_SELECTION_SALT ^ ((long) plan().profileId().hashCode() << 32));
        RuntimePlan.RuntimeCell selectedCell = selectForcedStructureCell(candidates, chunkHash);
        // Masking z to 32 bits stops a negative z from sign-extending over the cell x, which sits
        // in the high half.
        long cellHash = RuntimePlan.mix(
                chunkHash ^ ((long) selectedCell.x() << 32) ^ (selectedCell.z() & 0xffff_ffffL) ^ STRUCTURE_CHANCE_SALT);
        // forcedStructureWeight doubles as a percent chance: the unsigned remainder is 0..99, so a
        // weight of 30 passes for 30 of the 100 values and a weight of 100 or more always passes.
        if (Long.remainderUnsigned(cellHash, 100L) >= selectedCell.forcedStructureWeight()) {
            return;
        }

        List<ResourceLocation> ids = selectedCell.forcedStructures();
        // Unsigned remainder keeps the index in 0..size-1 even when the mixed hash is negative.
        int idIndex = (int) Long.remainderUnsigned(RuntimePlan.mix(cellHash ^ STRUCTURE_ID_SALT), ids.size());
        ResourceLocation structureId = ids.get(idIndex);
        Structure structure = structures.m_7745_(structureId);
        // The same key also becomes the foundation id, and restoreForcedFoundations builds an
        // identical one, so a structure registers only once per chunk list.
        String warningKey = selectedCell.x() + ":" + selectedCell.z() + ":" + structureId;
        if (structure == null) {
            PlannerWorldEvents.reportGenerationWarning(warningKey,
                    "区域格 " + selectedCell.x() + ", " + selectedCell.z() + " 的强制结构 " + structureId + " 已不存在，已跳过生成。");
            return;
        }

        // A biome outside the structure's m_226559_ set only triggers a warning; generation still
        // goes ahead, because the biome predicate passed below accepts every biome.
        if (selectedCell.biome().isPresent()
                && !structure.m_226559_().m_203333_(selectedCell.biome().get())) {
            PlannerWorldEvents.reportGenerationWarning(warningKey + ":surface-override",
                    "区域格 " + selectedCell.x() + ", " + selectedCell.z() + " 的群系不在 " + structureId
                            + " 的原生群系列表中；已使用空旷地表强制模式，水域将自动形成陆地支撑。");
        }
        // The placement is found before generation so that it can serve as the flattened height
        // context during m_226596_.
        SurfacePlacement placement = findSurfacePlacement(selectedCell, structureState.m_255046_(), chunk);
        // A valid start already in the chunk, such as one from super, is reused instead of
        // generating a second one.
        StructureStart start = chunk.m_213652_(structure);
        if (start == null || !start.m_73603_()) {
            // The context is set just for the m_226596_ call, and finally removes it even if
            // generation throws, so later height queries on this thread see real terrain.
            forcedSurfaceContext.set(placement);
            try {
                start = structure.m_226596_(
                        registryAccess,
                        this,
                        plannerBiomeSource,
                        structureState.m_255046_(),
                        templateManager,
                        seed,
                        chunk.m_7697_(),
                        0,
                        chunk.m_183618_(),
                        ignored -> true
                );
            } finally {
                forcedSurfaceContext.remove();
            }
        }
        // The start can still be invalid after the flat-surface attempt; in that case a warning is
        // reported and nothing is stored.
        if (!start.m_73603_()) {
            PlannerWorldEvents.reportGenerationWarning(warningKey,
                    "区域格 " + selectedCell.x() + ", " + selectedCell.z() + " 的结构算法拒绝生成 " + structureId
                            + "；已尝试忽略群系限制并提供平坦地表，但其自身尺寸或维度条件仍不满足。");
            return;
        }

        // Returns null when the start has no pieces or there is no vertical room for it.
        RelocatedStructure relocated = moveStructureToOpenSurface(start, placement, chunk);
        if (relocated == null) {
            PlannerWorldEvents.reportGenerationWarning(warningKey,
                    "区域格 " + selectedCell.x() + ", " + selectedCell.z() + " 的 " + structureId + " 没有可放置的结构组件，已跳过生成。");
            return;
        }
        // The relocated start replaces the chunk's entry, and its moved bounds become the
        // foundation.
        chunk.m_213792_(structure, relocated.start());
        registerFoundation(warningKey, relocated.bounds());
    }

    private RelocatedStructure moveStructureToOpenSurface(StructureStart start, SurfacePlacement placement, ChunkAccess chunk) {
        // Only the list is new; m_6324_ is called on the same piece objects, so the original
        // start's pieces are shifted as well.
        List<StructurePiece> pieces = new ArrayList<>(start.m_73602_());
        if (pieces.isEmpty()) {
            return null;
        }
        BoundingBox originalBounds = new PiecesContainer(pieces).m_192756_();
        // The target is the placement height, capped by m_151558_() minus the bounds' m_71057_()
        // minus 2; a result below m_141937_() + 2 rejects the move.
        int targetBaseY = Math.min(placement.baseY(), chunk.m_151558_() - originalBounds.m_71057_() - 2);
        if (targetBaseY < chunk.m_141937_() + 2) {
            return null;
        }
        // The shift puts the bounds' m_162394_ x/z onto the placement and the bounds' m_162396_
        // onto targetBaseY; a center at x=10 with the placement at x=100 gives moveX=90.
        int moveX = placement.x() - originalBounds.m_162394_().m_123341_();
        int moveY = targetBaseY - originalBounds.m_162396_();
        int moveZ = placement.z() - originalBounds.m_162394_().m_123343_();
        for (StructurePiece piece : pieces) {
            piece.m_6324_(moveX, moveY, moveZ);
        }
        // The new start keeps the original's m_226861_, m_163625_ and m_73608_, and its bounds are
        // read again from the moved pieces through m_73601_.
        StructureStart relocated = new StructureStart(
                start.m_226861_(),
                start.m_163625_(),
                start.m_73608_(),
                new PiecesContainer(pieces)
        );
        return new RelocatedStructure(relocated, relocated.m_73601_());
    }

    private SurfacePlacement findSurfacePlacement(RuntimePlan.RuntimeCell cell, RandomState randomState, ChunkAccess heightAccessor) {
        // Long math avoids int overflow for large cell indices times cellSize before the cell is
        // clamped to ±radius. With cellSize 64, cell x=-2 and radius 100, rawMinX=-128 and
        // maxX=-65, so minX becomes -100 and centerX=-100+35/2=-83.
        long rawMinX = (long) cell.x() * plan().cellSize();
        long rawMinZ = (long) cell.z() * plan().cellSize();
        int minX = (int) Math.max(-plan().radius(), rawMinX);
        int minZ = (int) Math.max(-plan().radius(), rawMinZ);
        int maxX = (int) Math.min(plan().radius(), rawMinX + plan().cellSize() - 1L);
        int maxZ = (int) Math.min(plan().radius(), rawMinZ + plan().cellSize() - 1L);
        // Math.max(0, …) keeps the center at minX when clamping leaves maxX below minX.
        int centerX = minX + Math.max(0, maxX - minX) / 2;
        int centerZ = minZ + Math.max(0, maxZ - minZ) / 2;

        SurfacePlacement best = null;
        // Nine candidates on a 3x3 grid 6 blocks apart, each clamped into the cell; because the
        // comparison is strict, ties keep the earliest candidate.
        int[] offsets = {-6, 0, 6};
        for (int offsetX : offsets) {
            for (int offsetZ : offsets) {
                int candidateX = Math.max(minX, Math.min(maxX, centerX + offsetX));
                int candidateZ = Math.max(minZ, Math.min(maxZ, centerZ + offsetZ));
                SurfacePlacement candidate = scoreSurfacePlacement(
                        candidateX, candidateZ, centerX, centerZ, randomState, heightAccessor);
                if (best == null || candidate.score() < best.score()) {
                    best = candidate;
                }
            }
        }
        return best == null
                ? new SurfacePlacement(centerX, this.m_6337_() + 1, centerZ, Integer.MAX_VALUE)
                : best;
    }

    // Lower scores mean flatter, drier ground closer to the cell center.
    private SurfacePlacement scoreSurfacePlacement(
            int x,
            int z,
            int centerX,
            int centerZ,
            RandomState randomState,
            ChunkAccess heightAccessor
    ) {
        // Five columns are sampled: the candidate itself and four diagonal corners 5 blocks away.
        int[][] samples = {{0, 0}, {-5, -5}, {-5, 5}, {5, -5}, {5, 5}};
        int minimum = Integer.MAX_VALUE;
        int maximum = Integer.MIN_VALUE;
        int total = 0;
        int waterDepth = 0;
        for (int[] sample : samples) {
            int sampleX = x + sample[0];
            int sampleZ = z + sample[1];
            int floor = this.m_214096_(
                    sampleX, sampleZ, Heightmap.Types.OCEAN_FLOOR_WG, heightAccessor, randomState);
            int surface = this.m_214096_(
                    sampleX, sampleZ, Heightmap.Types.WORLD_SURFACE_WG, heightAccessor, randomState);
            minimum = Math.min(minimum, floor);
            maximum = Math.max(maximum, floor);
            total += floor;
            // Surface minus ocean floor counts the blocks above the floor in each column, and
            // these are summed over all five samples.
            waterDepth += Math.max(0, surface - floor);
        }

        // baseY is the rounded mean floor but at least m_6337_() + 1; floors 60, 62, 64, 63 and 61
        // total 310 and give 62.
        int baseY = Math.max(this.m_6337_() + 1, Math.round((float) total / samples.length));
        int distance = Math.abs(x - centerX) + Math.abs(z - centerZ);
        // Relief is weighted heaviest. Floors spanning 4 blocks with no water at distance 6 score
        // 4*32+0+6=134, while a perfectly flat spot with 10 blocks of summed water depth at the
        // center scores 20 and wins.
        int score = (maximum - minimum) * 32 + waterDepth * 2 + distance;
        return new SurfacePlacement(x, baseY, z, score);
    }

    private void registerFoundation(String id, BoundingBox structureBounds) {
        int centerX = structureBounds.m_162394_().m_123341_();
        int centerZ = structureBounds.m_162394_().m_123343_();
        // The core is the structure bounds grown by 2 blocks and clamped to within 64 blocks of
        // the center; surfaceY sits one block below the bounds' m_162396_.
        int coreMinX = Math.max(structureBounds.m_162395_() - 2, centerX - MAX_FOUNDATION_RADIUS);
        int coreMaxX = Math.min(structureBounds.m_162399_() + 2, centerX + MAX_FOUNDATION_RADIUS);
        int coreMinZ = Math.max(structureBounds.m_162398_() - 2, centerZ - MAX_FOUNDATION_RADIUS);
        int coreMaxZ = Math.min(structureBounds.m_162401_() + 2, centerZ + MAX_FOUNDATION_RADIUS);
        ForcedFoundation foundation = new ForcedFoundation(
                id,
                coreMinX,
                coreMaxX,
                coreMinZ,
                coreMaxZ,
                structureBounds.m_162396_() - 1
        );

        // floorDiv maps negative block x to the correct chunk (-1 goes to chunk -1, not 0); the
        // range spans the skirt, so neighbouring chunks also get the foundation.
        int minChunkX = Math.floorDiv(foundation.outerMinX(), 16);
        int maxChunkX = Math.floorDiv(foundation.outerMaxX(), 16);
        int minChunkZ = Math.floorDiv(foundation.outerMinZ(), 16);
        int maxChunkZ = Math.floorDiv(foundation.outerMaxZ(), 16);
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                long key = chunkKey(chunkX, chunkZ);
                // compute is atomic per key, and a list is copied before it is changed. An id
                // already present is skipped, so repeated restores do not duplicate it, and the
                // first bounds registered under an id are the ones kept.
                forcedFoundations.compute(key, (ignored, existing) -> {
                    List<ForcedFoundation> merged = existing == null
                            ? new ArrayList<>() : new ArrayList<>(existing);
                    if (merged.stream().noneMatch(entry -> entry.id().equals(id))) {
                        merged.add(foundation);
                    }
                    return List.copyOf(merged);
                });
            }
        }
    }

    private void restoreForcedFoundations(StructureManager structureManager, ChunkAccess chunk) {
        Registry<Structure> structures = structureManager.m_220521_().m_175515_(Registries.f_256944_);
        // A skirt reaches 10 blocks past its structure's bounds, so a chunk under the skirt alone
        // references no start: the starts of forced structures that the neighbouring chunks
        // reference are read too.
        List<StructureStart> starts = new ArrayList<>();
        // Reads the 3x3 ring of chunks around this one.
        for (int chunkX = chunk.m_7697_().f_45578_ - 1; chunkX <= chunk.m_7697_().f_45578_ + 1; chunkX++) {
            for (int chunkZ = chunk.m_7697_().f_45579_ - 1; chunkZ <= chunk.m_7697_().f_45579_ + 1; chunkZ++) {
                // The filter keeps starts of any structure that some cell in the whole plan
                // forces; the anchor-cell check below narrows the set.
                starts.addAll(structureManager.m_220477_(new ChunkPos(chunkX, chunkZ), structure -> plan().cells().stream()
                        .anyMatch(cell -> cell.forcedStructures().contains(structures.m_7981_(structure)))));
            }
        }
        for (StructureStart start : starts) {
            if (start == null || !start.m_73603_()) {
                continue;
            }
            ResourceLocation structureId = structures.m_7981_(start.m_226861_());
            // The anchor cell is taken from the start's m_163625_ block position; starts anchored
            // in a cell that does not force that structure are ignored.
            RuntimePlan.RuntimeCell anchorCell = plan().cellAtBlock(
                    start.m_163625_().m_151390_(), start.m_163625_().m_151393_());
            if (structureId == null || anchorCell == null || !anchorCell.forcedStructures().contains(structureId)) {
                continue;
            }
            // Built in the same format as warningKey, so foundations already registered by
            // createForcedStructure are recognised as duplicates.
            String foundationId = anchorCell.x() + ":" + anchorCell.z() + ":" + structureId;
            registerFoundation(foundationId, start.m_73601_());
        }
    }

    private void applyForcedFoundations(ChunkAccess chunk) {
        List<ForcedFoundation> foundations = forcedFoundations.get(chunkKey(
                chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_));
        if (foundations == null || foundations.isEmpty()) {
            return;
        }
        int minX = chunk.m_7697_().m_45604_();
        int minZ = chunk.m_7697_().m_45605_();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int localX = 0; localX < 16; localX++) {
            int blockX = minX + localX;
            for (int localZ = 0; localZ < 16; localZ++) {
                int blockZ = minZ + localZ;
                // Where foundations overlap, the highest surface wins.
                int desiredSurface = Integer.MIN_VALUE;
                for (ForcedFoundation foundation : foundations) {
                    desiredSurface = Math.max(desiredSurface, foundation.surfaceAt(blockX, blockZ));
                }
                if (desiredSurface == Integer.MIN_VALUE) {
                    continue;
                }
                // Clamped to between m_141937_() + 1 and m_151558_() - 2.
                desiredSurface = Math.max(chunk.m_141937_() + 1,
                        Math.min(chunk.m_151558_() - 2, desiredSurface));

                // Heightmap values minus one give the top occupied y of each column.
                int worldTop = chunk.m_5885_(Heightmap.Types.WORLD_SURFACE_WG, localX, localZ) - 1;
                int oceanFloor = chunk.m_5885_(Heightmap.Types.OCEAN_FLOOR_WG, localX, localZ) - 1;
                boolean aboveWater = desiredSurface >= this.m_6337_();
                if (aboveWater) {
                    // Only above m_6337_() are the blocks from desiredSurface+1 up to the top
                    // replaced with f_50016_; for a lower target the existing column above it
                    // stays.
                    for (int y = Math.max(desiredSurface + 1, chunk.m_141937_());
                            y <= worldTop && y < chunk.m_151558_(); y++) {
                        chunk.m_6978_(cursor.m_122178_(blockX, y, blockZ),
                                Blocks.f_50016_.m_49966_(), false);
                    }
                }

                // Fill starts at the lower of oceanFloor+1 and desiredSurface-3. With desired 70
                // and floor 55, y 56..66 get f_50069_, 67..69 get f_50493_ and 70 gets the top
                // block. With a hill floor at 80, only 67..70 are written and 71 upward is
                // cleared.
                int fillStart = Math.max(chunk.m_141937_(), Math.min(oceanFloor + 1, desiredSurface - 3));
                for (int y = fillStart; y <= desiredSurface; y++) {
                    if (y == desiredSurface) {
                        chunk.m_6978_(cursor.m_122178_(blockX, y, blockZ),
                                (aboveWater ? Blocks.f_50440_ : Blocks.f_50493_).m_49966_(), false);
                    } else if (y >= desiredSurface - 3) {
                        chunk.m_6978_(cursor.m_122178_(blockX, y, blockZ),
                                Blocks.f_50493_.m_49966_(), false);
                    } else {
                        chunk.m_6978_(cursor.m_122178_(blockX, y, blockZ),
                                Blocks.f_50069_.m_49966_(), false);
                    }
                }
            }
        }
        chunk.m_8092_(true);
    }

    private static RuntimePlan.RuntimeCell selectForcedStructureCell(
            List<RuntimePlan.RuntimeCell> candidates, long hash) {
        // Cells are picked in proportion to their weight. With weights 30 and 50 the total is 80,
        // and a remainder of 45 leaves 15 after the first cell and -35 after the second, so the
        // second cell is chosen.
        int totalWeight = 0;
        for (RuntimePlan.RuntimeCell cell : candidates) {
            totalWeight += cell.forcedStructureWeight();
        }
        int selectedWeight = (int) Long.remainderUnsigned(hash, totalWeight);
        for (RuntimePlan.RuntimeCell cell : candidates) {
            selectedWeight -= cell.forcedStructureWeight();
            if (selectedWeight < 0) {
                return cell;
            }
        }
        // Reached only if the loop never goes negative; the last candidate is returned.
        return candidates.get(candidates.size() - 1);
    }

    @Override
    public WeightedRandomList<MobSpawnSettings.SpawnerData> m_223133_(
            Holder<Biome> biome,
            StructureManager structureManager,
            MobCategory category,
            BlockPos position
    ) {
        WeightedRandomList<MobSpawnSettings.SpawnerData> delegated =
                super.m_223133_(biome, structureManager, category, position);
        RuntimePlan.RuntimeCell cell = plan().cellAtBlock(position.m_123341_(), position.m_123343_());
        // Without a filter mode or forced entities, the delegated list is returned unchanged.
        if (cell == null || (cell.entityMode() == FilterMode.NONE && cell.forcedEntities().isEmpty())) {
            return delegated;
        }

        List<MobSpawnSettings.SpawnerData> entries = new ArrayList<>();
        // Forced entities apply only when y exactly equals the cell's forcedEntityHeight.
        boolean atForcedHeight = position.m_123342_() == cell.forcedEntityHeight();
        for (MobSpawnSettings.SpawnerData data : delegated.m_146338_()) {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(data.f_48404_);
            // Away from that height, forced entities are dropped from the normal list; other
            // entries pass through allowsEntity, and ids with no registry key are kept.
            if (id != null
                    && cell.forcedEntities().contains(id)
                    && !atForcedHeight) {
                continue;
            }
            if (id == null || plan().allowsEntity(position.m_123341_(), position.m_123343_(), id)) {
                entries.add(data);
            }
        }
        if (atForcedHeight) {
            for (ResourceLocation id : cell.forcedEntities()) {
                EntityType<?> entityType = ForgeRegistries.ENTITY_TYPES.getValue(id);
                // A forced entity is added only when its m_20674_() matches the requested category
                // and m_20654_() is true. It replaces any existing entry for that type, using
                // forcedEntityWeight and a group size of exactly one.
                if (entityType == null || entityType.m_20674_() != category || !entityType.m_20654_()) {
                    continue;
                }
                entries.removeIf(data -> data.f_48404_ == entityType);
                entries.add(new MobSpawnSettings.SpawnerData(
                        entityType, cell.forcedEntityWeight(), 1, 1));
            }
        }
        return WeightedRandomList.m_146328_(entries);
    }

    @Override
    public void m_213609_(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        if (intersectsPlannedWorld(chunk.m_7697_())) {
            // Applied again before super.m_213609_, which also covers foundations added to the map
            // after this chunk's m_214194_ call.
            applyForcedFoundations(chunk);
            super.m_213609_(level, chunk, structureManager);
        }
    }

    public boolean intersectsPlannedWorld(ChunkPos chunk) {
        int radius = plan().radius();
        // True when the chunk's block span overlaps -radius..radius on both axes; with radius 100,
        // chunk x 6 covering 96..111 passes, while chunk 7 starting at 112 does not.
        return chunk.m_45608_() >= -radius
                && chunk.m_45604_() <= radius
                && chunk.m_45609_() >= -radius
                && chunk.m_45605_() <= radius;
    }

    public PlannerBiomeSource plannerBiomeSource() {
        return plannerBiomeSource;
    }

    public RuntimePlan plan() {
        return plannerBiomeSource.plan();
    }

    private record SurfacePlacement(int x, int baseY, int z, int score) {
    }

    private record RelocatedStructure(StructureStart start, BoundingBox bounds) {
    }

    private static long chunkKey(int x, int z) {
        // x fills the low 32 bits and z the high 32, both masked so negatives don't overlap: (-1,
        // 2) packs to 0x00000002FFFFFFFF.
        return ((long) x & 0xffff_ffffL) | (((long) z & 0xffff_ffffL) << 32);
    }

    /**
     * Core bounds are inclusive; surfaceY is the target top block inside the core.
     */
    private record ForcedFoundation(
            String id,
            int minX, int maxX,
            int minZ, int maxZ,
            int surfaceY
    ) {
        private int outerMinX() { return minX - FOUNDATION_MARGIN; }
        private int outerMaxX() { return maxX + FOUNDATION_MARGIN; }
        private int outerMinZ() { return minZ - FOUNDATION_MARGIN; }
        private int outerMaxZ() { return maxZ + FOUNDATION_MARGIN; }

        // Outside the core the surface slopes down by one block every two blocks of distance.
        private int surfaceAt(int x, int z) {
            // Outside the margin the method returns Integer.MIN_VALUE, which
            // applyForcedFoundations reads as no foundation here.
            if (x < outerMinX() || x > outerMaxX() || z < outerMinZ() || z > outerMaxZ()) {
                return Integer.MIN_VALUE;
            }
            int distanceX = x < minX ? minX - x : Math.max(0, x - maxX);
            int distanceZ = z < minZ ? minZ - z : Math.max(0, z - maxZ);
            int distance = Math.max(distanceX, distanceZ);
            // Distance is the larger axis distance from the core; with surfaceY 70, distances 0,
            // 1, 2, 3 and 8 give 70, 69, 69, 68 and 66.
            return surfaceY - ((distance + 1) / 2);
        }
    }
}
