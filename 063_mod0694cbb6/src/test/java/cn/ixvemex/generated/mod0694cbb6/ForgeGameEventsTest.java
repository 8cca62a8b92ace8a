/*
 * Checks, on a server-only host, that a player holding a wooden SlashBlade with Three Flowers
 * added ends with AbilityTuning.FLOWERS_XP.ticks() total experience after /xp grants one point.
 */
package cn.ixvemex.generated.mod0694cbb6;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Three Flowers' handler of an experience change, which Forge's stand-in posts. */
class ForgeGameEventsTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    @Test
    void threeFlowersMultipliesTheExperienceGained() {
        // Bloom is joined and made the acting player with op level 2, which /xp needs, since the
        // command names Bloom as its target.
        host.run("join Bloom");
        host.run("as Bloom");
        host.run("op 2");
        host.run("give slashblade:slashblade_wood");
        BladeCompat.state(host.player().getMainHandItem()).orElseThrow().addSpecialEffect(GeneratedMod.THREE_FLOWERS);
        host.run("/xp add Bloom 1 points");
        assertEquals(AbilityTuning.FLOWERS_XP.ticks(), host.player().totalExperience);
    }
}
