/*
 * Runs the creature-adjustment features end to end on one started client host. The tests run in a
 * fixed order because they all share the static SpawnWeightStore settings and the one level. The
 * config written in start is read back first. Later tests change weights, rules, underground mode
 * and the global percent through the store's setters, then check the result through host commands
 * such as spawnat, tick, key and draw, or by calling blockedByEnvironment directly. Each test
 * undoes what it changed (weather, dimension, overrides, spawned zombies) so the next ordered test
 * begins from known state.
 */
package cn.ixvemex.generated.jujutsucreatureadjustm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Spawn weights, rules, forced spawns, the tuning screen and render culling, on a client host. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CreatureAdjustmentTest {
    /**
     * Started once in start and shared by every test, so the level, weather and store settings
     * carry from one ordered test to the next.
     */
    static Host host;
    static Path config;

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        // The file goes under the same dir that Host.start receives, so the store can load it
        // while the host starts.
        config = dir.resolve("config/jujutsu_creature_adjustm-spawn_weights.toml");
        Files.createDirectories(config.getParent());
        // Every value here is one the store is expected to replace: the old block_below_y flag, a
        // level of 500, caps of 10, a creeper weight with two decimals, and a zombie rule whose Y
        // bounds are reversed and whose dimension is moon.
        Files.writeString(config, """
            block_below_y = true
            block_below_y_level = 500
            nearby_cap = 10
            fps_cull_distance = 10
            [weights]
            "minecraft:creeper" = 400.04
            [rules]
            "minecraft:zombie" = "night,80,20,moon,bright,rain,surface"
            """);
        // The host is started only after the file exists, so the store reads this content rather
        // than creating defaults.
        host = Host.start(dir, true);
    }

    @Test
    @Order(1)
    void configReadWithAliasesAndWrittenBack() throws Exception {
        // The old boolean key block_below_y = true is expected to come back as
        // UndergroundMode.ALL.
        assertEquals(SpawnWeightStore.UndergroundMode.ALL, SpawnWeightStore.getUndergroundMode());
        // None of the written numbers survive as given: 500 becomes 320, the two 10s become 32 and
        // 24, and 400.04 becomes 400.0.
        assertEquals(320, SpawnWeightStore.getBlockBelowYLevel());
        assertEquals(32, SpawnWeightStore.nearbyCap());
        assertEquals(24, SpawnWeightStore.fpsCullDistance());
        assertEquals(400.0, SpawnWeightStore.get("minecraft:creeper"));
        SpawnWeightStore.SpawnRule rule = SpawnWeightStore.getRule("minecraft:zombie");
        // The reversed "80,20" is read as minY 20 and maxY 80, and the dimension moon is read as
        // any.
        assertEquals("night 20 80 any bright rain surface", String.join(" ", rule.time, "" + rule.minY, "" + rule.maxY, rule.dimension, rule.light, rule.weather, rule.place));
        String saved = Files.readString(config);
        // After loading, the file is rewritten with config_version = 2, the new underground_mode
        // key and the corrected cap.
        assertTrue(saved.contains("config_version = 2") && saved.contains("underground_mode = \"all\"") && saved.contains("nearby_cap = 32"), saved);
    }

    @Test
    @Order(2)
    void potentialSpawnsFollowWeightsAndGlobal() {
        // With ALL mode and level 320, a spawn at Y 64 would be blocked, so the mode is switched
        // off before the spawn list is read.
        SpawnWeightStore.setUndergroundMode(SpawnWeightStore.UndergroundMode.OFF);
        // A weight of 0 drops the skeleton from the list entirely instead of keeping it with zero
        // weight.
        SpawnWeightStore.setWeight("minecraft:skeleton", 0);
        String line = host.run("spawnat 0 64 0").get(0);
        // creeper 100 -> 400: weight x4, group 4 x4, and three more copies; the skeleton is gone
        assertEquals(4, line.split("minecraft:creeper\\*\\(16-16\\):400", -1).length - 1, line);
        assertFalse(line.contains("skeleton"), line);
        // A global percent of 0 empties the whole list, so spawnat reports nothing to spawn.
        SpawnWeightStore.setGlobalPercent(0);
        assertTrue(host.run("spawnat 0 64 0").get(0).contains("nothing to spawn []"));
        // Both changes are undone here so that later tests see full weights and the skeleton's
        // default.
        SpawnWeightStore.setGlobalPercent(100);
        SpawnWeightStore.removeOverride("minecraft:skeleton");
    }

    @Test
    @Order(3)
    void environmentRulesBlock() {
        ServerLevel level = host.player().serverLevel();
        BlockPos pos = new BlockPos(5, 50, 5);
        // With ALL mode and level 60, Y 50 lies below the level, so every mob is blocked there;
        // the host's spawn list and the direct call both agree.
        SpawnWeightStore.setUndergroundMode(SpawnWeightStore.UndergroundMode.ALL);
        SpawnWeightStore.setBlockBelowYLevel(60);
        assertTrue(host.run("spawnat 5 50 5").get(0).contains("nothing to spawn []"));
        assertTrue(SpawnWeightStore.blockedByEnvironment("minecraft:pig", level, pos));
        // JUJUTSU mode is expected to block only jujutsu ids such as jjsk:curse at this depth and
        // to let the pig through.
        SpawnWeightStore.setUndergroundMode(SpawnWeightStore.UndergroundMode.JUJUTSU);
        assertFalse(SpawnWeightStore.blockedByEnvironment("minecraft:pig", level, pos));
        assertTrue(SpawnWeightStore.blockedByEnvironment("jjsk:curse", level, pos));
        SpawnWeightStore.setUndergroundMode(SpawnWeightStore.UndergroundMode.OFF);
        // the zombie's rule: night, Y 20..80, bright, rain, under the open sky
        String zombie = "minecraft:zombie";
        // A dayTime of 14000 counts as night, yet the rule still fails because it also asks for
        // rain.
        level.dayTime = 14000;
        assertTrue(SpawnWeightStore.blockedByEnvironment(zombie, level, pos), "no rain");
        host.run("/weather rain");
        assertFalse(SpawnWeightStore.blockedByEnvironment(zombie, level, pos));
        // pos.above(40) is Y 90, past the rule's maxY of 80.
        assertTrue(SpawnWeightStore.blockedByEnvironment(zombie, level, pos.above(40)), "above maxY");
        level.dayTime = 1000;
        assertTrue(SpawnWeightStore.blockedByEnvironment(zombie, level, pos), "day");
        level.dayTime = 14000;
        // Stone three blocks above the position takes away the open sky that the surface condition
        // needs; flag 3 is the usual update-and-notify setting.
        level.setBlock(pos.above(3), Blocks.STONE.defaultBlockState(), 3);
        assertTrue(SpawnWeightStore.blockedByEnvironment(zombie, level, pos), "roofed");
        // The roof is removed while the level reports the nether, so the only condition left to
        // fail is the time one.
        level.dimension = Level.NETHER;
        level.removeBlock(pos.above(3), false);
        assertTrue(SpawnWeightStore.blockedByEnvironment(zombie, level, pos), "no sky clock in the nether");
        level.dimension = Level.OVERWORLD;
        host.run("/weather clear");
    }

    @Test
    @Order(4)
    void forcedSpawnsAtNightNearThePlayer() {
        ServerLevel level = host.player().serverLevel();
        // Builds a 65 by 65 stone floor at Y -1 around the origin, so forced spawns near the
        // player have ground to stand on.
        for (int x = -32; x <= 32; x++) {
            for (int z = -32; z <= 32; z++) {
                level.setBlock(new BlockPos(x, -1, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        // clearAll first, so the zombie's night-only rule and weight of 1000 are the only settings
        // in play.
        SpawnWeightStore.clearAll();
        SpawnWeightStore.setRule("minecraft:zombie", SpawnWeightStore.SpawnRule.parse("night"));
        SpawnWeightStore.setWeight("minecraft:zombie", 1000);
        level.dayTime = 14000;
        // After 400 ticks at night, at least one zombie must be within 40 blocks of the player.
        host.run("tick 400");
        long zombies = level.getAllEntities().stream().filter(e -> e.getType() == EntityType.ZOMBIE && e.distanceToSqr(host.player()) <= 40 * 40).count();
        assertTrue(zombies > 0);
        SpawnWeightStore.clearAll();
        // The zombies are discarded so they can't show up in the later tests' entity counts.
        level.getAllEntities().stream().filter(e -> e.getType() == EntityType.ZOMBIE).forEach(e -> e.discard());
    }

    @Test
    @Order(5)
    void keyOpensTheTuningScreen() {
        // The key is pressed by its mapping name, and the screen is closed afterwards so the next
        // test starts without a screen open.
        host.run("key key.jujutsu_creature_adjustm.open_weight_hud");
        assertInstanceOf(WeightAdjustScreen.class, Minecraft.getInstance().screen);
        host.run("screen close");
    }

    @Test
    @Order(6)
    void farJujutsuCreaturesAreNotDrawn() {
        // The type is registered under the jujutsu_kaisen namespace so the culling treats it as a
        // jujutsu creature; its body is a plain Zombie.
        Registry.register(BuiltInRegistries.ENTITY_TYPE, "jujutsu_kaisen:cursed_spirit", EntityType.Builder.of(Zombie::new, MobCategory.MONSTER).build("cursed_spirit"));
        List<Boolean> cancelled = new ArrayList<>();
        // LOWEST priority with receiveCanceled set to true lets this listener record the final
        // cancelled state of every Pre event, including events that were already cancelled.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, RenderLivingEvent.Pre.class, e -> cancelled.add(e.isCanceled()));
        // With a cull distance of 48, the spirit at 49 blocks must be culled and the one at 47
        // must be drawn.
        SpawnWeightStore.setFpsCullDistance(48);
        host.run("/summon jujutsu_kaisen:cursed_spirit ~49 ~ ~");
        host.run("draw jujutsu_kaisen:cursed_spirit");
        // The far spirit is discarded before the second summon so the next draw sees only the near
        // one.
        host.player().serverLevel().getAllEntities().stream().filter(e -> e.getType().toString().startsWith("jujutsu")).forEach(e -> e.discard());
        host.run("/summon jujutsu_kaisen:cursed_spirit ~47 ~ ~");
        host.run("draw jujutsu_kaisen:cursed_spirit");
        // One entry is recorded per draw, in order: the far draw is cancelled and the near draw is
        // not.
        assertEquals(List.of(true, false), cancelled);
    }

    @Test
    @Order(7)
    void aConfigThatCannotBeReadIsNotOverwritten() throws Exception {
        // saved in Latin-1 by an editor: not UTF-8, so reading it fails
        byte[] latin1 = "# r\u00e9glages\n[weights]\n\"minecraft:creeper\" = 400\n".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        Files.write(config, latin1);
        // load is called directly to re-read the broken file without restarting the host.
        SpawnWeightStore.load();
        // the user's weights stay in the file: migration writes nothing over a file it could not read
        assertArrayEquals(latin1, Files.readAllBytes(config));
    }
}
