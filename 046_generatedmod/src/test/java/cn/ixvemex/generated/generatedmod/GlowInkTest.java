/*
 * Tests the glow ink item through one Host started for the whole class. It checks that the item
 * shows up only in the ingredients creative tab, and what happens when it is used on a sign. Using
 * it lights the clicked side, uses up one ink and sends four dust bursts above the sign. All tests
 * share the host and its level, so each test places its own sign (x 10 or 20). Particle checks
 * count only what was sent after a size taken just before the use.
 */
package cn.ixvemex.generated.generatedmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GlowInkTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    /**
     * Reads the block entity at (x, 0, 0) from the player's level and casts it, so a sign must
     * already have been placed there with the sign command.
     */
    private static SignBlockEntity sign(int x) {
        return (SignBlockEntity) host.player().serverLevel().getBlockEntity(new BlockPos(x, 0, 0));
    }

    @Test
    void glowInkIsListedInTheIngredientsTabOnly() {
        // host.run returns the lines the command printed, and the ingredients tab must list
        // exactly the ink.
        assertEquals(List.of("Tab ingredients: fluorescent_ink:glow_ink"), host.run("tab ingredients"));
        for (ResourceLocation tab : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            if (!tab.getPath().equals("ingredients")) {
                // The first printed line of every other registered tab must not name the ink; the
                // tab id is the failure message.
                assertFalse(host.run("tab " + tab).get(0).contains("glow_ink"), tab.toString());
            }
        }
    }

    @Test
    void glowInkMakesTheSignGlowAndBurstsParticlesAboveIt() {
        ServerLevel level = host.player().serverLevel();
        host.run("give fluorescent_ink:glow_ink 3");
        host.run("sign 10 0 0 Hello");
        // sentParticles keeps growing across the shared host's tests, so only entries past this
        // size belong to this use.
        int before = level.sentParticles.size();

        List<String> printed = host.run("useon 10 0 0");

        // The hand held 3 inks, so one use leaves 2, and only the clicked front side glows.
        assertTrue(printed.get(0).contains(": applied; the front text glows; 2 left in hand"), printed.get(0));
        assertTrue(sign(10).getFrontText().hasGlowingText());
        assertFalse(sign(10).getBackText().hasGlowingText());
        List<ServerLevel.SentParticles> bursts = level.sentParticles.subList(before, level.sentParticles.size());
        // Exactly four bursts are expected, shrinking in count as 5, 4, 3, 2.
        assertEquals(List.of(5, 4, 3, 2), bursts.stream().map(ServerLevel.SentParticles::count).toList());
        for (ServerLevel.SentParticles burst : bursts) {
            assertTrue(burst.type() instanceof DustParticleOptions);
            // The sign sits at block x 10, so the burst is centred at 10.5, the block's middle,
            // and likewise at 0.5 on z.
            assertEquals(10.5, burst.x(), 1e-9);
            assertEquals(0.85, burst.y(), 1e-9);
            assertEquals(0.5, burst.z(), 1e-9);
        }
    }

    @Test
    void aGlowingSideTakesNoInkAndNoBurstButTheOtherSideStillDoes() {
        ServerLevel level = host.player().serverLevel();
        host.run("give fluorescent_ink:glow_ink 3");
        host.run("sign 20 0 0 Hello");
        host.run("useon 20 0 0");
        // Gives the back side a first line of text before the later uses; false in setText selects
        // the back side.
        sign(20).setText(sign(20).getBackText().setMessage(0, Component.literal("Back")), false);
        int before = level.sentParticles.size();

        List<String> again = host.run("useon 20 0 0");
        // A side that already glows consumes nothing, so 2 inks stay in hand and no particles are
        // sent.
        assertTrue(again.get(0).contains(": nothing happened; the front text glows; 2 left in hand"), again.get(0));
        assertEquals(before, level.sentParticles.size());

        List<String> back = host.run("useon 20 0 0 back");
        assertTrue(back.get(0).contains(": applied; the back text glows; 1 left in hand"), back.get(0));
        // The back side still takes ink: one more is used and the same four bursts follow.
        assertEquals(before + 4, level.sentParticles.size());
    }
}
