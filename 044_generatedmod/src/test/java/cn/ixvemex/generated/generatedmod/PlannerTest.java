/*
 * Exercises the custom_world_planner content in one host that is started once for the class:
 * registration, the codex story, the pope's phases, the blood domain heart, village guards, hiring
 * and landmark generation. Tests act through host commands and then read entity state directly.
 * The last helper finds the entity a test has just summoned, so each test calls it right after its
 * summon. All tests share one level, so each one discards what it created, and the landmark tests
 * filter by role or coordinate so that leftovers elsewhere are not counted.
 */
package cn.ixvemex.generated.generatedmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.generatedmod.entity.CorruptedPopeEntity;
import cn.ixvemex.generated.generatedmod.entity.MedievalNpcEntity;
import cn.ixvemex.generated.generatedmod.registry.ModEntities;
import cn.ixvemex.generated.generatedmod.story.StoryProgress;
import host.Host;
import java.nio.file.Path;
import java.util.List;
import cn.ixvemex.generated.generatedmod.entity.MedievalRole;
import cn.ixvemex.generated.generatedmod.worldgen.landmark.LandmarkVariant;
import cn.ixvemex.generated.generatedmod.worldgen.landmark.MedievalLandmarkPiece;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The part as the host starts it: story, NPCs, the pope, the blood domain heart, world plans, the client screens. */
class PlannerTest {
    /**
     * One host shared by every test in the class.
     */
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    /**
     * Filters every entity in the player's level by type, casts it, and takes the final element,
     * which the tests treat as the one just summoned; it throws if no entity of the type exists.
     */
    static <T> T last(Class<T> type) {
        List<T> all = host.player().serverLevel().getAllEntities().stream().filter(type::isInstance).map(type::cast).toList();
        return all.get(all.size() - 1);
    }

    @Test
    void contentIsRegisteredWithItsRoles() {
        // The tools_and_utilities tab lists exactly one item from this content: the codex.
        assertEquals(List.of("Tab tools_and_utilities: custom_world_planner:adventure_codex"), host.run("tab tools_and_utilities"));
        host.run("/summon custom_world_planner:corrupted_pope 30 0 30");
        CorruptedPopeEntity pope = last(CorruptedPopeEntity.class);
        // Read from the attribute, so this is the pope's registered max health, not its current
        // health.
        assertEquals(520.0, pope.getAttributeValue(Attributes.MAX_HEALTH));
        pope.discard();
    }

    @Test
    void theCodexTellsTheStoryAndAnElderVampiresDeathAdvancesIt() {
        host.run("give custom_world_planner:adventure_codex");
        // Using the codex prints the title, the current chapter, the objective and a hint, and is
        // reported as CONSUME.
        assertEquals(List.of("[Dev] story.custom_world_planner.title", "[Dev] story.custom_world_planner.chapter_0",
            "[Dev] story.custom_world_planner.objective_0", "[Dev] story.custom_world_planner.hint", "Dev use item: CONSUME"), host.run("use item"));
        host.run("/summon custom_world_planner:elder_vampire 2 0 0");
        MedievalNpcEntity vampire = last(MedievalNpcEntity.class);
        // The damage is far beyond the vampire's health and is attributed to the host player,
        // whose story stage is read next.
        vampire.hurt(host.player().damageSources().playerAttack(host.player()), 1000.0F);
        assertEquals(2, StoryProgress.stage(host.player()));
    }

    @Test
    void thePopeEntersPhaseTwoAtTwoThirdsHealth() {
        host.run("/summon custom_world_planner:corrupted_pope 20 0 0");
        CorruptedPopeEntity pope = last(CorruptedPopeEntity.class);
        // 300 is below two thirds of 520, which is about 346.7, so the next AI run must switch
        // phases.
        pope.setHealth(300.0F);
        // The ai command runs the pope's AI, which is where the phase change and its message
        // occur.
        assertTrue(host.run("ai custom_world_planner:corrupted_pope").contains("[Dev] message.custom_world_planner.pope_phase_two"));
        assertEquals(2, pope.phase());
        // Phase two raises the attack damage attribute to 21.
        assertEquals(21.0, pope.getAttributeValue(Attributes.ATTACK_DAMAGE));
        pope.discard();
    }

    @Test
    void theHeartStrengthensVampiresAndWeakensPlayers() {
        host.run("place custom_world_planner:blood_domain_heart 4 0 4");
        host.run("/summon custom_world_planner:lesser_vampire 6 0 4");
        MedievalNpcEntity vampire = last(MedievalNpcEntity.class);
        // 40 ticks give the heart time to apply its effects to the vampire and the player.
        host.run("tick 40");
        assertTrue(vampire.hasEffect(MobEffects.DAMAGE_BOOST));
        assertTrue(host.player().hasEffect(MobEffects.WEAKNESS));
        // The heart is broken so its effects don't reach later tests.
        host.run("break 4 0 4");
        vampire.discard();
    }

    @Test
    void guardsAreToppedUpInAVillage() {
        // Marks the 16 chunks from -2 to 1 on each axis as village, which covers the spawn point
        // and the villagers summoned at 3 0 3.
        for (int x = -2; x < 2; x++) for (int z = -2; z < 2; z++) host.run("newchunk " + x + " " + z + " minecraft:village");
        for (int i = 0; i < 9; i++) host.run("/summon minecraft:villager 3 0 3");
        // 200 ticks leave the guard check time to run; nine villagers end with exactly three
        // guards.
        host.run("tick 200");
        ServerLevel level = host.player().serverLevel();
        assertEquals(3, level.getAllEntities().stream().filter(e -> e instanceof MedievalNpcEntity npc && npc.role() == MedievalRole.VILLAGE_GUARD).count());
        // Removes the NPCs, villagers and village structures so that later tests start without a
        // village.
        level.getAllEntities().stream().filter(e -> e instanceof MedievalNpcEntity || e instanceof Villager).toList().forEach(e -> e.discard());
        level.structures.clear();
    }

    @Test
    void aGuildKnightIsHiredForTwelveEmeraldsAndToldToStay() {
        host.run("/summon custom_world_planner:guild_knight 2 0 2");
        host.run("give minecraft:emerald 12");
        host.run("use entity custom_world_planner:guild_knight");
        // The 12 emeralds in the main hand are taken as payment, which leaves the hand empty.
        assertTrue(host.player().getMainHandItem().isEmpty());
        // A second use on the hired knight orders it to stay and gives that message on the action
        // bar.
        assertTrue(host.run("use entity custom_world_planner:guild_knight").contains("[Dev actionbar] message.custom_world_planner.guild_stay"));
        last(MedievalNpcEntity.class).discard();
    }

    @Test
    void aLandmarkPieceBuildsItsLayoutAndSpawnsItsNpcs() {
        ServerLevel level = host.player().serverLevel();
        // postProcess is called directly with null generator and manager; chunk 12,12 covers
        // blocks 192 to 207, which includes the piece's origin at 200.
        MedievalLandmarkPiece piece = new MedievalLandmarkPiece(new BlockPos(200, 0, 200), LandmarkVariant.HUNTER_OUTPOST);
        piece.postProcess(level, null, null, level.getRandom(), piece.getBoundingBox(), new ChunkPos(12, 12), BlockPos.ZERO);
        // A hunter outpost places exactly three vampire hunters.
        assertEquals(3, level.getAllEntities().stream().filter(e -> e instanceof MedievalNpcEntity npc && npc.role() == MedievalRole.VAMPIRE_HUNTER).count());
        // The layout reaches at least 30 blocks along z from the origin.
        assertTrue(!level.getBlockState(new BlockPos(200, 1, 230)).isAir());
    }

    @Test
    void landmarkNpcsSpawnInTheOpenAndNoneIsLost() {
        ServerLevel level = host.player().serverLevel();
        int x = 1000;
        for (LandmarkVariant variant : List.of(LandmarkVariant.KNIGHT_TOWN, LandmarkVariant.GRAND_CATHEDRAL, LandmarkVariant.VAMPIRE_DOMAIN, LandmarkVariant.ADVENTURER_GUILD)) {
            // x rises by 200 before each use, placing the pieces at 1200, 1400, 1600 and 1800; the
            // chunk z of 62 is 1000 >> 4.
            MedievalLandmarkPiece piece = new MedievalLandmarkPiece(new BlockPos(x += 200, 0, 1000), variant);
            piece.postProcess(level, null, null, level.getRandom(), piece.getBoundingBox(), new ChunkPos(x >> 4, 62), BlockPos.ZERO);
        }
        // Only NPCs past x 1100 are kept, which leaves out the outpost at 200 built by the other
        // test.
        List<MedievalNpcEntity> npcs = level.getAllEntities().stream().filter(e -> e instanceof MedievalNpcEntity && e.getX() > 1100).map(e -> (MedievalNpcEntity) e).toList();
        // An NPC counts as stuck if the block at its feet or at its head is not air.
        List<String> stuck = npcs.stream().filter(npc -> !level.getBlockState(npc.blockPosition()).isAir() || !level.getBlockState(npc.blockPosition().above()).isAir())
            .map(npc -> npc.role() + " at " + npc.blockPosition()).toList();
        long knights = npcs.stream().filter(npc -> npc.role() == MedievalRole.KNIGHT).count();
        // NPCs are discarded before the asserts, so a failed assert does not leave them in the
        // shared level.
        npcs.forEach(MedievalNpcEntity::discard);
        assertEquals(List.of(), stuck);
        // Across the four variants exactly six knights are expected.
        assertEquals(6, knights);
    }
}
