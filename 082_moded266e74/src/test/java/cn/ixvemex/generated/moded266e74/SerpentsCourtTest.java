/*
 * Checks a naga-courtyard add-on on one shared host by driving it through console commands and
 * then reading blocks, entities and saved state. The checks cover the mural block, old-id lookups,
 * the court piece and its stones, the once-only victory, the reward niche, pillar charges, the
 * naga's home area, floor protection, deferred spawn markers and legacy signs. The helpers chain:
 * court() generates a chunk holding the courtyard and returns its first piece, naga() brings that
 * court's boss out of its spawner, and slay() wears every naga down to one health before the final
 * blow. Level state such as the structures list and CourtProgress is shared by all tests, so each
 * court test uses its own chunk.
 */
package cn.ixvemex.generated.moded266e74;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.neoforged.neoforge.event.EventHooks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import twilightforest.TwilightForestMod;
import twilightforest.entity.boss.Naga;

class SerpentsCourtTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        // A single server for the whole class, rooted in a temporary folder that JUnit removes
        // afterwards.
        host = Host.start(dir, false);
        // Joins the player that the commands act as; its chat lines come back prefixed with its
        // name in brackets, as the mural test expects.
        host.run("join Ann");
    }

    static String run(String line) {
        // Joins every output line of one command with newlines, so a test can use contains or
        // equals on the whole reply.
        return String.join("\n", host.run(line));
    }

    static ServerLevel level() {
        // The level of whichever player the host currently acts as, cast to ServerLevel so the
        // host's structures list and block queries can be used.
        return (ServerLevel) host.player().level();
    }

    static ResourceLocation old(String name) {
        // Builds an id in the add-on's former namespace, so the registries can be checked for
        // still resolving it.
        return ResourceLocation.fromNamespaceAndPath("mod_ed266e74", name);
    }

    /** The naga courtyard generated in that chunk (`newchunk` with its id; its first piece through the add-on's mixin). */
    static CourtPiece court(int chunkX, int chunkZ) {
        run("newchunk " + chunkX + " " + chunkZ + " twilightforest:naga_courtyard");
        // Relies on newchunk appending its structure at the end of the list: the court is piece 0
        // of that last entry, and the cast throws if that piece is not a CourtPiece.
        return (CourtPiece) level().structures.get(level().structures.size() - 1).pieces().get(0);
    }

    /** The chunk holding that position, generated anew: the court's pieces crossing it are placed. */
    static void generate(BlockPos pos) {
        // An arithmetic shift by 4 turns a block coordinate into its chunk and rounds towards
        // negative infinity, so block -3 gives chunk -1, not 0.
        run("newchunk " + (pos.getX() >> 4) + " " + (pos.getZ() >> 4));
    }

    /** The court's naga: the player comes near the court's spawner, which brings it out with its home there. */
    static Naga naga(CourtPiece court) {
        // Stands the player 8 blocks south of the spawner, near enough for it to fire, and the
        // tick that follows lets it act.
        run("goto " + court.home().getX() + " " + court.home().getY() + " " + (court.home().getZ() + 8));
        run("tick");
        // Only a living naga whose restriction point is exactly this home counts, which skips
        // nagas killed before in the shared level; orElseThrow fails the test if none came out.
        return (Naga) level().getAllEntities().stream().filter(e -> e instanceof Naga n && n.isAlive()
                && n.getRestrictionPoint().pos().equals(court.home())).findFirst().orElseThrow();
    }

    /** The player lands the last blow on the (worn down) naga. */
    static String slay() {
        // Every naga in the level, not only this court's, drops to 1 health, so the single attack
        // that follows is the killing blow.
        level().getAllEntities().stream().filter(e -> e instanceof Naga).forEach(e -> ((Naga) e).setHealth(1));
        return run("attack twilightforest:naga");
    }

    @Test
    void muralFacesThePlacerAndSpeaksWhenUsed() {
        // The facing is given as north, yet the placed state must face south, towards the placer.
        assertTrue(run("place twilight_forest_reviving_ancient_buildings:lich_mural 0 64 2 north").contains("lich_mural[facing=south]"));
        // Using the mural both sends the message to the player and returns CONSUME, and both lines
        // come back in this order.
        assertEquals("[Ann] message.twilight_forest_reviving_ancient_buildings.mural\nAnn use block 0 64 2: CONSUME", run("use block 0 64 2"));
    }

    @Test
    void oldIdsNameTheBlocksItemsAndPieces() {
        assertSame(GeneratedMod.MURAL.get(), BuiltInRegistries.BLOCK.get(old("lich_mural")));
        assertSame(GeneratedMod.SEAL.get().asItem(), BuiltInRegistries.ITEM.get(old("sealed_niche")));
        // This old id resolves to a vanilla block, not to one of the add-on's own blocks.
        assertSame(Blocks.OAK_LOG, BuiltInRegistries.BLOCK.get(old("giant_canopy_log")));
        assertSame(GeneratedMod.NICHE_ENTITY.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(old("sealed_niche")));
        assertSame(GeneratedMod.GRAND_PIECE.get(), BuiltInRegistries.STRUCTURE_PIECE.get(old("grand_landmark")));
    }

    @Test
    void courtyardBecomesTheCourtAtSeaLevelPlusFourAndIsBuilt() {
        CourtPiece court = court(40, 40);
        // Chunk 40 starts at block 640, and the court origin sits 8 blocks further in on both axes
        // (648); its Y is the generator's sea level plus 4, so it does not depend on the terrain
        // height.
        assertEquals(new BlockPos(648, level().getChunkSource().getGenerator().getSeaLevel() + 4, 648), court.origin());
        assertTrue(court.isGrand() && court.hasTerrainBlend());
        // Limits the stone count to the chunk holding the spawner, the only chunk generate() has
        // built so far.
        ChunkPos chunk = new ChunkPos(court.home());
        assertSame(TwilightForestMod.NAGA_BOSS_SPAWNER, level().getBlockState(court.home()).getBlock());
        int stones = 0;
        // Scans every column of that chunk over the court box's full height and counts the
        // add-on's three stone kinds; more than 100 shows the pieces really placed blocks and were
        // not only recorded.
        for (BlockPos pos : BlockPos.betweenClosed(chunk.getMinBlockX(), court.getBoundingBox().minY(), chunk.getMinBlockZ(),
                chunk.getMaxBlockX(), court.getBoundingBox().maxY(), chunk.getMaxBlockZ())) {
            var block = level().getBlockState(pos).getBlock();
            if (block == GeneratedMod.LIMESTONE.get() || block == GeneratedMod.MOSSY_STONE.get() || block == GeneratedMod.SCALESTONE.get()) stones++;
        }
        assertTrue(stones > 100, "court stones placed: " + stones);
    }

    @Test
    void killingTheCourtNagaIsAVictoryOnce() {
        CourtPiece court = court(-3, 2);
        naga(court);
        assertTrue(slay().contains("[Ann] message.twilight_forest_reviving_ancient_buildings.victory"));
        // The win is stored per home position in CourtProgress, which is what keeps the second
        // kill below from counting.
        assertTrue(CourtProgress.get(level()).won(court.home()));
        // the chunk generated anew brings back the spawner, and its naga wins nothing more
        generate(court.home());
        // The regenerated spawner brings out a fresh naga with the same home, and its death must
        // send no victory line because that home is already won.
        naga(court);
        assertFalse(slay().contains("victory"));
    }

    @Test
    void aNagaAwayFromAnyCourtWinsNothing() {
        Naga naga = TwilightForestMod.NAGA.create(level());
        // The restriction point is far from every court built here, so no court matches this naga.
        naga.setRestrictionPoint(GlobalPos.of(level().dimension(), new BlockPos(-200, 70, -200)));
        naga.moveTo(5, 64, 5, 0, 0);
        level().addFreshEntity(naga);
        assertFalse(slay().contains("victory"));
        // Besides the missing message, no win is stored for the position it was tied to.
        assertFalse(CourtProgress.get(level()).won(new BlockPos(-200, 70, -200)));
    }

    @Test
    void wonCourtOpensItsRewardNicheOnceAndClearsItsSeal() {
        CourtPiece court = court(20, 20);
        // The reward niche lies at origin plus (60, -2, 67), and its seal is the block right above
        // it.
        BlockPos reward = court.origin().offset(60, -2, 67), seal = reward.above();
        generate(reward);
        // Lets the niche's chunk settle for 20 ticks; before the win it must still hold the sealed
        // block.
        run("tick 20");
        assertSame(GeneratedMod.SEAL.get(), level().getBlockState(reward).getBlock());
        naga(court);
        slay();
        run("tick 20");
        assertSame(Blocks.CHEST, level().getBlockState(reward).getBlock());
        // The chest opened after the win faces north and draws its loot from the named Twilight
        // Forest table, while the seal above it is cleared to air.
        assertEquals(Direction.NORTH, level().getBlockState(reward).getValue(ChestBlock.FACING));
        assertEquals(ResourceLocation.fromNamespaceAndPath("twilightforest", "chests/hill_1"),
                ((RandomizableContainerBlockEntity) level().getBlockEntity(reward)).getLootTable().location());
        assertTrue(level().getBlockState(seal).isAir());
        // generated anew, the claimed reward niche opens no second chest
        generate(reward);
        run("tick 20");
        // After regeneration the niche stays air, so a claimed reward is tracked beyond the
        // chunk's blocks.
        assertTrue(level().getBlockState(reward).isAir());
    }

    @Test
    void chargingIntoAPillarDazesTheNagaAndBreaksOneBlock() {
        CourtPiece court = court(2, -40);
        BlockPos home = court.home();
        // The first pillar's centre column is found through GrandCourtLayout's offsets from home;
        // the floor is 2 below home.
        int px = home.getX() + GrandCourtLayout.pillarX(0), pz = home.getZ() + GrandCourtLayout.pillarZ(0), floor = home.getY() - 2;
        generate(new BlockPos(px, floor, pz));
        // Counts the pillar blocks before the charge, so the check afterwards can ask for exactly
        // one fewer.
        int stood = pillarBlocks(px, floor, pz);
        // hit, the naga goes for the player, who then stands on the line from it through the pillar: it charges, into the pillar
        Naga naga = naga(court);
        run("tick");
        run("attack twilightforest:naga");
        run("ai twilightforest:naga");
        // Places the player 26 blocks east and 7 south of home, on the far side of the pillar from
        // the naga.
        run("goto " + (home.getX() + 26) + " " + home.getY() + " " + (home.getZ() + 7));
        // Twenty AI steps are enough for the naga to start a charge at that player.
        run("ai twilightforest:naga 20");
        assertTrue(naga.isCharging());
        // After 80 ticks the charge has hit the pillar: the naga is dazed, no longer charging, and
        // holds an impact-until time later than now, which serves as the cooldown.
        run("tick 80");
        assertTrue(naga.isDazed());
        assertFalse(naga.isCharging());
        assertTrue(naga.getPersistentData().getLong("SerpentsCourtImpactUntil") > level().getGameTime());
        assertEquals(stood - 1, pillarBlocks(px, floor, pz));
        // within the cooldown its next charge, at the player beyond the pillar, breaks nothing
        run("goto " + (px + 6) + " " + home.getY() + " " + pz);
        // Sixty more AI steps and one tick start a second charge while that time has not yet
        // passed, and the pillar count must stay at one less.
        run("ai twilightforest:naga 60");
        run("tick");
        assertTrue(naga.isCharging());
        assertEquals(stood - 1, pillarBlocks(px, floor, pz));
    }

    @Test
    void aDazedNagaFarOutsideItsCourtIsSetBackOnItsNextStep() {
        CourtPiece court = court(-40, 40);
        Naga naga = naga(court);
        BlockPos home = court.home();
        // it is set down on the court floor 44 blocks from home, on the bearing towards it
        generate(home.offset(-44, -2, 0));
        naga.setDazed(true);
        // Sets the naga down about 90 blocks west of home, far outside the court, while it is
        // dazed.
        naga.moveTo(home.getX() - 90.5, home.getY(), home.getZ() + 0.5, 0, 0);
        run("ai twilightforest:naga");
        // One AI step moves it to 44 blocks west of home on the same Z, one block below home,
        // which puts it on the floor 2 below home, and clears its dazed flag.
        assertEquals(new BlockPos(home.getX() - 44, home.getY() - 1, home.getZ()), naga.blockPosition());
        assertFalse(naga.isDazed());
    }

    static int pillarBlocks(int px, int floor, int pz) {
        // Counts the non-air blocks in a 3 by 3 column over the floor, from 1 to 4 blocks up: at
        // most 36.
        int blocks = 0;
        for (BlockPos pos : BlockPos.betweenClosed(px - 1, floor + 1, pz - 1, px + 1, floor + 4, pz + 1))
            if (!level().getBlockState(pos).isAir()) blocks++;
        return blocks;
    }

    @Test
    void theNagaCannotBreakTheCourtFloor() {
        CourtPiece court = court(-40, -40);
        Naga naga = naga(court);
        BlockPos floor = court.home().offset(5, -2, 5);
        // A false return means the naga may not destroy the court floor block at that spot.
        assertFalse(EventHooks.onEntityDestroyBlock(naga, floor, level().getBlockState(floor)));
        // other blocks and blocks beyond the arena may go
        assertTrue(EventHooks.onEntityDestroyBlock(naga, floor, Blocks.OAK_LOG.defaultBlockState()));
        // Stone of the add-on's own kind 70 blocks off on both axes lies outside the arena, so it
        // may be broken.
        assertTrue(EventHooks.onEntityDestroyBlock(naga, floor.offset(70, 0, 70), GeneratedMod.LIMESTONE.get().defaultBlockState()));
    }

    @Test
    void aDeferredMarkerSpawnsItsMobNearAPlayer() {
        // Moves the level off peaceful, so a hostile zombie can appear and stay.
        run("/difficulty easy");
        run("goto 6 64 -6");
        Marker marker = EntityType.MARKER.create(level());
        marker.moveTo(6.5, 64, -6.5, 0, 0);
        // The marker names the mob to spawn in AncientEntity, with AncientData alongside it.
        marker.getPersistentData().putString("AncientEntity", "minecraft:zombie");
        marker.getPersistentData().putString("AncientData", "persistent");
        level().addFreshEntity(marker);
        run("tick 20");
        // Within 20 ticks the marker removes itself and the zombie stands on the marker's block:
        // floor(6.5) is 6 and floor(-6.5) is -7, giving (6, 64, -7).
        assertTrue(marker.isRemoved());
        assertTrue(level().getAllEntities().stream().anyMatch(e -> e.getType() == EntityType.ZOMBIE && e.blockPosition().equals(new BlockPos(6, 64, -7))));
    }

    @Test
    void aMarkerOfAnUnknownEntityLeavesTheOthersToSpawn() {
        run("/difficulty easy");
        run("goto -6 64 6");
        // The unknown id is added first, so the known zombie's spawn has to survive the failure
        // that comes before it.
        for (String id : new String[] {"minecraft:gone_mod_beast", "minecraft:zombie"}) {
            Marker marker = EntityType.MARKER.create(level());
            marker.moveTo(-6.5, 64, 6.5, 0, 0);
            marker.getPersistentData().putString("AncientEntity", id);
            marker.getPersistentData().putString("AncientData", "persistent");
            level().addFreshEntity(marker);
        }
        // the unknown id fails its own spawn, not the level's tick
        assertFalse(run("tick 20").contains("Cannot do that"));
        // floor(-6.5) is -7 and floor(6.5) is 6, so the zombie must be at (-7, 64, 6).
        assertTrue(level().getAllEntities().stream().anyMatch(e -> e.getType() == EntityType.ZOMBIE && e.blockPosition().equals(new BlockPos(-7, 64, 6))));
    }

    @Test
    void aWaxedLegacySignInARenewedMazeGivesWayToGrassWhenItsChunkLoads() {
        // Two signs side by side with the same four lines of text; only the one at the first
        // position gets waxed below.
        BlockPos legacy = new BlockPos(800, 67, 803), playerMade = new BlockPos(801, 67, 803);
        for (BlockPos pos : new BlockPos[] {legacy, playerMade}) {
            level().setBlock(pos, Blocks.OAK_WALL_SIGN.defaultBlockState().setValue(WallSignBlock.FACING, Direction.SOUTH), 3);
            SignBlockEntity sign = (SignBlockEntity) level().getBlockEntity(pos);
            SignText text = new SignText();
            // The four sign lines are given as one string and split on the pipe character.
            String[] lines = "沉沼迷宫|沿井壁梯子下行|裂纹之后藏旧物|深处仍有回程阶梯".split("\\|");
            for (int i = 0; i < 4; i++) text = text.setMessage(i, Component.literal(lines[i]));
            // true writes the text to the sign's front side.
            sign.setText(text, true);
            sign.setWaxed(pos.equals(legacy));
        }
        // Chunk 50 spans blocks 800 to 815 on both axes, so it holds both signs.
        run("newchunk 50 50");
        // the renewed maze is recorded once the chunk is generated, so that the stand-in places none of its blocks (the maze
        // is built of Twilight Forest's blocks, which are not stood in); the chunk's signs are looked at on the next tick
        RenewedLandmarkPiece maze = new RenewedLandmarkPiece(RenewedLandmarkPiece.Kind.MAZE, 800, 64, 800, 7L);
        level().structures.add(StructureManager.Placed.of(TwilightForestMod.NAGA_COURTYARD,
                TagKey.create(Registries.STRUCTURE, ResourceLocation.fromNamespaceAndPath("twilightforest", "labyrinth")), java.util.List.of(maze)));
        // The chunk's signs are checked on this tick: the waxed one is turned to grass, and the
        // plain one stays.
        run("tick");
        assertSame(Blocks.GRASS_BLOCK, level().getBlockState(legacy).getBlock());
        // an unwaxed sign with the same text is a player's, and stays
        assertSame(Blocks.OAK_WALL_SIGN, level().getBlockState(playerMade).getBlock());
    }

    @Test
    void aGrandCourtWidensTheNagasHomeTo76Blocks() {
        CourtPiece court = court(40, -40);
        Naga naga = naga(court);
        Marker far = EntityType.MARKER.create(level());
        far.moveTo(court.home().getX() + 70, court.home().getY(), court.home().getZ() - 70, 0, 0);
        // A court widens the naga's home radius to 76.
        assertEquals(76, naga.getHomeRadius());
        // A point 70 blocks off on both horizontal axes is about 99 blocks away, yet it counts as
        // inside; 11 blocks up at 70 east (about 71 away) does not, so the area is not a plain
        // distance against 76.
        assertTrue(naga.isMobWithinHomeArea(far));
        far.moveTo(court.home().getX() + 70, court.home().getY() + 11, court.home().getZ(), 0, 0);
        assertFalse(naga.isMobWithinHomeArea(far));
        // a naga whose home is no court keeps its own radius
        naga.setRestrictionPoint(GlobalPos.of(level().dimension(), new BlockPos(-900, 70, 900)));
        // Once its restriction point is moved away from any court, the radius goes back to 30.
        assertEquals(30, naga.getHomeRadius());
    }
}
