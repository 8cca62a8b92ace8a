/*
 * Runs the mod's client side on a host started with a client, driving keys, screen widgets and
 * frames through host commands. Results are read from VeinConfig and the outline renderer. A
 * three-log column at (3,1,3) to (3,3,3) is placed once and reused, and config values that tests
 * change are set back by hand.
 */
package cn.ixvemex.generated.mod654b0a3c.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.mod654b0a3c.VeinConfig;
import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client side: keys, the settings screen, the action-bar HUD and the preview counts. */
class ChainMinerClientTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path tmp) {
        host = Host.start(tmp, true);
        host.run("/gamemode survival");
        host.run("place oak_log 3 1 3");
        host.run("place oak_log 3 2 3");
        host.run("place oak_log 3 3 3");
    }

    static void lookAt(int x, int y, int z) {
        // Stands in for the crosshair: a hit on the block's top face, which the screen and the
        // outline renderer read as the looked-at block.
        Minecraft.getInstance().hitResult = new BlockHitResult(new Vec3(x + 0.5, y + 1, z + 0.5), Direction.UP, new BlockPos(x, y, z), false);
    }

    /**
     * Finds a widget by edit box value or by label, clicks it by its index in the screen's
     * children and returns the output lines; throws when nothing matches.
     */
    static String clickWidget(String message) {
        List<? extends Object> children = Minecraft.getInstance().screen.children();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof AbstractWidget w && (w instanceof EditBox box ? box.getValue() : w.getMessage().getString()).equals(message)) {
                return String.join("\n", host.run("click widget " + i));
            }
        }
        throw new AssertionError("no widget " + message);
    }

    @Test
    void toggleKeyFlipsEnableAndSaysSo() {
        List<String> out = host.run("key key.chainminer.toggle");
        // Toggling off reports the off state and the bound key; the second press turns it back on.
        assertTrue(out.contains("[Dev client actionbar] msg.chainminer.toggled[msg.chainminer.state_off, key.keyboard.96]"), out.toString());
        assertFalse(VeinConfig.ENABLE.get());
        host.run("key key.chainminer.toggle");
        assertTrue(VeinConfig.ENABLE.get());
    }

    @Test
    void settingsScreenAddsTheLookedAtBlockOnceAndWarnsOnce() {
        lookAt(3, 1, 3);
        host.run("key key.chainminer.open");
        assertTrue(Minecraft.getInstance().screen instanceof ConfigScreen);
        assertTrue(host.run("screen").contains("[screen] gui.chainminer.aiming[minecraft:oak_log]"));
        clickWidget("gui.chainminer.add_looking");
        clickWidget("gui.chainminer.add_looking");
        // Two clicks on the add button still leave one entry.
        assertEquals(List.of("minecraft:oak_log"), VeinConfig.WHITELIST.get());
        clickWidget("64");
        // Typing 0 into the box showing 64 brings the performance warning, and the stored max ends
        // at 512; typing 9 into the box showing 16 does not.
        assertTrue(String.join("\n", host.run("type 0")).contains("msg.chainminer.perf_warning"));
        assertEquals(512, VeinConfig.MAX_BLOCKS.get());
        clickWidget("16");
        assertFalse(String.join("\n", host.run("type 9")).contains("msg.chainminer.perf_warning"));
        clickWidget("gui.chainminer.clear");
        assertTrue(VeinConfig.WHITELIST.get().isEmpty());
        host.run("screen close");
        // These values live in the shared config, so they are reset for the other tests.
        VeinConfig.MAX_BLOCKS.set(64);
        VeinConfig.RANGE_X.set(16);
    }

    @Test
    void previewCountsChainAndPlantCandidates() {
        lookAt(3, 1, 3);
        host.run("frame");
        // All three stacked logs are pending, the looked-at one included.
        assertEquals(3, ChainOutlineRenderer.pendingCount());
        VeinConfig.PLANT_ENABLE.set(true);
        for (int x = 19; x <= 21; x++) {
            host.run("place farmland " + x + " 1 20");
        }
        host.run("give wheat_seeds 4");
        lookAt(20, 1, 20);
        host.run("frame");
        // Three farmland plots and four seeds give three plant candidates.
        assertEquals(3, ChainOutlineRenderer.plantCount());
        VeinConfig.PLANT_ENABLE.set(false);
    }

    @Test
    void hudShowsTheChainResult() {
        host.run("place iron_ore 8 1 8");
        host.run("place iron_ore 8 2 8");
        host.run("place iron_ore 8 3 8");
        host.run("give iron_pickaxe");
        host.run("break 8 1 8");
        // The HUD line read after the break reports 3 and 3 for the three-ore column.
        List<String> out = host.run("hold none");
        assertTrue(out.contains("[Dev client actionbar] hud.chainminer.result[3, 3]"), out.toString());
    }
}
