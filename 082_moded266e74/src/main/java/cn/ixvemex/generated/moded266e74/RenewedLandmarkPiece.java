/*
 * Generates one landmark court around an origin as a structure piece. The layout classes write
 * block-state strings through a DungeonLayout callback into a pending map. That map only keeps
 * positions inside both the chunk clip and the piece box. Those states are then parsed, once per
 * distinct string, and set. A second pass fills the loot tables and spawners. Only YETI, MAZE and
 * KNIGHT can be built new. A saved piece is restored from its tag by the second constructor.
 */
package cn.ixvemex.generated.moded266e74;

import java.util.HashMap;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public final class RenewedLandmarkPiece extends StructurePiece implements LandmarkVolume {
    /**
     * radius is the half-width on x and z, and bottom and top are y offsets from the origin. For
     * example, MAZE at y=64 gets a box from y 26 to 76, reaching 49 blocks out on each side.
     */
    public enum Kind {
        YETI(34, -8, 47),
        MAZE(49, -38, 12),
        KNIGHT(56, -40, 12),
        LICH(38, -12, 111),
        CLOUD(32, -16, 48),
        TOWER(64, -4, 191),
        INFERNAL(56, -12, 19);
        public final int radius, bottom, top;
        Kind(int radius, int bottom, int top) { this.radius = radius; this.bottom = bottom; this.top = top; }
        public boolean active() { return this == YETI || this == MAZE || this == KNIGHT; }
    }

    private final Kind kind;
    private final BlockPos origin;
    private final long seed;
    public RenewedLandmarkPiece(Kind kind, int x, int y, int z, long seed) {
        // The box is computed from the kind before the check below. An inactive kind throws before
        // any field is set.
        super(GeneratedMod.LANDMARK_PIECE.get(), 0, new BoundingBox(x - kind.radius, y + kind.bottom,
                z - kind.radius, x + kind.radius, y + kind.top, z + kind.radius));
        if (!kind.active()) throw new IllegalArgumentException("已停用的重制地标：" + kind);
        // setOrientation(null) applies no rotation or mirror, so layout coordinates are used as
        // they are.
        this.kind = kind; this.origin = new BlockPos(x, y, z); this.seed = seed; setOrientation(null);
    }
    public RenewedLandmarkPiece(StructurePieceSerializationContext context, CompoundTag tag) {
        super(GeneratedMod.LANDMARK_PIECE.get(), tag);
        // valueOf throws if the stored name matches no Kind.
        kind = Kind.valueOf(tag.getString("CourtKind"));
        origin = BlockPos.of(tag.getLong("CourtOrigin"));
        seed = tag.getLong("CourtSeed");
        setOrientation(null);
    }
    @Override protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putString("CourtKind", kind.name());
        tag.putLong("CourtOrigin", origin.asLong());
        tag.putLong("CourtSeed", seed);
        tag.putInt("CourtLayoutVersion", 3);
    }
    @Override public Kind kind() { return kind; }
    @Override public BlockPos origin() { return origin; }
    /**
     * x and z are absolute offsets, and y is signed. For MAZE, a point at y 0 with offset (5,5) is
     * protected, but one at (20,0) is not. For KNIGHT, z is absolute, so the strip with z of 27 or
     * more counts on both sides of the origin.
     */
    @Override public boolean protects(BlockPos p) {
        int x=Math.abs(p.getX()-origin.getX()), z=Math.abs(p.getZ()-origin.getZ());
        int y=p.getY()-origin.getY();
        if (!boundingBox.isInside(p)) return false;
        return switch (kind) {
            case YETI -> y <= 40;
            case MAZE -> y <= -10 || x <= 10 && z <= 10;
            case KNIGHT -> y <= 0 || x <= 9 && z >= 27;
            case LICH, CLOUD -> false;
            default -> throw new IncompatibleClassChangeError();
        };
    }
    @Override public void postProcess(WorldGenLevel level, StructureManager manager, ChunkGenerator generator,
            RandomSource random, BoundingBox clip, ChunkPos chunk, BlockPos pivot) {
        // A piece loaded from a tag can hold any kind, so inactive kinds do nothing here.
        if (!kind.active()) return;
        CourtGeneration.ownWrites(() -> generate(level, clip));
    }
    private record Placement(String state, String data) {}
    private void generate(WorldGenLevel level, BoundingBox clip) {
        // The ground preparation runs before any layout block is queued.
        LandmarkGroundwork.prepare(this, level, clip);
        HashMap<BlockPos,Placement> pending = new HashMap<>();
        DungeonLayout layout = new DungeonLayout((x,y,z,state,data) -> {
            // A later write to the same position replaces the earlier one, so layout order decides
            // the final block. The four bounds pass the clip to the layout in local coordinates.
            BlockPos p = origin.offset(x,y,z);
            if (clip.isInside(p) && boundingBox.isInside(p)) pending.put(p,new Placement(state,data));
        }, clip.minX()-origin.getX(), clip.maxX()-origin.getX(), clip.minZ()-origin.getZ(), clip.maxZ()-origin.getZ(), seed);
        switch (kind) {
            case YETI -> YetiCourtLayout.generate(layout,
                    (x,z) -> level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, origin.getX()+x, origin.getZ()+z)-origin.getY()-1,
                    (x,z) -> -2);
            case MAZE -> MinotaurCourtLayout.generate(layout);
            case KNIGHT -> KnightCourtLayout.generate(layout);
            case LICH, CLOUD -> { return; }
            default -> { }
        }
        // Each distinct string is parsed once. One invalid string stops the whole generation with
        // an IllegalStateException.
        HashMap<String,BlockState> palette=new HashMap<>();
        pending.forEach((p,placement) -> level.setBlock(p, palette.computeIfAbsent(
                placement.state(), s -> {
                    try { return BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK.asLookup(), s, false).blockState(); }
                    catch (Exception e) { throw new IllegalStateException("Invalid landmark block: " + s, e); }
                }), 18));
        // This runs as a separate pass after every block is set, so each block entity already
        // exists when it is configured.
        pending.forEach((p,placement) -> configure(level,p,placement.data()));
    }
    private void configure(WorldGenLevel level, BlockPos p, String data) {
        // An empty data string marks a plain block with nothing to set up.
        if (data.isEmpty()) return;
        BlockEntity be=level.getBlockEntity(p);
        if (data.startsWith("loot:") && be instanceof RandomizableContainerBlockEntity chest) {
            // XOR with the position gives each container its own loot seed, and the result repeats
            // for the same piece seed.
            chest.setLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                    ResourceLocation.parse(data.substring(5))), seed ^ p.asLong());
        } else if (data.startsWith("spawn:") && be instanceof SpawnerBlockEntity spawner) {
            EntityType<?> type=BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(data.substring(6)));
            if (type==null) throw new IllegalStateException("Missing landmark entity: " + data);
            spawner.setEntityId(type, RandomSource.create(seed ^ p.asLong()));
        }
        // The entity is marked changed whenever one exists, even if no prefix matched.
        if (be != null) be.setChanged();
    }
}
