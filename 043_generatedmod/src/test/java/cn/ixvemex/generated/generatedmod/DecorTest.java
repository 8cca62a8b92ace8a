/*
 * Exercises the /decor residence commands on a shared host started without a client. The working
 * directory points at a temp folder so the mod's rules config is written there. Each test uses
 * coordinates far from the others so residences from earlier tests don't overlap later ones, and
 * finds its residence by name through ResidenceData. Replies are checked as the exact lines Dev
 * sees, and counters as stored on the Residence.
 */
package cn.ixvemex.generated.generatedmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Residences made by /decor, scored by the test data pack's rules, with their reward, protection and buffs. */
class DecorTest {
    static Host host;
    static Path dir;

    @BeforeAll
    static void start(@TempDir Path tmp) {
        dir = tmp;
        // the mod reads config/ in the folder the game starts in
        System.setProperty("user.dir", tmp.toString());
        host = Host.start(tmp, false);
    }

    static Residence residence(String name) {
        // Returns null when no residence has exactly that name. The comparison here is
        // case-sensitive, unlike the command lookup that finds "here" as HERE.
        return ResidenceData.get(host.server()).all().stream().filter(r -> r.name().equals(name)).findFirst().orElse(null);
    }

    @Test
    void rulesFileIsWrittenWithItsDefaults() throws Exception {
        // Defaults are written on startup, so the file exists without any test creating it.
        String rules = Files.readString(dir.resolve("config/more_than_decoration_rules.json"));
        assertTrue(rules.contains("\"allowBlockPlacementInProtectedHomes\": true"), rules);
        assertTrue(rules.contains("\"blocks\": {}") && rules.contains("\"max_residence_span\": 32"), rules);
    }

    @Test
    void homeIsScoredByDataPackRulesWithTheirMaximum() {
        // Fills x 100 to 102 with stone, dirt and sand layers, all inside the box created below.
        for (int x = 100; x < 103; x++) {
            host.run("place minecraft:stone " + x + " 10 100");
            host.run("place minecraft:dirt " + x + " 11 100");
            host.run("place minecraft:sand " + x + " 12 100");
        }
        assertEquals(List.of("[Dev] 住宅已创建：scored"), host.run("/decor home 100 10 100 104 14 104 scored"));
        // stone 2 (its maximum) x 5, dirt 3 (no maximum) x 3, sand has no points
        Residence home = residence("scored");
        // 2 × 5 + 3 × 3 = 19. A fresh home starts with highest equal to current, and with no cores
        // since none were placed.
        assertEquals(19, home.currentDecorPoint());
        assertEquals(19, home.highestDecorPoint());
        assertEquals(0, home.decorCoreCount());
    }

    @Test
    void homeRefusesBadNamesAndBoxes() {
        host.run("/decor home 200 0 200 202 2 202 first");
        // The second box shares only the corner block 202 2 202 with the first. Because bounds are
        // inclusive, that one block counts as an overlap.
        assertEquals(List.of("[Dev] 住宅区域与现有住宅重叠"), host.run("/decor home 202 2 202 205 5 205 second"));
        // x 300 to 332 spans 33 blocks inclusive, one over the 32 allowed; 300 to 331 would pass.
        assertEquals(List.of("[Dev] 住宅每个轴的尺寸都不能超过 32"), host.run("/decor home 300 0 300 332 0 300 wide"));
        assertEquals(List.of("[Dev] 坐标超出世界可建造高度"), host.run("/decor home 400 0 400 401 320 401 tall"));
        // 33 characters, one over the 32-character limit.
        assertEquals(List.of("[Dev] 名称不能为空且不能超过 32 个字符"), host.run("/decor home 500 0 500 501 1 501 " + "n".repeat(33)));
        // The corners come reversed (31 then 0) and span exactly 32 blocks, which is allowed. The
        // spaces around the name don't appear in the reply.
        assertEquals(List.of("[Dev] 住宅已创建：padded"), host.run("/decor home 31 0 500 0 1 501    padded   "));
    }

    @Test
    void coreProtectsTheResidence() {
        // The core is placed inside the box before the home is made, so creation counts it and
        // turns on protection.
        host.run("place more_than_decoration:decor_core 700 0 700");
        host.run("place minecraft:stone 701 0 700");
        host.run("/decor home 700 0 700 702 2 702 guarded");
        assertTrue(residence("guarded").isProtected());
        assertEquals(List.of("Dev could not break minecraft:stone at 701 0 700"), host.run("break 701 0 700"));
        // Breaking the core itself is allowed. After the ticks the core count drops to zero and
        // protection goes with it.
        host.run("break 700 0 700");
        host.run("tick 10");
        assertEquals(0, residence("guarded").decorCoreCount());
        assertTrue(!residence("guarded").isProtected());
    }

    @Test
    void setPointsGivesDecoratiumPerHundredAndBuffsInside() {
        host.run("/decor home -2 -2 -2 2 2 2 here");
        // The name lookup ignores case. 250 points pay 2 decoratium, one per full hundred, and the
        // remaining 50 pay nothing.
        assertEquals(List.of("[Dev] 住宅 Decor Point 已更新为 250"), host.run("/decor decorpoint set HERE 250"));
        assertEquals(2, host.player().getInventory().items.stream().filter(s -> s.is(GeneratedMod.DECORATIUM.get())).mapToInt(s -> s.getCount()).sum());
        assertEquals(List.of("[Dev] 找不到住宅"), host.run("/decor decorpoint add nowhere 5"));
        // The player is inside the -2 to 2 box. After 20 ticks the buff gives regeneration at
        // amplifier 1 and no saturation at this score.
        host.run("tick 20");
        assertEquals(1, host.player().getEffect(MobEffects.REGENERATION).getAmplifier());
        assertEquals(null, host.player().getEffect(MobEffects.SATURATION));
    }
}
