/*
 * Splits a large landmark into cells of at most 32 blocks on each side, one structure piece per
 * cell. Each piece saves only its kind, origin, seed, version, entry rise and cell box, and
 * rebuilds the rest from the shared plan in GrandLayouts. When a chunk is post-processed, the
 * piece draws the plan ops recorded for its cell into a buffer. That buffer is clipped to the
 * chunk box and to build height. YETI and KNIGHT pieces then blend it with sampled natural
 * terrain. Blocks are written first, then block entities are configured, then marker entities are
 * spawned.
 */
package cn.ixvemex.generated.moded266e74;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.IntBinaryOperator;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.network.Filterable;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/** 大构分片：以一次确定性生成的共享方块计划为底，分别写入所影响的 32³ 区块切片。 */
public final class GrandLandmarkPiece extends StructurePiece implements LandmarkVolume {
    /**
     * Saved pieces whose version is below 30 are skipped by generate and protect nothing. A tag
     * with no Version key loads as 0, so such a piece is inert.
     */
    public static final int VERSION = 30;
    private final RenewedLandmarkPiece.Kind kind;
    private final BlockPos origin;
    private final long seed;
    private final int layoutVersion;
    /**
     * The cell, relative to origin. generate also uses this exact box as the key into
     * plan.cells().
     */
    private final GrandPlan.Box local;

    /**
     * Passed to GrandLayouts for both the bounds and the plan. For KNIGHT it is the top y of the
     * bounds and the highest y the blended shafts reach.
     */
    private final int entryRise;

    public GrandLandmarkPiece(RenewedLandmarkPiece.Kind kind, BlockPos origin, long seed, GrandPlan.Box local) {
        this(kind, origin, seed, local, 0);
    }

    public GrandLandmarkPiece(RenewedLandmarkPiece.Kind kind, BlockPos origin, long seed, GrandPlan.Box local, int entryRise) {
        // The world bounding box is the cell shifted by origin, with both corners inclusive.
        super(GeneratedMod.GRAND_PIECE.get(), 0, new net.minecraft.world.level.levelgen.structure.BoundingBox(
                origin.getX() + local.x1(), origin.getY() + local.y1(), origin.getZ() + local.z1(),
                origin.getX() + local.x2(), origin.getY() + local.y2(), origin.getZ() + local.z2()));
        this.kind = kind;
        this.origin = origin;
        this.seed = seed;
        this.layoutVersion = VERSION;
        this.local = local;
        this.entryRise = entryRise;
        setOrientation(null);
    }

    /**
     * Load path. An unknown Kind name makes valueOf throw, and a Local array that does not hold
     * six ints is rejected. A missing EntryRise loads as 0.
     */
    public GrandLandmarkPiece(StructurePieceSerializationContext ctx, CompoundTag tag) {
        super(GeneratedMod.GRAND_PIECE.get(), tag);
        this.kind = RenewedLandmarkPiece.Kind.valueOf(tag.getString("Kind"));
        this.origin = BlockPos.of(tag.getLong("Origin"));
        this.seed = tag.getLong("Seed");
        this.layoutVersion = tag.getInt("Version");
        this.entryRise = tag.getInt("EntryRise");
        int[] b = tag.getIntArray("Local");
        if (b.length != 6) throw new IllegalArgumentException("巨构分片存档损坏");
        this.local = new GrandPlan.Box(b[0], b[1], b[2], b[3], b[4], b[5]);
        setOrientation(null);
    }

    @Override protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.putString("Kind", kind.name());
        tag.putLong("Origin", origin.asLong());
        tag.putLong("Seed", seed);
        tag.putInt("Version", layoutVersion);
        tag.putInt("EntryRise", entryRise);
        // The order x1, y1, z1, x2, y2, z2 must match the order the loading constructor reads back
        // into Box.
        tag.putIntArray("Local", new int[]{local.x1(), local.y1(), local.z1(), local.x2(), local.y2(), local.z2()});
    }

    @Override public RenewedLandmarkPiece.Kind kind() { return kind; }
    @Override public BlockPos origin() { return origin; }

    @Override
    public boolean protects(BlockPos pos) {
        // TOWER pieces, old versions and positions outside the box are never protected. Every
        // other non-YETI piece protects its whole box.
        if (kind == RenewedLandmarkPiece.Kind.TOWER || layoutVersion < 30 || !boundingBox.isInside(pos)) return false;
        if (kind != RenewedLandmarkPiece.Kind.YETI) return true;
        int dx = pos.getX() - origin.getX(), dz = pos.getZ() - origin.getZ();
        double biome = Math.hypot(dx, dz);
        // 雪原只保护核心穹顶表面以下的部分和南侧入口通道。
        boolean dome = biome < 80.0
                && pos.getY() <= origin.getY() + GrandYetiLayout.surface(dx, dz);
        // Entrance example: dx=3, dz=-80 and y=origin+10 is inside the corridor, whatever the dome
        // test says.
        boolean entrance = Math.abs(dx) <= 7 && dz >= -99 && dz <= -70
                && pos.getY() <= origin.getY() + 12;
        return dome || entrance;
    }

    public static List<GrandLandmarkPiece> pieces(RenewedLandmarkPiece.Kind kind, BlockPos origin, long seed) {
        return pieces(kind, origin, seed, 0);
    }

    /**
     * Walks the bounds in steps of 32 from the low corner and clamps the last cell. For MAZE, x
     * runs -78..78 and gives 5 columns, the last one 50..78. z also gives 5, and y (-74..7) gives
     * 3 layers, the last one -10..7. That makes 75 pieces.
     */
    public static List<GrandLandmarkPiece> pieces(RenewedLandmarkPiece.Kind kind, BlockPos origin, long seed, int entryRise) {
        GrandPlan.Box b = GrandLayouts.bounds(kind, entryRise);
        List<GrandLandmarkPiece> result = new ArrayList<>();
        for (int x = b.x1(); x <= b.x2(); x += 32)
            for (int z = b.z1(); z <= b.z2(); z += 32)
                for (int y = b.y1(); y <= b.y2(); y += 32) {
                    // generate finds its ops with this box as the map key. The cell grid built
                    // here and the keys in the plan must therefore be equal Box values.
                    GrandPlan.Box cell = new GrandPlan.Box(x, y, z,
                            Math.min(x + 31, b.x2()), Math.min(y + 31, b.y2()), Math.min(z + 31, b.z2()));
                    result.add(new GrandLandmarkPiece(kind, origin, seed, cell, entryRise));
                }
        return result;
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager manager, ChunkGenerator generator,
                            RandomSource ignored, BoundingBox box, ChunkPos chunk, BlockPos pivot) {
        CourtGeneration.ownWrites(() -> generate(level, box, generator));
    }

    private void generate(WorldGenLevel level, BoundingBox clip, ChunkGenerator generator) {
        // TOWER pieces and pieces saved under an older version write nothing.
        if (kind == RenewedLandmarkPiece.Kind.TOWER) return;
        int minimumVersion = VERSION;
        if (layoutVersion < minimumVersion) return;
        GrandPlan plan = GrandLayouts.get(kind, seed, entryRise);
        // Intersects the cell with the chunk clip box, with both in origin-relative coordinates.
        int x1 = Math.max(local.x1(), clip.minX() - origin.getX());
        int x2 = Math.min(local.x2(), clip.maxX() - origin.getX());
        int z1 = Math.max(local.z1(), clip.minZ() - origin.getZ());
        int z2 = Math.min(local.z2(), clip.maxZ() - origin.getZ());
        int y1 = Math.max(local.y1(), Math.max(clip.minY(), level.getMinBuildHeight()) - origin.getY());
        // The max build height is exclusive, hence the -1.
        int y2 = Math.min(local.y2(), Math.min(clip.maxY(), level.getMaxBuildHeight() - 1) - origin.getY());
        // Stops when the cell does not overlap this chunk, or lies wholly outside build height.
        if (x1 > x2 || y1 > y2 || z1 > z2) return;

        // The buffer is flattened x-major, then z, then y. With sz=16 and sy=32, the offset (1, 2,
        // 3) from (x1, z1, y1) maps to (1*16+2)*32+3 = 579.
        int sx = x2 - x1 + 1, sz = z2 - z1 + 1, sy = y2 - y1 + 1;
        Placement[] finalStates = new Placement[sx * sz * sy];
        // Keyed by state plus a newline plus data, so each distinct pair is parsed once. The blend
        // passes add their own keys without a newline, so they cannot clash with op entries.
        Map<String, Placement> palette = new HashMap<>();
        // Ops are applied in list order, so a later op overwrites earlier ones where they overlap.
        // A cell with no entry yields no ops.
        for (GrandPlan.Op op : plan.cells().getOrDefault(local, List.of())) {
            GrandPlan.Box box = op.box();
            if (box.x2() < x1 || box.x1() > x2 || box.y2() < y1 || box.y1() > y2
                    || box.z2() < z1 || box.z1() > z2) continue;
            // A malformed state string throws from parse and aborts this piece's generation.
            Placement v = palette.computeIfAbsent(op.state() + '\n' + op.data(),
                    ignored -> new Placement(parse(op.state()), op.data()));
            for (int x = Math.max(x1, box.x1()); x <= Math.min(x2, box.x2()); x++)
                for (int z = Math.max(z1, box.z1()); z <= Math.min(z2, box.z2()); z++)
                    for (int y = Math.max(y1, box.y1()); y <= Math.min(y2, box.y2()); y++)
                        finalStates[((x - x1) * sz + z - z1) * sy + y - y1] = v;
        }

        // 先在共享切片内统一调和山体，再向方块实体暴露最终结果。跨片缓冲只存在于当前 Piece。
        if (kind == RenewedLandmarkPiece.Kind.YETI)
            blendYeti(level, generator, finalStates, palette, x1, x2, y1, y2, z1, z2);
        // The buffer is adjusted here, before anything is written, so the terrain edits take part
        // in the same write and configure passes.
        if (kind == RenewedLandmarkPiece.Kind.KNIGHT)
            blendKnight(level, generator, finalStates, palette, x1, x2, y1, y2, z1, z2);

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = x1; x <= x2; x++) for (int z = z1; z <= z2; z++) for (int y = y1; y <= y2; y++) {
            Placement v = finalStates[((x - x1) * sz + z - z1) * sy + y - y1];
            // A null entry leaves the world block untouched. Both blend passes use this to skip
            // positions.
            if (v == null) continue;
            cursor.set(origin.getX() + x, origin.getY() + y, origin.getZ() + z);
            // Flags 2|16 send the change to clients and skip neighbour shape updates.
            level.setBlock(cursor, v.state, 18);
        }
        // A second pass, run after every block is placed, so each block entity exists before
        // configure looks it up.
        for (int x = x1; x <= x2; x++) for (int z = z1; z <= z2; z++) for (int y = y1; y <= y2; y++) {
            Placement v = finalStates[((x - x1) * sz + z - z1) * sy + y - y1];
            if (v == null || v.data.isEmpty()) continue;
            cursor.set(origin.getX() + x, origin.getY() + y, origin.getZ() + z);
            configure(level, cursor, v.data);
        }

        // Only markers inside the region this pass wrote are spawned here. Others are left to the
        // pass that writes their position.
        GrandPlan.Box written = new GrandPlan.Box(x1, y1, z1, x2, y2, z2);
        for (GrandPlan.EntityPoint entityMarker : plan.entities()) {
            if (!written.contains(entityMarker.x(), entityMarker.y(), entityMarker.z())) continue;
            BlockPos local = origin.offset(entityMarker.x(), entityMarker.y(), entityMarker.z());
            Marker holder = EntityType.MARKER.create(level.getLevel());
            if (holder == null) throw new IllegalStateException("无法创建地标初始化标记");
            // A name-based UUID built from kind, origin, offset and id. Regenerating the same
            // marker therefore yields the same UUID.
            String idText = kind + ":" + origin.asLong() + ":" + entityMarker.x() + ':'
                    + entityMarker.y() + ':' + entityMarker.z() + ':' + entityMarker.id();
            holder.setUUID(UUID.nameUUIDFromBytes(idText.getBytes(StandardCharsets.UTF_8)));
            // Centred on the block horizontally, and standing on its bottom face.
            holder.moveTo(local.getX() + 0.5, local.getY(), local.getZ() + 0.5, 0f, 0f);
            // The persistent-data tags carry the marker's id, data, origin and kind.
            CompoundTag tag = holder.getPersistentData();
            tag.putString("AncientEntity", entityMarker.id());
            tag.putString("AncientData", entityMarker.data());
            tag.putLong("AncientOrigin", origin.asLong());
            tag.putString("AncientKind", kind.name());
            level.addFreshEntity(holder);
        }
    }

    /** 骑士入口井与中央庭院：自然地表以下挖空并以裂纹砖围边，地表以上不写入。 */
    private void blendKnight(WorldGenLevel level, ChunkGenerator generator, Placement[] states,
                              Map<String, Placement> palette, int x1, int x2, int y1, int y2, int z1, int z2) {
        // Uses the same flat index layout as the buffer in generate.
        int sz = z2 - z1 + 1, sy = y2 - y1 + 1;
        var randomState = level.getLevel().getChunkSource().randomState();
        // Caches terrain samples by packing x into the high 32 bits and z into the low 32. Each
        // sample is the ocean-floor height minus 1, relative to origin y.
        Map<Long, Integer> heights = new HashMap<>();
        java.util.function.IntBinaryOperator sample = (x, z) -> heights.computeIfAbsent(
                ((long) x << 32) ^ (z & 0xffff_ffffL),
                key -> generator.getBaseHeight(origin.getX() + x, origin.getZ() + z,
                        Heightmap.Types.OCEAN_FLOOR_WG, level, randomState) - 1 - origin.getY());
        Placement rim = palette.computeIfAbsent("knight:rim", ignored -> new Placement(
                parse("twilightforest:cracked_underbrick"), ""));
        Placement air = palette.computeIfAbsent("knight:air", ignored -> new Placement(
                parse("minecraft:cave_air"), ""));
        Placement ladder = palette.computeIfAbsent("knight:ladder", ignored -> new Placement(
                parse("twilightforest:iron_ladder[facing=east]"), ""));
        for (int x = x1; x <= x2; x++) for (int z = z1; z <= z2; z++) {
            // The entry shaft is a 15×15 square with x in -7..7 and z in -105..-91 (centred on
            // z=-98). The court is a 17×17 square centred on the origin.
            boolean entry = Math.abs(x) <= 7 && Math.abs(z + 98) <= 7;
            boolean court = Math.abs(x) <= 8 && Math.abs(z) <= 8;
            if (!entry && !court) continue;
            // Snaps to the 16-block grid corner below, so x=-5 maps to -16. The four sampled
            // corners are that point and its neighbours 16 blocks up in x and z.
            int cellX = Math.floorDiv(x, 16) * 16, cellZ = Math.floorDiv(z, 16) * 16;
            int natural = YetiTerrain.interpolate(x, z,
                    sample.applyAsInt(cellX, cellZ), sample.applyAsInt(cellX + 16, cellZ),
                    sample.applyAsInt(cellX, cellZ + 16), sample.applyAsInt(cellX + 16, cellZ + 16));
            // The hollow never rises above entryRise, even where the natural ground is higher.
            int top = Math.min(entryRise, natural);
            // The entry shaft goes down to y=-8 and the court to y=-12. Blocks below these floors
            // keep their plan states.
            int floor = entry ? -8 : -12;
            boolean wall = entry ? Math.abs(x) == 7 || Math.abs(z + 98) == 7
                    : Math.abs(x) == 8 || Math.abs(z) == 8;
            for (int y = Math.max(y1, floor); y <= y2; y++) {
                int at = ((x - x1) * sz + z - z1) * sy + y - y1;
                // Above the effective top, the column is nulled, so the surface and anything above
                // it keep the world's blocks.
                if (y > top) { states[at] = null; continue; }
                states[at] = wall ? rim : air;
                // At z=-101 the shaft gets a rim block at x=-5 and an east-facing ladder beside it
                // at x=-4. The ladder is set last so it wins over the air or rim assigned just
                // above.
                if (entry && z == -101 && x == -5) states[at] = rim;
                if (entry && z == -101 && x == -4) states[at] = ladder;
            }
        }
    }

    /** 雪人巢穴的地表调和：核心覆盖雪顶石丘，南侧通道上方清空。 */
    private void blendYeti(WorldGenLevel level, ChunkGenerator generator, Placement[] states,
                            Map<String, Placement> palette, int x1, int x2, int y1, int y2, int z1, int z2) {
        // Sampled and cached exactly as in blendKnight.
        Map<Long, Integer> heights = new HashMap<>();
        var randomState = level.getLevel().getChunkSource().randomState();
        java.util.function.IntBinaryOperator sample = (x, z) -> heights.computeIfAbsent(
                ((long) x << 32) ^ (z & 0xffff_ffffL), key -> generator.getBaseHeight(
                        origin.getX() + x, origin.getZ() + z, Heightmap.Types.OCEAN_FLOOR_WG, level, randomState) - 1 - origin.getY());
        Placement stone = palette.computeIfAbsent("terrain:stone", ignored -> new Placement(parse("minecraft:stone"), ""));
        Placement snow = palette.computeIfAbsent("terrain:snow", ignored -> new Placement(parse("minecraft:snow_block"), ""));
        Placement air = palette.computeIfAbsent("terrain:air", ignored -> new Placement(parse("minecraft:air"), ""));
        int sz = z2 - z1 + 1, sy = y2 - y1 + 1;
        for (int x = x1; x <= x2; x++) for (int z = z1; z <= z2; z++) {
            // Columns with zero weight or inside the entrance are left exactly as the plan drew
            // them.
            if (YetiTerrain.weight(x, z) == 0.0 || YetiTerrain.entrance(x, z)) continue;
            int cellX = Math.floorDiv(x, 16) * 16, cellZ = Math.floorDiv(z, 16) * 16;
            int natural = YetiTerrain.interpolate(x, z,
                    sample.applyAsInt(cellX, cellZ), sample.applyAsInt(cellX + 16, cellZ),
                    sample.applyAsInt(cellX, cellZ + 16), sample.applyAsInt(cellX + 16, cellZ + 16));
            int top = YetiTerrain.top(x, z, natural);
            // Measured from block centres. x=z=56 gives hypot(56.5, 56.5) ≈ 79.9, which is core.
            boolean core = Math.hypot(x + 0.5, z + 0.5) <= 80.0;
            boolean approach = z <= -96 && z >= -110 && Math.abs(x) <= 9;
            // Core columns are blended only above roof+1. Other columns start 3 below the lower of
            // the natural and target heights.
            int floor = core ? GrandYetiLayout.roof(x, z) + 1 : Math.min(natural, top) - 3;
            for (int y = Math.max(y1, floor); y <= y2; y++) {
                int at = ((x - x1) * sz + z - z1) * sy + y - y1;
                if (y <= top) {
                    // Air placed by the plan is kept. Null or solid entries become snow in the top
                    // two layers (y ≥ top-1) and stone below. That happens only in the core, where
                    // the target rises above natural ground, or on the approach.
                    if (states[at] == null || !states[at].state.isAir()) {
                        if (core || top > natural || approach) states[at] = y >= top - 1 ? snow : stone;
                    }
                } else if (core) {
                    states[at] = null;
                }
                // Clears the approach from top+1 up to two above the higher of top and natural.
                // With top=5 and natural=8, y 6..10 become air.
                if (approach && y > top && y <= Math.max(top, natural) + 2) states[at] = air;
            }
        }
    }

    /**
     * Parses against the block registry with NBT disallowed. Any failure is rethrown with the
     * offending text.
     */
    private static BlockState parse(String state) {
        try {
            BlockStateParser.BlockResult parsed = BlockStateParser.parseForBlock(
                    BuiltInRegistries.BLOCK.asLookup(), state, false);
            return parsed.blockState();
        } catch (Exception e) {
            throw new IllegalArgumentException("巨构方块状态无效：" + state, e);
        }
    }

    /**
     * Dispatches on the data prefix and the block entity's class. If the prefix does not match or
     * the block entity is of another type, nothing is configured.
     */
    private void configure(WorldGenLevel level, BlockPos pos, String data) {
        BlockEntity be = level.getBlockEntity(pos);
        if (data.startsWith("loot:") && be instanceof RandomizableContainerBlockEntity chest) {
            // The loot seed is the piece seed XOR the packed position, so every container gets a
            // stable but distinct roll.
            chest.setLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                            ResourceLocation.parse(data.substring(5))), seed ^ pos.asLong());
        } else if (data.startsWith("spawn:") && be instanceof SpawnerBlockEntity spawner) {
            // An unregistered entity id throws here, which aborts generation.
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE
                    .getOptional(ResourceLocation.parse(data.substring(6)))
                    .orElseThrow(() -> new IllegalArgumentException("实体未注册：" + data));
            if (type == null) throw new IllegalArgumentException("巨构实体未注册：" + data);
            spawner.setEntityId(type, RandomSource.create(seed ^ pos.asLong()));
        } else if (data.startsWith("book:") && be instanceof LecternBlockEntity lectern) {
            ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
            // A single-page written book, using the text after "book:" with each ｜ turned into a
            // line break.
            book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
                    Filterable.passThrough("陵寝名册"), "灰角骑士团", 0,
                    List.of(Filterable.passThrough(Component.literal(data.substring(5).replace('｜', '\n')))), true));
            lectern.setBook(book);
        } else if (data.equals("arrows") && be instanceof DispenserBlockEntity dispenser) {
            // Puts 32 arrows in slot 0, replacing whatever was there.
            dispenser.setItem(0, new ItemStack(Items.ARROW, 32));
        }
        if (be != null) be.setChanged();
    }

    /**
     * One resolved buffer entry: the parsed state plus the configure data, which is empty for
     * plain blocks.
     */
    private record Placement(BlockState state, String data) {}
}
