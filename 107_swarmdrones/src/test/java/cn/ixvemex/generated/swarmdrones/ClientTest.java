package cn.ixvemex.generated.swarmdrones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import net.minecraft.client.Minecraft;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client side (107-c): the shop block's screen, the team and config keys, the points HUD, the sound-channel mixin. */
class ClientTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    @Test
    void shopOpensOnTheSecondClick() {
        run("place swarm_drones:shop 2 0 0 north");
        run("use block 2 0 0");
        run("tick 20");
        run("use block 2 0 0");
        assertTrue(run("screen").contains("[screen] gui.swarm_drones.shop.up.range_desc"));
        run("screen close");
    }

    @Test
    void teamKeyOpensTheTeamScreen() {
        run("key key.swarm_drones.open_team");
        assertTrue(run("screen").contains("[screen] gui.swarm_drones.team.title"));
        run("screen close");
    }

    @Test
    void pointsHudShowsTotalAndDelta() {
        run("/swp give Dev 50");
        String hud = run("hud");
        assertTrue(hud.contains("[hud] +50"), hud);
    }

    @Test
    void configKeyOpensTheConfigScreen() {
        run("key key.swarm_drones.open_config");
        String screen = run("screen");
        assertTrue(screen.contains("[screen] swarm_drones.config.title"), screen);
        run("screen close");
    }

    @Test
    void soundChannelPoolsAreRaisedToTheBoost() {
        assertEquals("Sounds: 0/512 + 0/512", Minecraft.getInstance().getSoundManager().getDebugString());
    }

    @Test
    void phoneInHandRaisesTheArm() {
        run("give swarm_drones:swarm_drone_phone");
        run("draw Dev");
        var renderer = (net.minecraft.client.renderer.entity.LivingEntityRenderer<?, ?>) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(Minecraft.getInstance().player);
        assertEquals(-0.8727F, ((net.minecraft.client.model.HumanoidModel<?>) renderer.getModel()).rightArm.xRot);
    }
}
