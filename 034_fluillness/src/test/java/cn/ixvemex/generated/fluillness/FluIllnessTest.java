/*
 * Runs the flu mod on a client host and drives it by hand. Tests set the warn state and start
 * sneezes directly through FluClientHandler, apply the effect with commands, and read what the
 * HUD, keys, swing and camera report. Before each test the player loses all effects, gets 20
 * health and warn state 0, and runs 20 ticks with no key held. This keeps an earlier test's
 * effect, warning or sneeze from leaking into the next.
 */
package cn.ixvemex.generated.fluillness;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffectCategory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The flu visuals on the stand-in client; this test stands in for the server that would send the warn state and the sneeze. */
class FluIllnessTest {
    /**
     * Prefix of every blue heart line in the HUD output; the position, size and source offset
     * follow it.
     */
    static final String HEART = "texture flu_illness:textures/gui/blue_hearts.png at ";
    static Host host;
    static Path dir;

    @BeforeAll
    static void start(@TempDir Path tmp) {
        dir = tmp;
        host = Host.start(tmp, true);
    }

    /**
     * Runs each host line in order and joins all their output into one string, one newline per
     * line, so checks can use contains or exact equality.
     */
    static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            host.run(line).forEach(l -> out.append(l).append('\n'));
        }
        return out.toString();
    }

    @BeforeEach
    void reset() {
        host.player().removeAllEffects();
        host.player().setHealth(20.0F);
        FluClientHandler.setWarnState((byte) 0);
        run("hold none 20");
    }

    @Test
    void loadsWithItsEffectAndClientConfig() throws Exception {
        assertEquals(MobEffectCategory.HARMFUL, FluIllnessMod.INFLUENZA.get().getCategory());
        assertEquals(0x9BBB53, FluIllnessMod.INFLUENZA.get().getColor());
        assertTrue(FluIllnessMod.INFLUENZA.get().getCurativeItems().isEmpty());
        // 30 seconds shows as a 600 tick duration.
        assertTrue(run("effect flu_illness:influenza 30", "status").contains("effect.flu_illness.influenza x 1, Duration: 600"));
        // Loading writes the client file with every default, under the client_effects section.
        String toml = Files.readString(dir.resolve("config/flu_illness-client.toml"));
        for (String line : List.of("[client_effects]", "vignette_enabled = true", "vignette_intensity_percent = 100", "blue_hearts_enabled = true")) {
            assertTrue(toml.contains(line), line);
        }
    }

    @Test
    void theWarningShowsWhileWarnedAndNotYetIll() {
        assertEquals("[hud] nothing drawn\n", run("hud"));
        FluClientHandler.setWarnState((byte) 1);
        // With warn state 1 and no effect, one hud call prints the warning line twice. Once the
        // effect is applied, no warning is drawn.
        assertEquals("[hud] hud.flu_illness.warning\n[hud] hud.flu_illness.warning\n", run("hud"));
        assertFalse(run("effect flu_illness:influenza 30", "hud").contains("warning"));
    }

    @Test
    void theFluDrawsTheVignetteAndBlueHearts() {
        // Half intensity should yield vignette alpha 0.50. It is set back to 100 right after the
        // hud call, so later tests see the default.
        FluConfig.VIGNETTE_INTENSITY_PERCENT.set(50);
        host.player().setHealth(7.0F);
        String hud = run("effect flu_illness:influenza 30", "hud");
        FluConfig.VIGNETTE_INTENSITY_PERCENT.set(100);
        assertTrue(hud.contains("texture flu_illness:textures/gui/flu_vignette.png at 0,0 size 427x240 from 0,0 alpha 0.50"), hud);
        // ten hearts, drawn from the right: 7 health is three full hearts and a half one
        assertTrue(hud.contains("[hud] " + HEART + "194,201 size 9x9 from 18,0 alpha 1.00\n"), hud);
        // Source x offsets in draw order, from the right. With 7 health the three leftmost hearts
        // cover 2, 4 and 6 and are full (0). The fourth holds 1 of 2 and is half (9). The six
        // rightmost are empty (18).
        assertEquals(List.of("18", "18", "18", "18", "18", "18", "9", "0", "0", "0"),
            hud.lines().filter(l -> l.contains(HEART)).map(l -> l.replaceAll(".* from (\\d+),0 .*", "$1")).toList());
    }

    @Test
    void aSneezeDipsTheViewPushesBackAndLocksTheKeysUntilItEnds() {
        Minecraft mc = Minecraft.getInstance();
        // A sneeze locks the keys at once, so jump pressed down still reads as up. The player is
        // also pushed back to a z velocity of exactly -0.22.
        FluClientHandler.startSneeze();
        mc.options.keyJump.setDown(true);
        assertFalse(mc.options.keyJump.isDown());
        assertEquals(-0.22, mc.player.getDeltaMovement().z, 1e-9);
        // Clicks are cancelled while sneezing, so no swing happens.
        assertEquals("Dev does not swing (the click was cancelled)\n", run("swing"));
        // Ten ticks in, the view has dipped to pitch 29.6 with yaw unchanged.
        assertTrue(run("hold none 10", "frame").contains(", yaw 0.0, pitch 29.6"));
        run("hold none 10");
        // Ten more ticks end the sneeze; pressed keys register again and the swing goes through.
        mc.options.keyJump.setDown(true);
        assertTrue(mc.options.keyJump.isDown());
        assertTrue(run("swing").endsWith("Dev swings\n"));
        // Releases every key, so the jump held down here does not carry into the next test.
        run("hold none");
    }

    @Test
    void leavingTheWorldClearsTheWarningAndTheSneeze() {
        FluClientHandler.setWarnState((byte) 2);
        FluClientHandler.startSneeze();
        // Leaving and rejoining clears both warn state 2 and the running sneeze. Keys work again
        // and the HUD draws nothing.
        run("leave", "join Dev");
        Minecraft.getInstance().options.keyUp.setDown(true);
        assertTrue(Minecraft.getInstance().options.keyUp.isDown());
        assertEquals("[hud] nothing drawn\n", run("hud"));
        run("hold none");
    }
}
