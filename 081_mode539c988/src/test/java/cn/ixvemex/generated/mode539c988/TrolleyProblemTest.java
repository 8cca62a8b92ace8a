/*
 * Client-side tests that drive one shared Host through text lines such as "goto", "use item" or
 * "tick", each returning the output lines that the assertions then match. The player and world
 * carry over from test to test, so each test works at its own x coordinate (0, 1000, 2000 and up)
 * to keep its entities and blocks apart. Helpers summon villagers, move and level the player
 * before a command script, and read advancement completion.
 */
package cn.ixvemex.generated.mode539c988;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.mode539c988.dimension.TerminalDimension;
import cn.ixvemex.generated.mode539c988.entity.TrainEntity;
import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The trolley problem on the client side: its content, trains, driving, scenes, terminal and boss. */
class TrolleyProblemTest {
    /**
     * Started once for the class in start; every test uses the same player and level.
     */
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    /**
     * Looks up the advancement under the mod's namespace with the given path and asks the player's
     * progress whether it is complete.
     */
    static boolean done(String id) {
        ServerPlayer player = host.player();
        return player.getAdvancements().isDone(player.server.getAdvancements()
            .get(ResourceLocation.fromNamespaceAndPath(GeneratedMod.MOD_ID, id)).value());
    }

    static Villager villager(int x, int z) {
        host.run("/summon minecraft:villager " + x + " 0 " + z);
        // Takes the last entity in the level's list, on the assumption that the villager just
        // summoned is appended last.
        return (Villager) host.player().serverLevel().getAllEntities().get(host.player().serverLevel().getAllEntities().size() - 1);
    }

    /**
     * Moves the player to (x, 0, 0) and sets the look to yaw 0, pitch 0, so item uses aim the same
     * way in every test, then runs the lines in order.
     */
    static List<String> at(int x, String... lines) {
        host.run("goto " + x + " 0 0");
        host.run("look 0 0");
        // flatMap keeps each command's output in order, so the assertions can search the combined
        // list with contains.
        return java.util.Arrays.stream(lines).flatMap(line -> host.run(line).stream()).toList();
    }

    @Test
    void registersContentInItsTabs() {
        assertTrue(host.run("tab tools_and_utilities").get(0).contains("mod_e539c988:trolley_lever"));
        assertTrue(host.run("tab spawn_eggs").get(0).contains("mod_e539c988:bioethicist_spawn_egg"));
    }

    @Test
    void leverTrainRunsOverWhatIsAheadAndSparesItsOwner() {
        Villager villager = villager(1000, 6);
        // The sneaking use is expected to show the physical-mode message, and the plain use
        // launches the train; 20 ticks give it time to reach the villager at z 6.
        List<String> out = at(1000, "give mod_e539c988:trolley_lever", "sneak on", "use item", "sneak off", "use item", "tick 20");
        assertTrue(out.contains("[Dev actionbar] message.mod_e539c988.mode_physical"));
        assertFalse(villager.isAlive());
        assertTrue(host.player().isAlive() && done("classic_problem"));
        assertTrue(host.player().getCooldowns().isOnCooldown(GeneratedMod.TROLLEY_LEVER.get()));
        // used again while on cooldown, it is not used: still the one train
        assertEquals(List.of("Dev use item: PASS"), host.run("use item"));
        // A box of ±100 around x 1000 counts trains; exactly one shows that the use during the
        // cooldown spawned nothing.
        assertEquals(1, host.player().serverLevel().getEntitiesOfClass(TrainEntity.class, new net.minecraft.world.phys.AABB(900, -64, -100, 1100, 320, 100)).size());
    }

    @Test
    void drivenTrainGoesWhereTheKeysSay() {
        List<String> out = at(2000, "give mod_e539c988:trolley_steering_wheel", "use item");
        assertTrue(out.contains("[Dev actionbar] message.mod_e539c988.driving_hint[message.mod_e539c988.mode_name_physical]"));
        // Using the steering wheel seats the player on a train, which is read back through
        // getVehicle.
        TrainEntity train = (TrainEntity) host.player().getVehicle();
        double z = train.getZ();
        // Five ticks of forward input must move the train more than half a block along +z, and the
        // fling key also switches the client camera to third person.
        out = at(2000, "hold key.forward 1", "tick 5", "hold none", "key key.mod_e539c988.toggle_fling");
        assertTrue(train.getZ() > z + 0.5);
        assertEquals(CameraType.THIRD_PERSON_BACK, Minecraft.getInstance().options.getCameraType());
        assertTrue(out.contains("[Dev actionbar] message.mod_e539c988.driving_fling_off"));
        // Dismounts so later tests start on foot.
        host.player().stopRiding();
    }

    @Test
    void trainBreaksIntoFourteenBlocks() {
        at(7000, "/summon mod_e539c988:train 7000 0 3");
        // Forty attacks are enough to break the train; the drops are then expected to total 14
        // trolley blocks.
        for (int hit = 0; hit < 40; hit++) {
            host.run("attack mod_e539c988:train");
        }
        assertTrue(host.run("items").toString().contains("14 mod_e539c988:trolley_block"));
    }

    @Test
    void plungerTrainFallsAndFlattensTheMobsAround() {
        // The villager stands 5 blocks aside and 12 ahead; 40 ticks let the plunger's train fall
        // among the mobs there.
        Villager villager = villager(3005, 12);
        at(3000, "give mod_e539c988:supreme_plunger", "use item", "tick 40");
        assertFalse(villager.isAlive());
        assertTrue(host.player().getCooldowns().isOnCooldown(GeneratedMod.SUPREME_PLUNGER.get()));
    }

    @Test
    void eggPlacesATaggedBioethicist() {
        // Stone under (4000, 0, 2) gives the spawn egg a block face to be used on.
        host.player().serverLevel().setBlock(new net.minecraft.core.BlockPos(4000, -1, 2), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 3);
        at(4000, "give mod_e539c988:bioethicist_spawn_egg 2", "use block 4000 -1 2");
        Villager villager = (Villager) host.player().serverLevel().getAllEntities().stream().filter(e -> e instanceof Villager v
            && v.getPersistentData().getBoolean("mod_e539c988_bioethicist")).findFirst().orElseThrow();
        // Two eggs were given and one is left, so the placement used up exactly one.
        assertEquals(1, host.player().getMainHandItem().getCount());
        villager.discard();
    }

    @Test
    void dilemmaLeverPicksTheBranchAndCountsTheResult() {
        // Spawns the classic scene, walks to it, pulls the lever block at (-2, 1, 21), waits 400
        // ticks for the scene to play out, then asks for progress.
        List<String> out = at(0, "/trolleyproblem spawn classic", "goto 10 1 14", "tick 20", "use block -2 1 21", "tick 400",
            "/trolleyproblem progress");
        assertTrue(out.contains("[Dev] message.mod_e539c988.dilemma_created[dilemma.mod_e539c988.classic.name, 0, 1, 24]"));
        assertTrue(out.contains("[Dev title] message.mod_e539c988.switch_on_title"));
        assertTrue(out.contains("[Dev] message.mod_e539c988.dilemma_result[dilemma.mod_e539c988.classic.name, 5, 1]"));
        assertTrue(out.contains("[Dev] message.mod_e539c988.dilemma_progress_status[1, 3, 2]"));
        assertTrue(done("first_experiment") && done("one_for_five"));
        // 24 and 38 ahead are within 39 of the first scene: the next one goes 54 ahead
        assertEquals(List.of("[Dev] message.mod_e539c988.dilemma_created[dilemma.mod_e539c988.cat.name, 10, 1, 68]"),
            host.run("/trolleyproblem spawn cat"));
    }

    @Test
    void terminalHasItsBossAndLetsYouBack() {
        ServerPlayer player = host.player();
        at(5000, "/trolleyproblem enter");
        ServerLevel terminal = player.serverLevel();
        assertTrue(TerminalDimension.is(terminal) && player.getX() == 6.5 && done("white_terminal"));
        // Walks far along z inside the terminal, and 60 ticks let the boss appear.
        List<String> out = at(0, "goto 0 1 200", "tick 60");
        assertTrue(out.contains("[Dev] message.mod_e539c988.boss_appears"));
        assertEquals(List.of("[Dev actionbar] §c至尊电车耐久 §f199§7/200"), host.run("attack mod_e539c988:train"));
        TrainEntity boss = (TrainEntity) terminal.getAllEntities().stream().filter(e -> e instanceof TrainEntity t && t.isBossTrain()).findFirst().orElseThrow();
        List<String> said = new java.util.ArrayList<>();
        // With at most 8 damage per hit, 200 durability needs at least 25 hits; 60 leaves room for
        // the hits refused during the two trial pauses.
        for (int hit = 0; hit < 60 && boss.isAlive(); hit++) {
            // each hit takes at most 8; at 2/3 and 1/3 a trial scene pauses the boss until it is played out
            if (!boss.hurt(player.damageSources().playerAttack(player), 100)) {
                said.addAll(host.run("tick 400"));
            }
        }
        // The items listing is added so the boss's drops can be searched together with the trial
        // messages.
        said.addAll(host.run("items"));
        assertTrue(said.contains("[Dev] message.mod_e539c988.boss_trial[1, -25, 256]") && said.contains("[Dev] message.mod_e539c988.boss_trial[2, 25, 256]"));
        assertTrue(!boss.isAlive() && said.toString().contains("1 mod_e539c988:supreme_plunger") && said.toString().contains("1 mod_e539c988:white_ticket"));
        host.run("/trolleyproblem leave");
        // Leaving must put the player outside the terminal level.
        assertFalse(TerminalDimension.is(player.serverLevel()));
        assertEquals(5000.0, player.getX());
    }

    @Test
    void flintAndSteelLightsAFrameThatTakesYouThere() {
        ServerPlayer player = host.player();
        // Places only the edge cells of the 4×4 square from x 6000 to 6003 and y 0 to 3: 12
        // blocks, leaving a 2×2 opening at x 6001–6002, y 1–2.
        for (int x = 6000; x < 6004; x++) {
            for (int y = 0; y < 4; y++) {
                if (x == 6000 || x == 6003 || y == 0 || y == 3) {
                    host.run("place mod_e539c988:trolley_block " + x + " " + y + " 0");
                }
            }
        }
        // Stands at z 2 to light the bottom block with flint and steel, steps into the opening at
        // z 0, and one tick lets the portal act.
        at(6001, "goto 6001 1 2", "give minecraft:flint_and_steel", "use block 6001 0 0", "goto 6001 1 0", "tick 1");
        assertTrue(TerminalDimension.is(player.serverLevel()));
        host.run("/trolleyproblem leave");
    }
}
