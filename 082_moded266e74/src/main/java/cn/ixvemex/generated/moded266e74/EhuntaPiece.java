/*
 * Builds the tower as a grid of 32-block cubic pieces, all sharing one origin, seed and
 * EhuntaTemplate variant. create picks the origin from the terrain and emits every piece. When
 * placed, each piece writes only the template cell at its own offset, clipped to the area being
 * generated. Pieces rebuild from saved tags and reject offsets that do not fit the template.
 */
package cn.ixvemex.generated.moded266e74;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public final class EhuntaPiece extends StructurePiece implements LandmarkVolume {
    private final BlockPos origin;
    /**
     * Offsets from origin, each a multiple of 32, that select which template cell this piece
     * places.
     */
    private final int cellX, cellY, cellZ;
    private final long seed;
    private final EhuntaTemplate.Variant template;

    /**
     * Matches the fully qualified class name of Twilight Forest's dark tower main component.
     */
    public static boolean replaces(String className) {
        return className.equals("twilightforest.world.components.structures.darktower.DarkTowerMainComponent");
    }

    /**
     * The box spans 32 blocks per axis from the cell offset, clamped at offset 179; a cell at 160
     * covers offsets 160 to 179, only 20 blocks.
     */
    private EhuntaPiece(BlockPos origin, long seed, int x, int y, int z) {
        super(GeneratedMod.EHUNTA_PIECE.get(), 0,
                new BoundingBox(origin.m_123341_() + x, origin.m_123342_() + y, origin.m_123343_() + z, origin.m_123341_() + Math.min(x + 31, 179),
                        origin.m_123342_() + Math.min(y + 31, 179), origin.m_123343_() + Math.min(z + 31, 179)));
        this.origin = origin;
        this.seed = seed;
        this.cellX = x;
        this.cellY = y;
        this.cellZ = z;
        template = EhuntaTemplate.Variant.EHUNTA5;
        this.m_73519_(null);
    }

    public EhuntaPiece(StructurePieceSerializationContext context, CompoundTag tag) {
        super(GeneratedMod.EHUNTA_PIECE.get(), tag);
        origin = BlockPos.m_122022_(tag.m_128454_("Origin"));
        seed = tag.m_128454_("Seed");
        template = EhuntaTemplate.savedVariant(tag);
        cellX = tag.m_128451_("CellX");
        cellY = tag.m_128451_("CellY");
        cellZ = tag.m_128451_("CellZ");
        // Offsets must be non-negative multiples of 32 within the template's width, height and
        // depth, otherwise loading throws.
        if (cellX < 0 || cellX >= template.width || cellY < 0 || cellY >= template.height
                || cellZ < 0 || cellZ >= template.depth
                || cellX % 32 != 0 || cellY % 32 != 0 || cellZ % 32 != 0) {
            throw new IllegalArgumentException("恶魂高塔分片存档损坏");
        }
        this.m_73519_(null);
    }

    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.m_128356_("Origin", origin.m_121878_());
        tag.m_128356_("Seed", seed);
        tag.m_128405_("CellX", cellX);
        tag.m_128405_("CellY", cellY);
        tag.m_128405_("CellZ", cellZ);
        tag.m_128405_("TemplateVersion", template.version);
    }

    @Override
    public RenewedLandmarkPiece.Kind kind() {
        return RenewedLandmarkPiece.Kind.TOWER;
    }

    @Override
    public BlockPos origin() {
        return origin;
    }

    @Override
    public boolean protects(BlockPos pos) {
        return f_73383_.m_71051_(pos);
    }

    /**
     * Returns 1 when pos lies from one block below to 16 blocks above the boss height and within
     * 22 blocks of the boss x and z, else 0; a relative x of bossX+22 counts, bossX+23 does not.
     */
    public int spawnIndex(BlockPos pos) {
        int x = pos.m_123341_() - origin.m_123341_();
        int y = pos.m_123342_() - origin.m_123342_();
        int z = pos.m_123343_() - origin.m_123343_();
        return y >= template.bossY - 1 && y <= template.bossY + 16
                && Math.abs(x - template.bossX) <= 22 && Math.abs(z - template.bossZ) <= 22 ? 1 : 0;
    }

    public EhuntaTemplate.Variant template() {
        return template;
    }

    public static List<EhuntaPiece> create(Structure.GenerationContext context, int x, int z) {
        int ox = x - 59, oz = z - 85;
        int highest = EhuntaTerrain.highestForest(context, ox, oz, x, z);
        int y = EhuntaTerrain.originY(highest, context.f_226629_().m_141937_(),
                context.f_226629_().m_151558_());
        BlockPos origin = new BlockPos(ox, y, oz);
        // Mixes the context seed with the chunk coordinates, so each tower start gets its own
        // seed.
        long seed = context.f_226627_() + context.f_226628_().f_45578_ * 25117L
                + context.f_226628_().f_45579_ * 151121L;
        List<EhuntaPiece> pieces = new ArrayList<>();
        // 每 32 格一个分片
        for (int cx = 0; cx < 180; cx += 32)
            for (int cz = 0; cz < 180; cz += 32)
                for (int cy = 0; cy < 180; cy += 32)
                    pieces.add(new EhuntaPiece(origin, seed, cx, cy, cz));
        return pieces;
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager manager, ChunkGenerator generator,
            RandomSource random, BoundingBox clip, ChunkPos chunk, BlockPos pivot) {
        // All in-clip block states are placed first and block entity data is applied afterwards,
        // so each data entry finds the block entity its state created; if one is missing,
        // placement throws.
        CourtGeneration.ownWrites(() -> {
            List<EhuntaTemplate.Entry> entries = template.cell(cellX, cellY, cellZ);
            for (EhuntaTemplate.Entry entry : entries) {
                BlockPos at = origin.m_7918_(entry.x(), entry.y(), entry.z());
                if (clip.m_71051_(at)) level.m_7731_(at, entry.state(), 18);
            }
            for (EhuntaTemplate.Entry entry : entries) {
                if (entry.data() == null) continue;
                BlockPos at = origin.m_7918_(entry.x(), entry.y(), entry.z());
                if (!clip.m_71051_(at)) continue;
                BlockEntity blockEntity = level.m_7702_(at);
                if (blockEntity == null) {
                    throw new IllegalStateException("恶魂高塔方块实体缺失：" + at + " " + entry.state());
                }
                CompoundTag data = entry.data().m_6426_();
                // The x, y and z in the tag are set to the world position so the data matches this
                // block.
                data.m_128405_("x", at.m_123341_());
                data.m_128405_("y", at.m_123342_());
                data.m_128405_("z", at.m_123343_());
                // Containers with a LootTable get the tower seed XORed with their packed position,
                // so each one gets a distinct seed.
                if (data.m_128441_("LootTable")) data.m_128356_("LootTableSeed", seed ^ at.m_121878_());
                blockEntity.m_142466_(data);
                blockEntity.m_6596_();
            }
        });
    }
}
