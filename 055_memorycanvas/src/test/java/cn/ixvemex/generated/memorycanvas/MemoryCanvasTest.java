/*
 * Drives one shared test host through nine ordered tests, each played as a player would: using the
 * brush, being denied undrawn blocks and mobs, painting the sky and an off-hand block on the
 * canvas screen, a locked canvas key, the rack, and the export. The host and its temporary
 * directory are set once before all tests, and the tests share the world and inventory they leave
 * behind. The order annotations therefore matter. The first export finds nothing. Painting is
 * denied while another painter holds the key. The eighth test expects the sun and cobblestone
 * textures painted by the fifth and seventh.
 */
package cn.ixvemex.generated.memorycanvas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipFile;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The brush, forgetting, painting on the canvas screen, the canvas lock, the rack and the export, as a player drives them. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MemoryCanvasTest {
    static Host host;
    static Path dir;

    @BeforeAll
    static void start(@TempDir Path tmp) {
        // Kept so the export test can find the zip the host writes under this directory.
        dir = tmp;
        host = Host.start(tmp, true);
        host.run("tick 1");
    }

    /** Paints the top left cell with the brush, on the canvas that using it opens (sky, or the off-hand item's). */
    static List<String> paint() {
        // Collects the output of every step, so callers can look for both client and server
        // messages in one list.
        List<String> out = new java.util.ArrayList<>();
        // Slot 0 holds the brush, as the second test checks. Using it opens the canvas, the click
        // at (70, 20) picks the top left cell, and clicking widget 0 follows. The ticks let the
        // host process each stage.
        for (String line : List.of("select 0", "use item", "tick 1", "click 70 20", "click widget 0", "tick 1")) {
            out.addAll(host.run(line));
        }
        return out;
    }

    @Test
    @Order(1)
    void nothingDrawnNothingExported() {
        // Runs first, before anything is painted, so the export reports that there is nothing to
        // export.
        assertEquals(List.of("[Dev] memory_canvas.cmd.none"), host.run("/zphoto export"));
    }

    @Test
    @Order(2)
    void eachPlayerHoldsExactlyOneBrush() {
        var inventory = host.player().getInventory().getNonEquipmentItems();
        // The player already holds a brush in slot 0 when the host starts, and it does not stack.
        assertTrue(MemoryBrushItem.isBrush(inventory.get(0)));
        assertEquals(1, inventory.get(0).getMaxStackSize());
        // Puts a second brush in slot 5. After one tick only one brush is left, still in slot 0.
        inventory.set(5, new ItemStack(GeneratedMod.MEMORY_BRUSH));
        host.run("tick 1");
        assertEquals(1, inventory.stream().filter(MemoryBrushItem::isBrush).count());
        assertTrue(MemoryBrushItem.isBrush(inventory.get(0)));
    }

    @Test
    @Order(3)
    void undrawnBlocksAndMobsAreForgotten() {
        // Slot 1 is not the brush, so these are plain interactions with a block and a mob that
        // have not been drawn.
        host.run("select 1");
        host.run("place minecraft:stone 2 0 0");
        assertEquals(List.of("[Dev actionbar] memory_canvas.deny.block"), host.run("attack block 2 0 0"));
        assertTrue(host.run("use block 2 0 0").contains("Dev use block 2 0 0: FAIL"));
        host.run("/summon minecraft:zombie 3 0 0");
        assertEquals(List.of("[Dev actionbar] memory_canvas.deny.entity"), host.run("attack minecraft:zombie"));
        // The undrawn zombie has also had its AI switched off.
        assertTrue(zombie().isNoAi());
    }

    static Mob zombie() {
        // Takes the last zombie in the level's entity list. orElseThrow fails the test when there
        // is none.
        return (Mob) host.player().serverLevel().getAllEntities().stream()
            .filter(e -> e instanceof net.minecraft.world.entity.monster.Zombie).reduce((a, b) -> b).orElseThrow();
    }

    @Test
    @Order(4)
    void theBrushRemembersAMobKindAndItsAiComesBack() {
        host.run("select 0");
        // With the brush selected, using the zombie from the previous test remembers its kind, and
        // its AI comes back.
        assertTrue(host.run("use entity minecraft:zombie").contains("[Dev actionbar] memory_canvas.remember.entity"));
        assertFalse(zombie().isNoAi());
    }

    @Test
    @Order(5)
    void paintingTheSkyRemembersItAndTheHudCountsTheAuthor() {
        // Pitch -90 looks straight up, so the canvas is the sky. In daytime that is the sun
        // texture checked below; the last test gets the moon at midnight.
        host.run("look 0 -90");
        List<String> out = paint();
        assertTrue(out.contains("[Dev client actionbar] memory_canvas.msg.submitted"), out::toString);
        assertTrue(out.contains("[Dev actionbar] memory_canvas.msg.done"), out::toString);
        assertTrue(PaintState.isDrawn(host.player().serverLevel(), "minecraft:textures/environment/celestial/sun.png"));
        // The HUD line counts one drawn texture for this player.
        assertTrue(host.run("hud").contains("[hud] Dev: 1"));
        // Levels the view again, so the next tests paint the off-hand item rather than the sky.
        host.run("look 0 0");
    }

    @Test
    @Order(6)
    void aKeyHeldByAnotherPainterIsRefused() {
        host.run("select 1");
        host.run("give minecraft:coal_ore");
        // Swaps the hands, so the given coal ore sits in the off-hand and the canvas becomes its
        // texture.
        host.run("swap");
        // Another painter name holds the coal ore texture key, so this player's paint is refused
        // with that name in the message.
        PaintLock.tryAcquire("minecraft:textures/block/coal_ore.png", "Alex", 10_000L);
        List<String> out = paint();
        assertTrue(out.contains("[Dev actionbar] memory_canvas.msg.painting[Alex]"), out::toString);
        assertFalse(PaintState.isDrawn(host.player().serverLevel(), "minecraft:textures/block/coal_ore.png"));
        // Releases the key so the lock does not carry into later tests.
        PaintLock.release("minecraft:textures/block/coal_ore.png");
    }

    @Test
    @Order(7)
    void theRackWrapsADrawnBlockThatDropsItsOrigin() {
        host.run("select 1");
        host.run("give minecraft:cobblestone");
        host.run("swap");
        // Paints the cobblestone texture first, because the rack only wraps a block that has been
        // drawn.
        paint();
        host.run("place minecraft:cobblestone 4 0 0");
        host.run("select 2");
        host.run("give memory_canvas:memory_rack");
        // The rack converts the block only when used while sneaking.
        host.run("sneak on");
        assertTrue(host.run("use block 4 0 0").contains("[Dev actionbar] memory_canvas.msg.rack.converted[block.minecraft.cobblestone]"));
        host.run("sneak off");
        assertEquals(List.of("Block at 4 0 0: memory_canvas:memory_wrapped[facing=north]"), host.run("block 4 0 0"));
        // The rack item is used up by the conversion.
        assertTrue(host.player().getMainHandItem().isEmpty());
        host.run("break 4 0 0");
        // Breaking the wrapped block drops the original cobblestone, not the wrapper.
        assertTrue(host.run("items").contains("1 minecraft:cobblestone at (4.5, 0.5, 0.5) moving (0.0, 0.0, 0.0) (pickup delay 10)"));
    }

    @Test
    @Order(8)
    void theExportHoldsAPngPerDrawnTexture() throws Exception {
        List<String> out = host.run("/zphoto export");
        // The export is written under the host's temp directory, in resourcepacks.
        Path zip = dir.resolve("resourcepacks/memory_canvas_export.zip");
        assertTrue(out.get(0).startsWith("[Dev] memory_canvas.cmd.exported["), out::toString);
        assertTrue(Files.exists(zip));
        // Try-with-resources closes the zip after the entry checks.
        try (ZipFile file = new ZipFile(zip.toFile())) {
            assertTrue(file.getEntry("pack.mcmeta") != null);
            assertTrue(file.getEntry("assets/minecraft/textures/environment/celestial/sun.png") != null);
            // One PNG entry exists for each texture drawn earlier: the sun from the fifth test and
            // cobblestone from the seventh.
            assertTrue(file.getEntry("assets/minecraft/textures/block/cobblestone.png") != null);
        }
    }

    @Test
    @Order(9)
    void atMidnightTheSkyCanvasIsTheMoon() {
        host.run("/time set midnight");
        // Empties the off-hand, which still held cobblestone, so the canvas comes from the sky
        // again.
        host.run("wear offhand minecraft:air");
        host.run("look 0 -90");
        List<String> out = paint();
        assertTrue(out.contains("[screen] memory_canvas.sky.moon"), out::toString);
        assertTrue(PaintState.isDrawn(host.player().serverLevel(), "minecraft:textures/environment/celestial/moon/full_moon.png"));
    }
}
