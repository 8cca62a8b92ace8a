package cn.ixvemex.generated.modcuriosmodcuriosap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;
import java.nio.file.Path;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Better Combat's attack start (its stand-in calls ATTACK_START's handlers as the client's player starts an attack). */
class ClientFrameEventsTest {
    @Test
    void aSwingJustAfterTakingTheSwordLaunchesItThroughBetterCombat(@TempDir Path dir) {
        Host host = Host.start(dir, true);
        host.run("curio charm mod_curios_mod_curios_ap:jianxia");
        host.run("key key.mod_curios_mod_curios_ap.toggle_flight");
        host.run("/summon zombie ~5 ~ ~");
        LivingEntity zombie = (LivingEntity) host.player().serverLevel().getAllEntities().stream()
            .filter(e -> e.getType().toString().contains("zombie")).findFirst().orElseThrow();
        // the vanilla swing check waits out the switch to the new sword; Better Combat's attack start does not
        host.run("give diamond_sword");
        host.run("swing");
        host.run("tick 40");
        assertEquals(13.0F, zombie.getHealth());
    }
}
