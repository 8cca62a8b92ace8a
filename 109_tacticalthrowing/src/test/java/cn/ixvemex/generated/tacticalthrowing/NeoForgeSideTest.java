/*
 * Runs on a host with the client enabled, in a fixed @Order, because the throw-style toggle and
 * the held snowballs carry across tests. Test 1 leaves the style enabled. Test 2 throws with it
 * enabled. Test 3 switches it off through a key press and then expects the plain throw speed.
 */
package cn.ixvemex.generated.tacticalthrowing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The NeoForge side (module 109): TacticalThrowingClient, ProjectileMixin and 110's ThrowStyleState. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NeoForgeSideTest {
    static final String KEY = "key.tactical_throwing.toggle_throw_style";
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    /**
     * Returns the motion of the last snowball in the server level's entity list, which is taken as
     * the newest throw.
     */
    static Vec3 lastThrow() {
        List<Snowball> thrown = host.player().serverLevel().getAllEntities().stream()
            .filter(Snowball.class::isInstance).map(Snowball.class::cast).toList();
        return thrown.get(thrown.size() - 1).getDeltaMovement();
    }

    @Test
    @Order(1)
    void keyFlipsTheStyleOncePerPress() {
        assertEquals(List.of("[Dev client actionbar] message.tactical_throwing.throw_style_enabled"), host.run("key " + KEY));
        // click() adds one more press. The next key run then reports two flips, disabled followed
        // by enabled, one flip per press.
        KeyMapping.get(KEY).click();
        assertEquals(List.of("[Dev client actionbar] message.tactical_throwing.throw_style_disabled",
            "[Dev client actionbar] message.tactical_throwing.throw_style_enabled"), host.run("key " + KEY));
    }

    @Test
    @Order(2)
    void attackPressThrowsAndUseSetsTheDistance() {
        host.run("give minecraft:diamond");
        // A diamond is not thrown, so the count stays at 1.
        assertEquals(List.of("Dev holds 1 minecraft:diamond"), host.run("hold attack"));
        host.run("hold none");
        host.run("give minecraft:snowball 16");
        // With snowballs, the attack press throws one, so 16 becomes 15. The throw moves at 1.725
        // along z.
        assertEquals(List.of("Dev holds 15 minecraft:snowball"), host.run("hold attack"));
        assertEquals(1.725D, lastThrow().z, 1e-4D);
        host.run("hold none");
        // Holding use throws nothing, since the count is still 15. The next "use item" then throws
        // at 1.5 × 0.55 = 0.825.
        assertEquals(List.of("Dev holds 15 minecraft:snowball"), host.run("hold use"));
        host.run("hold none");
        host.run("use item");
        assertEquals(1.5D * 0.55D, lastThrow().z, 1e-4D);
    }

    @Test
    @Order(3)
    void airborneSprintThrowAimsHigherAndScalesSpeed() {
        ServerPlayer player = host.player();
        player.setOnGround(false);
        player.setSprinting(true);
        host.run("use item");
        Vec3 motion = lastThrow();
        // An airborne sprinting throw gives 1.5 × 0.55 × 1.08 × 0.88 ≈ 0.7841. It is aimed 5° up,
        // so y divided by speed is sin 5° ≈ 0.0872.
        assertEquals(1.5D * 0.55D * 1.08D * 0.88D, motion.length(), 1e-4D);
        assertEquals(Math.sin(Math.toRadians(5.0D)), motion.y / motion.length(), 1e-4D);
        host.run("key " + KEY);
        host.run("use item");
        // With the style switched off, the throw goes back to a plain speed of 1.5.
        assertEquals(1.5D, lastThrow().length(), 1e-4D);
        // Restores ground contact and sprinting to how they were before this test.
        player.setOnGround(true);
        player.setSprinting(false);
    }
}
