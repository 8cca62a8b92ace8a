package cn.ixvemex.generated.modd4d33478;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.modd4d33478.entity.FleshMaidenEntity;
import host.Host;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The add-on with the parent mod's stand-in loaded, on the client side too. */
class FleshMaidenTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    static long count(String type) {
        // Dead entities that are still in the level are left out of the count.
        return host.player().serverLevel().getAllEntities().stream()
            .filter(e -> BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString().equals(type) && e.isAlive()).count();
    }

    static void clearMaidens() {
        // Collects into a list before discarding, so the entity collection is not changed while it
        // is being streamed.
        host.player().serverLevel().getAllEntities().stream().filter(e -> e instanceof FleshMaidenEntity).toList()
            .forEach(Entity::discard);
    }

    @Test
    void castleSummonSwitchIsKeptPerWorld() {
        // deny stores a setting for this world, status then names that per-world setting as the
        // source, and reset returns control to the config file default.
        assertTrue(run("/flesh castle-summon deny").contains("本存档已设为【禁止】"));
        assertTrue(run("/flesh castle-summon status").contains("来源：本存档单独设置：禁止"));
        assertTrue(run("/flesh castle-summon reset").contains("跟随配置文件默认"));
        assertTrue(run("/flesh castle-summon status").contains("来源：配置文件默认"));
        assertTrue(run("/flesh spread purge").contains("的蔓延名单：摘掉"));
    }

    @Test
    void castleBuildNeedsAMaidenAndMobGriefing() {
        run("join Cid");
        // Moves far from maidens summoned near the origin by other tests, so the "none within 64
        // blocks" reply can appear.
        run("goto 500 64 500");
        clearMaidens();
        assertTrue(run("/flesh castle build").contains("身边 64 格内没有活着的血肉娘"));
        run("/summon mod_d4d33478:flesh_maiden ~ ~ ~");
        // The build is tried in order: with no maiden it is refused, with mobGriefing off it is
        // refused, with it on it succeeds, and a second build is refused because she already has a
        // finished castle.
        run("/gamerule mobGriefing false");
        assertTrue(run("/flesh castle build").contains("游戏规则 mobGriefing 关着"));
        run("/gamerule mobGriefing true");
        assertTrue(run("/flesh castle build").contains("护母堡已生成"));
        assertTrue(run("/flesh castle build").contains("她已经有一座竣工的护母堡"));
    }

    @Test
    void maidenGrowsOnBiomass() {
        run("join Ann");
        run("/summon mod_d4d33478:flesh_maiden 3 0 3");
        // A fresh maiden has 275 health and 0 armor. After 4 rotten flesh are used on her, she
        // must have 277 health and 1 armor.
        assertEquals("mod_d4d33478:flesh_maiden: health 275.0/275.0, armor 0, effects []", run("inspect mod_d4d33478:flesh_maiden"));
        run("give minecraft:rotten_flesh 4");
        run("use entity mod_d4d33478:flesh_maiden");
        assertEquals("mod_d4d33478:flesh_maiden: health 277.0/277.0, armor 1, effects []", run("inspect mod_d4d33478:flesh_maiden"));
    }

    @Test
    void thornsBiteBackAndLowHealthCallsHelp() {
        run("join Bea");
        clearMaidens();
        run("/summon mod_d4d33478:flesh_maiden 3 0 3");
        run("attack mod_d4d33478:flesh_maiden");
        // One hit must cost Bea 5 of her 20 health and give her one_of_us for 100 ticks and goh
        // for 140 ticks.
        assertEquals("minecraft:player: health 15.0/20.0, armor 0, effects [effect.the_flesh_that_hates.one_of_us x 1, Duration: 100, "
            + "effect.the_flesh_that_hates.goh x 1, Duration: 140]", run("inspect Bea"));
        // Counts taken before the hit, so the later checks measure only what the low-health hit
        // adds.
        long monsters = count("the_flesh_that_hates:plaquecreatureone");
        long hunters = count("the_flesh_that_hates:flesh_hunter_three");
        FleshMaidenEntity maiden = (FleshMaidenEntity) host.player().serverLevel().getAllEntities().stream()
            .filter(e -> e instanceof FleshMaidenEntity && e.isAlive()).findFirst().orElseThrow();
        // stone to stand on around her, where the help comes
        for (int x = -3; x <= 9; x++) {
            for (int z = -3; z <= 9; z++) {
                // Lays a 13 × 13 floor of stone at y = -1, running from -3 to 9 on x and z, which
                // is six blocks each way around her spawn at (3, 3).
                host.player().serverLevel().setBlockAndUpdate(new BlockPos(x, -1, z), Blocks.STONE.defaultBlockState());
            }
        }
        // Sets her to 90 of her 275 health, so the next attack lands while she is low.
        maiden.setHealth(90.0F);
        run("tick 11");
        run("attack mod_d4d33478:flesh_maiden");
        // The low-health hit must add exactly two plaquecreatureone and one flesh_hunter_three.
        assertEquals(monsters + 2, count("the_flesh_that_hates:plaquecreatureone"));
        assertEquals(hunters + 1, count("the_flesh_that_hates:flesh_hunter_three"));
        // the parent's creatures never take her as a target
        net.minecraft.world.entity.Mob helper = (net.minecraft.world.entity.Mob) host.player().serverLevel().getAllEntities().stream()
            .filter(e -> BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().equals("plaquecreatureone")).findFirst().orElseThrow();
        helper.setTarget(maiden);
        // setTarget on her must be refused, leaving the helper with no target.
        assertEquals(null, helper.getTarget());
    }

    @Test
    void aMotherBringsAMaidenWhenNoneLives() {
        clearMaidens();
        run("/summon the_flesh_that_hates:plaqueincubatorstart 20 0 20");
        // No maiden may exist after 1190 ticks, and one must exist after 1210, so the incubator's
        // spawn falls between those two counts.
        run("tick 1190");
        assertEquals(0, count("mod_d4d33478:flesh_maiden"));
        run("tick 20");
        assertEquals(1, count("mod_d4d33478:flesh_maiden"));
    }

    @Test
    void fleshSoilInfectsWhoWalksOnIt() {
        run("join Dan");
        run("goto 40 64 40");
        // Two soil blocks in a row under the player at y = 63, so a short sprint along x stays on
        // soil.
        run("place mod_d4d33478:flesh_soil 40 63 40");
        run("place mod_d4d33478:flesh_soil 41 63 40");
        run("sprint 0.3 0");
        run("tick 2");
        run("sprint off");
        // After two ticks on the soil, status must show one_of_us at level 1 with 59 ticks left.
        assertTrue(run("status").contains("effect.the_flesh_that_hates.one_of_us x 1, Duration: 59"));
    }

    @Test
    void bothCreaturesAreDrawn() {
        run("/summon mod_d4d33478:licker_scythe 6 0 6");
        // A licker scythe spawns with 40 health. Each draw command must print a "[draw]" line for
        // its creature.
        assertEquals("mod_d4d33478:licker_scythe: health 40.0/40.0, armor 0, effects []", run("inspect mod_d4d33478:licker_scythe"));
        assertTrue(run("draw mod_d4d33478:licker_scythe").contains("[draw] mod_d4d33478:licker_scythe at"));
        assertTrue(run("draw mod_d4d33478:flesh_maiden").contains("[draw] mod_d4d33478:flesh_maiden at"));
    }
}
