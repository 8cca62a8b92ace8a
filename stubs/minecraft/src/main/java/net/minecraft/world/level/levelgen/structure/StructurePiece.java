// Stand-in for Minecraft's StructurePiece: one box of a structure, written into the world block by block
// through its local coordinates (the orientation maps them as vanilla does), clipped to the chunk's box.
// A chest is placed as a plain chest (loot tables are the engine's).
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public abstract class StructurePiece {
    protected final StructurePieceType type;
    protected int genDepth;
    protected BoundingBox boundingBox;
    private Direction orientation;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox boundingBox) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = boundingBox;
    }

    /** A saved piece: its box from the tag's "BB" (minX, minY, minZ, maxX, maxY, maxZ). */
    protected StructurePiece(StructurePieceType type, CompoundTag tag) {
        // A tag without BB gives a null box here; vanilla fails to parse it.
        this(type, tag.getInt("GD"), tag.contains("BB") ? box(tag.getIntArray("BB")) : null);
    }

    private static BoundingBox box(int[] b) {
        return new BoundingBox(b[0], b[1], b[2], b[3], b[4], b[5]);
    }

    protected abstract void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag);

    public abstract void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator, RandomSource random,
            BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot);

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public Direction getOrientation() {
        return orientation;
    }

    public void setOrientation(Direction orientation) {
        this.orientation = orientation;
    }

    public void move(int x, int y, int z) {
        boundingBox = boundingBox.moved(x, y, z);
    }

    protected int getWorldX(int x, int z) {
        if (orientation == null) return x;
        return switch (orientation) {
            case NORTH, SOUTH -> boundingBox.minX() + x;
            case WEST -> boundingBox.maxX() - z;
            case EAST -> boundingBox.minX() + z;
            default -> x;
        };
    }

    protected int getWorldY(int y) {
        return orientation == null ? y : y + boundingBox.minY();
    }

    protected int getWorldZ(int x, int z) {
        if (orientation == null) return z;
        return switch (orientation) {
            case NORTH -> boundingBox.maxZ() - z;
            case SOUTH -> boundingBox.minZ() + z;
            case WEST, EAST -> boundingBox.minZ() + x;
            default -> z;
        };
    }

    protected BlockPos.MutableBlockPos getWorldPos(int x, int y, int z) {
        return new BlockPos.MutableBlockPos().set(getWorldX(x, z), getWorldY(y), getWorldZ(x, z));
    }

    protected void placeBlock(WorldGenLevel level, BlockState state, int x, int y, int z, BoundingBox box) {
        BlockPos pos = getWorldPos(x, y, z);
        // Sets the state as given; vanilla first mirrors and rotates it to the piece's
        // orientation.
        if (box.isInside(pos)) level.getLevel().setBlock(pos, state, 2);
    }

    /** Fills the box: its outer shell with edge, the rest with inside; with excludeAir, only where a block already stands. */
    protected void generateBox(WorldGenLevel level, BoundingBox box, int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
            BlockState edge, BlockState inside, boolean excludeAir) {
        for (int y = minY; y <= maxY; y++) for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) {
            if (excludeAir && level.getLevel().getBlockState(getWorldPos(x, y, z)).isAir()) continue;
            boolean shell = y == minY || y == maxY || x == minX || x == maxX || z == minZ || z == maxZ;
            placeBlock(level, shell ? edge : inside, x, y, z, box);
        }
    }

    protected void generateAirBox(WorldGenLevel level, BoundingBox box, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        BlockState air = Blocks.AIR.defaultBlockState();
        for (int y = minY; y <= maxY; y++) for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) placeBlock(level, air, x, y, z, box);
    }

    /** Fills down from the spot while air or liquid stands there, to the world's floor. */
    protected void fillColumnDown(WorldGenLevel level, BlockState state, int x, int y, int z, BoundingBox box) {
        BlockPos.MutableBlockPos pos = getWorldPos(x, y, z);
        if (!box.isInside(pos)) return;
        while (pos.getY() > level.getLevel().getMinBuildHeight() && level.getLevel().getBlockState(pos).canBeReplaced()) {
            level.getLevel().setBlock(pos, state, 2);
            pos.set(pos.getX(), pos.getY() - 1, pos.getZ());
        }
    }

    /** Places a chest there (inside the box) and answers whether it did. */
    protected boolean createChest(WorldGenLevel level, BoundingBox box, RandomSource random, int x, int y, int z, ResourceLocation lootTable) {
        BlockPos pos = getWorldPos(x, y, z);
        if (!box.isInside(pos) || level.getLevel().getBlockState(pos).is(Blocks.CHEST)) return false;
        level.getLevel().setBlock(pos, Blocks.CHEST.defaultBlockState(), 2);
        return true;
    }

    /** 1.21's form: a chest of that state at the world position (inside the box), filled from the loot table when opened (part 059). */
    protected boolean createChest(net.minecraft.world.level.ServerLevelAccessor level, BoundingBox box, RandomSource random, BlockPos pos,
            net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> lootTable, net.minecraft.world.level.block.state.BlockState state) {
        if (!box.isInside(pos) || level.getLevel().getBlockState(pos).is(Blocks.CHEST)) return false;
        level.getLevel().setBlock(pos, state, 2);
        net.minecraft.world.RandomizableContainer.setBlockEntityLootTable(level.getLevel(), random, pos, lootTable);
        return true;
    }
}
