/*
 * Builds the blocks, loot chests and NPCs of one landmark structure piece, with the layout chosen
 * by a LandmarkVariant. The piece's bounding box is sized from the variant, and only the variant
 * id is written to and read back from NBT. Each postProcess call runs one variant builder. The
 * builders lay out their plan in piece-local coordinates through shared helpers (foundation,
 * walls, towers, houses, keeps). Every placement is passed the current chunk's bounds, so a
 * builder only writes the part of the plan that falls inside that chunk. Within a builder, later
 * calls overwrite or carve into earlier ones, so the order of calls is part of the design.
 */
package cn.ixvemex.generated.generatedmod.worldgen.landmark;

import cn.ixvemex.generated.generatedmod.compat.ModCompat;
import cn.ixvemex.generated.generatedmod.entity.MedievalNpcEntity;
import cn.ixvemex.generated.generatedmod.registry.ModBlocks;
import cn.ixvemex.generated.generatedmod.registry.ModEntities;
import cn.ixvemex.generated.generatedmod.registry.ModWorldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.RegistryObject;

public final class MedievalLandmarkPiece extends StructurePiece {
    /**
     * Vanilla loot table ids. Each builder passes one of them to its chest placements.
     */
    private static final ResourceLocation KNIGHT_LOOT = new ResourceLocation("minecraft", "chests/village/village_weaponsmith");
    private static final ResourceLocation CHURCH_LOOT = new ResourceLocation("minecraft", "chests/stronghold_library");
    private static final ResourceLocation VAMPIRE_LOOT = new ResourceLocation("minecraft", "chests/woodland_mansion");
    private static final ResourceLocation HUNTER_LOOT = new ResourceLocation("minecraft", "chests/pillager_outpost");
    private static final ResourceLocation GUILD_LOOT = new ResourceLocation("minecraft", "chests/village/village_armorer");

    /**
     * The only state this piece keeps beyond what StructurePiece stores. It picks the builder in
     * postProcess and is the one value saved to NBT.
     */
    private final LandmarkVariant variant;

    /**
     * Creates a fresh piece whose box starts at origin and spans the variant's size, with
     * inclusive maxima. For example, origin x 100 with width 10 gives x 100 to 109.
     */
    public MedievalLandmarkPiece(BlockPos origin, LandmarkVariant variant) {
        super(ModWorldgen.MEDIEVAL_LANDMARK_PIECE.get(), 0, new BoundingBox(
                origin.m_123341_(), origin.m_123342_(), origin.m_123343_(),
                origin.m_123341_() + variant.width() - 1,
                origin.m_123342_() + variant.height() - 1,
                origin.m_123343_() + variant.depth() - 1));
        this.variant = variant;
        // With NORTH, world x is the box's min x plus local x, while world z is counted back from
        // the box's max z. Every local coordinate in the builders is mapped this way.
        m_73519_(Direction.NORTH);
    }

    /**
     * Restores a piece from saved NBT. The super constructor reads the stored bounding box and
     * orientation back from the tag, so only the variant is read here.
     */
    public MedievalLandmarkPiece(StructurePieceSerializationContext context, CompoundTag tag) {
        super(ModWorldgen.MEDIEVAL_LANDMARK_PIECE.get(), tag);
        // Reads the same "Variant" key written by m_183620_. The string must match what
        // variant.id() produced for byId to resolve it.
        this.variant = LandmarkVariant.byId(tag.m_128461_("Variant"));
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
        // Saves only the variant id. The box and orientation are stored by StructurePiece itself.
        tag.m_128359_("Variant", variant.id());
    }

    /**
     * Called once for each chunk the piece overlaps, with chunkBounds limited to that chunk. Each
     * builder therefore runs again per chunk and writes only its clipped share.
     */
    @Override
    public void m_213694_(
            WorldGenLevel level,
            StructureManager structures,
            ChunkGenerator generator,
            RandomSource random,
            BoundingBox chunkBounds,
            ChunkPos chunkPos,
            BlockPos origin) {
        // The arrow switch has no default, so a variant without a case here places nothing.
        switch (variant) {
            case KNIGHT_TOWN -> buildKnightTown(level, chunkBounds, random);
            case GRAND_CATHEDRAL -> buildGrandCathedral(level, chunkBounds, random);
            case VAMPIRE_DOMAIN -> buildVampireDomain(level, chunkBounds, random);
            case HUNTER_OUTPOST -> buildHunterOutpost(level, chunkBounds, random);
            case ADVENTURER_GUILD -> buildAdventurerGuild(level, chunkBounds, random);
        }
    }

    /**
     * Walled town: crossing roads, four gates, corner towers, four houses, a central keep with a
     * monument, chests and NPCs.
     */
    private void buildKnightTown(WorldGenLevel level, BoundingBox box, RandomSource random) {
        BlockState cobble = Blocks.f_50652_.m_49966_();
        BlockState stone = Blocks.f_50222_.m_49966_();
        BlockState wood = Blocks.f_50741_.m_49966_();
        BlockState logs = Blocks.f_50004_.m_49966_();
        BlockState darkRoof = Blocks.f_152559_.m_49966_();
        BlockState road = Blocks.f_49994_.m_49966_();
        // Two 5-wide roads at y 1 cross at the centre. Structures built later overwrite them where
        // they overlap, for example the keep's foundation.
        road(level, box, 26, 0, 30, 56, road);
        road(level, box, 0, 26, 56, 30, road);
        perimeterWall(level, box, 0, 0, 56, 56, 6, stone);
        // Each gate is called after perimeterWall so that the cleared opening cuts through the
        // wall already placed. It is cut 2 blocks deep to match the wall thickness.
        gate(level, box, 26, 0, 30, 1, 5);
        gate(level, box, 26, 55, 30, 56, 5);
        gate(level, box, 0, 26, 1, 30, 5);
        gate(level, box, 55, 26, 56, 30, 5);
        tower(level, box, 0, 0, 8, 8, 11, stone, darkRoof);
        tower(level, box, 48, 0, 56, 8, 11, stone, darkRoof);
        tower(level, box, 0, 48, 8, 56, 11, stone, darkRoof);
        tower(level, box, 48, 48, 56, 56, 11, stone, darkRoof);
        house(level, box, 8, 10, 20, 21, 8, cobble, logs, wood, darkRoof);
        house(level, box, 36, 10, 48, 21, 8, cobble, logs, wood, darkRoof);
        house(level, box, 8, 35, 20, 46, 8, cobble, logs, wood, darkRoof);
        house(level, box, 36, 35, 48, 46, 8, cobble, logs, wood, darkRoof);
        // The keep clears its interior, so the monument, brazier, chests and NPCs inside it must
        // come afterwards or they would be erased.
        keep(level, box, 20, 19, 36, 37, 14, stone, logs, darkRoof);
        BlockState dragonBone = ModCompat.block("iceandfire:dragon_bone_block", Blocks.f_50453_).m_49966_();
        // A 3x4x3 column of the compat block stands in the middle of the keep. The brazier is set
        // on top of it at y 6.
        m_73441_(level, box, 27, 2, 27, 29, 5, 29, dragonBone, dragonBone, false);
        m_73434_(level, ModCompat.block("irons_spellbooks:brazier", Blocks.f_50683_).m_49966_(), 28, 6, 28, box);
        // Places a loot chest at the local position if that position lies inside the current chunk
        // bounds.
        m_213787_(level, box, random, 23, 2, 24, KNIGHT_LOOT);
        m_213787_(level, box, random, 33, 2, 32, KNIGHT_LOOT);
        spawn(level, box, ModEntities.BANNER_KNIGHT, 28, 2, 26);
        spawn(level, box, ModEntities.KNIGHT_CAPTAIN, 25, 2, 24);
        spawn(level, box, ModEntities.KNIGHT_CAPTAIN, 31, 2, 32);
        // Each entry is a local x, y, z spawn point. Spawning at y 2 puts the NPCs on the surface
        // of foundations, which end at y 1.
        int[][] knights = {{14, 2, 27}, {19, 2, 27}, {37, 2, 29}, {42, 2, 29}, {27, 2, 13}, {29, 2, 43}};
        for (int[] point : knights) spawn(level, box, ModEntities.KNIGHT, point[0], point[1], point[2]);
        spawn(level, box, ModEntities.VILLAGE_GUARD, 28, 2, 4);
        spawn(level, box, ModEntities.VILLAGE_GUARD, 28, 2, 52);
    }

    /**
     * Cathedral: a stone nave with side towers, a stepped roof, rows of pillars, windows and
     * benches, and a raised altar at the back.
     */
    private void buildGrandCathedral(WorldGenLevel level, BoundingBox box, RandomSource random) {
        BlockState stone = Blocks.f_50222_.m_49966_();
        BlockState polished = Blocks.f_50387_.m_49966_();
        BlockState dark = Blocks.f_152589_.m_49966_();
        BlockState roof = Blocks.f_152559_.m_49966_();
        BlockState gold = Blocks.f_50074_.m_49966_();
        BlockState glassRed = Blocks.f_50214_.m_49966_();
        BlockState glassYellow = Blocks.f_50204_.m_49966_();
        // Foundation first, then the floor, then an interior clear up to y 20. Walls and towers
        // built afterwards are not erased by that clear.
        foundation(level, box, 3, 3, 43, 68, stone);
        m_73441_(level, box, 5, 1, 5, 41, 1, 66, polished, polished, false);
        m_73535_(level, box, 6, 2, 6, 40, 20, 65);
        wallShell(level, box, 5, 5, 41, 66, 2, 18, stone);
        gate(level, box, 20, 5, 26, 6, 8);
        // Two towers cover the front corners and reach height 31, well above the nave roof.
        tower(level, box, 3, 3, 14, 18, 31, stone, roof);
        tower(level, box, 32, 3, 43, 18, 31, stone, roof);
        // Six roof layers, each one block higher and one block narrower per side. Layer 0 spans x
        // 5 to 41 at y 19; layer 5 spans x 10 to 36 at y 24.
        for (int y = 0; y < 6; y++) m_73441_(level, box, 5 + y, 19 + y, 5, 41 - y, 19 + y, 66, roof, roof, false);
        // Cuts an entrance passage from the front wall at z 5 through to z 8, up to y 9. This is
        // deeper and taller than the gate cut just above.
        m_73535_(level, box, 20, 2, 5, 26, 9, 8);
        // z takes the values 12, 20, 28, 36, 44 and 52. Each step adds a pillar pair, a 5-wide
        // window in each side wall at y 8 to 13, and a 4x2x3 block on each side of the aisle.
        for (int z = 12; z <= 56; z += 8) {
            pillar(level, box, 11, 2, z, 16, polished);
            pillar(level, box, 35, 2, z, 16, polished);
            m_73441_(level, box, 5, 8, z - 2, 5, 13, z + 2, glassRed, glassRed, false);
            m_73441_(level, box, 41, 8, z - 2, 41, 13, z + 2, glassYellow, glassYellow, false);
            m_73441_(level, box, 16, 2, z - 1, 19, 3, z + 1, Blocks.f_50745_.m_49966_(), Blocks.f_50745_.m_49966_(), false);
            m_73441_(level, box, 27, 2, z - 1, 30, 3, z + 1, Blocks.f_50745_.m_49966_(), Blocks.f_50745_.m_49966_(), false);
        }
        // Fills a solid block and then hollows it from y 3 up. This leaves a floor at y 2 and a
        // one-block rim around the altar area.
        m_73441_(level, box, 17, 2, 57, 29, 5, 64, dark, dark, false);
        m_73535_(level, box, 18, 3, 58, 28, 6, 63);
        m_73441_(level, box, 21, 6, 60, 25, 8, 63, gold, gold, false);
        // The altar sits on top of the gold block, whose highest layer is y 8.
        m_73434_(level, ModCompat.block("vampirism:church_altar", Blocks.f_50225_).m_49966_(), 23, 9, 61, box);
        m_73434_(level, ModCompat.block("irons_spellbooks:pedestal", Blocks.f_50624_).m_49966_(), 23, 2, 53, box);
        m_213787_(level, box, random, 7, 2, 61, CHURCH_LOOT);
        m_213787_(level, box, random, 39, 2, 61, CHURCH_LOOT);
        // The boss stands beside the pedestal at z 53. The missionaries are split between the nave
        // and the altar platform, where they stand at y 3.
        spawn(level, box, ModEntities.CORRUPTED_POPE, 23, 2, 52);
        spawn(level, box, ModEntities.MISSIONARY, 17, 2, 48);
        spawn(level, box, ModEntities.MISSIONARY, 29, 2, 48);
        spawn(level, box, ModEntities.MISSIONARY, 19, 3, 61);
        spawn(level, box, ModEntities.MISSIONARY, 27, 3, 61);
    }

    /**
     * Vampire castle: cursed ground, walls, four towers, a keep and a throne alcove holding the
     * domain heart.
     */
    private void buildVampireDomain(WorldGenLevel level, BoundingBox box, RandomSource random) {
        BlockState darkBrick = ModCompat.block("vampirism:dark_stone_bricks", Blocks.f_50735_).m_49966_();
        BlockState dread = ModCompat.block("iceandfire:dread_stone_bricks", Blocks.f_152589_).m_49966_();
        BlockState bloody = ModCompat.block("vampirism:bloody_dark_stone_bricks", Blocks.f_50197_).m_49966_();
        BlockState gravel = ModCompat.block("vampirism:cursed_grass_block", Blocks.f_50599_).m_49966_();
        BlockState roof = Blocks.f_50379_.m_49966_();
        // Covers the whole 45x45 footprint at y 0 first. The wall foundations then overwrite the
        // outer 2-block ring.
        m_73441_(level, box, 0, 0, 0, 44, 0, 44, gravel, gravel, false);
        perimeterWall(level, box, 0, 0, 44, 44, 8, darkBrick);
        tower(level, box, 0, 0, 9, 9, 16, dread, roof);
        tower(level, box, 35, 0, 44, 9, 16, dread, roof);
        tower(level, box, 0, 35, 9, 44, 16, dread, roof);
        tower(level, box, 35, 35, 44, 44, 16, dread, roof);
        gate(level, box, 19, 0, 25, 1, 7);
        // Here the keep uses the bloody bricks as trim, so its bands come out as stripes of that
        // block.
        keep(level, box, 8, 9, 36, 39, 19, darkBrick, bloody, roof);
        m_73441_(level, box, 15, 2, 25, 29, 2, 35, bloody, bloody, false);
        // Solid block at x 19 to 25, y 3 to 6, z 30 to 36. The clear that follows leaves its y 3
        // base, its side walls and its back wall at z 36, which forms an alcove open toward z 29.
        m_73441_(level, box, 19, 3, 30, 25, 6, 36, dread, dread, false);
        m_73535_(level, box, 20, 4, 29, 24, 7, 35);
        m_73434_(level, ModBlocks.BLOOD_DOMAIN_HEART.get().m_49966_(), 22, 4, 32, box);
        // The throne replaces one block of the alcove's back wall at z 36. The heart sits inside
        // the alcove on its y 3 base.
        m_73434_(level, ModCompat.block("vampirism:throne", Blocks.f_50734_).m_49966_(), 22, 3, 36, box);
        m_73434_(level, ModCompat.block("vampirism:blood_pedestal", Blocks.f_50201_).m_49966_(), 16, 3, 29, box);
        m_73434_(level, ModCompat.block("vampirism:altar_infusion", Blocks.f_50724_).m_49966_(), 28, 3, 29, box);
        m_213787_(level, box, random, 11, 2, 35, VAMPIRE_LOOT);
        m_213787_(level, box, random, 33, 2, 35, VAMPIRE_LOOT);
        spawn(level, box, ModEntities.ELDER_VAMPIRE, 22, 4, 35);
        int[][] vampires = {{14, 2, 16}, {22, 2, 16}, {30, 2, 16}, {14, 2, 25}, {30, 2, 25}, {18, 2, 38}, {26, 2, 38}};
        for (int[] point : vampires) spawn(level, box, ModEntities.LESSER_VAMPIRE, point[0], point[1], point[2]);
    }

    /**
     * Hunter camp: ground cover, a log palisade, one house, a watchtower, an open shelter and
     * crafting blocks.
     */
    private void buildHunterOutpost(WorldGenLevel level, BoundingBox box, RandomSource random) {
        BlockState spruce = Blocks.f_50005_.m_49966_();
        BlockState planks = Blocks.f_50741_.m_49966_();
        BlockState cobble = Blocks.f_50652_.m_49966_();
        BlockState darkRoof = Blocks.f_50745_.m_49966_();
        m_73441_(level, box, 0, 0, 0, 30, 0, 30, Blocks.f_50546_.m_49966_(), Blocks.f_50546_.m_49966_(), false);
        // Called after the ground layer, so the posts stand on it starting at y 1.
        palisade(level, box, 0, 0, 30, 30, spruce);
        // Cuts the entrance in the front palisade from y 2 to y 5.
        gate(level, box, 13, 0, 17, 1, 5);
        house(level, box, 5, 8, 20, 22, 9, cobble, spruce, planks, darkRoof);
        tower(level, box, 22, 19, 29, 29, 15, cobble, darkRoof);
        // Open shelter with a floor at y 1 and walls only at x 3 and x 12. The ends at z 24 and z
        // 28 stay open.
        m_73441_(level, box, 3, 1, 24, 12, 1, 28, cobble, cobble, false);
        m_73441_(level, box, 3, 2, 24, 3, 5, 28, spruce, spruce, false);
        m_73441_(level, box, 12, 2, 24, 12, 5, 28, spruce, spruce, false);
        m_73434_(level, ModCompat.block("vampirism:hunter_table", Blocks.f_50625_).m_49966_(), 8, 2, 19, box);
        m_73434_(level, ModCompat.block("vampirism:weapon_table", Blocks.f_50622_).m_49966_(), 12, 2, 19, box);
        m_73434_(level, ModCompat.block("irons_spellbooks:inscription_table", Blocks.f_50624_).m_49966_(), 16, 2, 19, box);
        m_213787_(level, box, random, 6, 2, 10, HUNTER_LOOT);
        m_213787_(level, box, random, 18, 2, 20, HUNTER_LOOT);
        spawn(level, box, ModEntities.VAMPIRE_HUNTER, 10, 2, 15);
        spawn(level, box, ModEntities.VAMPIRE_HUNTER, 16, 2, 15);
        spawn(level, box, ModEntities.VAMPIRE_HUNTER, 25, 2, 25);
    }

    /**
     * Guild hall: one large house with a raised floor, rows of tables, a stage, crafting blocks
     * and knights.
     */
    private void buildAdventurerGuild(WorldGenLevel level, BoundingBox box, RandomSource random) {
        BlockState stone = Blocks.f_50222_.m_49966_();
        BlockState wood = Blocks.f_50745_.m_49966_();
        BlockState logs = Blocks.f_50004_.m_49966_();
        BlockState darkRoof = Blocks.f_50076_.m_49966_();
        house(level, box, 2, 3, 34, 28, 12, stone, logs, wood, darkRoof);
        // Raised floor at y 2 on top of the house foundation. This is why the NPCs here spawn at y
        // 3.
        m_73441_(level, box, 6, 2, 8, 30, 2, 23, wood, wood, false);
        // x takes the values 8, 13, 18, 23 and 28. Each 3-wide table sits on the raised floor, and
        // the last one reaches x 30, the floor's edge.
        for (int x = 8; x <= 28; x += 5) {
            m_73441_(level, box, x, 2, 11, x + 2, 3, 13, Blocks.f_50705_.m_49966_(), Blocks.f_50705_.m_49966_(), false);
            m_73441_(level, box, x, 2, 19, x + 2, 3, 21, Blocks.f_50705_.m_49966_(), Blocks.f_50705_.m_49966_(), false);
        }
        // Builds the stage as a solid block, then clears it from y 3. The clear starts one step
        // earlier, at z 23, so the stage is open toward the hall and its back wall at z 27
        // remains.
        m_73441_(level, box, 14, 2, 24, 22, 5, 27, stone, stone, false);
        m_73535_(level, box, 15, 3, 23, 21, 6, 26);
        m_73434_(level, ModCompat.block("irons_spellbooks:scroll_forge", Blocks.f_50091_).m_49966_(), 8, 2, 7, box);
        m_73434_(level, ModCompat.block("irons_spellbooks:arcane_anvil", Blocks.f_50322_).m_49966_(), 12, 2, 7, box);
        m_73434_(level, ModCompat.block("irons_spellbooks:brazier", Blocks.f_50683_).m_49966_(), 18, 2, 16, box);
        m_213787_(level, box, random, 4, 2, 5, GUILD_LOOT);
        m_213787_(level, box, random, 32, 2, 25, GUILD_LOOT);
        // The ranger knight spawns on the stage floor at y 2, so it stands at y 3.
        spawn(level, box, ModEntities.GUILD_KNIGHT, 11, 3, 12);
        spawn(level, box, ModEntities.GUILD_KNIGHT, 16, 3, 12);
        spawn(level, box, ModEntities.GUILD_KNIGHT, 21, 3, 20);
        spawn(level, box, ModEntities.GUILD_KNIGHT, 27, 3, 20);
        spawn(level, box, ModEntities.RANGER_KNIGHT, 18, 3, 25);
    }

    /**
     * Lays a flat strip only at y 1, the same level as the top of the foundations.
     */
    private void road(WorldGenLevel level, BoundingBox box, int minX, int minZ, int maxX, int maxZ, BlockState state) {
        m_73441_(level, box, minX, 1, minZ, maxX, 1, maxZ, state, state, false);
    }

    /**
     * Solid layers at y 0 and y 1 over the footprint. The per-column call below then extends each
     * column downward from y -1, so it sits on lower terrain.
     */
    private void foundation(WorldGenLevel level, BoundingBox box, int minX, int minZ, int maxX, int maxZ, BlockState state) {
        m_73441_(level, box, minX, 0, minZ, maxX, 1, maxZ, state, state, false);
        // Visits every column one by one, so the cost grows with the footprint area. A 43x68
        // foundation makes 2924 calls.
        for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) m_73528_(level, state, x, -1, z, box);
    }

    /**
     * Ring wall 2 blocks thick on each side, built on its own foundation strips and rising from y
     * 2 to height.
     */
    private void perimeterWall(WorldGenLevel level, BoundingBox box, int minX, int minZ, int maxX, int maxZ, int height, BlockState state) {
        foundation(level, box, minX, minZ, maxX, minZ + 1, state);
        foundation(level, box, minX, maxZ - 1, maxX, maxZ, state);
        foundation(level, box, minX, minZ, minX + 1, maxZ, state);
        foundation(level, box, maxX - 1, minZ, maxX, maxZ, state);
        // Four wall bands. They overlap at the corners, which is harmless because the same block
        // is placed again.
        m_73441_(level, box, minX, 2, minZ, maxX, height, minZ + 1, state, state, false);
        m_73441_(level, box, minX, 2, maxZ - 1, maxX, height, maxZ, state, state, false);
        m_73441_(level, box, minX, 2, minZ, minX + 1, height, maxZ, state, state, false);
        m_73441_(level, box, maxX - 1, 2, minZ, maxX, height, maxZ, state, state, false);
        // Merlons every 4 blocks along each edge at height plus 1. For 0 to 56 this places them at
        // 0, 4 and so on up to 56; corners get one from both loops.
        for (int x = minX; x <= maxX; x += 4) {
            m_73434_(level, state, x, height + 1, minZ, box);
            m_73434_(level, state, x, height + 1, maxZ, box);
        }
        for (int z = minZ; z <= maxZ; z += 4) {
            m_73434_(level, state, minX, height + 1, z, box);
            m_73434_(level, state, maxX, height + 1, z, box);
        }
    }

    /**
     * One-block-thick fence along the four edges of the rectangle, with no foundation beneath it.
     */
    private void palisade(WorldGenLevel level, BoundingBox box, int minX, int minZ, int maxX, int maxZ, BlockState state) {
        for (int x = minX; x <= maxX; x++) {
            // Posts at even coordinates reach y 6 and posts at odd ones reach y 5, giving a jagged
            // top. For example, x 0 gives 6 and x 1 gives 5.
            m_73441_(level, box, x, 1, minZ, x, 5 + ((x & 1) == 0 ? 1 : 0), minZ, state, state, false);
            m_73441_(level, box, x, 1, maxZ, x, 5 + ((x & 1) == 0 ? 1 : 0), maxZ, state, state, false);
        }
        for (int z = minZ; z <= maxZ; z++) {
            m_73441_(level, box, minX, 1, z, minX, 5 + ((z & 1) == 0 ? 1 : 0), z, state, state, false);
            m_73441_(level, box, maxX, 1, z, maxX, 5 + ((z & 1) == 0 ? 1 : 0), z, state, state, false);
        }
    }

    /**
     * Clears from y 2 up, leaving the foundation layers in place. It must run after the wall it
     * opens.
     */
    private void gate(WorldGenLevel level, BoundingBox box, int minX, int minZ, int maxX, int maxZ, int height) {
        m_73535_(level, box, minX, 2, minZ, maxX, height, maxZ);
    }

    /**
     * Order matters: the foundation, then an interior clear to height minus 1, then the walls to
     * full height. A roof overhanging by one block tops it, with merlons above.
     */
    private void tower(WorldGenLevel level, BoundingBox box, int minX, int minZ, int maxX, int maxZ, int height, BlockState wall, BlockState roof) {
        foundation(level, box, minX, minZ, maxX, maxZ, wall);
        m_73535_(level, box, minX + 1, 2, minZ + 1, maxX - 1, height - 1, maxZ - 1);
        wallShell(level, box, minX, minZ, maxX, maxZ, 2, height, wall);
        // Flat roof at height plus 1, one block wider than the walls on every side.
        m_73441_(level, box, minX - 1, height + 1, minZ - 1, maxX + 1, height + 1, maxZ + 1, roof, roof, false);
        // Merlons every 3 blocks on the front and back edges only. For 0 to 8 they land at 0, 3
        // and 6, so the far corner gets none.
        for (int x = minX; x <= maxX; x += 3) {
            m_73434_(level, wall, x, height + 2, minZ, box);
            m_73434_(level, wall, x, height + 2, maxZ, box);
        }
    }

    /**
     * The walls stop at height minus 1, while the log corner posts reach height. The roof starts
     * at height.
     */
    private void house(WorldGenLevel level, BoundingBox box, int minX, int minZ, int maxX, int maxZ, int height, BlockState foundation, BlockState logs, BlockState wood, BlockState roof) {
        foundation(level, box, minX, minZ, maxX, maxZ, foundation);
        m_73535_(level, box, minX + 1, 2, minZ + 1, maxX - 1, height - 1, maxZ - 1);
        wallShell(level, box, minX, minZ, maxX, maxZ, 2, height - 1, wood);
        pillar(level, box, minX, 2, minZ, height, logs);
        pillar(level, box, maxX, 2, minZ, height, logs);
        pillar(level, box, minX, 2, maxZ, height, logs);
        pillar(level, box, maxX, 2, maxZ, height, logs);
        // A 3-wide doorway in the front wall (minZ), centred by integer division, from y 2 to y 4.
        // For x 8 to 20 the centre is 14, so the doorway is 13 to 15.
        m_73535_(level, box, (minX + maxX) / 2 - 1, 2, minZ, (minX + maxX) / 2 + 1, 4, minZ);
        // Four roof layers step inward one block per side along x and up one block each time. The
        // z overhang stays at one block for every layer, so the roof runs along the z axis.
        for (int layer = 0; layer < 4; layer++) {
            m_73441_(level, box, minX - 1 + layer, height + layer, minZ - 1, maxX + 1 - layer, height + layer, maxZ + 1, roof, roof, false);
        }
    }

    /**
     * Like tower, but the interior clear keeps a 2-block margin. It adds trim bands and a door.
     */
    private void keep(WorldGenLevel level, BoundingBox box, int minX, int minZ, int maxX, int maxZ, int height, BlockState wall, BlockState trim, BlockState roof) {
        foundation(level, box, minX, minZ, maxX, maxZ, wall);
        m_73535_(level, box, minX + 2, 2, minZ + 2, maxX - 2, height - 1, maxZ - 2);
        wallShell(level, box, minX, minZ, maxX, maxZ, 2, height, wall);
        // Trim bands on the front and back walls every 5 blocks, starting at y 4. Height 14 gives
        // 4, 9 and 14; height 19 also adds 19.
        for (int y = 4; y <= height; y += 5) {
            m_73441_(level, box, minX, y, minZ, maxX, y, minZ, trim, trim, false);
            m_73441_(level, box, minX, y, maxZ, maxX, y, maxZ, trim, trim, false);
        }
        m_73535_(level, box, (minX + maxX) / 2 - 1, 2, minZ, (minX + maxX) / 2 + 1, 5, minZ);
        m_73441_(level, box, minX - 1, height + 1, minZ - 1, maxX + 1, height + 1, maxZ + 1, roof, roof, false);
        // For 20 to 36 the merlons fall at 20, 23 and so on up to 35, so x 36 gets none.
        for (int x = minX; x <= maxX; x += 3) {
            m_73434_(level, wall, x, height + 2, minZ, box);
            m_73434_(level, wall, x, height + 2, maxZ, box);
        }
    }

    /**
     * Four vertical planes on the edges of the rectangle. The corner columns are placed twice.
     */
    private void wallShell(WorldGenLevel level, BoundingBox box, int minX, int minZ, int maxX, int maxZ, int minY, int maxY, BlockState state) {
        m_73441_(level, box, minX, minY, minZ, maxX, maxY, minZ, state, state, false);
        m_73441_(level, box, minX, minY, maxZ, maxX, maxY, maxZ, state, state, false);
        m_73441_(level, box, minX, minY, minZ, minX, maxY, maxZ, state, state, false);
        m_73441_(level, box, maxX, minY, minZ, maxX, maxY, maxZ, state, state, false);
    }

    /**
     * Vertical column from minY to maxY inclusive, at one x and z.
     */
    private void pillar(WorldGenLevel level, BoundingBox box, int x, int minY, int z, int maxY, BlockState state) {
        m_73441_(level, box, x, minY, z, x, maxY, z, state, state, false);
    }

    /**
     * Spawns one persistent NPC at a local position. Two checks stop it from spawning twice: the
     * chunk-bounds test and a nearby-duplicate test.
     */
    private void spawn(
            WorldGenLevel level,
            BoundingBox box,
            RegistryObject<? extends EntityType<? extends MedievalNpcEntity>> entityType,
            int x,
            int y,
            int z) {
        // Converts the local coordinates to a world position using the piece's box and
        // orientation.
        BlockPos position = m_163582_(x, y, z);
        // postProcess runs once per overlapping chunk. Acting only when the point lies in the
        // current chunk's bounds means an NPC is created in at most one of those passes.
        if (!box.m_71051_(position)) {
            return;
        }
        EntityType<? extends MedievalNpcEntity> type = entityType.get();
        // Skip if an NPC of the same type already stands nearby
        AABB searchBox = new AABB(position).m_82400_(4.0D);
        // The search box is the spawn block grown by 4 in every direction, a 9x9x9 region. Only an
        // NPC of exactly the same entity type blocks the spawn.
        if (!level.m_6018_().m_6443_(MedievalNpcEntity.class, searchBox, candidate -> candidate.m_6095_() == type).isEmpty()) {
            return;
        }
        // The creation call can return null, and then nothing is spawned.
        MedievalNpcEntity entity = type.m_20615_(level.m_6018_());
        if (entity == null) {
            return;
        }
        // Centres the NPC on the block in x and z and gives it a random facing from 0 to 360
        // degrees with zero pitch.
        entity.m_7678_(position.m_123341_() + 0.5D, position.m_123342_(), position.m_123343_() + 0.5D,
                level.m_213780_().m_188501_() * 360.0F, 0.0F);
        // Runs the spawn setup with the structure spawn reason and the local difficulty at that
        // position.
        entity.m_6518_(level, level.m_6436_(position), MobSpawnType.STRUCTURE, null, null);
        // Marks the NPC as persistent so it is not despawned like ordinary mobs.
        entity.m_21530_();
        // Adds the prepared entity to the level. Until this call, the steps above only configured
        // an entity that was not yet in the world.
        level.m_47205_(entity);
    }
}
