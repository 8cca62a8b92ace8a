/*
 * Runs a host started with true as its second argument and checks two things: the mod's item
 * tooltips, and the treasure effect's search for ancient debris. The tooltip command must return
 * plain lines, and the detail lines appear only with shift. The treasure test places two debris
 * blocks and one stone block. It then posts AFTER_LEVEL render stage events as frames and reads
 * TreasureHighlight's private static HITS list by reflection after each frame. The list must hold
 * only debris within range, and only while the player has the effect.
 */
package cn.ixvemex.generated.ancientexpansion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AncientExpansionClientTest {
    /**
     * One host for both tests; blocks placed and the player position persist between them.
     */
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    @Test
    void tooltipsShowTheHintAndTheDetailsWithShift() {
        host.run("give ancient_expansion:time_flow_bottle");
        assertEquals(List.of("[tooltip] Time Flow Bottle", "[tooltip] Fills with time while held", "[tooltip] Hold Shift for details"), host.run("tooltip"));
        assertEquals(List.of("[tooltip] Time Flow Bottle", "[tooltip] Fills with time while held", "[tooltip] Hold it in either hand for 60 seconds.",
            "[tooltip] Putting it away resets the charge."), host.run("tooltip shift"));
        host.run("give ancient_expansion:time_flow_brush");
        assertEquals(List.of("[tooltip] Time Flow Brush", "[tooltip] Brushes far faster than a plain brush"), host.run("tooltip"));
        host.run("give ancient_expansion:creative_tab_icon");
        assertEquals(List.of("[tooltip] item.ancient_expansion.creative_tab_icon"), host.run("tooltip"));
    }

    @Test
    void treasureFindsAncientDebrisWithin64BlocksWhileItLasts() throws ReflectiveOperationException {
        Minecraft mc = Minecraft.getInstance();
        // From y 10 the debris at (5, 10, 0) is 5 blocks away but the one at (0, -64, 0) is 74
        // blocks down, out of the 64-block range; from y -20 they are about 30.4 and 44 away, so
        // both count. Stone is never listed.
        mc.level.setBlock(new BlockPos(5, 10, 0), Blocks.ANCIENT_DEBRIS.defaultBlockState(), 3);
        mc.level.setBlock(new BlockPos(0, -64, 0), Blocks.ANCIENT_DEBRIS.defaultBlockState(), 3);
        mc.level.setBlock(new BlockPos(-20, 0, 40), Blocks.STONE.defaultBlockState(), 3);
        mc.player.setPos(0, 10, 0);
        frame();
        assertEquals(List.of(), hits());
        mc.player.addEffect(new MobEffectInstance(GeneratedMod.TREASURE, 1200));
        frame();
        assertEquals(List.of(new BlockPos(5, 10, 0)), hits());
        mc.player.setPos(0, -20, 0);
        frame();
        assertEquals(List.of(new BlockPos(0, -64, 0), new BlockPos(5, 10, 0)), hits());
        // A GUI render event is posted before the effect is removed; the next frame without the
        // effect must empty the list.
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(new GuiGraphics(mc)));
        mc.player.removeAllEffects();
        frame();
        assertEquals(List.of(), hits());
    }

    static void frame() {
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, new Matrix4f(), new Matrix4f(), new Camera()));
    }

    /**
     * Copied so the value asserted is a snapshot that later frames cannot change.
     */
    static List<?> hits() throws ReflectiveOperationException {
        Field hits = TreasureHighlight.class.getDeclaredField("HITS");
        hits.setAccessible(true);
        return List.copyOf((List<?>) hits.get(null));
    }
}
