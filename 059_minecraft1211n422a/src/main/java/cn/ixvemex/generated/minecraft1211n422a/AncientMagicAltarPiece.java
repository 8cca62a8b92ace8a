/*
 * Builds a deepslate altar inside a box 15 blocks wide, 13 tall and 15 deep around a centre point.
 * It lays a round patterned floor, a stepped dais topped by the stele block and lanterns, four
 * gates with carpet runners, corner pillars, one or two loot chests, and one to three queued witch
 * spawns. Coordinates are relative to the box's minimum corner, so relative y 4 is the centre's
 * own height. postProcess is given a chunkBox, and every write is limited to that box, so each
 * call builds only the part of the altar inside the current chunk. The chance of a second chest
 * and the number of witches are rolled inside postProcess itself.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.loot.LootTable;

public final class AncientMagicAltarPiece extends StructurePiece {

    private static final ResourceKey<LootTable> ALTAR_LOOT = ResourceKey.create(
            Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath(
                    "dimensional_mana",
                    "chests/ancient_magic_altar"
            )
    );

    public AncientMagicAltarPiece(BlockPos center) {
        super(
                GeneratedMod.ANCIENT_MAGIC_ALTAR_PIECE.get(),
                0,
                new BoundingBox(
                        center.getX() - 7,
                        center.getY() - 4,
                        center.getZ() - 7,
                        center.getX() + 7,
                        center.getY() + 8,
                        center.getZ() + 7
                )
        );
        // Facing SOUTH makes placeBlock map relative x and z straight to minX+x and minZ+z, the
        // same mapping worldPos uses for chests, carpets and witch points; any other facing would
        // make the two disagree.
        this.setOrientation(Direction.SOUTH);
    }

    /**
     * Rebuilds the piece from saved data, where the base class restores the bounding box and
     * orientation; SOUTH is applied if no orientation was stored, so coordinates match worldPos.
     */
    public AncientMagicAltarPiece(CompoundTag tag) {
        super(GeneratedMod.ANCIENT_MAGIC_ALTAR_PIECE.get(), tag);
        if (this.getOrientation() == null) {
            this.setOrientation(Direction.SOUTH);
        }
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        // Only a marker flag is written, since the base class already saves the bounding box and
        // nothing else is needed to rebuild the piece.
        tag.putBoolean("AncientMagicAltar", true);
    }

    @Override
    public void postProcess(
            WorldGenLevel level,
            StructureManager structureManager,
            ChunkGenerator generator,
            RandomSource random,
            BoundingBox chunkBox,
            ChunkPos chunkPos,
            BlockPos referencePos
    ) {
        BlockState brick = Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        BlockState tiles = Blocks.DEEPSLATE_TILES.defaultBlockState();
        BlockState cracked = Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
        BlockState polished = Blocks.POLISHED_DEEPSLATE.defaultBlockState();
        BlockState chiseled = Blocks.CHISELED_DEEPSLATE.defaultBlockState();
        BlockState cryingObsidian = Blocks.CRYING_OBSIDIAN.defaultBlockState();
        BlockState carpet = Blocks.PURPLE_CARPET.defaultBlockState();
        BlockState lantern = Blocks.SOUL_LANTERN.defaultBlockState();

        // The floor is a disc of squared distance around column (7,7); corners with ring > 50 are
        // skipped. From the edge inward: ring 40–50 is a polished rim, 33–39 a crying obsidian
        // band, then a polished cross along both axes (rx or rz ≤ 1), and tiles elsewhere.
        // Example: (10,9) has rx=3, rz=2, ring=13, and 10*7+9*13=187=17*11, so it becomes cracked
        // bricks.
        for (int dx = 0; dx < 15; dx++) {
            for (int dz = 0; dz < 15; dz++) {
                int rx = Math.abs(dx - 7);
                int rz = Math.abs(dz - 7);
                int ring = rx * rx + rz * rz;
                if (ring > 50) {
                    continue;
                }
                BlockState state;
                if (ring >= 40) {
                    state = polished;
                } else if (ring >= 33) {
                    state = cryingObsidian;
                } else if (rx <= 1 || rz <= 1) {
                    state = polished;
                } else {
                    state = ((dx * 7 + dz * 13) % 17 == 0) ? cracked : tiles;
                }
                placeBlock(level, state, dx, 4, dz, chunkBox);
                // Fills brick downward from the layer under the floor so the disc is supported
                // where the ground drops away below it.
                fillColumnDown(level, brick, dx, 3, dz, chunkBox);
            }
        }

        // A 7×7 dais one layer above the floor: a chiseled border around a polished 5×5 centre.
        for (int dx = 4; dx <= 10; dx++) {
            for (int dz = 4; dz <= 10; dz++) {
                boolean inner = dx > 4 && dx < 10 && dz > 4 && dz < 10;
                BlockState state = inner ? polished : chiseled;
                placeBlock(level, state, dx, 5, dz, chunkBox);
            }
        }

        // Two smaller steps, a 5×5 of tiles and then a 3×3 of brick, with a crying obsidian block
        // at the centre of the top step that the stele stands on.
        generateBox(level, chunkBox, 5, 6, 5, 9, 6, 9, tiles, tiles, false);
        generateBox(level, chunkBox, 6, 7, 6, 8, 7, 8, brick, brick, false);
        placeBlock(level, cryingObsidian, 7, 7, 7, chunkBox);

        // The stele sits on the centre column at y 8, with a soul lantern on each of its four
        // sides.
        placeBlock(
                level,
                GeneratedMod.MOD_BLOCKS.get("ancient_magic_stele").get()
                        .defaultBlockState()
                        .setValue(AncientMagicSteleBlock.FACING, Direction.SOUTH),
                7, 8, 7, chunkBox
        );
        placeBlock(level, lantern, 6, 8, 7, chunkBox);
        placeBlock(level, lantern, 8, 8, 7, chunkBox);
        placeBlock(level, lantern, 7, 8, 6, chunkBox);
        placeBlock(level, lantern, 7, 8, 8, chunkBox);

        // Each gate has two posts four blocks apart on one side of the disc. For example {5,1} and
        // {9,1} flank the north runner that spans x 6–8.
        int[][][] gates = {
                {{5, 1}, {9, 1}}, {{5, 13}, {9, 13}}, {{1, 5}, {1, 9}}, {{13, 5}, {13, 9}}
        };
        for (int[][] gate : gates) {
            for (int[] pillar : gate) {
                buildGatePost(level, chunkBox, pillar[0], pillar[1], chiseled, brick, lantern);
            }
        }

        // Runners go from each disc edge to the dais. They must run after the floor is built,
        // because carpetRunner checks the floor blocks already placed.
        carpetRunner(level, chunkBox, carpet, 6, 1, 8, 3);
        carpetRunner(level, chunkBox, carpet, 6, 11, 8, 13);
        carpetRunner(level, chunkBox, carpet, 1, 6, 3, 8);
        carpetRunner(level, chunkBox, carpet, 11, 6, 13, 8);

        // Each corner point has ring 5²+5²=50, the last value still inside the polished rim, so
        // every pillar stands on the floor.
        int[][] corners = {{2, 2}, {12, 2}, {2, 12}, {12, 12}};
        for (int[] corner : corners) {
            int cx = corner[0];
            int cz = corner[1];
            placeBlock(level, chiseled, cx, 5, cz, chunkBox);
            placeBlock(level, brick, cx, 6, cz, chunkBox);
            placeBlock(level, cryingObsidian, cx, 7, cz, chunkBox);
            placeBlock(level, brick, cx, 8, cz, chunkBox);
            placeBlock(level, chiseled, cx, 9, cz, chunkBox);
            placeBlock(level, lantern, cx, 10, cz, chunkBox);
        }

        // The first chest is always attempted, and the second only on a true nextBoolean; each
        // appears only if its position is inside the chunk being built.
        createLootChest(level, random, chunkBox, 4, 5, 2, Direction.NORTH);
        if (random.nextBoolean()) {
            createLootChest(level, random, chunkBox, 10, 5, 12, Direction.SOUTH);
        }

        // witchCount is 1–3 and uses the first witchCount spawn points in order; each point is
        // queued only by the call whose chunkBox contains it, so no point is queued twice by
        // different chunks.
        int witchCount = 1 + random.nextInt(3);
        int[][] spawnPoints = {{4, 5, 3}, {10, 5, 11}, {3, 5, 10}};
        for (int i = 0; i < witchCount; i++) {
            if (chunkBox.isInside(worldPos(spawnPoints[i][0], spawnPoints[i][1], spawnPoints[i][2]))) {
                spawnWitch(level, spawnPoints[i][0], spawnPoints[i][1], spawnPoints[i][2]);
            }
        }
    }

    private void buildGatePost(
            WorldGenLevel level,
            BoundingBox chunkBox,
            int x,
            int z,
            BlockState chiseled,
            BlockState brick,
            BlockState lantern
    ) {
        placeBlock(level, chiseled, x, 5, z, chunkBox);
        placeBlock(level, brick, x, 6, z, chunkBox);
        placeBlock(level, chiseled, x, 7, z, chunkBox);
        placeBlock(level, lantern, x, 8, z, chunkBox);
    }

    private void carpetRunner(
            WorldGenLevel level,
            BoundingBox chunkBox,
            BlockState carpet,
            int x1,
            int z1,
            int x2,
            int z2
    ) {
        for (int x = x1; x <= x2; x++) {
            for (int z = z1; z <= z2; z++) {
                // Reads the world directly through worldPos: carpet goes only where the floor
                // block is solid and the block above is air, so posts and existing blocks are not
                // covered.
                if (level.getBlockState(worldPos(x, 4, z)).isSolid()
                        && level.getBlockState(worldPos(x, 5, z)).isAir()) {
                    placeBlock(level, carpet, x, 5, z, chunkBox);
                }
            }
        }
    }

    private void createLootChest(
            WorldGenLevel level,
            RandomSource random,
            BoundingBox chunkBox,
            int relX,
            int relY,
            int relZ,
            Direction facing
    ) {
        // setBlock does not clip to chunkBox the way placeBlock does, so the position is checked
        // by hand; the facing is also used exactly as given, with no orientation change.
        BlockPos pos = worldPos(relX, relY, relZ);
        if (!chunkBox.isInside(pos)) {
            return;
        }
        level.setBlock(
                pos,
                Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing),
                Block.UPDATE_CLIENTS
        );
        // Attaches the altar loot table and a seed from random to the chest's block entity, so the
        // contents are filled when the loot is generated, not now.
        RandomizableContainer.setBlockEntityLootTable(level, random, pos, ALTAR_LOOT);
    }

    private void spawnWitch(WorldGenLevel level, int relX, int relY, int relZ) {
        BlockPos spawnPos = worldPos(relX, relY, relZ);
        // The witch is not created here; the position and the server level behind the generation
        // level are passed to WorldgenSpawnQueue.
        WorldgenSpawnQueue.queueWitch(level.getLevel(), spawnPos);
    }

    /**
     * Adds plain offsets to the box's minimum corner with no rotation or mirroring, which matches
     * placeBlock only because the orientation is SOUTH.
     */
    private BlockPos worldPos(int relX, int relY, int relZ) {
        return new BlockPos(
                boundingBox.minX() + relX,
                boundingBox.minY() + relY,
                boundingBox.minZ() + relZ
        );
    }
}
