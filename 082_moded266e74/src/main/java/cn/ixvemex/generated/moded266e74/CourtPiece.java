/*
 * A structure piece that keeps its origin, seed and two version numbers in its saved tag. For each
 * chunk clip it asks GrandCourtLayout to emit materials at offsets from the origin, maps each
 * material to a block state, and writes it only where both the clip and the piece's own box
 * contain it. Seal and reward niches then have their block entities configured with the spawner's
 * home position. When the saved terrain version is current, terrain groundwork runs before the
 * layout. A piece saved with layout version 0 generates nothing. All writes happen inside
 * CourtGeneration.ownWrites.
 */
package cn.ixvemex.generated.moded266e74;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/**
 * The serpent's court: the naga courtyard's first piece, built by GrandCourtLayout around its
 * origin (floor level), with the terrain levelled around it by CourtGroundwork. The naga spawner
 * stands at HOME_Y above the origin, which is the naga's home.
 */
public final class CourtPiece extends StructurePiece {
    private final BlockPos origin;
    /**
     * Passed to both the groundwork and the layout, so every chunk slice of the same court is
     * generated consistently.
     */
    private final long seed;
    /** GrandCourtLayout version the piece was built with; 0 for a court saved before the grand court. */
    private final int layoutVersion;
    /** CourtTerrain version; 0 for a court saved without terrain blending. */
    private final int terrainVersion;

    public CourtPiece(int x, int y, int z, long seed) {
        // The box spans CourtTerrain.MIN to MAX around the origin horizontally and
        // GrandCourtLayout.BOTTOM to TOP vertically; block writes outside it are dropped.
        super(GeneratedMod.COURT_PIECE.get(), 0, new BoundingBox(x + CourtTerrain.MIN, y + GrandCourtLayout.BOTTOM,
                z + CourtTerrain.MIN, x + CourtTerrain.MAX, y + GrandCourtLayout.TOP, z + CourtTerrain.MAX));
        this.origin = new BlockPos(x, y, z);
        this.seed = seed;
        this.layoutVersion = GrandCourtLayout.CURRENT_VERSION;
        this.terrainVersion = CourtTerrain.VERSION;
        // A null orientation leaves the piece unrotated and unmirrored, so layout offsets are
        // applied to the origin as they are.
        setOrientation(null);
    }

    public CourtPiece(StructurePieceSerializationContext context, CompoundTag tag) {
        super(GeneratedMod.COURT_PIECE.get(), tag);
        // Keys missing from an older tag read as 0, so such a court loads with layoutVersion 0
        // (not grand, nothing generated) and terrainVersion 0 (no blending).
        origin = BlockPos.of(tag.getLong("CourtOrigin"));
        seed = tag.getLong("CourtSeed");
        layoutVersion = tag.getInt("CourtLayoutVersion");
        terrainVersion = tag.getInt("CourtTerrainVersion");
        setOrientation(null);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        // These keys must match the ones read by the loading constructor.
        tag.putLong("CourtOrigin", origin.asLong());
        tag.putLong("CourtSeed", seed);
        tag.putInt("CourtLayoutVersion", layoutVersion);
        tag.putInt("CourtTerrainVersion", terrainVersion);
    }

    public BlockPos origin() { return origin; }

    public BlockPos home() { return origin.above(GrandCourtLayout.HOME_Y); }

    public boolean isGrand() { return layoutVersion > 0; }

    /**
     * Uses >=, so a version at or above CourtTerrain.VERSION blends, while 0 or an older version
     * skips the groundwork.
     */
    public boolean hasTerrainBlend() { return terrainVersion >= CourtTerrain.VERSION; }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager manager, ChunkGenerator generator,
            RandomSource random, BoundingBox clip, ChunkPos chunk, BlockPos pivot) {
        if (!isGrand()) return;
        CourtGeneration.ownWrites(() -> generate(level, clip));
    }

    private void generate(WorldGenLevel level, BoundingBox clip) {
        // The groundwork runs first, and the layout's blocks written afterwards overwrite whatever
        // it left at the same spots.
        if (hasTerrainBlend()) CourtGroundwork.prepare(this, level, clip, seed);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // One mutable cursor is reused for every emitted block instead of allocating a position
        // each time.
        GrandCourtLayout.generate((x, y, z, material) -> {
            cursor.set(origin.getX() + x, origin.getY() + y, origin.getZ() + z);
            // Both boxes are checked: the clip limits writes to the chunk being generated, and the
            // piece box limits them to the court's own extent.
            if (!clip.isInside(cursor) || !boundingBox.isInside(cursor)) return;
            BlockState state = state(material);
            if (state == null) return;
            // Flag 18 is UPDATE_CLIENTS plus UPDATE_KNOWN_SHAPE, so neighbouring blocks get no
            // shape updates during generation.
            level.setBlock(cursor, state, 18);
            boolean reward = material == GrandCourtLayout.Material.REWARD_N || material == GrandCourtLayout.Material.REWARD_S;
            // Only seal and reward cells configure their niche, and only if the placed block
            // actually has a NicheBlockEntity; reward is true only for REWARD_N and REWARD_S.
            if ((reward || material == GrandCourtLayout.Material.SEAL_N || material == GrandCourtLayout.Material.SEAL_S)
                    && level.getBlockEntity(cursor) instanceof NicheBlockEntity niche) {
                niche.configure(home(), reward, facing(material));
            }
        }, clip.minX() - origin.getX(), clip.maxX() - origin.getX(), clip.minZ() - origin.getZ(),
                clip.maxZ() - origin.getZ(), seed, layoutVersion);
    }

    /**
     * Reads the last letter of the material's name; for example, STAIR_W ends in 'W' and gives
     * WEST, and any letter other than N, S or W gives EAST.
     */
    private static Direction facing(GrandCourtLayout.Material material) {
        String name = material.name();
        return switch (name.charAt(name.length() - 1)) {
            case 'N' -> Direction.NORTH;
            case 'S' -> Direction.SOUTH;
            case 'W' -> Direction.WEST;
            default -> Direction.EAST;
        };
    }

    /** The block of each layout material; null where the block is missing (the spawner without Twilight Forest). */
    private static BlockState state(GrandCourtLayout.Material material) {
        // A switch expression over the enum with no default must cover every constant, so adding a
        // material without a case here fails to compile.
        return switch (material) {
            case AIR -> Blocks.AIR.defaultBlockState();
            case LIME -> GeneratedMod.LIMESTONE.get().defaultBlockState();
            case SCALE -> GeneratedMod.SCALESTONE.get().defaultBlockState();
            case MOSS -> GeneratedMod.MOSSY_STONE.get().defaultBlockState();
            case GLOW -> GeneratedMod.GLOW_STONE.get().defaultBlockState();
            case SHED -> GeneratedMod.SHED_STONE.get().defaultBlockState();
            case GRASS -> Blocks.GRASS_BLOCK.defaultBlockState();
            case WATER -> Blocks.WATER.defaultBlockState();
            case LEAVES -> Blocks.OAK_LEAVES.defaultBlockState();
            case SLAB -> GeneratedMod.SLAB.get().defaultBlockState();
            case STAIR_N, STAIR_S, STAIR_W, STAIR_E ->
                    GeneratedMod.STAIRS.get().defaultBlockState().setValue(StairBlock.FACING, facing(material));
            case MURAL_N, MURAL_S -> GeneratedMod.MURAL.get().defaultBlockState()
                    .setValue(HorizontalDirectionalBlock.FACING, facing(material));
            case SUPPLY_N, SUPPLY_S -> Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing(material));
            case SEAL_N, SEAL_S, REWARD_N, REWARD_S -> GeneratedMod.SEAL.get().defaultBlockState();
            // Looked up by id at generation time; when that block is not registered, the result is
            // null and generate skips the cell.
            case SPAWNER -> BuiltInRegistries.BLOCK.getOptional(
                    ResourceLocation.fromNamespaceAndPath("twilightforest", "naga_boss_spawner"))
                    .map(block -> block.defaultBlockState()).orElse(null);
        };
    }
}
