/*
 * Checks that the xsiphon skill raises the experience a player gets from an orb when picking it
 * up, using a 10-point orb at rank 1.
 */
package cn.ixvemex.generated.roguelikesskills1bos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.ixvemex.generated.roguelikesskills1bos.skill.SkillService;
import host.Host;
import java.nio.file.Path;
import net.minecraft.world.entity.ExperienceOrb;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The skills' handler of an experience orb picked up, which Forge's stand-in posts. */
class ForgeGameEventsTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    @Test
    void xpSiphonAddsAFifthToAnOrbAtRankOne() {
        // The rank is set directly on the player's skill state, without any purchase.
        SkillService.state(host.player()).setRank("xsiphon", 1);
        var player = host.player();
        player.level().addFreshEntity(new ExperienceOrb(player.level(), player.getX(), player.getY(), player.getZ(), 10));
        host.run("pickup");
        // 10 plus a fifth of 10 gives 12 total experience for a player who starts with none.
        assertEquals(12, player.totalExperience);
    }
}
