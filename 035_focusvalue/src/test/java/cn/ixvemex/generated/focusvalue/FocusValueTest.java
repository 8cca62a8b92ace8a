/*
 * Checks the focus mod through a client host. It covers the HUD meter, the ground blink along the
 * movement keys, the blink stopping short of a block or being refused at low focus, and the
 * airborne sensory phase that slows the client tick rate and blinks along the look on release. It
 * also covers the server's one-shot fall protection and its slowed entity zone. Every test starts
 * with keys up, a full meter, the server and client players at the origin on the ground, and no
 * recorded sounds. Blinks move the player and spend focus, which later tests would otherwise
 * inherit.
 */
package cn.ixvemex.generated.focusvalue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The focus meter on the client, its blinks and sensory phase, and the server's fall protection and zone. */
class FocusValueTest {
    /**
     * Key binding name passed to the host's hold command to press the focus key.
     */
    static final String FOCUS = "key.focus_value.focus";
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    /** Keys up, a full meter (60 client ticks refill an empty one), both players at 0 0 0 on the ground. */
    @BeforeEach
    void reset() {
        // One tick past the 60 that refill an empty meter, so the meter starts at 100.
        host.run("hold none 61");
        host.run("goto 0 0 0");
        // A zero-block fall lands the server player without damage.
        host.run("fall 0");
        // The client player is set to the origin directly too, so client-side blink positions
        // start from zero.
        Minecraft.getInstance().player.setPos(Vec3.ZERO);
        // Cleared so each sound check can read the test's first sound at index 0.
        Minecraft.getInstance().getSoundManager().played.clear();
    }

    static String hud() {
        // First output line only, such as [hud] 100/100.
        return host.run("hud").get(0);
    }

    static Vec3 clientPos() {
        return Minecraft.getInstance().player.position();
    }

    @Test
    void itemAndPayloadRegister() {
        assertEquals(List.of("Dev holds 1 focus_value:generated_item"), host.run("give focus_value:generated_item"));
        assertNotNull(net.neoforged.neoforge.network.registration.PayloadRegistrar.TO_SERVER.get(SensoryStatePayload.TYPE.id()));
    }

    @Test
    void groundBlinkMovesSixBlocksAlongTheMovementKeysAndCosts20() {
        assertEquals("[hud] 100/100", hud());
        host.run("hold " + FOCUS);
        // With no movement key held, the focus key does not blink.
        assertEquals("(0.0, 0.0, 0.0)", clientPos().toString(), "no movement key: no blink");
        host.run("hold none");
        host.run("hold key.forward");
        host.run("hold " + FOCUS);
        // Forward is +z here: six blocks from the origin. The server player ends at the same spot,
        // and the last packet sent is a position-and-rotation move.
        assertEquals("(0.0, 0.0, 6.0)", clientPos().toString());
        assertEquals("(0.0, 0.0, 6.0)", host.player().position().toString());
        assertTrue(Minecraft.getInstance().getConnection().sent.get(Minecraft.getInstance().getConnection().sent.size() - 1) instanceof ServerboundMovePlayerPacket.PosRot);
        assertEquals("minecraft:entity.enderman.teleport (volume 0.45, pitch 0.65)", Minecraft.getInstance().getSoundManager().played.get(0).toString());
        // One blink costs 20 of the 100 focus.
        assertEquals("[hud] 80/100", hud());
        // the meter refills 100/60 a tick while the key is up
        host.run("hold none 6");
        // Six idle ticks at 100/60 a tick refill 10, so 80 becomes 90.
        assertEquals("[hud] 90/100", hud());
    }

    @Test
    void blinkStopsShortOfABlockAndWarnsUnder20Focus() {
        // Stone at z 5 cuts the blink short at 4.5 instead of 6.
        Minecraft.getInstance().level.setBlock(new BlockPos(0, 0, 5), Blocks.STONE.defaultBlockState(), 3);
        host.run("hold key.forward");
        host.run("hold " + FOCUS);
        assertEquals("(0.0, 0.0, 4.5)", clientPos().toString());
        Minecraft.getInstance().level.setBlock(new BlockPos(0, 0, 5), Blocks.AIR.defaultBlockState(), 3);
        // Four more full blinks once the stone is gone: 4.5 + 4 × 6 = 28.5. Five blinks spend 100
        // focus, so only the ticks between presses refill it, leaving 17.
        for (int i = 0; i < 4; i++) {
            host.run("hold none");
            host.run("hold key.forward");
            host.run("hold " + FOCUS);
        }
        assertEquals("(0.0, 0.0, 28.5)", clientPos().toString());
        host.run("hold none");
        host.run("hold key.forward");
        Minecraft.getInstance().getSoundManager().played.clear();
        host.run("hold " + FOCUS);
        // At 17, under the 20 a blink costs, the blink is refused. The position stays at 28.5 and
        // the beacon sound plays as a warning.
        assertEquals("(0.0, 0.0, 28.5)", clientPos().toString());
        assertEquals("[hud] 17/100", hud());
        assertEquals("minecraft:block.beacon.activate (volume 0.35, pitch 0.55)", Minecraft.getInstance().getSoundManager().played.get(0).toString());
    }

    @Test
    void sensoryPhaseSlowsTheWorldArmsProtectionAndBlinksAlongTheLookOnRelease() {
        // Jumping first puts the player in the air, where holding focus starts the sensory phase
        // instead of a ground blink.
        host.run("jump");
        host.run("hold " + FOCUS + " 2");
        // While the key is held, the client tick rate drops from 20 to 5 and the server player's
        // fall protection is armed.
        assertEquals(5.0F, Minecraft.getInstance().level.tickRateManager().tickrate());
        assertTrue(FallProtection.isArmed(host.player().getUUID()));
        host.run("hold none");
        // Releasing restores 20 and blinks six blocks along the look, which is +z at zero yaw and
        // pitch.
        assertEquals(20.0F, Minecraft.getInstance().level.tickRateManager().tickrate());
        assertEquals("(0.0, 0.0, 6.0)", clientPos().toString());
        // Pulls the number out of a line such as [hud] 74/100.
        int focus = Integer.parseInt(hud().replaceAll("\\D*(\\d+)/100", "$1"));
        assertTrue(focus > 70 && focus <= 80, "20 for the blink, a little for the phase: " + focus);
    }

    @Test
    void protectionSparesOneFallAndStays30TicksAfterLanding() {
        float health = host.player().getHealth();
        host.run("jump");
        host.run("hold " + FOCUS);
        // The first fall after arming does no damage and disarms protection; the second 10-block
        // fall costs health.
        assertEquals(List.of("Dev fell 10 blocks: no damage; effects []"), host.run("fall 10"));
        assertTrue(host.run("fall 10").get(0).startsWith("Dev fell 10 blocks: health " + health + " -> "));
        // armed again in the air, the landing keeps it 30 client ticks
        host.run("jump");
        host.run("hold none");
        host.run("hold " + FOCUS);
        host.run("fall 2");
        // Still armed after 29 idle ticks following the landing; the next tick disarms it.
        host.run("hold none 29");
        assertTrue(FallProtection.isArmed(host.player().getUUID()));
        host.run("hold none");
        assertFalse(FallProtection.isArmed(host.player().getUUID()));
    }

    @Test
    void sensoryZoneTicksNearbyEntitiesEvery5thTickUntilItEnds() {
        host.run("/summon minecraft:enderman");
        // Keeps the last enderman found in the server level, the one just summoned.
        Entity enderman = host.player().serverLevel().getAllEntities().stream().filter(e -> e.getType().toString().equals("minecraft:enderman"))
            .reduce((a, b) -> b).orElseThrow();
        // One block a tick along x, so its position shows how many ticks it actually moved.
        enderman.setDeltaMovement(1, 0, 0);
        host.run("jump");
        // Sends the phase-start payload as the client would. This arms protection and starts the
        // server's slowed zone around the player.
        PacketDistributor.sendToServer(new SensoryStatePayload(true));
        assertTrue(FallProtection.isArmed(host.player().getUUID()));
        double x = enderman.getX();
        host.run("tick 10");
        // Inside the zone the enderman moves only every 5th tick: 10 ticks give 2 blocks.
        assertEquals(x + 2, enderman.getX());
        PacketDistributor.sendToServer(new SensoryStatePayload(false));
        host.run("tick 10");
        // Once the phase ends it moves every tick: 10 more blocks, x + 12 in all.
        assertEquals(x + 12, enderman.getX());
        // protection outlasts the phase in the air, until 40 ticks pass
        assertTrue(FallProtection.isArmed(host.player().getUUID()));
        // The player is still airborne from the jump. 10 + 31 = 41 ticks since the phase ended,
        // which passes the 40 that keep protection armed.
        host.run("tick 31");
        assertFalse(FallProtection.isArmed(host.player().getUUID()));
        // Removes the enderman so later tests do not see it.
        enderman.discard();
    }
}
